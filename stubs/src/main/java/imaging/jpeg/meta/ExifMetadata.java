/*
 * Stands in for the lossless-JPEG/EXIF library's imaging.jpeg.meta.ExifMetadata (used by
 * com.valtanor.util.RotatableImageFile), which no registry serves: the EXIF tags of a JPEG file, as read by
 * metadata-extractor.
 */
package imaging.jpeg.meta;

import com.drew.metadata.Directory;

public class ExifMetadata extends ImageMetadata {

	private final Directory directory;

	ExifMetadata(Directory directory) {
		this.directory = directory;
	}

	/**
	 * @param tag EXIF tag number
	 * @param mainImage ignored: tags are looked up in the main image's directories
	 * @return the tag, or null if the file does not have it
	 */
	public MetadataTag getTag(int tag, boolean mainImage) {
		return directory.containsTag(tag) ? new MetadataTag(directory.getObject(tag)) : null;
	}
}
