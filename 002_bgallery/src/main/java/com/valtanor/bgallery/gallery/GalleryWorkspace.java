/*
 * Builds and runs the gallery editing workspace: a tree of categories and albums on the left, a
 * details pane below it, and a right-hand area that shows either one album's images or a table of
 * albums. Tree selection drives most of the control flow: onTreeSelectionChanged picks the
 * right-hand view and the details panel, enables or disables toolbar actions, and sends album
 * nodes through changeAlbum. Toolbar commands arrive in actionPerformed and dispatch to add,
 * delete, generate, import-settings and preview routines, which edit the shared Gallery and then
 * refresh the tree. Each handled selection case first calls unloadAlbum, which stops the active
 * details panel, clears the album view and saves the gallery. Divider positions and the chosen
 * view mode are written under keys starting with PREFS_PREFIX by savePreferences and read back by
 * initUi and updateViewModeButtons.
 */
package com.valtanor.bgallery.gallery;

import com.valtanor.bgallery.BGalleryMain;
import com.valtanor.bgallery.BasePanel;
import com.valtanor.bgallery.Album;
import com.valtanor.bgallery.Gallery;
import com.valtanor.bgallery.GalleryGenerator;
import com.valtanor.bgallery.MainFrame;
import com.valtanor.bgallery.MessageException;
import com.valtanor.bgallery.html.HtmlGenerator;
import com.valtanor.bgallery.html.ThemeDef;
import com.valtanor.bgallery.html.ThemeManager;
import com.valtanor.bgallery.gallery.panels.AlbumInfoPanel;
import com.valtanor.bgallery.gallery.panels.CategoryInfoPanel;
import com.valtanor.bgallery.gallery.panels.GalleryInfoPanel;
import com.valtanor.bgallery.gallery.panels.ImageInfoPanel;
import com.valtanor.bgallery.gallery.panels.StoppablePanel;
import com.valtanor.ui.ActionKey;
import com.valtanor.ui.PanelStyle;
import com.valtanor.ui.Task2;
import com.valtanor.ui.ToolBar;
import com.valtanor.util.GalleryFiles;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

import org.dom4j.Element;

public class GalleryWorkspace extends BasePanel implements ActionListener
{
	private static Logger			LOG					= Logger.getLogger("GalleryWorkspace");

	/**
	 * Right-hand container that is handed placeholderPanel, albumView, emptyPanel or categoryView
	 * as content, plus title strings built from the gallery, category or album names.
	 */
	private com.A.B.A.A_2			rightPanel;
	private JPanel					placeholderPanel;

	/**
	 * Album table for the right-hand area; onTreeSelectionChanged loads it with a category name,
	 * or with null when the selected node carries no Element.
	 */
	private AlbumTablePanel			categoryView		= null;

	private JSplitPane				mainSplitPane;
	private JSplitPane				leftSplitPane;

	/**
	 * Built with this workspace so the tree can call back into it; its selection events reach
	 * onTreeSelectionChanged through treeSelectionListener.
	 */
	private GalleryTree				galleryTree			= new GalleryTree(this);
	private ToolBar					mainToolBar			= new ToolBar(PanelStyle.HEADER);
	private ToolBar					explorerToolBar		= new ToolBar(PanelStyle.CONTENT);
	private Gallery					gallery;
	private MainFrame				mainFrame;
	private AlbumPanel				albumView			= null;

	/**
	 * Shown in the right-hand area when nothing is selected in the tree.
	 */
	private JPanel					emptyPanel			= new JPanel();
	/**
	 * Shown in the details pane by showEmptyView.
	 */
	private JPanel					blankPanel			= new JPanel();
	private AlbumInfoPanel			albumPanel			= new AlbumInfoPanel(this);
	private GalleryInfoPanel		galleryPanel		= new GalleryInfoPanel();
	private CategoryInfoPanel		categoryPanel		= new CategoryInfoPanel(this);
	private ImageInfoPanel			detailPanel			= new ImageInfoPanel();

	/**
	 * Holds one info panel at a time; stopActivePanel checks the object returned by its G() for
	 * StoppablePanel.
	 */
	private com.A.B.A.A_2			detailsPane			= new com.A.B.A.A_2("Details");

	/**
	 * Cached so onActivate can restore the status line when this workspace becomes active again.
	 */
	private String					statusText			= "";

	private JToggleButton			iconViewButton;
	private JToggleButton			listViewButton;
	private JToggleButton			tableViewButton;

	private static String			PREFS_PREFIX		= "GalleryPanel.";

