package com.valtanor.bgallery.details;

import com.valtanor.bgallery.Album;
import com.valtanor.bgallery.Gallery;
import com.valtanor.bgallery.album.GalleryWorkspace;
import com.mirezo.ui.PlaceholderScrollPane;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;

import org.dom4j.Element;

public class CategoryDetailsPanel extends JPanel implements Committable {
  private PropertyTable table = null;
  private Gallery category = null;
  private PlaceholderScrollPane descriptionField =
    new PlaceholderScrollPane("category description");
  private Element element = null;
  private GalleryWorkspace store = null;
  /**
   * Kept so the anonymous listener can hand this panel to the store.
   */
  private CategoryDetailsPanel self = this;
  private Logger log = Logger.getLogger("CategoryDetailsPanel");
  
  public CategoryDetailsPanel(GalleryWorkspace store) {
    this.store = store;
    
    try {
      buildUi();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public void buildUi() throws Exception {
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    
    // Column and row sizes for the layout.
    double[][] gridSize = { { -1.0 },
        {-2.0, 5, -2.0, 5, -1.0} };
    setLayout(new info.clearthought.layout.TableLayout(gridSize));
    setBackground(Color.WHITE);

    // Create table.
    table = new PropertyTable() {
      /**
       * Override default implementation to enable cell editing for
       * name only.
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
        else if (row == 0) {
          // Allow editing on category name row.
          return true;
        }
        else {
          return false;
        }
      }

      /**
       * Override default implementation to return appropriate editor.
       *
       * @param row Row index of cell.
       * @param column Column index of cell.
       *
       * @return the text editor used for all cells.
       */
      @Override
      public TableCellEditor getCellEditor(int row, int column) {
        return textEditor;
      }
    };
    
    // Listent for edit events on the name field.
    table.getModel().addTableModelListener(new TableModelListener() {
      @Override
      public void tableChanged(TableModelEvent e) {
        // Only edits to row 0, the name row and the only editable cell, touch the XML. Replacing
        // rows through setDataVector fires an event whose first row is TableModelEvent.HEADER_ROW
        // (-1), so showCategory does not trigger this.
        if (e.getFirstRow() == 0) {
          try {
            // Get new name for category.
            String categoryName = (String)table.getValueAt(0, 1);

            // Update XML document to reflect the new category name.
            element.element("name").clearContent();
            // Clearing first means the name node holds only the new CDATA text instead of
            // appending to the old name.
            element.element("name").addCDATA(categoryName);
            
            // Tells the store the name changed so any displayed title can follow it.
            store.updateDetailsTitle(self);
          }
          catch (Exception ex) {
            log.warning("Error updating category  data: " + ex.getMessage());
          }
        }
      }
    });
    
    add(table, "0, 0");
    add(new JSeparator(), "0, 2");
    add(descriptionField, "0, 4");
  }
  
  /**
   * Interface
   */
  @Override
  public void commit() {
    // With no category shown, nothing is written back.
    if (category == null) {
      return;
    }

    // Stop editing if necessary.
    TableCellEditor editor = table.getCellEditor();
    if (editor != null) {
      editor.stopCellEditing();
    }
    
    // Update category description.
    element.element("description").clearContent();
    // Same clear-then-add pattern as the name, so the description is replaced, not appended.
    element.element("description").addCDATA(descriptionField.getText());

    store.updateDetailsTitle(this);
  }

  /**
   * Show details for given category.
   * 
   * @param g gallery for category
   * @param e element for category description
   */
  public void showCategory(Gallery g, Element e) {
    // Both fields are set before the null check, so a null gallery still keeps the given element.
    category = g;
    element = e;
    
    if (g == null) {
      return;
    }
    
    int photoCount = 0;
    // Albums are looked up by the category's name text, and photos are summed over them. For
    // example, albums with 12 and 30 photos give a total of 42.
    ArrayList albums = g.getAlbums(e.elementText("name"));
    Iterator i = albums.iterator();
    while (i.hasNext()) {
      Album a = (Album)i.next();
      photoCount += a.getPhotoCount();
    }
    
    descriptionField.setText(e.elementText("description"));
    
    Vector rows = new Vector();
    Vector row = null;
    
    // category name
    row = new Vector(2);
    row.addElement("Category Name");
    row.addElement(e.elementText("name"));
    rows.addElement(row);
    
    // album count
    row = new Vector(2);
    row.addElement("Total Albums");
    row.addElement(albums.size() + "");
    rows.addElement(row);
    
    // photo count
    row = new Vector(2);
    row.addElement("Total Photos");
    row.addElement(photoCount);
    rows.addElement(row);
    
    table.setRows(rows);
  }
}
