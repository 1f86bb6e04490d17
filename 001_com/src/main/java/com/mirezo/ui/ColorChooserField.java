/*
 * Pairs a masked hex text field with a square swatch button that opens a modal color chooser, and
 * keeps both in step through the color field. Typing and picking both end in setColor, which
 * repaints the swatch and rewrites the text, and getHex reports the last accepted color.
 */
package com.mirezo.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.text.MaskFormatter;

import com.valtanor.util.FileUtils;

public class ColorChooserField extends JPanel {

	
	private JFormattedTextField hexField;
	private JButton swatchButton;
	private BufferedImage swatchImage = new BufferedImage(12, 12, BufferedImage.TYPE_INT_RGB);
	private JColorChooser colorChooser = new JColorChooser();
	private JDialog dialog = null;
	private Color color = null;
	
	private ActionListener previewListener = new ActionListener() {
	 
	  public void actionPerformed(ActionEvent e) {
	  }
	};
	
	public ColorChooserField(final Window owner) {
		super(new BorderLayout());
		swatchButton = new JButton();
		try {
			// The quote escapes the literal '#' and each H takes one hex digit, so input looks
			// like #FF8800. If the mask can't be built, the field falls back to unrestricted text.
			MaskFormatter mf = new MaskFormatter("'#HHHHHH");
			hexField = new JFormattedTextField(mf);
			hexField.setColumns(8);
		} catch (Exception eek) {
			hexField = new JFormattedTextField();
		}
		hexField.addKeyListener(new KeyAdapter() {

			public void keyReleased(KeyEvent arg0) {
				setHex(hexField.getText());
			}
		});
		
		swatchButton.setFocusPainted(false);
		
		swatchButton.setPreferredSize(new Dimension(hexField.getPreferredSize().height, hexField.getPreferredSize().height));
		swatchButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				if (dialog == null) {
					dialog = JColorChooser.createDialog(owner, "Pick a Color", true, colorChooser, previewListener, null);
				}
				colorChooser.setColor(currentColor());
				// The dialog is modal, so setVisible blocks until it closes, and only then is the
				// chooser's color read back and applied.
				dialog.setVisible(true);
				setColor(colorChooser.getColor());
			}

		});
		
		this.add(swatchButton, BorderLayout.WEST);
		this.add(hexField, BorderLayout.CENTER);
	}
	
	private Color currentColor() {
		Color c = null;
		try {
			// While the text is incomplete, decode fails and the last accepted color is used
			// instead; that color is null until one has been set.
			c = Color.decode(hexField.getText());
		} catch (Exception en) {
			c = this.color;
		}
		return c;
	}
	
	public void setHex(String hex) {
		Color color = null;
		try {
			color = Color.decode(hex);
		} catch (Exception en) {
			// A failed parse only blanks the swatch and leaves the stored color unchanged.
			swatchButton.setIcon(new BlankIcon(12, 12));
		}
		if (color != null) {
			setColor(color);
		}
	}
	
	private void setColor(Color color) {
		this.color = color;

		Graphics g = swatchImage.getGraphics();
		g.setColor(Color.BLACK);
		// Draws a black outline over pixels 0 to 11 of the 12x12 image, then fills the 10x10
		// interior (1 to 10) with the color.
		g.drawRect(0, 0, 11, 11);
		g.setColor(color);
		g.fillRect(1, 1, 10, 10);
		swatchButton.setIcon(new ImageIcon(swatchImage));
		hexField.setText(FileUtils.toHex(color));
	}

	public String getHex() {
		return FileUtils.toHex(this.color);
	}

	
	
}
