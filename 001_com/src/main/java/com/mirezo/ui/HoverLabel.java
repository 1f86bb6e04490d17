package com.mirezo.ui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JLabel;

import com.valtanor.util.FileUtils;

/**
 * Label that highlights when the mouse cursor is inside the label.
 */
public class HoverLabel
	extends JLabel
	implements 	MouseListener, 
				MouseMotionListener
{
	// The text when in the plain state.
	private String plainText = null;
	
	// The text when in the hovered state.
	private String hoverText = null;

	/**
	 * Constructor.
	 */
	public HoverLabel(String inText)
	{
		// Both states are HTML: grey bold text normally, black bold underlined text on hover.
		// inText is inserted without escaping.
		this.plainText = "<html><font color='#666666'  size='3'><b> " + inText + "</b></font></html>";
		this.hoverText = "<html><font color='black'   size='3'><b><u>" + inText + "</u></b></font></html>";
		this.setText(plainText);
		// The icon is loaded from a classpath resource path.
		this.setIcon(FileUtils.loadIcon("/com/valtanor/ui/image/right_blue16.gif"));

		// The label listens to itself; only enter and exit change the text.
		this.addMouseMotionListener(this);
		this.addMouseListener(this);
	}

	// Handle mouse events.
	public void mouseClicked(MouseEvent e)
	{
		// Ignore.
	}
	public void mouseEntered(MouseEvent e)
	{
		this.setText(this.hoverText);
	}
	public void mouseExited(MouseEvent e)
	{
		this.setText(this.plainText);
	}
	public void mousePressed(MouseEvent e)
	{
		// Ignore.
	}
	public void mouseReleased(MouseEvent e)
	{
		// Ignore.
	}
	public void mouseDragged(MouseEvent e)
	{
		// Ignore.
	}
	public void mouseMoved(MouseEvent e)
	{
		// Ignore.
	}
}
