/*
 * Album wraps an album definition, an XML document kept as albumdef.xml inside the album folder,
 * whose Properties element holds title, id, dates, description, cover image and visibility and
 * whose Content element holds one child per photo. A full album loads or builds the document and
 * can save it. The two lightweight forms wrap only a Properties-like element and leave the
 * document null. Getters and setters read and write children of properties directly. Folder
 * helpers resolve the thmnails, images and originals subfolders under the album folder.
 */
package com.valtanor.bgallery;

import com.mirezo.ui.Registration;
import com.valtanor.util.FileUtils;
import com.valtanor.ui.imageloader.ImageThumbnailLoader;

import java.awt.Image;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public class Album
{
	/**
	 * Null for lightweight albums; updateDates, getContent, hasPhoto, generateUniqueFilename and
	 * ensureCoverImage select from it and so need a full album.
	 */
	private Document document				= null;
	private File albumFolder				= null; // album id included in path
	/**
	 * Either the Properties element of the document or the element handed to a lightweight
	 * constructor.
	 */
	private Element properties			= null;

	private static Logger logger			= Logger.getLogger("Album");

	public Album(File pAlbumFolder) throws QuietException, Exception
	{
		this( pAlbumFolder, false );
	}

	/**
	 * When albumdef.xml is missing, only a log entry is written and document and properties stay
	 * null, so later property getters would throw.
	 */
	public Album(File pAlbumFolder, boolean allowOverFreeLimit) throws QuietException, Exception
	{
		albumFolder = pAlbumFolder;

		File file = new File(pAlbumFolder, "albumdef.xml");

		if (file.exists())
		{
			SAXReader reader 	= new SAXReader();
			document = reader.read(file);

			properties											= (Element) document.selectSingleNode("//Properties");
			// An empty cover falls back to the first Photo filename; with no Photo element valueOf
			// yields an empty string.
			if (getCoverImage().length() == 0)
			{
				setCoverImage( document.valueOf("//Photo/filename") );
			}

			// With no registration key and allowOverFreeLimit false, more than eight photos
			// throws: nine photos throws, eight loads.
			if (Registration.key==null && !allowOverFreeLimit && getPhotoCount() > 8)
			{
				throw new QuietException();
			}
		}
		else
		{
			logger.severe("Album definition not found: " + file.getAbsolutePath() );
		}
	}

	/**
	 * Builds the document in memory with every property child the getters expect and creates the
	 * folder, named by the album id, plus its three subfolders; nothing is written until save.
	 */
	public Album(File galleryFolder, String albumId, String title)
	{
		document 				= DocumentHelper.createDocument();
		Element root 		= DocumentHelper.createElement("Album");
		document.setRootElement(root);

		properties			= root.addElement("Properties");
		properties.addElement("title")				.setText("");
		properties.addElement("id"				)	.setText( albumId );
		properties.addElement("startDate"	);
		properties.addElement("endDate"		);
		properties.addElement("description")	.setText("");
		properties.addElement("coverImage")		.setText("");
		properties.addElement("isVisible")		.setText("true");

		root.addElement("Content");

		// Runs after the title element exists, because setTitle replaces its content with CDATA.
		setTitle( title );

		albumFolder = new File(galleryFolder, albumId);
		albumFolder.mkdir();
		new File(albumFolder, "thmnails")	.mkdir();
		new File(albumFolder, "images")		.mkdir();
		new File(albumFolder, "originals")	.mkdir();
	}

	// Lightweight album with a folder but no document
	public Album(File albumsFolder, Element element)
	{
		properties 					= element;
		// The folder name comes from the id child of the element.
		albumFolder = new File(albumsFolder, element.elementText("id") );
	}

	// Lightweight album without folder or document
	public Album(Element element)
	{
		properties 					= element;
	}

	/**
	 * dateTaken holds milliseconds since the epoch as text; for values "1000" and "500" startDate
	 * is formatted from 500 and endDate from 1000. Blank values are skipped, unparseable ones only
	 * logged, and with no usable date both fields keep their old text.
	 */
	public void updateDates(String datePattern)
	{
		Date earliest = null;
		Date latest 	= null;

		SimpleDateFormat sdf	= new SimpleDateFormat(datePattern);

		Element content				= (Element)document.selectSingleNode("//Content");
		List content_elements	= content.elements();
		Iterator it						= content_elements.iterator();

		while( it.hasNext() )
		{
			Node photoElement 	= (Node)it.next();
			String dateField 			= photoElement.valueOf("dateTaken");
			if (dateField.trim().equals("")) continue;

			try
			{
				Date tmpdate	= new Date( Long.parseLong(dateField) );

				if (earliest == null || tmpdate.compareTo(earliest) < 0) earliest = tmpdate;
				if (latest	 == null || tmpdate.compareTo(latest	) > 0) latest	= tmpdate;
			}
			catch (Exception e)
			{
				logger.info("Unusable date: " + dateField);
			}
		}

		if (earliest != null) properties.element("startDate").setText( sdf.format(earliest) );
		if (latest	 != null) properties.element("endDate").setText( sdf.format(latest) );
	}

	/**
	 * Writes to albumdef.xml in the current folder, so call it after renameFolder has moved the
	 * folder.
	 */
	public void save()
	{
		if (document != null)
		{
			FileUtils.saveDocument(new File(albumFolder, "albumdef.xml"), document);
		}
		else
		{
			logger.severe("Internal error: save not permitted on a lightweight album");
		}
	}

	/**
	 * Renames the folder to the current id, then rewrites the definition in the new folder; if the
	 * rename fails it throws and albumFolder is left unchanged.
	 */
	public void renameFolder() throws Exception
	{
		if (document != null)
		{
			// set new folder name to albumId
			String newName			= getId();
			File newFolder			= new File(albumFolder.getParentFile(), newName);

			if (albumFolder.renameTo(newFolder) == false)
			{
				throw new Exception("Unable to rename folder ' " + albumFolder.getName() + "'");
			}
			albumFolder = newFolder;

			File file					= new File(albumFolder, "albumdef.xml");
			FileUtils.saveDocument(file, document);
		}
		else
		{
			logger.severe("Internal error: save not permitted on a lightweight album");
		}
	}

	public String getTitle()
	{
		return properties.elementText("title"			);
	}

	public String getEndDate()
	{
		return properties.elementText("endDate"		);
	}

	public String getStartDate()
	{
		return properties.elementText("startDate"	);
	}

	public String getDescription()
	{
		return properties.elementText("description");
	}

	/**
	 * CDATA keeps markup characters in the title literal.
	 */
	public void setTitle(String value)
	{
		Element e = properties.element("title");
		e.clearContent();
		e.addCDATA(value);
	}

	public void setEndDate(String value)
	{
		properties.element("endDate"		).setText( value );
	}

	public void setStartDate(String value)
	{
		properties.element("startDate"	).setText( value );
	}

	public void setDescription(String value)
	{
		Element e = properties.element("description");
		e.clearContent();
		e.addCDATA(value);
	}

	public boolean hasPhoto(String filename)
	{
		return containsFilename(filename);
	}

	// compares filenames directly instead of building an XPath expression from them
	private boolean containsFilename(String filename)
	{
		for (Object node : document.selectNodes("//filename"))
		{
			if (((Node) node).getStringValue().equals(filename)) return true;
		}
		return false;
	}

	/**
	 * A full album counts Content children; a lightweight one parses the photoCount child added by
	 * copyWithPhotoCount and throws NumberFormatException if it is absent.
	 */
	public int getPhotoCount()
	{
		if (document != null)
		{
			Element root = (Element) document.selectSingleNode("//Content");
			return root.elements().size();
		}
		else
		{
			return Integer.parseInt( properties.elementText("photoCount") );
		}
	}

	public Element getContent()
	{
		return (Element) document.selectSingleNode("//Content");
	}

	public void setCoverImage(String filename)
	{
		if (filename == null) filename = "";

		properties.element("coverImage").setText(filename);
	}

	public String getCoverImage()
	{
		return properties.elementText("coverImage");
	}

	/**
	 * Returns a path relative to the gallery folder; cover "abc.jpg" in folder "a1" with an
	 * existing thumbnail gives "a1/thmnails/abc.jpg". Otherwise a video uses its thumbnail name or
	 * a stock gif, sound uses a stock gif, and other types return an empty string.
	 */
	public String getCoverThumbnail()
	{
		String coverImage = properties.elementText("coverImage");
		if (coverImage.length() == 0)
		{
			// A lightweight album without a cover returns placeholder text instead of a path.
			if (document == null)
			{
				logger.warning("Album '" + getTitle() + "' does not have a cover image set.");
				return "_set a cover image_";
			}

			// fall back to the first photo
			coverImage = document.valueOf("//filename");
		}

		File tmFile		= new File(albumFolder, "thmnails/" + coverImage);
		if (tmFile.exists() && tmFile.isFile())
		{
			return albumFolder.getName() + "/thmnails/" + coverImage;
		}
		else
		{
			String resultPath = "";
			String fileType		= ConfigManager.getInstance().getFileType(coverImage);

			if (fileType.equals("video"))
			{
				String jpgthumb = FileUtils.getThumbnailName( coverImage );
				tmFile = new File(getThumbnailsFolder(), jpgthumb);
				if (tmFile.exists())
				{
					resultPath = albumFolder.getName() + "/thmnails/" + jpgthumb;
				}
				else
				{
					resultPath = "images/video-thumb.gif";
				}
			}
			else if (fileType.equals("sound"))
			{
				resultPath = "images/sound-thumb.gif";	// hard code the fact that soundtracks only have audio...
			}
			else
			{
				logger.warning("No cover image is set for album '" + getTitle() + "'");
			}

			return resultPath;
		}
	}

	/**
	 * Returns an image only when a thumbnail file named like the cover exists; every other case
	 * returns null.
	 */
	public Image getCoverThumbnailImage()
	{
		String coverImage = properties.elementText("coverImage");
		if (coverImage.length()==0) return null;

		File nativeTM = new File(albumFolder, "thmnails/" + coverImage);
		if (nativeTM.exists() && nativeTM.isFile())
		{
			return new ImageThumbnailLoader(nativeTM).getImage();
		}
		else
		{
			// No support yet

			Image img = null;
			String fileType = ConfigManager.getInstance().getFileType(coverImage);
			if (fileType.equals("video"))
			{
				String resultPath = "images/video-thumb.gif";
			}
			else if (fileType.equals("sound"))
			{
				String resultPath = "images/sound-thumb.gif";	// hard code the fact that soundtracks only have audio...
			}

			return img;
		}
	}

	public File getFolder()
	{
		return albumFolder;
	}

	public File getOriginalsFolder()
	{
		return new File(albumFolder, "originals");
	}

	public File getImagesFolder()
	{
		return new File(albumFolder, "images");
	}

	public File getThumbnailsFolder()
	{
		return new File(albumFolder, "thmnails");
	}

	public boolean hasOriginal(String filename)
	{
		File file = new File(getOriginalsFolder(), filename);
		return file.exists();
	}

	public Document getDocument()
	{
		return document;
	}

	public void setVisible(boolean value)
	{
		properties.element("isVisible").setText( value+"" );
	}

	public boolean isVisible()
	{
		// Only "true", in any case, gives true; a missing element gives false.
		return new Boolean( properties.elementText("isVisible") ).booleanValue();
	}

	public String generateUniqueFilename(String sourceName)
	{
		// The extension starts at the first dot and is lowercased, so "Photo.Tar.GZ" keeps
		// ".tar.gz" while ".hidden" has a dot at index 0 and gets none.
		int suffix 						= sourceName.indexOf(".");
		String extension			= "";
		if (suffix > 0) extension	= sourceName.substring(suffix).toLowerCase();

		String filename;
		// Draws random three-character names until one is not already listed in the document.
		do
		{
			filename	= FileUtils.randomString(3) + extension;
		} while (containsFilename(filename));

		return filename;
	}

	public String getId()
	{
		return properties.elementText("id"					);
	}

	public void setId(String id)
	{
		properties.element("id").setText( id );
	}

	/**
	 * Prefers the original; otherwise returns the images path whether or not that file exists.
	 */
	public File getPhotoFile(String filename)
	{
		File file = new File(getOriginalsFolder(), filename);
		if (!file.exists())
		{
			file = new File(getImagesFolder(), filename);
		}
		return file;
	}

	/**
	 * The copy carries photoCount so a lightweight album built from it can still answer
	 * getPhotoCount.
	 */
	public Element copyWithPhotoCount()
	{
		Element copy = properties.createCopy();
		copy.addElement("photoCount").setText("" + getPhotoCount());

		return copy;
	}

	/**
	 * Resets the cover when it is empty or names a file no longer in the document, taking the
	 * first filename or an empty string if none is left.
	 */
	public void ensureCoverImage()
	{
		String coverImage = getCoverImage();
		if (coverImage == null || coverImage.length() == 0 || !containsFilename(coverImage))
		{
			setCoverImage( document.valueOf("//filename") );
		}
	}
}
