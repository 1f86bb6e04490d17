package com.mirezo.ui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
 * Simple dialog that displays a message while the program works.
 */
public class WaitDialog extends JDialog
{
	// Message to display.
	private String message = "Please Wait!";
	
	/**
	 * Creates new WaitDialog with a parent frame.
	 */
	public WaitDialog(Frame inParent, String inMessage)
	{
		super(inParent);
		
		this.message = inMessage;
	}

	/**
	 * Creates new WaitDialog with a parent.
	 */
	public WaitDialog(JDialog inParent, String inMessage)
	{
		super(inParent);
		
		this.message = inMessage;
	}
	
	/**
	 * Creates new WaitDialog with no parent.
	 */
	public WaitDialog(String inMessage)
	{		
		// With no parent, Swing supplies a shared hidden owner frame.
		this.message = inMessage;
	}

	/**
	 * Creates the GUI and show it, centered on the screen.
	 */
	public void showCentered()
	{
		// Built before pack so pack sizes the dialog to the message label. setUndecorated in
		// buildUi must also run before the dialog becomes displayable.
		this.buildUi();
		this.pack();
		
		// Center the dialog on the screen.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dlgSize = this.getSize();
		
		// Make sure the dialog is visible.
		if (dlgSize.height > screenSize.height) 
		{
			// Clamps only the copy used for centring, so the location is never negative; the
			// dialog keeps its packed size. For example, a dialog 2000 wide on a 1920 wide screen
			// is placed at x=0.
			dlgSize.height = screenSize.height;
		}
		if (dlgSize.width > screenSize.width) 
		{
			dlgSize.width = screenSize.width;
		}
		
		this.setLocation((screenSize.width - dlgSize.width) / 2, (screenSize.height - dlgSize.height) / 2);
		// Shown only after positioning, so it first appears already centred.
		this.show();
	}
	
	/**
	 * Creates the GUI.
	 */
	private void buildUi()
	{
		// Remove all decorations from the window.
		this.setUndecorated(true);
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		// Create a wrapper panel to get a nice bevel border.
		JPanel ctrPanel = new JPanel(new BorderLayout());
		ctrPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		
		// Message to display.
		JLabel messageLabel = new JLabel(this.message);
		messageLabel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		
		ctrPanel.add(messageLabel, BorderLayout.CENTER);

		// Use a border layout for the content pane.
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(ctrPanel, BorderLayout.CENTER);
	}
}
