package com.valtanor.bgallery.versioning;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Version 2.1.5 update class.
 *
 */
public class Update_2_1_5 implements UpdateInterface {
    
    /**
     * Update the gallery document.  No change is made to the gallery
     * document at this updating step.
     *
     * @param galleryDef the gallery document to modify.
     * @param galleryDir the gallery directory to which update
     *                   information may refer.
     *
     * @return an updated gallery definition.
     */
    public Document updateGallery(Document galleryDef, File galleryDir) {
        return galleryDef;
    }
    
    
    /**
     * Update to the new theme definition file layout.
     *
     * @param themeDef the theme to modify.
     * @param themeDir the theme directory to which update information may refer
     *
     * @return an updated theme definition.
     */
    public Document updateTheme(Document themeDef, File themeDir) {
        //drop the old version attribute and set the copy originals setting to false
        themeDef.getRootElement().attribute("version-comp").detach();
        // The theme must have a version-comp attribute and an ImageProcessing element, or these
        // calls fail on null.
        Element imageProcNode = (Element)themeDef.selectSingleNode("//ImageProcessing");
        imageProcNode.addElement("copyOriginals").setText("false");

        // version-compatible is set afterwards by UpdateController.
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
