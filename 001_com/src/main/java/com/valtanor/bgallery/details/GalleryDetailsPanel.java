package com.valtanor.bgallery.details;

import com.valtanor.bgallery.Gallery;
import com.mirezo.ui.PlaceholderScrollPane;
import com.valtanor.ui.table.PropertyRenderer;

import foxtrot.Task;
import foxtrot.Worker;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Display details for a gallery.
 */
public class GalleryDetailsPanel extends JPanel implements Committable {
  private PropertyTable table = null;
  private Gallery gallery = null;
  private PlaceholderScrollPane descriptionField =
      new PlaceholderScrollPane("gallery description");
  /**
   * Used only for row 4, the size row, through getCellEditor below.
   */
  private SizeEditor sizeEditor = new SizeEditor();
  private PropertyRenderer valueRenderer =
      new PropertyRenderer(false, 2);

  public GalleryDetailsPanel() {
    try {
      buildUi();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Create our gallery details panel.
   *
   * @throws Exception
   */
  public void buildUi() throws Exception {
    // set borrder
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    // Set layouta.
    double[][] gridSize = {{-1.0}, {-2.0, 5,
        -2.0, 5, -1.0}};
    setLayout(new info.clearthought.layout.TableLayout(gridSize));

    // Set colors
    setBackground(UIManager.getColor("BGallery.background"));

    // Get the default font used for table headers.
    Font font = UIManager.getFont("TableHeader.font");

    // Set font for property value column.
    valueRenderer.setDefaultForeground(Color.GRAY);
    // The value column uses a plain version of the header font's family and size.
    valueRenderer.setFont(
        new Font(font.getFamily(), Font.PLAIN, font.getSize()));

    // Create table.
    table = new PropertyTable() {
      /**
       * Override default implementation to enable cell editing for
       * title and size fields.
       *
       * @param row Row index of cell.
       * @param column Column index of cell.
       *
       * @return <code>true</code> if cell is editable, <code>false</code>
       *  otherwise.
       */
      @Override
      public boolean isCellEditable(int row, int column) {
        // do not allow editing for the first column
        if (column == 0) {
          return false;
        }
        else if (row == 0 || row == 4) {
          // Allow editing on gallery title and size rows.
          return true;
        }
        else {
          return false;
        }
      }

      /**
       * Override default implementation to return a custom size editor
       * for cell.
       *
       * @param row Row index of cell.
       * @param column Column index of cell.
       */
      @Override
      public TableCellEditor getCellEditor(int row, int column) {
        // Row 4 is made editable only so that clicking it opens the size editor, which computes
        // the disk size. Row 0, the title, uses the text editor.
        if (row == 4) {
          return sizeEditor;
        }
        else {
          return textEditor;
        }
      }

      /**
       * Override default implementation to setup custom renderer for value
       * column.
       *
       * @param row Row index of cell.
       * @param column Column index of cell.
       *
       * @return the appropriate table cell renderer for value column.
       */
      @Override
      public TableCellRenderer getCellRenderer(int row, int column) {
        // Only the size value cell uses this panel's renderer, because its color changes between
        // the placeholder and the calculated size.
        if (row == 4 && column == 1) {
          return valueRenderer;
        }
        else {
          return super.getCellRenderer(row, column);
        }
      }
    };

    add(table, "0, 0");
    add(new JSeparator(), "0, 2");
    add(descriptionField, "0, 4");
  }

  /**
   * Interface
   */
  @Override
  public void commit() {
    // Stop editing if necessary.
    TableCellEditor editor = table.getCellEditor();
    if (editor != null) {
      editor.stopCellEditing();
    }

    // Update gallery title and description.
    gallery.setTitle((String) table.getValueAt(0, 1));
    // Only row 0 is written back. The count and size rows are for display only.
    gallery.setDescription(descriptionField.getText());
  }

  /**
   * Set the gallery for the details panel.
   *
   * @param g Gallery to be shown.
   */
  public void setGallery(Gallery g) {
    gallery = g;

    if (g == null) {
      return;
    }

    // Set lighter foreground for value column.
    valueRenderer.setDefaultForeground(
        UIManager.getColor("BGallery.lighterForeground"));

    descriptionField.setText(gallery.getDescription());

    Vector rows = new Vector();
    Vector row = null;

    // gallery title
    row = new Vector(2);
    row.addElement("Gallery Title");
    row.addElement(gallery.getTitle());
    rows.addElement(row);

    // category count
    row = new Vector(2);
    row.addElement("Total Categories");
    row.addElement(gallery.getCategoryCount());
    rows.addElement(row);

    // album count
    row = new Vector(2);
    row.addElement("Total Albums");
    row.addElement(gallery.getAlbumCount());
    rows.addElement(row);

    // photo count
    row = new Vector(2);
    row.addElement("Total Photos");
    row.addElement(gallery.getPhotoCount());
    rows.addElement(row);

    // size on disk
    row = new Vector(2);
    row.addElement("Size on Disk");
    // This placeholder is drawn in the lighter color set above until the size editor runs and
    // switches the renderer to BGallery.foreground.
    row.addElement("click to calculate");
    rows.addElement(row);

    table.setRows(rows);
  }

  /**
   * Cell editor for size row.
   */
  private class SizeEditor extends DefaultCellEditor {
    private JLabel label = new JLabel("click to calculate");

    /**
     * Class constructor.
     */
    public SizeEditor() {
      // DefaultCellEditor needs a component to construct. The checkbox only satisfies that, since
      // getTableCellEditorComponent returns the label instead.
      super(new JCheckBox()); // yuk

      // Set default static text parts of label.
      Font font = UIManager.getFont("TableHeader.font");
      label.setForeground(UIManager.getColor("Table.foreground"));
      label.setFont(new Font(font.getFamily(), Font.PLAIN, font.getSize()));
      label.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));

      // A single click starts editing, so one click on the size row starts the calculation.
      setClickCountToStart(1);
    }

    /**
     * Override default implementation to return the text currently shown
     * on the size label.
     *
     * @return size of gallery in disk.
     */
    @Override
    public Object getCellEditorValue() {
      // When editing stops, this text becomes the cell value, so the computed size or the error
      // text replaces "click to calculate".
      return label.getText();
    }

    /**
     * Override default implementation to set text on custom label to
     * calculated size of the associated gallery.
     *
     * @return label containing calculated size of gallery as text.
     */
    @Override
    public Component getTableCellEditorComponent(final JTable table,
        final Object value,
        final boolean isSelected,
        final int row,
        final int column) {
      // Kept if the task throws, including when the result is not a String and the cast fails.
      String size = "error calculating size";
      try {
        // Foxtrot's Worker.post runs the task off the event thread and keeps handling UI events
        // until it returns, so the panel stays responsive during the disk scan.
        size = (String) Worker.post(new Task() {
          @Override
          public Object run() throws Exception {
            return gallery.getDiskSize();
          }
        });
      }
      catch (Exception e) {
        // ignore error
      }

      label.setText(size);

      // Update value label to draw text in the dynamic color.
      valueRenderer.setDefaultForeground(
          UIManager.getColor("BGallery.foreground"));

      return label;
    }
  }
}
