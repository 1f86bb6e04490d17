/*
 * Migrates a gallery, its theme and the config to the 2.2.3 layout; each method takes a parsed
 * dom4j document, edits it in place and returns it. The gallery step also changes files on disk:
 * for every listed album it adds an originals folder and rewrites that album's own albumdef.xml so
 * its Photos element becomes Content. The theme step adds a unique-naming flag and creates the
 * theme root folder, and the config passes through untouched.
 */
package com.valtanor.bgallery.versioning;

import com.valtanor.util.FileUtils;

import java.io.File;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Update to 2.2.3.
 */
public class Update_2_2_3 implements UpdateInterface
{	
	public Document updateGallery(Document inGalleryDef, File inGalleryRoot)
			throws Exception
	{
		// The XPath //Album matches Album elements at any depth, and each one's dir text is
		// resolved against the gallery root to find the album folder.
		List<Element> albumDefElmList = (List) inGalleryDef.selectNodes("//Album");
		for (Element albumDefElm : albumDefElmList)
		{
			String albumDir = albumDefElm.elementText("dir");
			File albumRoot = new File(inGalleryRoot, albumDir);
			
			// Create the "originals" folder.
			File origPhotosDir = new File(albumRoot, "originals");
			if (!origPhotosDir.exists())
			{
				origPhotosDir.mkdir();
			}
			
			// Rename the Photos node to Content
			SAXReader reader = new SAXReader();
			// Do not resolve external entities.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			File albumDefFile = new File(albumRoot, "albumdef.xml");
			Document albumDefDoc = reader.read(albumDefFile);
			Element photosElm = (Element) albumDefDoc.selectSingleNode("//Photos");
			photosElm.setName("Content");
			FileUtils.saveDocument(albumDefFile,albumDefDoc);
		}
		
		return inGalleryDef;
	}

	public Document updateTheme(Document inThemeConfig, File inThemeRoot)
	{
		// Add the useUniqueFileNaming element.
		Element imageProcElm = (Element) inThemeConfig.selectSingleNode("//ImageProcessing");
		imageProcElm.addElement("useUniqueFileNaming").setText("false");
		
		// Create the theme root folder.
		inThemeRoot.mkdir();
		
		return inThemeConfig;
	}
	
	public Document updateConfig(Document inConfig)
			throws Exception
	{
		return inConfig;
	}
}
