/*
 * Shared state for the Preview implementations: a source file or URL, optional size limits, and
 * the width and height that each subclass's getImage fills in. Because of that, the getters return
 * 0 until getImage has run.
 */
package com.valtanor.ui.imageloader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractImageLoader implements Preview {

	protected int width;
	protected int height;
	protected URL url;
	protected File file;
	protected int maxWidth;
	protected int maxHeight;

	private static Logger logger = Logger
			.getLogger( "AbstractImageLoader" );

	public AbstractImageLoader( File file ) {
		this.file = file;
		try {
			// If the conversion fails, the error is logged and url stays null.
			url = file.toURL();
		} catch( MalformedURLException e ) {
			logger.log( Level.SEVERE,
					"An error occured creating url for: " + file.getPath(), e );
		}
	}

	public AbstractImageLoader( URL url ) {
		this.url = url;
	}

	/**
	 * The limits stay 0 unless this constructor is used.
	 */
	public AbstractImageLoader( File file, int maxWidth, int maxHeight ) {
		this( file );
		this.maxHeight = maxHeight;
		this.maxWidth = maxWidth;
	}

	@Override
	public int getHeight() {
		return this.height;
	}

	@Override
	public int getWidth() {
		return this.width;
	}
}
