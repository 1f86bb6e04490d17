package com.mirezo.ui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.UIManager;

/**
 * Class to draw a section header: a title followed by a separator line.
 *
 */

public class SectionHeader extends JPanel {
	
	private JLabel label = new JLabel();
	private JSeparator separator = new JSeparator();
	
	public SectionHeader(String title) {
		super();
		
		this.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		c.fill = GridBagConstraints.HORIZONTAL;
		label.setText(title);
		label.setFont(UIManager.getFont("TitledBorder.font"));
		label.setForeground(UIManager.getColor("TitledBorder.titleColor"));
		// Added without constraints, so the label keeps its natural width. The separator gets
		// weightx 1 and horizontal fill to take the rest of the row.
		this.add(label);
		c.weightx = 1;
		// 2 pixels above the line and a 3-pixel gap after the label.
		c.insets = new Insets(2, 3, 0, 0);
		this.add(separator, c);
	}

	public void setTitle(String title) {
		label.setText(title);
	}

	/**
	 * Applies one color to the title, the line and the panel.
	 */
	public void setForeground(Color color) {
		// the fields are still null while the superclass constructor runs
		if (label != null && separator != null) {
			label.setForeground(color);
			separator.setForeground(color);
		}
		super.setForeground(color);
	}

}
