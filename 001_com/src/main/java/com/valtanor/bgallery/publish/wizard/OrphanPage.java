/*
 * Wizard page that lists orphan names in a table with a flag column, so the user can pick which
 * ones to remove from the remote location. Every row starts unflagged. A toolbar button toggles
 * all flags on and off, and getSelectedOrphans returns the flagged names for the pruning step.
 */
package com.valtanor.bgallery.publish.wizard;

import com.valtanor.bgallery.GalleryActions;
import com.mirezo.ui.GlyphToolBar;
import com.mirezo.ui.Glyph;
import com.valtanor.ui.table.FlagTable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import org.netbeans.spi.wizard.WizardPage;

import info.clearthought.layout.TableLayout;

class OrphanPage extends WizardPage implements ActionListener, GalleryActions {

  /**
   * Starts true, so the first click flags every row. Each click flips it, so clicks alternate
   * between all and none.
   */
  private boolean selectAll = true;
  private FlagTable table = null;

  OrphanPage(ArrayList<String> orphans) {

    super("prune-id", "Remove Orphans");

    double size[][] = {
      {TableLayout.FILL},
      {TableLayout.PREFERRED, 5, TableLayout.FILL, 15}
    };
    setLayout(new TableLayout(size));

    GlyphToolBar p = new GlyphToolBar(Glyph.LARGE_SIZE, 4);
    
    p.add(new JLabel("<html>The following orphans were found.  Select the ones you'd like to remove from the remote location: </html>"));
    p.add(Box.createHorizontalGlue());
    p.addButton(this, LOCATION_FLAG_ALL, true);    
    add(p, "0, 0");

    table = new FlagTable();     

    Vector data = new Vector();

    for (String orphan : orphans) {
      // Each row is a flag followed by the name. Every flag starts false, so nothing is removed
      // unless the user picks it.
      Vector row = new Vector(2);
      row.add(false);
      row.add(orphan);
      data.add(row);
    }

    table.setData(data);

    JScrollPane scrollPane = new JScrollPane(table);
    // Painting the viewport in the table's background colour gives the empty area below a short
    // list the same colour as the table.
    scrollPane.getViewport().setBackground(table.getBackground());
    scrollPane.setPreferredSize(new Dimension(100, 100));

    add(scrollPane, "0, 2");
  }

  @Override
  protected String validateContents(Component comp, Object evt) {

    if (hasSelection()) {
      return null;
    } else {
      return "Please select one or more albums";
    }
  }

  private boolean hasSelection() {
    return true;
  }

  public void actionPerformed(ActionEvent evt) {

    table.selectAll(selectAll);
    selectAll = !selectAll;
  }

  public ArrayList<String> getSelectedOrphans() {
    return table.getSelectedData();
  }
}
