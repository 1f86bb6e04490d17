package com.mirezo.ui;

import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Popup menu built from ActionSpecs; items are kept by action command so they
 * can be enabled and disabled later.
 */
public class ActionPopupMenu
		extends JPopupMenu
{
	// Menu items by action command.
	private Hashtable<String, JMenuItem> itemsByCommand = new Hashtable<String, JMenuItem>(15);

	public void addMenuItem(ActionListener inListener, ActionSpec inActionSpec)
	{
		JMenuItem menuItem = new JMenuItem(inActionSpec.getName());
		menuItem.setAccelerator(inActionSpec.getKeyStroke());
		menuItem.setActionCommand(inActionSpec.getCommand());
		menuItem.addActionListener(inListener);
		this.add(menuItem);

		// Save the menu item for later enable/disables
		this.itemsByCommand.put(inActionSpec.getCommand(), menuItem);
	}

	/**
	 * Enable/Disable a menu item.
	 */
	public void setItemEnabled(ActionSpec inActionSpec, boolean inEnabled)
	{
		JMenuItem menuItem = this.itemsByCommand.get(inActionSpec.getCommand());
		if (menuItem != null)
		{
			menuItem.setEnabled(inEnabled);
		}
	}
}
