/*
 * For each Album entry in the gallery, adds an isVisible element set to true to the Header of that
 * album's albumdef.xml and saves the file. It then adds to the gallery entry photoCount, the
 * number of Photo elements in that file, and isVisible true. Theme and config documents are
 * returned unchanged.
 */
package com.valtanor.bgallery.versioning;

import com.valtanor.util.GalleryFiles;

import java.io.File;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Adds isVisible to every albumdef.xml header, and photoCount and isVisible
 * to every album entry of the gallery.
 */
public class Update_2_2_0 implements UpdateInterface {
    public Document updateGallery(Document gallery, File galleryDir) throws Exception {
        List<Element> als = gallery.selectNodes("//Album");
        for (Element al : als) {
            String dir = al.elementText("dir");
            File albumDir = new File(galleryDir, dir);

            Document album = null;
            SAXReader reader = new SAXReader();
            File ff = new File(albumDir, "albumdef.xml");
            album = reader.read(ff);
            Element photos = (Element) album.selectSingleNode("//Header");
            photos.addElement("isVisible").setText("true");
            GalleryFiles.save(ff, album);

            // Counts Photo elements at any depth of the album document.
            String photoCount = album.valueOf("count(//Photo)");
            al.addElement("photoCount").setText(photoCount);
            al.addElement("isVisible").setText("true");
        }
        return gallery;
    }

    public Document updateTheme(Document theme, File themeDir) {
        return theme;
    }

    public Document updateConfig(Document config) throws Exception {
        return config;
    }
}
