/*
 * Ignores the incoming config and returns what Settings.load() produces; the controller then
 * stamps that result with CONFIG_VERSION and saves it as config.xml. Gallery and theme pass
 * through unchanged.
 */
package com.valtanor.bgallery.versioning;

import com.valtanor.bgallery.Settings;

import java.io.File;

import org.dom4j.Document;

/**
 * Replaces the config document with a newly loaded one.
 */
public class Update_3_0_1 implements UpdateInterface {
    public Document updateConfig(Document config) throws Exception {
        return Settings.load();
    }

    public Document updateGallery(Document gallery, File galleryDir) throws Exception {
        return gallery;
    }

    public Document updateTheme(Document theme, File themeDir) {
        return theme;
    }
}
