package com.valtanor.bgallery.html;

import com.valtanor.util.FileUtils;
import com.valtanor.bgallery.BGalleryMain;
import com.valtanor.bgallery.ProgressMonitor2;
import com.valtanor.bgallery.Gallery;
import com.valtanor.bgallery.ConfigManager;
import com.valtanor.bgallery.EmptyListener;
import com.valtanor.bgallery.Album;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.RuntimeServices;
import org.apache.velocity.runtime.log.LogSystem;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

/**
* This class generates the static HTML files that make up a gallery.
*/
public class SiteGenerator implements LogSystem {
	
	private Document galleryDocument;
	private File outputDirectory;
	private Gallery gallery;
	private ThemeDef siteSettings;
	private ProgressMonitor2 progressListener;
	private boolean cancelled = false;
	private String pageExtension = null;
	private Vector topCategories = null;
	private Vector parentCategories = null;
	private List categoryNodes = null;
	private int pagesWritten = 0;
	private Template categoryTemplate = null;
	private Template thumbnailTemplate = null;
	private Template imageTemplate = null;
	private Template panoramaTemplate = null;
	private Template detailsTemplate = null;
	private Template albumIndexTemplate = null;
	private Template stylesheetTemplate = null;
	private Template mediaTemplate = null;
	private Template slideshowTemplate = null;
	private FileFilter htmlFileFilter = new FileFilter() {
	
		public boolean accept(File pathname) {
			
			String filename = pathname.getName().toLowerCase();
			// Extensions are matched in any letter case, so INDEX.HTML is also removed.
			if(filename.endsWith(".html") || filename.endsWith(".htm") ||
					filename.endsWith(".asp") || filename.endsWith(".jsp") ||
					filename.endsWith(".css") || filename.endsWith(".php"))
			{
				return true;	
			}
			else
				return false;
		}		
	};
		
	/** values used by all templates */
	private EscapingContext globalContext = new EscapingContext();
	
	
	/**
	* This constructor does the following tasks to make generating the gallery later easier:
	* <ol>
	* <li>Create and initialize the Velocity Template Engine using the specified
	* template directories</li>
	* <li>Load all the templates into memory</li>
	* <li>Initializes  DOM4j objects used to quickly get gallery 
	* Element objects in a predefined order</li>
	* </ol>
	*/
	public SiteGenerator(Gallery gallery, ThemeDef theme) throws Exception {
		
		super();		
		this.gallery = gallery;
		this.galleryDocument = gallery.getDocument();
		this.outputDirectory = gallery.getOutputDirectory();
		this.siteSettings = theme;
		// A listener is set before Velocity.init because this object is registered as Velocity's
		// log system below, and init may already log through it.
		setProgressListener(new EmptyListener());
		pageExtension = gallery.getPageExtension();
		
		// initialize the Velocity Template Engine
		Velocity.setProperty("runtime.log.logsystem", this);
		Velocity.setProperty(Velocity.VM_LIBRARY, "");
		// Template names are looked up in the working directory first, then under the home
		// directory.
		Velocity.addProperty(Velocity.FILE_RESOURCE_LOADER_PATH, ".");
		
		// add the theme template folder
		String templatePath = ConfigManager.getInstance().getHomeDir().getAbsolutePath();
		Velocity.addProperty(Velocity.FILE_RESOURCE_LOADER_PATH, templatePath);		

		Velocity.init();
		
		// load the needed template files into Velocity Template objects
		// some templates are only needed if the theme uses them
		String templateFilename = "";
		// templateFilename is updated before each load so the rethrown message names the template
		// that failed. Optional templates stay null when the theme does not use them, and later
		// code tests that null.
		try {
			
			templateFilename = theme.getGalleryIndexTemplate();
			categoryTemplate = Velocity.getTemplate(templateFilename);			
			templateFilename = theme.getThumbnailTemplate();			
			thumbnailTemplate = Velocity.getTemplate(templateFilename);
			templateFilename = theme.getImageTemplate();
			imageTemplate = Velocity.getTemplate(templateFilename);
			templateFilename = theme.getMediaTemplate();
			if(theme.hasMediaTemplate())
				mediaTemplate = Velocity.getTemplate(templateFilename);
			templateFilename = theme.getDetailsTemplate();
			if(theme.isImageDetailsEnabled())
				detailsTemplate = Velocity.getTemplate(templateFilename);
			templateFilename = theme.getImagePanoramaTemplate();
			if(theme.isAlternatePanorama())
				panoramaTemplate = Velocity.getTemplate(templateFilename);
			templateFilename = theme.getAlbumFrameset();
			if(theme.getThumbnailsStyle().equals("List"))
				albumIndexTemplate = Velocity.getTemplate(templateFilename);
			templateFilename = theme.getStylesheetTemplate();
			stylesheetTemplate = Velocity.getTemplate(templateFilename);
			templateFilename = theme.getSlideshowTemplate();
			if(theme.isSlideshowEnabled())
				slideshowTemplate = Velocity.getTemplate(templateFilename);
		}
		catch(ParseErrorException pe) {				
				throw new Exception("Error parsing template '" + templateFilename + "': " + pe.getMessage());		
		}
		catch(ResourceNotFoundException rnfe) {
			throw new Exception("Error finding template '" + templateFilename + "': " + rnfe.getMessage());
		}
		catch(Exception e) {				
			throw new Exception("Error with template '" + templateFilename + "': " + e.getMessage());		
		}			
		
		// build and add the custom values to the global template context object
		Vector vCustom = theme.getUserVars();
		Object customValue = null;
		
		for(int i=0;i<vCustom.size();i++) {
		
			Hashtable customField = (Hashtable)vCustom.elementAt(i);					
			String fieldType = (String)customField.get("TYPE");
			String value = (String)customField.get("VALUE");
	
			// A non-numeric integer value throws NumberFormatException out of the constructor; a
			// boolean is true only for "true" in any case; any other type is stored as a plain
			// unescaped string.
			if(fieldType.equals("integer"))
				customValue = new Integer(value);
			else if(fieldType.equals("boolean"))
				customValue = new Boolean(value);
			else if(fieldType.equals("hyperlink"))
				customValue = new VelocityHyperlink(value);
			else
				customValue = value; // string
	
			globalContext.put((String)customField.get("NAME"), customValue);
		}		
	
		/* all of the following properties are used by just about every template */				
		globalContext.putEscaped("version", BGalleryMain.currentVersion);
		globalContext.putEscaped("copyright", com.valtanor.bgallery.BGalleryMain.copyright);
		globalContext.put("thumbnailHeight", new Integer(theme.getThumbnailSize().height));
		globalContext.put("thumbnailWidth", new Integer(theme.getThumbnailSize().width));
		globalContext.put("largerImageHeight", new Integer(theme.getLargerImageSize().height));
		globalContext.put("largerImageWidth", new Integer(theme.getLargerImageSize().width));
		globalContext.putEscaped("galleryTitle", gallery.getTitle());
		globalContext.putEscaped("galleryDesc", gallery.getDescription().trim());
		// hasSlideshow depends on the template block above, so it must stay after it.
		globalContext.put("hasSlideshow", slideshowTemplate != null);
		
		// cache commonly used nodes
		categoryNodes = galleryDocument.selectNodes("//Category");
		// build category links relative to the gallery home directory
		topCategories = buildCategoryLinks("");
		// build category links relative to one directory down from the gallery home
		parentCategories = buildCategoryLinks("../");
		
	}// end Constructor
	
