/*
 * Reads the whole image at url with ImageIO at full size and records its dimensions; the File
 * constructor reaches the same url through the superclass.
 */
package com.valtanor.ui.imageloader;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class ImageThumbnailLoader extends AbstractImageLoader {

	private static Logger logger4 = Logger.getLogger( "com.valtanor.ui.imagepanel" );

	public ImageThumbnailLoader( File file ) {
		super( file );
	}

	public ImageThumbnailLoader( URL url ) {
		super( url );
	}

	@Override
	public Image getImage() {
		Image image = null;
		try {
			image = ImageIO.read( url );
			// ImageIO.read returns null when no registered reader accepts the data, which leaves
			// width and height unchanged.
			if( image != null ) {
				width = image.getWidth( null );
				height = image.getHeight( null );
			}

		} catch( IOException e ) {
			logger4.log( Level.SEVERE,
					"Error in ThumbnailPanel.resize(): " + e.getMessage(), e );
		}
		return image;
	}
}
