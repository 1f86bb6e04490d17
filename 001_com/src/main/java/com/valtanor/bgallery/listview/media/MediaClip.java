/*
 * Represents an audio or video clip in a gallery. Its type label is taken from the shared
 * ConfigManager, and its preview is a placeholder rather than a rendered frame.
 */
package com.valtanor.bgallery.listview.media;

import com.valtanor.bgallery.ConfigManager;
import com.valtanor.ui.imageloader.PlaceholderThumbnail;
import com.valtanor.ui.imageloader.Preview;

import java.io.File;

public class MediaClip extends MediaFile
{
	private ConfigManager detector = ConfigManager.getInstance();
	
	public MediaClip(File input) {
		super(input);
	}


	public Preview createPreview()
	{
		// Always a 500 by 500 placeholder thumbnail for this file.
		return new PlaceholderThumbnail(this, 500, 500);
	}


	/*
	 * (non-Javadoc)
	 * @see com.valtanor.bgallery.listview.media.MediaFile#getMediaType()
	 */
	@Override
	public String getMediaType()
	{
		// Sound is checked before video, so a file that matches both reads "Audio Clip"; a file
		// that matches neither reads "Unknown".
		if (detector.isSoundFile(this)) 
		{
			return "Audio Clip";
		}
		else if (detector.isVideoFile(this)) 
		{
			return "Video Clip";			
		}
		else 
		{
			return "Unknown";
		}
	}
	
}
