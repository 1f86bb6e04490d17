/*
 * Stands in for the breadcrumb bar of the outside path-bar library (org.navkit.swing.path.core.PathBar),
 * which no registry serves. Shows a folder as a row of buttons, one per folder from the file system root
 * down; a button goes to its folder, the arrow after it drops down that folder's subfolders, the leading
 * arrow the file system roots. Every change made from the bar is sent to the PathListeners.
 */
package org.navkit.swing.path.core;

import java.awt.Component;
import java.awt.FlowLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileSystemView;
import javax.swing.plaf.basic.BasicArrowButton;

import org.navkit.swing.path.PathEvent;
import org.navkit.swing.path.PathItem;
import org.navkit.swing.path.PathListener;

public class PathBar extends JPanel
{
	private PathItem[] items=new PathItem[0];
	private final FileSystemView fileSystem=FileSystemView.getFileSystemView();

	public PathBar()
	{
		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		rebuild();
	}

	public void addPathListener(PathListener l)
	{
		listenerList.add(PathListener.class, l);
	}

	/**
	 * Shows the given folder (null: no folder). With notify set the PathListeners are told of the
	 * new path; a caller that loads the folder itself passes false.
	 */
	public void setPath(File file, boolean notify)
	{
		ArrayList<PathItem> path=new ArrayList<PathItem>();
		for (File f=file; f != null; f=f.getParentFile())
		{
			path.add(new PathItem(fileSystem.getSystemDisplayName(f), f));
		}
		Collections.reverse(path);
		items=path.toArray(new PathItem[path.size()]);
		rebuild();
		if (notify)
		{
			PathEvent e=new PathEvent(this, PathEvent.PATH_CHANGED, items);
			for (PathListener l:listenerList.getListeners(PathListener.class))
			{
				l.pathChanged(e);
			}
		}
	}

	/** Returns the items of the path, from the root to the folder shown. */
	public PathItem[] getItems()
	{
		return items;
	}

	private void rebuild()
	{
		removeAll();
		add(arrowButton(null));
		for (PathItem item:items)
		{
			final File folder=(File) item.getData();
			JButton button=new JButton(item.toString());
			button.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
			button.setContentAreaFilled(false);
			button.setFocusable(false);
			button.addActionListener(e -> setPath(folder, true));
			add(button);
			add(arrowButton(folder));
		}
		revalidate();
		repaint();
	}

	/** An arrow that drops down the subfolders of folder, or the roots when folder is null. */
	private Component arrowButton(final File folder)
	{
		final BasicArrowButton arrow=new BasicArrowButton(SwingConstants.EAST);
		arrow.setFocusable(false);
		arrow.addActionListener(e ->
		{
			File[] children=folder == null ? File.listRoots() : folder.listFiles(f -> f.isDirectory()&&!f.isHidden());
			if (children == null||children.length == 0) return;
			Arrays.sort(children);
			JPopupMenu menu=new JPopupMenu();
			for (File child:children)
			{
				JMenuItem menuItem=new JMenuItem(fileSystem.getSystemDisplayName(child), fileSystem.getSystemIcon(child));
				menuItem.addActionListener(ev -> setPath(child, true));
				menu.add(menuItem);
			}
			menu.show(arrow, 0, arrow.getHeight());
		});
		return arrow;
	}
}
