package com.valtanor.ui.table;

import com.valtanor.util.FileUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Edits color cells held as hex strings through a button that opens a modal chooser.
 */
public class ColorEditor extends DefaultCellEditor
{
	private JButton jbChoose = new JButton();
	private Color color = Color.white;
	/**
	 * Runs only when OK is pressed, after colorChooser has been initialized.
	 */
	private ActionListener okListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			color = colorChooser.getColor();
		}
	};

	private JColorChooser colorChooser = new JColorChooser();
	private JDialog dialog = null;
	private JTable table = null;

	public ColorEditor(AbstractTable table, Properties props)
	{
		// The check box only satisfies the superclass constructor; the component actually shown is
		// jbChoose.
		super(new JCheckBox());

		this.table = table;

		// start editing on a single click
		setClickCountToStart(1);

		// This will display an OK and Cancel
		jbChoose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// first set the color chooser...
				colorChooser.setColor(color); // set the current item to selected
				// Created once, parented to the table's window at first use, and reused after
				// that.
				if (dialog == null)
				{
					dialog = JColorChooser.createDialog(SwingUtilities.getWindowAncestor(ColorEditor.this.table), "Pick a Color", true, // modal
							colorChooser, okListener, // ok button handler
							null); // no cancel button handler
				}

				// Blocks until closed. Cancel leaves color unchanged, and editing stops either
				// way, so the old color is committed.
				dialog.setVisible(true);
				fireEditingStopped();
			}
		});

		jbChoose.setText("<choose color>");
		jbChoose.setFont(table.getFont());
		jbChoose.setBorderPainted(false);
		jbChoose.setFocusPainted(false);
		jbChoose.setHorizontalAlignment(SwingConstants.LEFT);
		jbChoose.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
	}

	/**
	 * <p>
	 * Overrides {@link DefaultCellEditor#getCellEditorValue()}.
	 * </p>
	 * 
	 * @return The current hex value of the selected color.
	 */
	public Object getCellEditorValue()
	{
		return FileUtils.toHex(color);
	}

	/**
	 * Overrides {@link DefaultCellEditor#getTableCellEditorComponent(JTable, Object, boolean, int, int)}.
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col)
	{
		// set the selected item to that of the cell value
		String strValue = (String)value;
		if (strValue != null && strValue.length() > 0)
		{
			// The value must be a String. Null or empty starts the editor from white.
			color = FileUtils.fromHex((String)value);
		}
		else
		{
			color = Color.white;
		}

		jbChoose.setBackground(table.getBackground());

		return jbChoose;
	}
}
