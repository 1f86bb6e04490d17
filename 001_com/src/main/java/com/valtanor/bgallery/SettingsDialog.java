/*
 * Edits the global preferences in a modal dialog with a General tab and a File Types tab. The
 * General controls are built first and then filled from ConfigManager by loadValues. The File
 * Types tab edits a detached copy of the config's FileTypes element through a FileTypeTable, so
 * Cancel or closing the window leaves the config untouched. OK calls save, which writes each
 * control back into the config, replaces the FileTypes children with copies of the edited ones,
 * and saves the config. The dialog closes only when save succeeds; otherwise an error is shown and
 * the dialog stays open.
 */
package com.valtanor.bgallery;

import com.valtanor.bgallery.html.FileTypeTable;
import com.valtanor.bgallery.image.ImageHelper;
import com.valtanor.util.FileUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.dom4j.Element;

/**
 * Tools > Preferences: edits the global settings held by the ConfigManager and
 * saves them on OK.
 */
public class SettingsDialog extends JDialog
{
	private static Logger logger = Logger.getLogger("SettingsDialog");

	/** file type values stored in the config, and the names shown for them */
	private static final String[] TYPE_VALUES = {"image", "video", "sound", "video thumbnail"};
	/**
	 * Each name is shown for the value at the same index; addFileType maps the chosen combo index
	 * into TYPE_VALUES, so the two arrays must stay in the same order.
	 */
	private static final String[] TYPE_NAMES = {"Image", "Video Clip", "Audio Clip", "Video Thumbnail"};

	private ConfigManager config = ConfigManager.getInstance();

	/**
	 * Holds the class names index for index with the items of lafCombo; entry 0 is "", which
	 * stands for the system look and feel.
	 */
	private ArrayList<String> lafClasses = new ArrayList<String>();
	private JComboBox lafCombo = new JComboBox();
	private JCheckBox tipCheck = new JCheckBox("Show the Tip of the Day at startup");
	/**
	 * The default of 85 and the range 1 to 100 apply until loadValues sets the configured quality.
	 */
	private JSpinner qualitySpinner = new JSpinner(new SpinnerNumberModel(85, 1, 100, 1));
	private JComboBox resizeCombo = new JComboBox(new String[] {"Nearest neighbor (faster)", "Bilinear (smoother)"});
	/**
	 * Accepts ratios from 1.0 to 10.0 in steps of 0.05.
	 */
	private JSpinner aspectSpinner = new JSpinner(new SpinnerNumberModel(1.5, 1.0, 10.0, 0.05));
	private JComboBox sortCombo = new JComboBox(new String[] {"File name", "Date"});

	/** the file types being edited: a copy of the config's FileTypes element */
	private Element fileTypesCopy;
	private FileTypeTable fileTypeTable;
	private JButton removeTypeButton = new JButton("Remove");