	/**
	* Build category links (name and url) relative to the given directory.
	* All links are also escaped.
	*/
	private Vector buildCategoryLinks(String galleryDirectory) {
		
		Vector links = new Vector();
		int ndx = 1;
		
		for(Iterator it=categoryNodes.iterator();it.hasNext();) {
		
			EscapingHashtable link = new EscapingHashtable(5);
			Node categoryNode = (Node)it.next();
			String categoryName = categoryNode.valueOf("name");
			String fileSuffix = ndx == 1 ? "" : "-" + ndx;
			
			link.putEscaped("name", categoryName);
			// The first category gets plain index, later ones a position suffix; with ".html" the
			// third is "index-3.html". The empty prefix serves root pages, "../" serves pages
			// inside album folders.
			link.putEscaped("url", galleryDirectory + "index" + fileSuffix + pageExtension);
			links.addElement(link);
			ndx++;
		}
		
		return links;
	}		
	
	/**
	* Call this method to generate the site.	
	*/
	public void generateSite(ArrayList<String> generateList) {
		
		pagesWritten = 0;								
		progressListener.start();
		progressListener.setStatus("Generating site");				
		
		try {
		
			// copy the contents of the themes images folder to the individual
			// theme image folders of the output directory
			progressListener.log(ProgressMonitor2.INFO, "Copying theme resources");
			File themeImagesDirectory = siteSettings.getImagesDir();
			File outputDeviceImagesDirectory = new File(outputDirectory, "images");
			
			// The images and resources folders are deleted and recopied on every run so files from
			// a previous theme do not remain.
			if(outputDeviceImagesDirectory.exists())
				FileUtils.deleteDirectory(outputDeviceImagesDirectory);
			
			outputDeviceImagesDirectory.mkdir();			
			FileUtils.copyDirectory(themeImagesDirectory, outputDeviceImagesDirectory, null);
		
			// now the resources
			File themeResourcesDirectory = siteSettings.getResourcesDir();
			File deviceResourcesDirectory = new File(outputDirectory, "resources");
			
			if(deviceResourcesDirectory.exists())
				FileUtils.deleteDirectory(deviceResourcesDirectory);
			
			deviceResourcesDirectory.mkdir();			
			FileUtils.copyDirectory(themeResourcesDirectory, deviceResourcesDirectory, null);
		}
		catch(Exception copyError) {			
			// A copy failure is only logged; page generation continues with whatever images and
			// resources exist.
			progressListener.log(ProgressMonitor2.ERROR, "Error deleting/copying theme resources: " 
				+ copyError.getMessage());
		}
		
		// clean out any html/css pages that may exist in the output directory
		FileUtils.deleteFiles(outputDirectory, htmlFileFilter);
		FileUtils.deleteFiles(outputDirectory, htmlFileFilter);
		
		// create the themes stylesheet
		if(stylesheetTemplate != null)
			writeStylesheet();
			
		// create the slideshow html page if enabled
		if(slideshowTemplate != null)
			writeSlideshow();
		
		// process each Category
		int currentCategory = 1;	
		
		for(Iterator it=categoryNodes.iterator();it.hasNext();) {
			
			// Cancellation is checked between categories and between albums, not while an album's
			// pages are written; returning here skips finish on the listener.
			if(cancelled)
				return;
			
			EscapingContext categoryContext = new EscapingContext(globalContext);	
			categoryContext.put("vCategories", topCategories);			
			// topCategories was built from the same categoryNodes list in the same order, so entry
			// currentCategory - 1 is this category's link and its url is the output file name.
			Hashtable thisLink = (Hashtable)topCategories.elementAt(currentCategory - 1);
			
			Element categoryElement = (Element)it.next();
			categoryContext.putEscaped("categoryName", categoryElement.element("name").getText());
			
			Vector vAlbums = null;			
			File indexFile = new File(outputDirectory, (String)thisLink.get("url"));
			
			if(siteSettings.getGalleryIndexStyle().equals("Tiles")) {
				vAlbums = collectTiledAlbums(categoryElement, generateList, currentCategory);
				categoryContext.put("columnCount", new Integer(siteSettings.getGalleryIndexColumns()));	
			}
			else {
				vAlbums = collectAlbums(categoryElement, generateList, currentCategory);
			}			
			
			// if there is a problem, just quit
			if(vAlbums == null)
				return;
			else 
				categoryContext.put("vAlbums", vAlbums);
			
			try { 
				writePage(indexFile, categoryTemplate, categoryContext);
			}
			catch(Exception indexCreateError) {				
				progressListener.log(ProgressMonitor2.ERROR, "An error occured creating gallery index pages: " 
					+ indexCreateError.getMessage());				
			}
			
			currentCategory++;
			
		}// next category
		
		progressListener.finish();
		progressListener.setStatus("Site generation complete");
		progressListener.log(ProgressMonitor2.INFO, pagesWritten + " pages were created");
		
	}// end method generateSite
	
