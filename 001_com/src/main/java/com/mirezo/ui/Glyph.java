package com.mirezo.ui;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

/**
 * One named glyph. Its images live under baseDir/name/name plus size and suffix, and loaded icons
 * are cached per instance.
 */
public class Glyph {
	public static String SMALL_SIZE = "16";
	public static String LARGE_SIZE = "24";

	public static String NORMAL_SUFFIX = "";
	public static String ROLLOVER_SUFFIX = "_h";
	public static String DISABLED_SUFFIX = "_d";

	private HashMap<String, ImageIcon> iconCache = new HashMap<String, ImageIcon>(10);
	private String basePath;
	private String name;

	private static Logger LOGGER = Logger.getLogger("Glyph");

	/**
	 * 
	 * @param baseDir
	 *            location of the resources
	 * @param dirName
	 *            tha name of the glyph
	 */
	public Glyph(String baseDir, String dirName) {
		basePath = baseDir + "/" + dirName + "/" + dirName;
		name = dirName;
	}

	/**
	 * Loads the glyph in the requested size, from a GIF resource or else a PNG
	 * resource. Returns null if neither exists.
	 * 
	 * @param size
	 * @param suffix
	 * @return the cached or newly loaded icon
	 */
	public ImageIcon getIcon(String size, String suffix) {

		ImageIcon icon = null;
		URL url = null;

		// GIF and PNG names differ: for glyph "save", size 16, rollover, these are save16_h.gif
		// and save_16_h.png.
		String gifPath = basePath + size + suffix + ".gif";
		String pngPath = basePath + "_" + size + suffix + ".png";

		// The cache key is always the GIF path, even when the PNG was loaded. Misses are not
		// cached, so each miss looks up the resources again.
		if (iconCache.containsKey(gifPath)) {
			icon = iconCache.get(gifPath);
		} else {

			url = this.getClass().getResource(gifPath);
			if (url == null) {
				url = this.getClass().getResource(pngPath);
				if (url == null) {
					System.out.println("missing icon: " + basePath);
					return null;
				}
			}

			Image image = java.awt.Toolkit.getDefaultToolkit().getImage(url);
			icon = new ImageIcon(image);
			iconCache.put(gifPath, icon);
		}

		return icon;
	}

	/**
	 * 
	 * @param size
	 *            to check for icons
	 * @return true if the icons exist
	 */
	public boolean hasDisabledIcon(String size) {
		String gifPath = basePath + size + DISABLED_SUFFIX + ".gif";
		if (this.getClass().getResource(gifPath) == null) {
			String pngPath = basePath + "_" + size + DISABLED_SUFFIX + ".png";
			if (this.getClass().getResource(pngPath) == null) {
				LOGGER.fine("NO DISABLED:" + size + ":" + pngPath);
				return false;
			}
		}
		return true;
	}

}
