/*
 * Draws a 7-pixel-wide grip, a vertical bar with horizontal caps, either on screen or into an
 * image through toImage.
 */
package com.valtanor.bgallery.album;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

/**
 * Paints a small grip marker.
 */
public class GripLabel extends JLabel
{
    private int height = 0;

    public GripLabel(int height_)
    {
        height = height_;
        setOpaque(false);
        // A width of 7 covers the drawn lines, which span x 0 to 6.
        setSize(7, height);
    }

    @Override
    public void paintComponent(Graphics g)
    {
        g.setColor(Color.DARK_GRAY);
        // Two-tone caps sit at rows 4 and 5 at the top and are mirrored at height minus 5 and
        // minus 4; three vertical lines at x 2 to 4 join them.
        g.drawLine(0, 4, 6, 4);

        g.setColor(Color.LIGHT_GRAY);
        g.drawLine(0, 5, 6, 5);

        g.setColor(Color.LIGHT_GRAY);
        g.drawLine(0, height - 5, 6, height - 5);

        g.setColor(Color.DARK_GRAY);
        g.drawLine(0, height - 4, 6, height - 4);

        g.setColor(Color.LIGHT_GRAY);
        g.drawLine(2, 5, 2, height - 5);

        g.setColor(Color.DARK_GRAY);
        g.drawLine(3, 5, 3, height - 5);

        g.setColor(Color.LIGHT_GRAY);
        g.drawLine(4, 5, 4, height - 5);
    }

    public BufferedImage toImage()
    {
        // ARGB keeps undrawn pixels transparent, since the label is not opaque.
        BufferedImage img = new BufferedImage(7, height, BufferedImage.TYPE_INT_ARGB);
        paint(img.createGraphics());
        return img;
    }
}
