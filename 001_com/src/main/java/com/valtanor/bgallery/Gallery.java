package com.valtanor.bgallery;

import com.valtanor.util.FileUtils;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * A gallery: the folder holding "gallerydef.xml" and one folder per album id. The gallery
 * folder is also the folder the site is generated into.
 */
public class Gallery
{
	private File directory = null;
	private Document document = null;

	private static Logger logger = Logger.getLogger("Gallery");

	/**
	 * Loads the gallery of the given folder, upgrading an older gallerydef.xml, or starts a new
	 * gallery document when the folder holds none.
	 */
	public Gallery(File galleryDir) throws Exception
	{
		directory = galleryDir;

		File file = new File(galleryDir, "gallerydef.xml");

		if (file.exists())
		{
			document = new SAXReader().read(file);

			// An upgraded document only replaces the one in memory. It reaches disk only when save
			// is called.
			if (BGalleryMain.updateController.galleryUpdateRequired(document))
			{
				document = BGalleryMain.updateController.updateGallery(document, galleryDir);
			}
		}
		else
		{
			// Every Header child that the getters and setters below read is created here, because
			// header(name) expects it to exist.
			document = DocumentHelper.createDocument();
			Element root = document.addElement("Gallery");
			root.addAttribute("version-compatible", BGalleryMain.version30);

			Element header = root.addElement("Header");
			header.addElement("themeID").setText("");
			header.addElement("title").setText("");
			header.addElement("description").setText("");
			header.addElement("guid").setText(FileUtils.generateGuid());
			header.addElement("useUniqueFilenames").setText("false");
			header.addElement("copyOriginals").setText("false");
			header.addElement("publishOriginals").setText("false");
			header.addElement("htmlExtension").setText(".html");
			header.addElement("publishOverwrite").setText("false");
			header.addElement("publishQuery").setText("true");

			root.addElement("Categories");
			root.addElement("PublishLocations");
		}
	}

	/** writes gallerydef.xml */
	public void save()
	{
		FileUtils.saveDocument(new File(directory, "gallerydef.xml"), document);
	}

	public Document getDocument()
	{
		return document;
	}

	/** the gallery document, or null while no site has been generated */
	public Document getSiteDocument()
	{
		// The gallery counts as generated only while the index page exists (see getPreviewUri).
		return getPreviewUri() != null ? document : null;
	}

	/** the gallery folder's path; also the key of the gallery's stored FTP password */
	public String getDirectory()
	{
		return directory.getAbsolutePath();
	}

	/** the folder holding the albums and the generated site: the gallery folder */
	public File getOutputDirectory()
	{
		return directory;
	}

	public URI getPreviewUri()
	{
		// The page name follows the current extension, "index.html" or "index.htm". After the
		// extension changes, this finds nothing until the site is generated again.
		File index = new File(directory, "index" + getPageExtension());
		return index.exists() ? index.toURI() : null;
	}

	public String getDiskSize()
	{
		return FileUtils.formatSize( folderSize(directory) );
	}

	/**
	 * Adds up file lengths in all sub folders. listFiles gives null for an unreadable folder, and
	 * that folder counts as 0.
	 */
	private static long folderSize(File folder)
	{
		long size = 0;
		File[] files = folder.listFiles();
		if (files != null)
		{
			for (File file : files)
			{
				size += file.isDirectory() ? folderSize(file) : file.length();
			}
		}
		return size;
	}

	//------------------------------------------------------------------------------------------
	// Header

	private Element header(String name)
	{
		// The named element must exist under Header, or the callers fail on null.
		return document.getRootElement().element("Header").element(name);
	}

	private boolean isHeaderSet(String name)
	{
		// Any text other than "true" (ignoring case), including empty text, reads as false.
		return Boolean.parseBoolean( header(name).getTextTrim() );
	}

	private void setHeader(String name, Object value)
	{
		// Booleans are stored as "true" or "false", which is what isHeaderSet parses back.
		header(name).setText("" + value);
	}

	/** the guid of the gallery's theme */
	public String getThemeName()						{ return header("themeID").getTextTrim(); }
	public void setTheme(String guid)					{ setHeader("themeID", guid); }

	/**
	 * The title is returned untrimmed, unlike the theme id and page extension.
	 */
	public String getTitle()							{ return header("title").getText(); }
	public void setTitle(String value)					{ setHeader("title", value); }

	public String getDescription()						{ return header("description").getText(); }

	public void setDescription(String value)
	{
		Element e = header("description");
		// The old content is removed first, so the element holds only the new CDATA section.
		// Markup in the description is then written as text and not parsed as XML.
		e.clearContent();
		e.addCDATA(value);
	}

