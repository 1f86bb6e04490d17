/*
 * Wizard page for choosing albums. It fills an AlbumTree from the given dom4j document, re-checks
 * the selection each time tree nodes change, and sets a problem message that blocks the wizard
 * while nothing is selected. A header button alternates between selecting and deselecting all, and
 * getSelectedAlbums passes the tree's selection to the caller.
 */
package com.valtanor.bgallery.publish;

import com.valtanor.bgallery.ActionKeys;
import com.valtanor.ui.PanelStyle;
import com.valtanor.ui.TitleBar;
import com.valtanor.ui.tree.AlbumTree;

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

class AlbumPage extends WizardPage implements ActionListener, ActionKeys {

	private AlbumTree albumTree = null;
	/**
	 * True means the next click selects everything; it flips after each click.
	 */
	private boolean selectAllToggle = true;

	AlbumPage(Document document) {
		super("page1-id", "Select Albums");


		// configure the layout manager (-1 fills the remaining space, -2 uses the preferred size)
	    double[][] dim = {
				{-1.0},
				{-2.0, 5, -1.0, 15}
	    };

	    setLayout(new C.A_2(dim));

		// configure the title bar for the form
		TitleBar toolbar = new TitleBar(PanelStyle.HEADER, 4);
		toolbar.add(new JLabel("Select the albums you'd like to process: "));
		toolbar.add(Box.createHorizontalGlue());
		toolbar.addButton(this, SELECT_ALL, true);
		add(toolbar, "0, 0");

		// build a tree display of the albums
		//
		albumTree = new AlbumTree();
		// Only node-change events trigger a re-check; insertions, removals and structure changes
		// are ignored.
		albumTree.getModel().addTreeModelListener(new TreeModelListener() {

			public void treeNodesChanged(TreeModelEvent e) {
				validateSelection();
			}
			public void treeNodesInserted(TreeModelEvent e) {}
			public void treeNodesRemoved(TreeModelEvent e) {}
			public void treeStructureChanged(TreeModelEvent e) {}

		});
		albumTree.load(document);

		JScrollPane scrollPane = new JScrollPane(albumTree);
		scrollPane.setPreferredSize(new Dimension(100, 100));
		add(scrollPane, "0, 2");
	}

	@Override
	protected String validateContents(Component component, Object object) {
		// Goes through validateSelection so the shown problem text and the returned result agree.
		if (validateSelection()) {
			return null;
		}
		return "Please select one or more albums";
	}

	/**
	 * Sets the page problem as well as returning the result: an empty selection sets the message,
	 * any selection clears it with null.
	 */
	private boolean validateSelection() {

		ArrayList selectedAlbums = albumTree.getSelected(true);
		if (selectedAlbums.size() == 0) {
			setProblem("Please select one or more albums");
			return false;

		} else {
			setProblem((String)null);
			return true;
		}

	}

	public void actionPerformed(ActionEvent actionevent) {
		// First click calls selectAll(true), the second selectAll(false), and so on; the re-check
		// right after keeps the problem text in step with the new selection.
		albumTree.selectAll(selectAllToggle);
		selectAllToggle = !selectAllToggle;
		validateSelection();

	}

	ArrayList getSelectedAlbums() {
		return albumTree.getSelected(true);
	}

}
