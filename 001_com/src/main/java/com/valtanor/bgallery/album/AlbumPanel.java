/*
 * Shows a gallery's albums as a sortable, read-only five-column table whose first column draws
 * each album's cover thumbnail beside its title. populate turns each album into a row vector and
 * hands the rows to the table. It then swaps in the date format of the gallery's theme, which the
 * date comparator reads on every sort. A double-click maps the clicked row back to its album key
 * and passes it to the workspace's selectNode. Below the last row the table paints its own stripes
 * and column lines, so an empty viewport looks like more rows.
 */
package com.valtanor.bgallery.album;

import com.valtanor.bgallery.Album;
import com.valtanor.bgallery.Gallery;
import com.valtanor.bgallery.html.ThemeDef;
import com.valtanor.bgallery.html.ThemeManager;
import com.valtanor.ui.imageloader.ThumbnailView;
import com.valtanor.ui.table.PropertyRenderer;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

public class AlbumPanel extends JPanel {

    /**
     * Fallback date format, kept when the gallery has no theme name or findTheme returns null for
     * it.
     */
    private static final String DATE_PATTERN = "M/d/yyyy";
    private AlbumTable table = null;
    private GalleryWorkspace openHandler = null;
    /**
     * Stripe color for even view rows, used by prepareRenderer for real rows and by paintComponent
     * for the empty space below them.
     */
    private static Color ALTERNATE_ROW = new Color(241, 245, 250);
    private static Color GRID_COLOR = new Color(217, 217, 217);
    
    /**
     * Header names for the five columns. Their order must match the order in which populate adds
     * values to each row vector, since renderers and comparators address columns by index 0 to 4.
     */
    private static Vector<String> COLUMN_NAMES = new Vector<String>();
    static {
        COLUMN_NAMES.add("Album");
        COLUMN_NAMES.add("Category");
        COLUMN_NAMES.add("Start Date");
        COLUMN_NAMES.add("End Date");
        COLUMN_NAMES.add("Size");
    }
    
    public AlbumPanel(GalleryWorkspace openHandler) {
        
        super(new BorderLayout());

        this.openHandler = openHandler;

        buildUi();
    }
    
    private void buildUi() {
        this.table = new AlbumTable();

        table.addMouseListener(new MouseAdapter() {
            
            public void mouseClicked(MouseEvent e) {              
                if (e.getClickCount() == 2) {
                    // rowAtPoint returns -1 for a click below the last row, which the check below
                    // ignores.
                    int row = table.rowAtPoint(e.getPoint());
                    if (row < 0) {
                        return;
                    }
                    
                    // JTable.getValueAt takes view indices and converts them, so the right album
                    // is found even when the rows are sorted. Column 0 stays the album column
                    // because header reordering is turned off.
                    AlbumRow albumRow = (AlbumRow)table.getValueAt(row, 0);
                    openHandler.selectNode(albumRow.albumKey);
                }
            }
        });
        
        JScrollPane pane = com.valtanor.swing.ComponentFactory.borderlessScrollPane(table);
        // Matching the viewport background to the table keeps any area outside the table from
        // showing a different color.
        pane.getViewport().setBackground(table.getBackground());

        this.add(pane, BorderLayout.CENTER);
    }
    
    /**
     * Rebuilds all rows. With a null key every album of the gallery is listed; otherwise the list
     * that getAlbums returns for that key is used.
     */
    void populate(Gallery gallery, String albumKey) {
        Vector rows = new Vector();

        List<Album> albums = (albumKey ==  null
                ? gallery.getAlbums()
                : gallery.getAlbums(albumKey));
        
        // copy album rows as vectors, as the model expects
        for (Album row : albums) {
        	Vector copy = new Vector();
        
        	// populate values
        	copy.add(new AlbumRow(
                    row.getTitle(), row.getId(),
        			row.getCoverThumbnailImage()));
        	copy.add(gallery.getCategoryIdOfAlbum(row.getId()));
        	copy.add(row.getStartDate());
        	copy.add(row.getEndDate());
        	copy.add(row.getPhotoCount());
        	        	
        	rows.add(copy);
        }
        
        // Rows are set before the date format changes. The comparator reads dateFormat only when a
        // sort runs, so the new format still applies to later sorts.
        table.setRows(rows);
        
        // set the date format to that of the current theme
        ThemeManager themeMgr = ThemeManager.getInstance();
        String format  = DATE_PATTERN;
        
        if (gallery.getThemeName() != null) {
            // try to load the theme format by name
            ThemeDef page = themeMgr.findTheme(gallery.getThemeName());
            
            if (page != null) {
                format = page.getDateFormat();
            }
        }
        
        // A new SimpleDateFormat is stored each time. The comparator sees it because it reads the
        // field at each comparison.
        table.dateFormat = new SimpleDateFormat(format);
    }

