/*
 * A table cell editor, started by a single click, that offers "true" or "false" in a combo box and
 * returns the choice as a string.
 */
package com.valtanor.ui.table;

import java.awt.Component;
import java.util.Properties;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

public class BooleanEditor extends DefaultCellEditor
{
	private static final long serialVersionUID = -622594680708237972L;
	private JComboBox jcb;

	public BooleanEditor()
	{
		super(new JComboBox(new String[] { "true", "false" }));
		setClickCountToStart(1);
		jcb = (JComboBox)getComponent();
		jcb.setBorder(null);
	}

	/**
	 * This signature is the one AbstractTable's reflective lookup requires; the properties are
	 * ignored.
	 */
	public BooleanEditor(AbstractTable table, Properties props)
	{
		this();
	}

	public Object getCellEditorValue()
	{
		// Returns a String such as "true", not a Boolean.
		return jcb.getSelectedItem().toString();
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col)
	{
		// set the selected item to that of the cell value
		String strValue = value.toString().toLowerCase();
		if (strValue == null) strValue = "";
		jcb.setFont(table.getFont());
		// Lower-casing lets "TRUE" select "true"; a value matching neither item leaves the
		// selection unchanged.
		jcb.setSelectedItem(strValue);
		return jcb;
	}
}
