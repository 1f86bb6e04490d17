/*
 * Shows a strip of back, pause and next buttons and a speed slider along the bottom of a
 * non-opaque panel, and passes each button or slider change to the SlideshowApplet. Mouse movement
 * and control use stamp lastActionTime. While the pane is visible, a one-second Swing timer calls
 * actionPerformed, and once more than two seconds pass with no activity the pane hides itself,
 * which also stops the timer. Icons are loaded from classpath resources, and each load blocks
 * until the image is ready.
 */
package com.valtanor.bgallery.slideshow;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GlassPane extends JPanel
	implements ActionListener {
	
	/**
	 * Time of the last user activity, in milliseconds since the epoch; compared against the clock
	 * on each timer tick.
	 */
	private long lastActionTime = 0;
	private SlideshowApplet slideshow = null;
	
	/**
	 * Shared by the pane, the controls panel and the slider, because mouse moves over a child
	 * component go to that child and not to its parent.
	 */
	MouseMotionListener listener = new MouseMotionListener() {
		public void mouseDragged(MouseEvent e) {} 
		
		public void mouseMoved(MouseEvent e) {
			actionDetected();
		}
	};
	
	private javax.swing.Timer timer = null;
	
	
	/**
	 * Constructor.
	 * 
	 * @param slideshowApplet The slideshow applet we're rendering in.
	 */
	public GlassPane(SlideshowApplet slideshowApplet) {
		super(new BorderLayout());
		
		slideshow = slideshowApplet;
		
		setOpaque(false);
		addMouseMotionListener(listener);
		
		// Create a panel and put in it buttons.
		JPanel controls = new JPanel();
		controls.setLayout(new BoxLayout(controls, BoxLayout.LINE_AXIS));
		controls.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		controls.addMouseMotionListener(listener);
		
		// Create buttons.
		JButton jbBack = new TransButton("/com/valtanor/bgallery/slideshow/arrow_blue_left_24.png");
		jbBack.setActionCommand("BACK");
		jbBack.addActionListener(this);
		
		JButton jbNext = new TransButton("arrow_blue_right_24.png");
		jbNext.setActionCommand("NEXT");
		jbNext.addActionListener(this);
		
		JToggleButton jbPause = 
			new TransToggleButton("pause_blue24.png");
		jbPause.setActionCommand("PAUSE");
		jbPause.addActionListener(this);
		
		
		// Slider crap
		JSlider slider = new JSlider();
		slider.setPreferredSize(new Dimension(80, 10));
		slider.setFocusable(false);
		slider.setMinimum(1);
		slider.setMaximum(9);
		slider.setSnapToTicks(false);
		slider.setMajorTickSpacing(1);
		slider.setPaintTicks(false);
		slider.setValue(5);
		slider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				actionDetected();
				int value = slider.getValue();
				// Reverses the slider so that right means faster: slider 9 gives a delay of 1,
				// slider 5 gives 5, and slider 1 gives 9.
				value = 9 - value + 1;
				slideshow.setDelay(value);
			}
		});
		slider.addMouseMotionListener(listener);
		
		controls.add(Box.createHorizontalGlue());
		controls.add(jbBack);
		controls.add(Box.createHorizontalStrut(10));
		controls.add(jbPause);
		controls.add(Box.createHorizontalStrut(5));
		controls.add(slider);
		controls.add(Box.createHorizontalStrut(10));
		controls.add(jbNext);
		controls.add(Box.createHorizontalGlue());
		
		add(controls, BorderLayout.SOUTH);
		
		// The timer uses this same listener but is given no action command, so its ticks reach the
		// last branch of actionPerformed.
		timer = new javax.swing.Timer(1000, this);
	}

	
	private void actionDetected() {
		lastActionTime = System.currentTimeMillis();
	}
	
	
	public void setVisible(boolean visible) {
		if (visible) {
			// Restarts the idle clock, so a stale time cannot hide the pane on the first tick
			// after it is shown.
			lastActionTime = System.currentTimeMillis();
			timer.start();
		}
		else {
			timer.stop();
		}
		
		super.setVisible(visible);
	}
	

	/**
	 * Process events coming from buttons.
	 *
	 * @param e the <code>ActionEvent</code>
 	 */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		
		// A null command, as from the timer, becomes empty so the equals checks below cannot
		// throw.
		if (cmd == null) {
			cmd = "";
		}
		
		if (cmd.equals("BACK")) {
			actionDetected();
			slideshow.doBack();
		}
		else if (cmd.equals("NEXT")) {
			actionDetected();
			slideshow.doNext();
		}
		else if (cmd.equals("PAUSE")) {
			actionDetected();
			slideshow.doPause();
		}
		else {
			long current = System.currentTimeMillis();
			
			// Checked once a second, so the pane hides between two and about three seconds after
			// the last activity. For example, a last move at 10000 ms is still under the limit at
			// a tick at 12000, but the tick at 13000 hides the pane.
			if ((current - lastActionTime) > 2000) {
				setVisible(false);
			}			
		}
	}

	
	/**
	 * Create a button that has a transparent background.
	 */
	private class TransButton extends JButton {
		TransButton(final String image) {
			super();
							
			setFocusable(false);
			// loadIcon returns null on a failed load, so the button is then left without an icon.
			setIcon(loadIcon(image));
		}
	}

	
	private class TransToggleButton extends JToggleButton {
		TransToggleButton(final String image) {
			super();
			
			setFocusable(false);
			setIcon(loadIcon(image));
		}
	}
	
	
	/**
	 * Load an icon from the specified path.
	 * 
	 * @param path The path
	 * @return The icon, or null on error
	 */
	private ImageIcon loadIcon(final String path) {
		Image img = loadImage(path);
		
		if (img == null) {
			return null;
		}
		
		return new ImageIcon(img);
	}
	

	/**
	 * Load an image from the specified path.
	 * 
	 * @param path The path
	 * @return The image, or null on error
	 */
	private Image loadImage(final String path) {
		try {
			// The tracker only needs some component to track against; waitForID(0) blocks until
			// the one image added under ID 0 has finished loading.
			MediaTracker mt = new MediaTracker(new JButton());
	        // A path without a leading slash is resolved against the package of GlassPane.
	        URL url = this.getClass().getResource(path);
	        Image img = Toolkit.getDefaultToolkit().getImage(url);
	        mt.addImage(img, 0);
	        mt.waitForID(0);
	
	        return img;
		}
		catch (Exception e) {
			System.out.println("Utils.loadIcon() error on '" + path + "': " +
					e.getMessage());
		}
		
		return null;
	}
}
