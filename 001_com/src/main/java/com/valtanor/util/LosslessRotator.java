package com.valtanor.util;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.imaging.jpeg.JpegSegmentReader;
import com.drew.metadata.Directory;
import com.drew.metadata.exif.ExifDirectory;
import com.valtanor.bgallery.image.ImageHelper;

import imaging.jpeg.lossless.RotationException;

import java.awt.Rectangle;
import java.io.File;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.operator.TransposeDescriptor;

/**
 * Rotates JPEG photos, and tells the rotation a photo needs from its EXIF
 * orientation (tag 274). Lossless transforms are not available, so
 * {@link #checkRotation(int, Rectangle)} always answers "not possible" and a
 * rotation re-encodes the photo; the re-encoded file carries no EXIF
 * orientation, so it shows upright.
 */
public class LosslessRotator {

	private File file;
	private int orientation = 1;

	public LosslessRotator(File file) {
		this.file = file;
	}

	/**
	 * Reads the photo's EXIF orientation.
	 * 
	 * @param level how much to read (2 = header, 3 = all); the header is all
	 * that is needed here
	 * @param keepMarkers ignored
	 */
	public void configure(int level, boolean keepMarkers) throws RotationException {
		try {
			Directory exif = JpegMetadataReader.extractMetadataFromJpegSegmentReader(
					new JpegSegmentReader(file)).getDirectory(ExifDirectory.class);
			orientation = exif.containsTag(ExifDirectory.TAG_ORIENTATION)
					? exif.getInt(ExifDirectory.TAG_ORIENTATION) : 1;
		} catch (Exception e) {
			throw new RotationException("Unable to read " + file.getPath(), e);
		}
	}

	/**
	 * @return the clockwise rotation in degrees (0, 90, 180 or 270) that shows
	 * the photo upright, from its EXIF orientation
	 */
	public int getSuggestedRotation() {
		switch (orientation) {
			case 6: return 90;
			case 3: return 180;
			case 8: return 270;
			default: return 0;
		}
	}

	/**
	 * @return the transform code for a clockwise rotation by the given degrees
	 */
	public int toRotationCode(int degrees) {
		return degrees / 90;
	}

	/**
	 * @return 0 if the transform can be done losslessly; never, here
	 */
	public int checkRotation(int code, Rectangle bounds) {
		return 1;
	}

	/**
	 * Rotates the photo clockwise by the given degrees (90, 180 or 270) and
	 * rewrites it as a JPEG.
	 */
	public void rotate(int degrees) throws RotationException {
		try {
			PlanarImage image = JAI.create("fileload", file.getAbsolutePath());
			image = JAI.create("Transpose", image, degrees == 90 ? TransposeDescriptor.ROTATE_90
					: degrees == 180 ? TransposeDescriptor.ROTATE_180 : TransposeDescriptor.ROTATE_270);
			ImageHelper.saveJpeg(image, 85f, file);
		} catch (Exception e) {
			throw new RotationException("Unable to rotate " + file.getPath(), e);
		}
	}

	/**
	 * Rotates the photo by its suggested rotation, if it needs one.
	 */
	public void applyRotation() throws RotationException {
		int degrees = getSuggestedRotation();
		if (degrees > 0) {
			rotate(degrees);
		}
	}
}
