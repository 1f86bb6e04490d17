/*
 * Shows a modal dialog listing photos that need rotating, and lets the user process all of them,
 * pick a subset, or cancel. The caller reads the outcome from getFilesToProcess after the dialog
 * closes. The constructor starts a background thread that builds one thumbnail panel per photo
 * into a shared cache. Choosing More stops that thread, waits for it, then grows the dialog with a
 * table whose checkbox column writes straight into the caller's row lists and whose photo column
 * draws the cached thumbnails. Cancel, or closing the window, marks the dialog cancelled so no
 * files are returned.
 */
package com.valtanor.bgallery;

import com.valtanor.bgallery.gallery.AlbumTablePanel;
import com.valtanor.ui.image.FileImageLoader;
import com.valtanor.ui.image.ImageLoader;
import com.valtanor.ui.image.ImagePanel;
import com.valtanor.ui.image.ScaledImageLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class AutoRotateDialog extends JDialog {

	private JPanel contentPanel = new JPanel(new BorderLayout());
	private JButton moreButton=new JButton("More");
	private JButton processButton=new JButton("Process");
	private JButton cancelButton=new JButton("Cancel");

	/**
	 * Each row holds a Boolean checked flag at index 0, the File at index 1 and an Integer
	 * rotation at index 2; the table model edits these same lists.
	 */
	private ArrayList<ArrayList<Object>> photoList;
	/**
	 * Keyed by photo file; filled by the loader thread and, for any file it did not reach, by the
	 * renderer on demand.
	 */
	private HashMap<File, ImagePanel> thumbnailCache=new HashMap<File, ImagePanel>();
	private ThumbnailLoader loader;
	private RotationTable table;
	
	/**
	 * Set only by cancel(); when true, getFilesToProcess returns an empty list whatever was
	 * checked.
	 */
	private boolean cancelled=false;
	
	public AutoRotateDialog(ArrayList<ArrayList<Object>> photoList) {
		// Modal, so setVisible(true) blocks the caller until the dialog is hidden again.
		super(BGalleryMain.mainFrame, "Auto Rotate", true);
		
		this.photoList=photoList;
		
		initLayout();
		
		pack();
		setLocationRelativeTo(BGalleryMain.mainFrame);
		
		// Started after pack, so thumbnails load while the user reads the prompt.
		loader=new ThumbnailLoader();
		loader.start();
	}
	
	private void initLayout() {
		
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent ev) {
				cancel();
			}
		});
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel);

		JLabel l=new JLabel("<html>B*Gallery detected "+photoList.size()+" file(s) that need rotating.  "
				+"Click \"Process\" to begin <br>or \"More\" to review and customize the list of photos "
				+"that will be processed.</html>");
		l.setBorder(BorderFactory.createEmptyBorder(15, 10, 15, 10));
		l.setIcon(UIManager.getIcon("OptionPane.informationIcon"));
		l.setIconTextGap(15);
		contentPanel.add(l, BorderLayout.NORTH);

		JPanel bp=new JPanel(new FlowLayout());
		
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				cancel();
			}
		});
		moreButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				showMoreList();
			}
		});
		processButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				// Leaves cancelled false, so getFilesToProcess returns every file, or only the
				// checked ones if the table was shown.
				loader.requestStop();
				setVisible(false);
				dispose();
			}
		});
		
		bp.add(moreButton);
		bp.add(processButton);
		bp.add(cancelButton);

		contentPanel.add(bp, BorderLayout.SOUTH);

	}
	
	private void cancel() {
		loader.requestStop();
		cancelled=true;
		setVisible(false);
		dispose();
	}

	
	private void showMoreList() {
		loader.requestStop();
		// Polls every 500 ms until the loader exits, so the loader and the renderer never put into
		// the shared HashMap at the same time.
		while (!loader.isFinished()) {
			try { Thread.sleep(500); } catch (Exception ex) {}
		}
		// Hiding, repacking and showing again lets the dialog resize around the new table; More is
		// disabled so a second table cannot be added.
		setVisible(false);
		moreButton.setEnabled(false);
		table=new RotationTable();
		JScrollPane sp=new JScrollPane(table);
		sp.getViewport().setBackground(UIManager.getColor("BGallery.background"));
		sp.setPreferredSize(new Dimension(400, 300));
		contentPanel.add(sp, BorderLayout.CENTER);
		pack();
		setVisible(true);
	}
	
	public ArrayList<File> getFilesToProcess() {

		ArrayList<File> photos=new ArrayList<File>();
		
		if (cancelled) {
			return new ArrayList<File>(0);
		}
		
		// Without the table every row is returned, including rows whose flag at index 0 is false.
		if (table==null) {
			photos=new ArrayList<File>(photoList.size());
			for (ArrayList<Object> photo: photoList) {
				photos.add((File)photo.get(1));
			}
		}
		else {
			photos=table.getCheckedFiles();
		}
		
		return photos;
		
	}

	

	private ImagePanel createThumbnail(File file) {
		ImagePanel ip=new ImagePanel();
		ImageLoader[] loaders = {
				new FileImageLoader(file), 
				new ScaledImageLoader(file, 100, 75) 
		};
		// Preferred size matches the 100x75 bounds given to the scaled loader.
		ip.setPreferredSize(new Dimension(100, 75));
		ip.setImageLoaders(loaders);
		ip.setBackground(UIManager.getColor("BGallery.background"));			
		return ip;
	}
	
	/**
	 * Runs in its own thread and loads photo thumbnails, one at a time.
	 */
	class ThumbnailLoader extends Thread {
	
		private boolean stopped=false;
		private boolean finished=false;
		
		public void run() {
			// Walks the shared photoList in order, one thumbnail per row, checking the stop flag
			// before each.
			for (int i=0; i<photoList.size(); i++) {

				if (stopped) {
					// prevent queueing of extra thumbnails if we're canceling
					break;
				}
				
				File photo=(File)photoList.get(i).get(1);
				thumbnailCache.put(photo, createThumbnail(photo));
			}

			// Set even after an early stop; this is the signal showMoreList waits for.
			finished=true;
		}
		
		void requestStop() {
			stopped=true;
		}
		
		boolean isFinished() {
			return finished;
		}
		
	}


	class RotationTableModel extends AbstractTableModel {
	
		private ArrayList<ArrayList<Object>> rows;
		private String[] columnNames = { "Rotate?", "Photo" };
		
		RotationTableModel(ArrayList<ArrayList<Object>> rows) {
			this.rows=rows;
		}
	
		/**
		 * Keeps rows whose flag is TRUE, in list order; flags true, false, true give the first and
		 * third files.
		 */
		ArrayList<File> getCheckedFiles() {
			ArrayList<File> files=new ArrayList<File>();
			for (ArrayList<Object> row: rows) {
				if (((Boolean)row.get(0)).equals(Boolean.TRUE)) {
					files.add((File)row.get(1));
				}
			}
			return files;
		}
		
		public String getColumnName(int column) {
			return columnNames[column].toString();
		}
	
		public int getRowCount() {
			return rows.size();
		}
	
		public int getColumnCount() {
			return columnNames.length;
		}
	
		public Object getValueAt(int rowIndex, int columnIndex) {
	
			// column 0: boolean
			// column 1: file + actual rotation
		
			ArrayList<Object> row=rows.get(rowIndex);
			
			if (columnIndex==0) {
				return row.get(0);
			}

			else if (columnIndex==1) {
				// Packs the file and its rotation into one map so the single photo column can show
				// both; ThumbnailRenderer reads the same keys.
				HashMap<String, Object> data=new HashMap<String, Object>(5);
				data.put("FILE", row.get(1));
				data.put("ROTATE", row.get(2));
				return data;
			}
			else {
				return "";
			}
			
		}
		
		public boolean isCellEditable(int row, int col) {
			if (col==0) {
				return true;
			}
			else {
				return false;
			}
		}
		
	    public void setValueAt(Object value, int row, int col) {
	    	// Writes into the caller's row list, so the choice is still there after the dialog
	    	// closes.
	    	rows.get(row).set(col, value);
	        fireTableCellUpdated(row, col);
	        
			if (col==0) {
				// Disables Process once no row is checked and enables it again as soon as any row
				// is.
				if (getCheckedFiles().size()>0) {
					processButton.setEnabled(true);
				}
				else {
					processButton.setEnabled(false);
				}
			}
	    }
	
	    public Class<?> getColumnClass(int c) {
	        // Reports the class of row 0's value, so column 0 reports Boolean and JTable supplies
	        // its checkbox renderer and editor.
	        return getValueAt(0, c).getClass();
	    }
		
		
	}
	
	/**
	 * One panel is reused for every photo cell; each call swaps in that row's cached thumbnail and
	 * label texts.
	 */
	class ThumbnailRenderer extends JPanel implements TableCellRenderer {
	
		/* this value contains the thumbnail */
		
		private JPanel thumbnailPanel=new JPanel(new BorderLayout());

		private JLabel nameLabel=new JLabel();
		private JLabel rotationLabel=new JLabel();
		
		ThumbnailRenderer() {

			double[][] size = { 
					{ 10, -2, 15, -1 },
					{ 10, 10, -1, -1, 10, 10 } // rows size
			};

			setLayout(new AlbumTablePanel(size));
			setBackground(UIManager.getColor("BGallery.background"));

			add(nameLabel, "3, 2");
			add(rotationLabel, "3, 3");
			add(thumbnailPanel, "1,1,1,4");

		}
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			
			HashMap<String, Object> data=(HashMap<String, Object>)value;
			
			File file=(File)data.get("FILE");
			int rotation=(Integer)data.get("ROTATE");

			if (!thumbnailCache.containsKey(file)) {
				// loader thread should have cached this already 
				// but just in case..
				thumbnailCache.put(file, createThumbnail(file));
			}
			
			// Clears the previous row's thumbnail first, since the same panel is returned for
			// every row.
			thumbnailPanel.removeAll();
			thumbnailPanel.add(thumbnailCache.get(file), BorderLayout.CENTER);
			
			// The empty string forces string concatenation; without it, int plus char would add
			// the char's code. For rotation 90 the label reads "90º right".
			rotationLabel.setText(rotation+"" + '\u00ba' + " right");
			nameLabel.setText(file.getName());
			
			return this;
		}
	
	
	}
	
	class RotationTable extends JTable {
	
		ThumbnailRenderer thumbnailRenderer;
		RotationTableModel model;
		
		RotationTable() {
			thumbnailRenderer=new ThumbnailRenderer();
			
			model=new RotationTableModel(photoList);
			setModel(model);
	
			// Row height 90 leaves room for the 75-pixel-high thumbnail.
			setRowHeight(90);
		    // Setting max, min and preferred widths to 60 pins the checkbox column's width.
		    getColumn("Rotate?").setMaxWidth(60);
		    getColumn("Rotate?").setMinWidth(60);
		    getColumn("Rotate?").setPreferredWidth(60);
		    
	
			setShowVerticalLines(false);
			
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
	
		/**
		 * Routes column 1 to the thumbnail renderer; column 0 keeps the default Boolean checkbox
		 * renderer.
		 */
		public TableCellRenderer getCellRenderer(int row, int column) {
			
			if (column==1) {
				return thumbnailRenderer;
			}
			else {
				return super.getCellRenderer(row, column);
			}
			
		}
		
		public boolean isCellEditable(int row, int col) {
			if (col==0) {
				return true;
			}
			else {
				return false;
			}
		}
		
		public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
			Component c=super.prepareRenderer(renderer, row, column);
	
			if (column==0) {
				// Gives the checkbox cell the same BGallery.background color as the viewport.
				c.setBackground(UIManager.getColor("BGallery.background"));
			}
			
			return c;
		}
	
		public Component prepareEditor(TableCellEditor editor, int row, int column) {
			Component c=super.prepareEditor(editor, row, column);
	
			if (column==0) {
				// Same color for the checkbox editor, so a cell keeps its shade while it is being
				// clicked.
				c.setBackground(UIManager.getColor("BGallery.background"));
			}
			
			return c;
		}
	
		
		public ArrayList<File> getCheckedFiles() {
			return model.getCheckedFiles();
		}
		
		
	}
}
