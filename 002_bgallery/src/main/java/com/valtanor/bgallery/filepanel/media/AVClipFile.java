/*
 * Wraps a file as an audio or video clip: the shared Settings instance classifies it, and its
 * preview is a 500×500 ImagePreview.
 */
package com.valtanor.bgallery.filepanel.media;

import com.valtanor.bgallery.Settings;
import com.valtanor.ui.image.ImageLoader;
import com.valtanor.ui.image.ImagePreview;

import java.io.File;

public class AVClipFile extends MediaFile {

	private Settings detector = Settings.getInstance();

	public AVClipFile(File parent) {
		super(parent);
	}

	public String getType() {
		// Audio is tested before video, so a file matching both reports "Audio Clip".
		if (detector.isAudio(this)) {
			return "Audio Clip";
		} else if (detector.isVideo(this)) {
			return "Video Clip";
		} else {
			return "Unknown";
		}
	}

	public ImageLoader createPreview() {
		return new ImagePreview(this, 500, 500);
	}

}
