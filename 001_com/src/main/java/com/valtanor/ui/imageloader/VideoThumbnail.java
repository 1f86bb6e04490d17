package com.valtanor.ui.imageloader;

import com.valtanor.bgallery.ConfigManager;
import com.valtanor.util.FileUtils;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class VideoThumbnail extends AbstractImageLoader {

	private static Logger logger2 = Logger.getLogger( "SubsamplingImageLoader" );

	public VideoThumbnail( File file, int maxWidth, int maxHeight ) {
		// From here file is the matching thumbnail, or null if none exists; url still points at
		// the original file.
		super( file, maxWidth, maxHeight );
		this.file = findThumbnail( file );
	}

	@Override
	public Image getImage() {
		BufferedImage overlayImg = null;
		// No thumbnail found, so there is nothing to show.
		if( file == null ) {
			return null;
		}
		BufferedImage img = null;
		try {
			// If read returns null, getWidth throws, and the catch logs it and returns null.
			BufferedImage bi = ImageIO.read( file );
			// resize the image
			int iWidth = bi.getWidth();
			int iHeight = bi.getHeight();
			// Same +1 fit rule as ThumbnailView. These locals hide the fields, so width and height
			// stay 0.
			double scaleV = (double) ( maxHeight + 1 ) / iHeight;
			double scaleH = (double) ( maxWidth + 1 ) / iWidth;
			double scale = ( scaleV < scaleH ) ? scaleV : scaleH;
			int width = (int) ( scale * iWidth );
			int height = (int) ( scale * iHeight );
			if( height == 0 ) {
				height = 1;
			}
			// The thumbnail is only scaled down; one that already fits gets the overlay drawn
			// straight onto it.
			if( iHeight > maxHeight || iWidth > maxWidth ) {
				overlayImg = new BufferedImage( width, height,
						BufferedImage.TYPE_INT_RGB );
				// draw the image to a buffered image
				Graphics2D g = overlayImg.createGraphics();
				g.setRenderingHint( RenderingHints.KEY_RENDERING,
						RenderingHints.VALUE_RENDER_SPEED );
				g.drawImage( bi, 0, 0, width, height, null );
				g.dispose();
			} else {
				overlayImg = bi;
			}
			// draw thumb indicator image
			drawVideoOverlay( overlayImg );
		} catch( Exception e ) {
			logger2.log( Level.SEVERE, "An error occured while loading image: "
					+ file.getPath(), e );
		}
		return overlayImg;
	}

	/**
	 * Find the thumbnail for a file using the base file name without extension
	 * 
	 * @param file
	 *            - the file to find a thumb for
	 * @return the thumbnail file, or null if none is found
	 */
	File findThumbnail( File file ) {
		File thumbFile = null;
		String baseName = FileUtils.getBaseName( file );
		if( baseName == null ) {
			return null;
		}
		File parentFolder = file.getParentFile();
		File[] thisFolder = parentFolder.listFiles();
		// Takes the first file in listing order with the same base name and the "video thumbnail"
		// type; listFiles gives no fixed order.
		for( File f : thisFolder ) {
			String thisBaseName = FileUtils.getBaseName( f );
			if( thisBaseName != null && baseName.equals( thisBaseName ) ) {
				// check if the file is a thumbnail
				if( ConfigManager.getInstance().getFileType( f.getName() )
						.equals( "video thumbnail" ) ) {
					thumbFile = f;
					break;
				}
			}
		}
		return thumbFile;
	}

	/**
	 * Draws onto buff in place, with the top-left at x 3 and 47 pixels above the bottom. Failures
	 * are logged as a warning so the thumbnail is still returned.
	 */
	public void drawVideoOverlay( BufferedImage buff ) {
		try {
			// Create the image to be drawn for the overlay
			Image videoImg = FileUtils
					.loadImage( "/com/valtanor/ui/image/video_transparent.png" );
			// Position at bottom left corner of thumbnail
			int x = 3;
			int y = buff.getHeight() - 44 - 3;
			Graphics g = buff.getGraphics();
			g.drawImage( videoImg, x, y, null );

			g.dispose();
		} catch( Exception e ) {
			logger2.log( Level.WARNING, "Error drawing video thumbnail", e );
		}
	}
}
