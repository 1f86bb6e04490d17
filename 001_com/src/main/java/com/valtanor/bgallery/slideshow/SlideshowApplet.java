package com.valtanor.bgallery.slideshow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An applet used to display a slide show of photgraphs.
 */
public class SlideshowApplet extends JApplet
	implements MouseMotionListener, Runnable { 
	
	private ArrayList photoList = new ArrayList();
	private String docBase = null;	
	private ImagePanel imagePanel = null;
	/**
	 * Created at field initialisation, so it already exists when init calls initDelay.
	 */
	private ControlPanel cp = new ControlPanel(this);
	private Rectangle hitRec = null;
	/**
	 * Milliseconds between photos. It is written on the UI thread and read by the slideshow
	 * thread.
	 */
	private volatile int delay = 5000;
	private long lastUpdate;
	private Thread thread;
	private int ndx = 0;
	private boolean isPaused = false;

	/**
	 * If TRUE cancel the slideshow
	 */
	private volatile boolean cancel = false;
	

	/**
	 * Called by the browser or applet viewer to inform this JApplet that it
	 * should start its execution.
	 */
	public void start() {
		// Use the platform specific look & feel...
    	try {
        	UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			SwingUtilities.updateComponentTreeUI(this);
    	}
		catch (Exception e) {
			e.printStackTrace();
	 	}
		
		// Restart the slideshow thread if it was stopped earlier.
		if ((thread != null) && cancel) {
			thread.interrupt();
			try {
				thread.join();
			}
			catch (InterruptedException ex) {}
			cancel = false;
			thread = new Thread(this);
			thread.start();
		}
		
		// Grab the keyboard focus so we can process key events.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
			 	requestFocus();
			}
		});
	}
	
	
	/**
	 * Initialization method that will be called after the applet is loaded
	 * in the browser.
	 */
	public void init() {
		Dimension applSize = getSize();
		
		int secs;
		
		try {
			// A missing parameter makes parseInt(null) throw NumberFormatException, which falls
			// back to 4 seconds.
			secs = Integer.parseInt(getParameter("delay"));
		}
		catch (NumberFormatException e) {
			secs = 4;
		}
		
		if ((secs < 0) || (secs > 9)) {
			secs = 4;
		}
		
		// Converts seconds to the inverted slider position, e.g. 4 seconds gives position 6.
		int toSet = 9 - secs + 1;
		cp.initDelay(toSet);
		
		delay = secs * 1000;
		
		getContentPane().setLayout(new BorderLayout());
		
		String cParam = getParameter("backgroundColor");
		Color backColor = Color.BLACK;
		
		if (cParam != null) {
			backColor = getColorForHTMLCode(cParam);
		}
		
		imagePanel = new ImagePanel(backColor);
		imagePanel.setPreferredSize(applSize);
		imagePanel.setBackground(backColor);
		
		// Create the control panel and add it to the layered pane so it
		// floats above the image.
		JLayeredPane lp = getLayeredPane();
		Dimension cpSize = cp.getPreferredSize();
		// Layer 100 sits above the content layer, so the control panel floats over the image.
		lp.add(cp, new Integer(100));

		// Center the control panel.
		int widthDiff = applSize.width - cpSize.width;
		int cpX = widthDiff / 2;
		// Centered horizontally, 10 px above the bottom edge.
		int cpY = applSize.height - cpSize.height - 10;
		cp.setBounds(cpX, cpY, cpSize.width, cpSize.height);
		
		// Mouse movement in the bottom 150 px strip brings the control panel back.
		hitRec = new Rectangle(0, (applSize.height - 150), applSize.width, 150);
		addMouseMotionListener(this);
		
		getContentPane().add(imagePanel, BorderLayout.CENTER);
		
		String album = getParameter("album");
		docBase = this.getDocumentBase().toString();
		// Keeps everything up to and including the last slash, e.g. "a/b/page.html" becomes
		// "a/b/".
		docBase = docBase.substring(0, (docBase.lastIndexOf("/") + 1));
		Document document = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		try {
			// Don't resolve external entities or DTDs in the album definition.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			
			// Each album folder holds albumdef.xml and an images subfolder.
			URL url = new URL(docBase + album + "/albumdef.xml");
            URLConnection urlConn = url.openConnection();
			InputStream is = urlConn.getInputStream();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.parse(is);
			
			// Each Photo element contributes the text of its first filename child, in document
			// order.
			NodeList list = document.getElementsByTagName("Photo");
			
			if (list != null) {
				for (int i = 0; i < list.getLength(); i++) {
					Element e = (Element) list.item(i);
 					photoList.add(docBase + album + "/images/" +
							getTextValue(e, "filename"));					
				}
			}
						
			is.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// The slideshow thread is started only when at least one photo was found.
		if (photoList.size() > 0) {
			thread = new Thread(this);
			thread.start();			
			cp.setVisible(true);
			
			// Again, grab focus so we can process key events.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
				 	requestFocus();
				}
			});
		}
		else {
			getContentPane().remove(imagePanel);
			JLabel lbl = new JLabel("Sorry, this album doesn't contain any photos.");
			lbl.setHorizontalAlignment(JLabel.CENTER);
			getContentPane().add(lbl, 0);
			cp.setVisible(false);
		}
	}
	
	
	/**
	 * Show the photo at the current index, wrapping around at either end.
	 */
	private void showPhoto(boolean skipTransition) {
		// Wraps in both directions, so back from the first photo shows the last.
		if (ndx >= photoList.size()) {
			ndx = 0;
		}
		else if (ndx < 0) {
			ndx = photoList.size() - 1;
		}
		
		String photoPath = (String) photoList.get(ndx);
		
		try {
			imagePanel.render(photoPath, skipTransition);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Get a color for a given HTML color code.
	 * 
	 * @param htmlCode HTML color code to convert to a color
	 * @return The color
	 */	
	private Color getColorForHTMLCode(final String htmlCode) {
		// Expects "#RRGGBB"; the first character is skipped. Short or non-hex input throws out of
		// init.
		String redHex = htmlCode.substring(1, 3);
		String greenHex = htmlCode.substring(3, 5);
		String blueHex = htmlCode.substring(5);
		
		Integer red = Integer.decode("0x" + redHex);
		Integer green = Integer.decode("0x" + greenHex);
		Integer blue = Integer.decode("0x" + blueHex);
		
		return new Color(red.intValue(), green.intValue(), blue.intValue());		
	}
	
	
	public void mouseDragged(MouseEvent e) {}
	
	
	public void mouseMoved(MouseEvent e) {
		Point p = e.getPoint();
		
		// Only the bottom strip reacts; movement elsewhere does not show the panel.
		if (hitRec.contains(p)) {
			if (photoList.size() > 0) {
				cp.setVisible(true);
			}
		}
	}
	
	public void run() {	
		while (!cancel) {				
			long current = System.currentTimeMillis();
		
			// A lastUpdate of 0 means "show now": it marks the first photo and any back or next
			// jump. This branch ignores pause, so jumps still work while paused.
			if ((lastUpdate == 0) ||
				(((current - lastUpdate) >= delay) && !isPaused)) {
				
				// Back and next have already moved ndx, so the index is not advanced again here.
				if (lastUpdate != 0) {
					ndx++;
				}
				
				// Only the first photo and jumps skip the fade.
				showPhoto(lastUpdate == 0);
				lastUpdate = System.currentTimeMillis();
			}

			try {
				// Polls every 250 ms; interrupts from the controls cut the sleep short so changes
				// apply at once.
				Thread.sleep(250);
			}
			catch (InterruptedException ex) {}
		}
	}
	
	/**
	 * Stops this JApplet and the running background thread. Called when the 
	 * applet is about to be stopped, for example, when the current page is
	 * replaced.
	 */
	public void stop() {
		cancel = true;
	}
	
	/**
	 * Called before this JApplet gets unloaded from the system.
	 */
	public void destroy() {}
	
	
	/**
	 * Extractor.
	 * 
	 * @param ele The element
	 * @param tagName The tag to extract
	 * @return The value, or null on error
	 */
	private String getTextValue(final Element ele, 
			final String tagName) {
		
		String textVal = null;
		NodeList nl = ele.getElementsByTagName(tagName);
		
		if ((nl != null) && (nl.getLength() > 0)) {
			Element el = (Element) nl.item(0);
			
			textVal = el.getFirstChild().getNodeValue();
		}
		
		return textVal;
	}


	/**
	 * Set the image delay.
	 * 
	 * @param delay The delay (seconds)
	 */
	public void setDelay(final int delay) {
		// Ignored until the slideshow thread exists. The interrupt makes the loop re-check the new
		// delay right away.
		if (thread != null) {
			this.delay = delay * 1000;
			
			thread.interrupt();
		}
	}
	
	
	public void doBack() {
		ndx--;
		// Resetting lastUpdate makes the run loop show the new index on its next pass without
		// advancing it.
		lastUpdate = 0;
		thread.interrupt();
	}
	
	
	public void doNext() {
		ndx++;
		lastUpdate = 0;
		thread.interrupt();
	}
	
	
	public void doPause() {
		// The interrupt wakes the run loop so the pause takes effect without waiting out the
		// sleep.
		isPaused = !isPaused;
		thread.interrupt();
	}

}
