/*
 * Builds a toolbar of glyph-icon buttons from ActionSpec entries and tracks them by action
 * command, so callers can enable or disable them later. Each add method creates a GlyphButton or
 * ToggleGlyphButton, which loads its icons from the shared GlyphLibrary. It then passes the button
 * to register, which adds it, keys it and wires the listener. The constructor picks the margins by
 * platform and makes buttons flat on a Mac. GlyphLibrary.initialize must run before any button is
 * added, because getInstance returns null until then.
 */
package com.mirezo.ui;

import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class GlyphToolBar extends JToolBar {

    /**
     * Keyed by action command. A second button with the same command replaces the first here, but
     * both stay on the toolbar.
     */
    private Hashtable<String, AbstractButton> buttons = new Hashtable<String, AbstractButton>(15);
    public static Object shared = null;
    
    private GlyphLibrary glyphLibrary;
    private String name = null;
    
    private String platform = "pc";
    private static Insets MAC_MARGIN = new Insets(7, 7, 7, 7);
    private static Insets MARGIN = new Insets(2, 7, 2, 7);
    private Insets margin = null;

    private static Insets SMALL_MARGIN = new Insets(2, 2, 2, 2);
    private static Insets MAC_SMALL_MARGIN = new Insets(1, 1, 1, 1);
    private Insets compactMargin = null;
 
    /**
     * This only decides where button text sits relative to the icon. The constructor does not pass
     * it to JToolBar, so the bar keeps its default layout.
     */
    private int orientation = JToolBar.VERTICAL;
	/**
	 * These have the same values as SwingConstants.HORIZONTAL and VERTICAL, so they compare
	 * directly with the orientation field.
	 */
	public final static int HORIZONTAL = 0;
	public final static int VERTICAL = 1;

	
    /**
     * 
     * @param imageDirName
     * @param orientation
     */
    public GlyphToolBar(String imageDirName, int orientation) {

	this.orientation = orientation;
	this.name = imageDirName;
	
	setRollover(true);
	setOpaque(false);
	setFloatable(false);

	glyphLibrary = GlyphLibrary.getInstance();
	
	// Any os.name that contains "mac" in lower case, such as Mac OS X, counts as a Mac.
	if (System.getProperty("os.name").toLowerCase().indexOf("mac") > -1) {
	    platform = "mac";
	    margin = MAC_MARGIN;
	    compactMargin = SMALL_MARGIN;
	} else {
	    margin = MARGIN;
	    compactMargin = MAC_SMALL_MARGIN;
	}
    }
    /**
     * 
     * @param imageDirName
     */
    public GlyphToolBar(String imageDirName) {
	this(imageDirName, JToolBar.VERTICAL);
    }
    
    public JButton addButton(ActionListener l, ActionSpec actionSpec) {
    	return this.addButton(l, actionSpec, false);
    }

    public JButton addButton(ActionListener l, ActionSpec actionSpec, boolean label) {
    	String text = label ? actionSpec.getLabel() : null;
    	// The toolbar's name is passed as the size. It becomes part of each icon resource path,
    	// and it selects the compact margin when it equals Glyph.SMALL_SIZE.
    	GlyphButton c = new GlyphButton(name, actionSpec.getGlyph(), text);
        AbstractButton button = register(c, l, actionSpec.getCommand(), actionSpec.getTooltip());
        // The cast holds because register returns the GlyphButton it was given.
        return (JButton) button;
    }
    
    public JToggleButton addToggleButton(ActionListener l, ActionSpec actionSpec, boolean selected, boolean label) {
    	String text = label ? actionSpec.getLabel() : null;
		ToggleGlyphButton c = new ToggleGlyphButton(name, actionSpec.getGlyph(), text);
		AbstractButton button = register(c, l, actionSpec.getCommand(), actionSpec.getTooltip());
		c.setSelected(selected);
		return (JToggleButton) button;
    }
    
    private AbstractButton register(AbstractButton button, ActionListener l, String cmd, String tip) {
    	// Adds the button to the toolbar before keying it, then sets its tooltip and command. A
    	// null listener leaves the button with no action listener.
    	super.add(button);
    	this.buttons.put(cmd, button);
    	button.setToolTipText(tip);
    	button.setActionCommand(cmd);
        if (l != null) {
            button.addActionListener(l);
        }
        return button;
    }

    public boolean isButtonEnabled(String command) {
	AbstractButton jb = buttons.get(command);
	// An unknown command reports false rather than failing.
	if (jb == null) {
	    return false;
	}
	return jb.isEnabled();
    }

    public void setButtonEnabled(ActionSpec actionSpec, boolean enable) {
	final AbstractButton jb = buttons.get(actionSpec.getCommand());
	final boolean e = enable;
	if (jb != null) {
	    // Deferred to the event thread so it can be called from any thread. Until the queued task
	    // runs, isButtonEnabled still returns the old state.
	    SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    jb.setEnabled(e);
		}
	    });
	}
    }
    
    /**
     * Set enable status of all buttons
     * 
     * @param flag
     */
    public void setAllEnabled(boolean flag) {
    	final boolean enabled = flag;
    	
    	// The buttons are enumerated when the task runs, so any button registered before then is
    	// included.
    	SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (Enumeration<AbstractButton> e = buttons.elements(); e.hasMoreElements();) {
					final AbstractButton jb = e.nextElement();
						jb.setEnabled(enabled);
				}
			}
		});   	
    }
    
    
    
    public void addSpacer() {
    	// A 6-pixel horizontal strut, whatever the orientation.
    	this.add(Box.createHorizontalStrut(6));
    }

    public static Insets getButtonMargin() {
        if (System.getProperty("os.name").toLowerCase().indexOf("mac") > -1) {
            return MAC_SMALL_MARGIN;
        } else {
            return SMALL_MARGIN;
        }
    }

    
    private class ToggleGlyphButton extends JToggleButton {

	private Glyph glyph = null;
	private String text = null;

	ToggleGlyphButton(String size, String glyphName, String text) {
	    this.glyph = glyphLibrary.getGlyph(glyphName);
	    // Without a glyph the button is returned unconfigured, with no icon, text or margin set.
	    if (this.glyph == null) {
		System.out.println("null glyph: " + glyphName);
		return;
	    }
	    this.text = text;

	    this.configure(size);
	}

	void configure(String size) {
	    this.setText((text == null) ? "" : text);
	    if (orientation == JToolBar.VERTICAL) {
		this.setHorizontalTextPosition(SwingConstants.CENTER);
		this.setVerticalTextPosition(SwingConstants.BOTTOM);
	    } else if (orientation == JToolBar.HORIZONTAL){
	    	this.setHorizontalTextPosition(SwingConstants.RIGHT);
	    	this.setVerticalTextPosition(SwingConstants.CENTER);
	    }
	    this.setIcon(glyph.getIcon(size, Glyph.NORMAL_SUFFIX));
	    this.setRolloverIcon(glyph.getIcon(size, Glyph.ROLLOVER_SUFFIX));
	    // A disabled icon is set only when its file exists; otherwise Swing derives one from the
	    // normal icon.
	    if (glyph.hasDisabledIcon(size)) {
		this.setDisabledIcon(glyph.getIcon(size, Glyph.DISABLED_SUFFIX));
	    }
	    this.setRolloverEnabled(true);
	    this.setMargin(size.equals(Glyph.SMALL_SIZE) ? compactMargin : margin);
	    this.setFocusable(false);

	    if (platform.equals("mac")) {
		this.setBorderPainted(false);
		this.setContentAreaFilled(false);
	    }
	    this.validate();
	    this.repaint();
	}
    }

    private class GlyphButton extends JButton {

	private Glyph glyph = null;
	private String text = null;

	GlyphButton(String size, String glyphName, String text) {
	    this.glyph = glyphLibrary.getGlyph(glyphName);
	    if (this.glyph == null) {
		System.out.println("null glyph: " + glyphName);
		return;
	    }
	    this.text = text;

	    this.configure(size);
	}

	void configure(String size) {

	    if (orientation == JToolBar.VERTICAL) {
		this.setHorizontalTextPosition(SwingConstants.CENTER);
		this.setVerticalTextPosition(SwingConstants.BOTTOM);
	    } else if (orientation == JToolBar.HORIZONTAL){
	    	this.setHorizontalTextPosition(SwingConstants.RIGHT);
	    	this.setVerticalTextPosition(SwingConstants.CENTER);
	    }
	    this.setText((text == null) ? "" : text);
	    this.setIcon(glyph.getIcon(size, Glyph.NORMAL_SUFFIX));
	    this.setRolloverIcon(glyph.getIcon(size, Glyph.ROLLOVER_SUFFIX));
	    if (glyph.hasDisabledIcon(size)) {
	    this.setDisabledIcon(glyph.getIcon(size, Glyph.DISABLED_SUFFIX));}
	    this.setRolloverEnabled(true);
	    this.setMargin(size.equals(Glyph.SMALL_SIZE) ? compactMargin : margin);
	    this.setFocusable(false);

	    if (platform.equals("mac")) {
		this.setContentAreaFilled(false);
		this.setBorderPainted(false);
	    }

	    this.validate();
	    this.repaint();
	}
    }

}
