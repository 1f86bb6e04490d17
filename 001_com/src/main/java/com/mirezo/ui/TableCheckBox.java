package com.mirezo.ui;

import java.awt.Color;

import javax.swing.JCheckBox;
import javax.swing.UIManager;

/**
 * The toggle checkbox for a table.
 *
 */
public class TableCheckBox extends JCheckBox{
	
	
	/**
	 * Flat, opaque checkbox using the table colors.
	 */
	public TableCheckBox() {
		this.setBorderPaintedFlat(true);
		this.setBackground(UIManager.getDefaults().getColor("Table.background"));
		this.setForeground(UIManager.getDefaults().getColor("Table.foreground"));
		this.setOpaque(true);
		this.setFocusPainted(false);
		// With both icons cleared, the look and feel's default check icon is painted.
		this.setRolloverIcon(null);
		this.setIcon(null);

	}
	
	/**
	 * Adjust the checkbox for the base highlight colors
	 *
	 * @param highlighted
	 */
	public void setHighlighted(boolean highlighted) {
		if (highlighted) {
			this.setBackground(UIManager.getDefaults().getColor("Table.selectionBackground"));
			this.setForeground(UIManager.getDefaults().getColor("Table.selectionForeground"));
		} else {
			this.setForeground(UIManager.getDefaults().getColor("Table.foreground"));
			this.setBackground(Color.WHITE);
		}
	}
	
}
