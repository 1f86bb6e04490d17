/*
 * Decodes an image file through an ImageIO reader chosen by the file extension. For large images
 * it reads only every nth pixel, so the result comes out near the maxWidth by maxHeight box. It
 * records the full source dimensions, not the decoded ones, and returns null after logging any
 * failure, including the case where no reader exists for the extension.
 */
package com.valtanor.ui.imageloader;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class ImageLoader extends AbstractImageLoader {
	
	private static Logger logger6 = Logger.getLogger( "SubsamplingImageLoader" );

	public ImageLoader( File file, int maxWidth, int maxHeight ) {
		super( file, maxWidth, maxHeight );
	}

	@Override
	public Image getImage() {
		BufferedImage img = null;
		// Get the file extension
		String filename = file.getName();
		// With no dot, lastIndexOf gives -1, so the whole file name is used as the format name.
		String fileExtension = filename
				.substring( filename.lastIndexOf( "." ) + 1 );
		try {
			Iterator iterator = ImageIO
					.getImageReadersByFormatName( fileExtension );
			ImageReader reader = (ImageReader) iterator.next();
			ImageInputStream iis = ImageIO.createImageInputStream( file );
			reader.setInput( iis, true, true );
			// get the dimension of the reader
			height = reader.getHeight( 0 );
			width = reader.getWidth( 0 );
			int sampling = 1;
			// Subsampling applies only when width is at least 800 and height at least 600;
			// otherwise the tighter ratio picks the side to divide. For example, 3000 wide by 4000
			// high into 400 by 300 gives 0.075 < 0.133, so sampling is 4000 / 300 = 13 by integer
			// division.
			if( width < 800 || height < 600 ) {
				// no need to subsample small images
				sampling = 1;
			} else {
				// find out the maximum scale amount and scale by that
				if( ( (double) maxHeight / height ) < ( (double) maxWidth / width ) ) {
					sampling = height / maxHeight;
				} else {
					sampling = width / maxWidth;
				}
				// never subsample by less than one
				if( sampling < 1 ) {
					sampling = 1;
				}
			}
			// decode the file
			ImageReadParam irp = reader.getDefaultReadParam();
			irp.setSourceSubsampling( sampling, sampling, 0, 0 );
			img = reader.read( 0, irp );
			iis.close();
			reader.dispose();
		} catch( Exception e ) {
			logger6.log( Level.SEVERE, "An error occured while loading image: "
					+ file.getPath(), e );
		}
		return (Image) img;
	}
}
