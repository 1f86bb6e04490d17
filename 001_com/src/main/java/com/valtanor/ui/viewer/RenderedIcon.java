/*
 * Wraps a RenderedImage as a Swing Icon, shown at the image's own pixel size.
 */
package com.valtanor.ui.viewer;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.RenderedImage;

import javax.swing.Icon;

/**
 * Icon that paints a rendered image.
 */
public class RenderedIcon implements Icon {

	private RenderedImage image;

	public RenderedIcon( RenderedImage image ) {
		this.image = image;
	}

	public RenderedImage getImage() {
		return image;
	}

	/**
	 * Draws the image with its origin moved to (x, y) by a translation transform; this needs a
	 * Graphics2D.
	 */
	@Override
	public void paintIcon( Component c, Graphics g, int x, int y ) {
		( (Graphics2D) g ).drawRenderedImage( image, AffineTransform.getTranslateInstance( x, y ) );
	}

	@Override
	public int getIconWidth() {
		// The icon size is the image size, with no scaling.
		return image.getWidth();
	}

	@Override
	public int getIconHeight() {
		return image.getHeight();
	}
}
