/*
 * Shows one photo at a time, centred on a background-filled buffer the size of the panel, and
 * fades it in by raising an alpha value on a 10 ms Swing timer. render(String) sets the starting
 * alpha, fetches and decodes the image with ImageIO, and hands it to render(Image). render(Image)
 * fits the picture into outImage and starts the timer through fadeOut. Each tick adds 0.1 to
 * composite and repaints, and paintComponent draws outImage with that alpha until it reaches 1 and
 * the timer stops.
 */
package com.valtanor.bgallery.slideshow;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JPanel;
import javax.swing.Timer;

public class ImagePanel extends JPanel 
	implements ActionListener {
	
	/**
	 * The prepared frame at panel size; it stays null until the first successful render or clear,
	 * and until then paintComponent draws nothing.
	 */
	private BufferedImage outImage = null;
	private boolean forceScale = false;
	/**
	 * Alpha from 0 to 1 used by paintComponent; render(String) sets it and the timer raises it.
	 */
	private float composite = 0.0f;
	private Timer timer = null;
	
	public ImagePanel(Color backColor) {
		super();
		
		setOpaque(true);
		setBackground(backColor);
		
		// At 10 ms and 0.1 per step, a fade takes about ten ticks, nominally 100 ms.
		timer = new Timer(10, this);
	}
	
	
	/**
	 * Render the specified image using thumbnails for performace.
	 */
	private boolean render(Image img) {
		Dimension d = getSize();
		int thumbH = d.height;
		int thumbW = d.width;
		
		// Before layout the size may be zero, so the preferred size set by the applet is used
		// instead; with neither, nothing is drawn and the method returns false.
		if ((thumbH < 1) || (thumbW < 1)) {
			d = getPreferredSize();
			thumbH = d.height;
			thumbW = d.width;
			
			if ((thumbH < 1) || (thumbW < 1)) {
				return false;
			}
		}
		
		if (img == null) {
			return false;
		}
		
		outImage = new BufferedImage(thumbW, thumbH, BufferedImage.TYPE_INT_ARGB);
		
		int imgH = img.getHeight(null);
		int imgW = img.getWidth(null);
		int newH = 0, newW = 0;
		int startX = 0, startY = 0;
		
		// An image that already fits is drawn at its natural size, centred; forceScale sends even
		// small images through scaling.
		if (((imgH <= thumbH) && (imgW <= thumbW)) && !forceScale) {
			if (imgW < thumbW) {
				// For example, a 300-wide image in a 400-wide panel starts at x 50.
				startX = (thumbW - imgW) / 2;
			}
			
			if (imgH < thumbH) {
				startY = (thumbH - imgH) / 2;
			}
			
			Graphics2D g2d = outImage.createGraphics();
			g2d.setColor(getBackground());
			g2d.fillRect(0, 0, thumbW, thumbH);
			g2d.drawImage(img, startX, startY, null);
			g2d.dispose();

			fadeOut();
		}
		else {
			// Calculate the scale ratio.
			double scale1 = ((double) thumbH + 1) / (double) imgH;
			double scale2 = ((double) thumbW + 1) / (double) imgW;
			double scale = (scale1 < scale2) ? scale1 : scale2;
			newW = (int) (scale * (double) imgW);
			newH = (int) (scale * (double) imgH);
			
			// On occasion, newH may get calcuated as zero.
			if (newH == 0) {
				// A very wide image can scale its height below one pixel; BufferedImage rejects
				// zero dimensions, so the height is raised to 1.
				newH = 1;
			}
			
			// Scale it...
			BufferedImage tmp = new BufferedImage(newW, newH, BufferedImage.TYPE_INT_RGB);
			Graphics2D    gScaledImage = tmp.createGraphics();
			gScaledImage.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
			gScaledImage.drawImage(img, 0, 0, newW, newH, null);
			
			// Center it.
			if (newW < thumbW) {
				startX = (thumbW - newW) / 2;
			}
			
			if (newH < thumbH) {
				startY = (thumbH - newH) / 2;
			}

			Graphics2D g2d = outImage.createGraphics();
			g2d.setColor(getBackground());
			g2d.fillRect(0, 0, thumbW, thumbH);
			g2d.drawImage(tmp, startX, startY, null);
			g2d.dispose();
			
			fadeOut();
		}
		
		// Releases the decoded image's resources once it has been copied into outImage.
		img.flush();
		img = null;
		
		return true;
	}
	
	
	/**
	 * Clear the image display area.
	 */
	public void clear() {
		Dimension d = getSize();
		int thumbH = d.height;
		int thumbW = d.width;
		
		// Without a laid-out size there is nothing to clear, and the previous frame stays.
		if ((thumbH < 1) || (thumbW < 1)) {
			return;
		}
		
		outImage = new BufferedImage(thumbW, thumbH,
				BufferedImage.TYPE_INT_RGB);

		Graphics2D g2d = outImage.createGraphics();
		g2d.setColor(getBackground());
		g2d.fillRect(0, 0, thumbW, thumbH);
		g2d.dispose();

		validate();
		repaint();
	}

	
	/**
	 * Paint the image component.
	 * 
	 * @param g The graphics to use.
	 */
	public void paintComponent(Graphics g) {
		// The composite set here governs the drawImage that follows; the background colour fills
		// any transparent pixels.
		if (outImage != null) {
			Graphics2D g2d = (Graphics2D) g;
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
					composite));
			g.drawImage(outImage, 0, 0, getBackground(), this);
		}
	}

	
	/**
	 * Render the specified image.
	 * 
	 * @param urlS The image url.
	 * @param skipTrans Skip the image transition?
	 */
	public void render(String urlS, boolean skipTrans) {
		if (skipTrans) {
			// Full alpha makes the next timer tick clamp and stop at once, so the image appears
			// without fading.
			composite = 1.0f;
		}
		else {
			composite = 0.0f;
		}
		
		try {
	        // A malformed URL is also an IOException, so it is printed like a read failure;
	        // ImageIO.read returns null for an unsupported format, and render(Image) then returns
	        // false without drawing.
	        URL url = new URL(urlS);
	        render(ImageIO.read(url));
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Set the "force scale" flag.
	 * 
	 * @param force Force image scaling?
	 */
	public void setForceScale(boolean force) {
		forceScale = force;
	}
	
	
	/**
	 * Initiate a fade in transition effect for a recently rendered image.
	 */
	public void fadeOut() {
		// Only starts the timer; the fade begins from whatever composite render(String) set.
		timer.start();
	}


	/**
	 * Catch timer events and update the image.
	 */
	public void actionPerformed(ActionEvent e) {
		// Float sums may land just under or over 1 after ten steps; the clamp caps the value at 1
		// and stops the timer, so it never runs past full opacity.
		composite += 0.1;
		
		if (composite >= 1.0f) {
			composite = 1.0f;
			timer.stop();
		}
		
		repaint();
	}
}
