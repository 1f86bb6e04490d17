/*
 * Stands in for the path event of the outside path-bar library (org.navkit.swing.path), which no
 * registry serves: tells a PathListener that the path of a PathBar changed, and what it now is.
 */
package org.navkit.swing.path;

import java.util.EventObject;

public class PathEvent extends EventObject
{
	/** Type of the event sent when the path has been changed. */
	public static final int PATH_CHANGED=0;

	private final int type;
	private final PathItem[] path;

	public PathEvent(Object source, int type, PathItem[] path)
	{
		super(source);
		this.type=type;
		this.path=path;
	}

	public int getType()
	{
		return type;
	}

	/** Returns the new path, a PathItem[] from the root to the last item. */
	public Object getPath()
	{
		return path;
	}
}
