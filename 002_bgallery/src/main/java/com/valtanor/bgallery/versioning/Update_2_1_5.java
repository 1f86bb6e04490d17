package com.valtanor.bgallery.versioning;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Adds the copyOriginals tag to themedef.xml
 * Removes the obsolete version-comp attribute from every themedef.xml file.
 */
public class Update_2_1_5 implements UpdateInterface {
    public Document updateGallery(Document gallery, File galleryDir) {
        return gallery;
    }

    public Document updateTheme(Document theme, File themeDir) {
        // Expects the theme root to carry version-comp and the theme to contain ImageProcessing.
        // The new copyOriginals flag defaults to false.
        theme.getRootElement().attribute("version-comp").detach();
        Element imageProcessing = (Element) theme.selectSingleNode("//ImageProcessing");
        imageProcessing.addElement("copyOriginals").setText("false");
        return theme;
    }

    public Document updateConfig(Document config) throws Exception {
        return config;
    }
}
