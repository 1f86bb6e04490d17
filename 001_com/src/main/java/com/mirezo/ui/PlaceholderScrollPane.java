package com.mirezo.ui;

import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * TextArea that shows a "placeholder" string as long as nothing has been typed
 * into the box. Once text is added, the placeholder goes away.
 *
 */

public class PlaceholderScrollPane extends JScrollPane {


	private Border highlightBorder = null;
	private Border focusBorder = null;
	/**
	 * Lets the inner area's focus listener swap this pane's border.
	 */
	private PlaceholderScrollPane self=null;
	/**
	 * Created before the constructor sets placeholder. The area reads it only when painting, so
	 * the constructor value still applies.
	 */
	private PlaceholderArea area = new PlaceholderArea();
	private String placeholder = "title";

	
	public PlaceholderScrollPane() {
	  self = this;
	  this.init();
	}
	
	/**
	 * Constructor for the PlaceholderScrollPane
	 * 
	 * @param defaultText
	 */
	public PlaceholderScrollPane(String defaultText) {
		this();
		// Set after init, which is fine because placeholder is read only at paint time.
		placeholder = defaultText;
	}
	
	private void init() {
	  highlightBorder = UIManager.getBorder("Table.focusCellHighlightBorder");
	  // The unfocused border has the same insets as the highlight border, so text does not shift
	  // on focus change. The look and feel must define Table.focusCellHighlightBorder.
	  focusBorder = new EmptyBorder(highlightBorder.getBorderInsets(self));
	  this.setBorder(focusBorder);
	  this.getViewport().add(area);
	}
	
	/**
	 * Make our own delegate method for adding text since adding to the scroll pane
	 * adds to the panel
	 * 
	 * @param text
	 */
	public void setText(String text) {
		area.setText(text);
	}
	
	/**
	 * Make our own delegate method for getting text since adding to the scroll pane
	 * gets the pane's text not the area
	 * 
	 * @return the text in the textarea
	 */
	public String getText() {
		return area.getText();
	}

	
	/**
	 * Extends the text area so we can show placeholder text when appropriate
	 */
	class PlaceholderArea extends JTextArea implements FocusListener {
		
		PlaceholderArea() {
			super();
			setup();
		}
		
		private void setup() {
			this.addFocusListener(this);
			this.setFont(UIManager.getFont("TableHeader.font"));
			this.setLineWrap(true);
			this.setWrapStyleWord(true);
			setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		}
		
	     protected void paintComponent(Graphics g)
		 {
		      // The placeholder shows only when unfocused and empty. It is drawn at x 1, baseline
		      // 12, on a copy of the Graphics so the color and font changes do not carry over.
		      if (this.hasFocus() || getDocument().getLength() > 0) {
		    	  super.paintComponent(g);
		      } else {
		    	  super.paintComponent(g);
		    	  
		    	  Graphics gp = g.create();
			      gp.setColor(UIManager.getColor("BGallery.lighterForeground"));
			      gp.setFont(UIManager.getFont("Table.font"));
			      gp.drawString(placeholder, 1, 12);
		      }
		      
		      
		      
		 }

		@Override
		public void focusGained(FocusEvent e) {
			self.setBorder(highlightBorder);
			// Repaints so the placeholder disappears as soon as focus arrives.
			this.repaint();
		}

		@Override
		public void focusLost(FocusEvent e) {
			self.setBorder(focusBorder);
			// Scrolls back to the start of the text once focus leaves.
			this.setCaretPosition(0);
		}
		
	}


	
}
