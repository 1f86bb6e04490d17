/*
 * Draws a 7-pixel-wide vertical bevel strip of any height and can render it into an image. For
 * height 20, two-tone caps are drawn at rows 4–5 and 15–16, and three light-dark-light lines at x
 * = 2, 3 and 4 run from row 5 to row 15.
 */
package com.valtanor.bgallery.gallery;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

public class BevelStripLabel extends JLabel  {
	
	private int height = 0;

	public BevelStripLabel( int height ) {
		this.height = height;
		setOpaque( false );
		this.setSize( 7, height );
	}
	
	 
	public void paintComponent( Graphics g )  {
		g.setColor( Color.DARK_GRAY );
		g.drawLine( 0, 4, 6, 4 );
		g.setColor( Color.LIGHT_GRAY );
		g.drawLine( 0, 5, 6, 5 );
		g.setColor( Color.LIGHT_GRAY );
		g.drawLine( 0, height - 5, 6, height - 5 );
		g.setColor( Color.DARK_GRAY );
		g.drawLine( 0, height - 4, 6, height - 4 );
		g.setColor( Color.LIGHT_GRAY );
		g.drawLine( 2, 5, 2, height - 5 );
		g.setColor( Color.DARK_GRAY );
		g.drawLine( 3, 5, 3, height - 5 );
		g.setColor( Color.LIGHT_GRAY );
		g.drawLine( 4, 5, 4, height - 5 );
	}

	/**
	 * Calls paint rather than paintComponent, so any border or children are drawn too. The image
	 * is 7 pixels wide because the lines span x = 0 to 6.
	 */
	public BufferedImage toImage( ) {
		BufferedImage result = new BufferedImage( 7, height, BufferedImage.TYPE_INT_ARGB );
		this.paint( result.createGraphics( ) );
		return result;
	}
	
}
