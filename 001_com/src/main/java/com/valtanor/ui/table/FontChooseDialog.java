/*
 * Runs a modal dialog that edits a font description held in a Hashtable under the keys FAMILY,
 * SIZE, COLOR and ATTRIBS. Callers must call setDataHash before showing it; setVisible(true) then
 * blocks until OK or Cancel hides the dialog. OK writes the control values back into that same
 * Hashtable, Cancel leaves it untouched, and getDataHash hands it back. With showAll false only
 * colour and style are shown, and FAMILY and SIZE are neither read nor written. ATTRIBS is kept as
 * a decimal string of a bit mask.
 */
package com.valtanor.ui.table;

import info.clearthought.layout.TableLayout;

import com.mirezo.ui.SizedButton;
import com.mirezo.ui.ColorChooserField;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

class FontChooseDialog extends JDialog {

	/**
	 * These keys are shared with FontEditor and FontRenderer, which read the same Hashtable.
	 */
	public static String FAMILY = "family";
	public static String SIZE   = "size";
	public static String COLOR  = "color";
	public static String ATTRIBS= "attributes";

	private Window parent;
	/**
	 * resultH is the caller's Hashtable, edited in place on OK; it stays null until setDataHash is
	 * called.
	 */
	private Hashtable resultH;
	private boolean showAll;

	private ActionListener listener = new ActionListener() {

		public void actionPerformed(ActionEvent e) {
			// Only the OK command stores values; any other command, here Cancel, just closes.
			if (e.getActionCommand().equals("OK")) {
				if (showAll) {
					resultH.put(FAMILY, jcbFamily.getSelectedItem());
					resultH.put(SIZE, jcbSize.getSelectedItem());
				}
				resultH.put(COLOR, colorPanel.getHex());
				// style bits: 1 = bold, 2 = italic, 4 = underline
				int attribs = 0;
				if (jcheckBold.isSelected())
					attribs ++;
				if (jcheckItalic.isSelected())
					attribs += 2;
				if (jcheckUnderline.isSelected())
					attribs += 4;
				resultH.put(ATTRIBS, attribs + "");
			}
			// Hiding the modal dialog returns control to the code blocked in setVisible(true).
			setVisible(false);
		}
	};

	private JComboBox jcbFamily = new JComboBox(
		new String[] {
			"Verdana, Geneva, Helvetica, Arial, sans-serif",
			"times new roman,times,serif",
			"courier new,courier,monospace"
		});

	private JComboBox jcbSize   = new JComboBox(
		new String[] {
			"10pt", "11pt", "12pt", "14pt", "16pt",
			"18pt", "20pt"
		});

	private JCheckBox jcheckBold = new JCheckBox("Bold");
	private JCheckBox jcheckItalic = new JCheckBox("Italic");
	private JCheckBox jcheckUnderline = new JCheckBox("Underline");
	private ColorChooserField colorPanel = null;

	FontChooseDialog(Window parent, String title, boolean showAll) {
		// parent is cast to JFrame, so the owning window must be a JFrame.
		super((JFrame)parent, title, true);

		this.parent = parent;
		this.showAll = showAll;

		// layout (-2 = preferred size)
		double[][] size = { {-2.0}, {-2.0, -2.0, 10, -2.0, -2.0} };
		getContentPane().setLayout(new TableLayout(size));
		((JPanel) getContentPane()).setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));

		colorPanel = new ColorChooserField(parent);

		// panel - font
		JPanel fontPanel = null;
		if (showAll) {
			double[][] size2 = { {-2.0, 10, -2.0}, {-2.0, 5, -2.0, 5, -2.0} };
			fontPanel = new JPanel(new TableLayout(size2));
				fontPanel.add(new JLabel("Font Family"), "0, 0, r, c");
				// Editable combos let the user type a family or size not in the list.
				jcbFamily.setEditable(true);
				fontPanel.add(jcbFamily, "2, 0");
				fontPanel.add(new JLabel("Font Size"), "0, 2, r, c");
				jcbSize.setEditable(true);
				fontPanel.add(jcbSize, "2, 2, l, c");
				fontPanel.add(new JLabel("Font Color"), "0, 4, r, c");
				fontPanel.add(colorPanel, "2, 4, l, c");
		}
		else {
			// Without showAll only the colour row is laid out.
			double[][] size2 = { {-2.0, 10, -2.0}, {-2.0} };
			fontPanel = new JPanel(new TableLayout(size2));
				fontPanel.add(new JLabel("Font Color"), "0, 0, r, c");
				fontPanel.add(colorPanel, "2, 0, l, c");
		}
		fontPanel.setBorder(BorderFactory.createEmptyBorder(10, 12, 5, 12));
		getContentPane().add(fontPanel, "0, 0");

		// panel - style
		JPanel stylePanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
			stylePanel.add(jcheckBold);
			stylePanel.add(jcheckItalic);
			stylePanel.add(jcheckUnderline);
		getContentPane().add(stylePanel, "0, 1");

		// sep.
		getContentPane().add(new JSeparator(), "0, 3");

		// panel - button
		JPanel buttonPanel = new JPanel();
		SizedButton okButton     = new SizedButton("OK", 60);
		SizedButton cancelButton = new SizedButton("Cancel", 60);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		cancelButton.addActionListener(listener);
		okButton.addActionListener(listener);
		getContentPane().add(buttonPanel, "0, 4");

		// Packing here fixes the preferred size that the resize listener below enforces.
		pack();

		// keep the dialog from shrinking below its preferred size
		this.addComponentListener( new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				JDialog dlg = ((JDialog) e.getSource());
				Dimension d = dlg.getPreferredSize();
				// If either side falls below the preferred size, the dialog is reset to the full
				// preferred width and height.
				if ((dlg.getWidth() < d.getWidth()) || (dlg.getHeight() < d.getHeight()))
					dlg.setSize((int) d.getWidth(), (int) d.getHeight());
			}
		});
	}

	public void setVisible(boolean b) {
		if (b) {
			// The dialog is recentred on its parent and repacked each time it is shown.
			setLocationRelativeTo(parent);
			pack();
		}

		super.setVisible(b);
	}

	public void setDataHash(Hashtable hdata) {
		this.resultH = hdata;

		if (showAll) {
			jcbFamily.setSelectedItem(this.resultH.get(FAMILY));
			jcbSize.setSelectedItem(this.resultH.get(SIZE));
		}
		colorPanel.setHex((String) this.resultH.get(COLOR));
		// style bits: 1 = bold, 2 = italic, 4 = underline
		int attrib = new Integer((String) this.resultH.get(ATTRIBS)).intValue();
		jcheckBold.setSelected((attrib & 1) == 1 ? true : false);
		jcheckItalic.setSelected((attrib & 2) == 2 ? true : false);
		jcheckUnderline.setSelected((attrib & 4) == 4 ? true : false);
	}

	/**
	 * Returns the same Hashtable given to setDataHash, changed only if OK was pressed.
	 */
	public Hashtable getDataHash() {
		return this.resultH;
	}
}
