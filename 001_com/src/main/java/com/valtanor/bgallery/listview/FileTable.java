/*
 * Shows one folder's files in a Swing table with five columns: a check box, the file (drawn by
 * name with its system icon), the modified date, the taken date and a type string. Rows arrive
 * through setRows, which swaps the model's row vector and then fires one data-changed event.
 * getCellRenderer picks a renderer by column index, and prepareRenderer colors every cell with
 * alternating stripes, which paintComponent carries on below the last row. Check box writes go
 * through FileTableModel.setValueAt, which calls owner.updateStatus unless
 * setSuppressSelectionEvents(true) is in force. Pressing or releasing a popup trigger over a row
 * shows the owner's popup menu.
 */
package com.valtanor.bgallery.listview;

import com.valtanor.util.FileUtils;
import com.valtanor.bgallery.ConfigManager;
import com.valtanor.bgallery.GalleryActions;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JCheckBox;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * This is the JTable used to display file information for the current folder.
 */
public class FileTable extends JTable implements MouseListener {
	/**
	 * Receives updateStatus calls when a check box changes, and supplies the popup menu once, in
	 * the constructor.
	 */
	private ImportWorkspace owner;

	/** Column headings for file table. */
	private static Vector<String> columnNames = new Vector<String>(4);
	private static final long serialVersionUID = 1L;
	/**
	 * While true, check box writes do not notify the owner; bulk callers set it true, write all
	 * rows, set it false and then call refresh.
	 */
	private boolean suppressChange = false;

	/**
	 * Even row indices (0, 2, 4…) are painted in this color and odd rows in the table background,
	 * both in rowColor and in the filler below the rows.
	 */
	private static Color stripeColor = new Color(241, 245, 250);
	private static Color gridColor = new Color(217, 217, 217);

	/**
	 * Adds 4 pixels of left and right padding, set by the three text renderers after each super
	 * call.
	 */
	private Border cellBorder = BorderFactory.createEmptyBorder(0, 4, 0, 4);

	private FileTableModel model;

	private TableCellRenderer fileRenderer;
	private TableCellRenderer dateRenderer;
	private TableCellEditor checkEditor;
	private TableCellRenderer checkRenderer;
	private PlainCellRenderer textRenderer;

	private JPopupMenu popupMenu;

	private static Logger log = Logger.getLogger("FileTable");

	static {
		// The empty heading belongs to the check box column; this order must match the indices
		// used in getCellRenderer, getColumnClass and the width setup below.
		columnNames.addElement("");
		columnNames.addElement(" Filename");
		columnNames.addElement(" Date Modified");
		columnNames.addElement(" Date Taken");
		columnNames.addElement(" Type");
	};