	/**
	* Processes the themes stylesheet Velocity template and writes the result
	* to the output folder as 'bgallery.css'.
	*/
	private void writeStylesheet() {
	
		progressListener.log(ProgressMonitor2.INFO, "Creating stylesheet");		
		EscapingContext stylesheetContext = new EscapingContext(globalContext);
		
		try {
			File stylesheetFile = new File(outputDirectory, "bgallery.css");
			BufferedWriter stylesheetWriter = new BufferedWriter(new FileWriter(stylesheetFile));
			stylesheetTemplate.merge(stylesheetContext, stylesheetWriter);
			stylesheetWriter.close();			
		}
		catch(Exception writeStylesheetError) {
						
			progressListener.log(ProgressMonitor2.ERROR, "Error creating stylesheet: " 
				+ writeStylesheetError.getMessage());
			writeStylesheetError.printStackTrace();
		}
		
	}// end method writeStylesheet
	
	/**
	* Processes the themes slideshow Velocity template and writes the resulting
	* HTML page to the output folder.
	*/
	private void writeSlideshow() {
	
		progressListener.log(ProgressMonitor2.INFO, "Creating slideshow");
		
		// add the delay rate to the global context
		EscapingContext slideshowContext = new EscapingContext(globalContext);
		slideshowContext.put("delay", siteSettings.getSlideshowDefaultDelay());
		
		try {
			File slideshowFile = new File(outputDirectory, "slideshow" + pageExtension);
			// The slideshow page is written directly rather than through writePage, so its lines
			// are not trimmed and it is not counted in pagesWritten.
			BufferedWriter slideshowWriter = new BufferedWriter(new FileWriter(slideshowFile));
			slideshowWriter.write("<!-- " + BGalleryMain.copyright + " -->");
			slideshowTemplate.merge(slideshowContext, slideshowWriter);
			slideshowWriter.close();			
		}
		catch(Exception writeSlideshowError) {
						
			progressListener.log(ProgressMonitor2.ERROR, "Error creating slideshow: " 
				+ writeSlideshowError.getMessage());
			writeSlideshowError.printStackTrace();
		}
	
	}// end method writeSlideshow
	
	/**
	* Collects each album in a category to a Vector which then is added to the Velocity Context
	* Vector used to create the category index page. Albums in the generate list are processed,
	* including creation of all their html pages.
	*
	* @return null if the operation fails
	*/
	private Vector collectAlbums(Element category, ArrayList<String> generateList, int categoryNumber) {
	
		Element albumElement;		
		String albumId = "";
		Vector vAlbums = new Vector();
				
		for(Iterator it1=category.selectNodes("Albums/Album").iterator();it1.hasNext();) {
		
			// A missing or non-numeric photoCount makes parseInt throw, and that exception is not
			// caught in this method.
			if(cancelled) return null;
			
			albumElement = (Element)it1.next();							
			albumId = albumElement.valueOf("Properties/id");
			boolean generateIndex = generateList.contains(albumId);
			
			// do not include empty or hidden albums
			if(Integer.parseInt(albumElement.valueOf("Properties/photoCount")) == 0
				|| albumElement.valueOf("Properties/isVisible").equals("false"))
			{				
				continue;
			}				
					
			try {
					vAlbums.addElement(buildAlbumInfo(albumId, categoryNumber, generateIndex));
			}
			catch(Exception albumError) {											
				progressListener.log(ProgressMonitor2.ERROR, "An error occured processing album directory '" 
					+ albumId + "': " + albumError.getMessage());
				albumError.printStackTrace();
				// The first failing album ends the category with null; albums after it are neither
				// listed nor generated.
				return null;
			}
												
		}// next Album element for the category
		
		return vAlbums;
		
	}// end method collectAlbums
	
	/**
	* Collects albums in rows of the user specified size so that the stylesheet
	* can display them in proper HTML table cells.
	*
	* @return null if the operation was cancelled or an album failed
	*/
	private Vector collectTiledAlbums(Element category, ArrayList<String> generateList, int categoryNumber) {
	
		Vector vMainList = new Vector();
		Element albumElement;		
		String albumId = "";
		String albumTitle = "";
		int albumsPerRow = 0;
		Vector vSubList = new Vector();
		
		// For each <Category> element, rows of albums are built.
		// Each row is contained within the Velocity Context column array.
		for(Iterator it1=category.selectNodes("Albums/Album").iterator();it1.hasNext();) {
		
			if(cancelled) return null;
						
			albumElement = (Element)it1.next();									
			albumId = albumElement.valueOf("Properties/id");
			boolean generateIndex = generateList.contains(albumId);
			
			// do not include empty or hidden albums
			if(Integer.parseInt(albumElement.valueOf("Properties/photoCount")) == 0
				|| albumElement.valueOf("Properties/isVisible").equals("false"))
			{
				continue;
			}
									
			// if at the end of the row, store the list into the Full Vector and reset
			if(albumsPerRow == siteSettings.getGalleryIndexColumns()) {
			
				albumsPerRow = 0;
				// vMainList is null once any album has failed, so no more rows are collected.
				if(vMainList != null)
					vMainList.addElement(vSubList);
				vSubList = new Vector();
			}										
						
			albumTitle = albumElement.valueOf("Properties/title");			
			
			try {
				vSubList.addElement(buildAlbumInfo(albumId, categoryNumber, generateIndex));
				albumsPerRow++;
			}
			catch(Exception albumError) {				
				
				progressListener.log(ProgressMonitor2.ERROR, "An error occured processing '" + 
					albumTitle + "': " + albumError.getMessage());
				albumError.printStackTrace();
				// A failing album does not stop this loop: vMainList becomes null so the method
				// returns null, but the remaining albums are still built and their pages
				// generated.
				vMainList = null;
				continue;
			}
									
		}// next Album element
		
		// make sure the final row is added if it has fewer albums
		// than what is set to be rendered
		if(vMainList != null && vSubList.size() > 0)
			vMainList.addElement(vSubList);
		
		return vMainList;
	
	}// end method collectTiledAlbums	
	
