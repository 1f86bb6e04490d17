/*
 * Stands in for the lossless-JPEG/EXIF library's imaging.jpeg.meta.ImageMetadata (used by
 * com.valtanor.util.RotatableImageFile), which no registry serves: the metadata of an image file.
 */
package imaging.jpeg.meta;

public abstract class ImageMetadata {
}
