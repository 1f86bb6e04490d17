package com.mirezo.ui;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileSystemView;

import info.clearthought.layout.TableLayout;
import lib.swing.tree.files.FileTree;

/**
 * Ask the user to select a folder.
 */
public class FolderChooserDialog
		extends JDialog
		implements ActionListener
{
	// Starting directory at startup.
	private File startFile = null;
	
	private JTextField pathField = new JTextField();
	
	private FileTree directoryTree = new FileTree();

	// Buttons.
	private SizedButton okButton = new SizedButton("OK", 70);
	private SizedButton cancelButton = new SizedButton("Cancel", 70);

	// Set to the selected path if the user presses the OK button.
	private String selectedPath = null;

	/**
	 * Constructor.
	 */
	public FolderChooserDialog(JDialog inParent, String inStartPath)
	{
		// Modal dialog: showing it blocks the caller until actionPerformed hides and disposes it.
		super(inParent, "Choose Folder", true);
		this.startFile = new File(inStartPath);
		// Made absolute so getParentFile below can walk up even from a relative start path.
		this.startFile = this.startFile.getAbsoluteFile();
		this.buildUi();
		this.pack();

		// Center the dialog on the parent.
		Dimension dlgSize = this.getSize();
		Dimension parentSize = inParent.getSize();
		Point parentLocation = inParent.getLocation();
		// Centred relative to the parent's top-left corner. For example, a parent 800 wide at
		// x=100 and a dialog 400 wide gives x=300.
		this.setLocation((parentSize.width - dlgSize.width) / 2 + parentLocation.x, (parentSize.height - dlgSize.height) / 2 + parentLocation.y);
	}

	/**
	 * Build the user interface.
	 */
	private void buildUi()
	{
		// Create the layout.
		double[][] panelSize =
		{
			{-1},
			{
				-2, 5, -2, 3, -2, 5, -2, 3, -2, 5, -2
			}
		};

		// One column that fills the width. Rows alternate preferred-size rows (-2) with 5 or 3
		// pixel gaps, so components go in the even rows 0 to 10.
		JPanel panel = new JPanel(new TableLayout(panelSize));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 6, 10));

		JLabel label = new JLabel("Please select a folder for this gallery: ");
		panel.add(label, "0, 0");

		// Build GUI components.
		label = new JLabel("Path: ");
		panel.add(label, "0, 2");
		this.pathField.addKeyListener(new KeyAdapter()
		{
			public void keyReleased(KeyEvent event)
			{
				// OK is enabled only while the typed path has non-blank text.
				FolderChooserDialog.this.okButton.setEnabled(FolderChooserDialog.this.pathField.getText().trim().length() > 0);
			}
		});
		panel.add(this.pathField, "0, 4");

		label = new JLabel("Directories: ");
		panel.add(label, "0, 6");

		// Listen for selections in the directoryTree.
		this.directoryTree.addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent event)
			{
				File file = FolderChooserDialog.this.directoryTree.getSelectedFile();
				FileSystemView fsv = FileSystemView.getFileSystemView();
				// Tree nodes outside the file system and floppy drives cannot be chosen: the path
				// is cleared and OK is disabled.
				if (!fsv.isFileSystem(file) || fsv.isFloppyDrive(file))
				{
					// Not a filesystem drive or is a floppy disk drive.
					FolderChooserDialog.this.pathField.setText("");
					FolderChooserDialog.this.okButton.setEnabled(false);
					return;
				}
				FolderChooserDialog.this.pathField.setText(file.getAbsolutePath());
				FolderChooserDialog.this.okButton.setEnabled(true);
			}
		});
		JScrollPane scroller = new JScrollPane(this.directoryTree);
		scroller.setPreferredSize(new Dimension(315, 200));
		panel.add(scroller, "0, 8");

		// Expand the directory tree to the current "startFile".
		if (!this.startFile.exists())
		{
			// The supplied file does not exist yet, back up
			// until a file exists.
			File backupFile = this.startFile;
			// Walks up the parents until one exists. It ends with null if no ancestor exists, and
			// the tree is then left unexpanded.
			do
			{
				backupFile = backupFile.getParentFile();
				if (backupFile != null)
				{
					backupFile = backupFile.getAbsoluteFile();
				}
			}
			while ((backupFile != null) && !backupFile.exists());

			if (backupFile != null)
			{
				// Expand to this file.
				this.directoryTree.expandToPath(backupFile);

				// Scroll so the current selection is visible.
				int selectedRow = -1;
				int[] selectedRows = this.directoryTree.getSelectionRows();
				if ((selectedRows != null) && (selectedRows.length > 0))
				{
					selectedRow = selectedRows[0];
				}
				this.directoryTree.scrollRowToVisible(selectedRow);
			}

			// Set the path text field to the original startFile.
			this.pathField.setText(this.startFile.getAbsolutePath());
		}
		else
		{
			// The supplied file exists, expand to it.
			this.directoryTree.expandToPath(this.startFile);

			int selectedRow = -1;
			int[] selectedRows = this.directoryTree.getSelectionRows();
			if ((selectedRows != null) && (selectedRows.length > 0))
			{
				selectedRow = selectedRows[0];
			}
			// Scrolls only when a row is selected after expanding.
			if (selectedRow > -1)
			{
				this.directoryTree.scrollRowToVisible(selectedRow);
			}
		}

		// Build the button panel.
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		this.okButton.addActionListener(this);
		this.cancelButton.addActionListener(this);
		buttonPanel.add(this.okButton);
		buttonPanel.add(this.cancelButton);
		panel.add(buttonPanel, "0, 10");
		this.setContentPane(panel);
	}

	/**
	 * An action has been performed.  Save the value the selected path if OK was
	 * pressed.  Make the dialog invisible.
	 */
	public void actionPerformed(ActionEvent inEvent)
	{
		// The OK button's action command defaults to its label text, so this matches okButton; any
		// other source counts as cancel.
		if (inEvent.getActionCommand().equals("OK"))
		{
			this.selectedPath = this.pathField.getText();
		}
		else
		{
			this.selectedPath = null;
		}
		this.setVisible(false);
		this.dispose();
	}

	/**
	 * @return The path the user chose.
	 */
	public String getSelectedPath()
	{
		// Null until OK is pressed and after Cancel. The text is returned as typed, without
		// checking that the folder exists.
		return this.selectedPath;
	}
}
