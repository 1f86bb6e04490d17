/*
 * Stands in for JAI's javax.media.jai.TiledImage (Java Advanced Imaging, which no registry serves): a writable
 * copy of an image that can be drawn on.
 */
package javax.media.jai;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;

public class TiledImage extends PlanarImage {

	/**
	 * @param source the image to copy
	 * @param share ignored: the pixels are always copied, so drawing leaves the source as it was
	 */
	public TiledImage(RenderedImage source, boolean share) {
		super(copy(source));
	}

	public Graphics2D createGraphics() {
		return image.createGraphics();
	}

	private static BufferedImage copy(RenderedImage source) {
		ColorModel cm = source.getColorModel();
		// One tile at 0,0 here; JAI's TiledImage keeps the source's origin and tile grid.
		WritableRaster raster = cm.createCompatibleWritableRaster(source.getWidth(), source.getHeight());
		source.copyData(raster);
		return new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), null);
	}
}
