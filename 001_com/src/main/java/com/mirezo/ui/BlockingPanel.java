package com.mirezo.ui;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * Transparent panel used to cover the contents of another panel.
 * This panel beeps on and consumes click events.  It also
 * sets the cursor to the wait cursor when it is visible and reverts to the default
 * cursor when it is hidden.
 */
public class BlockingPanel 
	extends JPanel
{
	Toolkit toolkit = this.getToolkit();
	
	/**
	 * Constructor.
	 */
	public BlockingPanel()
	{
		// Not opaque, so the covered contents stay visible beneath it.
		this.setOpaque(false);
		this.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent event)
			{
				// The listener makes this panel take the mouse events; every click beeps and is
				// consumed here.
				BlockingPanel.this.toolkit.beep();
				event.consume();
			}
		});
	}
	
	/**
	 * Set visibility of this panel.  Change the mouse cursor to
	 * the wait cursor when visible.  Set back to default cursor
	 * when hidden.
	 * 
	 * @param inVisible true if this panel is to be visible.
	 */
	public void setVisible(boolean inVisible)
	{
		super.setVisible(inVisible);

		// Adjust the cursor.
		if (inVisible)
		{
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		else
		{
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
}