    /**
     * Draws column 0. A single panel is reused for every album cell, so each call resets the text,
     * colors and image left over from the previous cell.
     */
    private class AlbumCellRenderer implements TableCellRenderer {

        /**
         * Columns are a 4 px gap, a 50 px thumbnail, a 4 px gap, then -2, TableLayout's
         * preferred-size value, for the title. The rows, 2 + 37 + 2, give 41 px, the row height
         * the table sets.
         */
        private double[][] cellLayout = new double[][] {
            {4, 50, 4, -2}, // 4 columns
            {2, 37, 2} // 3 rows
        };
                
        private JPanel panel = new JPanel(new TableLayout(cellLayout));
        private ThumbnailView thumbnailView = new ThumbnailView();
        private JLabel label = new JLabel();

        public AlbumCellRenderer() {
            panel.setOpaque(true);
            label.setOpaque(false);
            
            // these dimensions are added to the table layout to simulate 
            // padding around the image
            thumbnailView.setPreferredSize(new Dimension(50, 37));
            thumbnailView.setMinimumSize(new Dimension(50, 37));
            thumbnailView.setMaximumSize(new Dimension(50, 37));
            thumbnailView.setOpaque(false);
            
            // Cell "1, 1" is the 50 x 37 slot between the padding cells; "3, 1" puts the title to
            // its right.
            panel.add(thumbnailView, "1, 1");
            panel.add(label, "3, 1");
        }        

