/*
 * Shows a modal dialog listing the photos that need rotating, and reports which files the caller
 * should rotate. Each row of the photos list holds a Boolean check flag at index 0, the File at
 * index 1 and an Integer rotation at index 2. While the short dialog is open, a background
 * ThumbnailLoader fills the shared thumbnails map. Pressing More stops the loader, waits for it to
 * finish, and rebuilds the dialog around a RotationTable whose model edits those same row lists.
 * After the dialog closes, getFilesToRotate returns nothing if the user cancelled, every file if
 * the table was never built, and otherwise only the checked rows.
 */
package com.valtanor.bgallery;

import com.valtanor.ui.imageloader.Preview;
import com.valtanor.ui.imageloader.ImageThumbnail;
import com.valtanor.ui.imageloader.ImageLoader;
import com.valtanor.ui.imageloader.ThumbnailView;
import info.clearthought.layout.TableLayout;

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

/**
 * Displays the photos that need rotating, including a preview.  This allows the user to select
 * which photos should be rotated
 */
public class AutoRotateDialog extends JDialog 
{
	/**
	 * Holds the message label at NORTH and the buttons at SOUTH; once More is pressed, the table's
	 * scroll pane goes at CENTER.
	 */
	private JPanel mainPanel = new JPanel(new BorderLayout());
	
	private JButton moreButton = new JButton("More");
	
	private JButton processButton = new JButton("Process");
	
	private JButton cancelButton = new JButton("Cancel");
	
	private ArrayList<ArrayList<Object>> photos;
	
	/**
	 * Thumbnail views keyed by file. The loader thread writes to this map, and so does the
	 * renderer for any file the loader did not reach.
	 */
	private HashMap<File, ThumbnailView> thumbnails = new HashMap<File, ThumbnailView>();

	private ThumbnailLoader loader;
	
	private RotationTable table;

	/**
	 * Only cancel() sets this; Process leaves it false, which is how getFilesToRotate tells the
	 * two ways of closing apart.
	 */
	private boolean cancelled = false;
	

	/**
	 * Creates a new autorotate dialog that will present the thumbnails of the photos within the array
	 */
	public AutoRotateDialog(ArrayList<ArrayList<Object>> photos)
	{
		super(BGalleryMain.frame, "Auto Rotate", true);

		this.photos = photos;
		
		buildUi();
		
		// Packing first gives the dialog its final size, which setLocationRelativeTo needs in
		// order to centre it on the frame.
		pack();
		
		setLocationRelativeTo(BGalleryMain.frame);
		
		// start loading the thumbnails
		loader = new ThumbnailLoader();
		loader.start();
	}


