/*
 * Builds an image for JPEG files only, decoding whatever stream the K helper yields with a JPEG
 * ImageIO reader. Non-JPEG files and a null stream give null, and so does any failure, after it is
 * logged.
 */
package com.valtanor.ui.imageloader;

import A.A.A.K;

import com.valtanor.util.FileUtils;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class ImageThumbnail extends AbstractImageLoader {

	private static Logger logger3 = Logger.getLogger( "ExifImageLoader" );

	public ImageThumbnail( File file ) {
		super( file );
	}

	@Override
	public Image getImage() {
		BufferedImage img = null;
		if( !FileUtils.isJpeg( file ) ) {
			return img;
		}
		// read the thumbnail embedded in the JPEG file
		K mi = new K( file );
		try {
			mi.A( 2, true );
			InputStream is = mi.g();
			if( is != null ) {
				Iterator iterator = ImageIO.getImageReadersByFormatName( "jpg" );
				ImageReader reader = (ImageReader) iterator.next();
				ImageInputStream iis = ImageIO.createImageInputStream( is );
				reader.setInput( iis, true, true );
				img = reader.read( 0 );
				// The dimensions come from mi rather than from the decoded image, and are set only
				// after a successful read; otherwise they keep their earlier values.
				width = mi.X();
				height = mi.H();
				iis.close();
				reader.dispose();
			}
		} catch( Exception e ) {
			logger3.log( Level.SEVERE, "An error occured while loading image: "
					+ file.getPath(), e );
		}
		return img;
	}
}
