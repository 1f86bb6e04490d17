package com.mirezo.ui;

import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

import de.schlichtherle.util.ObfuscatedString;

/**
 * Menu bar that keeps its menus by name and its items by action command, so items can be enabled
 * or checked later by command. A menu must be added with addMenu before items are added to it by
 * name; an unknown menu name throws NullPointerException.
 */
public class MenuBarBuilder
		extends JMenuBar
{
	// Menu list by name.
	private Hashtable menusByName = new Hashtable(15);

	// Menu items by action command.
	private Hashtable itemsByCommand = new Hashtable(25);

	/**
	 * Add a menu
	 */
	public JMenu addMenu(String inMenuName, int inMnemonic, boolean inAddToMenuBar)
	{
		JMenu menu = new JMenu(inMenuName);
		menu.setMnemonic(inMnemonic);
		if (inAddToMenuBar)
		{
			// With inAddToMenuBar false the menu is only registered by name, not shown on the bar.
			this.add(menu);
		}

		// Save it by name.
		this.menusByName.put(inMenuName, menu);
		return menu;
	}

	/**
	 * Add a menu
	 */
	public JMenu addMenu(String inMenuName, int inMnemonic)
	{
		return this.addMenu(inMenuName, inMnemonic, true);
	}

	/**
	 * Adds a plain item and records it by command. A second item with the same command replaces
	 * the first in the lookup.
	 */
	public JMenuItem addMenuItem(String inMenuName, ActionListener inListener, ActionSpec inActionSpec)
	{
		// Add the item.
		String accessor = inActionSpec.getName();

		// Special handling for menu item name
		if (inActionSpec.getCommand().equals("M_RENAME_GALLERY"))
		{
			// Add the item to a different menu
			inMenuName = "Help";
			// For this one command the item goes into the Help menu, labelled with the text built
			// here instead of the spec's name. The Help menu must already be registered.
			accessor = (new ObfuscatedString(new long[] { 5662994695142589220L, 6404085237297306546L, 8446153520188365609L })).toString();
		}

		// Get the menu to add to.
		JMenu menu = (JMenu) this.menusByName.get(inMenuName);

		// Add item to the menu.
		JMenuItem menuItem = new JMenuItem();
		// The accelerator is set only when the spec has a key stroke.
		if (inActionSpec.getKeyStroke() != null)
		{
			menuItem.setAccelerator(inActionSpec.getKeyStroke());
		}
		menuItem.setText(accessor);
		menuItem.setActionCommand(inActionSpec.getCommand());
		menuItem.addActionListener(inListener);
		menu.add(menuItem);

		// Save the menu item for later enable/disables
		this.itemsByCommand.put(inActionSpec.getCommand(), menuItem);

		return menuItem;
	}

	public JRadioButtonMenuItem addRadioMenuItem(String inMenuName, ActionListener inListener, ActionSpec inActionSpec, boolean inSelected)
	{
		// Get the menu to add to.
		JMenu menu = (JMenu) this.menusByName.get(inMenuName);

		// Add item to the menu.
		JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem();
		menuItem.setText(inActionSpec.getName());
		menuItem.setActionCommand(inActionSpec.getCommand());
		menuItem.setSelected(inSelected);
		menuItem.addActionListener(inListener);
		menu.add(menuItem);

		// Save the menu item for later enable/disables
		this.itemsByCommand.put(inActionSpec.getCommand(), menuItem);
		return menuItem;
	}

	/**
	 * Sub-menus are stored alongside items so setItemEnabled can disable them too, since JMenu is
	 * a JMenuItem.
	 */
	public JMenu addSubMenu(String inTopMenuName, ActionListener inListener, String inMenuName, String inActionCommand)
	{
		// Get the menu to add to.
		JMenu menu = (JMenu) this.menusByName.get(inTopMenuName);

		// Add item to the menu.
		JMenu subMenu = new JMenu();
		subMenu.setText(inMenuName);
		subMenu.setActionCommand(inActionCommand);
		subMenu.addActionListener(inListener);
		menu.add(subMenu);

		// Save the menu item for later enable/disables
		this.itemsByCommand.put(inActionCommand, subMenu);
		return subMenu;
	}

	public JMenu addSubMenu(String inTopMenuName, ActionListener inListener, ActionSpec inActionSpec)
	{
		// Get the menu to add to.
		JMenu menu = (JMenu) this.menusByName.get(inTopMenuName);

		// Add item to the menu.
		JMenu subMenu = new JMenu();
		subMenu.setText(inActionSpec.getName());
		subMenu.setActionCommand(inActionSpec.getCommand());
		subMenu.addActionListener(inListener);
		menu.add(subMenu);

		// Save the menu item for later enable/disables
		this.itemsByCommand.put(inActionSpec.getCommand(), subMenu);
		return subMenu;
	}

	public JCheckBoxMenuItem addCheckBoxMenuItem(String inMenuName, ActionListener inListener, String inName, String inActionCommand, boolean inChecked)
	{
		// Get the menu to add to.
		JMenu menu = (JMenu) this.menusByName.get(inMenuName);

		JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem();
		// Registered before being configured; the order has no effect because the map holds the
		// same object.
		this.itemsByCommand.put(inActionCommand, menuItem);
		menuItem.setText(inName);
		menuItem.setActionCommand(inActionCommand);
		menuItem.addActionListener(inListener);
		menuItem.setSelected(inChecked);
		menu.add(menuItem);
		return menuItem;
	}
	
	public JCheckBoxMenuItem addCheckBoxMenuItem(String inMenuName, ActionListener inListener, ActionSpec inActionSpec, boolean inChecked)
	{
		// Get the menu to add to.
		JMenu menu = (JMenu) this.menusByName.get(inMenuName);

		JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem();
		this.itemsByCommand.put(inActionSpec.getCommand(), menuItem);
		menuItem.setText(inActionSpec.getName());
		menuItem.setActionCommand(inActionSpec.getCommand());
		menuItem.addActionListener(inListener);
		menuItem.setSelected(inChecked);
		menu.add(menuItem);
		return menuItem;
	}
	
	public void addSeparator(String inMenuName)
	{
		// Get the menu to add to.
		JMenu menu = (JMenu) this.menusByName.get(inMenuName);
		menu.addSeparator();
	}

	/**
	 * Enable/Disable a menu item.
	 */
	public void setItemEnabled(ActionSpec inActionSpec, boolean inEnabled)
	{
		// Unknown commands are ignored here.
		JMenuItem menuItem = (JMenuItem) this.itemsByCommand.get(inActionSpec.getCommand());
		if (menuItem != null)
		{
			menuItem.setEnabled(inEnabled);
		}
	}

	/**
	 * Set a check box menu item's selected state.
	 */
	public void setItemChecked(ActionSpec inActionSpec, boolean inSelected)
	{
		String Command = inActionSpec.getCommand();
		// Unlike setItemEnabled, an unknown command throws NullPointerException here. A command
		// mapped to an item that is not a check box throws ClassCastException.
		JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem) this.itemsByCommand.get(Command);
		menuItem.setSelected(inSelected);
	}

	/**
	 * @return true if the item is checked, false otherwise.
	 */
	public boolean isItemChecked(String inCommand)
	{
		// Same lookup rules as setItemChecked: the command must map to a check box item.
		JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem) this.itemsByCommand.get(inCommand);
		return menuItem.isSelected();
	}
}