	public FileTable(ImportWorkspace parent) {
		this.owner = parent;
		this.popupMenu = parent.getPopupMenu();

		FontMetrics fontMetrics;
		// The model starts with no rows and is filled only through setRows.
		model = new FileTableModel(new Vector<Vector<Object>>(0), columnNames);

		fileRenderer = new FileCellRenderer();
		dateRenderer = new DateCellRenderer();
		checkEditor = new CheckBoxEditor(new JCheckBox());
		checkRenderer = new CheckBoxRenderer();
		textRenderer = new PlainCellRenderer();

		setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		setModel(model);
		// Header clicks sort rows, so renderer row indices are view rows, while removeFile scans
		// model rows.
		setRowSorter(new TableRowSorter<TableModel>(model));

		// Table appearance
		setShowGrid(false);
		// setShowGrid(false) turns off both kinds of line; only vertical lines are then turned
		// back on, and a zero vertical spacing lets rows touch.
		setGridColor(gridColor);
		setShowVerticalLines(true);
		setIntercellSpacing(new Dimension(1, 0));
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		// Row height
		fontMetrics = getFontMetrics(UIManager.getFont("Table.font"));		
		// Row height is the taller of the font height and the system icon of the config file, plus
		// 2; e.g. a 15-pixel font and a 16-pixel icon give 18.
		Icon icon = FileUtils.getFileSystemView().getSystemIcon(ConfigManager.getInstance().getConfigFile());
		setRowHeight(2 + ((fontMetrics.getHeight() > icon.getIconHeight()) ? fontMetrics.getHeight() : icon.getIconHeight()));

		// Check box column
		TableColumn column = getColumnModel().getColumn(0);
		// Equal minimum and maximum widths pin the check box column at 37 pixels.
		column.setMaxWidth(37);
		column.setMinWidth(37);

		// Filename
		getColumnModel().getColumn(1).setPreferredWidth(fontMetrics.stringWidth("02_17_2007-10_17_29(Kokee).jpg" + "XXXXXXXXXXXX"));

		// Date Modified
		getColumnModel().getColumn(2).setPreferredWidth(fontMetrics.stringWidth(" 11/29/1975 12:21 PM "));

		// Date Taken
		getColumnModel().getColumn(3).setPreferredWidth(fontMetrics.stringWidth(" 11/29/1975 12:21 PM "));

		// Type
		getColumnModel().getColumn(4).setPreferredWidth(fontMetrics.stringWidth(" video+thumbnail"));

		// No column reordering
		getTableHeader().setReorderingAllowed(false);

		// Add NORMAL mouse listener
		addMouseListener(this);

		/*
		 * These keystrokes will work outside of a TextField or TextArea.
		 */
		InputMap inputMap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// Takes the gallery's select-all and clear-selection keystrokes out of this input map.
		FileUtils.removeKeyBinding(inputMap, GalleryActions.FILES_SELECT_ALL.getKeyStroke());
		FileUtils.removeKeyBinding(inputMap, GalleryActions.FILES_CLEAR_SELECTED.getKeyStroke());
	}

	@SuppressWarnings("hiding")
	public void setSuppressSelectionEvents(boolean b) {
		suppressChange = b;
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int col) {
		// Indices here are view columns, but column reordering is disabled, so they always equal
		// the model columns.
		if(col == 0) {
			return checkRenderer;
		}
		if (col == 1) {
			return fileRenderer;
		}
		if (col == 2 || col == 3) {
			return dateRenderer;
		}
		if (col == 4) {
			return textRenderer;
		}
		else {
			return super.getCellRenderer(row, col);
		}
	}

	@Override
	public TableCellEditor getCellEditor(int row, int col) {
		if (col == 0) {
			return checkEditor;
		}
		else {
			return super.getCellEditor(row, col);
		}
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// Only the check box column is editable; every other column is read-only.
		if (col == 0) {
			return true;
		}
		else {
			return false;
		}
	}

	public void refresh() {
		// Force update
		model.fireTableDataChanged();
	}

	public void setRows(Vector<Vector<Object>> newData) {
		// setData fires no event, so this refresh is what makes the view show the new rows.
		model.setData(newData);
		refresh();
	}

	@Override
	public void mouseClicked(MouseEvent event) {
		return;
	}

	@Override
	public void mousePressed(MouseEvent event) {
		showPopup(event);
	}

	/**
	 * Release mouse button, which might pop up the action menu.
	 * 
	 * @param event
	 */
	@Override
	public void mouseReleased(MouseEvent event) {
		showPopup(event);
	}
	/**
	 * If the popup menu trigger is activated, show the menu.
	 * 
	 * @param event
	 */
	private void showPopup(MouseEvent event) {
		// Clicks below the last row (row -1) never open the menu.
		int row = rowAtPoint(event.getPoint());
		if(row < 0)
			return;
		if(event.isPopupTrigger()) {

			// Select object you right clicked on.
			if(!selectionModel.isSelectedIndex(row) && row > -1) {
				selectionModel.setSelectionInterval(row, row);
			}
			popupMenu.show(this, event.getX() + 4, event.getY() + 4);
		}
	}

	@Override
	public void mouseEntered(MouseEvent arg0) {
		return;
	}

	@Override
	public void mouseExited(MouseEvent arg0) {
		return;
	}

