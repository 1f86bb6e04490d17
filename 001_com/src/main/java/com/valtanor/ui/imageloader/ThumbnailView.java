package com.valtanor.ui.imageloader;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Panel that presents an image scaled to fit. The rendering is not done within
 * the paintComponent method of this class. The scaled image is instead
 * rendered into a buffer when an image is loaded, and paintComponent only
 * draws that buffer. This class is merely to do an efficient scale and
 * presentation of an image.
 */
public class ThumbnailView extends JPanel {

	/**
	 * buffer holding the rectangle that will be drawn.
	 */
	private BufferedImage buffer = null;
	private Preview loader = null;
	private boolean forceScale = false;

	public ThumbnailView() {
		super();
	}

	public ThumbnailView( Preview pl ) {
		super();
		loader = pl;
		setOpaque( true );
	}

	/**
	 * Render the loaded image.
	 * 
	 * @param img
	 *            - the loaded image
	 * @return true if the image should be painted immediately
	 */
	public boolean renderImage( Image img ) {
		// Falls back to the preferred size before layout. If both sizes are empty it returns false
		// and keeps the old buffer.
		Dimension dim = getSize();
		int height = dim.height;
		int width = dim.width;
		if( height < 1 || width < 1 ) {
			// try preferredsize
			dim = getPreferredSize();
			height = dim.height;
			width = dim.width;
			if( height < 1 || width < 1 ) {
				return false;
			}
		}
		// nothing to render without an image
		if( img == null ) {
			return false;
		} else {
			// use an ARGB buffer so the image becomes transparent
			buffer = new BufferedImage( width, height,
					BufferedImage.TYPE_INT_ARGB );
		}
		// find out if the image needs scaling down or not
		int iHeight = img.getHeight( null );
		int iWidth = img.getWidth( null );
		// forceScale sends even small images through the scaled path, which can enlarge them to
		// fit.
		if( iHeight <= height && iWidth <= width && !forceScale ) {
			// no need to scale
			int x = 0, y = 0;
			if( iWidth < width ) {
				// Centres the image: a 150x60 image in a 200x100 panel is drawn at (25, 20).
				x = ( width - iWidth ) / 2;
			}
			if( iHeight < height ) {
				y = ( height - iHeight ) / 2;
			}
			Graphics2D g = buffer.createGraphics();
			// paint background colour
			if( isOpaque() ) {
				g.setColor( getBackground() );
				g.fillRect( 0, 0, width, height );
			}
			g.drawImage( img, x, y, null );
			g.dispose();
			repaint();
		} else {
			// find out what scale to load the image at
			double scaleV = (double) ( height + 1 ) / iHeight;
			double scaleH = (double) ( width + 1 ) / iWidth;
			double scale = ( scaleV < scaleH ) ? scaleV : scaleH;
			int fWidth = (int) ( scale * iWidth );
			int fHeight = (int) ( scale * iHeight );
			// A very wide image can round its height to 0, which BufferedImage rejects.
			if( fHeight == 0 ) {
				fHeight = 1;
			}
			// draw the image to a buffered image
			BufferedImage scaled = new BufferedImage( fWidth, fHeight,
					BufferedImage.TYPE_INT_RGB );
			Graphics2D g = scaled.createGraphics();
			g.setRenderingHint( RenderingHints.KEY_RENDERING,
					RenderingHints.VALUE_RENDER_SPEED );
			g.drawImage( img, 0, 0, fWidth, fHeight, null );
			int x = 0, y = 0;
			if( fWidth < width ) {
				x = ( width - fWidth ) / 2;
			}
			if( fHeight < height ) {
				y = ( height - fHeight ) / 2;
			}
			Graphics2D g2 = buffer.createGraphics();
			// paint background colour
			if( isOpaque() ) {
				g2.setColor( getBackground() );
				g2.fillRect( 0, 0, width, height );
			}
			g2.drawImage( scaled, x, y, null );
			g2.dispose();
			repaint();
		}
		// Flushes the caller's image, which is not used again after drawing into the buffer.
		img.flush();
		img = null;
		return true;
	}

	/**
	 * Clear any previously drawn images and prepare the buffer for the next
	 * image.
	 */
	public void clearBuffer() {
		// A panel with no size yet keeps its current buffer.
		Dimension dim = getSize();
		int height = dim.height;
		int width = dim.width;
		if( height < 1 || width < 1 ) {
			return;
		}
		buffer = null;
		validate();
		repaint();
	}

	@Override
	public void paintComponent( Graphics g ) {
		if( buffer != null ) {
			if( isOpaque() ) {
				// draw the image, the loader has a background colour to use
				g.drawImage( buffer, 0, 0, getBackground(), this );
			} else {
				g.drawImage( buffer, 0, 0, this );
			}
		}
	}

	/**
	 * Stops at the first loader that renders. If the panel has no size, every loader is tried, and
	 * the last one stays as the loader.
	 */
	public void loadFirst( Preview[] pLoaders ) {
		// try each loader until you get to the first one that doesn't fail
		for( Preview pl : pLoaders ) {
			if( loadImage( pl ) ) {
				break;
			}
		}
	}

	/**
	 * public method for registering a new loader to load an image and
	 * display. The rendering of the image occurs in this method as a single
	 * step.
	 * 
	 * @param newPl
	 *            - the loader to use
	 * @return true if the image was rendered
	 */
	public boolean loadImage( Preview newPl ) {
		// add the loader
		loader = newPl;

		// Runs getImage on every call, so the image is decoded again each time.
		return renderImage( loader.getImage() );
	}

	/**
	 * force the panel to reload and draw the loader it's holding.
	 */
	public void refresh() {
		loadImage( loader );
	}

	/**
	 * get the loader assigned to this panel.
	 * 
	 * @return assigned loader
	 */
	public Preview getLoader() {
		return loader;
	}

	public BufferedImage getBuffer() {
		return buffer;
	}

	public void setForceScale( boolean forceScale ) {
		this.forceScale = forceScale;
	}
}
