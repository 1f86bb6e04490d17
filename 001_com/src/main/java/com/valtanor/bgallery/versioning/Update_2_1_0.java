package com.valtanor.bgallery.versioning;

import com.valtanor.util.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Version update class.
 *
 */
public class Update_2_1_0 implements UpdateInterface {
    
    /**
     * Update from the earlier gallery format to
     * (2.1.0).
     *
     * @param galleryDef the gallery document to modify.
     * @param galleryDir the gallery directory to which update
     *                   information may refer.
     *
     * @return an updated gallery definition.
     */
    public Document updateGallery(Document galleryDef, File galleryDir)
        throws Exception {

        // Builds a fresh document instead of editing the old one. Only the header title and
        // description and the categories with their albums are carried over.
        Document newGalleryDef = DocumentHelper.createDocument();
        Element root = DocumentHelper.createElement("Gallery");
        newGalleryDef.setRootElement(root);
        
        Element header = root.addElement("Header");
        // No theme exists yet, so themeID is left empty.
        header.addElement("themeID").setText(""); //no theme chosen yet
        header.addElement("title").setText(galleryDef.valueOf("//Header/title"));
        // CDATA keeps any markup in the description as plain text.
        header.addElement("description").addCDATA(galleryDef.valueOf("//Header/description"));
        
        Element cats = root.addElement("Categories");
        List catNodes = galleryDef.selectNodes("//Category");
        
        for (Iterator i = catNodes.iterator(); i.hasNext();) {
            Element curr = (Element)i.next();
            Element newCat = cats.addElement("Category");
            newCat.addElement("name").setText(curr.valueOf("name"));
            Element albums = newCat.addElement("Albums");
            
            List albumNodes = curr.selectNodes("Albums/album");
            
            for (Iterator ai = albumNodes.iterator(); ai.hasNext();) {
                Element album = (Element)ai.next();
                Element newAl = albums.addElement("Album");
                
                // In the old format the album element's text is the album's directory name.
                String dirName = album.getText();
                //parse the album definition and update it as necessary
                String albumTitle = processAlbum(galleryDir, dirName);
                
                // The title is read from the album's own definition, which processAlbum rewrites
                // on disk; this is why the controller backs up every albumdef.xml first.
                newAl.addElement("title").setText(albumTitle);
                newAl.addElement("dir").setText(dirName);
            }
        }
        
        return newGalleryDef;
    }
    
    /**
     * Parses the album definition for the given album and updates its
     * content.
     *
     * @param galleryDir the directory that houses the album.
     * @param albumDir name of the album directory (not absolute path).
     *
     * @return the album title.
     */
    private String processAlbum(File galleryDir, String albumDir) throws Exception {
        Document oldAlbumDef = null;
        File albumPath = new File(galleryDir, albumDir);
        SAXReader xmlReader = new SAXReader();
        //do not resolve external entities
        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        
        //retrieve the old album definition
        oldAlbumDef = xmlReader.read(new File(albumPath, "albumdef.xml"));
        // Takes the first title found anywhere in the old album document.
        String title = oldAlbumDef.valueOf("//title");
        
        //create a new document that conforms to the 2.1.0 standard
        Document newAlbumDef = DocumentHelper.createDocument();
        
        Element root = DocumentHelper.createElement("Album");
        newAlbumDef.setRootElement(root);
        
        //first, replace the header
        Element header = (Element)oldAlbumDef.selectSingleNode("//Header");
        // Moved rather than copied: an element can have only one parent, so it must be detached
        // first.
        header.detach();
        root.add(header);
        
        //now parse and rebuild photo data
        Element photos = root.addElement("Photos"); //add the photo collection
        
        List photoNodes = oldAlbumDef.selectNodes("//Photo");
        
        for (Iterator i = photoNodes.iterator(); i.hasNext();) {
            Element curr = (Element)i.next();
            Element newPhoto = photos.addElement("Photo");
            
            newPhoto.addElement("filename").setText(curr.valueOf("filename"));
            newPhoto.addElement("caption").addCDATA(curr.valueOf("caption"));
            
            String rStatus = curr.valueOf("rotateStatus");
            // A missing rotate status becomes "-2".
            newPhoto.addElement("rotateStatus").setText((rStatus.length() == 0) ? "-2" : rStatus);
            
            //set aspect and orientation
            String standardAspect = curr.valueOf("Details/Param[name='Standard/Panorama']/value");
            newPhoto.addElement("aspect").setText(standardAspect);
            
            String orientation = curr.valueOf("Details/Param[name='Orientation']/value");
            newPhoto.addElement("orientation").setText(orientation);
            
            //dates
            String dateTaken = curr.valueOf("Details/Param[name='DateTimeDigitized']/value");
            // Older files may use the alternate name "Date/Time Digitized".
            if (dateTaken.length() == 0) {
                dateTaken = curr.valueOf("Details/Param[name='Date/Time Digitized']/value");
            }
            
            if (dateTaken.length() > 0) {
                //translate into milliseconds since epoch
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                Date adjusted = sdf.parse(dateTaken);
                dateTaken = "" + (adjusted.getTime());
            }
            
            newPhoto.addElement("dateTaken").setText(dateTaken);
            // dateModified starts out equal to dateTaken, or empty when no date was found.
            newPhoto.addElement("dateModified").setText(dateTaken);
            
            //other exif data goes in the Details section
            Element details = newPhoto.addElement("Details");
            
            List Params = curr.selectNodes("Details/Param");
            
            for (Iterator pi = Params.iterator(); pi.hasNext();) {
                Element rawParam = (Element)pi.next();
                
                // These four names now have their own elements, so they are not repeated under
                // Details.
                String paramName = rawParam.valueOf("name");
                
                //skip the fields that were moved out of the Details section
                if (    !paramName.equals("Orientation")
                     && !paramName.equals("Standard/Panorama")
                     && !paramName.equals("DateTimeDigitized")
                     && !paramName.equals("Date/Time Digitized")) {
                    
                    Element newParam = details.addElement("Field");
                    newParam.addElement("name").setText(paramName);
                    newParam.addElement("value").setText(rawParam.valueOf("value"));
                }
            }
        }

        // The album file is overwritten here; the controller saves the gallery file later.
        FileUtils.saveDocument(new File(albumPath, "albumdef.xml"), newAlbumDef);
        
        return title;
    }
    
    /**
     * Update the theme document.  No change is made to the theme document
     * at this updating step.
     *
     * @param themeDef the theme to modify.
     * @param themeDir the theme directory to which update information may refer
     *
     * @return an updated theme definition.
     */
    public Document updateTheme(Document themeDef, File themeDir) {
        return themeDef;
    }
    
    /**
     * Update the config document.
     *
     * @param configDef the configuration to modify.
     *
     * @return an updated configuration definition.
     */
    public Document updateConfig(Document configDef) throws Exception {
        return configDef;
    }
    
}
