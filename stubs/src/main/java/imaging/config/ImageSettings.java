/*
 * Stands in for the lossless-JPEG/EXIF library's imaging.config.ImageSettings (used by
 * com.valtanor.util.RotatableImageFile), which no registry serves: its global image-type setting.
 */
package imaging.config;

public class ImageSettings {

	public static int imageType;
}
