/*
 * Wizard page that lists the albums of the given document in a tree and keeps the page's problem
 * message in step with the selection. With no album checked the page reports a problem; otherwise
 * it clears it. A toolbar button toggles between selecting all albums and none, and
 * getSelectedAlbums hands the chosen albums to the publishing step.
 */
package com.valtanor.bgallery.publish.wizard;

import com.valtanor.bgallery.Album;
import com.valtanor.bgallery.GalleryActions;
import com.mirezo.ui.GlyphToolBar;
import com.mirezo.ui.Glyph;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import org.dom4j.Document;
import org.netbeans.spi.wizard.WizardPage;

import com.valtanor.ui.tree.AlbumTree;

import info.clearthought.layout.TableLayout;

class AlbumSelectPage extends WizardPage implements ActionListener, GalleryActions {

  private AlbumTree albumTree = null;
  /**
   * Starts true, so the first click selects every album. Each click flips it, so clicks alternate
   * between all and none.
   */
  private boolean selectAll = true;

  AlbumSelectPage(Document document) {

    super("page1-id", "Select Albums");

    double size[][] = {
      {TableLayout.FILL},
      {TableLayout.PREFERRED, 5, TableLayout.FILL, 15}
    };
    setLayout(new TableLayout(size));

    GlyphToolBar p = new GlyphToolBar(Glyph.LARGE_SIZE, 4);
    
    p.add(new JLabel("Select the albums you'd like to process: "));
    p.add(Box.createHorizontalGlue());
    p.addButton(this, LOCATION_FLAG_ALL, true);    
    add(p, "0, 0");

    albumTree = new AlbumTree();
    // Revalidating on each node change keeps the problem message current as albums are checked or
    // unchecked.
    albumTree.getModel().addTreeModelListener(new TreeModelListener() {
      public void treeNodesChanged(TreeModelEvent e) {
        validateSelection();
      }

      public void treeNodesInserted(TreeModelEvent e) {
      }

      public void treeNodesRemoved(TreeModelEvent e) {
      }

      public void treeStructureChanged(TreeModelEvent e) {
      }
    });
    albumTree.setDocument(document);

    JScrollPane scrollPane = new JScrollPane(albumTree);
    scrollPane.setPreferredSize(new Dimension(100, 100));

    add(scrollPane, "0, 2");
  }

  @Override
  protected String validateContents(Component comp, Object evt) {

    // Returns null when at least one album is selected. A non-null message keeps the page from
    // advancing.
    if (validateSelection()) {
      return null;
    } else {
      return "Please select one or more albums";
    }
  }

  private boolean validateSelection() {

    // getSelected(true) is the same call getSelectedAlbums uses, so validation and the result
    // agree on what counts as selected.
    if (albumTree.getSelected(true).size() == 0) {
      setProblem("Please select one or more albums");
      return false;
    } else {
      setProblem(null);
      return true;
    }
  }

  public void actionPerformed(ActionEvent evt) {

    albumTree.selectAll(selectAll);
    selectAll = !selectAll;
    validateSelection();
  }

  ArrayList<Album> getSelectedAlbums() {
    return albumTree.getSelected(true);
  }
}
