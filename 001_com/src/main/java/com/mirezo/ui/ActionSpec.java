/*
 * Holds the fixed data for one toolbar action: its name, label, tooltip, action command, glyph
 * name and key stroke. GlyphToolBar reads the label, glyph, command and tooltip when it builds a
 * button.
 */
package com.mirezo.ui;

import javax.swing.ButtonModel;
import javax.swing.KeyStroke;

public class ActionSpec {

	private String label;
	private String name;
	private String command;
	private String glyph;
	private KeyStroke keyStroke;
	private String tooltip;
	/**
	 * The constructor does not set this, so it stays null until setModel is called.
	 */
	private ButtonModel model;

	
	public ActionSpec(String name, String label, String tooltip, String command, String glyph, KeyStroke keyStroke) {

		this.label = label;
		this.name = name;
		this.command = command;
		this.glyph = glyph;
		this.keyStroke = keyStroke;
		this.tooltip = tooltip;
	}
	public String getLabel() {
		return this.label;
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getCommand() {
		return this.command;
	}
	
	public String getGlyph() {
		return this.glyph;
	}

	public KeyStroke getKeyStroke() {
		return this.keyStroke;
	}
	
	public String getTooltip() {
		return this.tooltip;
	}
	
	public void setModel(ButtonModel model) {
		this.model = model;
	}
	
	public ButtonModel getModel() {
		return this.model;
	}
}
