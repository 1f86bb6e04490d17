/*
 * Stands in for the lossless-JPEG/EXIF library's JPEG reader under its obfuscated name A.A.A.K (used by
 * com.valtanor.ui.imageloader.ImageThumbnail), which no registry serves: reads, through metadata-extractor,
 * the thumbnail embedded in a JPEG's EXIF and the size of the main image.
 */
package A.A.A;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.imaging.jpeg.JpegSegmentReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifDirectory;
import com.drew.metadata.jpeg.JpegDirectory;

import imaging.jpeg.lossless.RotationException;

public class K {

	private final File file;
	private byte[] thumbnail;
	private int width;
	private int height;

	public K(File file) {
		this.file = file;
	}

	/**
	 * Reads the file's header.
	 *
	 * @param level how much to read (2 = the header); the header is all there is to read here
	 * @param keepAppxs ignored
	 */
	public void A(int level, boolean keepAppxs) throws RotationException {
		try {
			Metadata metadata = JpegMetadataReader.extractMetadataFromJpegSegmentReader(new JpegSegmentReader(file));
			ExifDirectory exif = (ExifDirectory) metadata.getDirectory(ExifDirectory.class);
			thumbnail = exif.containsThumbnail() ? exif.getThumbnailData() : null;
			JpegDirectory jpeg = (JpegDirectory) metadata.getDirectory(JpegDirectory.class);
			width = jpeg.getImageWidth();
			height = jpeg.getImageHeight();
		} catch (Exception e) {
			throw new RotationException("Unable to read " + file, e);
		}
	}

	/** @return the EXIF thumbnail (JPEG data), or null if the file has none */
	public InputStream g() {
		return thumbnail == null ? null : new ByteArrayInputStream(thumbnail);
	}

	/** @return the width of the main image */
	public int X() {
		return width;
	}

	/** @return the height of the main image */
	public int H() {
		return height;
	}
}
