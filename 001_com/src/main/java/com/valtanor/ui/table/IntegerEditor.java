/*
 * Edits an integer cell in an IntegerField that starts out holding the value's text. The editor
 * returns the field's trimmed text, so the table receives a String rather than a number.
 */
package com.valtanor.ui.table;

import com.mirezo.ui.IntegerField;

import java.awt.Component;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;

public class IntegerEditor extends DefaultCellEditor {
    private IntegerField field = new IntegerField();

    public IntegerEditor(AbstractTable jtbl, Properties display) {
        super(new JCheckBox());
        // Editing starts after one click, and the JCheckBox passed to the superclass is never
        // displayed.
        this.setClickCountToStart(1);
        field.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
    }

    public Object getCellEditorValue() {
        // Surrounding spaces are removed, so " 42 " is returned as "42".
        return field.getText().trim();
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        field.setFont(table.getFont());
        String v = value.toString();
        if (v == null) {
            v = "";
        }
        field.setText(v);
        return field;
    }

} // class IntegerEditor
