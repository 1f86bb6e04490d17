/*
 * Displays one file of a list at a time in an ImageViewPanel, keeping a state map per file with
 * the file, a checked flag and a selected flag. populate builds that list and picks the starting
 * entry. previous and next step through it with wraparound, and showImage loads whatever
 * currentIndex points at. The Process checkbox mirrors the checked flag of the shown entry, and
 * stateChanged writes changes back into that entry. itemStates is created only by populate, so the
 * list methods need populate to have run first.
 */
package com.valtanor.bgallery.listview;

import com.valtanor.bgallery.BGalleryMain;
import com.valtanor.bgallery.listview.media.MediaClip;
import com.valtanor.ui.viewer.ImageViewPanel;
import com.valtanor.ui.viewer.NavigationListener;
import com.sun.media.jai.codec.FileSeekableStream;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SingleViewPanel extends BasePanel implements NavigationListener,ChangeListener
{
	private static Logger log=Logger.getLogger("SingleViewPanel");
	private ImageViewPanel viewer=null;
	private ArrayList<EnumMap<StateKey,Object>> itemStates=null;
	private JCheckBox processBox=new JCheckBox("Process")
	{// fills the supplied Insets with the checkbox's current insets
		@Override
		public Insets getInsets(Insets insets)
		{
			Insets orig=getInsets();
			insets.top=orig.top;
			insets.bottom=orig.bottom;
			insets.right=orig.right;
			insets.left=orig.left;
			return insets;
		}
	};
	/**
	 * Position of the shown entry in itemStates. -1 means nothing is shown.
	 */
	private int currentIndex=0;

	protected SingleViewPanel(ImportWorkspace parent)
	{
		super(parent);
		initLayout();
	}

	private void initLayout()
	{
		this.setLayout(new BorderLayout());
		processBox.setOpaque(false);
		processBox.addChangeListener(this);
		viewer=new ImageViewPanel(new JComponent[]{processBox});
		viewer.setListener(this);
		this.add(viewer,BorderLayout.CENTER);
	}
	
	@Override
	public void populate(File dir,ArrayList<File> filter,ArrayList<File> checked,File highlightFile)
	{
		currentIndex=-1;
		if (filter==null) filter=listFiles(dir);
		itemStates=new ArrayList<EnumMap<StateKey,Object>>();
		int i=0;
		for (File file:filter)
		{
			EnumMap<StateKey,Object> map=new EnumMap(StateKey.class);
			map.put(StateKey.FILE,file);
			boolean isChecked=true;
			// A null checked list means every file starts checked.
			if (checked != null) isChecked=checked.contains(file);
			map.put(StateKey.CHECKED,isChecked);
			map.put(StateKey.SELECTED,Boolean.FALSE);
			itemStates.add(map);
			// If highlightFile occurs more than once, the last match wins. Example: files a, b, c
			// with highlight b start at index 1.
			if (highlightFile!=null && highlightFile.equals(file))
			{
				currentIndex=i;
			}
			i++;
		}
		// Without a match the first file is shown. An empty list leaves currentIndex at -1, so the
		// viewer is cleared.
		if (currentIndex < 0 &&filter.size()>0) currentIndex=0;
		showImage(currentIndex);
	}

	private void showImage(int index)
	{
		// The glass pane stays up for the whole load and is hidden at the end, also when reading
		// fails.
		BGalleryMain.frame.glassPane.setVisible(true);
		if (currentIndex<0)
			viewer.clearImage();
		else
		{
			EnumMap<StateKey,Object> map=itemStates.get(currentIndex);
			File f=(File)map.get(StateKey.FILE);
			boolean b=(Boolean)map.get(StateKey.CHECKED);
			// Setting the box fires stateChanged, which writes the same value back and refreshes
			// the status.
			processBox.setSelected(b);
			// Media clips show a preview frame without fitting. Other files are read through a
			// seekable stream and fitted to the window.
			if (f instanceof MediaClip)
			{
				viewer.setFitToWindow(false);
				MediaClip clip=(MediaClip)f;
				RenderedOp op=JAI.create("AWTImage",clip.createPreview().getImage());
				viewer.setSource(op,f);
			}
			else
			{
				viewer.setFitToWindow(true);
				try
				{
					FileSeekableStream stream=new FileSeekableStream(f);
					RenderedOp op=JAI.create("stream",stream);
					viewer.setSource(op,null);
					viewer.setLabel(f.getName());
					viewer.repaint();
					stream.close();
				}
				catch (IOException ex)
				{
					// A failed read is only logged. The label, details and status are still
					// updated for the file.
					log.log(Level.SEVERE,"Unable to load image: " + f.getPath(), ex);
				}
			}
			viewer.setLabel(f.getName());
			viewer.repaint();
			parent.showDetails(f);
		}
		parent.updateStatus();
		BGalleryMain.frame.glassPane.setVisible(false);
	}
	
	private File getFile(int index)
	{
		if (index==-1) return null;
		EnumMap<StateKey,Object> map=itemStates.get(currentIndex);
		return (File)map.get(StateKey.FILE);
	}
	
	@Override
	public ArrayList<File> getCheckedFiles()
	{
		ArrayList<File> files=new ArrayList<File>();
		for (EnumMap<StateKey,Object> map:itemStates)
		{
			if ((Boolean)map.get(StateKey.CHECKED))
				files.add((File)map.get(StateKey.FILE));
		}
		return files;
	}

	@Override
	public void setAllChecked(boolean checked)
	{
		for (EnumMap<StateKey,Object> map:itemStates)
		{
			map.put(StateKey.CHECKED,checked);
		}
		// The box reflects the shown entry, so it is set to match the new value.
		processBox.setSelected(checked);
	}

	@Override
	public ArrayList<File> getAllFiles()
	{
		ArrayList<File> files=new ArrayList<File>();
		for (EnumMap<StateKey,Object> map:itemStates)
		{
			files.add((File)map.get(StateKey.FILE));
		}
		return files;
	}

	@Override
	public File getSelectedFile()
	{
		return getFile(currentIndex);
	}

	@Override
	public void clear()
	{
		viewer.clearImage();
	}

	@Override
	public ArrayList<File> getSelectedFiles()
	{
		// Returns null rather than an empty list when nothing is shown.
		if (currentIndex==-1) return null;
		ArrayList<File> files=new ArrayList<File>(1);
		if (currentIndex<0) return null;
		files.add(getFile(currentIndex));
		return files;
	}

	@Override
	public void setSelectedChecked(boolean checked)
	{
		if (currentIndex>-1)
		{
			EnumMap<StateKey,Object> map=itemStates.get(currentIndex);
			map.put(StateKey.CHECKED,checked);
		}
		processBox.setSelected(checked);
	}

	@Override
	public void reloadFile(File file)
	{
		showImage(currentIndex);
	}

	@Override
	public void selectAll(boolean b){}

	@Override
	public void previous()
	{
		currentIndex--;
		// Wraps around: stepping back from index 0 of three files shows index 2.
		if (currentIndex<0) currentIndex=itemStates.size()-1;
		showImage(currentIndex);
	}

	@Override
	public void next()
	{
		currentIndex++;
		// Past the end this wraps to the first file, or to -1 if the list is empty.
		if (currentIndex>itemStates.size()-1) currentIndex=itemStates.isEmpty()?-1:0;
		showImage(currentIndex);
	}

	@Override
	public void stateChanged(ChangeEvent e)
	{
		// Runs for user clicks and for programmatic setSelected calls alike. It writes only when
		// an entry is shown.
		if (currentIndex>-1)
		{
			EnumMap<StateKey,Object> map=itemStates.get(currentIndex);
			map.put(StateKey.CHECKED,processBox.isSelected());
		}
		parent.updateStatus();
	}
	
	@Override
	public void removeFiles(List<File> files)
	{
		itemStates.remove(currentIndex);
		// If the removed entry was the last one, display moves to the first entry, or to -1 when
		// none remain.
		if (currentIndex>itemStates.size()-1) currentIndex=itemStates.isEmpty()?-1:0;
		showImage(currentIndex);
	}
	
	private enum StateKey
	{
		FILE,SELECTED,CHECKED;
	}
}
