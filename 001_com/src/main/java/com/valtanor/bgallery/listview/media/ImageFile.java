/*
 * Represents a gallery media file labelled "Image"; isImage asks the shared ConfigManager whether
 * this file is an image file.
 */
package com.valtanor.bgallery.listview.media;

import com.valtanor.bgallery.ConfigManager;

import java.io.File;

public class ImageFile extends MediaFile
{
	
	public ImageFile(File input) {
		super(input);
	}
	
	public boolean isImage() {
		return ConfigManager.getInstance().isImageFile(this);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.valtanor.bgallery.listview.media.MediaFile#getMediaType()
	 */
	@Override
	public String getMediaType()
	{
		return "Image";
	}

}
