package com.valtanor.bgallery.versioning;

import com.valtanor.util.FileUtils;

import java.io.File;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Version 2.2.0 update class.
 *
 */
public class Update_2_2_0 implements UpdateInterface {
    
    /**
     * Adds album visibility and photo counts to the gallery and
     * album definitions.
     *
     * @param galleryDef the gallery document to modify.
     * @param galleryDir the gallery directory to which update
     *                   information may refer.
     *
     * @return an updated gallery definition.
     */
    public Document updateGallery(Document galleryDef, File galleryDir)
        throws Exception {

        //update album defs to support new photo/album visibility
        List<Element> albums = (List) galleryDef.selectNodes("//Album");
        
        // Each Album element's dir child names its directory under galleryDir.
        for (Element curr : albums) {
            String albumDirName = curr.elementText("dir");
            File albumDir = new File(galleryDir, albumDirName);
            
            SAXReader reader = new SAXReader();
            //do not resolve external entities
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            File albumDefFile = new File(albumDir, "albumdef.xml");
            // Each albumdef.xml is rewritten on disk before its gallery entry changes; beginTran
            // has backed these files up.
            Document albumDef = reader.read(albumDefFile);
            
            //set album visibility
            ((Element)albumDef.selectSingleNode("//Header"))
                .addElement("isVisible").setText("true");

            FileUtils.saveDocument(albumDefFile, albumDef);

            //now update the gallery entry
            String photoCount = albumDef.valueOf("count(//Photo)");

            // Counts the Photo elements in the album's own definition.
            curr.addElement("photoCount").setText(photoCount);
            // Existing albums stay visible after the update.
            curr.addElement("isVisible").setText("true");
        }
        
        return galleryDef;
    }
    
    /**
     * Nothing to change in the theme def for this version, just return the def.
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
