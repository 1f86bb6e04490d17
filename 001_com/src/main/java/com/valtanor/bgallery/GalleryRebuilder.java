package com.valtanor.bgallery;

import com.valtanor.util.FileUtils;
import com.valtanor.bgallery.html.ThemeDef;
import com.valtanor.bgallery.html.ThemeManager;
import com.valtanor.bgallery.image.ImageHelper;
import com.sun.media.jai.codec.FileSeekableStream;
import com.mirezo.ui.NamedColor;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Walks the Album elements of the gallery's document. It either saves each album with its stale
 * files pruned, or also regenerates its images and thumbnails. cancel() is checked between albums
 * and between media items, so the current item always finishes.
 */
public class GalleryRebuilder
{
  private ProgressMonitor2 progress = null;
  private Gallery gallery = null;
  private Document albumDocument = null;
  private ThemeDef htmlTemplate = null;
  private ConfigManager settings;

  //image processing options
  private float scale;
  private boolean copyOriginals;
  private float jpegQuality;
  private int resampleMode;

  //thread control
  private boolean cancelled = false;

  //logging
  public static final NamedColor REPAIR_LABEL
    = new NamedColor("REPAIR: ", new Color(0, 128, 0));

  //progress variables
  private int processedCount = 0;

  //**************************************************************************************************************
  //**************************************************************************************************************

  public GalleryRebuilder(Gallery g, ProgressMonitor2 pm)
  {
    gallery = g;
    progress = pm;

    //get document from gallery
    albumDocument = gallery.getDocument();

    //locate html template
    htmlTemplate = ThemeManager.getInstance().findTheme(gallery.getThemeName());

    settings = ConfigManager.getInstance();
    // Cast to float for ImageHelper. It is read once at construction, so later settings changes
    // need a new instance.
    scale = (float) settings.getMaxStdAspectRatio();

    copyOriginals = gallery.isCopyOriginals();
    jpegQuality = settings.getJpegQuality();
    // 0 selects subsampling in processImage; any other value selects scaling.
    resampleMode = ImageHelper.parseInterpolation(settings.getResizeMethod());
  }

  //**************************************************************************************************************

  // Method:      rebuildGallery
  //
  // Description: Entry to generate a new gallery from a gallery document
  // 
  // Notes:       This method essentially replicates reprocessImages(), except
  //              that albums that are referenced in the XML data structure
  //              but cannot be loaded are removed.
  //
  // @param:      boolean readdOnly - re-add albums, regenerating their IDs
  //
  //**************************************************************************************************************

  public void rebuildGallery(boolean readdOnly)
  {
    if (!readdOnly)
      progress.log(ProgressMonitor2.INFO, "Rebuilding gallery");
    else
      progress.log(ProgressMonitor2.INFO, "Rebuilding gallery (album IDs will be regenerated)");

    // With forceRebuild false, processAlbum advances exactly once per album, which matches this
    // maximum.
    progress.setMaximum(gallery.getAlbumCount());
    progress.start();

    // selectNodes returns its own result list, so detaching an album below does not disturb this
    // iterator. "//Album" matches Album elements at any depth.
    Iterator iterator = albumDocument.selectNodes("//Album").iterator();

    while (iterator.hasNext() && !cancelled)
    {
      Element album = (Element) iterator.next();

      try
      {
        // Without forceRebuild, no images are touched. The album only gets its OriginalImage
        // placeholders, stale-file pruning and a save.
        processAlbum(gallery.getAlbum(album.valueOf("Properties/id")), false, readdOnly);
      }
      catch (QuietException ex)
      {
        progress.log(ProgressMonitor2.ERROR, ex.getMessage());
      }
      catch (Exception e)
      {
        // Any other failure, including a missing album from getAlbum, removes the album's element
        // from the document. A QuietException is only logged, and the album is kept.
        progress.log(REPAIR_LABEL, "Removing pointer to damaged album: '"
          + album.valueOf("Properties/id") + "'");
        e.printStackTrace();

        //album probably doesn't exist - detach it
        album.detach();
      }
    }

    progress.finish();
  }

  //**************************************************************************************************************

  public void reprocessImages() throws Exception
  {
    progress.log(ProgressMonitor2.INFO, "Reprocessing images");

    progress.setMaximum(gallery.getPhotoCount());
    progress.start();

    // Only QuietException is caught here. Any other exception leaves this method before
    // progress.finish().
    Iterator iterator = albumDocument.selectNodes("//Album").iterator();

    while (iterator.hasNext() && !cancelled)
    {
      Element album = (Element) iterator.next();

      try
      {
        processAlbum(gallery.getAlbum(album.valueOf("Properties/id")), true, false);
      }
      catch (QuietException ex)
      {
        progress.log(ProgressMonitor2.ERROR, ex.getMessage());
      }
    }

    progress.finish();
  }

