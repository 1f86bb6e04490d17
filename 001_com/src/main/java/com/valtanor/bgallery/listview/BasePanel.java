package com.valtanor.bgallery.listview;

import com.valtanor.bgallery.ConfigManager;
import com.valtanor.bgallery.listview.media.ImageFile;
import com.valtanor.bgallery.listview.media.MediaClip;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;

/**
 * Base of the views of the Import workspace (details list, thumbnails, single image).
 * A view shows the files of a folder; each file can be checked (flagged for the file jobs)
 * and selected (highlighted).
 */
public abstract class BasePanel extends JPanel
{
	protected ImportWorkspace parent;

	public BasePanel(ImportWorkspace parent)
	{
		this.parent = parent;
	}

	/**
	 * Shows the files of a folder.
	 *
	 * @param folder folder whose files are shown when files is null
	 * @param files files to show instead of the folder's, or null
	 * @param checked files to check, or null to check them all
	 * @param selected file to select, or null
	 */
	public abstract void populate(File folder, ArrayList<File> files, ArrayList<File> checked, File selected);

	/** Stops what the view is doing before another view takes its place. */
	public abstract void clear();

	public abstract ArrayList<File> getAllFiles();

	/** Returns the checked (flagged) files. */
	public abstract ArrayList<File> getCheckedFiles();

	/** Returns the selected (highlighted) files. */
	public abstract ArrayList<File> getSelectedFiles();

	public abstract File getSelectedFile();

	public abstract void setAllChecked(boolean checked);

	public abstract void setSelectedChecked(boolean checked);

	public abstract void selectAll(boolean selected);

	public abstract void removeFiles(List<File> files);

	/** Shows a file again after it changed on disk; views that show no image of it have nothing to do. */
	public void reloadFile(File file)
	{
	}

	public void reloadFiles(ArrayList<File> files)
	{
		for (File file : files) {
			reloadFile(file);
		}
	}

	public void selectFile(File file)
	{
	}

	/**
	 * Lists the files of a folder that the workspace's file filter accepts, sorted by name,
	 * as ImageFile for images and MediaClip for the other media.
	 */
	protected ArrayList<File> listFiles(File folder)
	{
		ArrayList<File> files = new ArrayList<File>();
		File[] list = folder.listFiles(parent.getFileFilter());

		if (list == null) {
			return files;
		}

		Arrays.sort(list);

		for (File file : list) {
			if (ConfigManager.getInstance().isImageFile(file)) {
				files.add(new ImageFile(file));
			}
			else {
				files.add(new MediaClip(file));
			}
		}

		return files;
	}
}
