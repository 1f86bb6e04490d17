/*
 * A table cell editor, started by a single click, whose combo box items come from the "values"
 * Vector in its properties; the box is optionally editable.
 */
package com.valtanor.ui.table;

import java.awt.Component;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

public class ComboEditor extends DefaultCellEditor
{
	private JComboBox jcb;

	public ComboEditor(AbstractTable table, Properties props)
	{
		// The "values" entry must be a Vector, which AbstractTable.instantiateEditor builds only
		// when a Param has more than one value.
		super(new JComboBox((Vector)props.get("values")));
		// A missing isEditable, or any text other than "true" in any case, gives false.
		boolean isEditable = new Boolean(props.getProperty("isEditable")).booleanValue();

		jcb = (JComboBox)getComponent();
		jcb.setFont(table.getFont());
		jcb.setEditable(isEditable);
		setClickCountToStart(1);
		jcb.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
	}

	public Object getCellEditorValue()
	{
		return jcb.getSelectedItem().toString();
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col)
	{
		// set the selected item to that of the cell value
		if (value == null) value = "";
		// A null value selects the empty string.
		String strValue = value.toString();
		jcb.setSelectedItem(strValue);
		return jcb;
	}
}