	private void buildUi()
	{
		// Closing the window counts as Cancel, so the caller then gets an empty list.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				cancel();
			}
		});
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainPanel);
		
		JLabel label = new JLabel("<html>B*Gallery detected " + photos.size() + " file(s) that need rotating.  " +
				"Click \"Process\" to begin <br>or \"More\" to review and customize the list of photos that will be processed.</html>");
		label.setBorder(BorderFactory.createEmptyBorder(15, 10, 15, 10));
		label.setIcon(UIManager.getIcon("OptionPane.informationIcon"));
		label.setIconTextGap(15);
		mainPanel.add(label, BorderLayout.NORTH);
		
		// build out buttons
		JPanel pnl = new JPanel(new FlowLayout());
		
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				cancel();
			}
		});
		
		moreButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				showTable();
			}
		});
		
		processButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				// Unlike cancel(), this leaves cancelled false so the chosen files are returned;
				// the loader is only asked to stop and is not waited for.
				loader.requestStop();
				setVisible(false);
				dispose();
			}
		});
		
		pnl.add(moreButton);
		pnl.add(processButton);
		pnl.add(cancelButton);
		
		mainPanel.add(pnl, BorderLayout.SOUTH);
	}
	
	
	private void cancel()
	{
		loader.requestStop();
		
		cancelled = true;
		
		setVisible(false);
		
		dispose();
	}

	
	/**
	 * builds out the scrollpane, thumbnails, and the table to view all the photos
	 */
	private void showTable()
	{
		// ask the loader to stop and wait until it has finished, then hide the dialog
		loader.requestStop();
		// Polls every 500 ms until the loader leaves its loop. The loader checks its stop flag
		// once per photo, so the wait is roughly one more thumbnail plus one polling interval.
		// Interruptions are ignored.
		while (!loader.isFinished())
		{
			try
			{
				Thread.sleep(500);
			}
			catch (Exception ex)
			{
			}
		}
		
		// The dialog is hidden while the table is added and repacked, then shown again at its new
		// size.
		setVisible(false);
		
		// show the table.  disable the more button
		moreButton.setEnabled(false);
		// Disabling More means the table is built only once; from here on, getFilesToRotate reads
		// the checked rows from this table.
		table = new RotationTable();
		JScrollPane scr = new JScrollPane(table);
		scr.getViewport().setBackground(UIManager.getColor("BGallery.background"));
		
		scr.setPreferredSize(new Dimension(400, 300));
		
		mainPanel.add(scr, BorderLayout.CENTER);

		pack();
		
		setVisible(true);
	}
	
	
	/**
	 * create the arraylist filled with the checked files to rotate, or if the table hasn't yet been built,
	 * this would be all of them.  empty if the dialog was cancelled
	 */
	public ArrayList<File> getFilesToRotate()
	{
		ArrayList<File> files = new ArrayList<File>();

		if (cancelled)
			return files;
		
		// Before More is pressed no row can have been unchecked, so every file is returned
		// whatever flag is stored at index 0.
		if (table == null)
		{
			for (ArrayList<Object> object : photos)
				files.add((File)object.get(1));
			
			return files;
		}
		else
			return table.getSelectedFiles();
		
	}


	private ThumbnailView createThumbnail(File f)
	{
		ThumbnailView thumb = new ThumbnailView();
		// The previews are handed to loadFirst in this order: a thumbnail reader for the file,
		// then a loader that scales the image to 100 by 75, which matches the preferred size set
		// below.
		Preview[] previews = new Preview[] {new ImageThumbnail(f), new ImageLoader(f, 100, 75)};
		thumb.setPreferredSize(new Dimension(100, 75));
		thumb.loadFirst(previews);
		thumb.setBackground(UIManager.getColor("BGallery.background"));
		return thumb;
	}
	
	
	/**
	 * creates the thumbnails of the photos in the background until all are loaded or a stop is requested
	 */
	class ThumbnailLoader extends Thread
	{
		private boolean stopRequested = false;
		
		private boolean finished = false;

		/* (non-Javadoc)
		 * @see java.lang.Thread#run()
		 */
		public void run()
		{
			// The stop flag is checked before each photo, so a stop takes effect once the current
			// thumbnail has been built.
			for (int i = 0; i < photos.size() && !stopRequested; i++)
			{
				File f = (File)photos.get(i).get(1);
				thumbnails.put(f, createThumbnail(f));
			}
			
			// Set whether the loop ran to the end or was stopped; showTable waits on this.
			finished = true;
		}
		
		
		void requestStop()
		{
			stopRequested = true;
		}


		boolean isFinished()
		{
			return finished;
		}
		
	}
	
	class RotationTableModel extends AbstractTableModel
	{
		/**
		 * This is the same list passed to the dialog, not a copy, so checkbox edits change the
		 * caller's row lists directly.
		 */
		private ArrayList<ArrayList<Object>> rows;

		/**
		 * RotationTable looks up the first column by the "Rotate?" header, so renaming it here
		 * must be matched there.
		 */
		private String[] columnNames = {"Rotate?", "Photo"};

		
		RotationTableModel(ArrayList<ArrayList<Object>> rows)
		{
			this.rows = rows;
		}
		
		
		ArrayList<File> getSelectedFiles()
		{
			ArrayList<File> files = new ArrayList<File>();
			
			for (ArrayList<Object> row : rows)
			{
				if (((Boolean)row.get(0)).equals(Boolean.TRUE))
					files.add((File)row.get(1));
			}
			
			return files;
		}


		public String getColumnName(int col)
		{
			return columnNames[col].toString();
		}


		public int getRowCount()
		{
			return rows.size();
		}


		public int getColumnCount()
		{
			return columnNames.length;
		}


		public Object getValueAt(int row, int col)
		{
			ArrayList<Object> rowVector = rows.get(row);

			if (col == 0)
				return rowVector.get(0);
			else if (col == 1)
			{
				// Column 1 packs the file and its rotation into a map under FILE and ROTATE, which
				// ThumbnailRenderer unpacks.
				HashMap<String, Object> properties = new HashMap<String, Object>(5);
				properties.put("FILE", rowVector.get(1));
				properties.put("ROTATE", rowVector.get(2));
				return properties;
			}
			
			return "";
		}
		
		
		public boolean isCellEditable(int row, int col)  
		{ 
			if (col == 0) 
				return true; 
			else
				return false; 
		} 
		

		public void setValueAt(Object value, int row, int col)  
		{
			// An edit to column 0 writes into index 0 of the row list, the check flag that
			// getSelectedFiles reads.
			rows.get(row).set(col, value);
			fireTableCellUpdated(row, col);
			
			if (col == 0)
			{
				// Process is enabled only while at least one row is checked; for example,
				// unchecking the last checked row of three disables it.
				if (getSelectedFiles().size() > 0)
					processButton.setEnabled(true);
				else
					processButton.setEnabled(false);
			}
		} 
		

		public Class<?> getColumnClass(int col)
		{
			// Returns the class of row 0's value. For column 0 that is Boolean, so JTable supplies
			// its checkbox renderer and editor; for column 1 it is HashMap, which RotationTable
			// overrides with ThumbnailRenderer.
			return getValueAt(0, col).getClass();
		}
		
	}
	
	
	class ThumbnailRenderer extends JPanel implements TableCellRenderer
	{
		private JPanel previewPanel = new JPanel(new BorderLayout());
		
		private JLabel nameLabel = new JLabel();
		
		private JLabel rotateLabel = new JLabel();

		
		ThumbnailRenderer()
		{
			// With a row height of 90, the four fixed rows take 40 pixels and the two FILL rows
			// share the remaining 50. The preview spans column 1, rows 1 to 4, and the name and
			// rotation labels stack in column 3.
			double[][] size = {  // columns
					           {10, TableLayout.PREFERRED, 15, TableLayout.FILL }, 
        		               // rows
					           {10, 10, TableLayout.FILL, TableLayout.FILL, 10, 10}  };

			TableLayout layout = new TableLayout(size);
			setLayout(layout);

			setBackground(UIManager.getColor("BGallery.background"));
			
			add(nameLabel, "3, 2");
			add(rotateLabel, "3, 3");
			add(previewPanel, "1,1,1,4");
		}


		public Component getTableCellRendererComponent(JTable arg0, Object arg1,
				boolean arg2, boolean arg3, int arg4, int arg5)
		{
			HashMap<String, Object> properties = (HashMap<String, Object>)arg1;
			File photo = (File)properties.get("FILE");
			int dir = ((Integer)properties.get("ROTATE")).intValue();
			
			// Files the loader never reached, such as those after it was stopped, get their
			// thumbnail built here on first paint and cached.
			if (!thumbnails.containsKey(photo))
				thumbnails.put(photo, createThumbnail(photo));
			
			// One renderer instance paints every row, so the previous row's thumbnail is removed
			// before this row's is added.
			previewPanel.removeAll();
			previewPanel.add((ThumbnailView)thumbnails.get(photo), BorderLayout.CENTER);
			rotateLabel.setText(dir + "" + (char)186 + " right");
			nameLabel.setText(photo.getName());
			
			return this;
		}
		
	}

	
	class RotationTable extends JTable
	{
		ThumbnailRenderer renderer = new ThumbnailRenderer();
		
		RotationTableModel model = new RotationTableModel(photos);
		

		RotationTable()
		{
			setModel(model);

			// Tall enough for the 75-pixel thumbnails plus the renderer's fixed padding rows.
			setRowHeight(90);

			// Setting the minimum, maximum and preferred widths all to 60 fixes the width of the
			// checkbox column.
			getColumn("Rotate?").setMaxWidth(60);
			getColumn("Rotate?").setMinWidth(60);
			getColumn("Rotate?").setPreferredWidth(60);
			setShowVerticalLines(false);

			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}


		public TableCellRenderer getCellRenderer(int row, int col)
		{
			if (col == 1)
				return renderer;
			else
				return super.getCellRenderer(row, col);
		}


		/**
		 * Mirrors the model: only the checkbox column can be edited.
		 */
		public boolean isCellEditable(int arg0, int arg1)
		{
			if (arg1 == 0) 
				return true; 
			else
				return false; 
		}


		// reset the background of the checkbox column's renderer
		public Component prepareRenderer(TableCellRenderer tableCellRenderer, int row, int col)
		{
			Component c = super.prepareRenderer(tableCellRenderer, row, col);
			
			if (col == 0)
				c.setBackground(UIManager.getColor("BGallery.background"));

			return c;
		}


		// reset the background of the checkbox column's editor
		public Component prepareEditor(TableCellEditor tableCellEditor, int row, int col)
		{
			Component c = super.prepareEditor(tableCellEditor, row, col);
			if (col == 0)
				c.setBackground(UIManager.getColor("BGallery.background"));

			return c;
		}
		
		
		public ArrayList<File> getSelectedFiles()
		{
			return model.getSelectedFiles();
		}
		
		
	}
	

}