	/**
	* Collects title, date, number of photos, and the cover thumbnail information from
	* an Album element, which in turn is added to a Hashtable that is inserted into a
	* Vector used to populate the gallery index pages. If the generateAlbum parameter
	* is set to true, then all the pages of the album are generated too.
	*
	* @return Information collected from the <Album> element, plus other information related
	* to the Album.
	*/
	private Hashtable buildAlbumInfo(String uniqueID, int categoryNumber, boolean generateAlbum) throws Exception {
		  
		EscapingHashtable albumInfo = new EscapingHashtable(20);
		Album dynamicAlbum = null;
		
		// Albums being generated are read fresh from their output folder; the others come from the
		// gallery in memory and only supply index data.
		if(generateAlbum)
			dynamicAlbum = new Album(new File(outputDirectory, uniqueID));
		else
			dynamicAlbum = gallery.getAlbum(uniqueID); // get the Album from memory
			
		albumInfo.putEscaped("name", dynamicAlbum.getTitle());
		albumInfo.putEscaped("id", uniqueID);
		albumInfo.putEscaped("url", uniqueID + "/index" + pageExtension);
		albumInfo.putEscaped("photoCount", "" + dynamicAlbum.getPhotoCount());
		albumInfo.putEscaped("startDate", dynamicAlbum.getStartDate());
		albumInfo.putEscaped("endDate", dynamicAlbum.getEndDate());
		albumInfo.putEscaped("desc", dynamicAlbum.getDescription());
		albumInfo.putEscaped("coverThumbnailURL", dynamicAlbum.getCoverThumbnail());
		
		if(generateAlbum) {

			progressListener.log(ProgressMonitor2.INFO, "Processing album '" + dynamicAlbum.getTitle() + "'");
			// delete any old html pages in the album directory
			FileUtils.deleteFiles(dynamicAlbum.getFolder(), htmlFileFilter);					
			// create the album pages (index, thumbnail page, associated photo and details pages)			
			if(siteSettings.getThumbnailsStyle().equals("List"))
				writeListAlbum(dynamicAlbum, categoryNumber);
			else if(siteSettings.getThumbnailsStyle().equals("Tiles"))
				writeTiledAlbum(dynamicAlbum, categoryNumber);
		}
		
		return albumInfo;
	
	}// end buildAlbumInfo	
	
	/**
	* Generates all the html pages (index, thumbnails) for an album that is configured to be
	* viewed as a simple list of thumbnails and associated image pages.
	*/
	private void writeListAlbum(Album album, int categoryNumber) throws Exception {
		
		// create the album index page		
		EscapingContext albumIndexContext = new EscapingContext(globalContext);		
		albumIndexContext.putEscaped("thumbnailPageURL", "thumbs" + pageExtension);
		albumIndexContext.putEscaped("imagePageURL", "image1" + pageExtension);
		File indexFile = new File(album.getFolder(), "index" + pageExtension);
		writePage(indexFile, albumIndexTemplate, albumIndexContext);
	
		// create the album thumbnails page	
		EscapingContext albumThumbnailsContext = new EscapingContext(globalContext);		
		Vector vThumbnails = new Vector();
		albumThumbnailsContext.put("vPhotos", vThumbnails);
		int photoNdx = 1;		
		int photoCount = album.getPhotoCount();
		List photoElements = null;
		
		// only photo elements are processed if the theme has no media template
		if(mediaTemplate == null)
			photoElements = album.getContent().elements("Photo");
		else
			photoElements = album.getContent().elements();
					
		for(Iterator it1=photoElements.iterator();it1.hasNext();photoNdx++) {
			
			Element photoElement = (Element)it1.next();			
			vThumbnails.add(buildThumbnailInfo(album, photoElement, photoNdx));
			
			// create the image page for the current photoElement
			String elementType = photoElement.getName();
			EscapingContext imageContext = new EscapingContext(globalContext);				
			imageContext.putEscaped("albumName", album.getTitle());
			imageContext.putEscaped("albumDesc", album.getDescription());
			imageContext.putEscaped("categoryName", categoryName(categoryNumber));
			
			// previous/next specific values
			int backNavigation = photoNdx - 1;
			int nextNavigation = photoNdx + 1;
			
			if(backNavigation == 0)
				imageContext.put("isFirst", Boolean.TRUE);
			else
			{
				imageContext.put("isFirst", Boolean.FALSE);
				imageContext.put("backNdx", new Integer(backNavigation));
				imageContext.putEscaped("backURL", "image" + backNavigation + pageExtension);
			}
			
			if(it1.hasNext()) {
				imageContext.put("isLast", Boolean.FALSE);
				imageContext.put("nextNdx", new Integer(nextNavigation));
				imageContext.putEscaped("nextURL", "image" + nextNavigation + pageExtension);
			}
			else
				imageContext.put("isLast", Boolean.TRUE);
			
			imageContext.putEscaped("lastURL", "image" + photoCount + pageExtension);
			imageContext.putEscaped("firstURL", "image1" + pageExtension);
			
			// general values (photos or media elements)
			imageContext.putEscaped("photoCount", "" + photoCount);
			imageContext.putEscaped("ndxInAlbum", "" + photoNdx);
			imageContext.putEscaped("filename", photoElement.valueOf("filename"));
			imageContext.putEscaped("caption", photoElement.valueOf("caption"));
			String categorySuffix = categoryNumber == 1 ? "" : "-" + categoryNumber;
			imageContext.putEscaped("categoryURL", "../index" + categorySuffix + pageExtension);		
			
			if(elementType.equals("Photo")) {
			
				// specific values (photo element only)
				imageContext.putEscaped("thumbnailURL", "thmnails/" 
					+ photoElement.valueOf("filename"));
				imageContext.putEscaped("originalWidth", photoElement.valueOf("OriginalImage/width"));
				imageContext.putEscaped("originalHeight", photoElement.valueOf("OriginalImage/height"));
				imageContext.putEscaped("imageURL", "images/" + photoElement.valueOf("filename"));
				// The Details child is only read when details are enabled; then every Photo
				// element needs one or this line throws.
				if(detailsTemplate != null && photoElement.element("Details").elements().size() > 0) {	
					addPhotoDetails(imageContext, photoNdx, photoElement, album.getFolder());
				}			
				else {
					imageContext.put("hasDetails", Boolean.FALSE);
				}
				
				// link the original photo if it is available
				if(gallery.isIncludeOriginals() && album.hasOriginal(photoElement.valueOf("filename"))) {
					imageContext.put("hasOriginal", Boolean.TRUE);
					imageContext.putEscaped("originalURL", "originals/" + photoElement.valueOf("filename"));
				}
			}
			else { // video/sound files
			
				imageContext.putEscaped("imageURL", elementType.equals("Sound") ? "../images/sound-large.gif" :
					"../images/video-large.gif");
				imageContext.putEscaped("mediaURL", "originals/" + photoElement.valueOf("filename"));
				// fileSize must be a valid long on Sound and Video elements, otherwise parseLong
				// throws and the whole album fails.
				imageContext.putEscaped("fileSize", FileUtils.formatSize(Long.parseLong(
					photoElement.elementText("fileSize"))));
			}
													
			// create the image page for the current photo/media element
			File imagePage = new File(album.getFolder(), "image" + photoNdx + pageExtension);
			
			// use the panorama template for panorama photos if the theme has one
			if(elementType.equals("Photo") && photoElement.valueOf("aspect").equals("Panorama") && panoramaTemplate != null)
				writePage(imagePage, panoramaTemplate, imageContext);
			else
				writePage(imagePage, elementType.equals("Photo") ? imageTemplate : mediaTemplate, imageContext);
			
			// notify the progress listener
			progressListener.advance();
					
		}// next Photo or Media element	
		
		// write the thumbnails page		
		File thumbnailPage = new File(album.getFolder(), "thumbs" + pageExtension);
		// Written after the loop because vThumbnails, held by the context, is filled as each item
		// is processed.
		writePage(thumbnailPage, thumbnailTemplate, albumThumbnailsContext);
		
	}// end writeListAlbum
	
