package com.valtanor.bgallery;

import com.valtanor.bgallery.imaging.ImageRotator;
import com.valtanor.bgallery.html.ThemeDef;
import com.valtanor.bgallery.html.ThemeManager;
import com.valtanor.ui.MessageType;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Scans the gallery's album hierarchy, verifies all information is in order and
 * compares the actual contents of the gallery directory with what's
 * defined in the XML document.   
 */
public class GalleryRebuilder
{

	private ProgressListener progress=null;
	private Gallery album=null;
	private Document document=null;	
	private ThemeDef htmlTemplate=null;

	private Settings settings;
	private float quality;
	private boolean keepOriginals;
	private float scale;
	private int rotation;
	
	private boolean cancelled=false;
	
	public static final MessageType REPAIR_PREFIX=new MessageType("REPAIR: ", new Color(0,128,0));

	private int processedCount=0;
	
	public GalleryRebuilder(Gallery album, ProgressListener listener) 
	{
		this.album=album;
		this.progress=listener;
		this.document=album.getDocument();

		this.htmlTemplate=ThemeManager.getInstance().findTheme(album.getThemeName());
		
		// Quality, scale and rotation method are read once, so setting changes made during a run
		// have no effect.
		settings=Settings.getInstance();		
		quality=(float)settings.getQuality();
		keepOriginals=album.isKeepOriginals();
		scale=settings.getScale();
		rotation=ImageRotator.methodIndex(settings.getRotationMethod());
	}
	
	/**
	 * Runs through all the albums, checks for consistency 
	 * and removes unused files.
	 * @param regenerateIdOption whether album IDs are regenerated
	 */
	public void rebuild(boolean regenerateIdOption) {

		if (!regenerateIdOption) {
			progress.addMessage(ProgressListener.INFO, "Rebuilding gallery");
		}
		else {
			progress.addMessage(ProgressListener.INFO, "Rebuilding gallery (album IDs will be regenerated)");
		}
		progress.setMaximum(album.getAlbumCount());
		progress.start();

		Iterator<?> albums=document.selectNodes("//Album").iterator();
		
		while (albums.hasNext() && !cancelled) {
			
			Element albumAtt=(Element)albums.next();
			try {
				processAlbum(album.getAlbum(albumAtt.valueOf("Properties/id")), false, regenerateIdOption);
			}
			/* this is more of a warning that something is up */
			catch (MessageException mex) {
				progress.addMessage(ProgressListener.ERROR, mex.getMessage());
			}
			/* any other failure removes the album's pointer from the document */
			catch (Exception ex) {
				progress.addMessage(REPAIR_PREFIX, "Removing pointer to damaged album: '"+albumAtt.valueOf("dir")+"'");
				ex.printStackTrace();
				// Any other failure detaches the album from the document, so it is dropped when
				// the document is saved.
				albumAtt.detach();
			}
		}
		progress.finish();
		
	}

	public void reprocess() throws Exception {

		progress.addMessage(ProgressListener.INFO, "Reprocessing images");
		progress.setMaximum(album.getPhotoCount());
		progress.start();

		Iterator<?> albums=document.selectNodes("//Album").iterator();
		
		while (albums.hasNext() && !cancelled) {
			Element albumAtt=(Element)albums.next();
			try {
				processAlbum(album.getAlbum(albumAtt.valueOf("Properties/id")), true, false);
			} catch (MessageException mex) {
				progress.addMessage(ProgressListener.ERROR, mex.getMessage());
			} 
		}
		progress.finish();
		
	}