	/** ".html" or ".htm" */
	public String getPageExtension()					{ return header("htmlExtension").getTextTrim(); }
	public void setPageExtension(String value)			{ setHeader("htmlExtension", value); }

	/** whether imported originals are copied into the album */
	public boolean isCopyOriginals()					{ return isHeaderSet("copyOriginals"); }
	public void setCopyOriginals(boolean value)			{ setHeader("copyOriginals", value); }

	/** whether imported files get unique generated names */
	public boolean isUniqueNames()						{ return isHeaderSet("useUniqueFilenames"); }
	public void setUniqueFilenames(boolean value)		{ setHeader("useUniqueFilenames", value); }

	/** whether the site links to and publishes the originals */
	public boolean isIncludeOriginals()					{ return isHeaderSet("publishOriginals"); }
	public void setIncludeOriginals(boolean value)		{ setHeader("publishOriginals", value); }

	/** whether the remote site is scanned before publishing */
	public boolean isQueryRemote()						{ return isHeaderSet("publishQuery"); }
	public void setQueryRemote(boolean value)			{ setHeader("publishQuery", value); }

	public boolean isOverwrite()						{ return isHeaderSet("publishOverwrite"); }
	public void setOverwrite(boolean value)				{ setHeader("publishOverwrite", value); }

