package com.valtanor.bgallery.details;

import com.valtanor.bgallery.Album;
import com.valtanor.bgallery.album.GalleryWorkspace;
import com.mirezo.ui.PlaceholderScrollPane;
import com.valtanor.ui.table.BooleanEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;

/**
 * Display details for an album.
 */
public class AlbumDetailsPanel extends JPanel implements Committable {
  private AlbumPropertyTable table = null;
  private Album album = null;
  private PlaceholderScrollPane description =
      new PlaceholderScrollPane("album description");
  private GalleryWorkspace store = null;
  private static Logger log = Logger.getLogger("AlbumDetails");
  private TableModelListener tableListener = null;
  /**
   * Kept so the anonymous table listener can pass this panel to renameAlbum, since inside the
   * listener this is the listener itself.
   */
  private AlbumDetailsPanel self = this;

  public AlbumDetailsPanel(GalleryWorkspace store) {
    super(new BorderLayout());

    this.store = store;

    try {
      buildUi();
    } catch (Exception e) {
      log.severe("Error creating album details: " + e.getMessage());
    }
  }

  public void buildUi() throws Exception {
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    // Column and row sizes for the layout.
    double[][] gridSize = {{-1.0}, {-2.0, 5,
        -2.0, 5, -1.0}};

    JPanel panel = new JPanel(new info.clearthought.layout.TableLayout(gridSize));
    add(panel, BorderLayout.CENTER);
    panel.setBackground(Color.WHITE);
    setBackground(Color.WHITE);

    // create our property table
    table = new AlbumPropertyTable();
    panel.add(table, "0, 0");
    panel.add(new JSeparator(), "0, 2");
    panel.add(description, "0, 4");
  }

  /**
   * Associate the details panel with an album.
   *
   * @param a album to be associated with panel
   */
  public void setAlbum(Album a) {
    // The album is replaced before the null check, so a null album makes commit do nothing while
    // the table still shows the previous rows.
    album = a;

    if (a == null) {
      return;
    }

    description.setText(a.getDescription());

    Vector rows = new Vector<Object>();
    Vector row = null;

    // album name
    row = new Vector<String>(2);
    row.addElement("Album Name");
    row.addElement(a.getTitle());
    rows.addElement(row);

    // start date
    row = new Vector<String>(2);
    row.addElement("Start Date");
    row.addElement(a.getStartDate());
    rows.addElement(row);

    // end date
    row = new Vector<String>(2);
    row.addElement("End Date");
    row.addElement(a.getEndDate());
    rows.addElement(row);

    row = new Vector<String>(2);
    row.addElement("Is Visible");
    // Visibility is held as text; the listener turns it back into a boolean, and anything other
    // than "true" in any case reads as false.
    row.addElement("" + a.isVisible());
    rows.addElement(row);

    // The listener is detached while the rows are replaced so that loading a new album does not
    // run the rename and visibility handling. It is attached again right after.
    table.getModel().removeTableModelListener(tableListener);
    table.setRows(rows);
    table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    table.getModel().addTableModelListener(tableListener);
  }

  /**
   * Interface
   */
  @Override
  public void commit() {
    // Stopping an open editor first moves its text into the model, so the values read below
    // include the edit in progress.
    TableCellEditor editor = table.getCellEditor();
    if (editor != null) {
      editor.stopCellEditing();
    }

    if (album == null) {
      return;
    }

    // Rows are read by position, 0 title, 1 start date, 2 end date, so this order must match
    // setAlbum. Row 3, visibility, is applied by the table listener instead.
    album.setTitle((String) table.getValueAt(0, 1));
    album.setStartDate((String) table.getValueAt(1, 1));
    album.setEndDate((String) table.getValueAt(2, 1));
    album.setDescription(description.getText());
  }

  private class AlbumPropertyTable extends PropertyTable {
    private BooleanEditor booleanEditor = new BooleanEditor();

    AlbumPropertyTable() {
      // Stored in tableListener so setAlbum can detach and reattach the same listener around row
      // replacement.
      getModel().addTableModelListener(
          tableListener = new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
              try {
                // Handle renaming the album
                store.renameAlbum(album.getTitle(),
                    (String) getValueAt(0, 1), self);
              } catch (Exception err) {
                log.warning("Error updating error data: " + err.getMessage());
              }

              // Set value the album's visibility.
              album.setVisible(new Boolean((String) getValueAt(3, 1))
                  .booleanValue());

              try {
                // Handle renaming the album
                store.renameAlbum(album.getTitle(),
                    (String) getValueAt(0, 1), self);
              } catch (Exception err) {
                log.warning("Error updating album data: " + err.getMessage());
              }
            }
          });
    }

    /**
     * Override default implementation to enabled editing for all but
     * first column.
     *
     * @param row Row to examine.
     * @param column Column to examine.
     * @return <code>true</code> if given cell is editable,
     *  <code>false</code> otherwise.
     */
    @Override
    public boolean isCellEditable(int row, int column) {
      // Only the value column can be edited; column 0 holds the fixed labels.
      if (column == 0) {
        return false;
      }
      else {
        return true;
      }
    }

    /**
     * Override default implementation to return the boolean editor for the
     * visibility row.
     *
     * @param row Row to examine.
     * @param column Column to examine.
     * @return The appropriate cell editor for the given cell.
     */
    @Override
    public TableCellEditor getCellEditor(int row, int column) {
      // Row 3 is the visibility row as built in setAlbum; moving that row means changing this
      // index.
      if (row == 3) {
        return booleanEditor;
      }
      else {
        return super.getCellEditor(row, column);
      }
    }
  }
}