	/**
	* Generates all the html pages (index, thumbnails, images, etc) for an album
	* that is configured to be viewed as a number of thumbnails per page.
	*/
	private void writeTiledAlbum(Album album, int categoryNumber) throws Exception {
	 
		EscapingContext albumIndexContext = new EscapingContext(globalContext);		
		List photoElements = null;
		
		if(mediaTemplate == null)
			photoElements = album.getContent().elements("Photo");
		else
			photoElements = album.getContent().elements();
		
		int itemCount = photoElements.size();
		// rowsPerPage holds the thumbnail column count, which is the number of cells in each row.
		int rowsPerPage = siteSettings.getThumbnailColumns();
		int albumIndexItemCount = rowsPerPage * siteSettings.getThumbnailRows(); // columnCount * rows
		// Example: 25 items with 3 columns and 2 rows give albumIndexItemCount 6 and pageCount 5,
		// and the last page holds one item.
		int pageCount = (int)Math.ceil((double)itemCount / albumIndexItemCount);
		
		albumIndexContext.putEscaped("albumName", album.getTitle());
		albumIndexContext.putEscaped("categoryName", categoryName(categoryNumber));
		albumIndexContext.putEscaped("albumDesc", album.getDescription());
		String categoryURL = "../index" + ((categoryNumber == 1) ? "" : "-" + categoryNumber) + pageExtension;
		albumIndexContext.putEscaped("categoryURL", categoryURL);
		albumIndexContext.putEscaped("firstURL", "index" + pageExtension);
		// lastURL has no suffix when pageCount is 1, matching the index, index-2, index-3 naming
		// built into vIndexURLs below.
		albumIndexContext.putEscaped("lastURL", "index" + ((pageCount == 1) ? "" : "-" + pageCount) 
			+ pageExtension);			
			
		albumIndexContext.put("columnCount", new Integer(siteSettings.getThumbnailColumns()));
		
		// current album index number
		albumIndexContext.put("thisNdx", new Integer(1));
		
		albumIndexContext.put("vCategories", parentCategories);
				
		// total number of photos in the album		
		albumIndexContext.put("photoCount", new Integer(album.getPhotoCount()));
		
		int photoNdx = 1;			// current 1-based photo position in the album
		int columnNdx = 0;			// current 0-based position in the current row
		int pageNdx = 1;			// current 1-based position of the thumbnail page	
		int currentPageItems = 0; 	// number of items on the current thumbnail page
		
		Vector vIndexURLs = new Vector();	// urls of the album index pages
		
		/* build a collection of album index page urls - note
		the first in the list has no number (index.html)
		*/
		for(int i=0;i<pageCount;i++)
			vIndexURLs.addElement(i == 0 ? "index" + pageExtension : "index-" + (i + 1) + pageExtension);

		// put link information on the first page - it has no back link
		albumIndexContext.put("isFirstPage", Boolean.TRUE);
		
		if(pageCount > 1) {
			albumIndexContext.put("isLastPage", Boolean.FALSE);
			albumIndexContext.putEscaped("nextURL", "index" + "-2" + pageExtension);
		}
		else
			albumIndexContext.put("isLastPage", Boolean.TRUE);		
						
		ArrayList vRows = new ArrayList();
		albumIndexContext.put("vPhotos", vRows);
		ArrayList vColumns = new ArrayList();			
		
		// everything is set up, time to process the photos or media elements
		for(Iterator it1=photoElements.iterator();it1.hasNext();photoNdx++) {		
		
			Element photoElement = (Element)it1.next();				
			String elementType = photoElement.getName();
			String filename = photoElement.elementText("filename");
			int prevLoopNdx = photoNdx - 1;
			int nextLoopNdx = photoNdx + 1;	
			
			vColumns.add(buildThumbnailInfo(album, photoElement, photoNdx));
			
			EscapingContext imageContext = new EscapingContext(globalContext);
			
			// global values
			// there is always at least one item, so if the current item is > 1, it has a back pointer
			if(photoNdx > 1) {
				imageContext.put("isFirst", Boolean.FALSE);
				imageContext.put("backNdx", new Integer(prevLoopNdx));
				imageContext.putEscaped("backURL", "image" + prevLoopNdx + pageExtension);
			}
			else // first photo is first
				imageContext.put("isFirst", Boolean.TRUE);
						
			if(it1.hasNext()) {
				imageContext.put("isLast", Boolean.FALSE);
				imageContext.put("nextNdx", new Integer(nextLoopNdx));
				imageContext.putEscaped("nextURL", "image" + nextLoopNdx + pageExtension);
			}
			else // photoNdx reached the last photo in the album
				imageContext.put("isLast", Boolean.TRUE);
			
			imageContext.putEscaped("lastURL", "image" + itemCount + pageExtension);
			imageContext.putEscaped("firstURL", "image1" + pageExtension);
			// pageNdx only advances after a thumbnail page is written, so albumURL is the page
			// that will contain this item.
			imageContext.putEscaped("albumURL", pageNdx == 1 ? "index" + pageExtension : "index-" 
				+ pageNdx + pageExtension);
			imageContext.putEscaped("categoryURL", "../index" + (categoryNumber == 1 ? "" : "-" + categoryNumber)
				+ pageExtension);			
			imageContext.putEscaped("albumName", album.getTitle());
			imageContext.putEscaped("albumDesc", album.getDescription());
			imageContext.putEscaped("categoryName", categoryName(categoryNumber));			
			imageContext.putEscaped("filename", filename);
			imageContext.putEscaped("caption", photoElement.elementText("caption"));
			imageContext.put("vCategories", parentCategories);
			imageContext.putEscaped("photoCount", "" + album.getPhotoCount());
			imageContext.putEscaped("ndxInAlbum", "" + photoNdx);
			
			// photo/media element specific tab values
			if(elementType.equals("Photo")) {
			
				imageContext.putEscaped("imageURL", "images/" + filename);
				imageContext.putEscaped("thumbnailURL", "thmnails/" + filename);
				imageContext.putEscaped("originalWidth", photoElement.valueOf("OriginalImage/width"));
				imageContext.putEscaped("originalHeight", photoElement.valueOf("OriginalImage/height"));
				if(detailsTemplate != null && photoElement.element("Details").elements().size() > 0) {	
					addPhotoDetails(imageContext, photoNdx, photoElement, album.getFolder());
				}			
				else {
					imageContext.put("hasDetails", Boolean.FALSE);
				}
				if(gallery.isIncludeOriginals() && album.hasOriginal(filename)) {
					imageContext.put("hasOriginal", Boolean.TRUE);
					imageContext.putEscaped("originalURL", "originals/" + filename);
				}
			}
			else { // video/sound
				imageContext.putEscaped("imageURL", elementType.equals("Sound") ? "../images/sound-large.gif" :
					"../images/video-large.gif");
				imageContext.putEscaped("mediaURL", "originals/" + filename);
				imageContext.putEscaped("fileSize", FileUtils.formatSize(Long.parseLong(photoElement.elementText("fileSize"))));	
			}		
			
			// write the file!
			File imagePage = new File(album.getFolder(), "image" + photoNdx + pageExtension);					
			
			if(elementType.equals("Photo") && photoElement.valueOf("aspect").equals("Panorama") && panoramaTemplate != null)
				writePage(imagePage, panoramaTemplate, imageContext);
			else
				writePage(imagePage, elementType.equals("Photo") ? imageTemplate : mediaTemplate, imageContext);
					
			// notify the progress listener
			progressListener.advance();
			
			currentPageItems++;		
			columnNdx++;
			
			// if there are no more images OR the number of photos per thumbnails page has been reached,
			// make the thumbnail page and associate it with this photo
			if(currentPageItems == albumIndexItemCount || photoNdx == itemCount)		
			{
			
				vRows.add(vColumns); // add the current set of cells to the current row								
				String pageSuffix = pageNdx == 1 ? "" : "-" + pageNdx;				
				File thumbnailsFile = new File(album.getFolder(), "index" + pageSuffix + pageExtension);
			
				// add Velocity Context objects that help render the next and previous index links
				// 10 is the maximum number of links per page 
				if(pageCount > 10) {
				
					/* show a window of 10 page links centered around the current page
					* as much as possible; near either end the window is shifted so that
					* 10 links are still shown
					*/
					if(pageCount - 10 > 0) {					
							
						// pages that can be displayed BEFORE this index					
						int prevCount = pageNdx - 1;								
						// pages that can be displayed AFTER this index
						int nextCount = pageCount - pageNdx;							
						// center the amount to show before and after
						double step1 = (10 - 1) / 2.0;
						double floorResult = Math.floor(step1);
						int displayBefore = (int)floorResult;
						int displayAfter = (int)floorResult;
						
						// give the odd remaining link to the pages after the current one
						if(step1 - floorResult > 0)
							displayAfter += 1;
						
						// Links that cannot be shown on one side are moved to the other side, so
						// the window keeps 10 entries whenever pageCount exceeds 10.
						int startNdx = displayBefore > prevCount ? prevCount : displayBefore;
						int endNdx = displayAfter > nextCount ? nextCount : displayAfter;
						if(displayBefore > prevCount)
							endNdx += displayBefore - prevCount;
						if(displayAfter > nextCount)
							startNdx += displayAfter - nextCount;
						
						int firstToShow = pageNdx - startNdx - 1;
						int lastToShow = pageNdx + endNdx;
						
						Vector vNavigation = new Vector();
						// Window example for pageCount 20: at page 10, startNdx 4 and endNdx 5
						// give i from 5 to 14, which links pages 6 through 15. At page 2, endNdx
						// grows to 8 and pages 1 through 10 show. At page 19, startNdx grows to 8
						// and pages 11 through 20 show.
						for(int i=firstToShow;i<lastToShow;i++) {
						
							EscapingHashtable indexLink = new EscapingHashtable(5);
							indexLink.put("ndx", new Integer(i+1));
							indexLink.put("url", vIndexURLs.elementAt(i));
							indexLink.put("isLast", i == lastToShow - 1);
							vNavigation.add(indexLink);
						}
						
						albumIndexContext.put("vNavigation", vNavigation);					
					}				
				}
				else { // all page links fit, so every one is shown
				
					Vector vNavigation = new Vector();
					for(int i=0;i<vIndexURLs.size();i++) {
						
						EscapingHashtable indexLink = new EscapingHashtable(5);
						indexLink.put("ndx", new Integer(i+1));
						indexLink.put("url", vIndexURLs.elementAt(i));
						indexLink.put("isLast", i == vIndexURLs.size() - 1);
						vNavigation.add(indexLink);
					}
					
					// add the set of menu links to the context
					albumIndexContext.put("vNavigation", vNavigation);
				}
				
				// this creates the current thumbnail page, must be outside of nav attr code
				writePage(thumbnailsFile, thumbnailTemplate, albumIndexContext);
			
				// reset for the next page			
				pageNdx++;
				currentPageItems = 0;
				columnNdx = 0;
				// the following pages are no longer the first page
				albumIndexContext.put("isFirstPage", Boolean.FALSE);
				
				// pageNdx already points at the next page here, so its back link is the page just
				// written: index for page 2, index-(pageNdx-1) after that.
				String backPageSuffix = (pageNdx == 2) ? "index" + pageExtension :
					"index-" + (pageNdx - 1) + pageExtension;
				
				albumIndexContext.putEscaped("backURL", backPageSuffix);				
				
				// check if the next needs to be added to the current thumbnail page
				// if the last page is reached, say so and don't add a next link
				if(pageNdx == pageCount)
					albumIndexContext.put("isLastPage", Boolean.TRUE);
				else
				{
					albumIndexContext.put("isLastPage", Boolean.FALSE);
					albumIndexContext.putEscaped("nextURL", "index-" + (pageNdx + 1) + pageExtension);
				}
				
				// albumIndexContext is reused for every page, so thisNdx, backURL, nextURL and
				// isFirstPage are set here for the next page before its items are collected.
				albumIndexContext.put("thisNdx", new Integer(pageNdx));
				// vRows is the same list object held by albumIndexContext, so it is cleared only
				// after writePage has merged this page; clearing it earlier would render an empty
				// page.
				vRows.clear();
				vColumns = new ArrayList(rowsPerPage);		
									
			}// if row, or end has been reached
			else { // middle of a row or album
				
				// For example, with 3 columns and 2 rows a new row starts here after item 3, while
				// after item 6 the page branch above takes the row instead.
				if(columnNdx == rowsPerPage) {
					vRows.add(vColumns);
					vColumns = new ArrayList(rowsPerPage);
					columnNdx = 0;
				}
			}		
											
		}// next Photo element
	
	}// end method writeTiledAlbum
	