	/**
	 * Remove specified file from list.
	 * 
	 * @param fileToRemove - File to remove from the list
	 */
	public void removeFile(File fileToRemove) {
		// Scans model column 1 with File.equals and removes only the first match; removeRow fires
		// its own deletion event, and a miss is logged but changes nothing.
		int match = -1;
		int rows = model.getRowCount();

		for(int i = 0; i < rows; i++) {
			if(fileToRemove.equals(model.getValueAt(i, 1))) {
				match = i;
				break;
			}
		}
		if(match > -1) {
			model.removeRow(match);
		}
		else {
			log.severe("No match in list view for file '" +
					fileToRemove.getPath() + "'");
		}
	}


	/**
	 * Paint striped rows and grid lines below the last row
	 * so the stripes fill the whole visible area.
	 */
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Dimension dim = getSize();
		int rowHeight = getRowHeight();
		int rowCount = getRowCount();
		// Assumes every row has the same height.
		int fillHeight = rowCount * rowHeight;

		if(fillHeight < dim.height) {
			for(int y = fillHeight; y < dim.height; y += rowHeight) {

				Color fillColor;
				// rowCount keeps counting past the real rows so the stripe parity continues; with
				// 3 rows the first filler band is index 3 (background), the next index 4 (stripe).
				if(rowCount % 2 == 0) {
					fillColor = stripeColor;
				}
				else {
					fillColor = getBackground();
				}
				g.setColor(fillColor);
				g.fillRect(0, y, dim.width, rowHeight);
				rowCount++;
			}

			/*
			 * Paint new grid lines
			 */
			g.setColor(getGridColor());
			TableColumnModel model = getColumnModel();
			int cols = model.getColumnCount();
			// Vertical lines run from the bottom of the last row to the bottom of the component; x
			// - 1 puts each line on the right edge of its column.
			int horizStop = fillHeight;
			int c = 0;
			int x = 0;

			while(c < cols) {
				x += model.getColumn(c).getWidth();
				g.drawLine(x - 1, horizStop, x - 1, dim.height);
				c++;
			}
		}
	}

	@Override
	public boolean getScrollableTracksViewportHeight() {
		// When the viewport is taller than the table's preferred height the table stretches to
		// fill it, which gives paintComponent the empty space to stripe; otherwise the table
		// scrolls.
		if (getParent() instanceof JViewport) {
			return (((JViewport)getParent()).getHeight() > getPreferredSize().height);
		}
		return false;
	}

	/**
	 * Useful to get the background color of the row you are rendering.
	 */
	protected Color rowColor(int row) {
		Color c;
		// Uses view row indices, so the stripes stay in place after sorting.
		if(row % 2 == 0) {
			c = stripeColor;
		}
		else {
			c = getBackground();
		}
		return c;
	}

	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
		Component item = super.prepareRenderer(renderer, row, col);

		// Overrides the renderer's own colors: unselected cells get the stripe color and the
		// default foreground, selected cells the look-and-feel selection colors.
		if(!isCellSelected(row, col)) {
			item.setBackground(rowColor(row));
			item.setForeground(UIManager.getColor("Table.foreground"));
		}
		else {
			item.setBackground(UIManager.getColor("Table.selectionBackground"));
			item.setForeground(UIManager.getColor("Table.selectionForeground"));
		}
		return item;
	}

	/** 
	 * Simple class to render a check box with no label.   
	 *
	 */
	class CheckBoxRenderer extends JCheckBox implements TableCellRenderer {
		public CheckBoxRenderer() {
			super();
			// prepareRenderer replaces this background each time a cell is painted.
			setBackground(UIManager.getColor("BGallery.background"));
			setOpaque(true);
			setBorderPaintedFlat(true);
			setHorizontalAlignment(SwingConstants.CENTER);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value,
				boolean isSelected,
				boolean hasFocus,
				int row,
				int col) {
			// A null value shows as unchecked.
			Boolean status = Boolean.FALSE;
			if(value != null) {
				status =  (Boolean) value;
			}
			setSelected(status);

			return this;
		}
	}

	/**
	 * Check box editor for the first column, starting on a single click.
	 */
	class CheckBoxEditor extends DefaultCellEditor {
		/**
		 * The constructor replaces this initial box with the one it is given.
		 */
		private JCheckBox checkBox = new JCheckBox();

		public CheckBoxEditor(JCheckBox checkBox) {
			super(checkBox);
			this.checkBox = checkBox;
			this.checkBox.setBorderPaintedFlat(true);
			this.checkBox.setHorizontalAlignment(SwingConstants.CENTER);

			this.checkBox.setBorderPaintedFlat(true);
			// Editing starts on the first click, so one click toggles the box.
			setClickCountToStart(1);
		}

		@Override
		public Component getTableCellEditorComponent(JTable table,
				Object value,
				boolean isSelected,
				int row,
				int column) {
			// The super call loads the cell value into the check box; its returned component is
			// the same box, which is returned directly.
			super.getTableCellEditorComponent(table,
					value,
					isSelected,
					row,
					column);
			return checkBox;
		}
	}

	/**
	 * Render type column.  This one doesn't
	 * use icons.
	 */
	private class PlainCellRenderer extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value,
				boolean isSelected,
				boolean hasFocus,
				int row,
				int col) {
			// Null shows as empty text; hasFocus is passed as false so no focus border is drawn,
			// and cellBorder then replaces the border.
			super.getTableCellRendererComponent(table,
					(value != null) 
					? value 
							: "",
							isSelected,
							false,
							row,
							col);
			setBorder(cellBorder);
			return this;
		}
	}

	/**
	 * Render the date format in cell.
	 */
	private class DateCellRenderer extends DefaultTableCellRenderer {
		SimpleDateFormat format = null;

		DateCellRenderer() {
			// Gives values such as "11/29/1975 12:21 PM"; a null date, such as a missing taken
			// date, shows as an empty cell.
			format = new SimpleDateFormat("M/d/yyyy h:mm a");
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value,
				boolean isSelected,
				boolean hasFocus,
				int row,
				int column) {
			super.getTableCellRendererComponent(table,
					(value != null) 
					? format.format((Date) value) 
							: "",
							isSelected,
							false ,
							row,
							column);
			setBorder(cellBorder);
			return this;
		}
	}

	/**
	 * Render file name in cell.
	 */
	private class FileCellRenderer extends DefaultTableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value,
				boolean isSelected,
				boolean hasFocus,
				int row,
				int column) {
			super.getTableCellRendererComponent(table,
					(value != null)
					? ((File) value).getName() 
							: "" ,
							isSelected,
							false,
							row,
							column);
			// The system icon is looked up again on every paint of the cell.
			Icon icon = FileUtils.getFileSystemView().getSystemIcon((File)value);
			setIcon(icon);
			setBorder(cellBorder);
			return this;
		}
	}

	/**
	 * Table model with typed columns that tells the owner
	 * when a check box changes.
	 */
	class FileTableModel extends DefaultTableModel {

		private static final long serialVersionUID = -6467000221692904186L;

		public FileTableModel(Vector m_data, Vector colNames) {
			super(m_data, colNames);
		}

		/** 
		 * Replace the table data without firing any events.
		 */
		public void setData(Vector<Vector<Object>> newData) {
			// Assigns the given vector rather than copying it and fires nothing; each row must
			// hold five values in column order, and the caller must fire a change event
			// afterwards.
			dataVector = (Vector)newData;
		}

		@Override
		public Class<?> getColumnClass(int column) {
			// These classes drive the sorter's comparisons, so dates sort by time and not as text.
			Class<?> result = null;
			switch (column) {
			case 0: 
				result = Boolean.class;
				break;
			case 1:
				result = File.class;
				break;
			case 2:
				result = Date.class;
				break;
			case 3:
				result = Date.class;
				break;
			case 4:
				result = String.class;
				break;
			default:
				result = Object.class;
				break;
			}
			return result;
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			// Each check box write notifies the owner individually unless suppressChange is set;
			// writes to other columns never do.
			super.setValueAt(value, row, col);
			if(col == 0 && !suppressChange) {
				owner.updateStatus();
			}
		}
	}
}
