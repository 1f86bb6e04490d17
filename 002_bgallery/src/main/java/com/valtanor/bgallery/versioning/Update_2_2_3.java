/*
 * Renames the Photos element of each listed album's albumdef.xml to Content and makes sure each
 * album directory has an originals subdirectory. For themes it adds useUniqueFileNaming set to
 * false under ImageProcessing; config passes through.
 */
package com.valtanor.bgallery.versioning;

import com.valtanor.util.GalleryFiles;

import java.io.File;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * <Photos> is now <Content> in all albumdef.xml files.
 */
public class Update_2_2_3 implements UpdateInterface {
    public Document updateGallery(Document gallery, File galleryDir) throws Exception {
        List<Element> als = gallery.selectNodes("//Album");
        for (Element al : als) {
            String dir = al.elementText("dir");
            File albumDir = new File(galleryDir, dir);

            // An existing originals directory is left as is.
            File origDir = new File(albumDir, "originals");
            if (!origDir.exists()) {
                origDir.mkdir();
            }

            Document album = null;
            SAXReader reader = new SAXReader();
            File ff = new File(albumDir, "albumdef.xml");
            album = reader.read(ff);

            Element photos = (Element) album.selectSingleNode("//Photos");
            photos.setName("Content");

            GalleryFiles.save(ff, album);
        }
        return gallery;
    }

    public Document updateTheme(Document theme, File themeDir) {
        Element imageProcessing = (Element) theme.selectSingleNode("//ImageProcessing");
        imageProcessing.addElement("useUniqueFileNaming").setText("false");

        // Creates the theme directory when absent; an existing one is left untouched.
        themeDir.mkdir();

        return theme;
    }

    public Document updateConfig(Document config) throws Exception {
        return config;
    }
}
