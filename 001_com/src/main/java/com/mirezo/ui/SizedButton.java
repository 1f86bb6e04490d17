package com.mirezo.ui;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * JButton with a preferred width.
 */
public class SizedButton
		extends JButton
{
	public SizedButton(String text, int inWidth)
	{
		super(text);

		// Set width of the buttons
		if (System.getProperty("os.name").toLowerCase().indexOf("mac") <= -1)
		{
			// The fixed width and small margins apply only when os.name does not contain mac; on
			// that system the look and feel's size is kept.
			this.setPreferredSize(new Dimension(inWidth, this.getPreferredSize().height));
			this.setMargin(new Insets(2, 2, 2, 2));
		}
	}

	/**
	 * The no-argument form keeps the default preferred size and margins.
	 */
	public SizedButton()
	{
		super();
	}

	/**
	 * Load an icon.
	 */
	public void loadIcon(String inResourceName)
	{
		// Load the image.
		URL imageURL = this.getClass().getResource(inResourceName);
		Image icon = Toolkit.getDefaultToolkit().getImage(imageURL);

		// Set the icon on this button.
		this.setIcon(new ImageIcon(icon));
	}

	public void loadDisabledIcon(String inResourceName)
	{
		// Load the image.
		URL imageURL = this.getClass().getResource(inResourceName);
		Image icon = Toolkit.getDefaultToolkit().getImage(imageURL);

		// Set the icon on this button.
		this.setDisabledIcon(new ImageIcon(icon));
	}
}
