package com.valtanor.bgallery.listview;

import com.valtanor.util.FileUtils;
import com.valtanor.bgallery.BGalleryMain;
import com.valtanor.bgallery.ConfigManager;
import com.valtanor.bgallery.image.ExifData;
import com.valtanor.swing.ComponentFactory;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ListViewPanel extends BasePanel {
	private FileTable table;

	private static Logger log = Logger.getLogger("ListViewPanel");
	private static final long serialVersionUID = -8176508659087560912L;

	/**
	 * True while removeFiles runs, so selection changes caused by removed rows do not reach the
	 * parent.
	 */
	private boolean suppressEvents = false;


	public ListViewPanel(final ImportWorkspace parent) {
		super(parent);
		table = new FileTable(parent);

		initLayout();
	}

	@SuppressWarnings("serial")
	private void initLayout() {
		/* 
		 * Set up main panel
		 */
		setLayout(new BorderLayout());

		/*
		 * Add list selection handler to main table.
		 */
		table.getSelectionModel().addListSelectionListener(
			new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent event) {
					if(suppressEvents) {
						return;
					}
					// Only the final selection is reported, and an emptied selection is not
					// reported at all.
					if(event.getValueIsAdjusting()) {
						return;
					}
					ListSelectionModel selectionModel = (ListSelectionModel) event.getSource();
					if(!selectionModel.isSelectionEmpty()) {
						parent.updateStatus();
					}
				}
			}
		);

		table.addMouseListener(new MouseAdapter() {
			@Override public void mouseClicked(MouseEvent event) {
				if(event.getClickCount() == 2) {
					// Fire up a slideshow
					int row = table.rowAtPoint(event.getPoint());
					// A double-click below the last row opens nothing.
					if(row > -1) {
						parent.showSingleView();
					}
				}
			}
		});

		JScrollPane pane = ComponentFactory.borderlessScrollPane(table);
		// Gives the viewport the table's colour so the area around the rows matches.
		pane.getViewport().setBackground(table.getBackground());
		add(pane, BorderLayout.CENTER);
		setVisible(false);

		return;
	}

	/**
	 * With files null the folder is listed. With fileSelectedStatus null every file starts
	 * checked; otherwise only files in that list are checked. More than 100 files with a main
	 * frame shows the glass pane while rows are built.
	 */
	@Override public void populate(File folder, ArrayList<File> files, ArrayList<File> fileSelectedStatus, File selectedFile) {
		ArrayList<File> folderFiles;
		int match = -1;
		boolean showProgress = false;

		
		if(files == null) {
			folderFiles = listFiles(folder);
		}
		else {
			folderFiles = files;
		}

		if(BGalleryMain.frame != null && folderFiles.size() > 100) {
			showProgress = true;
			BGalleryMain.frame.glassPane.setVisible(true);
		}

		// Build data for table.
		Vector<Vector<Object>> data = new Vector<Vector<Object>>();
		int i = 0;
		for(File myFile : folderFiles) {
			// Each row must follow FileTable's column order: check state, File, modified date,
			// EXIF original date (may be null), type text.
			Vector<Object> line = new Vector<Object>(3);
			boolean status = true;
			if(fileSelectedStatus != null) {
				status = fileSelectedStatus.contains(myFile);
			}
			line.add(new Boolean(status));
			line.add(myFile);
			line.add(new Date(myFile.lastModified()));
			ExifData exif = new ExifData(myFile);
			line.add(exif.getDateTimeOriginal());
			line.add(describeType(myFile));
			data.add(line);
			if(selectedFile != null && selectedFile.equals(myFile)) {
				match = i;
			}
			i++;
		}
		table.setRows(data);
		if(match > -1) {
			table.setRowSelectionInterval(match, match);
			Rectangle rectangle = table.getCellRect(match, 0, true);
			table.scrollRectToVisible(rectangle);
		}

		if(showProgress) {
			BGalleryMain.frame.glassPane.setVisible(false);
		}
	}

	/*
	 * Retrieve list of all files that are checked.
	 */
	@Override
	public ArrayList<File> getCheckedFiles() {
		// Rows are read through the view, so the result follows the displayed order.
		ArrayList<File> result = new ArrayList<File>();
		int size = table.getRowCount();

		for(int i = 0; i < size; i++) {
			Object obj = table.getValueAt(i, 0);
			if(obj.equals(Boolean.TRUE)) {
				result.add((File) table.getValueAt(i, 1));
			}
		}
		return result;
	}

	@Override
	public void setAllChecked(boolean newState) {
		// refresh fires a full data change, which clears the table's selection. The selected rows
		// are therefore saved first and added back afterwards, and each re-added row fires a
		// selection event that reaches the parent.
		int[] selectedRows = table.getSelectedRows();
 
		ListSelectionModel selectionModel = table.getSelectionModel();
		int size = table.getRowCount();

		/*
		 * Use this trick to prevent us from getting four million
		 * change events.
		 */
		table.setSuppressSelectionEvents(true);
		for(int i = 0; i < size; i++) {
			table.setValueAt(new Boolean(newState), i, 0);
		}

		// Kick off change event back to parent once.
		table.setSuppressSelectionEvents(false);
		table.refresh();

		// Reinstate selected files
		for(int i = 0; i < selectedRows.length; i++) {
			selectionModel.addSelectionInterval(selectedRows[i], selectedRows[i]);
		}
	}

	@Override
	public ArrayList<File> getAllFiles() {
		int size = table.getRowCount();
		ArrayList<File> result = new ArrayList<File>();

		for(int i = 0; i < size; i++) {
			result.add((File) table.getValueAt(i, 1));
		}

		return result;
	}

	@Override
	public File getSelectedFile() {
		int i = table.getSelectedRow();
		if(i < 0) {
			return null;
		}
		return (File) table.getValueAt(i, 1);
	}

	@Override
	public void clear() {
		// Nothing special.  See populate().
		return;
	}

	@Override
	public ArrayList<File> getSelectedFiles() {
		int[] indices = table.getSelectedRows();
		ArrayList<File> result = new ArrayList<File>(indices.length);

		for(int i = 0; i < indices.length; i++) {
			result.add((File) table.getValueAt(indices[i], 1));
		}
		return result;
	}

	@Override
	public void setSelectedChecked(boolean newState) {
		// Only the selected rows change. They are saved because the refresh clears the selection,
		// and adding them back reports the new state to the parent.
		int[] indices = table.getSelectedRows();

		ListSelectionModel selectionModel = table.getSelectionModel();

		/*
		 * Use this trick to prevent us from getting four million
		 * change events.
		 */
		table.setSuppressSelectionEvents(true);
		for(int index: indices) {
			table.setValueAt(new Boolean(newState), index, 0);
		}

		// Kick off change event back to master once.
		table.setSuppressSelectionEvents(false);
		table.refresh();

		// Reinstate selected files
		for(int index: indices) {
			selectionModel.addSelectionInterval(index, index);
		}
	}

	@Override public void selectFile(File fileToSelect) {
		// Not required.
	}

	@Override public void selectAll(boolean isItAllSelected) {
		ListSelectionModel selectionModel = table.getSelectionModel();
		if(isItAllSelected) {
			// Selects every row from the first to the last.
			selectionModel.setSelectionInterval(0, table.getRowCount() - 1);
		}
		else {
			selectionModel.clearSelection();
		}
	}

	/**
	 * Make list view reflect removal of specified files.
	 * <p>
	 * Each removeRow fires its own table change event.
	 * 
	 * @param files - List of files to remove from list view.
	 */
	@Override
	public void removeFiles(List<File> files) {

		/* Don't respond to the selection listener events
		 * from table until all the removals are done.
		 */
		suppressEvents = true;

		// Files not in the table are only logged by removeFile, and the loop carries on.
		for(File file: files) {
			table.removeFile(file);
		}
		suppressEvents = false;
	}

	/** Retrieve the type of a file based on its type definition.
	 * 
	 * @param thisFile - File to ascertain type of.
	 * 
	 * @return Human readable type description. 
	 */
	private String describeType(File thisFile) {
		String name = thisFile.getName();
		String rawType = ConfigManager.getInstance().getFileType(name);
		// Only video files are checked for a thumbnail. A video with one is shown as "video +
		// thmnail".
		if(!rawType.equals("video")) {
			return rawType;
		}
		File thumbNail = FileUtils.findThumbnail(thisFile.getParentFile(), thisFile.getName());
		if(thumbNail == null) {
			return rawType;
		}
		return rawType + " + thmnail";
	}
}
