/*
 * Wizard page that lists the given orphan names in a FlagTable, one row per name with a Boolean
 * flag column first, every flag starting false. The header button alternates select-all on the
 * table, and getSelectedOrphans returns whatever the table reports as selected. Validation always
 * succeeds, so the user can continue with no orphan chosen.
 */
package com.valtanor.bgallery.publish;

import com.valtanor.bgallery.ActionKeys;
import com.valtanor.ui.PanelStyle;
import com.valtanor.ui.TitleBar;
import com.valtanor.ui.table.FlagTable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import org.netbeans.spi.wizard.WizardPage;

class OrphanPage extends WizardPage implements ActionListener, ActionKeys {

	private boolean selectAllToggle = true;
	private FlagTable orphanTable = null;

	/**
	 * An empty list yields a table with no rows.
	 */
	OrphanPage(ArrayList<String> orphans) {
		super("prune-id", "Remove Orphans");

		// configure the layout manager (-1 fills the remaining space, -2 uses the preferred size)
	    double[][] dim = {
				{-1.0},
				{-2.0, 5, -1.0, 15}
	    };

	    setLayout(new C.A_2(dim));

		// configure the title bar for the form
		TitleBar toolbar = new TitleBar(PanelStyle.HEADER, 4);
		toolbar.add(new JLabel("<html>The following orphans were found.  " +
				"Select the ones you'd like to remove from the remote location: </html>"));
		toolbar.add(Box.createHorizontalGlue());
		toolbar.addButton(this, ActionKeys.SELECT_ALL, true);
		add(toolbar, "0, 0");

		orphanTable = new FlagTable();
		Vector data = new Vector();
		Iterator it = orphans.iterator();
		while (it.hasNext()) {
			Object item = it.next();
			// Each row holds the flag in column 0 and the orphan name in column 1.
			Vector row = new Vector(2);
			row.add(Boolean.FALSE);
			row.add(item);
			data.add(row);
		}
		orphanTable.setData(data);

		JScrollPane scrollPane = new JScrollPane(orphanTable);
		// The viewport takes the table's background so the empty area below a short list matches
		// the rows.
		scrollPane.getViewport().setBackground(orphanTable.getBackground());
		scrollPane.setPreferredSize(new Dimension(100, 100));
		add(scrollPane, "0, 2");
	}

	@Override
	protected String validateContents(Component component, Object object) {
		if (isSelectionValid()) {
			return null;
		}
		return "Please select one or more albums";
	}

	/**
	 * Always true, so an empty selection is accepted.
	 */
	private boolean isSelectionValid() {
		return true;
	}

	public void actionPerformed(ActionEvent actionevent) {
		// First click calls selectAll(true), the next selectAll(false), and so on.
		orphanTable.selectAll(selectAllToggle);
		selectAllToggle = !selectAllToggle;
	}

	public ArrayList<String> getSelectedOrphans() {
		return orphanTable.getSelectedData();
	}

}
