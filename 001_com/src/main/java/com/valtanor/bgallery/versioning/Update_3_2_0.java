/*
 * Migrates the config to 3.2.0, swapping RecentDirectories for HistoryDirs and FavoriteDirs under
 * FileManager; gallery and theme pass through.
 */
package com.valtanor.bgallery.versioning;

import com.valtanor.util.FileUtils;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Update to 3.2.0.
 */
public class Update_3_2_0 implements UpdateInterface
{
	public Document updateConfig(Document inConfig)
			throws Exception
	{
		// Remove the RecentDirectories element and add the HistoryDirs and FavoriteDirs elements.
		Node recentDirsElm = inConfig.selectSingleNode("//RecentDirectories");
		// Detaching drops the old recent entries instead of converting them.
		recentDirsElm.detach();
		Element fileManagerElm = (Element) inConfig.selectSingleNode("//FileManager");
		// HistoryDirs starts empty, while FavoriteDirs is seeded with a single favoriteDir holding
		// the absolute path of the home directory from the file system view.
		fileManagerElm.addElement("HistoryDirs");
		fileManagerElm.addElement("FavoriteDirs").addElement("favoriteDir").setText(
				FileUtils.getFileSystemView().getHomeDirectory().getAbsolutePath());

		return inConfig;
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
