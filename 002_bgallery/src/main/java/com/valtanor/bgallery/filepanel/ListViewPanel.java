package com.valtanor.bgallery.filepanel;

import com.valtanor.bgallery.BGalleryMain;
import com.valtanor.bgallery.exif.ExifReader;
import com.ui.swing.util.ScrollPaneFactory;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * ListViewPanel represents the main file listing in an editable table.
 */

public class ListViewPanel extends BasePanel  {

	private static final long serialVersionUID = -8176508659087560912L;
    private FileTable table;
    private static Logger log = Logger.getLogger("ListViewPanel");

    /**
     * @param parent  reference to the owner of this view
     */
    public ListViewPanel(ViewParent parent) {
        super(parent);

        //create table (not yet visible)
        table = new FileTable(parent);
       

        //setup the layout
        buildLayout();
    }
    
    private void buildLayout() {
        //use a border layout
        setLayout(new BorderLayout());

        //register as a selection listener so that we can update
        // the global detail panel
        table.getSelectionModel().addListSelectionListener(
            new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    // If cell selection is enabled, both row and column change events are fired
                    if (e.getValueIsAdjusting()) {
                        return;
                    }
                    // An empty selection leaves status and details as they were.
                    if (!((ListSelectionModel) e.getSource()).isSelectionEmpty()) {
                        parent.updateStatus();

                        int[] selectedRows = table.getSelectedRows();
                        // Details show a single file; with several rows selected they are cleared
                        // with null.
                        if (selectedRows.length == 1) {
                            parent.updateDetails(
                                (File) table.sorter.getValueAt(
                                    selectedRows[0],
                                    FileTable.COLUMNINDEX_FILE));
                        } else {
                            parent.updateDetails(null);
                        }
                    }
                }
            });

        //a double click on the file name column is passed on to the parent
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                if (evt.getClickCount() == 2) {
                    if (table.columnAtPoint(evt.getPoint())
                        == FileTable.COLUMNINDEX_FILE) {
                        // Double clicks in any other column are ignored.
                        parent.selectTrashView();
                    }
                }
            }
        });

        //place table in a scroll pane so that the headers appear
        JScrollPane scroller = ScrollPaneFactory.createScrollPane(table);
        // Viewport takes the table background so the area below the last row matches.
        scroller.getViewport().setBackground(table.getBackground());
        add(scroller, BorderLayout.CENTER);
        // Starts hidden.
        setVisible(false);
    }

    /**
     * @param  f       The folder to show file contents of
     * @param  files  If null then f files are shown.  If not null
     * then only the specified files in this list are shown.
     * @param  delFiles files to show as checked; if null all files are checked
     * @param  currFile current file in the main panel
     */
    @Override
    public void showFiles(
        File f,
        ArrayList<File> files,
        ArrayList<File> delFiles,
        File currFile) {
        ArrayList<File> fileVect = null;
        int selectRow = -1;

        //if no list was given, use all files in the specified folder
        if (files == null) {
            // f is read only when files is null.
            fileVect = getFolderFiles(f);
        } else {
            fileVect = files;
        }

        int count = 0;
        boolean showingGlass = false;
        //show the glass pane while loading large folders
        if ((BGalleryMain.mainFrame != null)
            && (fileVect.size() > 100)) {
            showingGlass = true;
            BGalleryMain.mainFrame.glassPane.setVisible(true);
        }

        //copy over file information
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        for (File curr : (ArrayList<File>) fileVect) {
            //add to rows Vector
            Vector<Object> thisRow = new Vector<Object>(3);

            //add checkbox field
            int n = 0;
            boolean checked = true;
            if (delFiles != null) {
                // Matched with File.equals, so by path.
                checked = delFiles.contains(curr);
            }
            // Every row gets a non-null Boolean, which getCheckedFiles relies on when it calls
            // equals.
            thisRow.add(new Boolean(checked));

            //add filename and date fields
            thisRow.add(curr);
            thisRow.add(new Date(curr.lastModified()));

            //create an exif reader on the file
            ExifReader exif = new ExifReader(curr);

            //get the date the photo was taken; might be null
            Date takenDate = exif.getDateTaken();

            // May be null; DateRenderer shows it blank.
            thisRow.add(takenDate);
            rows.add(thisRow);

            if ((currFile != null) && currFile.equals(curr)) {
                // count equals this row's index in rows, since every file adds exactly one row.
                selectRow = count;
            }
            count++;
        }
        table.setRows(rows);
        if (selectRow > -1) {
            // Selection is set after setRows because the data-change event clears any selection.
            table.setRowSelectionInterval(selectRow, selectRow);

            Rectangle rect =
                table.getCellRect(selectRow, 0, true);
            // Scrolls the current file's row into view.
            table.scrollRectToVisible(rect);
        }
        if (showingGlass) {
            BGalleryMain.mainFrame.glassPane.setVisible(false);
        }
    }

    /**
     * @return The list of all files that are checked (marked
     * for deletion or processing), in the order of the view.
     */
    @Override
    public ArrayList<File> getCheckedFiles() {
        ArrayList<File> selectedFiles = new ArrayList<File>();

        // Iterates in sorter order, so the result follows the visible sort.
        int len = table.sorter.getRowCount();
        for (int i = 0; i < len; i++) {
            if (table.sorter.getValueAt(i, FileTable.COLUMNINDEX_CHECK)
                .equals(Boolean.TRUE)) {
                selectedFiles.add(
                    (File) table.sorter.getValueAt(
                        i,
                        FileTable.COLUMNINDEX_FILE));
            }
        }
        return selectedFiles;
    }

    /**
     * Sets the check field of all rows, keeping the current selection.
     */
    @Override
    public void setAllChecked(boolean bVal) {
        int[] rows = table.getSelectedRows();
        ListSelectionModel listMod = table.getSelectionModel();

        int len = table.sorter.getRowCount();
        // Suppresses one updateStatus call per row.
        table.setIgnoreEdits(true);
        for (int i = 0; i < len; i++) {
            table.sorter.setValueAt(
                new Boolean(bVal),
                i,
                FileTable.COLUMNINDEX_CHECK);
        }
        table.setIgnoreEdits(false);
        // Refresh clears the selection, hence the restore below.
        table.refresh();

        //restore the selection held before the edit
        for (int i = 0; i < rows.length; i++) {
            listMod.addSelectionInterval(rows[i], rows[i]);
        }
    }

  
    /**
     * @return The list of all files currently in the view.
     */
    @Override
    public ArrayList<File> getAllFiles() {
        ArrayList<File> selectedFiles = new ArrayList<File>();

        int len = table.sorter.getRowCount();
        for (int i = 0; i < len; i++) {
            selectedFiles.add(
                (File) table.sorter.getValueAt(
                    i,
                    FileTable.COLUMNINDEX_FILE));
        }
        return selectedFiles;
    }

    /**
     * @return A reference to the currently selected item.  If more
     * than one item is selected, the first is returned.  If none
     * selected null.
     */
    @Override
    public File getSelectedFile() {
        // Lowest selected view row, or -1 when nothing is selected.
        int row = table.getSelectedRow();
        if (row < 0) {
            return null;
        } else {
            return (File) table.sorter.getValueAt(
                    row,
                    FileTable.COLUMNINDEX_FILE);
        }
    }

	@Override
	public void clearFiles() {
	}

	@Override
	public ArrayList<File> getSelectedFiles() {
        int[] rows = table.getSelectedRows();

        ArrayList<File> vect = new ArrayList<File>(rows.length);
        for (int row : rows) {
            // With reordering off, the view column index equals COLUMNINDEX_FILE.
            vect.add((File) table.getValueAt(row, FileTable.COLUMNINDEX_FILE));
        }
        return vect;
	}

	@Override
	public void setSelectedChecked(boolean bVal) {
		int[] rows = table.getSelectedRows();
        ListSelectionModel listMod = table.getSelectionModel();

        table.setIgnoreEdits(true);
        for (int row : rows) {
            table.sorter.setValueAt(
                    new Boolean(bVal),
                    row,
                    FileTable.COLUMNINDEX_CHECK);
        }
        table.setIgnoreEdits(false);
        table.refresh();

        //restore the selection held before the edit
        for (int row : rows) {
            listMod.addSelectionInterval(row, row);
        }
	}

	@Override
	public void setCurrentFile(File f) {
		//does not apply
		
	}

	@Override
	public void selectAll(boolean bSelect) {
		ListSelectionModel listMod = table.getSelectionModel();
        if (bSelect) {
            listMod.setSelectionInterval(0, table.sorter.getRowCount() - 1);
        } else {
        	listMod.clearSelection();
        }
		
	}
}
