/*
 * Shows a modal dialog that steps through tips read from an XML classpath resource. The
 * constructor loads the tips, picks the first index, builds the layout, shows that tip, then sizes
 * and centres the dialog. This order matters: showTip needs both the tips and the built
 * components, and pack needs the finished content. The Previous and Next buttons move around the
 * list in a circle through actionPerformed. After the dialog closes, the caller reads getTipIndex
 * and isShowTips to keep them for the next start.
 */
package com.mirezo.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Modal "Tip of the Day" dialog. The tips are read from an XML resource of the
 * form &lt;tips&gt;&lt;tip&gt;text&lt;/tip&gt;...&lt;/tips&gt;.
 */
public class TipOfDayDialog
		extends JDialog
		implements ActionListener
{
	private static Logger logger = Logger.getLogger("TipOfDayDialog");

	private List<String> tips = new ArrayList<String>();
	private int tipIndex = 0;

	private JLabel counterLabel = new JLabel();
	private JTextArea tipArea = new JTextArea(6, 36);
	private JCheckBox showTipsBox = new JCheckBox("Show tips at start");

	private SizedButton previousButton = new SizedButton("Previous", 80);
	private SizedButton nextButton = new SizedButton("Next", 80);
	private SizedButton closeButton = new SizedButton("Close", 80);

	/**
	 * @param owner the frame the dialog is centred on
	 * @param resource classpath resource holding the tips
	 * @param tipIndex index of the tip to show first
	 * @param showTips initial state of the "show tips at start" box
	 */
	public TipOfDayDialog(Frame owner, String resource, int tipIndex, boolean showTips)
	{
		super(owner, "Tip of the Day", true);
		loadTips(resource);
		// The modulo brings a stored index that is past the end back into range; for example,
		// index 7 with 5 tips starts at tip 2.
		this.tipIndex = tipIndex % tips.size();
		showTipsBox.setSelected(showTips);
		buildUi();
		showTip();
		pack();
		setLocationRelativeTo(owner);
	}

	private void loadTips(String resource)
	{
		try
		{
			// Class.getResource resolves a name without a leading '/' against this class's
			// package.
			Document document = new SAXReader().read(getClass().getResource(resource));
			for (Element tip : document.getRootElement().elements("tip"))
			{
				// The trimmed text is stored, so the XML's indentation does not appear in the tip.
				tips.add(tip.getTextTrim());
			}
		}
		catch (Exception e)
		{
			// A missing resource or a parse error is only logged, and the list keeps any tips
			// added before the failure.
			logger.log(Level.WARNING, "Could not read tips from " + resource, e);
		}
	}

	private void buildUi()
	{
		JPanel panel = new JPanel(new BorderLayout(0, 8));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 6, 10));

		JLabel heading = new JLabel("Did you know...");
		// The heading is bold and two points larger than the label's default font.
		heading.setFont(heading.getFont().deriveFont(Font.BOLD, heading.getFont().getSize2D() + 2f));
		JPanel headPanel = new JPanel(new BorderLayout());
		headPanel.add(heading, BorderLayout.WEST);
		headPanel.add(counterLabel, BorderLayout.EAST);
		panel.add(headPanel, BorderLayout.NORTH);

		tipArea.setEditable(false);
		tipArea.setLineWrap(true);
		tipArea.setWrapStyleWord(true);
		// The text area takes a label's font, so the tip reads like the rest of the dialog text.
		tipArea.setFont(new JLabel().getFont());
		tipArea.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		panel.add(new JScrollPane(tipArea), BorderLayout.CENTER);

		JPanel southPanel = new JPanel(new BorderLayout());
		southPanel.add(showTipsBox, BorderLayout.WEST);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		previousButton.addActionListener(this);
		nextButton.addActionListener(this);
		closeButton.addActionListener(this);
		buttonPanel.add(previousButton);
		buttonPanel.add(nextButton);
		buttonPanel.add(closeButton);
		southPanel.add(buttonPanel, BorderLayout.EAST);
		panel.add(southPanel, BorderLayout.SOUTH);

		setContentPane(panel);
		// Pressing Enter closes the dialog.
		getRootPane().setDefaultButton(closeButton);
	}

	private void showTip()
	{
		tipArea.setText(tips.get(tipIndex));
		// Moving the caret to the start makes the scroll pane show the top of a long tip.
		tipArea.setCaretPosition(0);
		// The counter is 1-based; for example, index 0 of 12 tips shows "1 / 12".
		counterLabel.setText((tipIndex + 1) + " / " + tips.size());
	}

	public void actionPerformed(ActionEvent event)
	{
		if (event.getSource() == closeButton)
		{
			dispose();
			return;
		}
		// Adding size - 1 equals stepping back by one modulo size while keeping the sum
		// non-negative; for example, index 0 of 5 becomes (0 + 4) % 5 = 4, the last tip. Any
		// source other than Next or Close counts as Previous.
		int step = event.getSource() == nextButton ? 1 : tips.size() - 1;
		tipIndex = (tipIndex + step) % tips.size();
		showTip();
	}

	/**
	 * @return the index of the tip to show next time
	 */
	public int getTipIndex()
	{
		// Returns the tip after the current one, so the next start shows a new tip; closing on
		// index 4 of 5 gives 0.
		return (tipIndex + 1) % tips.size();
	}

	/**
	 * @return true if tips are to be shown at start
	 */
	public boolean isShowTips()
	{
		return showTipsBox.isSelected();
	}
}
