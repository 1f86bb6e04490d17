package com.mirezo.ui;

import java.awt.Insets;

import javax.swing.JButton;

public class IconButton extends JButton {
	
	private static final long serialVersionUID = -846465649748228157L;


	/**
	 * Small, flat and borderless on every platform. An unknown glyph name makes getGlyph return
	 * null, and this constructor then throws. GlyphLibrary must be initialized first.
	 */
	public IconButton(String glyphName) {
		super();
		GlyphLibrary glyphLibrary = GlyphLibrary.getInstance();
		Glyph glyph = glyphLibrary.getGlyph(glyphName);
		this.setRolloverEnabled(true);
		this.setIcon(glyph.getIcon(Glyph.SMALL_SIZE, Glyph.NORMAL_SUFFIX));
		this.setRolloverIcon(glyph.getIcon(Glyph.SMALL_SIZE, Glyph.ROLLOVER_SUFFIX));
		this.setBorderPainted(false);
		this.setVerticalAlignment(JButton.CENTER);
		this.setFocusPainted(false);
		this.setContentAreaFilled(false);
		this.setMargin(new Insets(2,2,2,2));
	}

	/**
	 * Construct a button with the required glyph.
	 * 
	 * @param glyph
	 *            the glyph to be used when displaying this icon button
	 * @param useFlatPainting
	 *            if true paint flat so that it appears as a button except when
	 *            rolling over. If false, show the standard button appearance
	 * 
	 */
	public IconButton(Glyph glyph, String text, boolean useFlatPainting) {
		super();
		this.setText(text);
		this.setIcon(glyph.getIcon(Glyph.SMALL_SIZE, Glyph.NORMAL_SUFFIX));
		this.setRolloverIcon(glyph.getIcon(Glyph.SMALL_SIZE, Glyph.ROLLOVER_SUFFIX));
		// Without a disabled image, Swing derives a grayed icon from the normal one.
		if(glyph.hasDisabledIcon(Glyph.SMALL_SIZE)) {
			this.setDisabledIcon(glyph.getIcon(Glyph.SMALL_SIZE, Glyph.DISABLED_SUFFIX));
		}
		this.setFocusPainted(false);
		this.setRolloverEnabled(true);
		this.setMargin(new Insets(0,0,0,0));

		// Flat painting only takes effect on macOS. Elsewhere the standard button look is kept.
		if (useFlatPainting) {
			if (System.getProperty("os.name").toLowerCase().indexOf("mac") > -1) {
				this.setBorderPainted(false);
				this.setContentAreaFilled(false);
			}
		}
	}

	
}
