/*
 * Receives previous and next requests from the viewer's navigation buttons.
 */
package com.valtanor.ui.viewer;

public interface NavigationListener {

	public void previous();

	public void next();
}
