/*
 * Shows a two-column table whose rows pair a checkbox flag in column 0 with text in column 1,
 * under the header "Orphaned Folder". Rows arrive as a Vector of row Vectors through setData, and
 * getSelectedData collects the column-1 strings of rows whose flag is TRUE. Clicking the header of
 * column 0 flips every flag, alternating between checking and clearing through toSelect. Column 0
 * draws and edits with a checkbox; the text column uses a label renderer, and both renderers
 * stripe unselected rows.
 */
package com.valtanor.ui.table;

import com.mirezo.ui.TableCheckBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class FlagTable extends JTable {

	/**
	 * Renderers and the editor are single shared instances, reconfigured for each cell they draw.
	 */
	private TextCellRenderer textRenderer = new TextCellRenderer(JTextField.LEFT);
	private BooleanCellRenderer booleanRenderer = new BooleanCellRenderer();
	private BooleanCellEditor booleanEditor = new BooleanCellEditor(new JCheckBox());
	/**
	 * dm is the installed model; the header mouse handler calls it directly.
	 */
	private FlagTableModel dm = new FlagTableModel();
	/**
	 * Value applied by the next header click; it starts true, so the first click checks every row,
	 * and the header renderer reads it to pick its icon.
	 */
	private boolean toSelect = true;

	public FlagTable () {
		super();
		setIntercellSpacing(new Dimension(0, 0));
		setShowGrid(false);
		setModel(dm);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// setModel must run first, because the column model that getColumn(0) reads is built from
		// the model's two columns.
		getColumnModel().getColumn(0).setMaxWidth(50);

		JTableHeader header = getTableHeader();
		header.addMouseListener(new MouseHandler());
		// With reordering off, view column 0 stays the flag column, which getCellRenderer relies
		// on.
		header.setReorderingAllowed(false);
	}

	public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
		Component comp = super.prepareRenderer(renderer, row, col);
		return comp;
	}

	public TableCellRenderer getCellRenderer(int row, int column) {
		// column is a view index; it matches the model index because columns cannot be reordered.
		if (column == 0) return booleanRenderer;
		return textRenderer;
	}

	public TableCellEditor getCellEditor(int row, int column) {
		// Every cell gets the checkbox editor, but the model marks only column 0 editable, so the
		// text column never opens it.
		return booleanEditor;
	}

	/**
	 * Each element of v must be a Vector holding a Boolean at index 0 and a String at index 1, as
	 * selectAll and getSelectedData read them.
	 */
	public void setData(Vector v) {
		((FlagTableModel) getModel()).setData(v);
	}

	public void selectAll(boolean b) {
		((FlagTableModel) getModel()).selectAll(b);
	}

	public ArrayList<String> getSelectedData() {
		return ((FlagTableModel) getModel()).getSelectedData();
	}


	private class MouseHandler extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			JTableHeader h = (JTableHeader) e.getSource();
			TableColumnModel columnModel = h.getColumnModel();
			// The click's x position is turned into a view column and then a model index, so the
			// test below works on model columns.
			int viewColumn = columnModel.getColumnIndexAtX(e.getX());
			int column = columnModel.getColumn(viewColumn).getModelIndex();
			if (column == 0) {
				dm.selectAll(toSelect);
				// Flipping makes the next click do the opposite: first click checks all rows,
				// second clears them.
				toSelect = !toSelect;
				// The header is redrawn so a renderer reading toSelect shows the new state.
				getTableHeader().validate();
				getTableHeader().repaint();
			}
		}
	}

	/**
	 * Renderer for rendering the header
	 * 
	 */
	class HeaderRenderer extends JLabel implements TableCellRenderer {

		/**
		 * Both icons are loaded from classpath images when the renderer is built.
		 */
		private Icon iconPlus;
		private Icon iconMinus;

		public HeaderRenderer() {
			super();
			URL url = this.getClass().getResource("/com/valtanor/ui/image/plus.png");
			Image image = (Image) Toolkit.getDefaultToolkit().getImage(url);
			iconPlus = new ImageIcon(image);
			url = this.getClass().getResource("/com/valtanor/ui/image/minus.png");
			image = (Image) Toolkit.getDefaultToolkit().getImage(url);
			iconMinus = new ImageIcon(image);
			setFont(UIManager.getDefaults().getFont("TableHeader.font"));
			setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		}

		public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {

			// configure
			setText(value.toString());
			// The flag column shows only an icon: plus while the next click will check all, minus
			// while it will clear all.
			if (column == 0) {
				setText("");
				setHorizontalAlignment(CENTER);
				if (toSelect)
					this.setIcon(iconPlus);
				else 
					this.setIcon(iconMinus);
			}
			else {
				setHorizontalAlignment(CENTER);
				setIcon(null);
			}

			return this;
		}
	}

	@SuppressWarnings("serial")
	class BooleanCellEditor extends DefaultCellEditor {

		private JCheckBox jcheckS = new JCheckBox();
		private JPanel jpnl = new JPanel(new BorderLayout());

		public BooleanCellEditor(JCheckBox check) {
			super(check);
			// The delegate checkbox given to super replaces the field's default, so the component
			// returned below is the one DefaultCellEditor reads its value from.
			jcheckS = check;
			jcheckS.setHorizontalAlignment(SwingConstants.CENTER);
			jcheckS.setBorderPaintedFlat(true);
			// One click starts editing, so a single click toggles a flag.
			setClickCountToStart(1);
			jpnl.add(jcheckS, BorderLayout.CENTER);
		}

		public Component getTableCellEditorComponent(
			JTable table, Object value, boolean isSelected, int r, int c) {

			// The super call loads the cell value into the checkbox; comp is not used further.
			Component comp = super.getTableCellEditorComponent(
			table, value, isSelected, r, c);

			// The editor always paints with selection colours, whatever isSelected says.
			jcheckS.setBackground(UIManager.getDefaults().getColor("Table.selectionBackground"));
			jcheckS.setForeground(UIManager.getDefaults().getColor("Table.selectionForeground"));

			return jcheckS;
		}
	}

	class BooleanCellRenderer extends TableCheckBox implements TableCellRenderer {

		public BooleanCellRenderer() {
			super();
			setFont(UIManager.getDefaults().getFont("Table.font"));
			super.setHorizontalAlignment(JLabel.CENTER);
		}

		public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {

			Boolean flag = Boolean.FALSE;
			// A null value draws unchecked; any other value must be a Boolean.
			if (value != null) {
				flag = (Boolean) value;
			}
			setSelected(flag);

			// configure
			if (isSelected) {
				setBackground(UIManager.getDefaults().getColor("Table.selectionBackground"));
				setForeground(UIManager.getDefaults().getColor("Table.selectionForeground"));
			}
			else {
				setForeground(UIManager.getDefaults().getColor("Table.foreground"));
				// Unselected rows alternate: even rows white, odd rows light grey (240,240,240),
				// so row 0 is white and row 1 grey.
				if (row % 2 == 0)
					setBackground(Color.white);
				else
					setBackground(new Color(240, 240, 240));
			}
			return this;
		}
	}

	class TextCellRenderer extends JLabel implements TableCellRenderer {

		public TextCellRenderer(int align) {
			super();
			setFont(UIManager.getDefaults().getFont("Table.font"));
			setHorizontalAlignment(align);
			setOpaque(true);
			// Eight pixels of padding on the left and right keep the text off the cell edges.
			setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 8));
		}

		public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

			// A null value shows as an empty cell.
			String text = "";
			if (value != null)
				text = value.toString();

			setText(text);

			// configure
			if (isSelected) {
				setBackground(UIManager.getDefaults().getColor("Table.selectionBackground"));
				setForeground(UIManager.getDefaults().getColor("Table.selectionForeground"));
			}
			else {
				setForeground(UIManager.getDefaults().getColor("Table.foreground"));
				if (row % 2 == 0)
					setBackground(Color.white);
				else 
					setBackground(new Color(240, 240, 240));
			}

			return this;
		}
	}

	@SuppressWarnings("serial")
	class FlagTableModel extends DefaultTableModel {

		FlagTableModel() {
			// Two columns, the first with a blank title, and zero rows until setData.
			super(new String[]{ "   ", "Orphaned Folder" }, 0);
		}

		void setData(Vector v) {
			// The given Vector becomes the model's row storage itself, then one change event
			// refreshes the view.
			dataVector = v;
			fireTableDataChanged();
		}

		ArrayList<String> getSelectedData() {
			ArrayList<String> a = new ArrayList<String>();
			for (Vector  vector : ((Vector<Vector>)dataVector)) {
				// A row counts only when its flag equals TRUE; a FALSE flag skips it.
				if (((Boolean) vector.elementAt(0)).equals(Boolean.TRUE)) {
					a.add((String) vector.elementAt(1));
				}
			}
			return a;
		}

		public boolean isCellEditable(int row, int col) {
			// Only the flag column can be edited.
			if (col == 0) return true;
			return false;
		}

		public void selectAll(boolean b) {
			int k = 0;
			// Index 0 of every row is overwritten with b, and a single change event follows the
			// loop.
			for (k=0; k<dataVector.size(); k++) {
				((Vector)dataVector.elementAt(k)).setElementAt(new Boolean(b), 0);
			}
			fireTableDataChanged();
		}
	}
}
