/*
 * Returns a bundled icon instead of decoding the file. The sound icon is used when ConfigManager
 * classes the name as sound, and the video icon for every other type, at the 128 or 48 variant
 * chosen by the size limits.
 */
package com.valtanor.ui.imageloader;

import com.valtanor.bgallery.ConfigManager;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class PlaceholderThumbnail extends AbstractImageLoader {
	
	private static Logger logger5 = Logger.getLogger( "MediaImageLoader" );

	public PlaceholderThumbnail( File file, int maxWidth, int maxHeight ) {
		super( file, maxWidth, maxHeight );
	}

	@Override
	public Image getImage() {
		BufferedImage img = null;
		// find out if its a sound file or video file
		String type = ConfigManager.getInstance().getFileType( file.getName() );
		// find out the size to display the icon for
		int sizeOfIcon = 48;
		// Both limits must exceed 300; a 400 by 250 box still gets the 48 variant, which for a
		// video type loads video48.png.
		if( maxHeight > 300 && maxWidth > 300 ) {
			sizeOfIcon = 128;
		}
		// load images from jar file
		String resource_name;
		if( type.equals( "sound" ) ) {
			resource_name = "/com/valtanor/ui/image/sound" + sizeOfIcon + ".png";
		} else {
			resource_name = "/com/valtanor/ui/image/video" + sizeOfIcon + ".png";
		}
		URL url = getClass().getResource( resource_name );
		// A read failure is logged and null is returned.
		try {
			img = ImageIO.read( url );
		} catch( IOException e ) {
			logger5.log( Level.SEVERE, "An error occured while loading image: "
					+ file.getPath(), e );
		}
		return img;
	}
}
