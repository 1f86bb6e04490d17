/*
 * Keeps the single, eagerly created registry of themes, found as subdirectories holding
 * themedef.xml under the themes directory or under the directory named by the theme.dir system
 * property. Themes are kept twice: in a Vector in load order for listing, and in a table keyed by
 * GUID for lookup. Adding a theme goes through saveTheme, which writes its document back to
 * themedef.xml and indexes it, so loading also rewrites every theme file it reads.
 */
package com.valtanor.bgallery.html;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.dom4j.Document;

import com.valtanor.util.GalleryFiles;

public class ThemeManager
{
	/**
	 * LOGGER is declared before INSTANCE so it is already set when the eagerly built instance's
	 * constructor logs.
	 */
	private static Logger       LOGGER = Logger.getLogger("ThemeManager");
	private static ThemeManager INSTANCE = new ThemeManager();
	/**
	 * Relative, so it resolves against the working directory unless the theme.dir property
	 * replaces it.
	 */
	private        File         themeDir = new File("themes");
	private        Hashtable    themesByName;
	private        Vector       themes;

	private ThemeManager()
	{
		themesByName = new Hashtable(15);
		themes = new Vector(15);

		String themeDirectoryOverride = System.getProperty("theme.dir");
		if (null != themeDirectoryOverride)
		{
			themeDir = new File(themeDirectoryOverride);
			LOGGER.info("loading themes from: " + themeDir.getPath());
		}

		// Loading runs inside the constructor, so the first use of the class scans the directory
		// and writes back every theme it finds.
		loadThemes();
	}

	public static ThemeManager getInstance()
	{
		return INSTANCE;
	}

	private void loadThemes()
	{
		Iterator files = GalleryFiles.toList(themeDir.listFiles()).iterator();
		while (files.hasNext())
		{
			File f = (File)files.next();

			// Subdirectories without a themedef.xml are skipped; a theme whose construction throws
			// is logged and left out, and loading goes on with the next one.
			if (f.isDirectory() && new File(f, "themedef.xml").exists())
			{
				try
				{
					addTheme(new ThemeDef(f));
				}
				catch (Exception e)
				{
					LOGGER.log(Level.SEVERE, "Error building theme list from: " + themeDir.getPath(), e.getMessage());
				}
			}
		}
	}

	public void addTheme(ThemeDef theme)
	{
		saveTheme(theme);
		themes.addElement(theme);
	}

	/**
	 * Returns the manager's own list, so changes made through it show up in the manager.
	 */
	public Vector getThemes()
	{
		return themes;
	}
	/**
	 * Unlike getTheme, this reports an unknown GUID as null instead of an exception.
	 */
	public ThemeDef findTheme(String guid)
	{
		try
		{
			return getTheme(guid);
		}
		catch (Exception e)
		{
			return null;
		}
	}
	public ThemeDef getTheme(String guid)
		throws Exception
	{
		ThemeDef theme = (ThemeDef) themesByName.get(guid);
		// A null guid makes Hashtable.get throw NullPointerException before this check is reached.
		if (null == theme)
			throw new Exception("Please assign a theme to this gallery.");

		return theme;
	}
	public void saveTheme(ThemeDef theme)
	{
		File     themeDirectory = theme.getDirectory();
		Document doc            = theme.getDocument();

		GalleryFiles.writeDocument(new File(themeDirectory, "themedef.xml"), doc);

		// Indexed after writing, so a theme whose GUID changed is found under the new GUID, while
		// its old key also stays in the table.
		themesByName.put(theme.getGuid(), theme);
	}
	public boolean hasTheme(String name, String guid)
	{
		for (int i = 0; i < themes.size(); i++)
		{
			ThemeDef theme = (ThemeDef) themes.elementAt(i);
			// A name clash ignores case but a GUID must match exactly; either match alone counts.
			if (theme.toString().equalsIgnoreCase(name) ||
			    theme.getGuid().equals(guid))
			{
				return true;
			}
		}

		return false;
	}
	public void removeTheme(ThemeDef theme)
	{
		themes.remove(theme);
		// Removal drops only the in-memory entries; the theme's files stay on disk.
		themesByName.remove(theme.getGuid());
	}
}
