package com.valtanor.bgallery.image;

import com.valtanor.util.FileUtils;
import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.exif.ExifDirectory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the EXIF directory of one file. The directory stays null when the file is not a JPEG, has
 * no EXIF tags, or could not be read.
 */
public class ExifData {

  private Directory directory = null;
  private static Logger logger = Logger.getLogger("ExifData");

  public ExifData(File file) {

    try {
        if (FileUtils.isJpeg(file)) {
          directory = JpegMetadataReader.extractMetadataFromJpegSegmentReader(new com.drew.imaging.jpeg.JpegSegmentReader(file)).getDirectory(ExifDirectory.class);
          // An empty directory is treated like a missing one, so hasData() and
          // getDateTimeOriginalString() only need a null check.
          if (directory.getTagCount() == 0) {
            directory = null;
          }
        }
      } catch (Exception e) {
        directory = null;
      }
  }

  public boolean hasData() {
    return (directory == null || directory.getTagCount() == 0) ? false : true;
  }
  
  public boolean hasTag(int type) {
    return directory.containsTag(type);
  }

  public String getTagName(int type) {
    return directory.getTagName(type);
  }

  /**
   * Gives an empty string instead of throwing when no description can be produced.
   */
  public String getTagDescription(int type) {

    String s = "";    
    
    try {
      s = directory.getDescription(type);
    } catch (Exception e) {}   

    return s;
  }

  public Date getDateTimeOriginal() {

    Date date = null;
    String sdate = getDateTimeOriginalString();

    try {
      // EXIF date strings use the "yyyy:MM:dd HH:mm:ss" layout. An empty string yields null
      // without logging a warning.
      date = sdate.equals("") ? null : (new SimpleDateFormat ("yyyy:MM:dd HH:mm:ss")).parse(sdate);
    } catch (Exception e) {
      logger.warning("Unparsable date: getDateTimeOriginal()");
    }

    return date;
  }

  /**
   * Never returns null. A missing directory, a missing tag or a read error all give "".
   */
  public String getDateTimeOriginalString() {

    String s = "";

    try {
      if (directory != null) {
        s = directory.getString(ExifDirectory.TAG_DATETIME_ORIGINAL);
      }

      if (s == null) {
        s = "";
      }
    } catch (Exception e) {
      logger.log(Level.WARNING, "Error getting original EXIF datetime", e);
    }

    return s;
  }

  /**
   * The order in this list sets the order of Field entries under a photo's Details.
   */
  public static ArrayList<Integer> interestingTags = new ArrayList<Integer> ();

  static {
      interestingTags.add(ExifDirectory.TAG_MAKE);
      interestingTags.add(ExifDirectory.TAG_MODEL);
      interestingTags.add(ExifDirectory.TAG_DATETIME_ORIGINAL);
      // shutter speed
      interestingTags.add(37377);
      // aperture
      interestingTags.add(37378);
      interestingTags.add(ExifDirectory.TAG_FLASH);
      interestingTags.add(ExifDirectory.TAG_FOCAL_LENGTH);
      interestingTags.add(ExifDirectory.TAG_EXPOSURE_BIAS);
      // subject distance
      interestingTags.add(37382);
      interestingTags.add(ExifDirectory.TAG_METERING_MODE);
  }
}
