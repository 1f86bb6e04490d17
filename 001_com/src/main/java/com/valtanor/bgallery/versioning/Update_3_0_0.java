package com.valtanor.bgallery.versioning;

import com.valtanor.util.FileUtils;

import java.io.File;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Update to 3.0.0
 */
public class Update_3_0_0 implements UpdateInterface
{
	public Document updateGallery(Document inGalleryDef, File inGalleryRoot)
			throws Exception
	{
		// Add elements to the Header element.
		Element galleryElm = inGalleryDef.getRootElement();
		Element headerElm = galleryElm.element("Header");
		// Each gallery gets a new guid, and the other header flags start with fixed defaults.
		headerElm.addElement("guid").setText(FileUtils.generateGuid());
		headerElm.addElement("useUniqueFilenames").setText("false");
		headerElm.addElement("copyOriginals").setText("false");
		headerElm.addElement("publishOriginals").setText("false");
		headerElm.addElement("htmlExtension").setText(".html");
		headerElm.addElement("publishOverwrite").setText("false");
		headerElm.addElement("publishQuery").setText("true");

		// Add the PublishLocations element.
		galleryElm.addElement("PublishLocations");
				
		// Change the structure of the categories section.
		Element categories = galleryElm.element("Categories");
		// Detaching and re-adding puts the children in the order name, description, Albums, after
		// any other children of the category.
		List<Element> categoryElmList = categories.elements("Category");
		for (Element categoryElm : categoryElmList)
		{
			Element categoryNameElm = categoryElm.element("name");
			categoryNameElm.detach();
			Element albumsElement = categoryElm.element("Albums");
			albumsElement.detach();
			categoryElm.add(categoryNameElm);
			categoryElm.addElement("description");
			categoryElm.add(albumsElement);
		}
				
		// Change the structure of the Album elements.
		List<Element> albumDefElmList = (List) inGalleryDef.selectNodes("//Album");
		// The dir text is read before clearContent removes it. Each Album element is then emptied
		// and given the Properties element built from its own albumdef.xml.
		for (Element albumDefElm : albumDefElmList)
		{
			String albumDirName = albumDefElm.elementText("dir");
			
			// Create the properties document.
			Element properties = processAlbum(new File(inGalleryRoot, albumDirName));
			
			// Remove the existing elements.
			albumDefElm.clearContent();
			
			// Add the new properties document.
			albumDefElm.add(properties);
		}
		
		return inGalleryDef;
	}
	
	/**
	 * Create the properties document and remove some elements from the album definition.
	 */
	private Element processAlbum(File inAlbumRoot)
			throws Exception
	{
		Element properties = DocumentHelper.createElement("Properties");
		
		SAXReader reader = new SAXReader();
		// Do not resolve external entities.
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		File albumDefFile = new File(inAlbumRoot, "albumdef.xml");
		Document albumDefDoc = reader.read(albumDefFile);
		
		Element root = albumDefDoc.getRootElement();
		Element headerElm = root.element("Header");
		Element contentElm = root.element("Content");
		// Accepts files that still use Photos as well as those already using Content.
		if (contentElm == null)
		{
			contentElm = (Element) albumDefDoc.selectSingleNode("//Photos");
			contentElm.setName("Content");
		}
		// Header and content are detached, so the file ends with Properties followed by Content
		// and the old header is gone.
		contentElm.detach();
		headerElm.detach();
		
		// Create the elements of the properties document.
		properties.addElement("title").addCDATA(headerElm.valueOf("title"));
		// The id is the album's folder name.
		properties.addElement("id").setText(inAlbumRoot.getName());
		properties.addElement("startDate").setText(headerElm.valueOf("DateRange/startDate"));
		properties.addElement("endDate").setText(headerElm.valueOf("DateRange/endDate"));
		properties.addElement("description").addCDATA(headerElm.valueOf("description"));
		properties.addElement("coverImage").setText(headerElm.valueOf("coverImage"));
		properties.addElement("isVisible").setText(headerElm.valueOf("isVisible"));
		
		// Add the properties to the album definition.
		root.add(properties.createCopy());
		
		// Restore the content element at the end of the album definition.
		root.add(contentElm);
		
		// Add photo count.
		Element contentElement = (Element) albumDefDoc.selectSingleNode("//Content");
		// Counts every child element of Content. photoCount is added after the copy was stored in
		// the file, so only the returned element carries it.
		int photoCount = contentElement.elements().size();
		properties.addElement("photoCount").setText("" + photoCount);
		
		// Remove rotate status elements.
		List<Element> photoElements = (List) albumDefDoc.selectNodes("//Photo");		
		// rotateStatus is removed from every Photo before saving.
		for (Element photoElement : photoElements)
		{
			Element statusElm = photoElement.element("rotateStatus");
			if (statusElm != null)
			{
				statusElm.detach();
			}
		}

		// Update the album definition XML file.
		FileUtils.saveDocument(albumDefFile,albumDefDoc);
		
		// The returned element has no parent, so the caller can add it to the gallery's Album
		// element.
		return properties;
	}

	public Document updateTheme(Document inThemeConfig, File inThemeRoot)
	{
		return inThemeConfig;
	}
	
	public Document updateConfig(Document inConfig)
			throws Exception
	{
		return inConfig;
	}
}
