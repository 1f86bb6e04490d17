/*
 * Stands in for the lossless-JPEG/EXIF library's imaging.jpeg.meta.MetadataTag (used by
 * com.valtanor.util.RotatableImageFile), which no registry serves: the value(s) of one EXIF tag.
 */
package imaging.jpeg.meta;

import java.lang.reflect.Array;

public class MetadataTag {

	private final Object value;

	MetadataTag(Object value) {
		this.value = value;
	}

	/** @return value number index (an Integer for a number tag), or null if there is none */
	public Object getValue(int index) {
		if (value != null && value.getClass().isArray()) {
			return index < Array.getLength(value) ? Array.get(value, index) : null;
		}
		return index == 0 ? value : null;
	}
}
