/*
 * Keeps the one registry of themes, built once when the class loads by scanning the bundled themes
 * folder (or the theme.dir override) and then the themes folder in the config home. Each loaded
 * ThemeDef goes into an ordered list and a map keyed by GUID; getTheme and findTheme read the map,
 * while hasTheme and getThemes read the list. Registering a user theme also writes its
 * themedef.xml back to disk.
 */
package com.valtanor.bgallery.html;

import com.valtanor.util.FileUtils;
import com.valtanor.bgallery.ConfigManager;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.dom4j.Document;

public class ThemeManager {
	/**
	 * Created eagerly, so the directory scan in the constructor runs once, at class
	 * initialization.
	 */
	private static ThemeManager instance = new ThemeManager();
	private File themesDir = new File("themes");
	private File appThemesDir = null;

	private Hashtable<String, ThemeDef> themesByName = new Hashtable<String, ThemeDef>(15);
	private Vector<ThemeDef> themeList = new Vector<ThemeDef>(15);
	private static Logger LOG = null;

	private ThemeManager() {
		LOG = Logger.getLogger("ThemeManager");
		ConfigManager config = ConfigManager.getInstance();

		String overridePath = System.getProperty("theme.dir");
		if (overridePath != null) {
			themesDir = new File(overridePath);
			System.out.println("loading themes from: " + themesDir.getPath());
		}

		appThemesDir = new File(config.getHomeDir(), "themes");

		// Bundled themes load before user themes, so a user theme with the same GUID replaces the
		// bundled one in the map while both stay in the list.
		loadFrom(themesDir);
		loadFrom(appThemesDir);
	}

	public static ThemeManager getInstance() {
		return instance;
	}

	private void loadFrom(File themeDir) {
		File themeFolders[] = themeDir.listFiles();
		List<File> themeDirs = FileUtils.toList(themeFolders);
		Iterator<File> iter = themeDirs.iterator();

		while (iter.hasNext()) {
			File nextFile = (File) iter.next();
			// Only subfolders holding a themedef.xml count; a theme that fails to parse or upgrade
			// is logged and skipped so the rest still load.
			if (nextFile.isDirectory() && new File(nextFile, "themedef.xml").exists()) {
				try {
					ThemeDef themeDef = new ThemeDef(nextFile);
					this.register(themeDef);
				}
				catch (Exception e) {
					LOG.log(Level.SEVERE, "Error building theme list from: " + themesDir.getPath(), e.getMessage());
				}
			}
		}
	}

	public void register(ThemeDef theme) {
		// User themes go through saveTheme, which rewrites themedef.xml in the theme folder before
		// indexing the theme by GUID.
		if (theme.getSource().equals(ThemeDef.ThemeSource.USER)) {
			saveTheme(theme);
		}
		else {
			themesByName.put(theme.getGuid(), theme);
		}
		themeList.addElement(theme);
	}

	public Vector getThemes() {
		// Returns the internal Vector itself, so changes made by callers affect the registry.
		return themeList;
	}

	public ThemeDef findTheme(String guid) {
		// Same lookup as getTheme, but returns null instead of throwing for an unknown GUID.
		ThemeDef result = null;
		try {
			result = getTheme(guid);
		}
		catch (Exception e) {}
		return result;
	}

	public ThemeDef getTheme(String guid) throws Exception {
		ThemeDef result = (ThemeDef) themesByName.get(guid);

		if (result == null) {
			throw new Exception("Please assign a theme to this gallery.");
		}
		return result;
	}

	public void saveTheme(ThemeDef themeDef) {
		File themeDir = themeDef.getThemeDir();
		Document configDoc = themeDef.getDocument();
		FileUtils.saveDocument(new File(themeDir, "themedef.xml"), configDoc);
		themesByName.put(themeDef.getGuid(), themeDef);
	}
	/*
	This method checks to see if a theme with either the same name or the same GUID has been loaded

	returns true if the theme has been loaded
	*/
	public boolean hasTheme(String themeName, String themeGuid) {
		boolean hasTheme = false;
		for(int i = 0; i < themeList.size(); i++) {
			ThemeDef showTheme = themeList.elementAt(i);
			// Names match ignoring case; GUIDs must match exactly.
			if (showTheme.toString().equalsIgnoreCase(themeName) || showTheme.getGuid().equals(themeGuid)) {
				hasTheme = true;
				break;
			}
		}
		return hasTheme;
	}

	public void removeTheme(ThemeDef theme) {
		// Only drops the theme from memory; its files stay on disk.
		themeList.remove(theme);
		themesByName.remove(theme.getGuid());
	}
}
