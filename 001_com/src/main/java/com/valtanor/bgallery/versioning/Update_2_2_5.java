/*
 * Migrates to 2.2.5 by renaming the theme's copyOriginals element to publishOriginals; the gallery
 * and config documents are returned unchanged.
 */
package com.valtanor.bgallery.versioning;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Update to 2.2.5.
 */
public class Update_2_2_5 implements UpdateInterface
{
	public Document updateGallery(Document inGalleryDef, File inGalleryRoot)
	{
		return inGalleryDef;
	}
	
	public Document updateTheme(Document inThemeConfig, File inThemeRoot)
	{
		// Rename copyOriginals to publishOriginals
		Element copyOrigElm = (Element) inThemeConfig.selectSingleNode("//copyOriginals");
		// setName keeps the element's text and position, so the stored value carries over under
		// the new name.
		copyOrigElm.setName("publishOriginals");			
		return inThemeConfig;
	}
	
	public Document updateConfig(Document inConfig)
			throws Exception
	{
		return inConfig;
	}
}
