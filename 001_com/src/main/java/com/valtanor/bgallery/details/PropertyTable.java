package com.valtanor.bgallery.details;

import com.valtanor.ui.table.PropertyRenderer;
import com.valtanor.ui.table.TextEditor;

import java.util.Vector;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Defines a two column table for displaying/editing property
 * name value pairs.
 */
public class PropertyTable extends JTable {
  private static final long serialVersionUID = 5489096188635246400L;
  private PropertyRenderer editableKeyRenderer =
      new PropertyRenderer(true, 4);
  private PropertyRenderer keyRenderer =
      new PropertyRenderer(false, 4);
  private PropertyRenderer valueRenderer =
      new PropertyRenderer(false, 2);
  private Vector<String> columnNames = new Vector<String>(2);
  protected TextEditor textEditor = new TextEditor();

  /**
   * Class constructor.
   */
  public PropertyTable() {
    // Two empty column names.
    columnNames.add("");
    // Two blank names give the model exactly two columns, key and value, with no visible header.
    columnNames.add("");

    setFont(UIManager.getFont("TableHeader.font"));

    // set key and value render properties
    editableKeyRenderer.setBold(true);

    valueRenderer.setBold(false);

    keyRenderer.setBold(true);

    // Finishes an open edit when focus leaves the table, so the typed text is not left in a
    // dangling editor.
    putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

    // hide grid & header
    setShowGrid(false);
    setTableHeader(null);

    // Setup column names.
    DefaultTableModel model = (DefaultTableModel) getModel();
    // Starts with no rows but two columns, so the column model exists before the first setRows.
    model.setDataVector(new Vector(), columnNames);
  }

  /**
   * Override default implementation to specify we never allow edits.
   *
   * @param row Row index of cell.
   * @param column Column index of cell.
   * @return <code>true</code> if cell is editable, <code>false</code>
   *  otherwise.
   */
  @Override
  public boolean isCellEditable(int row, int column) {
    return false;
  }

  /**
   * Override default implementation to return editable renderer
   * if necessary.
   *
   * @param row Row index of cell.
   * @param column Column index of cell.
   * @return cell renderer
   */
  @Override
  public TableCellRenderer getCellRenderer(int row, int column) {
    // The key is drawn bold-editable when the value cell in the same row can be edited, so a
    // subclass's isCellEditable drives both columns.
    if (column == 0) {
      // check if cell would be editable & return bold renderer if necessary.
      if (this.isCellEditable(row, 1)) {
        return editableKeyRenderer;
      }
      else {
        return keyRenderer;
      }
    }
    else {
      // return default rendering
      return valueRenderer;
    }
  }

  /**
   * Override default implementation to return default cell editor used
   * for all table cells.
   *
   * @return default cell editor used for all cells in table.
   */
  @Override
  public TableCellEditor getCellEditor(int row, int column) {
    return textEditor;
  }

  /**
   * Set the rows for the table.
   *
   * @param rows For each row a Vector containing the name Strng and
   * value Object.
   */
  public void setRows(Vector rows) {
    DefaultTableModel model = (DefaultTableModel) getModel();
    // setDataVector rebuilds the columns and drops their widths, so the widths below are set again
    // on every call.
    model.setDataVector(rows, columnNames);

    // Force resize as necessary.
    sizeColumnsToFit(2);

    // Set preferred column widths again.
    TableColumnModel columnModel = getColumnModel();
    // Large widths only fix the ratio when the table fits them to its width. 17500 to 20000 gives
    // about 47% for keys and 53% for values.
    columnModel.getColumn(0).setPreferredWidth(17500);
    columnModel.getColumn(1).setPreferredWidth(20000);
  }
}
