/*
 * Stands in for the path listener of the outside path-bar library (org.navkit.swing.path), which no
 * registry serves: notified when the path shown by a PathBar changes.
 */
package org.navkit.swing.path;

import java.util.EventListener;

public interface PathListener extends EventListener
{
	void pathChanged(PathEvent e);
}
