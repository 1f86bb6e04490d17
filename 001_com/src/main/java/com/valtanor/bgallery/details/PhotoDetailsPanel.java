/*
 * Shows a photo or file XML element as a two-column property table above an editable caption box.
 * setElement loads the caption and then picks showPhoto for elements named "Photo" or showFile for
 * any other name. Both store the element and rebuild every table row from its child values. commit
 * writes the caption text back into the stored element's caption child as CDATA, so it only has an
 * effect after setElement has run.
 */
package com.valtanor.bgallery.details;

import com.valtanor.bgallery.html.VelocityDate;
import com.mirezo.ui.PlaceholderScrollPane;
import com.valtanor.util.FileUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

import org.dom4j.Element;
import org.dom4j.Node;

public class PhotoDetailsPanel extends JPanel implements Committable {
  private PropertyTable table = null;
  private Element element = null;
  private PlaceholderScrollPane captionField = 
    new PlaceholderScrollPane("photo caption");
  
  public PhotoDetailsPanel() {
    super(new BorderLayout());
    
    try {
      buildUi();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  private void buildUi() {
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    
    table = new PropertyTable();
    
    JScrollPane scrollPane = com.valtanor.swing.ComponentFactory.borderlessScrollPane(table);
    // Match the viewport background to the table so the area below the last row blends with it.
    scrollPane.getViewport().setBackground(table.getBackground());
    
    // Column and row sizes for the layout.
    double[][] gridSize = { {-1.0}, 
        {0.7, 5, -2.0, 5, 0.3} };
    
    // TableLayout splits the space left after the two 5-pixel gaps and the separator's preferred
    // height: 70% to the table and 30% to the caption.
    JPanel panel = new JPanel(new info.clearthought.layout.TableLayout(gridSize));
    panel.setBackground(Color.WHITE);
    setBackground(Color.WHITE);
    panel.add(scrollPane, "0, 0");
    panel.add(new JSeparator(), "0, 2");
    panel.add(captionField, "0, 4");
    add(panel, BorderLayout.CENTER);
  }
  
  /**
   * The element must be non-null because its name is read. The caption is filled before the
   * dispatch, so both kinds of element show it.
   */
  public void setElement(Element e) {
    // caption
    captionField.setText(e.valueOf("caption"));
    
    if (e.getName().equals("Photo")) {
      showPhoto(e);
    }
    else {
      showFile(e);
    }
  }
  
  /**
   * Interface
   */
  @Override
  public void commit() {
    // Null until setElement runs, so an early commit changes nothing.
    if (element != null) {
      // Save caption.
      ((Element)element.selectSingleNode("caption")).clearContent();
      ((Element)element.selectSingleNode("caption")).addCDATA(captionField.getText());
    }
  }
  
  private void showPhoto(Element e) {
    element = e;
    
    Vector rows = new Vector();
    Vector row = null;
    
    // filename
    row = new Vector(2);
    row.addElement("Filename");
    row.addElement(element.valueOf("filename"));
    rows.addElement(row);
    
    // orientation
    row = new Vector(2);
    row.addElement("Orientation");
    row.addElement(element.valueOf("orientation"));
    rows.addElement(row);
    
    // aspect
    row = new Vector(2);
    row.addElement("Aspect");
    row.addElement(element.valueOf("aspect"));
    rows.addElement(row);
    
    // date taken
    row = new Vector(2);
    row.addElement("Date Taken");
    row.addElement(new VelocityDate(element.valueOf("dateTaken"), "M/d/yyyy", "h:mm a"));
    rows.addElement(row);
    
    // date modified
    row = new Vector(2);
    row.addElement("Date Modified");
    row.addElement(new VelocityDate(element.valueOf("dateModified"), "M/d/yyyy", "h:mm a"));
    rows.addElement(row);
    
    // Each Details/Field child adds one name/value row after the five fixed rows, in document
    // order; with no fields, only the five rows are shown.
    Iterator i = e.selectNodes("Details/Field").iterator();
    while (i.hasNext()) {
      row = new Vector(2);
      
      Node n = (Node)i.next();
      
      row.addElement(n.valueOf("name"));
      row.addElement(n.valueOf("value"));
      
      rows.addElement(row);
    }
    
    // Replaces the whole data vector, so rows from the previously shown element are dropped.
    table.setRows(rows);
  }
  
  private void showFile(Element file) {
    element = file;
    
    Vector rows = new Vector();
    Vector row = null;
    
    // file name
    row = new Vector(2);
    row.addElement("Filename");
    row.addElement(file.valueOf("filename"));
    rows.addElement(row);
    
    // file size
    row = new Vector(2);
    row.addElement("File Size");
    // fileSize must parse as a long; empty or non-numeric text throws NumberFormatException before
    // the table is updated.
    row.addElement(FileUtils.formatSize(Long.parseLong(file.valueOf("fileSize"))));
    rows.addElement(row);
    
    // date modified
    row = new Vector(2);
    row.addElement("Date Modified");
    row.addElement(new VelocityDate(file.valueOf("dateModified"), "M/d/yyyy", "h:mm a"));
    rows.addElement(row);
    
    table.setRows(rows);
  }
}
