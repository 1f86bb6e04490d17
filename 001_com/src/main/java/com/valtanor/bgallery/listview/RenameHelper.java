package com.valtanor.bgallery.listview;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Logger;

import com.valtanor.util.FileUtils;
import com.valtanor.bgallery.ConfigManager;
import com.valtanor.bgallery.image.ExifData;

/**
 * Class to help with renaming bulk files.
 */
public class RenameHelper {
	private String format;
	private String dateFormat;
	private boolean useExifDate;
	private int hoursOffset;
	private String errorMessage;
	private String description;

	// Sequence counter
	private int count = 0;

	private static Logger log = Logger.getLogger("RenameHelper");

	private ConfigManager settings = ConfigManager.getInstance();

	/** 
	 * Rename all files in specified list to current specifications.
	 * 
	 * @param	files	List of file objects to rename
	 * @param doTestOnly If you just want to see if all files can be renamed without error
	 * @return				false if the format would give two files the same name
	 */
	public boolean renameAll(ArrayList<File> files, boolean doTestOnly) {
		boolean rc = true;
		Vector<String> masterList = new Vector<String>();
		Vector<String> errList = new Vector<String>();
		// The sequence starts at 1 and advances for every writable file. Files that cannot be
		// written are skipped and use no number.
		count = 1;
		for(File file: files) {
			if(!file.canWrite()) {
				continue;
			}
			// Duplicate names are only detected in a test run; a real run renames and returns
			// true. Each repeat of a name is added to errList again.
			String rawName = renameFile(file, doTestOnly);
			count++;
			if(doTestOnly) {
				if(masterList.contains(rawName)) {
					errList.addElement(rawName);
				}
				else {
					masterList.addElement(rawName);
				}
			}
		}
		if(errList.size() != 0) {
			rc = false;
			errorMessage = "The selected filename format would result in one or more files\n" +
			"having the same name.  Please adjust the format.";
		}
		return rc;
	}

	private String renameFile(File file, boolean doTestOnly) {
		Date modDate = null;
		String newName = "";
		ExifData myExifData = null;

		if(useExifDate) {
			// Get date from EXIF data.  If none, use last modified.
			myExifData = new ExifData(file);
			modDate = myExifData.getDateTimeOriginal();
			if(modDate == null) {
				log.info("Exif date not available- using last modified: " + file.getName());
				modDate = new Date(file.lastModified());
			}
		}
		else {
			/*
			 * Otherwise use file's last modified date.
			 */
			modDate = new Date(file.lastModified());
		}

		// Add fudge factor to modified date
		modDate = new Date(modDate.getTime() + (3600 * 1000 * hoursOffset));

		// Substitute date in name.
		SimpleDateFormat fmt = new SimpleDateFormat(dateFormat);
		// modDate already includes hoursOffset, so an offset of -5 turns 13:00 into 08:00 before
		// formatting.
		String dateString = fmt.format(modDate);
		String oldName = file.getName();

		// Text after the last dot. A name without a dot gives the whole name.
		String extension = oldName.substring(oldName.lastIndexOf('.') + 1);
		String upperExtension = extension.toUpperCase();
		String lowerExtension = extension.toLowerCase();

		// Substitute sequence count in name.
		NumberFormat formatter = NumberFormat.getInstance();
		// Exactly three digits: 7 becomes 007, and 1234 keeps only its last three digits, 234.
		formatter.setMinimumIntegerDigits(3);
		formatter.setMaximumIntegerDigits(3);
		formatter.setParseIntegerOnly(true);
		String countStr = formatter.format((double) count);

		/*
		 * Replace all tags in our format with data we've 
		 * accumulated.  Add any miscellaneous tags in
		 * between the calls to replace().
		 */
		newName = FileUtils.replace(
				FileUtils.replace(
						FileUtils.replace(
								FileUtils.replace(
										FileUtils.replace(format, "%date", dateString), 
										"%diz", description), 
								"%cnt", countStr), 
						"%ext", lowerExtension),
				"%EXT", upperExtension);

		// Tags were replaced in the order %date, %diz, %cnt, %ext, %EXT, so tag text inside the
		// date or description is replaced by the later steps.
		File newFile = new File(file.getParentFile(), newName);
		if(!doTestOnly) {
			// Rename the data file.
			file.renameTo(newFile);

			/*
			 * Rename associated thumbnail if it's a video file.
			 */
			if(settings.isVideoFile(file)) {
				// file still names the old path after renameTo, so its base name still matches the
				// thumbnail, which has not been renamed yet.
				File thumbNail = findVideoThumbnail(file);
				if(thumbNail != null && thumbNail.canWrite()) {
					String fileExtension = FileUtils.getExtension(thumbNail);
					String upperFileExtension = fileExtension.toUpperCase();
					String lowerFileExtension = fileExtension.toLowerCase();

					// Substitute details in name, using the thumbnail's extension
					newName = FileUtils.replace(
							FileUtils.replace(
									FileUtils.replace(
											FileUtils.replace(
													FileUtils.replace(format, "%date", dateString), 
													"%diz", description), 
											"%cnt", countStr), 
									"%ext", lowerFileExtension),
							"%EXT", upperFileExtension);

					// The thumbnail gets the same name as the video apart from its own extension.
					File thumbNailNewFile = new File(thumbNail.getParentFile(), newName);

					thumbNail.renameTo(thumbNailNewFile);
				}
			}
		}

		return newName;
	}