	/**
	* Builds the thumbnail information of a photo, video or sound element.
	*/
	private Hashtable buildThumbnailInfo(Album album, Element photoElement, int photoNdx) {
		
		EscapingHashtable thumbnailInfo = new EscapingHashtable(20);
		
		if(photoElement.getName().equals("Photo")) {
			thumbnailInfo.putEscaped("thumbnailURL", "thmnails/" + photoElement.elementText("filename"));
			thumbnailInfo.putEscaped("imagePageURL", "image" + photoNdx + pageExtension);
			thumbnailInfo.putEscaped("aspect", photoElement.elementText("aspect"));
			thumbnailInfo.putEscaped("orientation", photoElement.elementText("orientation"));
			thumbnailInfo.putEscaped("filename", photoElement.elementText("filename"));
			thumbnailInfo.putEscaped("caption", photoElement.elementText("caption"));
			thumbnailInfo.putEscaped("type", "image");
		}
		else {
			if(photoElement.getName().equals("Video")) {
				// use a jpg thumbnail with the video's base name if one exists
				String filename = photoElement.elementText("filename");
				// A Video filename without a dot makes lastIndexOf return -1 and substring throw;
				// "clip.avi" looks for "clip.jpg" in the thumbnails folder.
				String baseName = filename.substring(0, filename.lastIndexOf('.'));
				String thumbnailName = baseName + ".jpg";
				if(new File(album.getThumbnailsFolder(), thumbnailName).exists())
					thumbnailInfo.putEscaped("thumbnailURL", "thmnails/" + thumbnailName);
				else
					thumbnailInfo.putEscaped("thumbnailURL", "../images/video-thumb.gif");
			}
			else {
				thumbnailInfo.putEscaped("thumbnailURL", "../images/sound-thumb.gif");
			}
			thumbnailInfo.putEscaped("type", photoElement.getName().equals("Sound") ? "sound" : "video");
			thumbnailInfo.putEscaped("imagePageURL", "image" + photoNdx + pageExtension);
			thumbnailInfo.putEscaped("filename", photoElement.elementText("filename"));
			thumbnailInfo.putEscaped("caption", photoElement.elementText("caption"));
			thumbnailInfo.putEscaped("aspect", "");
			thumbnailInfo.putEscaped("orientation", "");
		}
		
		return thumbnailInfo;
	}
	
