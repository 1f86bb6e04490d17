/*
 * Shows a list of files as a sortable table with four columns: a check flag, the file, its
 * modification date and its taken date (which may be null). Rows live in a DefaultTableModel
 * subclass wrapped by a TableSorter, and the table itself only sees the sorter. Each column gets
 * its own renderer, and only the check column can be edited. A change to a check value calls the
 * owner's updateStatus unless ignoreEdits is set, which lets bulk changes skip it. A popup trigger
 * on a row selects that row if it is not already selected, then shows the owner's popup menu.
 */
package com.valtanor.bgallery.filepanel;

import com.valtanor.util.GalleryFiles;
import com.valtanor.bgallery.ActionKeys;
import com.valtanor.ui.table.TableSorter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.InputMap;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class FileTable extends JTable implements MouseListener {

	private static final long serialVersionUID = 1L;
	
	/**
	 * These indexes address both the row vectors and columnNames, and they also serve as view
	 * column indexes because header reordering is disabled below.
	 */
	static final int COLUMNINDEX_CHECK = 0;
    static final int COLUMNINDEX_FILE = 1;
    static final int COLUMNINDEX_MOD_DATE = 2;
    static final int COLUMNINDEX_EXIF_DATE = 3;
    
    //table column labels
    static private Vector<String> columnNames = new Vector<String>(4);

    static {
        // The labels double as column identifiers for getColumn in the constructor, so the leading
        // spaces are part of each identifier and must match exactly.
        columnNames.addElement("Process?");
        columnNames.addElement(" Filename");
        columnNames.addElement(" Date Modified");
        columnNames.addElement(" Date Taken");
    }

    /**
     * The owner supplies the popup menu and receives updateStatus calls after single check edits.
     */
    private ViewParent owner;
    private JPopupMenu popupMenu;
    private boolean ignoreEdits = false;
    
  //underlying table model
    private FileTableModel model = new FileTableModel(new Vector<Vector<Object>>(0), columnNames);
   
    // table renderers/editors
    private TableCellRenderer nameRenderer = new FileNameRenderer();
    /**
     * One renderer or editor instance serves every cell in its column, and each call reconfigures
     * it.
     */
    private TableCellRenderer dateRenderer = new DateRenderer();
    private TableCellEditor checkEditor = new CheckBoxEditor(new JCheckBox());
    private TableCellRenderer checkRenderer = new CheckBoxRenderer();
  
    //sorting model wrapping the underlying table model
    TableSorter sorter;

    public FileTable(ViewParent parentFrame) {
        owner = parentFrame;
        // The menu is fetched once here, so the owner must already have built it when the table is
        // constructed.
        popupMenu = parentFrame.getPopupMenu();
        
        //build the table
        sorter = new TableSorter(model);
        // The table's row indexes are view rows of the sorter, not row positions in the underlying
        // model.
        setModel(sorter);
        setShowGrid(false);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        getColumn(columnNames.elementAt(COLUMNINDEX_CHECK)).setMaxWidth(65);
        getColumn(columnNames.elementAt(COLUMNINDEX_CHECK)).setMinWidth(65);
        // The literal must equal columnNames element 1, leading space included, or getColumn fails
        // to find the column.
        getColumn(" Filename").setPreferredWidth(125);

        JTableHeader header = getTableHeader();
        header.setDefaultRenderer(new HeaderRenderer());
        sorter.setTableHeader(header);
        // Blocking reordering keeps view column indexes equal to model indexes, which
        // getCellRenderer, getCellEditor, isCellEditable and HeaderRenderer all rely on.
        header.setReorderingAllowed(false);

        addMouseListener(this);
        
        // This map is the one used while the table or a child such as the check box editor has
        // focus, so the two ActionKeys keystrokes are passed with it to GalleryFiles.removeKey.
        InputMap inMap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        
        GalleryFiles.removeKey(inMap, ActionKeys.primaryAction.getKeyStroke());
        GalleryFiles.removeKey(inMap, ActionKeys.secondaryAction.getKeyStroke());
    }
   
    /**
     * sets flag that suppresses status updates while check values
     * are changed in bulk
     */
    public void setIgnoreEdits(boolean bIgnore) {
        // FileTableModel.setValueAt reads this flag, so callers set it true before a bulk loop,
        // set it false after, then call refresh.
        ignoreEdits = bIgnore;
    }

    ///////////////////////////////////////////////////////////////////////////
    //  Table view access methods
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public TableCellRenderer getCellRenderer(int row, int col) {
        // The column index is a view index, which matches the model column because reordering is
        // off.
        if (col == COLUMNINDEX_CHECK) {
            return checkRenderer;
        } else if (col == COLUMNINDEX_FILE) {
            return nameRenderer;
        } else if ((col == COLUMNINDEX_MOD_DATE)
                || (col == COLUMNINDEX_EXIF_DATE)) {
            return dateRenderer;
        } else {
            return super.getCellRenderer(row, col);
        }
    }

    @Override
    public TableCellEditor getCellEditor(int row, int col) {
        // The literal 0 is the same column as COLUMNINDEX_CHECK.
        if (col == 0) {
            return checkEditor;
        } else {
            return super.getCellEditor(row, col);
        }
    }

    /*
     * @param row  0 based row
     * @param column 0 based column
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        if (column == COLUMNINDEX_CHECK) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * invalidates the view and schedules a repaint
     */
    public void refresh() {
        // setRows installs data without firing any event, so this full data-changed notification
        // is what makes listeners pick up new rows.
        model.fireTableDataChanged();
    }

    /**
     * resets view with a new set of rows.
     * @param rows  expressed as a vector of column Object vectors.
     */
    public void setRows(Vector<Vector<Object>> rows) {
        // Each row must be a Vector ordered Boolean, File, Date, Date to match the columns; the
        // vector is stored directly rather than copied.
        model.setDataVector(rows);
        refresh();
    }

    class CheckBoxRenderer extends JCheckBox implements TableCellRenderer {
		private static final long serialVersionUID = 4783137692959277484L;

		public CheckBoxRenderer() {
            super();
            setBackground(UIManager.getColor("BGallery.background"));
            setOpaque(true);
            setBorderPaintedFlat(true);
            setHorizontalAlignment(JLabel.CENTER);
        }

        public Component getTableCellRendererComponent(
                JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column) {
            // A null value is drawn unchecked, and a non-Boolean value would fail the cast.
            Boolean bcurrentValue = Boolean.FALSE;
            if (value != null) {
                bcurrentValue = (Boolean) value;
            }
            // isSelected is ignored here, so check cells keep the same background on selected
            // rows.
            this.setSelected(bcurrentValue.booleanValue());
            
            return this;
        }
    }

    /**
     * custom editor which embeds a checkbox in the cell.
     */
    class CheckBoxEditor extends DefaultCellEditor {
		private static final long serialVersionUID = 3877689278505921993L;
		private JCheckBox checkBox;
        private JPanel panel;

        public CheckBoxEditor(JCheckBox checkBox)  {
            super(checkBox);
            this.checkBox = checkBox;
            panel = new JPanel(new BorderLayout());
            checkBox.setBorderPaintedFlat(true);
            checkBox.setHorizontalAlignment(JLabel.CENTER);

            checkBox.setBorderPaintedFlat(true);
            // One click is enough to start editing, so a single click toggles the box; when
            // editing stops, JTable writes the box's Boolean back through setValueAt.
            setClickCountToStart(1);
            panel.add(checkBox, BorderLayout.CENTER);
        }

        @Override
        public Component getTableCellEditorComponent(
                JTable table,
                Object value,
                boolean isSelected,
                int row,
                int col) {
            // The super call loads the cell's Boolean into the check box before it is returned.
            super.getTableCellEditorComponent(
                table,
                value,
                isSelected,
                row,
                col);
            return checkBox;
        }
    }

    private class DateRenderer implements TableCellRenderer {
        private JLabel label;

        DateRenderer() {
            label = new JLabel();
            label.setOpaque(true);
            label.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
        }

        public Component getTableCellRendererComponent(
                JTable table,
                Object date,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column) {
            // The pattern gives month and day without leading zeros, a four-digit year, and a
            // 12-hour time with an AM/PM marker; a null date shows as empty text.
            String dateFormat = "M/d/yyyy h:mm a";

            String labelValue = "";
            if (date != null) {
                SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
                labelValue = formatter.format((Date) date);
            }
            label.setFont(UIManager.getDefaults().getFont("Table.font"));
            label.setText(labelValue);
            // Colours are reset on every call and never depend on isSelected, so date cells never
            // show the selection highlight.
            label.setBackground(UIManager.getDefaults().getColor("Table.background"));
            label.setForeground(UIManager.getDefaults().getColor("Table.foreground"));

            return label;
        }
    }

    /**
     * renders the file name; when selected, only the area behind the
     * name text is painted with the selection background.
     */
    private class FileNameRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = -1815107225836044514L;
        /**
         * This flag carries isSelected from the configure call to the paintComponent call that
         * follows it, because this single instance is painted right after being set up for each
         * cell.
         */
        boolean selected = false;

        private FileNameRenderer() {
            setBackground(UIManager.getDefaults().getColor("Table.background"));
            setForeground(UIManager.getDefaults().getColor("Table.foreground"));
            setFont(UIManager.getDefaults().getFont("Table.font"));
        }

        @Override
        public Component getTableCellRendererComponent(
                JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column) {
            String name = "";
            if (value != null) {
                // Only the last path segment is shown, and the value must be a File.
                name = ((File) value).getName();
            }
            setText(name);
            if (isSelected) {
                selected = true;
                // The background is left unchanged here, because paintComponent fills only the
                // area behind the text.
                setForeground(UIManager.getDefaults().getColor("Table.selectionForeground"));
            } else {
                selected = false;
                setBackground(UIManager.getDefaults().getColor("Table.background"));
                setForeground(UIManager.getDefaults().getColor("Table.foreground"));
            }
            return this;
        }

        @Override
        protected void paintComponent(Graphics g) {
            if (selected) {
                // The fill spans just the pixel width of the name; for example, an 80 px name in a
                // 125 px column gets an 80 px highlight, and the remaining 45 px are not filled
                // here.
                int textWidth = getFontMetrics(getFont()).stringWidth(getText());
                Color oldColor = g.getColor();
                g.setColor(UIManager.getDefaults().getColor("Table.selectionBackground"));
                g.fillRect(0, 0, textWidth, getSize().height);
                g.setColor(oldColor);
            }
            // The fill comes first, so the text is then drawn over the highlight.
            super.paintComponent(g);
        }
    }

    /**
     * header renderer: the first column is centered, the others left aligned.
     */
    class HeaderRenderer extends javax.swing.JLabel implements TableCellRenderer {
		private static final long serialVersionUID = 1138291802269927213L;

		public HeaderRenderer() {
            setFont(UIManager.getDefaults().getFont("TableHeader.font"));
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        }

        public Component getTableCellRendererComponent(
                JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column) {
            // The value is a column label, so a null label would throw here.
            setText(value.toString());

            // The check column header is centred to line up with the centred check boxes.
            if (column == 0) {
                setHorizontalAlignment(JLabel.CENTER);
            } else {
                setHorizontalAlignment(JLabel.LEFT);
            }
            return this;
        }
    }

    class FileTableModel extends DefaultTableModel {
		private static final long serialVersionUID = -6467000221692904186L;

		public FileTableModel(Vector<Vector<Object>> data, Vector<String> columnNames) {
            super(data, columnNames);
        }

        public void setDataVector(Vector<Vector<Object>> dataVector) {
            // Unlike the inherited two-argument setDataVector, this keeps the column identifiers
            // and fires no event; the row count follows the new vector, and callers must refresh.
            this.dataVector = dataVector;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Indexes outside 0 to 3 fall through to Object.
            switch (columnIndex) {
                case 0 :
                    return Boolean.class;
                case 1 :
                    return File.class;
                case 2 :
                    return Date.class;
                case 3 :
                    return Date.class;
                default :
                    return Object.class;
            }
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            super.setValueAt(value, row, column);
            // For example, one click on a check box causes one updateStatus call, while a bulk
            // loop run with ignoreEdits set makes none.
            if (column == COLUMNINDEX_CHECK && !FileTable.this.ignoreEdits) {
                owner.updateStatus();
            }
        }
    }

    /* 
     * needed to implement MouseListener
     * (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    public void mouseClicked(MouseEvent e) {
    
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    public void mousePressed(MouseEvent e) {
    	// The popup trigger comes on press on some platforms and on release on others, so both
    	// handlers forward to showPopup.
    	showPopup(e);
    	
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    public void mouseReleased(MouseEvent e) {
    	showPopup(e);
    }
    
    private void showPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
        	// rowAtPoint returns -1 below the last row; that case leaves the selection unchanged
        	// but still shows the menu.
        	int selIndex = this.rowAtPoint(e.getPoint());
        	
        	//if the clicked row isn't selected,
        	// set it to be the only selection
        	if (!this.selectionModel.isSelectedIndex(selIndex) && selIndex > -1) {
        		// Right-clicking an unselected row replaces the selection with that row, while
        		// right-clicking a selected row keeps a multi-row selection intact for the menu
        		// actions.
        		this.selectionModel.setSelectionInterval(selIndex, selIndex);
        	}
            //show popup menu for global actions
            popupMenu.show(this, e.getX() + 4, e.getY() + 4);
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
     */
    public void mouseEntered(MouseEvent e) {
    	
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
     */
    public void mouseExited(MouseEvent e) {
    	
    }
}
