/*
 * Edits a multi-line notes cell through a button that shows the current text. Clicking the button
 * opens a modal dialog with a wrapping text area. Only one dialog is built, on the first click,
 * and it is reused after that. The editor and its inner dialog share the text field: opening the
 * dialog loads text into the text area, and OK copies the text area back. Editing then stops so
 * the table reads that text.
 */
package com.valtanor.ui.table;

import com.mirezo.ui.SizedButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class NotesEditor extends DefaultCellEditor {
    private JButton jbNotes = new JButton();
    /**
     * Holds the value being edited. The inner dialog reads and writes it directly.
     */
    private String text = "";
    private NotesDialog dlg;
    private JTable jtbl;

    public NotesEditor(AbstractTable jtbl, Properties display) {
        super(new JCheckBox());
        this.jtbl = jtbl;
        this.setClickCountToStart(1);

        jbNotes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The dialog is built lazily on first use, which needs the table to already sit
                // inside a window.
                if (dlg == null)
                    dlg = new NotesDialog(SwingUtilities.getWindowAncestor(NotesEditor.this.jtbl));
                dlg.setVisible(true);
                // Because the dialog is modal, this runs only after OK or Cancel, and after Cancel
                // the table gets back the unchanged text.
                fireEditingStopped();
            }
        });
        jbNotes.setBorderPainted(false);
        jbNotes.setFocusPainted(false);
        jbNotes.setBackground(this.jtbl.getBackground());
        jbNotes.setHorizontalAlignment(SwingConstants.LEFT);
        jbNotes.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
    }

    public Object getCellEditorValue() {
        return text;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The table's value is used through toString, so a non-String value is edited as its text
        // form.
        text = value.toString();
        jbNotes.setText(text);
        jbNotes.setFont(table.getFont());
        return jbNotes;
    }


    /**
     * A modal dialog with one scrolling, word-wrapped text area plus OK and Cancel buttons. Both
     * buttons share a single listener.
     */
    class NotesDialog extends JDialog {
        private Window parent;
        private JTextArea textArea = new JTextArea();

        private ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String action = e.getActionCommand();
                if (action.equals("OK")) {
                    // Only OK writes back. Cancel discards the typing, and the next opening
                    // reloads text.
                    text = textArea.getText();
                }
                setVisible(false);
            }
        };

        NotesDialog(Window parent) {
            // The parent must be a JFrame, or this cast throws ClassCastException.
            super((JFrame) parent, "Input", true);
            this.parent = parent;
            getContentPane().setLayout(new BorderLayout());

            // text area
            textArea.setLineWrap(true);
            textArea.setWrapStyleWord(true);
            JScrollPane jScrollPane = new JScrollPane(textArea);
            // Sets the initial size of the text area. The resize listener below keeps the dialog
            // from shrinking under the size this produces.
            jScrollPane.setPreferredSize(new Dimension(250, 125));
            getContentPane().add(jScrollPane, BorderLayout.CENTER);

            JPanel jButtonPanel = new JPanel();
            SizedButton btnOK = new SizedButton("OK", 60);
            SizedButton btnCancel = new SizedButton("Cancel", 60);
            jButtonPanel.add(btnOK);
            jButtonPanel.add(btnCancel);
            btnCancel.addActionListener(listener);
            btnOK.addActionListener(listener);
            getContentPane().add(jButtonPanel, BorderLayout.SOUTH);

            this.pack();
            // listen for resizes and enforce a minimum size.
            addComponentListener(new ComponentAdapter() {
                public void componentResized(ComponentEvent e) {
                    JDialog dia = (JDialog) e.getSource();
                    Dimension d = dia.getPreferredSize();
                    // A resize that makes the dialog smaller than preferred in either dimension
                    // restores the full preferred size.
                    if (dia.getWidth() < d.getWidth() || dia.getHeight() < d.getHeight()) {
                        dia.setSize((int) d.getWidth(), (int) d.getHeight());
                    }
                }
            });
        }

        public void setVisible(boolean b) {
            if (b == true) {
                // Reloads the shared text on every opening, so edits from a cancelled session do
                // not carry over.
                textArea.setText(text);
                setLocationRelativeTo(parent);
            }
            super.setVisible(b);
        }
    }

}