	/**
	* Corresponds to the detailsTemplate to give information about an associated photo.
	* Note: Sound and Video elements do not support extended details.
	*/
	private void addPhotoDetails(EscapingContext imageContext, int photoNdx, Element photoElement, 
		File albumDirectory) throws Exception
	{	
		
		imageContext.put("hasDetails", Boolean.TRUE);
		imageContext.putEscaped("detailsURL", "details" + photoNdx + pageExtension);
		
		// create the required extended photo details page (EscapingContext and attributes must be as follows:
		// filename, caption, thumbnailURL, and vector of name/value Hashtables	
		EscapingContext extendedContext = new EscapingContext(imageContext);
		extendedContext.putEscaped("thumbnailURL", "thmnails/" + photoElement.elementText("filename"));
		extendedContext.putEscaped("filename", photoElement.elementText("filename"));
		extendedContext.putEscaped("caption", photoElement.elementText("caption"));
			
		// VelocityDate added to template for better rendering
		extendedContext.put("dateTaken", new VelocityDate(photoElement.elementText("dateTaken"), siteSettings.getDateFormat(),
			siteSettings.getTimeFormat()));
		
		extendedContext.put("dateModified", new VelocityDate(photoElement.elementText("dateModified"), 
			siteSettings.getDateFormat(), siteSettings.getTimeFormat()));
		
		// build the custom fields element - each value in this Vector is a Hashtable
		// Containing 2 values, name and value
		Vector customFields = new Vector();
		List fields = photoElement.selectNodes("Details/Field");
		
		for(Iterator it=fields.iterator();it.hasNext();) {
		
			Element fieldElement = (Element)it.next();
			// Each field is also put under its own name, so a field named like an existing key
			// such as caption hides that value on the details page.
			extendedContext.putEscaped(fieldElement.elementText("name"), fieldElement.elementText("value"));
			EscapingHashtable fieldName_Value = new EscapingHashtable(5);
			fieldName_Value.putEscaped("name", fieldElement.elementText("name"));
			fieldName_Value.putEscaped("value", fieldElement.elementText("value"));
			customFields.addElement(fieldName_Value);
		}
		
		extendedContext.put("vFields", customFields);		
		writePage(new File(albumDirectory, "details" + photoNdx + pageExtension), detailsTemplate, extendedContext);			
	}
	
	/**
	* Returns the name of the category at the given 1-based position.
	**/
	private String categoryName(int categoryNumber) {
		// XPath positions are 1-based, matching categoryNumber as counted in generateSite.
		return galleryDocument.valueOf("//Category[" + categoryNumber + "]/name");
	}
	
