/*
 * Base class for split-pane views that registers each view with the shared ConfigManager and
 * restores a saved divider position.
 */
package com.valtanor.bgallery;

import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

public abstract class SplitPaneBase extends JPanel implements Refreshable, ActionListener, GalleryActions
{
	protected ConfigManager prefs = ConfigManager.getInstance();


	/**
	 * registers this view with the configuration manager
	 */
	public SplitPaneBase()
	{
		prefs.addListener(this);
	}
	
	public abstract void onStart();
	public abstract void onStop();
	public abstract void onMessage(String msg);
	

	protected void restoreDivider(JSplitPane splitPane, String divType, double scale)
	{
		// For example, an unset property gives 0, which is below 50, so the divider is placed at
		// the given fraction; a stored 300 places it at 300 pixels. The fractional call is
		// deferred because a proportional location is computed from the pane's current size.
		int anInt = prefs.getPropertyIntDefault(divType, 0);

		// a stored location below 50 falls back to the proportional default
		if (anInt < 50)
			SwingUtilities.invokeLater(new Runnable() { public void run() { splitPane.setDividerLocation(scale); } });
		else
			splitPane.setDividerLocation(anInt);
	}
	
	

}
