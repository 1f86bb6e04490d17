/*
 * Rebuilds a gallery document into a Gallery element with a Header and Categories, each Category
 * holding a name and Album entries with title and dir. For each album listed, processAlbum
 * rewrites that album's albumdef.xml on disk into a Header plus Photos layout and returns the
 * title for the new gallery entry. Theme and config documents pass through unchanged.
 */
package com.valtanor.bgallery.versioning;

import com.valtanor.util.GalleryFiles;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Use the updateGallery method to restructure the gallery XML file's structure
 * into something more managable/visually appealing.
 */
public class Update_2_1_0 implements UpdateInterface {
    /**
     * Builds a fresh document; the old gallery is only read through XPath.
     */
    public Document updateGallery(Document gallery, File galleryDir) throws Exception {
        Document newGallery = DocumentHelper.createDocument();
        Element root = DocumentHelper.createElement("Gallery");
        newGallery.setRootElement(root);

        Element header = root.addElement("Header");
        header.addElement("themeID").setText("");
        header.addElement("title").setText(gallery.valueOf("//Header/title"));
        header.addElement("description").addCDATA(gallery.valueOf("//Header/description"));
        Element categories = root.addElement("Categories");

        // Each Category's albums come from Albums/album children, whose text is the album
        // directory name.
        List<Element> cats = gallery.selectNodes("//Category");
        for (Element cat : cats) {
            Element newCat = categories.addElement("Category");
            newCat.addElement("name").setText(cat.valueOf("name"));
            Element albums = newCat.addElement("Albums");

            List<Element> aps = cat.selectNodes("Albums/album");
            for (Element ap : aps) {
                Element album = albums.addElement("Album");
                String dirName = ap.getText();
                // Album files are rewritten one by one as the loop reaches them.
                String title = processAlbum(galleryDir, dirName);
                album.addElement("title").setText(title);
                album.addElement("dir").setText(dirName);
            }
        }

        return newGallery;
    }

    /**
     * Reads dirName/albumdef.xml, saves it back in the new layout and returns the string value of
     * its first title element, or an empty string if there is none.
     */
    private String processAlbum(File galleryDir, String dirName) throws Exception {
        String title;
        Document album = null;
        File albumDir = new File(galleryDir, dirName);

        SAXReader reader = new SAXReader();
        album = reader.read(new File(albumDir, "albumdef.xml"));
        title = album.valueOf("//title");

        Document newAlbum = DocumentHelper.createDocument();
        Element root = DocumentHelper.createElement("Album");
        newAlbum.setRootElement(root);
        // The old Header is moved, not copied, into the new document.
        Element header = (Element) album.selectSingleNode("//Header");
        header.detach();
        root.add(header);
        Element photos = root.addElement("Photos");

        List<Element> ps = album.selectNodes("//Photo");

        for (Element p : ps) {
            Element newPhoto = photos.addElement("Photo");
            newPhoto.addElement("filename").setText(p.valueOf("filename"));
            newPhoto.addElement("caption").addCDATA(p.valueOf("caption"));
            String rs = p.valueOf("rotateStatus");
            // A missing rotateStatus is written as -2.
            if (rs.length() == 0) rs = "-2";
            newPhoto.addElement("rotateStatus").setText(rs);
            newPhoto.addElement("aspect").setText(p.valueOf("Details/Param[name='Standard/Panorama']/value"));
            newPhoto.addElement("orientation").setText(p.valueOf("Details/Param[name='Orientation']/value"));
            // The digitized date is looked up under two parameter names, DateTimeDigitized first.
            String dt = p.valueOf("Details/Param[name='DateTimeDigitized']/value");
            if (dt.length() == 0) {
                dt = p.valueOf("Details/Param[name='Date/Time Digitized']/value");
            }
            if (dt.length() > 0) {
                // Dates in the form yyyy:MM:dd HH:mm:ss are stored as milliseconds since the epoch
                // in the default time zone; any other form throws ParseException, which ends the
                // whole gallery update.
                Date d = (new SimpleDateFormat("yyyy:MM:dd HH:mm:ss")).parse(dt);
                dt = "" + d.getTime();
            }
            newPhoto.addElement("dateTaken").setText(dt);
            // The digitized date fills both dateTaken and dateModified.
            newPhoto.addElement("dateModified").setText(dt);

            Element details = newPhoto.addElement("Details");

            List<Element> params = p.selectNodes("Details/Param");
            for (Element param : params) {
                String pname = param.valueOf("name");
                // Parameters already turned into their own elements above are left out; all others
                // become Field name/value pairs.
                if (!pname.equals("Orientation") && !pname.equals("Standard/Panorama")
                        && !pname.equals("DateTimeDigitized") && !pname.equals("Date/Time Digitized")) {
                    Element field = details.addElement("Field");
                    field.addElement("name").setText(pname);
                    field.addElement("value").setText(param.valueOf("value"));
                }
            }
        }

        // Overwrites the album's albumdef.xml before the new gallery document is returned.
        GalleryFiles.save(new File(albumDir, "albumdef.xml"), newAlbum);

        return title;
    }

    public Document updateTheme(Document theme, File themeDir) {
        return theme;
    }

    public Document updateConfig(Document config) throws Exception {
        return config;
    }
}
