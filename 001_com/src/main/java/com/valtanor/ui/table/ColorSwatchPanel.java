/*
 * A panel showing a bordered square color spot beside the color's text. It can be set from a
 * string that Color.decode accepts, or from a Color whose hex text is then shown.
 */
package com.valtanor.ui.table;

import info.clearthought.layout.TableLayout;

import com.valtanor.util.FileUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows a color spot next to the color's text.
 */
public class ColorSwatchPanel extends JPanel
{
	private JLabel jlblMain = new JLabel();
	private JPanel jpnlSpot = new JPanel();
	private Color color;

	public ColorSwatchPanel(int spotSize)
	{
		// Columns are the spot at its preferred size, a 5-pixel gap, the label filling the rest
		// and a 5-pixel trailing gap; there is one row of preferred height.
		double sz[][] = { { TableLayout.PREFERRED, 5, TableLayout.FILL, 5 }, { TableLayout.PREFERRED } };

		setLayout(new TableLayout(sz));
		jpnlSpot.setPreferredSize(new Dimension(spotSize, spotSize));
		jpnlSpot.setBorder(BorderFactory.createLineBorder(Color.black, 1));
		add(jpnlSpot, "0, 0");
		add(jlblMain, "2, 0");
	}

	ColorSwatchPanel(int spotSize, String colorName)
	{
		this(spotSize);
		
		setText(colorName);
	}

	public void setText(String colorTxt)
	{
		// Text that Color.decode cannot parse throws NumberFormatException before the label or
		// spot change.
		color = Color.decode(colorTxt);
		jlblMain.setText(colorTxt);
		jpnlSpot.setBackground(color);
	}

	public void setColor(Color color)
	{
		this.color = color;
		// The displayed text is derived from the color by FileUtils.toHex.
		jlblMain.setText(FileUtils.toHex(this.color));
		jpnlSpot.setBackground(this.color);
	}

	public Color getColor()
	{
		return color;
	}

	/* (non-Javadoc)
	 * @see javax.swing.JComponent#setFont(java.awt.Font)
	 */
	public void setFont(Font font)
	{
		// The null check is needed because JPanel's constructor can call this override before the
		// field initializers have created the label. Fonts reach only the label, not the panel.
		if (jlblMain != null)
			jlblMain.setFont(font);
	}

}
