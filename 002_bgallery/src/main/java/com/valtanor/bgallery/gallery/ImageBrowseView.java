/*
 * Contract for a view that shows one album element at a time, with a cover highlight flag and a
 * PLAIN, SELECTED or DRAG state.
 */
package com.valtanor.bgallery.gallery;

import org.dom4j.Element;

public interface ImageBrowseView {

	public enum ImageState {
		PLAIN, SELECTED, DRAG
	};

	public Element getCurrentElement();

	public void showCurrent();

	public void setState(ImageState state);

	public boolean isLoaded();

	public ImageState getState();

	public void setHighlighted(boolean b);

	public boolean isHighlighted();
}
