/*
 * Renders table cells as plain text, with optional bold, selection highlighting and a custom
 * foreground color. The renderer can be built from explicit arguments or from a Properties set of
 * display options. In "fancy" mode it paints its own background as a bar rounded only on the left,
 * and turns off opaque painting so the standard background fill does not cover that shape.
 */
package com.valtanor.ui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class PropertyRenderer extends DefaultTableCellRenderer {
    private boolean showHighlight;
    protected Color foregroundColor;
    private boolean fancyHighlight = true;
    private boolean isBold = false;

    /**
     * In this form fancy highlighting stays on from the field default, while opacity is set to
     * false directly.
     */
    public PropertyRenderer(boolean showHighlight, int align) {
        this.showHighlight = showHighlight;
        setHorizontalAlignment(align);
        foregroundColor = UIManager.getColor("Table.foreground");
        setForeground(foregroundColor);
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
    }

    public PropertyRenderer(JTable jtbl, Properties display) {
        // The display keys are isBold, showHighlight, foregroundColor, align and fancyHighlight.
        // Any key that is missing falls back to the default given here.
        isBold = (new Boolean(display.getProperty("isBold", "false"))).booleanValue();
        showHighlight = (new Boolean(display.getProperty("showHighlight", "true"))).booleanValue();
        // foregroundColor is a decimal RGB integer, and it defaults to the table's own foreground.
        // For example, "-16777216" gives opaque black, 0xFF000000.
        foregroundColor = new Color(Integer.parseInt(display.getProperty("foregroundColor", jtbl.getForeground().getRGB() + "")));
        this.setBackground(jtbl.getBackground());
        this.setForeground(foregroundColor);
        this.setOpaque(true);
        this.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
        // align takes a SwingConstants value as a number and defaults to LEFT.
        setHorizontalAlignment(Integer.parseInt(display.getProperty("align", SwingConstants.LEFT + "")));
        // Called last, so the opacity it sets replaces the setOpaque(true) above.
        setFancyHighlight((new Boolean(display.getProperty("fancyHighlight", "false"))).booleanValue());
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        if (!isBold) {
            setFont(table.getFont());
        } else {
            setFont(table.getFont().deriveFont(Font.BOLD));
        }

        // A null cell is shown as empty text instead of throwing.
        if (value == null) value = "";
        this.setText(value.toString());
        // Selection colors are only used when showHighlight is on. Otherwise selected cells look
        // like unselected ones.
        if (isSelected && showHighlight) {
            this.setBackground(UIManager.getDefaults().getColor("Table.selectionBackground"));
            this.setForeground(UIManager.getDefaults().getColor("Table.selectionForeground"));
        } else {
            // The background comes from the look and feel's Table.background, not from the table
            // this renderer was built with.
            this.setBackground(UIManager.getDefaults().getColor("Table.background"));
            this.setForeground(foregroundColor);
        }

        return this;
    }

    protected void paintComponent(Graphics g) {
        if (fancyHighlight) {
            int w = this.getWidth();
            int h = this.getHeight();
            g.setColor(getBackground());
            // The arc equals the height, so the left end becomes a half-circle. The rectangle over
            // the right half then squares off the right end.
            g.fillRoundRect(0, 0, w, h, h, h);
            g.setColor(getBackground());
            g.fillRect(w / 2, 0, w / 2 + 1, h);
        }
        // Text is drawn last, on top of the custom background.
        super.paintComponent(g);
    }

    public void setFancyHighlight(boolean b) {
        fancyHighlight = b;
        // Fancy mode and opaque painting are kept opposite, so the background is painted either by
        // this class or by the superclass, never both.
        this.setOpaque(!b);
    }


    public void setDefaultForeground(Color foregroundColor) {
        // The new color takes effect the next time an unselected cell is rendered.
        this.foregroundColor = foregroundColor;
    }

    public void setBold(boolean isBold) {
        this.isBold = isBold;
    }

}