        /* (non-Javadoc)
         * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
         */
        public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, 
            boolean hasFocus, int row, int column) {

            AlbumRow albumRow = (AlbumRow)value;
            
            label.setText(albumRow.title);
                    
            // prepareRenderer runs after this method and sets the panel background again from the
            // stripe or selection color; the thumbnail view keeps the color set here.
            if (isSelected) {
                panel.setBackground(UIManager.getDefaults()
                    .getColor("Table.selectionBackground"));
                thumbnailView.setBackground(UIManager.getDefaults()
                        .getColor("Table.selectionBackground"));
                label.setForeground(UIManager.getDefaults()
                    .getColor("Table.selectionForeground"));
                
            } else {
                panel.setBackground(UIManager.getDefaults()
                    .getColor("Table.background"));
                thumbnailView.setBackground(UIManager.getDefaults()
                        .getColor("Table.background"));
                label.setForeground(UIManager.getDefaults()
                    .getColor("Table.foreground"));
            }
            
            // Clearing matters because the view is shared: without it, an album with no cover
            // would show the previous row's image.
            if (albumRow.thumbnail == null) {
                // clear the image
                thumbnailView.clearBuffer();
                
            } else {
                thumbnailView.renderImage(albumRow.thumbnail);
            }

            return panel;
        }
    }
    
    /**
     * Read-only table of album rows with single selection, per-column renderers, and a sorter
     * whose date and size columns use the comparators below.
     */
    private class AlbumTable extends JTable {
        private PropertyRenderer defaultRenderer
            = new PropertyRenderer(true, 2);
        private PropertyRenderer sizeRenderer
            = new PropertyRenderer(true, 4);
        private AlbumCellRenderer thumbnailRenderer = new AlbumCellRenderer();
        
        /**
         * populate replaces this with the theme's format; dateComparator reads it at each
         * comparison.
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat (DATE_PATTERN);
        
        // compare dates based on the current theme format, parsing them from
        // strings
        private Comparator<String> dateComparator = new Comparator<String> () {
            
            // Both values are parsed leniently with the current format, and a value that fails
            // counts as no date. Two non-dates compare as strings. A non-date against a date
            // returns 1 or -1, so it sorts after the dates when ascending: a parseable date
            // against text such as n/a returns -1. The casts require string values.
            public int compare(String o1, String o2) {
                
                dateFormat.setLenient(true);
                
                Date date1 = null;
                Date date2 = null;
                
                try {
                    date1 = dateFormat.parse((String)o1);
                } catch (Exception ex) {
                    // ignore errors
                } 
                  
                try {
                    date2 = dateFormat.parse((String)o2);
                } catch (Exception ex) {
                    // ignore errors
                } 
                
                if (date1 == null && date2 == null) {
                    // treat as a string comparison if neither is a date
                    return ((String)o1).compareTo((String)o2);
                } else if (date1 == null && date2 != null) {
                    return 1; // push nulls to the end of the list on ascending
                        
                } else if (date2 == null && date1 != null) {
                    return -1; // push nulls to the end of the list on ascending
                        
                } else if (date1 != null && date2 != null) {
                    // normal case
                    return date1.compareTo(date2);
                        
                } else {
                    // treat null as equal to null
                    return 0;
                }
            }
        };
        
        /**
         * Orders the size column numerically, so 9 sorts before 10 rather than after it as text
         * would. The column values must be Integer objects.
         */
        private Comparator<Integer> sizeComparator = new Comparator<Integer> () {

            public int compare(Integer o1, Integer o2) {
                // negative for less-than; zero for equal
                return o1.compareTo(o2);
            }
        };
        
        public AlbumTable() {
            // Builds a DefaultTableModel with no rows and the five column names.
            super(new Vector(), COLUMN_NAMES);

            TableRowSorter sorter = new TableRowSorter(this.getModel());
            sorter.setComparator(2, dateComparator);
            sorter.setComparator(3, dateComparator);
            sorter.setComparator(4, sizeComparator);
            setRowSorter(sorter);
            
            setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
            // 41 px fits the renderer's 2 px padding, 37 px thumbnail and 2 px padding.
            setRowHeight(41);
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // Only vertical lines are drawn. The 1 px horizontal spacing set below leaves room for
            // them and no gap between rows.
            setShowGrid(false);
            this.setGridColor(GRID_COLOR);
            setShowVerticalLines(true);
            setIntercellSpacing(new Dimension(1, 0));
            
            defaultRenderer.setFancyHighlight(false);
            sizeRenderer.setFancyHighlight(false);
            this.getTableHeader().setReorderingAllowed(false);
            
            TableColumnModel columnModel = getColumnModel();
            columnModel.getColumn(0).setPreferredWidth(350);
            columnModel.getColumn(1).setPreferredWidth(185);
            columnModel.getColumn(2).setPreferredWidth(120);
            columnModel.getColumn(3).setPreferredWidth(120);
            columnModel.getColumn(4).setPreferredWidth(50);

            // This is turned off after the widths are set, so setDataVector in setRows keeps these
            // columns and their widths instead of rebuilding them from the model.
            this.setAutoCreateColumnsFromModel(false);
        }
        
        public Class<?> getColumnClass(int column) {
            // sizes need to sort as integers
            if (column == 5) {
                return Integer.class;
            } else {
                return String.class;
            }
        }

        /**
         * Returning false keeps a double-click from starting an edit, so the click reaches the
         * mouse listener that opens the album.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }
        
        /**
         * Column indices here are view indices; they match the model because reordering is
         * disabled.
         */
        public TableCellRenderer getCellRenderer(int row, int column) {
            if (column == 0) {
                return thumbnailRenderer;
            } else if (column == 4) {
                return sizeRenderer;
            } else {
                return defaultRenderer;
            }
        }

        
        /**
         * Replaces all model data, then installs a new sorter with the same comparators as the
         * constructor, which clears any sort the user had chosen.
         */
        void setRows(Vector<Vector> rows) {
            
            DefaultTableModel model = (DefaultTableModel)table.getModel();
            model.setDataVector(rows, COLUMN_NAMES);
            
            // reset sorting
            TableRowSorter sorter = new TableRowSorter(this.getModel());
            sorter.setComparator(2, dateComparator);
            sorter.setComparator(3, dateComparator);
            sorter.setComparator(4, sizeComparator);
            setRowSorter(sorter);
        }

        /* (non-Javadoc)
         * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
         */
        public void paintComponent(Graphics g) {
            
            // JTable leaves the space below the last row unpainted; this fills it in row-height
            // stripes that continue the row parity.
            super.paintComponent(g);
            
            // after default table painting is complete, paint the leftover
            // spaces with alternating row colors
            Dimension size = getSize();
            final int rowHeight = getRowHeight();
            int row = getRowCount();
            
            // Take 3 rows of 41 px in a 300 px tall table: start is 123, and stripes are drawn at
            // y 123, 164, 205, 246 and 287 for rows 3 to 7, the last clipped. Odd row 3 gets the
            // background color and row 4 gets ALTERNATE_ROW.
            int start = row * rowHeight;
            int y = start;
            
            if (start < size.height) {
                
                while (y < size.height) {
                    // while we're still in bounds
                    // paint an entire row
                    g.setColor(row % 2 == 0 
                            ? ALTERNATE_ROW : getBackground());
                    g.fillRect(0, y, size.width, rowHeight);
                    y += rowHeight;
                    row++;
                }
                    
                g.setColor(this.getGridColor());
                TableColumnModel columnModel = this.getColumnModel();
                final int columnCount = columnModel.getColumnCount();
                y = start;
                
                int x = 0;
            
                // x accumulates column widths, so each line is drawn 1 px left of a column's right
                // edge, from start down to the bottom, continuing the vertical grid lines.
                for (int i = 0; i < columnCount; i++) {
                    TableColumn tc = columnModel.getColumn(i);
                    x += tc.getWidth();
                    g.drawLine(x - 1, y, x - 1, size.height);
                }
            }
        }

        /* (non-Javadoc)
         * @see javax.swing.JComponent#getScrollableTracksViewportHeight()
         */
        public boolean getScrollableTracksViewportHeight() {
            
            // When the viewport is taller than the table's preferred height, the table stretches
            // to fill it, which gives paintComponent the empty area to stripe; otherwise the table
            // keeps its preferred height and scrolls.
            if (this.getParent() instanceof JViewport) {
                return (((JViewport)getParent()).getHeight() 
                        > getPreferredSize().height);
                
            } else {
                return false;
            }
        }

        
        /**
         * @param row
         * @return the row color for the given index
         */
        protected Color rowColor(int row) {
            // Even rows get ALTERNATE_ROW. The row index is a view index, so the stripes stay in
            // place when the rows are sorted.
            return row % 2 == 0 ? ALTERNATE_ROW : getBackground();
        }
        
        
        /*
         * @see javax.swing.JTable#prepareRenderer
         */
        public Component prepareRenderer(TableCellRenderer renderer,
                int row, int column) {
            
            Component c = super.prepareRenderer(renderer, row, column);

            // render odd rows slightly different
            if (!isCellSelected(row, column)) {
                
                // Overrides whatever background the renderer chose for unselected cells, so the
                // stripes apply to every column.
                c.setBackground(rowColor(row));
                c.setForeground(UIManager.getColor("Table.foreground"));
                
            } else {
                c.setBackground(
                    UIManager.getColor("Table.selectionBackground"));
                c.setForeground(
                    UIManager.getColor("Table.selectionForeground"));
            }
                
            return c;
        }
    }    
    
    /**
     * Value of column 0, carrying what the renderer draws and the key the double-click handler
     * passes on.
     */
    private class AlbumRow {
        private String title = "";
        private Image thumbnail = null;
        
        // holds the key so the album can be retrieved from the model
        private String albumKey = null;
        
        AlbumRow(String title, String albumKey, Image thumbnail) {
            this.title = title;
            this.thumbnail = thumbnail;
            this.albumKey = albumKey;
        }
        
        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        public String toString() {
            // The sorter's DefaultTableModel reports Object as this column's class, so rows are
            // compared by their text, and this makes the album column sort by title.
            return title;
        }
    }
}
