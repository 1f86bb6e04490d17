/*
 * Gives a table cell holding a hyperlink a button-style editor that opens a dialog for its text
 * and URL. Cell values are stored as "text|url" and split into the two fields when editing starts.
 * Clicking the button opens a modal option pane titled with the row's first-column value. Once
 * that pane closes, editing stops, and the table reads the pair back, trimmed and rejoined.
 */
package com.valtanor.ui.table;

import com.valtanor.util.FileUtils;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The JCheckBox given to the superclass is never shown, because getTableCellEditorComponent
 * returns the button instead.
 */
public class HyperlinkEditor extends DefaultCellEditor {
    private JTable jtbl;
    private JButton jbHyperlink = new JButton();
    private String url = "";
    private String text = "";
    private String fieldName;

    public HyperlinkEditor(AbstractTable jtbl, Properties display) {
        super(new JCheckBox());
        this.jtbl = jtbl;
        // One click starts editing, so a single click on the cell reaches the button.
        this.setClickCountToStart(1);

        jbHyperlink.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                showOptionPane(SwingUtilities.getWindowAncestor(HyperlinkEditor.this.jtbl));
                // The modal pane blocks until closed, so text and url are already updated when the
                // table asks for the value.
                fireEditingStopped();
            }
        });
        jbHyperlink.setBorderPainted(false);
        jbHyperlink.setFocusPainted(false);
        jbHyperlink.setBackground(this.jtbl.getBackground());
        jbHyperlink.setHorizontalAlignment(SwingConstants.LEFT);
        jbHyperlink.setFont(this.jtbl.getFont());
        jbHyperlink.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
    }

    public Object getCellEditorValue() {
        text = text.trim();
        url = url.trim();
        // Whitespace-only input in both fields, such as " " and "", yields "" rather than "|".
        if (text.length() <= 0 && url.length() <= 0) {
            return "";
        } else {
            return text + "|" + url;
        }
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The first column of the edited row becomes the dialog title, so that column must hold a
        // String.
        fieldName = (String) table.getValueAt(row, 0);
        String v = (String) value;
        // A limit of -1 keeps empty trailing parts: "Home|" gives ["Home", ""], so a link with no
        // URL still counts as two parts. "a|b|c" gives three parts and clears both fields.
        String[] array = v.split("\\|", -1);
        if (array.length == 2) {
            text = array[0];
            url = array[1];
            jbHyperlink.setText("'" + text + "': " + url);
        } else {
            text = "";
            url = "";
            jbHyperlink.setText("");
        }
        return jbHyperlink;
    }

    private void showOptionPane(Window parent) {
        JTextField jtfText = new JTextField(text);
        JTextField jtfURL = new JTextField(url);
        Object[] o = {"Hyperlink Text", jtfText, "Hyperlink URL", jtfURL};
        FileUtils.focusField(jtfText);
        int n = JOptionPane.showOptionDialog(parent, o, fieldName, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, null, null);
        // OK keeps the typed values, and Cancel leaves text and url unchanged from the cell.
        if (n != JOptionPane.CANCEL_OPTION) {
            text = jtfText.getText();
            url = jtfURL.getText();
        }
    }

}