	/**
	 * Prepare, rotate and scale an album's images.
	 * @param a - Album to process
	 * @param processImages - if true, process the images by scaling and rotating them.  If false, only resolve inconsistencies in 
	 * the gallery document.
	 * @param regenerateAlbumIds - if true, the album is saved with a regenerated ID
	 */
	public void processAlbum(Album a, boolean processImages, boolean regenerateAlbumIds) {
		
		if (processImages) {
			progress.addMessage(ProgressListener.INFO, "Processing album '"+a.getName()+"'");
		}
		
		ArrayList<String> validNames=new ArrayList<String>();
		
		Iterator<?> photos=a.getElement().elements().iterator();
		while (photos.hasNext() && !cancelled) {
			Element p=(Element)photos.next();
			String photoFileName=p.elementText("filename");
			validNames.add(photoFileName);
			if (p.getName().equals("Photo")) {
				// make sure the photo has an OriginalImage element to hold its dimensions
				Element originalImage=p.element("OriginalImage");
				// processImage writes into width and height, so they are created empty here when
				// missing.
				if (originalImage==null) {
					originalImage=p.addElement("OriginalImage");
					originalImage.addElement("width").setText("");
					originalImage.addElement("height").setText("");
				}
				if (processImages) {
					try {
						processImage(a, originalImage, photoFileName, htmlTemplate);
					} catch (Exception e) {
						progress.addMessage(ProgressListener.ERROR, "Problem processing file '"+photoFileName+"': "+e.getMessage());
					}
				}
			}
			if (processImages) {
				progress.increment();
				processedCount++;
			}
		}
		// otherwise, this was cancelled in the midst of processing
		if (!cancelled) {
			if (!processImages) {
				// In rebuild mode the progress maximum is the album count, so it advances once per
				// album. In reprocess mode it advances once per element.
				progress.increment();
			}
			removeUnreferenced(validNames, a.getThumbnailDir());
			removeUnreferenced(validNames, a.getImageDir());
			removeUnreferenced(validNames, a.getOriginalDir());
		}
		// The album is saved even after a cancel, which keeps the dimension updates made so far.
		try {
			if (regenerateAlbumIds) {
				album.saveAlbumWithNewId(a);
			}
			else {
				album.saveAlbum(a);
			}
		}
		catch (Exception e) { 
			progress.addMessage(ProgressListener.ERROR, e.getMessage());
		}
	}
	
	private void processImage(Album a, Element photoElement, String photoFileName, ThemeDef htmlTemplate2) throws Exception {
		
		boolean originalImageExists=true;
		progress.setCurrentItem(photoFileName);
		File originalFile = new File(a.getOriginalDir(), photoFileName);
		if (!originalFile.exists()) {
			// original file may have been deleted
			progress.addMessage(ProgressListener.WARNING, "Original image not found: '"+photoFileName+"'");
			// Falls back to the already processed copy in the image directory as the source.
			originalFile = new File(a.getImageDir(), photoFileName);
			originalImageExists=false;
		}
		PlanarImage originalImage = JAI.create("fileload", originalFile.getAbsolutePath());
		
		ImageRotator rotator = new ImageRotator(htmlTemplate2, originalImage, quality, keepOriginals);
		
		if (originalImageExists) {
			// the width & height fields should always contain the original image dimensions
			// so we'll only update them if the original image exists
			photoElement.element("width").setText(""+originalImage.getWidth());
			photoElement.element("height").setText(""+originalImage.getHeight());
		}

		
		PlanarImage bigImg;
		
		// A rotation index of 0 picks the standard transform, and any other value picks the
		// alternate one.
		if (rotation==0) {
			bigImg=ImageRotator.applyTransform(originalImage, rotator.getImageTransform());
		}
		else {
			bigImg=ImageRotator.applyAlternateTransform(originalImage, rotator.getImageTransform());
		}

		// When falling back, the source is this same file. Writing over it would replace the only
		// remaining copy with a re-transformed image.
		if (originalImageExists) {
			// only save the processed image into the image folder 
			// if the original image exists
			ImageRotator.save(bigImg, scale, 
				new File(a.getImageDir(), photoFileName));
		}
		
		// The thumbnail is built from the processed image, so it is still produced when the
		// original is missing.
		PlanarImage scaledImg;
		
		if (rotation==0) {
			scaledImg=ImageRotator.applyTransform(bigImg, rotator.getThumbnailTransform());
		}
		else {
			scaledImg=ImageRotator.applyAlternateTransform(bigImg, rotator.getThumbnailTransform());
		}
		
		ImageRotator.save(scaledImg, scale,
			new File(a.getThumbnailDir(), photoFileName));
		
	}

	private void removeUnreferenced(ArrayList<String> photos, File dir) 
	{
		if (!dir.exists()) {
			dir.mkdir();
		}
		File[] files=dir.listFiles();
		for (int i=0; i<files.length; i++) {
			File file=files[i];
			// Only plain files whose names are missing from the album are deleted. Subdirectories
			// are never touched.
			if (! file.isDirectory() && !photos.contains(file.getName())) {
				if (file.delete()) {
					progress.addMessage(REPAIR_PREFIX, "Removing unreferenced file: '"+file.getPath()+'"');
				}
				else {
					progress.addMessage(ProgressListener.ERROR, "Read only file can't be removed: '"+file.getPath()+'"');					
				}
			}
		}
	}

	/**
	 * The flag is checked between albums and between photos, so the image in progress still
	 * completes.
	 */
	public void cancel() {
		cancelled=true;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
}
