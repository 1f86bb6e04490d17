/*
 * Shows a gallery's albums in a read-only, single-selection table inside a scroll pane. loadAlbums
 * builds one row per album from the Gallery, either every album or one category's, and replaces
 * the table's whole data vector. The first cell of each row is an AlbumRow, which
 * AlbumCellRenderer draws as a thumbnail beside the title. A double-click reads that row's
 * AlbumRow path and passes it to the GalleryWorkspace controller's selectNodeByName. The static
 * column-name Vector is shared by every instance and is used both when the table is built and each
 * time its rows are replaced.
 */
package com.valtanor.bgallery.gallery;

import com.widgetkit.ui.scroll.ScrollPaneFactory;
import com.valtanor.bgallery.Album;
import com.valtanor.bgallery.Gallery;
import com.valtanor.ui.image.ImagePanel;
import com.valtanor.ui.table.PropertyRenderer;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class AlbumTablePanel extends JPanel {

	private AlbumTable table = null;
	private GalleryWorkspace controller = null;

	/**
	 * Filled once by the static block below; its five names must stay in step with the five values
	 * loadAlbums adds per row.
	 */
	private static Vector<String> columnNames = new Vector<String>();

	// ~~~ Constructors
	// ==========================================================================================================

	public AlbumTablePanel(GalleryWorkspace controller) {
		super(new BorderLayout());
		this.controller = controller;
		initTable();
	}

	// ~~~ Private Methods
	// ==========================================================================================================

	private void initTable() {
		table = new AlbumTable();

		// The listener reads the table field when a click happens, so it sees the table created
		// just above.
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// select the album's node in the controller on double-click
				if (e.getClickCount() == 2) {
					int row = table.rowAtPoint(e.getPoint());
					// Column 0 holds the AlbumRow object itself, so the cast recovers the album
					// path rather than just the shown title.
					AlbumRow ar = (AlbumRow) table.getValueAt(row, 0);
					controller.selectNodeByName(ar.path);
				}
			}
		});

		JScrollPane scrollPane = ScrollPaneFactory.createScrollPane(table);
		// Matches the viewport to the table so the empty area below the last row has the same
		// colour.
		scrollPane.getViewport().setBackground(table.getBackground());
		add(scrollPane, BorderLayout.CENTER);
	}

	void loadAlbums(Gallery library, String category) {

		Vector rows = new Vector();

		// A null category means every album in the gallery; otherwise only that category's albums
		// are listed.
		Collection c = category == null ? library.getAlbums() : library
				.getAlbumsInCategory(category);

		for (Iterator i = c.iterator(); i.hasNext();) {
			Album a = (Album) i.next();
			Vector row = new Vector();
			// AlbumCellRenderer and the double-click handler both expect an AlbumRow in this first
			// cell.
			row.add(new AlbumRow(a.getTitle(), a.getPath(), a.getThumbnail()));
			row.add(library.getCategory(a.getPath()));
			row.add(a.getDate());
			row.add(a.getDate());
			row.add(Integer.valueOf(a.getPhotoCount()));
			rows.add(row);
		}

		// Discards all earlier rows; the table shows only this call's albums.
		table.setRows(rows);

	}

	// ~~~ Inner Classes
	// ==========================================================================================================

	static {
		columnNames.add("Album");
		columnNames.add("Category");
		columnNames.add("Start Date");
		columnNames.add("End Date");
		columnNames.add("Photos");
	}

	/**
	 * Table with fixed column widths and per-column renderers, whose cells can never be edited.
	 */
	private class AlbumTable extends JTable {

		private PropertyRenderer defaultRenderer = new PropertyRenderer(true, 2);
		private PropertyRenderer countRenderer = new PropertyRenderer(true, 4);
		private AlbumCellRenderer titleRenderer = new AlbumCellRenderer();

		// ~~~ Constructors
		// ================================================================================================

		public AlbumTable() {
			// Starts with no rows; columnNames fixes the five columns.
			super(new Vector(), columnNames);
			// With auto-resize off the preferred widths below hold (350+185+120+120+50 = 825 px),
			// and the scroll pane scrolls sideways when the view is narrower.
			setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			// 41 = 2 + 37 + 2, the row heights of AlbumCellRenderer's layout, so the thumbnail
			// cell fits exactly.
			setRowHeight(41);
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			defaultRenderer.setFancyHighlight(false);
			countRenderer.setFancyHighlight(false);

			setShowGrid(false);
			// Zero spacing lets each cell's renderer panel fill its cell with no gaps between rows
			// or columns.
			setIntercellSpacing(new Dimension(0, 0));

			getTableHeader().setReorderingAllowed(false);

			TableColumnModel columnModel = getColumnModel();
			columnModel.getColumn(0).setPreferredWidth(350);
			columnModel.getColumn(1).setPreferredWidth(185);
			columnModel.getColumn(2).setPreferredWidth(120);
			columnModel.getColumn(3).setPreferredWidth(120);
			// These widths survive later setRows calls only because column auto-creation is
			// switched off just below; otherwise setDataVector would rebuild the columns at
			// default widths.
			columnModel.getColumn(4).setPreferredWidth(50);

			// set to false once we're through manipulating columns
			setAutoCreateColumnsFromModel(false);
		}

		// ~~~ Inherited Methods
		// ================================================================================================

		public Class getColumnClass(int col) {
			if (col == 5) {
				return Integer.class;
			}
			return String.class;
		}

		public boolean isCellEditable(int row, int column) {
			return false;
		}

		public TableCellRenderer getCellRenderer(int row, int col) {
			// Column 0 gets the thumbnail-and-title renderer, column 4 (Photos) the count
			// renderer, and every other column the default one.
			return col == 0 ? titleRenderer : col == 4 ? countRenderer
					: defaultRenderer;
		}

		// ~~~ Methods
		// ===============================================================================================

		void setRows(Vector rows) {
			((DefaultTableModel) table.getModel()).setDataVector(rows,
					columnNames);
		}

	}

	/**
	 * Holds what one album row needs: the shown title, an optional thumbnail and the path used to
	 * select the album's node.
	 */
	private class AlbumRow {

		private String title = "";
		private Image thumbnail = null;
		private String path = null;

		AlbumRow(String title, String path, Image thumbnail) {
			super();
			this.title = title;
			this.thumbnail = thumbnail;
			this.path = path;
		}

		/**
		 * Returns the title, so any text view of this cell shows the album name.
		 */
		public String toString() {
			return title;
		}

	}

	private class AlbumCellRenderer implements TableCellRenderer {

		/**
		 * Columns are a 4 px gap, a 50 px thumbnail, a 4 px gap and a title at preferred width;
		 * rows are 2, 37 and 2 px, giving a 50×37 thumbnail cell.
		 */
		private double[][] layout = { { 4, 50, 4, TableLayout.PREFERRED }, // cols
				{ 2, 37, 2 } // rows
		};

		/**
		 * One panel is reused to paint every title cell, so each call must reset all the text,
		 * colours and image it changes.
		 */
		private JPanel panel = new JPanel(new TableLayout(layout));
		private ImagePanel thumbnailPanel = new ImagePanel();
		private JLabel titleLabel = new JLabel();

		// ~~~ Constructors
		// ================================================================================================

		public AlbumCellRenderer() {
			super();
			panel.setBackground(UIManager.getColor("BGallery.background"));

			titleLabel.setOpaque(false);

			// Fixed at 50×37 to match the layout's thumbnail cell.
			thumbnailPanel.setPreferredSize(new Dimension(50, 37));
			thumbnailPanel.setMinimumSize(new Dimension(50, 37));
			thumbnailPanel.setMaximumSize(new Dimension(50, 37));

			thumbnailPanel.setBackground(UIManager
					.getColor("BGallery.background"));

			// TableLayout constraints name column, row: "1, 1" is the thumbnail cell and "3, 1"
			// the title cell.
			panel.add(thumbnailPanel, "1, 1");
			panel.add(titleLabel, "3, 1");
		}

		// ~~~ Inherited Methods
		// ================================================================================================

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			AlbumRow ar = (AlbumRow) value;

			titleLabel.setText(ar.title);

			// Colours come from the standard Table keys, so selected and unselected rows match the
			// other columns' renderers.
			if (isSelected) {
				panel.setBackground(UIManager.getDefaults().getColor(
						"Table.selectionBackground"));
				thumbnailPanel.setBackground(UIManager.getDefaults().getColor(
						"Table.selectionBackground"));
				titleLabel.setForeground(UIManager.getDefaults().getColor(
						"Table.selectionForeground"));
			} else {
				panel.setBackground(UIManager.getDefaults().getColor(
						"Table.background"));
				thumbnailPanel.setBackground(UIManager.getDefaults().getColor(
						"Table.background"));
				titleLabel.setForeground(UIManager.getDefaults().getColor(
						"Table.foreground"));
			}

			// The image is cleared when absent because the panel is reused; otherwise the previous
			// row's thumbnail would show.
			if (ar.thumbnail == null) {
				thumbnailPanel.clearImage();
			} else {
				thumbnailPanel.setImage(ar.thumbnail);
			}

			return panel;
		}
	}

}
