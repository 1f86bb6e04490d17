/*
 * Turns a list of chosen files into album content. Each image is loaded with JAI, written as a
 * scaled display image and a thumbnail, and described by a Photo element that carries its size and
 * EXIF fields. Videos and other media are copied and described by Video or Sound elements.
 * addFiles and publish both drive processFiles, which appends the collected elements to the album
 * only when the run was not cancelled. The image, its width, height and EXIF data live in fields
 * that loadImage sets and later steps read, so each file must be loaded, scaled, described and
 * released in that order.
 */
package com.valtanor.bgallery.image;

import com.valtanor.util.FileUtils;
import com.valtanor.bgallery.Album;
import com.valtanor.bgallery.ConfigManager;
import com.valtanor.bgallery.ProgressMonitor2;
import com.valtanor.bgallery.html.ThemeDef;
import com.mirezo.ui.Registration;
import com.sun.media.jai.codec.JPEGEncodeParam;

import foxtrot.Task;
import foxtrot.Worker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class SiteBuilder {

  ThemeDef site;
  private float aspectFactor = 1.34F;
  private float quality = 80F;
  private JPEGEncodeParam encodeParams;
  private int scaleMode;
  private PlanarImage image;
  /**
   * Elements built during the current run. Each processFiles call resets this, and the elements
   * are added to the album's content only at the end of the run.
   */
  private Vector photos = new Vector();
  private String orientation, aspect;
  /**
   * Set by cancel(). It is checked before each file, before the elements are committed and before
   * publish saves the album.
   */
  private boolean cancelled;
  private ProgressMonitor2 progressListener;
  private ExifData exif;
  private int width, height;
  private boolean copyOriginals, uniqueNames;
  private ConfigManager mediaTypes = ConfigManager.getInstance();

  public void setQuality(float quality) {
    this.quality = quality;

    // encodeParams is assigned only here, and writeScaled saves every JPEG with it. The 0 to 100
    // value is scaled to the 0 to 1 range, so 80 becomes 0.8.
    encodeParams = new JPEGEncodeParam();
    encodeParams.setQuality(quality/100);
  }

  public void setSite(ThemeDef site) {
    this.site = site;
  }

  public void setAspectFactor(float aspect) {
    aspectFactor = aspect;
  }

  public void setScaleMode(int scaleMode) {
    this.scaleMode = scaleMode;
  }

  public void setCopyOriginals(boolean copyOriginals) {
    this.copyOriginals = copyOriginals;
  }

  public void setUniqueNames(boolean use) {
    this.uniqueNames = use;
  }

  public void cancel() {
    this.cancelled = true;
  }

  public void setProgressListener(ProgressMonitor2 l) {
    this.progressListener = l;
  }

  public void addFiles(ArrayList<File> fileList, Album album) {

    progressListener.start();
    ArrayList<File> files = new ArrayList<File>();

    try {
      for (File f : fileList) {
        // Duplicates are matched on the normalised name that FileUtils.toFileName gives.
        // processFiles uses the same form when uniqueNames is off.
        if (! album.hasPhoto(FileUtils.toFileName(f.getName()))) {
          files.add(f);
        } else {
          progressListener.log(progressListener.INFO, "File '"+f.getName()+"' exists in album and will be excluded");
        }
      }
      
      // Without a license key an album holds at most eight photos
      if (Registration.key == null) {
          // Example: an album with 5 photos may take 3 more. An album already over the limit gets
          // a negative value, which is clamped to 0, so no files are added.
          int max = 8 - album.getPhotoCount();
          if (max < 0) {max = 0;}
          files = FileUtils.limitFiles(files, max);
      }

      // The bar counts only the files that survived filtering. This matches the one advance() per
      // file in processFiles.
      progressListener.setMaximum(files.size());
      processFiles(album, files);
      album.save();

    } catch (Exception e) {

      // processFiles handles per-file errors itself, so this catches failures in filtering, setup
      // or saving. When that happens the album is not saved.
      progressListener.log(progressListener.INFO, "An error occured while comparing selected files to exisiting album: "+e.getMessage());
      e.printStackTrace();
    }
  }

  public void publish(ArrayList<File> files, Album album) throws Exception {

    progressListener.start();    
    photos = new Vector();

    processFiles(album, files);

    if (! cancelled) {

      // Update cover image
      String first = "";
      // The cover is the first element added in this run, whatever its type. When no elements were
      // added, it is set to an empty name.
      if (photos.size() > 0) {
        first = ((Element)photos.firstElement()).valueOf("filename");
      }
      album.setCoverImage(first);
      album.save();
    }
    // finish runs even after a cancellation, so the progress monitor always gets its end call.
    progressListener.finish();
  }

  private void processFiles(Album album, ArrayList<File> files) {

    File albumDir = album.getFolder();
    photos = new Vector();

    // The three output folders are created on demand. The originals folder uses mkdirs, so any
    // missing parent folders are made too.
    File thumbsDir = new File(albumDir, "thmnails");
    if (! thumbsDir.exists()) {
      thumbsDir.mkdir();
    }
    File imagesDir = new File(albumDir, "images");
    if (! imagesDir.exists()) {
      imagesDir.mkdir();
    }
    File origDir = new File(albumDir, "originals");
    if (! origDir.exists()) {
      origDir.mkdirs();
    }

    Element photoList = album.getContent();

    String mediaFolder = "";

    for (File file : files) {
      if (cancelled) break;

      try {
        String type = mediaTypes.getFileType (file.getName());

        String filename;

        // Without uniqueNames, two sources with the same normalised name write to the same target
        // files.
        if (! uniqueNames) {
          filename = FileUtils.toFileName(file.getName());
        } else {
          filename = album.generateUniqueFilename(file.getName());
        }

        progressListener.setStatus(file.getName());

        File thmFile = new File(thumbsDir, filename);
        File imgFile = new File(imagesDir, filename);

        // The type string comes from ConfigManager. Anything other than image or video is copied
        // as a plain media file.
        if (type.equals("image")) {

          loadImage(file);
          ImageHelper imh = new ImageHelper(site, image, aspectFactor, copyOriginals);

          aspect = imh.getLayoutMode();
          orientation = imh.getOrientation();

          // writeScaled replaces the image field with its scaled result, so the thumbnail is
          // scaled from the display image rather than the original. addPhotoElement must run
          // before exif is cleared below.
          writeScaled(imgFile, imh.getScale(), 1);
          addPhotoElement(file, filename);
          writeScaled(thmFile, imh.getFitScale(), 0);

          // Releasing the image and EXIF data here keeps only one picture in memory at a time.
          image.dispose();
          image = null;
          exif = null;

          if (copyOriginals) {
            FileUtils.copyFile(file, new File(origDir, filename));
          }

        } else if (type.equals("video")) {

          copyFile(file, new File(origDir, filename));

          // If FileUtils finds a thumbnail file beside the video, it is copied into originals
          // under a thumbnail name and rendered into the thumbnails folder.
          File thumbnail = FileUtils.findThumbnail(file.getParentFile(), file.getName());

          if (thumbnail != null) {

            String thumbnailName = FileUtils.getThumbnailName(filename);
            File thumbnailCopy = new File(origDir, thumbnailName);
            FileUtils.copyFile(thumbnail, thumbnailCopy);
            ImageHelper.createThumbnail(thumbnailCopy, new File(thumbsDir, thumbnailName), site);
          }
          addMediaElement(file, filename);

        } else {

          copyFile(file, new File(origDir, filename));
          addMediaElement(file, filename);
        }
      } catch (Exception e) {

        // A failing file is logged and skipped, and the loop carries on with the next one.
        progressListener.log(progressListener.INFO, "An error occured processing file '"+file.getName()+"': "+e.getMessage());
        e.printStackTrace();

      } finally {

        // Advancing in finally counts failed files too, so the bar still reaches its maximum.
        progressListener.advance();
      }
    }
    // On cancellation nothing from this run is added to the album, though files already written
    // stay on disk.
    if (! cancelled) {
      for (Element photo : (Vector<Element>) photos) {
        photoList.add(photo);
      }
      album.updateDates(site.getDateFormat());
    }
  }

  private void copyFile(final File f, final File t) throws Exception {

    // Worker.post runs the task on a separate thread and returns only when it ends, rethrowing any
    // exception the task throws.
    Worker.post(new Task() {
      public Object run() throws Exception {
        FileUtils.copyFile(f, t);
        return null;
      }
    });
  }

  private void addPhotoElement(File file, String filename) {

    Element photoEl = DocumentHelper.createElement("Photo");
    photoEl.addElement("filename").setText(filename);
    photoEl.addElement("caption");
    photoEl.addElement("aspect").setText(aspect);
    photoEl.addElement("orientation").setText(orientation);

    // exif, width and height come from the loadImage call for this same file.
    Date date = exif.getDateTimeOriginal();
    if (date != null) {
        photoEl.addElement("dateTaken").setText(""+date.getTime());
    }
    photoEl.addElement("dateModified").setText(""+file.lastModified());

    Element originalEl = photoEl.addElement("OriginalImage");
    originalEl.addElement("width").setText(""+width);
    originalEl.addElement("height").setText(""+height);

    Element detailEl = photoEl.addElement("Details");

    if (exif.hasData()) {
      // Only tags that are listed in ExifData.interestingTags and present in the file become Field
      // entries.
      for (int field: ExifData.interestingTags) {
        if (exif.hasTag(field)) {
          Element fieldEl = detailEl.addElement("Field");
          fieldEl.addElement("name").setText(exif.getTagName(field));
          fieldEl.addElement("value").setText(exif.getTagDescription(field));            
        }
      }
    }

    photos.addElement(photoEl);
  }

  private void addMediaElement(File file, String filename) {

    // The element name follows the type of the stored filename: video gives Video, and anything
    // else gives Sound.
    Element photoEl = DocumentHelper.createElement(mediaTypes.getFileType(filename).equals("video") ? "Video" : "Sound");
    photoEl.addElement("filename").setText(filename);
    photoEl.addElement("caption").addCDATA("");
    photoEl.addElement("fileSize").setText(""+file.length());
    photoEl.addElement("dateModified").setText(""+file.lastModified());

    photos.addElement(photoEl);
  }

  private void writeScaled(final File target, final double scale, final int qualType) throws Exception {

    try {
          Worker.post(new Task() {
              public Object run() throws Exception {     

                // With scaleMode 1, qualType picks the filter (1 for the display image, 0 for the
                // thumbnail). Any other mode subsamples both images.
                if (scaleMode == 1) {
                  if (qualType == 1) {
                    image = ImageHelper.scaleImage(image, scale);
                  } else {
                    image = ImageHelper.smoothScale(image, scale);
                  }
                } else {
                  image = ImageHelper.subsample(image, scale);
                }

                ImageHelper.saveJpeg(image, encodeParams, target);
                
                return null;
              }
          });
      } catch (IOException e) {
        // Only IOException is logged here. Other failures reach the per-file handler in
        // processFiles.
        progressListener.log(progressListener.INFO, "IO error while writing "+target.getAbsolutePath());
      }
  }

  public void loadImage(final File file) throws Exception {

    // Dropping the previous image before garbage collection frees its memory before the next file
    // is decoded.
    image = null;
    System.gc();

    Worker.post(new Task() {
      public Object run() throws Exception { 
        image = JAI.create("fileload", file.getAbsolutePath());
        // Dimensions are recorded from the decoded image for the OriginalImage element.
        height = image.getHeight();
        width = image.getWidth();
        exif = new ExifData(file);
        return null;
      }
    });
  }
}
