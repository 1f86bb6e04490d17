/*
 * Moves album metadata from each albumdef.xml into the gallery document: each Album entry is
 * replaced by a Properties element read from that album's file, and the file is rewritten with
 * Properties and Content instead of its Header. It also adds publishing settings with a fresh guid
 * to the gallery Header, an empty PublishLocations element and a description in each Category.
 * rotateStatus is stripped from each photo; theme and config pass through.
 */
package com.valtanor.bgallery.versioning;

import com.valtanor.util.GalleryFiles;

import java.io.File;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Migrate albumdef.xml data to <gallerydef.xml><Categories><Category><Albums><Album>
 * Remove rotate status from albumdef.xml files.
 */
public class Update_3_0_0 implements UpdateInterface {
    public Document updateGallery(Document gallery, File galleryDir) throws Exception {
        Element root = gallery.getRootElement();
        Element header = root.element("Header");
        header.addElement("guid").setText(GalleryFiles.newGuid());
        header.addElement("useUniqueFilenames").setText("false");
        header.addElement("copyOriginals").setText("false");
        header.addElement("publishOriginals").setText("false");
        header.addElement("htmlExtension").setText(".html");
        header.addElement("publishOverwrite").setText("false");
        header.addElement("publishQuery").setText("true");

        root.addElement("PublishLocations");

        Element categories = root.element("Categories");
        List<Element> cas = categories.elements("Category");
        // Detaching and re-adding name and Albums puts them last, in the order name, description,
        // Albums, after any other children.
        for (Element ca : cas) {
            Element name = ca.element("name");
            name.detach();
            Element albums = ca.element("Albums");
            albums.detach();
            ca.add(name);
            ca.addElement("description");
            ca.add(albums);
        }

        List<Element> als = gallery.selectNodes("//Album");
        for (Element al : als) {
            String dir = al.elementText("dir");
            File albumDir = new File(galleryDir, dir);
            Element props = processAlbum(albumDir);
            // The old title, dir and other children of the Album entry are dropped; only
            // Properties stays.
            al.clearContent();
            al.add(props);
        }

        return gallery;
    }

    /**
     * Returns a Properties element for the gallery; the album file gets a copy taken before
     * photoCount is added, so only the gallery side carries the count. The Header is dropped from
     * the file.
     */
    private Element processAlbum(File albumDir) throws Exception {
        Element props = DocumentHelper.createElement("Properties");

        Document albumDoc = null;
        SAXReader reader = new SAXReader();
        File afile = new File(albumDir, "albumdef.xml");
        albumDoc = reader.read(afile);

        Element root = albumDoc.getRootElement();
        Element header = root.element("Header");
        Element content = root.element("Content");

        header.detach();
        content.detach();

        props.addElement("title").addCDATA(header.valueOf("title"));
        // The album directory's name becomes the album id.
        props.addElement("id").setText(albumDir.getName());
        props.addElement("startDate").setText(header.valueOf("DateRange/startDate"));
        props.addElement("endDate").setText(header.valueOf("DateRange/endDate"));
        props.addElement("description").addCDATA(header.valueOf("description"));
        props.addElement("coverImage").setText(header.valueOf("coverImage"));
        props.addElement("isVisible").setText(header.valueOf("isVisible"));

        // The copy goes into the album root, followed by the re-attached Content, so the file's
        // order is Properties then Content.
        root.add(props.createCopy());
        root.add(content);

        Element photos = (Element) albumDoc.selectSingleNode("//Content");
        // Counts every direct child of Content, not only Photo elements.
        int count = photos.elements().size();
        props.addElement("photoCount").setText((count + ""));

        List<Element> ps = albumDoc.selectNodes("//Photo");
        for (Element p : ps) {
            // Photos without rotateStatus are skipped.
            Element r = p.element("rotateStatus");
            if (r != null) r.detach();
        }

        GalleryFiles.save(afile, albumDoc);

        return props;
    }

    public Document updateTheme(Document theme, File themeDir) {
        return theme;
    }

    public Document updateConfig(Document config) throws Exception {
        return config;
    }
}
