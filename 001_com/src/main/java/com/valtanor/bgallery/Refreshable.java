package com.valtanor.bgallery;

/**
 * implemented by views which can refresh themselves
 *
 */
public interface Refreshable
{
	/**
	 * Called so that the view reloads what it shows.
	 */
	public void refresh();
}
