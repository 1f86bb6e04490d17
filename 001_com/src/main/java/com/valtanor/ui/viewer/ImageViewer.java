/*
 * A scrollable panel that shows a JAI image scaled to fit the scroll pane's viewport, zoomed
 * toward full size by a slider. Painting rescales only when the viewport size or the zoom has
 * changed since the last paint. The result goes into a static scaledImage, which the scrolling
 * methods and main's custom viewport read. The frame, scroll pane and slider are static and
 * created by main, so paintComponent depends on main having run. main builds a demo window: a
 * slider from 1 to 10 below a scroll pane whose viewport centers the view on the scaled image when
 * zoomed.
 */
package com.valtanor.ui.viewer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.BorderExtender;
import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ImageViewer extends JPanel implements Scrollable, ChangeListener
{
	private static JFrame frame;
	private static JScrollPane scrollPane;
	/**
	 * Static, so every viewer registers on and reads the same slider.
	 */
	private static JSlider zoomSlider = new JSlider();

	/**
	 * Viewport size and zoom at the last paint; a change in any of them triggers a rescale.
	 */
	private int lastWidth  = 0;	
	private int lastHeight = 0;	
	private int lastZoom   = 1;	

	private RenderingHints hints = new RenderingHints(JAI.KEY_BORDER_EXTENDER, BorderExtender.createInstance(1));

	private static final long serialVersionUID = 6009004800209785324L;

	public ImageViewer()
	{	
		zoomSlider.addChangeListener(this);
		setLayout(null);
	}

	@Override
	public void stateChanged(ChangeEvent e)
	{
		// Moving the slider re-lays out and repaints, so paintComponent picks up the new zoom.
		revalidate();
		repaint();
	}

	protected RenderedImage image = null;
	protected static RenderedImage scaledImage = null;

	public void setImage(RenderedImage img)
	{
		image = img;
		
		int width  = image.getWidth();
		int height = image.getHeight();	

		Insets insets = getInsets();		
		// Uses the unscaled size plus insets; paintComponent later replaces it with the scaled
		// size.
		setPreferredSize(new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom));
		revalidate();
		repaint();
	} 

	/**
	 * <p>Compute the necessary scaling needed to fit the image to the screen.</p>
	 * @return
	 * 		The scale amount.
	 */
	private double computeFitScale()
	{
		// Without a scroll pane there is no viewport to fit, so the image stays at full size.
		if (scrollPane == null) return 1;
		double thisRatio   = 0;
		double screenRatio = 0;
		double scale       = 0;
		Dimension screenSize = scrollPane.getViewport().getExtentSize(); 
		
		double xScale = (double)(screenSize.width - 0)  / (double)image.getWidth();
		double yScale = (double)(screenSize.height - 0) / (double)image.getHeight();
		
		// The smaller ratio keeps the whole image visible. For a 600x400 viewport and a 1200x600
		// image, xScale is 0.5 and yScale about 0.667, so the scale is 0.5.
		if(xScale < yScale)
		{
			scale = xScale;
		}
		else
		{
			scale = yScale;
		}

		return scale;
	}

	public synchronized void paintComponent(Graphics g)
	{	
		float scale = 1.0F;
		Dimension dim = scrollPane.getViewport().getExtentSize(); 

		int width  = (int)dim.getWidth();
		int height = (int)dim.getHeight();
		int zoom   = zoomSlider.getValue();

		if (width != lastWidth || height != lastHeight || zoom != lastZoom)
		{
			float outerScale = (float)computeFitScale();
			ParameterBlock pb = new ParameterBlock();		
			pb.addSource(image);

			scale = 0;
			
			if (zoom == 1)
			{
				scale = outerScale;
			}
			else
			{
				// Zoom moves the scale linearly from the fit value toward 1. With a fit of 0.2 and
				// zoom 5 this gives 0.2 + 0.5 * 0.8 = 0.6; zoom 10 gives exactly 1.0.
				scale = outerScale + (zoom / 10.0F) * (1-outerScale);
			}

			System.out.println("rescaling: " + scale);

			
			// The JAI "scale" operation takes x scale, y scale, x translation, y translation and
			// interpolation, in that order.
			pb.add(scale);
			pb.add(scale);
			pb.add(0.0F);
			pb.add(0.0F);
			pb.add(Interpolation.getInstance(Interpolation.INTERP_NEAREST));			
			scaledImage = JAI.create("scale", pb, hints);			

			int w = scaledImage.getWidth();
			int h = scaledImage.getHeight();	

			Insets insets = getInsets();		
			// Preferred size follows the scaled image, so the scroll pane scrolls over its full
			// extent.
			setPreferredSize(new Dimension(w + insets.left + insets.right, h + insets.top + insets.bottom));
		}

		// Recorded after the check, so the next paint skips rescaling when nothing changed.
		lastZoom   = zoom;
		lastWidth  = width;
		lastHeight = height;

		// The title shows the viewport size, not the image size.
		frame.setTitle("Size: " + width + " x " + height);

		Graphics2D g2 = (Graphics2D)g;
		// With no scaled image yet, the whole component is filled with the background.
		if (scaledImage == null)
		{			
			g2.setColor(getBackground());			
			g2.fillRect(0, 0, getWidth(), getHeight());
			return;
		}

		Insets insets = getInsets();
		Rectangle clip = g2.getClipBounds();
		g2.setColor(getBackground());
		// Only the clip region is cleared before drawing.
		g2.fillRect(clip.x, clip.y, clip.width, clip.height);		
		
		try
		{
			// An OutOfMemoryError while drawing is caught, leaving just the background fill.
			g2.drawRenderedImage(scaledImage, AffineTransform.getTranslateInstance(insets.left, insets.top));
		}
		catch (OutOfMemoryError ex)
		{
		}
	}

	public Dimension getPreferredScrollableViewportSize()
	{
		if (scaledImage == null) return getPreferredSize();
		return new Dimension(scaledImage.getWidth(), scaledImage.getHeight());
	}

	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		return 10;
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		return 10;
	}

	public boolean getScrollableTracksViewportWidth()
	{
		// At zoom 1 the panel is sized to the viewport, so nothing scrolls; above 1 it keeps its
		// scaled preferred size and scrolls.
		return zoomSlider.getValue() == 1;
	}

	public boolean getScrollableTracksViewportHeight()
	{
		return zoomSlider.getValue() == 1;
	}

	public static void main(String[] args)
	{
		JViewport viewport = new JViewport() {
			public void setViewPosition(Point p)
			{
				// At zoom 1, or before any scaled image exists, scrolling behaves normally.
				if (scaledImage == null || zoomSlider.getValue() == 1)
				{
					super.setViewPosition(p);
					return;
				}
				
				Rectangle r = getViewRect();
				
				int width  = scaledImage.getWidth();
				int height = scaledImage.getHeight();

				// The requested point is ignored and the view is centered on the image; a
				// 1800x1200 image in a 600x400 view gives (600, 400).
				super.setViewPosition(new Point((width)/2 - r.width/2, (height)/2 - r.height/2));
				System.out.println(">>" + p);
			}
			
			public void scrollRectToVisible(Rectangle r)
			{
				super.scrollRectToVisible(r);
				System.out.println(">>>" + r);
			}
		};
		
		frame = new JFrame();
		frame.setSize(600, 400);

		JPanel p = new JPanel(new BorderLayout());
		ImageViewer dd = new ImageViewer();
		scrollPane = new JScrollPane();
		// The viewer goes into the custom viewport, which then becomes the scroll pane's viewport.
		viewport.add(dd);
		scrollPane.setViewport(viewport);
		p.add(scrollPane, BorderLayout.CENTER);

		// The zoom formula divides by 10, so the maximum of 10 means full size.
		zoomSlider.setMinimum(1);
		zoomSlider.setMaximum(10);
		zoomSlider.setValue(1);
		
		p.add(zoomSlider, BorderLayout.SOUTH);

		// Loads the image with JAI's "fileload" operation.
		dd.setImage(JAI.create("fileload", "C:/Documents and Settings/Sample User/Desktop/New Folder/IMG_3322.JPG"));

		frame.add(p);
		frame.setVisible(true); 		
	}
}
