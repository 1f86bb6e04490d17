package com.mirezo.ui;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Singleton class to provide convenient access to library of Glyphs.
 */
public class GlyphLibrary {

	/**
	 * Stays null until initialize runs, so getInstance returns null before that.
	 */
	private static GlyphLibrary instance = null;
	
	private HashMap<String, Glyph> glyphs = new HashMap<String, Glyph>();

	/**
	 * Initialize the glyph library. Calls after the first one are ignored.
	 * 
	 * @param	baseDirectory directory where the glyphs are found - this is specific to the container or JAR file
	 * 			where the glyphs reside.
	 */
	public static synchronized void initialize(String baseDirectory) {
		if(instance == null)
			instance = new GlyphLibrary(baseDirectory);
	}

	public static synchronized GlyphLibrary getInstance() {
		return instance;
	}
	
	/**
	 * One Glyph per subdirectory of base, keyed by directory name.
	 */
	private GlyphLibrary(String base) {
		ArrayList<String> glyphDirs = listGlyphDirectories(base);
		for (String dirName : glyphDirs) {
			Glyph glyph = new Glyph(base, dirName);
			this.glyphs.put(dirName, glyph);
		}

	}

	public Glyph getGlyph(String name) {
		Glyph glyph = this.glyphs.get(name);
		if (glyph == null) {
			System.out.println("null glyph: " + name);
		}
		return glyph;
	}

	/**
	 * Get the names of the directories that contain glyph resources.
	 */
	private ArrayList<String> listGlyphDirectories(String pathInfo) {
		ArrayList<String> dirs = new ArrayList<String>();

		// pathInfo resolves relative to this class unless it starts with '/'. An unknown path
		// gives an empty library.
		URL url = this.getClass().getResource(pathInfo);
		if (url == null) {
			return dirs;
		}

		File parentDir;
		try {
			// For an expanded directory, the URI form is tried first and the raw URL file path is
			// the fallback.
			parentDir = new File(url.toURI());
		} catch (Exception e) {
			parentDir = new File(url.getFile());
		}
		if (parentDir.exists()) {
			File[] fdirs = parentDir.listFiles();
			for (int index = 0; index < fdirs.length; ++index) {
				if (fdirs[index].isDirectory()) {
					dirs.add(fdirs[index].getName());
				}
			}
		} else {
			try {
				// Otherwise the path is read as a JAR entry. The first character is dropped, so
				// pathInfo must start with '/'; '/glyphs' becomes 'glyphs/'.
				String file = pathInfo.substring(1) + "/";
				JarURLConnection conn = (JarURLConnection) url.openConnection();
				JarFile jar = conn.getJarFile();
				Enumeration<JarEntry> entries = jar.entries();
				while (entries.hasMoreElements()) {
					JarEntry entry = entries.nextElement();
					if (entry.isDirectory()) {
						String dir = entry.getName();
						// 'glyphs/save/' trims to 'save'. 'glyphs/' itself trims to 'glyphs',
						// fails the prefix test, and is skipped. Deeper directories are also added
						// under their last name.
						dir = dir.substring(0, dir.lastIndexOf('/'));
						if (dir.startsWith(file)) {
							dir = dir.substring(dir.lastIndexOf('/') + 1);
							dirs.add(dir);
						}
					}
				}
			} catch (IOException e) {
				return dirs;
			}
		}
		return dirs;
	}
}
