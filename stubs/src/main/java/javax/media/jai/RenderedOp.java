/*
 * Stands in for JAI's javax.media.jai.RenderedOp (Java Advanced Imaging, which no registry serves): the result
 * of a JAI.create operation. Operations here run at once, so it simply holds the finished image.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;

public class RenderedOp extends PlanarImage {

	RenderedOp(BufferedImage image) {
		super(image);
	}

	/** A new image of the same pixels, which stays usable after this one is disposed. */
	public PlanarImage getNewRendering() {
		return new RenderedOp(image);
	}
}
