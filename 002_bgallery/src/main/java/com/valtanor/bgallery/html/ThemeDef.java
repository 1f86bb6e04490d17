/*
 * Wraps a theme's XML definition document and exposes its settings as typed getters and setters.
 * Each one reads or rewrites a single element located by XPath on the shared document, so changes
 * stay in memory until something writes the document out. A theme is built either from an already
 * parsed document or by parsing themedef.xml in a directory. In the second case the directory
 * element is forced to that directory's absolute path, and the document may then be replaced by an
 * updated one. Template getters combine the directory's last name and the chosen layout style into
 * relative template paths under themes/.
 */
package com.valtanor.bgallery.html;

import com.valtanor.bgallery.BGalleryMain;

import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public class ThemeDef
{
	/**
	 * The theme's whole definition; every accessor below works on this document, and
	 * updateIfRequired may swap it for a different one.
	 */
	private Document doc;

	// style values and user variable keys
	public static final String TILES_STYLE       = "Tiles";
	public static final String LIST_STYLE        = "List";
	/**
	 * Keys of the tables built by getUserVars.
	 */
	public static final String KEY_NAME          = "NAME";
	public static final String KEY_VALUE         = "VALUE";
	public static final String KEY_TYPE          = "TYPE";

	public ThemeDef(Document doc)
	{
		this.doc = doc;
	}

	public ThemeDef(File themeDir)
		throws Exception
	{
		SAXReader reader = new SAXReader(false);
		// External general and parameter entities are switched off, so parsing themedef.xml does
		// not pull in other files or URLs.
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		doc = reader.read(new File(themeDir, "themedef.xml"));

		// ensure the directory matches where the theme was loaded from
		doc.getRootElement().selectSingleNode("directory").setText(themeDir.getAbsolutePath());

		// This runs after the directory is set, so the document handed to the updater already
		// carries the location it was loaded from.
		updateIfRequired(themeDir);
	}

	/**
	 * When the updater reports that an update is needed, the document it returns replaces doc
	 * entirely.
	 */
	private void updateIfRequired(File themeDir) throws Exception
	{
		if (BGalleryMain.themeUpdater.themeUpdateRequired(doc))
			doc = BGalleryMain.themeUpdater.updateTheme(doc, themeDir);
	}
	/**
	 * Text of the name element under the ThemeDef root; ThemeManager.hasTheme compares this text
	 * when checking for a clashing theme.
	 */
	public String toString()
	{
		return doc.valueOf("/ThemeDef/name");
	}

	public Document getDocument()
	{
		return doc;
	}
	public String getGuid()
	{
		return doc.valueOf("//guid");
	}
	public void setName(String name)
	{
		doc.selectSingleNode("/ThemeDef/name").setText(name);
	}
	public void setGuid(String guid)
	{
		doc.selectSingleNode("//guid").setText(guid);
	}
	public String getDescription()
	{
		return doc.valueOf("//desc");
	}
	public String getDateFormat()
	{
		return doc.valueOf("//dateFormat");
	}
	public String getTimeFormat()
	{
		return doc.valueOf("//timeFormat");
	}
	public Dimension getThumbnailSize()
	{
		// valueOf returns an empty string for a missing element, and Integer.parseInt then throws
		// NumberFormatException, so both elements must be present with integer text; note
		// Dimension takes width first.
		int height = Integer.parseInt(doc.valueOf("//ThumbnailImage/height"));
		int width  = Integer.parseInt(doc.valueOf("//ThumbnailImage/width"));
		return new Dimension(width, height);
	}
	public Dimension getLargerImageSize()
	{
		int height = Integer.parseInt(doc.valueOf("//LargerImage/height"));
		int width  = Integer.parseInt(doc.valueOf("//LargerImage/width"));
		return new Dimension(width, height);
	}
	/**
	 * selectSingleNode returns null for a missing element, so each setter here needs its element
	 * to exist already; none of them create elements.
	 */
	public void setThumbnailSize(Dimension size)
	{
		doc.selectSingleNode("//ThumbnailImage/height").setText(""+size.height);
		doc.selectSingleNode("//ThumbnailImage/width").setText(""+size.width);
	}
	public void setLargerImageSize(Dimension size)
	{
		doc.selectSingleNode("//LargerImage/height").setText(""+size.height);
		doc.selectSingleNode("//LargerImage/width").setText(""+size.width);
	}
	/**
	 * Images and resources are fixed subdirectories of the directory element, e.g.
	 * /home/u/themes/Classic gives /home/u/themes/Classic/images.
	 */
	public File getImagesDir()
	{
		return new File(doc.valueOf("//directory"), "images");
	}
	public File getResourcesDir()
	{
		return new File(doc.valueOf("//directory"), "resources");
	}
	public File getDirectory()
	{
		return new File(doc.valueOf("//directory"));
	}
	public void setDirectory(File dir)
	{
		doc.selectSingleNode("//directory").setText(dir.getAbsolutePath());
	}
	public String getGalleryIndexStyle()
	{
		return doc.valueOf("//GalleryIndex/style");
	}
	public String getThumbnailsStyle()
	{
		return doc.valueOf("//Thumbnails/style");
	}
	public int getGalleryIndexColumns()
	{
		return Integer.parseInt(doc.valueOf("//GalleryIndex/columns"));
	}
	public int getThumbnailRows()
	{
		return Integer.parseInt(doc.valueOf("//Thumbnails/rows"));
	}
	public int getThumbnailColumns()
	{
		return Integer.parseInt(doc.valueOf("//Thumbnails/columns"));
	}
	public String getType()
	{
		return doc.valueOf("//type");
	}
	public String getGalleryIndexTemplate()
	{
		String themeFileTemplate;
		// Only the directory's last name is used, so a theme at /opt/app/themes/Classic with style
		// Tiles gives themes/Classic/gallery-index-tiles.vm; any style other than exactly Tiles,
		// compared case-sensitively, picks the list template.
		String themeName = "themes/" + getDirectory().getName();

		if (getGalleryIndexStyle().equals(TILES_STYLE))
			themeFileTemplate = themeName + "/gallery-index-tiles.vm";
		else
			themeFileTemplate = themeName + "/gallery-index-list.vm";

		return themeFileTemplate;
	}
	public String getDetailsTemplate()
	{
		String themeFileTemplate;
		String themeName = "themes/" + getDirectory().getName();

		themeFileTemplate = themeName + "/details.vm";

		return themeFileTemplate;
	}
	public String getImagePanoramaTemplate()
	{
		String themeFileTemplate;
		String themeName = "themes/" + getDirectory().getName();

		// Panorama, image, media and thumbnail templates all follow the Thumbnails style, not the
		// GalleryIndex style.
		if (getThumbnailsStyle().equals(TILES_STYLE))
			themeFileTemplate = themeName + "/image-panorama-tiles.vm";
		else
			themeFileTemplate = themeName + "/image-panorama-list.vm";

		return themeFileTemplate;
	}
	public String getImageTemplate()
	{
		String themeFileTemplate;
		String themeName = "themes/" + getDirectory().getName();

		if (getThumbnailsStyle().equals(TILES_STYLE))
			themeFileTemplate = themeName + "/image-tiles.vm";
		else
			themeFileTemplate = themeName + "/image-list.vm";

		return themeFileTemplate;
	}
	public String getMediaTemplate()
	{
		String themeFileTemplate;
		String themeName = "themes/" + getDirectory().getName();

		if (getThumbnailsStyle().equals(TILES_STYLE))
			themeFileTemplate = themeName + "/media-tiles.vm";
		else
			themeFileTemplate = themeName + "/media-list.vm";

		return themeFileTemplate;
	}
	public String getThumbnailTemplate()
	{
		String themeFileTemplate;
		String themeName = "themes/" + getDirectory().getName();

		if (getThumbnailsStyle().equals(TILES_STYLE))
			themeFileTemplate = themeName + "/thumbnail-tiles.vm";
		else
			themeFileTemplate = themeName + "/thumbnail-list.vm";

		return themeFileTemplate;
	}
	public String getStylesheetTemplate()
	{
		String themeFileTemplate;
		String themeName = "themes/" + getDirectory().getName();

		themeFileTemplate = themeName + "/stylesheet.vm";

		return themeFileTemplate;
	}
	public String getAlbumFrameset()
	{
		return "themes/" + getDirectory().getName() + "/album-frameset.vm";
	}
	public boolean isAlternatePanorama()
	{
		// new Boolean(String) is true only for the text true in any case, so a missing or
		// misspelled element reads as false; the other boolean getters work the same way.
		return new Boolean(doc.valueOf("//alternatePanorama")).booleanValue();
	}
	public boolean isImageDetailsEnabled()
	{
		return new Boolean(doc.valueOf("//ImageDetails/enabled")).booleanValue();
	}

	public void setGalleryIndexStyle(String style)
	{
		doc.selectSingleNode("//GalleryIndex/style").setText(style);
	}
	/**
	 * Column, row and style values are stored as given with no checks; a non-integer here makes
	 * the matching int getter throw later.
	 */
	public void setGalleryIndexColumns(String cols)
	{
		doc.selectSingleNode("//GalleryIndex/columns").setText(cols);
	}
	public void setThumbnailsStyle(String style)
	{
		doc.selectSingleNode("//Thumbnails/style").setText(style);
	}
	public void setThumbnailRows(String rows)
	{
		doc.selectSingleNode("//Thumbnails/rows").setText(rows);
	}
	public void setThumbnailColumns(String cols)
	{
		doc.selectSingleNode("//Thumbnails/columns").setText(cols);
	}
	public void setAlternatePanorama(boolean alternate)
	{
		doc.selectSingleNode("//alternatePanorama").setText(""+alternate);
	}
	public Vector getUserVars()
	{
		// Builds a fresh Vector on each call, with one Hashtable per Param element in document
		// order, keyed by KEY_NAME, KEY_TYPE and KEY_VALUE, the type taken from propertyTypeID;
		// editing the result leaves the document unchanged.
		Vector   params  = new Vector();
		List     varList = doc.selectNodes("//UserVars/Param");
		Iterator varIter = varList.iterator();
		while (varIter.hasNext())
		{
			Node      param = (Node) varIter.next();

			Hashtable paramTable = new Hashtable(5);
			paramTable.put(KEY_NAME, param.valueOf("name"));
			paramTable.put(KEY_TYPE, param.valueOf("propertyTypeID"));
			paramTable.put(KEY_VALUE, param.valueOf("value"));

			params.addElement(paramTable);
		}

		return params;
	}
	public void setImageDetailsEnabled(boolean enabled)
	{
		doc.selectSingleNode("//ImageDetails/enabled").setText(""+enabled);
	}

	// style management
	public boolean isStyleSheetEnabled()
	{
		return new Boolean(doc.valueOf("//StyleSheet/enabled")).booleanValue();
	}
	/**
	 * The xpath must select a node with an integer attributes child, or this throws; the number is
	 * a bit mask where Font.BOLD is 1 and Font.ITALIC is 2, so attributes 5 gives bold, normal
	 * style and underline.
	 */
	public Hashtable getTextStyle(String xpath)
	{
		Hashtable style        = new Hashtable();
		Node      node         = doc.selectSingleNode(xpath);
		int       styleNumber  = new Integer(node.valueOf("attributes")).intValue();

		style.put("fontFamily",     node.valueOf("family"));
		style.put("fontSize",       node.valueOf("size"));
		style.put("color",          node.valueOf("color"));
		style.put("fontWeight",     ((styleNumber & Font.BOLD) == Font.BOLD) ? "bold" : "normal");
		style.put("fontStyle",      ((styleNumber & Font.ITALIC) == Font.ITALIC) ? "italic" : "normal");
		// bit 4 marks underlined text
		style.put("textDecoration", ((styleNumber & 4) == 4) ? "underline" : "none");

		return style;
	}
	/**
	 * Same bit decoding as getTextStyle, but without font family and size, for entries that set
	 * only colour and emphasis.
	 */
	public Hashtable getColorStyle(String xpath)
	{
		Hashtable style        = new Hashtable();
		Node      node         = doc.selectSingleNode(xpath);
		int       styleNumber  = new Integer(node.valueOf("attributes")).intValue();

		style.put("color",          node.valueOf("color"));
		style.put("fontWeight",     ((styleNumber & Font.BOLD) == Font.BOLD) ? "bold" : "normal");
		style.put("fontStyle",      ((styleNumber & Font.ITALIC) == Font.ITALIC) ? "italic" : "normal");
		// bit 4 marks underlined text
		style.put("textDecoration", ((styleNumber & 4) == 4) ? "underline" : "none");

		return style;
	}
	public String getBackgroundColor()
	{
		return doc.valueOf("//Background/color");
	}
	public String getBackgroundImage()
	{
		return doc.valueOf("//Background/image");
	}
	public boolean hasMediaTemplate()
	{
		// The relative path from getMediaTemplate is resolved against the process working
		// directory, so the result depends on where the program was started.
		File file = new File(getMediaTemplate());
		return file.exists();
	}
	public void setThumbnailFlipForPortrait(boolean flip)
	{
		doc.selectSingleNode("//ThumbnailImage/flipForPortrait").setText(""+flip);
	}
	public boolean isThumbnailFlipForPortrait()
	{
		return new Boolean(doc.valueOf("//ThumbnailImage/flipForPortrait")).booleanValue();
	}
	public void setLargerImageFlipForPortrait(boolean flip)
	{
		doc.selectSingleNode("//LargerImage/flipForPortrait").setText(""+flip);
	}
	public boolean isLargerImageFlipForPortrait()
	{
		return new Boolean(doc.valueOf("//LargerImage/flipForPortrait")).booleanValue();
	}
	public boolean isPanoramaSizeLeniency()
	{
		return new Boolean(doc.valueOf("//panoramaSizeLeniency")).booleanValue();
	}
	public void setPanoramaSizeLeniency(boolean leniency)
	{
		doc.selectSingleNode("//panoramaSizeLeniency").setText(""+leniency);
	}
	public Enum getSource()
	{
		Enum source;
		String sourceText = doc.valueOf("//source");

		// Any text other than previous, current or user, including a missing element, maps to
		// UNKNOWN.
		if (sourceText.equals("previous"))
			source = ImageSource.PREVIOUS;
		else if (sourceText.equals("current"))
			source = ImageSource.CURRENT;
		else if (sourceText.equals("user"))
			source = ImageSource.USER;
		else
			source = ImageSource.UNKNOWN;

		return source;
	}
	public void setSource(Enum source)
	{
		// Anything other than PREVIOUS or CURRENT, UNKNOWN included, is written as user, so an
		// UNKNOWN source reads back as USER after a set.
		if (source.equals(ImageSource.PREVIOUS))
			doc.selectSingleNode("//source").setText("previous");
		else if (source.equals(ImageSource.CURRENT))
			doc.selectSingleNode("//source").setText("current");
		else
			doc.selectSingleNode("//source").setText("user");
	}

	// slideshow templates
	public boolean isSlideshowEnabled()
	{
		return new Boolean(doc.valueOf("//Slideshow/enabled")).booleanValue();
	}
	/**
	 * Unlike the layout templates, the slideshow template has one fixed name whatever the style.
	 */
	public String getSlideshowTemplate()
	{
		String themeFileTemplate;
		String themeName = "themes/" + getDirectory().getName();

		themeFileTemplate = themeName + "/slideshow.vm";

		return themeFileTemplate;
	}
	public int getSlideshowDefaultDelay()
	{
		// A missing or non-integer defaultDelay makes this throw NumberFormatException.
		return Integer.parseInt(doc.valueOf("//Slideshow/defaultDelay"));
	}
	public void setSlideshowDefaultDelay(int delay)
	{
		doc.selectSingleNode("//Slideshow/defaultDelay").setText(""+delay);
	}
	public void setSlideshowEnabled(boolean enabled)
	{
		doc.selectSingleNode("//Slideshow/enabled").setText(""+enabled);
	}

	// enums
	public enum ImageSource
	{
		CURRENT,
		PREVIOUS,
		USER,
		UNKNOWN
	}
}
