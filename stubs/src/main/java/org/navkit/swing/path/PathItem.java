/*
 * Stands in for the breadcrumb item of the outside path-bar library (org.navkit.swing.path), which no
 * registry serves: one element of a PathBar's path, carrying the folder (a File) it stands for.
 */
package org.navkit.swing.path;

public class PathItem
{
	private final String name;
	private final Object data;

	public PathItem(String name, Object data)
	{
		this.name=name;
		this.data=data;
	}

	/** Returns the object this item stands for (a File in a folder path). */
	public Object getData()
	{
		return data;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