	public SettingsDialog(Frame parent)
	{
		super(parent, "Preferences", true);

		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("General", buildGeneralPanel());
		tabs.addTab("File Types", buildFileTypesPanel());

		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The dialog is disposed only after a successful save, so the user can correct the
				// values and try again after an error.
				if (save())
				{
					dispose();
				}
			}
		});
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);

		// This must run after buildGeneralPanel has filled lafClasses, because it looks up the
		// configured class in that list.
		loadValues();

		// Closing the window disposes the dialog without saving, just like Cancel.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(parent);
	}


	private JPanel buildGeneralPanel()
	{
		// The columns are label, a 10-pixel gap and a field that fills the width. Gap rows sit
		// between the preferred-height rows, so the components go on the even row indexes.
		double p = TableLayout.PREFERRED;
		double[][] spec = {
				{p, 10, TableLayout.FILL},
				{p, 3, p, 10, p, 15, p, 10, p, 10, p, 15, p}};
		JPanel panel = new JPanel(new TableLayout(spec));
		panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

		// look and feel: the empty class name means the system look and feel
		lafClasses.add("");
		lafCombo.addItem("System default");
		for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
		{
			lafClasses.add(info.getClassName());
			lafCombo.addItem(info.getName());
		}

		// The "0.00" pattern shows two decimals, so 1.5 appears as 1.50.
		aspectSpinner.setEditor(new JSpinner.NumberEditor(aspectSpinner, "0.00"));

		JLabel lafNote = new JLabel("(takes effect the next time B*Gallery starts)");
		// The note colour comes from a custom UIManager key rather than a standard one.
		lafNote.setForeground(UIManager.getColor("BGallery.lighterForeground"));

		panel.add(new JLabel("Look and feel"),                    "0, 0");
		panel.add(lafCombo,                                       "2, 0");
		panel.add(lafNote,                                        "2, 2");
		// "0, 4, 2, 4" spans columns 0 to 2 of row 4, so the check box runs under both the label
		// and the field columns.
		panel.add(tipCheck,                                       "0, 4, 2, 4");
		panel.add(new JLabel("JPEG quality (1-100)"),             "0, 6");
		// "L, C" aligns the spinner left and centres it vertically, so it keeps its preferred
		// width instead of filling the column.
		panel.add(qualitySpinner,                                 "2, 6, L, C");
		panel.add(new JLabel("Resize method"),                    "0, 8");
		panel.add(resizeCombo,                                    "2, 8");
		panel.add(new JLabel("Maximum standard aspect ratio"),    "0, 10");
		panel.add(aspectSpinner,                                  "2, 10, L, C");
		panel.add(new JLabel("Import files sorted by"),           "0, 12");
		panel.add(sortCombo,                                      "2, 12");
		return panel;
	}


	private JPanel buildFileTypesPanel()
	{
		Element fileTypes = (Element)config.getDocument().selectSingleNode("//FileTypes");
		// createCopy gives a detached element, so edits made in the table do not reach the config
		// until save copies them back.
		fileTypesCopy = fileTypes.createCopy();
		fileTypeTable = new FileTypeTable(fileTypesCopy);
		fileTypeTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				int row = fileTypeTable.getSelectedRow();
				// The Remove button is enabled only while a row is selected and the table reports
				// that row as user-defined.
				removeTypeButton.setEnabled(row >= 0 && fileTypeTable.isUserDefined(row));
			}
		});
		JScrollPane scroll = new JScrollPane(fileTypeTable);
		scroll.setPreferredSize(new Dimension(300, 200));

		JButton addTypeButton = new JButton("Add...");
		addTypeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				addFileType();
			}
		});
		// The button starts disabled because nothing is selected yet.
		removeTypeButton.setEnabled(false);
		removeTypeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				fileTypeTable.removeFileType(fileTypeTable.getSelectedRow());
			}
		});

		double p = TableLayout.PREFERRED;
		double[][] spec = {
				{TableLayout.FILL, 10, p},
				{p, 5, p, TableLayout.FILL}};
		JPanel panel = new JPanel(new TableLayout(spec));
		panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		panel.add(scroll,               "0, 0, 0, 3");
		panel.add(addTypeButton,        "2, 0");
		panel.add(removeTypeButton,     "2, 2");
		return panel;
	}


	/**
	 * asks for an extension and its type, and adds it to the edited file types
	 */
	private void addFileType()
	{
		JTextField extField = new JTextField(8);
		JComboBox typeCombo = new JComboBox(TYPE_NAMES);
		Object[] message = {"File extension", extField, "B*Gallery file type", typeCombo};
		int answer = JOptionPane.showConfirmDialog(this, message, "Add File Type", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE);
		// The text is read even when the user cancels, but it is used only when the answer is OK.
		String ext = extField.getText().trim().toLowerCase();
		// An empty extension is ignored, and a missing dot is added, so "JPG" becomes ".jpg". The
		// stored type is the value at the chosen name's index; for example, "Audio Clip" stores
		// "sound".
		if (answer == JOptionPane.OK_OPTION && ext.length() > 0)
			fileTypeTable.addFileType(ext.startsWith(".") ? ext : "." + ext, TYPE_VALUES[typeCombo.getSelectedIndex()]);
	}


	private void loadValues()
	{
		String laf = config.getLookAndFeel();
		// A configured class that is not among the installed look and feels is added, with its
		// class name as the label. This lets it be selected and saved back unchanged.
		if (!lafClasses.contains(laf))
		{
			lafClasses.add(laf);
			lafCombo.addItem(laf);
		}
		lafCombo.setSelectedIndex(lafClasses.indexOf(laf));

		tipCheck.setSelected(config.isDailyTipEnabled());
		qualitySpinner.setValue(config.getJpegQuality());
		aspectSpinner.setValue(config.getMaxStdAspectRatio());
		// Only a method that parses as bilinear selects index 1; any other value shows the
		// nearest-neighbour entry.
		resizeCombo.setSelectedIndex(ImageHelper.parseInterpolation(config.getResizeMethod()) == ImageHelper.INTERP_BILINEAR ? 1 : 0);
		// Only "filename" selects index 0; any other value shows Date, and saving then writes
		// "date".
		sortCombo.setSelectedIndex(config.getSortType().equals("filename") ? 0 : 1);
	}


	/**
	 * puts the edited values into the config and saves it
	 * 
	 * @return true if saved
	 */
	private boolean save()
	{
		try
		{
			// Writes the class name at the selected index, or "" for the system default.
			config.setValue("//laf", lafClasses.get(lafCombo.getSelectedIndex()));
			config.setDailyTipEnabled(tipCheck.isSelected());
			config.setJpegQuality(((Number)qualitySpinner.getValue()).intValue());
			config.setResizeMethod(resizeCombo.getSelectedIndex() == 1 ? "bilinear" : "nearest");
			config.setMaxStdAspectRatio(((Number)aspectSpinner.getValue()).doubleValue());
			config.setSortType(sortCombo.getSelectedIndex() == 0 ? "filename" : "date");

			// replace the file types with the edited copy
			Element fileTypes = (Element)config.getDocument().selectSingleNode("//FileTypes");
			// Copies are added because the edited elements still belong to fileTypesCopy.
			fileTypes.clearContent();
			for (Element fileType : fileTypesCopy.elements())
				fileTypes.add(fileType.createCopy());
			// loadFileTypes is called after the XML has been replaced, so it reads the edited
			// list.
			config.loadFileTypes();

			// The config is written only after every value has been put into its document.
			config.save();
			return true;
		}
		catch (Exception e)
		{
			// Any exception ends the save here; setters that already ran have changed the config
			// document in memory, but the config is not written.
			logger.log(Level.SEVERE, "Unable to save the preferences", e);
			FileUtils.showError(BGalleryMain.frame, "Unable to save the preferences: " + e.getMessage());
			return false;
		}
	}
}
