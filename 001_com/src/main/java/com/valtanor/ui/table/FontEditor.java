/*
 * Edits a table cell whose value is a font Hashtable, showing it as an HTML summary on a flat
 * button. A click on the button opens a FontChooseDialog, built on first use and reused afterward,
 * titled with the row's column-0 value. The dialog edits the Hashtable in place; editing then
 * stops and getCellEditorValue hands that Hashtable back to the table. The showAll property
 * decides whether family and size are shown and edited.
 */
package com.valtanor.ui.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class FontEditor extends DefaultCellEditor {

	private JButton jbChoose = new JButton();
	private FontChooseDialog dlg;

	private Hashtable resultH = new Hashtable(15);
	private AbstractTable jtbl;
	private boolean showAll;
	private String fieldName;

	public FontEditor(AbstractTable t, Properties p) {
		// The checkbox only satisfies DefaultCellEditor's constructor; the component handed to the
		// table is jbChoose.
		super(new JCheckBox());
		this.jtbl = t;

		setClickCountToStart(1);
		jbChoose.setBorderPainted(false);
		jbChoose.setFocusPainted(false);
		// showAll is true only when the property reads "true", ignoring case; a missing property
		// gives false.
		showAll = (new Boolean(p.getProperty("showAll"))).booleanValue();

		jbChoose.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// show dialog
				if (dlg == null)
					dlg = new FontChooseDialog(SwingUtilities.getWindowAncestor(jtbl), fieldName, showAll);
				else 
					dlg.setTitle(fieldName);
				dlg.setDataHash(resultH);
				// The dialog is modal, so this call blocks until OK or Cancel closes it.
				dlg.setVisible(true);
				resultH = dlg.getDataHash();
				// Stopping the edit makes the table store getCellEditorValue, which is resultH.
				fireEditingStopped();
			}
		});

		jbChoose.setFont(jtbl.getFont());
		jbChoose.setBackground(jtbl.getBackground());
		jbChoose.setForeground(jtbl.getForeground());
		jbChoose.setHorizontalAlignment(SwingConstants.LEFT);
		jbChoose.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
	}

	public Object getCellEditorValue() {
		return resultH;
	}

	public Component getTableCellEditorComponent(
		JTable table, Object value, boolean isSelected, int row, int column) {

		resultH = (Hashtable) value;
		// The column-0 value of the edited row becomes the dialog title.
		fieldName = (String) table.getValueAt(row, 0);
		String family = (String) resultH.get(FontChooseDialog.FAMILY);
		String size   = (String) resultH.get(FontChooseDialog.SIZE);
		String color  = (String) resultH.get(FontChooseDialog.COLOR);
		// ATTRIBS must parse as an integer; "3", for example, yields "bold italic ".
		int attribs = Integer.parseInt((String) resultH.get(FontChooseDialog.ATTRIBS));

		// style bits: 1 = bold, 2 = italic, 4 = underline
		String bold   = ((attribs & 1) == 1) ? "bold " : "";
		String italic = ((attribs & 2) == 2) ? "italic " : "";
		String underline = ((attribs & 4) == 4) ? "underline" : "";
		// With no style bits set the summary reads "plain".
		String style =  ((bold + italic + underline).length() == 0) ? "plain" : bold + italic + underline;

		// Exactly "#FFFFFF" is shown as the word white; any other colour string is printed in its
		// own colour.
		String c = (color.equals("#FFFFFF")) ? "white" : "<font color='" + color + "'>" + color + "</font>";
		if (showAll)
			jbChoose.setText("<html><nobr>[" + family + "] [" + size + "] [" + c + "] [" + style + "]</nobr></html>");
		else 
			jbChoose.setText("<html><nobr>[" + c + "] [" + style + "]</nobr></html>");

		return jbChoose;
	}
}
