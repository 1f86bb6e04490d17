/*
 * Renders a color cell as a small bordered swatch filled with the decoded color, next to the
 * cell's text. Empty cells render as a blank panel in the table's background color. Colors and
 * font are copied from the table once, at construction.
 */
package com.valtanor.ui.table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ColorRenderer extends JPanel implements TableCellRenderer
{
	private JLabel jlblMain = new JLabel();
	private JPanel jpnlSpot = new JPanel();
	private JPanel pnlBlank = new JPanel();

	public ColorRenderer(JTable table, Properties props)
	{
		super(new BorderLayout());

		pnlBlank.setBackground(table.getBackground());

		// create the color spot
		JPanel pExtra = new JPanel(new BorderLayout());
		pExtra.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		pExtra.setOpaque(false);
		jpnlSpot.setSize(12, 12);
		jpnlSpot.setBorder(BorderFactory.createLineBorder(Color.black, 1));
		pExtra.add(jpnlSpot);
		add(pExtra, BorderLayout.WEST);

		jlblMain.setForeground(table.getForeground());
		jlblMain.setFont(table.getFont());
		add(jlblMain, BorderLayout.CENTER);

		// now add the spacing around the edge of the table
		setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));

		setBackground(table.getBackground());
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// The value must be non-null.
		String strValue = value.toString();

		// An empty field means don't render it at all.
		if (strValue.length() == 0)
		{
			return pnlBlank;
		}

		jlblMain.setText(strValue);
		// The text must be accepted by Color.decode, such as "#FF0000" or "0xFF0000"; otherwise a
		// NumberFormatException is thrown. Every non-empty cell reuses this one instance,
		// reconfigured on each call.
		jpnlSpot.setBackground(Color.decode(strValue));
		// isSelected and hasFocus are ignored, so selected cells look the same as the others.
		return this;
	}
}
