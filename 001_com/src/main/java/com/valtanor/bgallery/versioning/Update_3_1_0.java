/*
 * Migrates to 3.1.0 by adding one user-adjustable theme parameter; the config and gallery
 * documents pass through unchanged.
 */
package com.valtanor.bgallery.versioning;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Update to 3.1.0.
 */
public class Update_3_1_0 implements UpdateInterface
{
	public Document updateConfig(Document inConfig)
			throws Exception
	{
		return inConfig;
	}
	
	public Document updateGallery(Document inGalleryDef, File inGalleryRoot)
			throws Exception
	{
		return inGalleryDef;
	}
	
	public Document updateTheme(Document inThemeConfig, File inThemeRoot)
	{
		// Add a new theme property for the background color of the slideshow.
		Element userVarsElm = (Element) inThemeConfig.selectSingleNode("//UserVars");
		// Each Param entry under the first UserVars element holds desc, name, value and
		// propertyTypeID children; this one defaults slideshowBackground to black (#000000) with
		// the color type.
		Element paramElm = userVarsElm.addElement("Param");
		paramElm.addElement("desc").setText("Slideshow background color");
		paramElm.addElement("name").setText("slideshowBackground");
		paramElm.addElement("value").setText("#000000");
		paramElm.addElement("propertyTypeID").setText("color");
		
		return inThemeConfig;
	}
}
