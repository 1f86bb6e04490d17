/*
 * Reads a JPEG's EXIF orientation as a rotation in degrees, and writes an orientation value back
 * into the file in place.
 */
package com.valtanor.util;

import imaging.config.ImageSettings;
import imaging.jpeg.meta.ExifMetadata;
import imaging.jpeg.meta.ImageMetadata;
import imaging.jpeg.meta.MenuAction;
import imaging.jpeg.meta.MetadataTag;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class RotatableImageFile extends MenuAction {
	
	public RotatableImageFile(File file) {
		super(file);
		// Because this field is static, creating any instance changes it for all other code that
		// reads it.
		ImageSettings.imageType = 2;
	}
	
	public int rotation() {
		
		int rotation = 0;
		return rotationFromMetadata(getMetadata());
	}
	
	public int exifOrientation(int value) {
		
		int orientation = 0;
		// Only 90, 180 and 270 map to a value; anything else, including 0, returns 0.
		switch (value) {
			case 90: orientation = 5; break;
			case 180: orientation = 6; break;
			case 270: orientation = 7; break;
		}
		return orientation;
	}
	
	public void rotateAndSave(int rotation) throws Exception {
		
		int orientation = exifOrientation(rotation);
		
		// Zero marks an unsupported rotation, so the message is printed and the file is not
		// touched.
		if (orientation == 0) {
			System.out.println("Error rotating image '" + file.getName() + "'");
		} else {
			/* Store the new orientation value in the metadata. */
			setEntry(orientation, 795);
			
			/* Write out the updated file. */
			FileOutputStream fos = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			write(bos);
			// Closing the buffered stream flushes it and closes the underlying file stream.
			bos.close();
		}
	}

	public void rotate() throws Exception {
		
		// For example, a stored orientation of 6 gives 90, which exifOrientation turns into 5
		// before saving.
		rotateAndSave(rotationFromMetadata(getMetadata()));
	}
	
	private int rotationFromMetadata(ImageMetadata data) {
		
		int rotation = 0;
		
		// Null or non-EXIF metadata, a missing tag or a null value all leave the rotation at 0.
		if (data != null && (data instanceof ExifMetadata)) {
			
			ExifMetadata exifData = (ExifMetadata) data;
			
			/* Determine current orientation via metadata. */
			MetadataTag orientTag = exifData.getTag(274, true);

			
			if (orientTag != null) {
				
				/* Convert the EXIF orientation value to a rotation in degrees:
				 * 6 -> 90, 3 -> 180, 8 -> 270, anything else -> 0.
				 */
				 
				Integer orientation = (Integer) orientTag.getValue(0);
				
				if (orientation != null) {
					switch (orientation) {
					
					case 6: rotation = 90; break;
					case 3: rotation = 180; break;
					case 8: rotation = 270; break;
					default: rotation = 0;
					}
				}
			}
		}
		
		return rotation;
	}
}