	/**
	 * Forwards a view-mode toggle's action command to albumView.performAction. The call is
	 * deferred with invokeLater, so a click, including the programmatic doClick in
	 * updateViewModeButtons and selectDefaultViewMode, finishes dispatching before the album view
	 * changes mode.
	 */
	private ActionListener			viewModeListener	= new ActionListener() {
															public void actionPerformed(final ActionEvent event)
															{
																SwingUtilities.invokeLater(new Runnable() {
																	public void run()
																	{
																		albumView.performAction(event.getActionCommand(), true);
																	}
																});
															}
														};

	private TreeSelectionListener	treeSelectionListener	= new TreeSelectionListener() {
																public void valueChanged(TreeSelectionEvent e)
																{
																	onTreeSelectionChanged();
																}
															};

	/**
	 * Any exception from initUi is logged at SEVERE and swallowed, so the constructor always
	 * returns; fields that initUi had not yet set stay null in that case.
	 */
	public GalleryWorkspace(MainFrame main)
	{
		try
		{
			mainFrame = main;
			initUi();
		} catch (Exception e)
		{
			LOG.log(Level.SEVERE, "Unable to build GalleryWorkspace: " + e.getMessage(), e);
		}
	}

	/**
	 * Dispatches on the event's command string by comparing it with each ActionKey's command;
	 * commands that match none are ignored.
	 */
	public void actionPerformed(ActionEvent event)
	{
		String cmd = event.getActionCommand();

		if (cmd.equals(DELETE.getCommand()))
			deleteSelected();
		else if (cmd.equals(ADD_CATEGORY.getCommand()))
			addCategory();
		else if (cmd.equals(ADD_ALBUM.getCommand()))
			addAlbum();
		else if (cmd.equals(GENERATE.getCommand()))
			generateGallery();
		else if (cmd.equals(IMPORT_SETTINGS.getCommand()))
			showImportSettings();
		else if (cmd.equals(PREVIEW_HTML.getCommand()))
		{
			try
			{
				String previewUrl = gallery.getPreviewUrl();

				// A null preview URL is treated as HTML that has not been generated yet and
				// produces a warning instead of opening a browser.
				if (previewUrl != null)
				{
					BGalleryMain.openInBrowser(previewUrl);
				} else
				{
					GalleryFiles.showWarning(mainFrame, "HTML must be generated for this gallery before it can be previewed.");
				}
			} catch (Exception e)
			{
				GalleryFiles.showError(mainFrame, "Default browser could not be launched:\n" + e.getMessage());
			}
		} else if (cmd.equals(QUICK_PREVIEW.getCommand()))
		{
			try
			{
				// The busy flag is raised for the preview call and cleared again in finally,
				// whether or not previewInBrowser throws.
				BGalleryMain.setBusy(true);
				previewInBrowser();
			} catch (Exception e)
			{
				BGalleryMain.setBusy(false);
				GalleryFiles.showError(this, "Unable to generate a quick preview of album '" + albumView.getAlbum().getName() + "': \n" + e.getMessage());
			} finally
			{
				BGalleryMain.setBusy(false);
			}
		}
	}