	/**
	* Sets the html page generation value to false if the html page already exist
	* or if the album is empty or hidden. This allows only new Albums to be processed.
	* This methods returns a cloned Document so the original is left unchanged.
	* Each Album element of the cloned Document has a new 'generate' attribute.
	*/
	public Document markAlbumsForGeneration() throws Exception {
	
		// Work is done on a clone so the gallery document does not receive generate attributes.
		Document cloneDocument = (Document)galleryDocument.clone();
		
		for(Iterator it=cloneDocument.selectNodes("//Album").iterator();it.hasNext();) {
		
			Element albumElement = (Element)it.next();
			
			// if this album is empty, or it currently hidden, set the generate
			// attribute to 'false'	
			if(Integer.parseInt(albumElement.valueOf("Properties/photoCount")) == 0
				|| albumElement.valueOf("Properties/isVisible").equals("false"))
			{
				albumElement.addAttribute("generate", "false");
				continue;
			}
			
			String albumID = albumElement.valueOf("Properties/id");					
			File albumDirectory = new File(outputDirectory, albumID);
			File thumbnailIndex = new File(albumDirectory, "index" + pageExtension);
			
			// An album is marked for generation only when its folder or its index page is missing;
			// existing albums are left as they are even if their photos changed.
			if(albumDirectory.exists() && thumbnailIndex.exists())
				albumElement.addAttribute("generate", "false");
			else {				
				albumElement.addAttribute("generate", "true");
			}
		}
		
		return cloneDocument;
		
	}// end method markAlbumsForGeneration
	
	/**
	* Signals the SiteGenerator to cancel as soon as possible.
	*/
	public void cancel() {
		// Only sets a flag; generateSite and the collect methods check it between categories and
		// albums.
		cancelled = true;
	}
	
	/**
	* Sets the object that will be notified of current progress.
	*/
	public void setProgressListener(ProgressMonitor2 progressListener) {
		this.progressListener = progressListener;
	}
	
	/**
	* Velocity LogSystem implementation, see LogSystem documentation for info on unused
	* methods.
	*/
	public void init(RuntimeServices arg0) {}
	public void logVelocityMessage(int messageType, String message) {
		
		if(progressListener != null) {
			// Debug and other message types are dropped, and warnings are reported as errors.
			if(messageType == LogSystem.INFO_ID)
				progressListener.log(ProgressMonitor2.INFO, message);
			else if(messageType == LogSystem.WARN_ID || messageType == LogSystem.ERROR_ID)
				progressListener.log(ProgressMonitor2.ERROR, message);
		}		
	}
	
	/**
	* Writes the result of a template to file. The merged output is first buffered
	* in memory, then read back line by line and written to the file in UTF-8,
	* with each line trimmed.
	*/
	private void writePage(File outputFile, Template template, EscapingContext context) throws Exception {
	
		// The merge goes to memory first so each line can be trimmed before it reaches disk; the
		// output file is only opened after the merge has succeeded.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BufferedWriter tempWriter = new BufferedWriter(new OutputStreamWriter(out, "utf8"));
		
		// copyright notice before the template output
		tempWriter.write("<!-- " + com.valtanor.bgallery.BGalleryMain.copyright + " -->");
		tempWriter.newLine();
		
		// make the template do the magic!
		template.merge(context, tempWriter);
		tempWriter.flush();			
	
		ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
		tempWriter.close();
	
		// the output encoding of the HTML files is set explicitly
		BufferedReader tempReader = new BufferedReader(new InputStreamReader(in, "utf8"));
		OutputStreamWriter outputFileWriter = new OutputStreamWriter(
			new FileOutputStream(outputFile), "utf8");
		BufferedWriter fileWriter = new BufferedWriter(outputFileWriter);

		// write the HTML file to disk, trimming whitespace from each line
		String htmlRow = "";
	
		// readLine drops the original line endings and newLine writes the platform separator; trim
		// also strips indentation inside pre or textarea blocks.
		while((htmlRow = tempReader.readLine()) != null) {
			fileWriter.write(htmlRow.trim());
			fileWriter.newLine();
		}
	
		tempReader.close();
		fileWriter.flush();
		fileWriter.close();

		// Counts only pages that reach the end of this method; the stylesheet and slideshow are
		// written elsewhere and are not counted.
		pagesWritten++;
	}
	
	/**
	* Escapes HTML special characters and converts newlines to <br/> tags.
	* <p>
	* Values enclosed in <html></html> tags are returned without the tags
	* and without escaping.
	*/
	private String escapeHtml(String original) {
		
		// original must not be null, and every putEscaped value passes through here.
		String inputValue = original.trim();
		
		// A value wrapped in <html> and </html>, in any letter case, passes through raw with the
		// 6- and 7-character tags cut off, e.g. "<html><b>x</b></html>" becomes "<b>x</b>".
		if(inputValue.toLowerCase().startsWith("<html>") && inputValue.toLowerCase().endsWith("</html>"))
			inputValue = inputValue.substring(6, inputValue.length() - 7);			
		else {	
			// Ampersands are replaced first so the entities added by the later replacements are
			// not escaped again; newlines become <br/> last so those tags stay unescaped. This
			// branch works on the untrimmed original.
			inputValue = FileUtils.replace(original, "&", "&amp;");
			inputValue = FileUtils.replace(inputValue, "<", "&lt;");
			inputValue = FileUtils.replace(inputValue, ">", "&gt;");
			inputValue = FileUtils.replace(inputValue, "\"", "&quot;");
			inputValue = FileUtils.replace(inputValue, "'", "&#39;");
			inputValue = FileUtils.replace(inputValue, "\n", "<br/>");
		}
		
		return inputValue;
	}
	
	/**
	* VelocityContext subclass that knows how to html escape
	* added data.
	*/
	class EscapingContext extends org.apache.velocity.VelocityContext {
		
		public EscapingContext() {
			super();
		}
		
		public EscapingContext(VelocityContext original) {
			super(original);
		}
		
		/**
		* Adds a value to the context, escaping the
		* parameter first.
		*/
		public void putEscaped(String key, String value) {
			super.put(key, escapeHtml(value));
		}
	}
	
	/**
	* Hashtable subclass that knows how to html escape
	* added data.
	*/
	class EscapingHashtable extends Hashtable {
		
		public EscapingHashtable() {
			super();
		}
		
		public EscapingHashtable(int initSize) {
			super(initSize);
		}
		
		/**
		* Adds a value to the hashtable, escaping the
		* parameter first.
		*/
		public void putEscaped(String key, String value) {
			super.put(key, escapeHtml(value));
		}
	}

}// end class SiteGenerator
