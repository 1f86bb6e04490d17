package com.valtanor.bgallery.filepanel;

import com.valtanor.util.GalleryFiles;
import com.valtanor.bgallery.Settings;
import com.valtanor.bgallery.exif.ExifReader;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * RenameHelper manages the logic that collectively renames all files
 * for the Rename dialog.  It holds the name patterns, offset, etc.
 * needed by renameFile.
 */
public class RenameHelper {
    private int count = 0;
    private String formatPattern;
    private String dateFormat;
    private boolean useExifDate;
    private int hoursOffset;
    private String errorMessage;
    private String description;
    private static Logger log = Logger.getLogger("RenameHelper");

    public RenameHelper() {
    }

    /**
     * Performs renaming for all files.
     *
     * @param  files  the list of files to be renamed
     * @param  bPreviewOnly if true, files are not actually renamed and
     * the new file names are checked to verify that they are unique.
     *
     * @return true for successful rename, false otherwise
     */
    public boolean renameAll(ArrayList<File> files, boolean bPreviewOnly) {
        boolean rtn = true;

        //if this is part of the preview action, maintain the new names
        // for a post-run to make sure that all files are unique
        Vector<String> newNames = new Vector<String>();
        Vector<String> duplicateNames = new Vector<String>();

        //run through the array, rename every writable file
        // and increment the counter for each of them.
        count = 1;
        for (File currFile : files) {
            //make sure we have rights to edit the file
            if (!currFile.canWrite()) {
                continue;
            }
            String newName = renameFile(currFile, bPreviewOnly);
            count = count + 1;

            //track any duplicate file names
            if (bPreviewOnly) {
                // Exact, case-sensitive comparison; three files mapping to one name add two
                // entries to duplicateNames.
                if (newNames.contains(newName)) {
                    duplicateNames.addElement(newName);
                } else {
                    newNames.addElement(newName);
                }
            }
        }

        //check for duplicates
        if (duplicateNames.size() != 0) {
            rtn = false;
            errorMessage =
                "The selected filename format would result in one or more files\nhaving the same name.  Please adjust the format.";
        }

        return rtn;
    }

    /**
     * worker method for renaming single file
     * @param currFile file to rename
     * @param bPreviewOnly if true, make no changes and return new name
     * @return  newly assigned file name
     */
    private String renameFile(File currFile, boolean bPreviewOnly) {
        //create the replacement text for the datetime pattern
        String dateText = "";

        // Get the target date either from the exif data or the file itself
        Date lastModDate = null;
        if (useExifDate) {
            ExifReader exif = new ExifReader(currFile);
            lastModDate = exif.getDateTaken();
            // Falls back to the modification time when EXIF has no taken date.
            if (lastModDate == null) {
                log.info("Exif date not available- using last modified: " + currFile.getName());
                lastModDate = new Date(currFile.lastModified());
            }
        } else {
            lastModDate = new Date(currFile.lastModified());
        }

        //offset the time for this file according to the offset setting
        Date offsetDate = new Date(
        		lastModDate.getTime() + (3600000 * hoursOffset));

        // offsetDate adds 3600000 ms per hour, so an hoursOffset of -2 shifts by -7200000 ms; the
        // product is int, so offsets must stay within about ±596 hours.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        dateText = formatter.format(offsetDate);

        //get the file name and extension
        String fileName = (String) currFile.getName();
        // With no dot, lastIndexOf gives -1 and the whole name becomes the extension; "IMG_01.jpg"
        // gives "jpg" and "JPG".
        String oldExt =
            fileName.substring(fileName.lastIndexOf('.') + 1);
        String upperExt = oldExt.toUpperCase();
        String lowerExt = oldExt.toLowerCase();

        //format the counter as a three digit number
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumIntegerDigits(3);
        // A maximum of three digits drops the higher ones: 7 gives "007", 1000 gives "000".
        nf.setMaximumIntegerDigits(3);
        nf.setParseIntegerOnly(true);
        String cnt = nf.format((double) count);

        //the list of replacements needed for the new filename
        String newFileName =
        		GalleryFiles.replaceAll(formatPattern, "%date", dateText);
        newFileName =
        	GalleryFiles.replaceAll(newFileName, "%diz", description);
        newFileName = GalleryFiles.replaceAll(newFileName, "%cnt", cnt);
        newFileName = GalleryFiles.replaceAll(newFileName, "%ext", lowerExt);
        newFileName = GalleryFiles.replaceAll(newFileName, "%EXT", upperExt);

        //create the new file, renaming it currFile
        File destFile = new File(currFile.getParentFile(), newFileName);

        //update the file based on the results
        if (!bPreviewOnly) {
            // The new name stays in the file's original folder.
            currFile.renameTo(destFile);
        }
        return newFileName;
    }

    /**
     * defines the number of hours to offset for file dates
     * @param hrsOffset
     */
    public void setHoursOffset(int hrsOffset) {
        this.hoursOffset = hrsOffset;
    }

    public void setFormatPattern(String formatPattern) {
        this.formatPattern = formatPattern;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public void setUseExifDate(boolean b) {
        useExifDate = b;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the error or null if there is none
     */
    public String getError() {
        return errorMessage;
    }

    /**
     * Saves the current format related settings.
     */
    public void saveSettings() {
        Settings.getInstance().setRenamePattern( formatPattern);
        Settings.getInstance().setRenameDateFormat( dateFormat);
    }
}
