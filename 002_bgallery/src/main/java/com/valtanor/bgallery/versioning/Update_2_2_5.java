/*
 * Renames a theme's copyOriginals element to publishOriginals; gallery and config documents are
 * returned unchanged.
 */
package com.valtanor.bgallery.versioning;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * In themedef.xml, the copyOriginals property is renamed to publishOriginals.
 */
public class Update_2_2_5 implements UpdateInterface {
    public Document updateGallery(Document gallery, File galleryDir) {
        return gallery;
    }

    public Document updateTheme(Document theme, File themeDir) {
        // Expects a copyOriginals element, as added by Update_2_1_5, which sorts before this
        // update.
        Element copyOrig = (Element) theme.selectSingleNode("//copyOriginals");
        copyOrig.setName("publishOriginals");
        return theme;
    }

    public Document updateConfig(Document config) throws Exception {
        return config;
    }
}