	/** whether a publish location with a web address is set */
	public boolean hasPublishLocations()
	{
		// The XPath string value of the first matching FtpLocation. It is empty when there is
		// none.
		String address = document.valueOf("//PublishLocations/FtpLocation/webAddress").trim();
		try
		{
			// An empty or malformed address throws and gives false. An address without a host,
			// such as a file URL, also gives false.
			return new URL(address).getHost().length() > 0;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	//------------------------------------------------------------------------------------------
	// Counts

	public int getCategoryCount()
	{
		return document.numberValueOf("count(//Category)").intValue();
	}

	/** the number of categories holding at least one album */
	public int getUserCategoryCount()
	{
		return document.numberValueOf("count(//Category[Albums/Album])").intValue();
	}

	public int getAlbumCount()
	{
		return document.numberValueOf("count(//Album)").intValue();
	}

	public int getPhotoCount()
	{
		// An empty or non-numeric photoCount makes the sum NaN, and intValue turns that into 0.
		return document.numberValueOf("sum(//Album/Properties/photoCount)").intValue();
	}

	public boolean hasVisibleAlbums()
	{
		// isVisible must be exactly the text 'true', and the album must hold at least one photo.
		return document.selectSingleNode("//Album/Properties[isVisible='true' and photoCount > 0]") != null;
	}

	//------------------------------------------------------------------------------------------
	// Categories

	/** the category names, in document order */
	public Vector<String> getCategories()
	{
		Vector<String> names = new Vector<String>();
		for (Iterator it = categoryElements().iterator(); it.hasNext();)
		{
			names.add( ((Element) it.next()).elementText("name") );
		}
		return names;
	}

	private Element categoriesElement()
	{
		return document.getRootElement().element("Categories");
	}

	private java.util.List categoryElements()
	{
		return categoriesElement().elements("Category");
	}

	/** the &lt;Category&gt; element of that name, or null */
	public Element getCategory(String name)
	{
		for (Iterator it = categoryElements().iterator(); it.hasNext();)
		{
			Element category = (Element) it.next();
			// Names match case-sensitively, and the first match in document order wins.
			if (category.elementText("name").equals(name)) return category;
		}
		return null;
	}

	/** the &lt;Category&gt; element of that name, added at the end when there is none */
	public Element findCategory(String name)
	{
		Element category = getCategory(name);
		if (category == null)
		{
			// A new category is created with an empty description and an Albums element, so
			// addAlbum can append to it at once.
			category = categoriesElement().addElement("Category");
			category.addElement("name").setText(name);
			category.addElement("description");
			category.addElement("Albums");
		}
		return category;
	}

	public boolean renameCategory(String oldName, String newName)
	{
		// Keeps category names unique. The same name, a taken name or an unknown old name all give
		// false and change nothing.
		if (oldName.equals(newName) || getCategory(newName) != null) return false;

		Element category = getCategory(oldName);
		if (category == null) return false;

		category.element("name").setText(newName);
		return true;
	}

	/** the name of the category holding the album */
	public String getCategoryIdOfAlbum(String albumId)
	{
		Element album = getAlbumElement(albumId);
		if (album == null) return null;

		// Album sits under Albums, which sits under Category.
		return album.getParent().getParent().elementText("name");
	}

	//------------------------------------------------------------------------------------------
	// Albums

	/** the &lt;Album&gt; element of the album in gallerydef.xml, or null */
	public Element getAlbumElement(String albumId)
	{
		for (Iterator it = document.selectNodes("//Album").iterator(); it.hasNext();)
		{
			Element album = (Element) it.next();
			// Scans every album in the document. The first one whose id matches is returned.
			if (album.valueOf("Properties/id").equals(albumId)) return album;
		}
		return null;
	}

	/** loads the album from its folder */
	public Album getAlbum(String albumId) throws QuietException, Exception
	{
		// Reads the album's folder on disk; the gallerydef.xml element is not consulted.
		return new Album(new File(directory, albumId));
	}

	/** lightweight albums (no content) of the whole gallery */
	public ArrayList<Album> getAlbums()
	{
		return toAlbums( document.selectNodes("//Album") );
	}

	/** lightweight albums (no content) of one category */
	public ArrayList<Album> getAlbums(String category)
	{
		Element element = getCategory(category);
		// An unknown category gives an empty list.
		return toAlbums( element == null ? new ArrayList() : element.selectNodes("Albums/Album") );
	}

	private ArrayList<Album> toAlbums(java.util.List albumElements)
	{
		ArrayList<Album> albums = new ArrayList<Album>();
		for (Iterator it = albumElements.iterator(); it.hasNext();)
		{
			albums.add( new Album(directory, ((Element) it.next()).element("Properties")) );
		}
		return albums;
	}

	/** {id, title} of every album; each category starts with a {"-1", name} row */
	public ArrayList<String[]> getAlbumNames()
	{
		ArrayList<String[]> names = new ArrayList<String[]>();
		for (Iterator it = categoryElements().iterator(); it.hasNext();)
		{
			Element category = (Element) it.next();
			// The id "-1" marks a category heading row, not an album.
			names.add( new String[] { "-1", category.elementText("name") } );

			for (Iterator albums = category.selectNodes("Albums/Album").iterator(); albums.hasNext();)
			{
				Element album = (Element) albums.next();
				names.add( new String[] { album.valueOf("Properties/id"), album.valueOf("Properties/title") } );
			}
		}
		return names;
	}

	/** whether no album and no folder of the gallery has that id */
	public boolean isIdAvailable(String albumId)
	{
		// Both are checked, so an id whose folder still exists on disk without an element is not
		// reused.
		return getAlbumElement(albumId) == null && !new File(directory, albumId).exists();
	}

	/** the lowest free numeric album id */
	public String nextAlbumId()
	{
		// Tries 1, 2, 3 and so on: with ids 1, 2 and 4 taken, this returns "3". Each try scans all
		// albums and checks the disk.
		int id = 1;
		while (!isIdAvailable("" + id)) id++;
		return "" + id;
	}

	/** adds the album at the end of the category, adding the category when there is none */
	public void addAlbum(Album album, String category)
	{
		// The element stores a copy of the album's properties, including its photo count.
		findCategory(category).element("Albums").addElement("Album").add( album.copyWithPhotoCount() );
	}

	/** copies the album's properties and photo count into its &lt;Album&gt; element */
	public void updateAlbum(Album album)
	{
		updateElement(getAlbumElement(album.getId()), album);
	}

	private void updateElement(Element albumElement, Album album)
	{
		// An album without an element in gallerydef.xml is left out silently.
		if (albumElement == null) return;

		// Emptied first so the element holds exactly one properties copy.
		albumElement.clearContent();
		albumElement.add( album.copyWithPhotoCount() );
	}

	/** writes the album's albumdef.xml and the gallery's gallerydef.xml */
	public void saveAlbum(Album album)
	{
		// albumdef.xml is written first, then the element is refreshed and gallerydef.xml is
		// written.
		album.save();
		updateAlbum(album);
		save();
	}

	/** gives the album the next free id and renames its folder after it */
	public void saveAlbumWithNewId(Album album) throws Exception
	{
		// The element is looked up by the old id before setId changes it. Afterwards the new id
		// would match no element.
		Element albumElement = getAlbumElement(album.getId());

		album.setId( nextAlbumId() );
		// Only the folder and the element change here. gallerydef.xml is not written.
		album.renameFolder();

		updateElement(albumElement, album);
	}

	/** erases the folder of the album of that &lt;Album&gt; element */
	public void deleteAlbumFolder(Element albumElement) throws Exception
	{
		String albumId = albumElement.valueOf("Properties/id");
		if (albumId.length() == 0) return;	// never the gallery folder itself

		File folder = new File(directory, albumId);
		logger.info("Deleting album folder " + folder.getAbsolutePath());
		FileUtils.deleteDirectory(folder);
	}
}
