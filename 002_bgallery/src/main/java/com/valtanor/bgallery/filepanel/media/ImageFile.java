/*
 * Media file whose type is always "Image"; isImage hands the real content test to GalleryFiles.
 */
package com.valtanor.bgallery.filepanel.media;

import com.valtanor.util.GalleryFiles;

import java.io.File;

public class ImageFile extends MediaFile {

	public ImageFile(File parent) {
		super(parent);
	}

	public boolean isImage() {
		return GalleryFiles.isImage(this);
	}

	public String getType() {
		return "Image";
	}
}
