/*
 * Lets the user pick a font color and bold, italic or underline flags for link text. The results
 * are written into a Hashtable supplied by the caller. setDataHash must be called before the
 * dialog is shown, because it loads the current values and sets the table that OK writes into. On
 * OK the color goes in under COLOR and the flags under ATTRIBS as a decimal string. Cancel leaves
 * the table untouched. Clicking the swatch opens a modal color chooser whose OK copies the chosen
 * color back to the swatch.
 */
package com.valtanor.ui.table;

import info.clearthought.layout.TableLayout;

import com.valtanor.util.FileUtils;
import com.mirezo.ui.SizedButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

class LinkStyleDialog extends JDialog {
    /**
     * COLOR and ATTRIBS are the Hashtable keys this dialog reads and writes.
     */
    public static String COLOR = "color";
    public static String ATTRIBS = "attributes";

    private Window parent;
    private Hashtable resultH;

    private ActionListener listener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            String action = e.getActionCommand();
            if (action.equals("OK")) {
                // resultH is the caller's own table, changed in place, so it is null until
                // setDataHash has been called.
                resultH.put(COLOR, FileUtils.toHex(colorPanel.getColor()));
                // The flags form a bit mask: BOLD is 1, ITALIC is 2 and underline is 4. For
                // example, bold plus underline is stored as "5".
                int attributes = 0;
                if (jcheckBold.isSelected()) attributes += Font.BOLD;
                if (jcheckItalic.isSelected()) attributes += Font.ITALIC;
                if (jcheckUnderline.isSelected()) attributes += 4;
                resultH.put(ATTRIBS, attributes + "");
            }
            setVisible(false);
        }
    };

    private JCheckBox jcheckBold = new JCheckBox("Bold");
    private JCheckBox jcheckItalic = new JCheckBox("Italic");
    private JCheckBox jcheckUnderline = new JCheckBox("Underline");

    private ColorSwatchPanel colorPanel = new ColorSwatchPanel(16);
    /**
     * Runs only when the chooser's OK is pressed, and copies its color to the swatch. Cancel in
     * the chooser keeps the old swatch color.
     */
    private ActionListener okListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            colorPanel.setColor(colorChooser.getColor());
        }
    };
    private JColorChooser colorChooser = new JColorChooser();
    /**
     * Field initializers run in order, so colorChooser and okListener must stay above this line or
     * null would be handed to createDialog.
     */
    private JDialog dialog = JColorChooser.createDialog(colorPanel, "Pick a Color", true, colorChooser, okListener, null);

    LinkStyleDialog(Window parent) {
        // The parent is cast to JFrame, so passing any other kind of Window throws
        // ClassCastException.
        super((JFrame) parent, "Font information", true);
        this.parent = parent;
        getContentPane().setLayout(new BorderLayout());

        // column and row sizes: -2 is preferred size, -1 fills the remaining space
        double[][] size = {{-2.0, 10.0, -1.0}, {-2.0, 5.0, -2.0}};
        // The columns are the label, a 10-pixel gap, then the swatch filling the rest. The rows
        // are the color row, a 5-pixel gap, then the checkbox row.
        JPanel jpSub = new JPanel(new TableLayout(size));
        jpSub.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        jpSub.add(new JLabel("Font Color"), "0, 0");
        colorPanel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Seeds the chooser with the swatch's current color so it opens on the existing
                // choice.
                colorChooser.setColor(colorPanel.getColor());
                dialog.setVisible(true); // blocks until user brings dialog down
            }
        });

        colorPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        // "2, 0, l, c" puts the swatch in column 2, row 0, aligned left horizontally and centered
        // vertically.
        jpSub.add(colorPanel, "2, 0, l, c");

        // Add attribute checkboxes.
        JPanel jpAttributes = new JPanel(new GridLayout(1, 3));
        jpAttributes.add(jcheckBold);
        jpAttributes.add(jcheckItalic);
        jpAttributes.add(jcheckUnderline);
        // "0, 2, 2, 2" stretches the checkbox row from column 0 to column 2 in row 2.
        jpSub.add(jpAttributes, "0, 2, 2, 2");
        // The width is fixed at 300 while the packed height is kept.
        jpSub.setPreferredSize(new Dimension(300, jpSub.getPreferredSize().height));
        getContentPane().add(jpSub, BorderLayout.CENTER);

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
                // Shrinking either dimension below the preferred size snaps the whole dialog back
                // to its preferred size. For example, narrowing it to 200 wide resets it to 300
                // wide.
                if (dia.getWidth() < d.getWidth() || dia.getHeight() < d.getHeight()) {
                    dia.setSize((int) d.getWidth(), (int) d.getHeight());
                }
            }
        });
    }

    public void setVisible(boolean b) {
        if (b) {
            // Recentres on the parent each time the dialog opens.
            setLocationRelativeTo(parent);
        }
        super.setVisible(b);
    }

    public void setDataHash(Hashtable h) {
        resultH = h;
        colorPanel.setText((String) resultH.get(COLOR));
        // ATTRIBS must hold a decimal integer string. A missing or non-numeric entry throws before
        // the checkboxes are set.
        int attr = new Integer((String) resultH.get(ATTRIBS)).intValue();
        // Each flag is tested by its own bit, so 5 selects Bold and Underline but not Italic.
        jcheckBold.setSelected((attr & Font.BOLD) == Font.BOLD);
        jcheckItalic.setSelected((attr & Font.ITALIC) == Font.ITALIC);
        jcheckUnderline.setSelected((attr & 4) == 4);
    }

    public Hashtable getDataHash() {
        return resultH;
    }

}
