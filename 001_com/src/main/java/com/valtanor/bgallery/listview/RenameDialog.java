/*
 * Collects the settings of a smart rename in a modal dialog and hands them back as a RenameHelper.
 * The caller constructs the dialog, shows it, which blocks until OK or Cancel hides it, then
 * checks isCancelled and, if false, calls getHelper. The buttons only hide the dialog, so the
 * fields can still be read after it closes. The name pattern and date format start from the values
 * ConfigManager returns, while the EXIF box starts checked and the offset starts at 0.
 */
package com.valtanor.bgallery.listview;

import com.valtanor.bgallery.ConfigManager;
import com.mirezo.ui.IntegerField;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog that sets up a smart rename of the flagged files: the file name pattern,
 * the date format, the date used (EXIF or last modified), an hours offset and a description.
 * The pattern and date format start from the settings RenameHelper.saveSettings keeps.
 */
public class RenameDialog extends JDialog
{
    private JTextField formatField = new JTextField(20);
    private JTextField dateFormatField = new JTextField(20);
    private JCheckBox exifBox = new JCheckBox("Use the date the photo was taken (EXIF) when available");
    private IntegerField hoursField = new IntegerField();
    private JTextField descriptionField = new JTextField(20);
    /**
     * Starts true so that Cancel or the window's close button both count as cancelled; only OK
     * sets it false.
     */
    private boolean cancelled = true;

    public RenameDialog(Frame owner)
    {
        // Modal, so the caller's setVisible(true) returns only after the dialog is hidden.
        super(owner, "Smart Rename", true);
        buildUI();
        pack();
        setLocationRelativeTo(owner);
    }

    private void buildUI()
    {
        ConfigManager prefs = ConfigManager.getInstance();
        formatField.setText(prefs.getFilenameFormat());
        dateFormatField.setText(prefs.getDateFormat());
        exifBox.setSelected(true);
        // Negative values such as -2 are accepted; the field starts at "0", so getHelper passes an
        // offset of zero unless the user types another.
        hoursField.setAllowNegative(true);
        hoursField.setText("0");

        // Labels sit in column 0 and fields in column 2, which takes the spare width after a 10
        // pixel gap. The eleven rows alternate content and gaps, and the help text in row 2 has no
        // label of its own.
        double[][] size = {
            {TableLayout.PREFERRED, 10, TableLayout.FILL},
            {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 5, TableLayout.PREFERRED,
             5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}
        };
        JPanel formPanel = new JPanel(new TableLayout(size));
        formPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        formPanel.add(new JLabel("File Name"), "0, 0");
        formPanel.add(formatField, "2, 0");
        formPanel.add(new JLabel("<html>%date = date, %cnt = counter, %diz = description,<br>%ext / %EXT = extension</html>"), "2, 2");
        formPanel.add(new JLabel("Date Format"), "0, 4");
        formPanel.add(dateFormatField, "2, 4");
        formPanel.add(exifBox, "2, 6");
        formPanel.add(new JLabel("Hours Offset"), "0, 8");
        formPanel.add(hoursField, "2, 8");
        formPanel.add(new JLabel("Description"), "0, 10");
        formPanel.add(descriptionField, "2, 10");

        JButton okButton = new JButton("OK");
        JButton cancelButton = new JButton("Cancel");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Set before hiding, so isCancelled already reads false when the caller's modal
                // show returns.
                cancelled = false;
                setVisible(false);
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        // Enter presses OK, so it confirms the rename.
        getRootPane().setDefaultButton(okButton);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(formPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Returns true unless the dialog was closed with OK.
     */
    public boolean isCancelled()
    {
        return cancelled;
    }

    /**
     * Returns a RenameHelper set up with the dialog's values.
     */
    public RenameHelper getHelper()
    {
        // Reads the fields at call time and builds a new helper on each call, so the values are
        // those left when the dialog closed.
        RenameHelper helper = new RenameHelper();
        helper.setFormat(formatField.getText());
        helper.setDateFormat(dateFormatField.getText());
        helper.setUseExifDate(exifBox.isSelected());
        helper.setHoursOffset(hoursField.getIntValue());
        helper.setDescription(descriptionField.getText());
        return helper;
    }
}
