/*
 * Migrates to 3.0.1 by replacing the whole config with a fresh template from
 * ConfigManager.loadTemplate, ignoring the incoming document; gallery and theme documents are
 * returned unchanged.
 */
package com.valtanor.bgallery.versioning;

import com.valtanor.bgallery.ConfigManager;

import java.io.File;

import org.dom4j.Document;

/**
 * Update to 3.0.1.
 */
public class Update_3_0_1 implements UpdateInterface
{
	public Document updateConfig(Document inConfig)
			throws Exception
	{
		// Renew the system template.
		return ConfigManager.loadTemplate();
	}
	
	public Document updateGallery(Document inGalleryDef, File inGalleryRoot)
			throws Exception
	{
		return inGalleryDef;
	}
	
	public Document updateTheme(Document inThemeConfig, File inThemeRoot)
	{
		return inThemeConfig;
	}
}
