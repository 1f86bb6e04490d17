/*
 * Stands in for JAI's javax.media.jai.PlanarImage (Java Advanced Imaging, which no registry serves): an image
 * already decoded into a java.awt.image.BufferedImage, with the RenderedImage methods handed on to it.
 */
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Vector;

public abstract class PlanarImage implements RenderedImage {

	/** The pixels; null once disposed. */
	BufferedImage image;

	PlanarImage(BufferedImage image) {
		this.image = image;
	}

	/** Drops the pixels, so that they can be collected. */
	public void dispose() {
		// Once disposed, every RenderedImage method here throws NullPointerException; JAI's
		// PlanarImage still reports its size and layout after dispose.
		image = null;
	}

	public Vector<RenderedImage> getSources() {
		return null;
	}

	public Object getProperty(String name) {
		return image.getProperty(name);
	}

	public String[] getPropertyNames() {
		return image.getPropertyNames();
	}

	public ColorModel getColorModel() {
		return image.getColorModel();
	}

	public SampleModel getSampleModel() {
		return image.getSampleModel();
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	public int getMinX() {
		return image.getMinX();
	}

	public int getMinY() {
		return image.getMinY();
	}

	public int getNumXTiles() {
		return image.getNumXTiles();
	}

	public int getNumYTiles() {
		return image.getNumYTiles();
	}

	public int getMinTileX() {
		return image.getMinTileX();
	}

	public int getMinTileY() {
		return image.getMinTileY();
	}

	public int getTileWidth() {
		return image.getTileWidth();
	}

	public int getTileHeight() {
		return image.getTileHeight();
	}

	public int getTileGridXOffset() {
		return image.getTileGridXOffset();
	}

	public int getTileGridYOffset() {
		return image.getTileGridYOffset();
	}

	public Raster getTile(int tileX, int tileY) {
		return image.getTile(tileX, tileY);
	}

	public Raster getData() {
		return image.getData();
	}

	public Raster getData(Rectangle rect) {
		return image.getData(rect);
	}

	public WritableRaster copyData(WritableRaster raster) {
		return image.copyData(raster);
	}
}
