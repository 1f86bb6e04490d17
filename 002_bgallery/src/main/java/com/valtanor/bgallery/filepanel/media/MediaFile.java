/*
 * Base File type for gallery media, rebuilt from another File's absolute path.
 */
package com.valtanor.bgallery.filepanel.media;

import java.io.File;

public abstract class MediaFile extends File {

	public MediaFile(File parent) {
		super(parent.getAbsolutePath());
	}

	public abstract String getType();

}
