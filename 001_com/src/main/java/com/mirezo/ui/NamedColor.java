/*
 * Mutable pair of a display text and a color. MessageList uses the text as a message title and
 * paints that title in the color.
 */
package com.mirezo.ui;

import java.awt.Color;

public class NamedColor {
	private String text = null;
	private Color color = null;
	
	public NamedColor(String text, Color color) {
		this.text = text;
		this.color = color;
	}

	public Color getColor() {
		return this.color;
	}
	
	public void setColor(Color color) {
		this.color = color;
	}
	
	public String getText() {
		return this.text;
	}
	
	public void setText(String text) {
		this.text = text;
	}
}