	File findVideoThumbnail(File file) {
		File rc = null;
		String mark = FileUtils.getBaseName(file);
		// Without a base name no candidate can match.
		if(mark == null) {
			return null;
		}
		File[] dirList = file.getParentFile().listFiles();

		// Returns the first file in the listing with the same base name and the type "video
		// thumbnail". The listing order is not specified.
		for(File candidate: dirList) {
			// If we don't have files with same mark then no match.
			String compare = FileUtils.getBaseName(candidate);
			if(compare == null) {
				continue;
			}

			/*
			 * Compare the two marker strings.
			 */
			if(mark.equals(compare) && ConfigManager.getInstance().getFileType(candidate.getName()).equals("video thumbnail")) {
				rc = candidate;
				break;
			}
		}
		return rc;
	}

	/** 
	 * Adjustment for date when renaming files.
	 * <p> 
	 * Specify a date offset in hours.  Positive numbers add to
	 * the date, negative numbers subtract.
	 * 
	 * @param	hours		Number of hours difference from file's date
	 */
	public void setHoursOffset(int hours) {
		hoursOffset = hours;
	}

	/**
	 * Set file name format.
	 * 
	 * @param	newFormat		New filename format.
	 */
	public void setFormat(String newFormat) {
		format = newFormat;
	}

	/**
	 * Set Java date-time (SimpleDateFormat) format string.
	 * This is used to format date-time information in the file name. 
	 * 
	 * @param	newFormat		New date format.
	 */
	public void setDateFormat(String newFormat) {
		dateFormat = newFormat;
	}

	/**
	 * Set flag whether to retrieve the EXIF date when renaming files. 
	 * EXIF data is used if available, otherwise file's last modified date.
	 * 
	 * @param	newStatus		true if we are to use EXIF date.
	 */
	public void setUseExifDate(boolean newStatus) {
		useExifDate = newStatus;
	}

	/**
	 * Set description to use for renamed file.
	 * 
	 * @param		newDescription		New description text.
	 */
	public void setDescription(String newDescription) {
		description = newDescription;
	}

	/**
	 * Retrieve error message resulting from operation.
	 * 
	 * @return	String containing error message.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Save settings for rename operation.
	 */
	public void saveSettings() {
		// Only the name and date formats are stored. The offset, EXIF flag and description are
		// not.
		ConfigManager.getInstance().setFilenameFormat(format);
		ConfigManager.getInstance().setDateFormat(dateFormat);
	}
}
