package com.valtanor.bgallery.listview.media;

import com.valtanor.util.FileUtils;

import java.io.File;

public class ImageFile extends MediaFile
{
	
	public ImageFile(File input) {
		super(input);
	}
	
	public boolean isImage() {
		return FileUtils.isImageFile(this);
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
