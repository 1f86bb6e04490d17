package com.valtanor.bgallery.listview.media;

import java.io.File;

/**
 * Subclass of {@link File} that represents a media file used in a gallery
 * album.  Examples include an image file, a movie file, and others.
 */
public abstract class MediaFile extends File
{
	
	/**
	 * Keeps only the absolute path, so a relative input is resolved against the current directory
	 * at construction.
	 */
	public MediaFile(File input) {
		super(input.getAbsolutePath());
	}

	/**
	 * Returns the type of media that this instance represents.
	 * @return the media type description
	 */
	public abstract String getMediaType();
}
