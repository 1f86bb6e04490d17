package com.valtanor.ui.imageloader;

import java.awt.Image;

/**
 * Abstraction of an image loader. Returns an image and its dimensions.
 */
public interface Preview {

	/**
	 * The shown loaders set the size only inside this call, so read it afterwards.
	 */
	public Image getImage();

	public int getWidth();

	public int getHeight();
}
