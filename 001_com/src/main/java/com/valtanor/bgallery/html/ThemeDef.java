/*
 * Wraps one theme's themedef.xml as a dom4j Document and exposes its settings through XPath
 * getters and setters that read and write the tree in place. Paths starting with // match the
 * first such element anywhere in the document, so each setting is expected to occur once. Setters
 * only change elements that already exist and never create them. The source and directory values
 * decide where getThemeDir looks on disk, and the template getters build relative template paths
 * from that folder name and the chosen style. Nothing here writes the file; ThemeManager.saveTheme
 * does that.
 */
package com.valtanor.bgallery.html;

import com.valtanor.bgallery.BGalleryMain;
import com.valtanor.bgallery.ConfigManager;

import java.awt.Dimension;
import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public class ThemeDef {
	/**
	 * Stored in the XML as the lowercase text of the source element; see getSource and setSource
	 * for the mapping.
	 */
	public enum ThemeSource { CURRENT, PREVIOUS, USER, UNKNOWN }

	private Document document;

	/**
	 * Style values that the template getters compare against; any style other than Tiles selects
	 * the list templates.
	 */
	public static final String TILES = "Tiles";
	public static final String LIST = "List";
	/**
	 * Keys of each Hashtable returned by getUserVars.
	 */
	public static final String NAME_KEY = "NAME";
	public static final String VALUE_KEY = "VALUE";
	public static final String TYPE_KEY = "TYPE";

	public ThemeDef(Document def) {
		document = def;
	}

	public ThemeDef(File themeDir) throws Exception {
		// false turns off DTD validation in the parser.
		SAXReader xmlReader = new SAXReader(false);
		document = xmlReader.read(new File(themeDir, "themedef.xml"));
		// Overwrites the stored directory with the real folder name, so getThemeDir and the
		// template paths follow the folder the theme was loaded from, even if the XML named
		// another.
		document.getRootElement().selectSingleNode("directory").setText(themeDir.getName());
		// The update controller may hand back a replacement Document, which then backs every
		// accessor.
		upgradeIfNeeded(themeDir);
	}

	private void upgradeIfNeeded(File themeDir) throws Exception {
		if (BGalleryMain.updateController.themeUpdateRequired(document)) {
			document = BGalleryMain.updateController.updateTheme(document, themeDir);
		}
	}

	/**
	 * The theme's display name; ThemeManager.hasTheme compares it ignoring case.
	 */
	public String toString() {
		return document.valueOf("/ThemeDef/name");
	}

	public Document getDocument() {
		return document;
	}

	public String getGuid() {
		return document.valueOf("//guid");
	}

	public void setName(String name) {
		document.selectSingleNode("/ThemeDef/name").setText(name);
	}

	public void setGuid(String guid) {
		document.selectSingleNode("//guid").setText(guid);
	}

	public String getDescription() {
		return document.valueOf("//desc");
	}

	public String getDateFormat() {
		return document.valueOf("//dateFormat");
	}

	public String getTimeFormat() {
		return document.valueOf("//timeFormat");
	}

	public void setDateFormat(String dateFormat) {
		document.selectSingleNode("//dateFormat").setText(dateFormat);
	}

	public void setTimeFormat(String timeFormat) {
		document.selectSingleNode("//timeFormat").setText(timeFormat);
	}

	public Dimension getThumbnailSize() {
		// Both values must be integer text, or parseInt throws NumberFormatException; note the XML
		// is read height first but Dimension takes width first.
		int imageHeight = Integer.parseInt(document.valueOf("//ThumbnailImage/height"));
		int imageWidth = Integer.parseInt(document.valueOf("//ThumbnailImage/width"));

		return new Dimension(imageWidth, imageHeight);
	}

	public Dimension getLargerImageSize() {
		int imageHeight = Integer.parseInt(document.valueOf("//LargerImage/height"));
		int imageWidth = Integer.parseInt(document.valueOf("//LargerImage/width"));

		return new Dimension(imageWidth, imageHeight);
	}

	public void setThumbnailSize(Dimension size) {
		// "" + int writes plain decimal text, e.g. 120 becomes "120", which getThumbnailSize
		// parses back.
		document.selectSingleNode("//ThumbnailImage/height").setText("" + size.height);
		document.selectSingleNode("//ThumbnailImage/width").setText("" + size.width);
	}

	public void setLargerImageSize(Dimension size) {
		document.selectSingleNode("//LargerImage/height").setText("" + size.height);
		document.selectSingleNode("//LargerImage/width").setText("" + size.width);
	}

	public File getImagesDir() {
		return new File(getThemeDir(), "images");
	}

	public File getResourcesDir() {
		return new File(getThemeDir(), "resources");
	}

	/**
	 * User themes live under the config home directory's themes folder; every other source uses
	 * the theme.dir system property if set, else a themes folder relative to the working
	 * directory. Example: source user with directory Blue resolves to themes/Blue inside the home
	 * directory.
	 */
	public File getThemeDir() {
		File themesDir = null;
		if (this.getSource().equals(ThemeDef.ThemeSource.USER)){
			themesDir = new File(ConfigManager.getInstance().getHomeDir(), "themes");
		}
		else {
			String overridePath = System.getProperty("theme.dir");
			if (overridePath != null) {
				themesDir = new File(overridePath);
			}
			else {
				themesDir = new File("themes");
			}
		}

		String dirName = document.valueOf("//directory");
		File themeDir = new File(themesDir, dirName);
		return themeDir;
	}

	public void setDirectory(String directory) {
		document.selectSingleNode("//directory").setText(directory);
	}

	public String getGalleryIndexStyle() {
		return document.valueOf("//GalleryIndex/style");
	}

	public String getThumbnailsStyle() {
		return document.valueOf("//Thumbnails/style");
	}

	public int getGalleryIndexColumns() {
		return Integer.parseInt(document.valueOf("//GalleryIndex/columns"));
	}

	public int getThumbnailRows() {
		return Integer.parseInt(document.valueOf("//Thumbnails/rows"));
	}

	public int getThumbnailColumns() {
		return Integer.parseInt(document.valueOf("//Thumbnails/columns"));
	}

	public String getGalleryIndexTemplate() {
		// Only the folder name is used, so the result is always a relative path under themes/
		// whatever absolute location getThemeDir resolves to. Example: directory Blue with style
		// Tiles gives themes/Blue/gallery-index-tiles.vm; List or any other value gives the list
		// file.
		String result = "themes/" + getThemeDir().getName();
		if (this.getGalleryIndexStyle().equals("Tiles")) {
			result = result + "/gallery-index-tiles.vm";
		}
		else {
			result  = result + "/gallery-index-list.vm";
		}
		return result;
	}

	public String getDetailsTemplate() {
		String result = "themes/" + getThemeDir().getName();
		result = result + "/details.vm";
		return result;
	}

	public String getImagePanoramaTemplate() {
		String result = "themes/" + getThemeDir().getName();
		// Chosen by the thumbnails style, not the gallery index style, like the other per-image
		// templates.
		if (this.getThumbnailsStyle().equals("Tiles")) {
			result = result + "/image-panorama-tiles.vm";
		}
		else {
			result  = result + "/image-panorama-list.vm";
		}
		return result;
	}

	public String getImageTemplate() {
		String result = "themes/" + getThemeDir().getName();
		if (this.getThumbnailsStyle().equals("Tiles")) {
			result = result + "/image-tiles.vm";
		}
		else {
			result  = result + "/image-list.vm";
		}
		return result;
	}

	public String getMediaTemplate() {
		// Shares getMediaTemplateName with hasMediaTemplate, so both refer to the same file name.
		return "themes/" + getThemeDir().getName() + "/" + getMediaTemplateName();
	}

	public String getMediaTemplateName() {
		if (this.getThumbnailsStyle().equals("Tiles")) {
			return "media-tiles.vm";
		}
		else {
			return "media-list.vm";
		}
	}

	public String getThumbnailTemplate() {
		String result = "themes/" + getThemeDir().getName();
		if (this.getThumbnailsStyle().equals("Tiles")) {
			result = result + "/thumbnail-tiles.vm";
		}
		else {
			result  = result + "/thumbnail-list.vm";
		}
		return result;
	}

	public String getStylesheetTemplate() {
		String result = "themes/" + getThemeDir().getName();
		result = result + "/stylesheet.vm";
		return result;
	}

	public String getAlbumFrameset() {
		return "themes/" + getThemeDir().getName() + "/album-frameset.vm";
	}

	public boolean isAlternatePanorama() {
		// new Boolean(String) is true only for the text "true" in any letter case; a missing
		// element or any other text gives false.
		Boolean result = new Boolean(document.valueOf("//alternatePanorama"));
		return result.booleanValue();
	}

	public boolean isImageDetailsEnabled() {
		Boolean result = new Boolean(document.valueOf("//ImageDetails/enabled"));
		return result.booleanValue();
	}

	public void setGalleryIndexStyle(String style) {
		document.selectSingleNode("//GalleryIndex/style").setText(style);
	}

	public void setGalleryIndexColumns(String columns) {
		document.selectSingleNode("//GalleryIndex/columns").setText(columns);
	}

	public void setThumbnailsStyle(String style) {
		document.selectSingleNode("//Thumbnails/style").setText(style);
	}

	public void setThumbnailRows(String rows) {
		document.selectSingleNode("//Thumbnails/rows").setText(rows);
	}

	public void setThumbnailColumns(String columns) {
		document.selectSingleNode("//Thumbnails/columns").setText(columns);
	}

	public void setAlternatePanorama(boolean alternatePanorama) {
		document.selectSingleNode("//alternatePanorama").setText("" + alternatePanorama);
	}

	/**
	 * Builds one Hashtable per UserVars/Param element, in document order, holding its name,
	 * propertyTypeID and value texts under NAME_KEY, TYPE_KEY and VALUE_KEY.
	 */
	public Vector getUserVars() {
		Vector params = new Vector();
		Iterator iter = document.selectNodes("//UserVars/Param").iterator();
		while (iter.hasNext()) {
			Node params_node = (Node) iter.next();
			Hashtable hash = new Hashtable(5);
			hash.put(NAME_KEY, params_node.valueOf("name"));
			hash.put(TYPE_KEY, params_node.valueOf("propertyTypeID"));
			hash.put(VALUE_KEY, params_node.valueOf("value"));

			params.addElement(hash);
		}
		return params;
	}

	public void setImageDetailsEnabled(boolean imageDetails) {
		document.selectSingleNode("//ImageDetails/enabled").setText("" + imageDetails);
	}

	public boolean isStyleSheetEnabled() {
		Boolean result = new Boolean(document.valueOf("//StyleSheet/enabled"));
		return result.booleanValue();
	}

	// attribute bits: 1 = bold, 2 = italic, 4 = underline
	public Hashtable getFontStyles(String key) {
		Hashtable result = new Hashtable();
		// key is an XPath expression; the element it selects must exist and hold integer text in
		// its attributes child.
		Node parent = document.selectSingleNode(key);
		// Example: attributes 5 (1 + 4) yields fontWeight bold, fontStyle normal and
		// textDecoration underline.
		int styleCode = new Integer(parent.valueOf("attributes")).intValue();

		// Family, size and color are passed through as their raw text.
		result.put("fontFamily", parent.valueOf("family"));
		result.put("fontSize", parent.valueOf("size"));
		result.put("color", parent.valueOf("color"));
		result.put("fontWeight", ((styleCode & 1) == 1 ? "bold" : "normal"));
		result.put("fontStyle", ((styleCode & 2) == 2 ? "italic" : "normal"));
		result.put("textDecoration", ((styleCode & 4) == 4 ? "underline" : "none"));

		return result;
	}

	/**
	 * Same bit decoding as getFontStyles, but without the family and size entries.
	 */
	public Hashtable getColorStyles(String key) {
		Hashtable result = new Hashtable();
		Node parent = document.selectSingleNode(key);
		int styleCode = new Integer(parent.valueOf("attributes")).intValue();

		result.put("color", parent.valueOf("color"));
		result.put("fontWeight", ((styleCode & 1) == 1 ? "bold" : "normal"));
		result.put("fontStyle", ((styleCode & 2) == 2 ? "italic" : "normal"));
		result.put("textDecoration", ((styleCode & 4) == 4 ? "underline" : "none"));

		return result;
	}

	public String getBackgroundColor() {
		return document.valueOf("//Background/color");
	}

	public String getBackgroundImage() {
		return document.valueOf("//Background/image");
	}

	public boolean hasMediaTemplate() {
		// Checks the actual file inside getThemeDir, unlike getMediaTemplate, which returns the
		// relative themes/ path.
		return new File(getThemeDir(), getMediaTemplateName()).exists();
	}

	public void setFlipThumbnailForPortrait(boolean flip) {
		document.selectSingleNode("//ThumbnailImage/flipForPortrait").setText("" + flip);
	}

	public boolean isFlipThumbnailForPortrait() {
		Boolean result = new Boolean(document.valueOf("//ThumbnailImage/flipForPortrait"));
		return result.booleanValue();
	}

	public void setFlipLargerForPortrait(boolean flip) {
		document.selectSingleNode("//LargerImage/flipForPortrait").setText("" + flip);
	}

	public boolean isFlipLargerForPortrait() {
		Boolean result = new Boolean(document.valueOf("//LargerImage/flipForPortrait"));
		return result.booleanValue();
	}

	public boolean isPanoramaSizeLeniency() {
		return new Boolean(document.valueOf("//panoramaSizeLeniency")).booleanValue();
	}

	public void setPanoramaSizeLeniency(boolean leniency) {
		document.selectSingleNode("//panoramaSizeLeniency").setText("" + leniency);
	}

	public Enum getSource() {
		// Matched exactly and case-sensitively: "User" or a missing element gives UNKNOWN.
		String source = document.valueOf("//source");
		if(source.equals("previous")) {
			return ThemeSource.PREVIOUS;
		}
		if(source.equals("current")) {
			return ThemeSource.CURRENT;
		}
		if(source.equals("user")) {
			return ThemeSource.USER;
		}
		return ThemeSource.UNKNOWN;
	}

	/**
	 * Any value other than PREVIOUS or CURRENT, UNKNOWN included, is written as user, so UNKNOWN
	 * does not survive a round trip and getThemeDir then looks in the home directory.
	 */
	public void setSource(Enum source) {
		if(source.equals(ThemeSource.PREVIOUS)) {
			document.selectSingleNode("//source").setText("previous");
		}
		else {
			if(source.equals(ThemeSource.CURRENT)) {
				document.selectSingleNode("//source").setText("current");
			}
			else {
				document.selectSingleNode("//source").setText("user");
			}
		}
	}

	public boolean isSlideshowEnabled() {
		return new Boolean(document.valueOf("//Slideshow/enabled")).booleanValue();
	}

	public String getSlideshowTemplate() {
		String result = "themes/" + getThemeDir().getName();
		result = result + "/slideshow.vm";
		return result;
	}

	public int getSlideshowDefaultDelay() {
		// Must be integer text, as written by setSlideshowDefaultDelay, or parseInt throws.
		return Integer.parseInt(document.valueOf("//Slideshow/defaultDelay"));
	}

	public void setSlideshowDefaultDelay(int seconds) {
		document.selectSingleNode("//Slideshow/defaultDelay").setText("" + seconds);
	}

	public void setSlideshowEnabled(boolean enabled) {
		document.selectSingleNode("//Slideshow/enabled").setText("" + enabled);
	}
}
