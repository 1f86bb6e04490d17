package com.valtanor.bgallery;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Help > About: shows the product name, version and copyright.
 */
public class AboutDialog extends JDialog
{
	public AboutDialog()
	{
		// Modal with BGalleryMain.frame as owner, so showing it blocks input to the main window
		// until it is closed.
		super(BGalleryMain.frame, "About B*Gallery", true);

		// One column of preferred width; rows 1 and 3 are fixed gaps of 10 and 5 pixels, so the
		// three labels go in rows 0, 2 and 4.
		double[][] spec = {
				{TableLayout.PREFERRED},
				{TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}};
		JPanel infoPanel = new JPanel(new TableLayout(spec));
		infoPanel.setBorder(BorderFactory.createEmptyBorder(20, 25, 10, 25));

		JLabel nameLabel = new JLabel("B*Gallery");
		nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD, 18f));
		infoPanel.add(nameLabel,                                               "0, 0");
		infoPanel.add(new JLabel("Version " + BGalleryMain.currentVersion),    "0, 2");
		infoPanel.add(new JLabel(BGalleryMain.copyright.trim()),              "0, 4");

		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(okButton);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(infoPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		// Enter presses OK, which disposes the dialog.
		getRootPane().setDefaultButton(okButton);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(false);
		// pack comes first because setLocationRelativeTo centers the dialog by its packed size.
		pack();
		setLocationRelativeTo(BGalleryMain.frame);
	}
}