  //**************************************************************************************************************

  public void processAlbum(Album a, boolean forceRebuild, boolean readdOnly)
  {
    if (forceRebuild)
      progress.log(ProgressMonitor2.INFO, "Processing album '" + a.getTitle() + "'");

    //create empty array
    ArrayList<String> keepFiles = new ArrayList<String>();

    Iterator iterator = a.getContent().elements().iterator();

    //process photos and videos in album
    while (iterator.hasNext() && !cancelled)
    {
      Element media = (Element) iterator.next();

      // Files are kept by bare name, and the same list is applied to all three folders. A listed
      // name therefore survives in the thumbnails, images and originals folders alike.
      String filename = media.elementText("filename");

      //add file that should not be marked for deletion
      keepFiles.add(filename);

      //if video file, keep thumbnail
      if (settings.isVideoExtension(filename))
        keepFiles.add(FileUtils.getThumbnailName(filename));

      //if image (not video)
      if (media.getName().equals("Photo"))
      {
        //get original image node
        Element originalImageNode = media.element("OriginalImage");

        //if no original image node, create one
        if (originalImageNode == null)
        {
          // Created with empty width and height children so processImage can set them without null
          // checks. They stay empty when no original file exists.
          originalImageNode = media.addElement("OriginalImage");
          originalImageNode.addElement("width").setText("");
          originalImageNode.addElement("height").setText("");
        }

        //****************** PROCESS IMAGE ********************************

        if (forceRebuild)
        {
          try
          {
            processImage(a, originalImageNode, filename, htmlTemplate);
          }
          catch (Exception e)
          {
            //if there a problem here, just report and move onto the next image
            progress.log(ProgressMonitor2.ERROR,
              "Problem processing file '" + filename + "': " + e.getMessage());
          }
        }
      }

      //if this is a video...
      else if (media.getName().equals("Video"))
      {
        //****************** PROCESS VIDEO ********************************

        if (forceRebuild)
        {
          try
          {
            processVideo(a, filename, htmlTemplate);
          }
          catch (Exception e)
          {
            //if there a problem here, just report and move onto the next image
            progress.log(ProgressMonitor2.ERROR,
              "Problem processing file '" + filename + "': " + e.getMessage());
          }
        }
      }

      //if forced rebuild
      if (forceRebuild)
      {
        // Counted for every child element, not only Photo and Video.
        progress.advance();
        processedCount++;
      }
    }

    //remove stale files from thumbnails, images & originals directories
    if (!cancelled)
    {
      if (!forceRebuild)
        progress.advance();

      // Skipped after cancel(), because keepFiles would then list only part of the album and
      // pruning would delete files of media not yet visited.
      removeStaleFiles(keepFiles, a.getThumbnailsFolder());
      removeStaleFiles(keepFiles, a.getImagesFolder());
      removeStaleFiles(keepFiles, a.getOriginalsFolder());
    }

    //~~~~~~~~~~~ ADD OR SAVE ALBUM ~~~~~~~~~~~~~~~~~~~~

    try
    {
      //if readdOnly, add album to this gallery as a new album
      if (readdOnly)
      {
        // The save still runs after cancel(), so the placeholders added above are persisted.
        gallery.saveAlbumWithNewId(a);
      }
      else //just save
        gallery.saveAlbum(a);
    }
    catch (Exception e)
    {
      //log error and carry on
      progress.log(ProgressMonitor2.ERROR, e.getMessage());
    }
  }

  //**************************************************************************************************************

