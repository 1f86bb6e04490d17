package com.mirezo.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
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
		if (tips.size() > 0)
		{
			this.tipIndex = ((tipIndex % tips.size()) + tips.size()) % tips.size();
		}
		showTipsBox.setSelected(showTips);
		buildUi();
		showTip();
		pack();
		setLocationRelativeTo(owner);
	}

	private void loadTips(String resource)
	{
		URL url = getClass().getResource(resource);
		if (url == null)
		{
			logger.warning("Tip resource not found: " + resource);
			return;
		}
		try
		{
			Document document = new SAXReader().read(url);
			for (Object o : document.getRootElement().elements("tip"))
			{
				String text = ((Element) o).getTextTrim();
				if (text.length() > 0)
				{
					tips.add(text);
				}
			}
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, "Could not read tips from " + resource, e);
		}
	}

	private void buildUi()
	{
		JPanel panel = new JPanel(new BorderLayout(0, 8));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 6, 10));

		JLabel heading = new JLabel("Did you know...");
		heading.setFont(heading.getFont().deriveFont(Font.BOLD, heading.getFont().getSize2D() + 2f));
		JPanel headPanel = new JPanel(new BorderLayout());
		headPanel.add(heading, BorderLayout.WEST);
		headPanel.add(counterLabel, BorderLayout.EAST);
		panel.add(headPanel, BorderLayout.NORTH);

		tipArea.setEditable(false);
		tipArea.setLineWrap(true);
		tipArea.setWrapStyleWord(true);
		tipArea.setFont(new JLabel().getFont());
		tipArea.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		JScrollPane scroller = new JScrollPane(tipArea);
		scroller.setPreferredSize(new Dimension(380, 140));
		panel.add(scroller, BorderLayout.CENTER);

		JPanel southPanel = new JPanel(new BorderLayout());
		southPanel.add(showTipsBox, BorderLayout.WEST);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		previousButton.setActionCommand("PREVIOUS");
		nextButton.setActionCommand("NEXT");
		closeButton.setActionCommand("CLOSE");
		previousButton.addActionListener(this);
		nextButton.addActionListener(this);
		closeButton.addActionListener(this);
		previousButton.setEnabled(tips.size() > 1);
		nextButton.setEnabled(tips.size() > 1);
		buttonPanel.add(previousButton);
		buttonPanel.add(nextButton);
		buttonPanel.add(closeButton);
		southPanel.add(buttonPanel, BorderLayout.EAST);
		panel.add(southPanel, BorderLayout.SOUTH);

		setContentPane(panel);
		getRootPane().setDefaultButton(closeButton);
	}

	private void showTip()
	{
		if (tips.isEmpty())
		{
			tipArea.setText("");
			counterLabel.setText("");
			return;
		}
		tipArea.setText(tips.get(tipIndex));
		tipArea.setCaretPosition(0);
		counterLabel.setText((tipIndex + 1) + " / " + tips.size());
	}

	public void actionPerformed(ActionEvent event)
	{
		String command = event.getActionCommand();
		if (command.equals("PREVIOUS") && tips.size() > 0)
		{
			tipIndex = (tipIndex + tips.size() - 1) % tips.size();
			showTip();
		}
		else if (command.equals("NEXT") && tips.size() > 0)
		{
			tipIndex = (tipIndex + 1) % tips.size();
			showTip();
		}
		else if (command.equals("CLOSE"))
		{
			setVisible(false);
			dispose();
		}
	}

	/**
	 * @return the index of the tip to show next time
	 */
	public int getTipIndex()
	{
		return tips.isEmpty() ? 0 : (tipIndex + 1) % tips.size();
	}

	/**
	 * @return true if tips are to be shown at start
	 */
	public boolean isShowTips()
	{
		return showTipsBox.isSelected();
	}
}
