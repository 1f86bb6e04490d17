/*
 * Draws a hyperlink cell from its "text|url" value as a label such as 'Home': example.org. A value
 * that does not split into exactly two parts is shown as blank.
 */
package com.valtanor.ui.table;

import java.awt.Component;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/*
 * Customized cell renderer for the hyperlink fields.
 */public class HyperlinkRenderer extends JLabel implements TableCellRenderer {
    public HyperlinkRenderer(JTable jtbl, Properties display) {
        this.setForeground(jtbl.getForeground());
        this.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The font is taken from the table on every call, so font changes on the table show up in
        // the next repaint.
        setFont(table.getFont());
        String v = (String) value;
        // With a limit of -1, "Home|" still splits into two parts.
        String[] array = v.split("\\|", -1);
        if (array.length == 2) {
            String text = array[0];
            String url = array[1];
            setText("'" + text + "'" + ": " + url);
        } else {
            setText("");
        }
        return this;
    }
} // class HyperlinkRenderer
