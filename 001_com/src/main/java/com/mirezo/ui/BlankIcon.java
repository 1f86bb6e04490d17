package com.mirezo.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A do nothing Icon which can be set to any size. Paints nothing; without a
 * size it has no height or width.
 * 
 */

public class BlankIcon implements Icon {
	private int height;
	private int width;

	/**
	 * Without a size, both dimensions stay zero and the icon takes no space.
	 */
	public BlankIcon() {
		super();
	}

	public BlankIcon(Dimension dimension) {
		height = dimension.height;
		width = dimension.width;
	}

	public BlankIcon(int height, int width) {
		this.height = height;
		this.width = width;
	}

	public int getIconHeight() {
		return height;
	}

	public int getIconWidth() {
		return width;
	}

	/**
	 * Paints nothing. Only the reported size affects layout.
	 */
	public void paintIcon(Component c, Graphics g, int x, int y) {
	}
}
