/*
 * Draws a font Hashtable cell as a one-line HTML label, in the same bracketed format FontEditor
 * puts on its button. The FAMILY key, not a property, decides the layout: when it is present
 * family, size, colour and style are shown, otherwise only colour and style.
 */
package com.valtanor.ui.table;

import java.awt.Component;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class FontRenderer extends JLabel implements TableCellRenderer {

	public FontRenderer(JTable comp, Properties p) {
		super();

		// Colours and font are copied from the table once, when the renderer is built.
		setForeground(comp.getForeground());
		setFont(comp.getFont());
		setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
	}

	public Component getTableCellRendererComponent(
		JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		Hashtable h = (Hashtable) value;
		String family = (String) h.get(FontChooseDialog.FAMILY);
		String size   = (String) h.get(FontChooseDialog.SIZE);
		String color  = ((String) h.get(FontChooseDialog.COLOR));
		// ATTRIBS must parse as an integer; bit 1 is bold, 2 italic, 4 underline.
		int attribs = Integer.parseInt((String) h.get(FontChooseDialog.ATTRIBS));
		String bold   = ((attribs & 1) == 1) ? "bold " : "";
		String italic = ((attribs & 2) == 2) ? "italic " : "";
		String underline = ((attribs & 4) == 4) ? "underline" : "";
		String style =  ((bold + italic + underline).length() == 0) ? "plain" : bold + italic + underline;

		String c = (color.equals("#FFFFFF")) ? "white" : "<font color='" + color + "'>" + color + "</font>";
		// A missing FAMILY drops the family and size brackets; attribs "0" then gives "[colour]
		// [plain]".
		if (family != null)
			setText("<html><nobr>[" + family + "] [" + size + "] [" + c + "] [" + style + "]</nobr></html>");
		else 
			setText("<html><nobr>[" + c + "] [" + style + "]</nobr></html>");

		return this;
	}
}