	/**
	 * Initialize the UI.
	 */
	private void initUi() throws Exception
	{
		setLayout(new BorderLayout());
		// Empty border in top, left, bottom, right order: 1, 3, 2, 3 pixels.
		setBorder(BorderFactory.createEmptyBorder(1, 3, 2, 3));

		// albumView must exist before the toolbars are filled, because several mainToolBar buttons
		// below use it as their listener.
		albumView = new AlbumPanel(this);
		categoryView = new AlbumTablePanel(this);

		//--- Create a placeholder panel ---

		double[][] size = { { -1.0, -2.0, -1.0 }, { -1.0, -2.0, -1.0 } };

		placeholderPanel = new JPanel(new C.A_2(size));
		placeholderPanel.setBackground(Color.WHITE);

		JLabel temp = new JLabel("No Gallery Loaded");
		temp.setForeground(Color.GRAY);

		placeholderPanel.add(temp, "1, 1");

		//--- Add toolbars to panels ---
		explorerToolBar.addSeparator();
		// Explorer buttons report to this workspace, so their commands go through actionPerformed.
		explorerToolBar.addButton(this, ADD_CATEGORY);
		explorerToolBar.addButton(this, ADD_ALBUM);
		explorerToolBar.addButton(this, DELETE);
		explorerToolBar.addSeparator();

		mainToolBar.addSeparator();
		mainToolBar.addButton(this, QUICK_PREVIEW, true);
		// Album actions go straight to albumView; only QUICK_PREVIEW on this toolbar is handled by
		// actionPerformed.
		mainToolBar.addButton(albumView, ALBUM_PROPERTIES, true);
		mainToolBar.addButton(albumView, ADD_IMAGES, true);
		mainToolBar.addButton(albumView, REMOVE_IMAGES, true);
		mainToolBar.addButton(albumView, SELECT_ALL, true);
		mainToolBar.addSeparator();

		//--- View mode buttons ---
		ToolBar viewToolBar = new ToolBar(PanelStyle.CONTENT);
		viewToolBar.addSeparator();
		// The view toggles report to viewModeListener, not to actionPerformed.
		iconViewButton = viewToolBar.addToggle(viewModeListener, ICON_VIEW, true, false);
		listViewButton = viewToolBar.addToggle(viewModeListener, LIST_VIEW, true, false);
		tableViewButton = viewToolBar.addToggle(viewModeListener, TABLE_VIEW, true, false);
		viewToolBar.addSeparator();

		// The ButtonGroup keeps at most one of the three toggles selected, which savePreferences
		// relies on when it records a single mode.
		ButtonGroup viewModeGroup = new ButtonGroup();
		viewModeGroup.add(iconViewButton);
		viewModeGroup.add(listViewButton);
		viewModeGroup.add(tableViewButton);

		//--- Create gallery tree ---
		galleryTree.addTreeSelectionListener(treeSelectionListener);
		// The Delete key is consumed and routed to deleteSelected, the same path as the DELETE
		// toolbar command.
		galleryTree.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_DELETE)
				{
					e.consume();
					deleteSelected();
				}
			}
		});

		JScrollPane scrollPane = com.A.B.B.A_2.A(galleryTree);

		com.A.B.A.A_2 galleryPanel = new com.A.B.A.A_2("Gallery Explorer");
		galleryPanel.A((Component) scrollPane);
		galleryPanel.A((JToolBar) explorerToolBar);

		//--- Create main split pane ---
		rightPanel = new com.A.B.A.A_2(" ");
		rightPanel.A((Component) placeholderPanel);
		rightPanel.A((JToolBar) viewToolBar);
		rightPanel.A((JComponent) mainToolBar);

		leftSplitPane = com.A.B.B.A_2.A(JSplitPane.VERTICAL_SPLIT, galleryPanel, detailsPane, 0.0);

		mainSplitPane = com.A.B.B.A_2.A(JSplitPane.HORIZONTAL_SPLIT, leftSplitPane, rightPanel, 0.0);
		mainSplitPane.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
		add(mainSplitPane, BorderLayout.CENTER);

		// Expansion is never vetoed; only collapsing is checked.
		galleryTree.addTreeWillExpandListener(new TreeWillExpandListener() {
			public void treeWillExpand(TreeExpansionEvent e)
			{
			}

			public void treeWillCollapse(final TreeExpansionEvent e) throws ExpandVetoException
			{
				// A path count of 1 means the path holds only the root, so vetoing here keeps the
				// root expanded.
				if (e.getPath().getPathCount() == 1) // Do not collapse root node
				{
					throw new ExpandVetoException(e);
				}
			}
		});

		// These keys are the same ones savePreferences writes, so the divider layout saved earlier
		// is restored here.
		setPreferenceDivider(mainSplitPane, PREFS_PREFIX + "splitMainDividerLoc", 0.25);
		setPreferenceDivider(leftSplitPane, PREFS_PREFIX + "splitLeftDividerLoc", 0.6);
	}

	/**
	 * 	Synchronize view mode prefs with the image view buttons.
	 */
	public void updateViewModeButtons()
	{
		// Each toggle takes the model returned by its ActionKey, so selection and enabled state
		// are shared with any other button using that model.
		iconViewButton.setModel(ICON_VIEW.getModel());
		listViewButton.setModel(LIST_VIEW.getModel());
		tableViewButton.setModel(TABLE_VIEW.getModel());

		// The stored mode defaults to the icon view command. doClick fires viewModeListener, which
		// applies the mode to albumView; a stored value that matches none of the three commands
		// clicks nothing.
		String mode = Prefs.getString(PREFS_PREFIX + "viewMode", iconViewButton.getActionCommand());

		if (iconViewButton.getActionCommand().equals(mode))
		{
			iconViewButton.doClick();
		} else if (listViewButton.getActionCommand().equals(mode))
		{
			listViewButton.doClick();
		} else if (tableViewButton.getActionCommand().equals(mode))
		{
			tableViewButton.doClick();
		}
	}

	/**
	 * Open the current album in a preview browser window.
	 */
	private void previewInBrowser() throws Exception
	{
		// Everything is saved before building HTML, and this happens even when the check below
		// then finds nothing to preview.
		mainFrame.saveAll();

		final Album album = albumView.getAlbum();
		final ThemeDef options = createHtmlOptions();
		final HtmlGenerator generator = new HtmlGenerator(gallery, options);

		// gallery.getImageCount() == 0 stops the preview with a message before any HTML is built.
		if (gallery.getImageCount() == 0)
		{
			JOptionPane.showMessageDialog(this, "Nothing to preview!");
			return;
		}

		// Only the current album's element is passed to the generator, so only that album's pages
		// are built.
		final ArrayList albums = new ArrayList();
		albums.add(album.getElement());

		new Task2() {
			@Override
			public Object compute()
			{
				// A generation error is logged and not rethrown, so the browser is still opened on
				// whatever index file is already in the album directory.
				try
				{
					generator.generate(albums);
				} catch (Exception e)
				{
					LOG.log(Level.SEVERE, "Unable to build HTML: " + e.getMessage(), e);
				}

				File f = null;

				try
				{
					// The page opened is "index" plus the gallery's index extension, inside the
					// album's own directory.
					f = new File(album.getDirectory(), "index" + gallery.getIndexExtension());
					BGalleryMain.openInBrowser(f.toURL().toString());
				} catch (Exception ex)
				{
					LOG.log(Level.SEVERE, "Unable to display " + f.getPath() + " in browser: " + ex.getMessage(), ex);
				}

				return null;
			}
		}.execute();
	}

	/**
	 * Enable or disable the specified action.
	 */
	public void setActionEnabled(ActionKey action, boolean enable)
	{
		explorerToolBar.setActionEnabled(action, enable);
		mainToolBar.setActionEnabled(action, enable);
	}

	/**
	 * Load a gallery into this panel.
	 *
	 * @param gallery	The Gallery data object to load
	 */
	public void setGallery(Gallery gallery) throws Exception
	{
		// The gallery must be stored before selectRoot, because selecting a row fires
		// onTreeSelectionChanged, which reads this field.
		this.gallery = gallery;
		albumView.setAlbum(null, false, new ArrayList<Integer>());
		rightPanel.A((Component) albumView);
		galleryTree.loadGallery(this.gallery);
		selectRoot();
	}

	/**
	 * Return the gallery being viewed/edited.
	 */
	public Gallery getGallery()
	{
		return gallery;
	}

	public ActionListener getActionListener()
	{
		return this;
	}

	public ActionListener getAlbumActionListener()
	{
		return albumView;
	}

	/**
	 * Return the theme definition assigned to the gallery.
	 */
	public ThemeDef createHtmlOptions() throws Exception
	{
		// Throws when the lookup fails; generateGallery calls this only to trigger that check.
		return ThemeManager.getInstance().getTheme(gallery.getThemeName());
	}

	/**
	 * If an album is selected, return its ID.
	 */
	public String getSelectedAlbumId()
	{
		// Reads the id from the album element's Properties/id child; categories, non-Element nodes
		// and an empty selection all give null.
		Element node = galleryTree.getSelectedElement();

		if (node != null && node.getName().equals("Album"))
		{
			return node.valueOf("Properties/id");
		}

		return null;
	}

	/**
	 * Return the name of the selected category, or of the category holding
	 * the selected album.
	 */
	public String getSelectedAlbumName()
	{
		Element node = galleryTree.getSelectedElement();

		if (node == null)
		{
			return null;
		}

		if (node.getName().equals("Album"))
		{
			// An album element sits two levels below its category element, so its grandparent
			// holds the category's name.
			return node.getParent().getParent().elementText("name");
		} else
		{
			return node.elementText("name");
		}
	}

	/**
	 * Ask user for a new category name and add it.
	 */
	private void addCategory()
	{
		// Cancelling gives null and a blank entry trims to empty; both return without change. For
		// example, "  Trips " becomes "Trips".
		String name = JOptionPane.showInputDialog(BGalleryMain.frame, "Enter a category name: ");
		if (name != null)
		{
			name = name.trim();
		}

		if (name == null || name.length() == 0)
		{
			return;
		}

		// Names that findCategory already knows are rejected with an error instead of creating a
		// duplicate node.
		Element cat = gallery.findCategory(name);

		if (cat == null)
		{
			addCategoryNode(name);
		} else
		{
			GalleryFiles.showError(this, "This category already exists.");
		}
	}

	/**
	 * Ask user for a new album name and create a new, empty album.
	 */
	private void addAlbum()
	{
		// The dialog is given the selected category's name, or the category holding the selected
		// album; if it is not confirmed, the gallery is left unchanged.
		AddAlbumDialog dialog = new AddAlbumDialog(gallery, getSelectedAlbumName());
		dialog.setVisible(true);

		if (!dialog.isConfirmed())
		{
			return;
		}

		Album album = new Album(gallery.getNextAlbumId(), dialog.getResultId(), dialog.getAlbumName());

		// The album is added to the chosen category and saved before the tree changes, and
		// onTreeSelectionChanged is then called directly to rebuild the views and action states.
		gallery.addAlbum(album, dialog.getSelectedCategory());
		gallery.saveAlbum(album);
		galleryTree.selectAlbum(dialog.getSelectedCategory());
		onTreeSelectionChanged();
	}

	/**
	 * Add a new category node.
	 */
	public void addCategoryNode(String name)
	{
		galleryTree.addCategory(name);
	}

	/**
	 * Delete all elements contained within the selection.
	 */
	private void deleteSelected()
	{
		TreePath path = galleryTree.getSelectionPath();

		if (path == null)
		{
			return;
		}

		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();

		Object data = node.getUserObject();

		// Nodes whose user object is not an Element, such as a node with no element, are left
		// alone.
		if (!(data instanceof Element))
		{
			return; // Something is broken -- we should only contain XML Elements
		}

		Element elem = (Element) data;

		if (elem.getName().equals("Album")) // Delete an album?
		{
			deleteAlbum(elem);
		} else
		{
			// A category can be deleted only when it has no Albums/Album children, and only after
			// the user confirms.
			List children = elem.selectNodes("Albums/Album");

			if (children.size() > 0)
			{
				GalleryFiles.showError(BGalleryMain.frame, "This category is not empty and cannot be deleted.");
				return;
			}

			int option = JOptionPane.showConfirmDialog(BGalleryMain.frame, "Are you sure you want to delete category '" + elem.elementText("name") + "'?", "Confirm Delete", JOptionPane.YES_NO_OPTION);

			if (option != JOptionPane.YES_OPTION)
			{
				return;
			}

			galleryTree.removeSelected();
			clearSelection();
		}
	}

	public void unloadAlbum()
	{
		// The details panel is stopped before the album view is cleared, and the gallery is saved
		// only when one is loaded.
		stopActivePanel();
		albumView.clear();

		if (gallery != null)
		{
			gallery.save();
		}
	}

	/**
	 * Clear the view, unselect items.
	 */
	public void resetView()
	{
		// Unlike clearSelection, this first unloads the album, which stops the details panel and
		// saves the gallery.
		unloadAlbum();
		albumView.setAlbum(null, false, new ArrayList<Integer>());
		showEmptyView();
		galleryTree.setSelectionRow(-1);
	}

	/**
	 * Clear the album view and remove tree selection.
	 */
	public void clearSelection()
	{
		albumView.setAlbum(null, false, new ArrayList<Integer>());
		showEmptyView();
		galleryTree.setSelectionRow(-1);
	}

	/**
	 * Select the tree root.
	 */
	public void selectRoot()
	{
		albumView.setAlbum(null, false, new ArrayList<Integer>());
		// Selecting row 0 fires treeSelectionListener, which builds the view for that row.
		galleryTree.setSelectionRow(0);
	}

	/**
	 * Update an album node.
	 *
	 * @param oldLabel	Original label before change
	 * @param album		Updated album
	 * @param expand	Passed on to the tree update
	 */
	public void updateAlbumNode(String oldLabel, Album album, boolean expand)
	{
		galleryTree.updateAlbum(oldLabel, album.getElement(), expand);
	}

	/**
	 * Select a node by name.
	 *
	 * @param name	Name to match
	 */
	public void selectNodeByName(String name)
	{
		galleryTree.selectNode(name);
	}

	/**
	 * Load the specified album, to allow image manipulation.
	 * 
	 * @param albumId	identity of album to change to
	 */
	void changeAlbum(String albumId)
	{
		// A null id is logged at FINE and ignored.
		if (albumId == null)
		{
			LOG.fine("GalleryPanel.changeAlbum(): null album");
			return;
		}

		try
		{
			// Unloading first saves the gallery and stops the previous details panel before the
			// new album is read.
			unloadAlbum();

			Album album;

			try
			{
				album = gallery.getAlbum(albumId);
				String categoryName = gallery.getAlbumTitle(albumId);
				// The title joins getAlbumTitle's result and the album name; for "Travel" and
				// "Rome" it reads "Travel: Rome".
				rightPanel.A(categoryName + ": " + album.getName());
				showAlbumView(album);

				mainFrame.setActionEnabled(DELETE, true);
				// QUICK_PREVIEW is enabled only when the album has at least one image.
				mainFrame.setActionEnabled(QUICK_PREVIEW, album.getImageCount() > 0);
			} catch (MessageException ex)
			{
				// A MessageException is shown to the user and resets the whole view; any other
				// exception is only logged by the outer catch.
				GalleryFiles.showError(BGalleryMain.frame, ex.getMessage());
				resetView();
				return;
			}
			rightPanel.A((Component) albumView);
			albumView.setAlbum(album, false, new ArrayList<Integer>());
		} catch (Exception e)
		{
			LOG.log(Level.SEVERE, "Internal error: could not change album", e);
		}
	}

	/**
	 * Delete an album, after user confirmation.
	 */
	private void deleteAlbum(Element elem)
	{
		int option;
		// Any answer other than YES, including closing the dialog, cancels the delete.
		String title = elem.valueOf("Properties/title");
		option = JOptionPane.showConfirmDialog(BGalleryMain.frame, "Album '" + title + "' including all contents will be erased permanently.  Continue?", "Confirm Delete", JOptionPane.YES_NO_OPTION);

		if (option != JOptionPane.YES_OPTION)
		{
			return;
		}

		try
		{
			// The element is removed through the tree and the selection is then cleared; a failure
			// is logged and the dialog flow ends quietly.
			galleryTree.deleteElement(elem);
			clearSelection();
			validate();
			repaint();
		} catch (Exception e)
		{
			LOG.log(Level.SEVERE, "Unable to delete files: " + e.getMessage(), e);
		}
	}

	/**
	 * Rename an album and refresh views, etc.
	 */
	public void renameAlbum(String id, String newName, Component source) throws Exception
	{
		// The album renamed is the one held by albumView; the gallery copy is then updated and the
		// title and info panels refreshed.
		Album album = albumView.getAlbum();
		album.setName(newName);
		gallery.updateAlbum(album);
		updateTitle(source);
	}

	/**
	 * Correct the title to show the album name.
	 * 
	 * @param source Object that changed the name, don't update this one.
	 */
	public void updateTitle(Component source)
	{
		TreePath path = galleryTree.getSelectionPath();
		String catName = "";
		String albumName = "";

		if (path == null)
		{
			return;
		}

		// Only nodes carrying an Element change the title; an album node also refreshes
		// albumPanel, and a category node refreshes categoryPanel, unless that panel is the
		// source.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();

		Object obj = node.getUserObject();

		if (obj instanceof Element)
		{
			Element elem = (Element) obj;

			if (elem.getName().equals("Album"))
			{
				albumName = elem.valueOf("Properties/title");
				// Moving to the album's grandparent lets the category name below be read for both
				// album and category nodes.
				elem = elem.getParent().getParent();

				if (source != albumPanel)
				{
					albumPanel.setAlbum(albumView.getAlbum());
				}
			} else
			{
				if (source != categoryPanel)
				{
					categoryPanel.setCategory(gallery, elem);
				}
			}
			catName = elem.elementText("name");

			galleryTree.refreshSelection();
			// The title is the category name, followed by ": " and the album title when an album
			// is selected, e.g. "Travel: Rome" or just "Travel".
			rightPanel.A(catName + (albumName.length() > 0 ? ": " + albumName : ""));
		}
	}

	@Override
	public void onActivate()
	{
		mainFrame.setStatusText(statusText);
	}

	@Override
	public void onDeactivate()
	{
	}

	/**
	 * Scan all albums and generate HTML output pages.
	 */
	public void generateGallery()
	{
		// Any exception in this block, including one from saving or generating, produces the same
		// missing-theme warning.
		try
		{
			// Fails when no theme is assigned
			createHtmlOptions();
			mainFrame.saveAll();
			// Resetting the view unloads and saves the current album before generation; the tree
			// is then reloaded from the gallery.
			resetView();
			new GalleryGenerator(gallery).generate();

			galleryTree.loadGallery(gallery);
		} catch (Exception e)
		{
			GalleryFiles.showWarning(this, "Please assign a theme to this gallery first.");
		}
	}

	/**
	 * Show the current file import settings and allow the user to update them.
	 */
	private void showImportSettings()
	{
		// The controls start from the gallery's current settings; only CANCEL_OPTION discards
		// them, so closing the dialog window applies the shown choices too.
		JCheckBox copyOriginals = new JCheckBox("Copy original images into gallery", gallery.isCopyOriginals());

		// The two radio buttons are grouped, so exactly one naming rule is selected and its state
		// is what gets saved.
		JRadioButton uniqueNames = new JRadioButton("Uniquely name input files when importing", gallery.isUniqueNames());
		JRadioButton originalNames = new JRadioButton("Retain original filenames when importing", !gallery.isUniqueNames());

		ButtonGroup group = new ButtonGroup();
		group.add(originalNames);
		group.add(uniqueNames);

		Object components[] = { copyOriginals, new JLabel(" "), uniqueNames, originalNames };

		int option = JOptionPane.showOptionDialog(mainFrame, components, "File Import Settings", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, null, null);

		if (option == JOptionPane.CANCEL_OPTION)
		{
			return;
		}

		gallery.setUniqueNames(uniqueNames.isSelected());
		gallery.setCopyOriginals(copyOriginals.isSelected());
	}

	/**
	 * Import files using the settings specified in a hashtable.
	 */
	public void importFiles(Vector files, String albumId, int mode) throws Exception
	{
		// Each entry in files is a Hashtable with a "DIR" File and an "ELEMENT" image Element; the
		// image elements are appended to the first Content element found in the album's document.
		Album album = gallery.getAlbum(albumId);
		Element container = (Element) album.getDocument().selectSingleNode("//Content");
		File baseDir = album.getDirectory();

		File destImages = new File(baseDir, "images");
		File destThumbnails = new File(baseDir, "thmnails");
		File destOriginals = new File(baseDir, "originals");

		// The DIR of the first entry serves as the source for every file, and an empty vector
		// makes firstElement throw.
		Hashtable firstFile = (Hashtable) files.firstElement();
		File srcDir = (File) firstFile.get("DIR");

		File sourceImages = new File(srcDir, "images");
		File sourceThumbnails = new File(srcDir, "thmnails");
		File sourceOriginals = new File(srcDir, "originals");

		for (Iterator iter = files.iterator(); iter.hasNext();)
		{
			Hashtable info = (Hashtable) iter.next();

			Element imageElement = (Element) info.get("ELEMENT");
			String filename = imageElement.valueOf("filename");

			// The first filename already in the album stops the loop; files handled before it stay
			// imported, and the album is still saved below.
			if (album.hasFile(filename))
			{
				GalleryFiles.showError(mainFrame, "File '" + filename + "' already exists in destination album.");
				break;
			}

			File sourceImage = new File(sourceImages, filename);
			File sourceThumb = new File(sourceThumbnails, filename);
			File sourceOriginal = new File(sourceOriginals, filename);

			File destImage = new File(destImages, filename);
			File destThumb = new File(destThumbnails, filename);
			File destOriginal = new File(destOriginals, filename);

			// Copy the source files into the destination album.
			if (sourceImage.exists())
			{
				GalleryFiles.backupFile(sourceImage, destImage);
			}

			if (sourceThumb.exists())
			{
				GalleryFiles.backupFile(sourceThumb, destThumb);
			}

			if (sourceOriginal.exists())
			{
				GalleryFiles.backupFile(sourceOriginal, destOriginal);
			}

			// Mode 2 moves the image: it leaves the source album
			if (mode == 2)
			{
				// The element is detached from the source document before it is added here, since
				// a dom4j node can have only one parent. The source files are deleted after
				// copying, and the entry is removed from albumView by filename.
				imageElement.detach();
				container.add(imageElement);

				if (sourceImage.exists())
				{
					sourceImage.delete();
				}

				if (sourceThumb.exists())
				{
					sourceThumb.delete();
				}

				if (sourceOriginal.exists())
				{
					sourceOriginal.delete();
				}

				albumView.removeItem(filename);
			} else
			{
				// Any mode other than 2 appends a copy of the element and leaves the source files
				// and album untouched.
				container.add(imageElement.createCopy());
			}
		}

		gallery.saveAlbum(album);
	}

	/**
	 * A tree selection has changed and the interface should be updated.  If 
	 * the selection includes an album, it will be displayed.  Otherwise, the
	 * gallery or category overview is shown, or the view is emptied.
	 */
	void onTreeSelectionChanged()
	{
		setStatusText("");

		// ADD_ALBUM is enabled only when the gallery's album count is above zero.
		mainFrame.setActionEnabled(ADD_ALBUM, gallery.getAlbumCount() > 0);

		Element node = galleryTree.getSelectedElement();

		// Four cases follow: no selection, a selected node that carries no Element, an Album and a
		// Category. An element with any other name changes only the status text and ADD_ALBUM.
		if (galleryTree.getSelectionCount() == 0)
		{
			unloadAlbum();
			rightPanel.A(gallery.getTitle());
			rightPanel.A((Component) emptyPanel);

			mainFrame.setActionEnabled(DELETE, false);
			mainFrame.setActionEnabled(QUICK_PREVIEW, false);
			mainFrame.setActionEnabled(ALBUM_PROPERTIES, false);
			mainFrame.setActionEnabled(ADD_IMAGES, false);
			mainFrame.setActionEnabled(REMOVE_IMAGES, false);
			mainFrame.setActionEnabled(SELECT_ALL, false);
			mainFrame.setActionEnabled(ICON_VIEW, false);
			mainFrame.setActionEnabled(LIST_VIEW, false);
			mainFrame.setActionEnabled(TABLE_VIEW, false);
		} else if (node == null)
		{
			unloadAlbum();
			categoryView.loadAlbums(gallery, null);
			rightPanel.A((Component) categoryView);
			rightPanel.A(gallery.getTitle());
			showGalleryView(gallery);

			mainFrame.setActionEnabled(DELETE, true);
			mainFrame.setActionEnabled(QUICK_PREVIEW, false);
			mainFrame.setActionEnabled(ALBUM_PROPERTIES, false);
			mainFrame.setActionEnabled(ADD_IMAGES, false);
			mainFrame.setActionEnabled(REMOVE_IMAGES, false);
			mainFrame.setActionEnabled(SELECT_ALL, false);
			mainFrame.setActionEnabled(ICON_VIEW, false);
			mainFrame.setActionEnabled(LIST_VIEW, false);
			mainFrame.setActionEnabled(TABLE_VIEW, false);
		} else if (node.getName().equals("Album"))
		{
			// changeAlbum sets DELETE and QUICK_PREVIEW itself; only the view-mode actions are
			// enabled here.
			changeAlbum(node.valueOf("Properties/id"));
			mainFrame.setActionEnabled(ICON_VIEW, true);
			mainFrame.setActionEnabled(LIST_VIEW, true);
			mainFrame.setActionEnabled(TABLE_VIEW, true);
		} else if (node.getName().equals("Category"))
		{
			rightPanel.A(node.elementText("name"));
			unloadAlbum();
			categoryView.loadAlbums(gallery, node.elementText("name"));
			rightPanel.A((Component) categoryView);
			showCategoryView(node);

			mainFrame.setActionEnabled(DELETE, true);
			mainFrame.setActionEnabled(QUICK_PREVIEW, false);
			mainFrame.setActionEnabled(ALBUM_PROPERTIES, false);
			mainFrame.setActionEnabled(ADD_IMAGES, false);
			mainFrame.setActionEnabled(REMOVE_IMAGES, false);
			mainFrame.setActionEnabled(SELECT_ALL, false);
			mainFrame.setActionEnabled(ICON_VIEW, false);
			mainFrame.setActionEnabled(LIST_VIEW, false);
			mainFrame.setActionEnabled(TABLE_VIEW, false);
		}
	}

	/**
	 * Set the view to table mode.
	 */
	public void selectDefaultViewMode()
	{
		// doClick fires viewModeListener, which applies table mode through albumView.
		tableViewButton.doClick();
	}

	public void showDetails(ImageBrowseView view)
	{
		// Shows image details for the view's current element in the details pane.
		detailPanel.setElement(view.getCurrentElement());
		detailsPane.A((Component) detailPanel);
	}

	public void showAlbumView(Album album)
	{
		albumPanel.setAlbum(album);
		detailsPane.A((Component) albumPanel);
	}

	public void showGalleryView(Gallery gallery)
	{
		galleryPanel.setGallery(gallery);
		detailsPane.A((Component) galleryPanel);
	}

	public void showEmptyView()
	{
		detailsPane.A((Component) blankPanel);
	}

	public void showCategoryView(Element category)
	{
		categoryPanel.setCategory(gallery, category);
		detailsPane.A((Component) categoryPanel);
	}

	/**
	 * If the current details panel is running any background threads, 
	 * stop them now.
	 */
	void stopActivePanel()
	{
		// Only a StoppablePanel is stopped; anything else, including null, returns at once.
		if (!(detailsPane.G() instanceof StoppablePanel))
		{
			return; // Nothing to stop
		}

		StoppablePanel panel = (StoppablePanel) detailsPane.G();

		if (panel != null)
		{
			panel.stop();
		}
	}

	@Override
	public void setStatusText(String text)
	{
		// The text is cached so onActivate can show it again later.
		statusText = text;
		mainFrame.setStatusText(statusText);
	}

	/**
	 * Save current window layout.
	 */
	public void savePreferences()
	{
		Prefs.putInt(PREFS_PREFIX + "splitMainDividerLoc", mainSplitPane.getDividerLocation());
		Prefs.putInt(PREFS_PREFIX + "splitLeftDividerLoc", leftSplitPane.getDividerLocation());

		// If no toggle is selected, null is stored as the view mode.
		String val = null;

		if (iconViewButton.isSelected())
		{
			val = iconViewButton.getActionCommand();
		} else if (listViewButton.isSelected())
		{
			val = listViewButton.getActionCommand();
		} else if (tableViewButton.isSelected())
		{
			val = tableViewButton.getActionCommand();
		}

		Prefs.putString(PREFS_PREFIX + "viewMode", val);
	}
}