  private void processImage(Album album, Element metaData,
    String file, ThemeDef htmlTemplate) throws Exception
  {
    progress.setStatus(file);
    boolean originalExisted = true;

    //~~~~~~~~~~~~~~ Create New Image from Original ~~~~~~~~~~~~~~~~~~~

    //create original source file
    File src = new File(album.getOriginalsFolder(), file);

    //if original doesn't exist, use 1 from images folder
    if (!src.exists())
    {
      progress.log(ProgressMonitor2.WARNING, "Original image not found: '" + file + "'");
      // Falls back to the already scaled copy. It is then only read, never overwritten, so
      // repeated rebuilds do not shrink it again.
      src = new File(album.getImagesFolder(), file);
      originalExisted = false;
    }

    //open original
    FileSeekableStream sourceStream = new FileSeekableStream(src);
    // The stream must stay open until both JPEGs are written, which is why it is closed only at
    // the end.
    PlanarImage imageRenderedOp = JAI.create("stream", sourceStream);

    //initialize image helper
    ImageHelper ih = new ImageHelper(htmlTemplate, imageRenderedOp, scale, copyOriginals);

    //set original metadata in XML
    if (originalExisted)
    {
      // Recorded only for a true original, so the width and height never describe the scaled
      // fallback.
      metaData.element("width").setText(imageRenderedOp.getWidth() + "");
      metaData.element("height").setText(imageRenderedOp.getHeight() + "");
    }

    //~~~~~~~~~~~~~~~~~~~~~~~~~ Create Scaled IMAGE ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

    PlanarImage img = null;

    //resample mode 0 subsamples, anything else scales
    if (resampleMode == 0)
      img = ImageHelper.subsample(imageRenderedOp, ih.getScale());
    else
      img = ImageHelper.scaleImage(imageRenderedOp, ih.getScale());

    //scaled image is only rewritten when the original was available
    if (originalExisted)
      ImageHelper.saveJpeg(img, jpegQuality, new File(album.getImagesFolder(), file));

    //~~~~~~~~~~~~~~~~~~~~~~~~~ Create Scaled THUMBNAIL ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

    if (resampleMode == 0)
      img = ImageHelper.subsample(img, ih.getFitScale());
    else
      img = ImageHelper.scaleImage(img, ih.getFitScale());

    // The thumbnail is produced from the scaled image, not from the original.
    ImageHelper.saveJpeg(img, jpegQuality, new File(album.getThumbnailsFolder(), file));

    //close filestream
    sourceStream.close();
  }

  //**************************************************************************************************************

  // Method:      processVideo
  //
  // Description: Recreates the thumbnail of a video from its original thumbnail
  //
  //**************************************************************************************************************

  private void processVideo(Album ad, String media, ThemeDef th) throws Exception
  {
    progress.setStatus(media);

    // The source is the thumbnail copy in the originals folder. If it is absent, the method
    // returns without logging.
    String thumb = FileUtils.getThumbnailName(media);

    //create original source file
    File src = new File(ad.getOriginalsFolder(), thumb);

    //if original thumbnail doesn't exist, there is nothing to do
    if (!src.exists())
      return;

    //create thumbnail
    ImageHelper.createThumbnail(src, new File(ad.getThumbnailsFolder(), thumb), th);
  }

  //**************************************************************************************************************

  // Method:      removeStaleFiles
  //
  // Description: Deletes any files from a folder that are not found in the
  //              provided list of keep files
  //
  // Notes:       Keeps directories and all files matching the master list
  //              specified in keepFiles
  //
  // @param       keepFiles - defines list of files to keep
  //              folder - defines folder to strip out unwanted files
  //
  //**************************************************************************************************************

  private void removeStaleFiles(ArrayList<String> keepFiles, File folder)
  {
    //if folder doesn't exist, create it
    if (!folder.exists())
    {
      // Ensures listFiles below lists a directory.
      folder.mkdir();
    }

    //get list of files in the folder
    File files[] = folder.listFiles();

    //iterate through results and delete files that aren't in keepFiles
    for (int i = 0; i < files.length; i++)
    {
      File file = files[i];

      // Directories are never deleted. Names must match a keep entry exactly, with the same case.
      if (!file.isDirectory() && !keepFiles.contains(file.getName()))
      {
        // A failed delete is only logged; pruning continues with the next file.
        if (file.delete())
          progress.log(REPAIR_LABEL, "Removing * file: '" + file.getPath() + '"');
        else
          progress.log(ProgressMonitor2.ERROR, "Read only file can't be removed: '" + file.getPath() + '"');
      }
    }
  }

  //**************************************************************************************************************
  //**************************************************************************************************************
  
  //**************************************************************************************************************

  // Method:      cancel
  //
  // Description: Requests that processing stop
  //
  //**************************************************************************************************************
  

  public void cancel()
  { cancelled = true;  }

  //**************************************************************************************************************
  
  // Method:      isCancelled
  //
  // Description: Reports whether processing was cancelled
  //
  // @return:     whether cancel() has been called
  //
  //**************************************************************************************************************

  public boolean isCancelled()
  { return cancelled; }
}
