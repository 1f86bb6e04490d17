package com.valtanor.bgallery.versioning;

import org.dom4j.Document;

/**
 * Interface for gallery/theme/config update
 * classes.
 *
 */
public interface UpdateInterface {
    
    /**
     * Update a gallery definition.
     *
     * @param galleryDef the gallery to update.
     * @param galleryDir the gallery directory to which
     *                   any file changes should be made.
     *
     * @return an updated gallery document.
     */
    public Document updateGallery(Document galleryDef, java.io.File galleryDir) throws Exception;
    
    
    /**
     * Update a theme definition.
     *
     * @param themeDef the theme to update.
     * @param themeDir the theme directory to which
     *                 any file changes should be made.
     *
     * @return an updated theme document.
     */
    public Document updateTheme(Document themeDef,java.io.File themeDir);
    
    
    /**
     * Update a config definition.
     *
     * @param configDef the configuration to update.
     *
     * @return an updated configuration document.
     */
    public Document updateConfig(Document configDef) throws Exception;
    
}
