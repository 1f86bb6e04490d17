/*
 * Runs the main gallery editing workspace: a tree of categories and albums sits above a switchable
 * details pane on the left, and a content area on the right shows either a category listing or an
 * album's thumbnails. Each tree selection change goes through updateActions, which saves pending
 * edits, swaps the right-hand content and title, picks a details panel by clicking one of the
 * popup radio items, and enables or disables main-window actions. Toolbar and menu commands reach
 * actionPerformed, which dispatches them to add, delete, repair, import-settings and preview
 * routines; these change the Gallery model and then resync the tree. A details editor that
 * implements Committable is committed before any other details panel replaces it. Divider
 * positions and the album view mode are read from preferences when the UI is built and restored,
 * and refresh writes them back.
 */
package com.valtanor.bgallery.album;

import com.valtanor.util.FileUtils;
import com.valtanor.bgallery.Album;
import com.valtanor.bgallery.BGalleryMain;
import com.valtanor.bgallery.Gallery;
import com.valtanor.bgallery.MainFrame;
import com.valtanor.bgallery.QuietException;
import com.valtanor.bgallery.RepairWizard;
import com.valtanor.bgallery.SplitPaneBase;
import com.valtanor.bgallery.details.AlbumDetailsPanel;
import com.valtanor.bgallery.details.CategoryDetailsPanel;
import com.valtanor.bgallery.details.Committable;
import com.valtanor.bgallery.details.GalleryDetailsPanel;
import com.valtanor.bgallery.details.PhotoDetailsPanel;
import com.valtanor.bgallery.html.SiteGenerator;
import com.valtanor.bgallery.html.ThemeDef;
import com.valtanor.bgallery.html.ThemeManager;
import com.mirezo.ui.ActionSpec;
import com.mirezo.ui.BackgroundTask;
import com.mirezo.ui.GlyphToolBar;
import com.mirezo.ui.Glyph;
import com.gui.kit.panels.TitledPanel;
import com.valtanor.swing.ComponentFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

import org.dom4j.Element;

/**
 * Serves as the ActionListener for workspace-level commands through its actionPerformed override;
 * album-level toolbar buttons are wired to the album content panel instead.
 */
public class GalleryWorkspace extends SplitPaneBase {

    private static Logger logger = Logger.getLogger("GalleryWorkspace");

    private TitledPanel  titledPanel;
    private JPanel       emptyPanel;

    /**
     * Shown on the right when the gallery level or a category is selected, and repopulated from
     * the gallery on each such selection.
     */
    private AlbumPanel categoryPanel = null;

    private JSplitPane mainSplit;
    private JSplitPane leftSplit;

    /**
     * The tree is given this workspace so it can call back into it; its selection changes drive
     * updateActions.
     */
    private GalleryTree   galleryTree = new GalleryTree(this);

    /**
     * The large-glyph bar sits in the header of the right-hand titled panel and holds the preview
     * and photo commands, while the small-glyph bar holds the explorer's add and delete buttons.
     */
    private GlyphToolBar  mainToolBar    = new GlyphToolBar(Glyph.LARGE_SIZE);
    private GlyphToolBar  galleryToolBar = new GlyphToolBar(Glyph.SMALL_SIZE);

    /**
     * Set only by setGallery; most commands and updateActions dereference it, so a gallery must be
     * set before the tree fires selection events or commands arrive.
     */
    private Gallery    gallery;

    private MainFrame      mainWindow;
    /**
     * Created in buildUi before the main toolbar is filled, because that toolbar routes the cover,
     * rotate and delete-image buttons to it.
     */
    private AlbumContentPanel       albumView        = null;
    /**
     * Shown on the right when the tree has no selection.
     */
    private JPanel       blankPanel       = new JPanel();
    /**
     * Placeholder that clearDetails puts into the details pane.
     */
    private JPanel       emptyDetailsPanel = new JPanel();
    private AlbumDetailsPanel    albumDetailsPanel = new AlbumDetailsPanel(this);
    private GalleryDetailsPanel     galleryDetailsPanel = new GalleryDetailsPanel();
    private CategoryDetailsPanel categoryDetailsPanel = new CategoryDetailsPanel(this);
    private PhotoDetailsPanel    photoDetailsPanel = new PhotoDetailsPanel();
    /**
     * Holds whichever details panel the popup items last chose; closeDetailEditor reads its
     * content to commit pending edits.
     */
    private TitledPanel  detailsPanel     = new TitledPanel("Details");

    /**
     * Kept so that onStart can put the last status message back when the workspace becomes active
     * again.
     */
    private String       statusText       = "";

    /**
     * These carry the small, large and single view commands respectively, and share one
     * ButtonGroup so only one is selected; refresh stores the selected button's command as the
     * view mode.
     */
    private JToggleButton       galleryViewButton;
    private JToggleButton       categoryViewButton;
    private JToggleButton       albumViewButton;

    /**
     * Prefix for this workspace's preference keys, giving keys such as "GalleryPanel.viewMode".
     */
    private static String preferencePrefix = "GalleryPanel.";


    /**
     * Opened under the details toolbar button by the GALLERY_SELECT_DETAILS command.
     */
    private JPopupMenu     popupMenu      = new JPopupMenu();

    /**
     * The four items share one ButtonGroup and one listener. The select*Details methods switch
     * panels by calling doClick on them, and updateActions enables only the items that fit the
     * current tree selection.
     */
    JRadioButtonMenuItem   galleryDetailsItem 
        = new JRadioButtonMenuItem("Gallery Details");
    JRadioButtonMenuItem   categoryDetailsItem 
        = new JRadioButtonMenuItem("Category Details");
    JRadioButtonMenuItem   albumDetailsItem  
        = new JRadioButtonMenuItem("Album Details");
    JRadioButtonMenuItem   photoDetailsItem  
        = new JRadioButtonMenuItem("Photo Details");

    /**
     * Switches the album view mode to the clicked toggle's action command; invokeLater runs the
     * switch after the current event has finished.
     */
    private ActionListener toolbarListener = new ActionListener() {
        @Override
        public void actionPerformed(final ActionEvent event) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void  run() {
                    albumView.switchView( event.getActionCommand(), true );
                }
            });
        }
    };

    /**
     * Picks the details panel from whichever radio item fired, after committing the editor that is
     * currently shown.
     */
    private ActionListener detailsMenuListener = new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent evt) {

            // Committing first keeps unsaved edits in the outgoing panel from being lost when its
            // content is replaced.
            closeDetailEditor();
            
            Object source = evt.getSource();
            if (source == galleryDetailsItem) {
                galleryDetailsPanel.setGallery(gallery);
                detailsPanel.setContent(galleryDetailsPanel);
            }
            else if (source == categoryDetailsItem) {

                // Resolves the category to show: the selected element itself if it is a Category,
                // otherwise its grandparent, because an album sits as Category > Albums > Album.
                // If neither level is a Category, the details pane is left unchanged.
                org.dom4j.Element selected = null;

                org.dom4j.Element element = galleryTree.getSelectedElement();
                if (element.getName().equals("Category")) {
                    selected = element;
                }
                else {
                    org.dom4j.Element parent = element.getParent();
                    if (parent != null) {
                        org.dom4j.Element grandparent = parent.getParent();
                        if (grandparent != null) {
                            if (grandparent.getName().equals("Category")) {
                                selected = grandparent;
                            }
                        }
                    }
                }

                if (selected != null) {
                    categoryDetailsPanel.showCategory(gallery, selected);

                    detailsPanel.setContent(categoryDetailsPanel);
                }
            }
            else if (source == albumDetailsItem) {
                albumDetailsPanel.setAlbum(albumView.getAlbum());
                detailsPanel.setContent(albumDetailsPanel);
            }
            else if (source == photoDetailsItem) {
                // Photo details are shown only when exactly one thumbnail is selected; with zero
                // or several selected, the pane keeps its current content.
                ArrayList selection = albumView.getSelectedItems();
                if (selection.size() == 1) {
                    ThumbnailItem item = (ThumbnailItem)selection.get(0);
                    photoDetailsPanel.setElement(item.getCurrentElement());
                    detailsPanel.setContent(photoDetailsPanel);
                }
            }
        }
    };

    /**
     * Sends every tree selection change through updateActions, which rebuilds the content, details
     * and action states.
     */
    private TreeSelectionListener treeSelectionListener = new TreeSelectionListener() {

        @Override
        public void valueChanged(TreeSelectionEvent evt) {
            updateActions();
        }
        
        
    };



    /**
     * Create a new workspace for a gallery.
     */
    public GalleryWorkspace(MainFrame mainWindow) {
        // Build failures are logged rather than rethrown, so the object can exist with a partly
        // built UI.
        super();
        try {
            this.mainWindow = mainWindow;
            buildUi();
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "Unable to build GalleryWorkspace: " + ex.getMessage(), ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent evt) {

        // Commands are matched by comparing the event's action command with each ActionSpec's
        // command string; unmatched commands are ignored.
        String action = evt.getActionCommand();

        if (action.equals(ALBUM_CAT_DELETE.getCommand())) {
            deleteSelected();
        }
        else if (action.equals(CATEGORY_ADD.getCommand())) {
            addCategory();
        }
        else if (action.equals(ALBUM_ADD.getCommand())) {
            addAlbum();
        }
        else if (action.equals(MENU_REPAIR_GALLERY.getCommand())) {
            repairGallery();
        }
        else if (action.equals(MENU_IMPORT_SETTINGS.getCommand())) {

            // Prompt the user for import settings.

            editImportSettings();
        }
        else if (action.equals(MENU_VIEW_IN_BROWSER.getCommand())) {

            // Launch an external browser.

            try {
                // A null preview URI means no HTML has been generated, which gets a warning.
                // Failures of the browser launch itself are swallowed by the inner catch, and the
                // outer catch reports anything else thrown on this path.
                URI uri = gallery.getPreviewUri();
                if (uri != null) {
                    try {
                        Desktop.getDesktop().browse(uri);
                    }
                    catch (Exception ex) {
                        // ignored
                    }
                }
                else {
                    FileUtils.showWarning(mainWindow, "HTML must be generated for this gallery before it can be previewed.");
                }
            }
            catch (Exception ex) {
                FileUtils.showError(mainWindow, "Default browser could not be launched:\n" + ex.getMessage());
            }
        }
        else if (action.equals(GALLERY_QUICK_PREVIEW.getCommand())) {

            // Generate the HTML for the current album.

            try {
                // The glass pane covers the window while previewAlbum runs and is hidden in
                // finally, whether preview setup succeeded or threw.
                BGalleryMain.setGlassPaneVisible(true);
                previewAlbum();
            }
            catch (Exception ex) {
                BGalleryMain.setGlassPaneVisible(false);
                FileUtils.showError(this, "Unable to generate a quick preview of album '" +
                        albumView.getAlbum().getTitle() + "': \n" + ex.getMessage());
            }
            finally {
                BGalleryMain.setGlassPaneVisible(false);
            }
        }
        else if (action.equals(ALBUM_PROPERTIES.getCommand())) {
            // Routes through detailsMenuListener exactly as if the user had picked the Album
            // Details popup item.
            albumDetailsItem.doClick();
        }
        else if (action.equals(GALLERY_SELECT_DETAILS.getCommand())) {
            // Places the popup relative to the button using its insets: with insets of 2 on every
            // side, x = 0+2+2 = 4 and y = 16+2+2 = 20.
            JButton button = (JButton)evt.getSource();
            Insets margin = button.getInsets();
            popupMenu.show(button, 0+margin.top+margin.bottom, 16+margin.top+margin.bottom);
        }
    }

    /**
     * Order matters: albumView must exist before mainToolBar routes buttons to it, and both splits
     * must exist before restoreDivider runs at the end.
     */
    private void buildUi() throws Exception {

        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(1, 3, 2, 3));

        albumView = new AlbumContentPanel(this);

        categoryPanel  = new AlbumPanel(this);

        // Table layout: -1.0 fills, -2.0 takes the preferred size; the label is centered.
        double tbs[][] = {{-1.0, -2.0, -1.0 },
                          {-1.0, -2.0, -1.0 }};
        emptyPanel = new JPanel(new info.clearthought.layout.TableLayout(tbs));
        emptyPanel.setBackground(Color.WHITE);
        JLabel label = new JLabel("No Gallery Loaded");
        label.setForeground(Color.GRAY);
        // Cell "1, 1" is the preferred-size middle cell between the fill rows and columns, which
        // centres the label.
        emptyPanel.add(label, "1, 1");

        // Add and delete commands on the explorer toolbar are handled by this workspace's
        // actionPerformed.
        galleryToolBar.addSpacer();
        galleryToolBar.addButton(this, CATEGORY_ADD);
        galleryToolBar.addButton(this, ALBUM_ADD);
        galleryToolBar.addButton(this,  ALBUM_CAT_DELETE);
        galleryToolBar.addSpacer();

        mainToolBar.addSpacer();
        // Only quick preview is handled here; the cover, rotate and delete-image buttons go
        // straight to albumView.
        mainToolBar.addButton(this, GALLERY_QUICK_PREVIEW, true);
        mainToolBar.addButton(albumView, GALLERY_SET_COVER, true);
        mainToolBar.addButton(albumView, GALLERY_ROTATE_LEFT, true);
        mainToolBar.addButton(albumView, GALLERY_ROTATE_RIGHT, true);
        mainToolBar.addButton(albumView, GALLERY_DELETE_IMAGE, true);
        mainToolBar.addSpacer();
        
        // Toggle buttons for the album view mode.

        GlyphToolBar viewBar  = new GlyphToolBar(Glyph.SMALL_SIZE);
        viewBar.addSpacer();
        // All three view toggles use toolbarListener, so clicking one switches the album view
        // mode.
        galleryViewButton   = viewBar.addToggleButton(toolbarListener, GALLERY_VIEW_SMALL, true, false);
        categoryViewButton  = viewBar.addToggleButton(toolbarListener, GALLERY_VIEW_LARGE, true, false);
        albumViewButton     = viewBar.addToggleButton(toolbarListener, GALLERY_VIEW_SINGLE, true, false);
        viewBar.addSpacer();
        ButtonGroup selGroup = new ButtonGroup();
        selGroup.add(galleryViewButton);
        selGroup.add(categoryViewButton);
        selGroup.add(albumViewButton);

        galleryTree.addTreeSelectionListener(treeSelectionListener);
        galleryTree.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                // Consuming the event stops the tree from handling Delete itself; the key then
                // takes the same path as the toolbar delete button.
                if (event.getKeyCode() == KeyEvent.VK_DELETE) {
                    event.consume();
                    deleteSelected();
                }
            }
        });

        // Wrap the gallery tree in a scroll pane.

        JScrollPane scrollPane = ComponentFactory.borderlessScrollPane(galleryTree);

        TitledPanel explorerPanel = new TitledPanel("Gallery Explorer");
        explorerPanel.setContent(scrollPane);
        explorerPanel.setToolBar(galleryToolBar);

        // Starts with the "No Gallery Loaded" panel and a blank title, until setGallery puts
        // albumView in its place.
        titledPanel = new TitledPanel(" ");
        titledPanel.setContent(emptyPanel);
        titledPanel.setToolBar(viewBar);
        titledPanel.setHeaderComponent(mainToolBar);

        // Add a toolbar to the detail panel for popup menu selection.

        GlyphToolBar detailsBar = new GlyphToolBar(Glyph.SMALL_SIZE);
        detailsBar.addButton(this, GALLERY_SELECT_DETAILS);
        detailsBar.addSpacer();
        detailsPanel.setToolBar(detailsBar);

        // Add radio buttons for selecting gallery, category, album and photo details.

        ButtonGroup group = new ButtonGroup();
        // All four items share one listener, which tells them apart by event source.
        galleryDetailsItem.addActionListener(detailsMenuListener);
        categoryDetailsItem.addActionListener(detailsMenuListener);

        albumDetailsItem.addActionListener(detailsMenuListener);
        photoDetailsItem.addActionListener(detailsMenuListener);

        popupMenu.add(galleryDetailsItem);
        popupMenu.add(categoryDetailsItem);
        popupMenu.add(albumDetailsItem);
        popupMenu.add(photoDetailsItem);

        // The group keeps at most one details choice checked at a time.
        group.add(galleryDetailsItem);
        group.add(categoryDetailsItem);
        group.add(albumDetailsItem);
        group.add(photoDetailsItem);

        // Create vertical splitPane with tree on top and details on the bottom.

        leftSplit = ComponentFactory.weightedSplitPane(JSplitPane.VERTICAL_SPLIT, explorerPanel, detailsPanel, 0.0);

        // Create primary splitPane with tree and details on left, gallery on right.

        mainSplit = ComponentFactory.weightedSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftSplit, titledPanel, 0.0);

        mainSplit.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));

        add(mainSplit, BorderLayout.CENTER);

        // Vetoes collapsing a path of length 1, so the root node cannot be collapsed; deeper nodes
        // collapse normally.
        galleryTree.addTreeWillExpandListener(new TreeWillExpandListener() {
            @Override
            public void treeWillExpand(TreeExpansionEvent evt) {
            }
            @Override
            public void treeWillCollapse(TreeExpansionEvent evt)
                    throws ExpandVetoException {
                TreePath path = evt.getPath();
                if (path.getPathCount() == 1) {
                    throw new ExpandVetoException(evt);
                }
            }
        });

        // Reads divider positions under the same keys that refresh writes, passing 0.25 and 0.60
        // for the main and left splits.
        restoreDivider(mainSplit,  preferencePrefix + "splitMainDividerLoc",    0.25);
        restoreDivider(leftSplit,  preferencePrefix + "splitLeftDividerLoc",    0.60);
    }

    /**
     * Replaces each toggle's button model with the model held by its ActionSpec, so the toggles
     * share selection state with anything else using that model. It then clicks the button whose
     * command matches the stored view mode, which fires toolbarListener and switches the view. The
     * small view is the default, and a stored value matching no button clicks nothing.
     */
    public void restoreViewMode() {

        galleryViewButton.setModel(GALLERY_VIEW_SMALL.getModel());
        categoryViewButton.setModel(GALLERY_VIEW_LARGE.getModel());
        albumViewButton.setModel(GALLERY_VIEW_SINGLE.getModel());

        // Set mode to user's default or small if nothing.

        String action = prefs.getPropertyOrDefault(preferencePrefix + "viewMode", galleryViewButton.getActionCommand());
        if (galleryViewButton.getActionCommand().equals(action)) {
            galleryViewButton.doClick();
        }
        else if (categoryViewButton.getActionCommand().equals(action)) {
            categoryViewButton.doClick();
        }
        else if (albumViewButton.getActionCommand().equals(action)) {
            albumViewButton.doClick();
        }
    }


    /**
     * Saves everything first so generation sees current data, then builds HTML for just the shown
     * album in a BackgroundTask and opens the album folder's index page, named "index" plus the
     * gallery's page extension. The guard checks only that the gallery has at least one album.
     */
    private void previewAlbum() throws Exception {

        mainWindow.saveAll();

        final Album album = albumView.getAlbum();
        // A theme that cannot be resolved throws here, and actionPerformed's catch reports it as a
        // preview error.
        ThemeDef generator = getTheme();

        // Generate the preview index based on the selected album.
        final SiteGenerator site = new SiteGenerator(gallery, generator);

        if (gallery.getAlbumCount() > 0) {

            final ArrayList albums = new ArrayList();
            albums.add(album.getId());

            BackgroundTask task = new BackgroundTask() {
                @Override
                public Object doInBackground() {

                    try {
                        // A generation failure is only logged, so the task still goes on to open
                        // whatever index page is already in the album folder.
                        site.generateSite(albums);
                    }
                    catch (Exception ex) {
                        logger.log(Level.SEVERE, "Unable to build HTML: " + ex.getMessage(), ex);
                    }

                    File file = null;

                    try {

                        file = new File(album.getFolder(), "index" + gallery.getPageExtension());
                        try {
                            Desktop.getDesktop().browse(file.toURI());
                        }
                        catch (Exception ex) {
                            // ignored
                        }

                    }
                    catch (Exception ex) {
                        logger.log(Level.SEVERE, "Unable to display " + file.getPath() + 
                                " in browser: " + ex.getMessage(), ex);
                    }

                    return null;
                }
            };

            task.start();
        }
        else {
            // Reached when the gallery has no albums at all.
            JOptionPane.showMessageDialog(this, "Nothing to preview!");
        }
    }

    /**
     * An action may live on either toolbar, so both toolbars are updated.
     */
    public void updateEnabled(ActionSpec action, boolean enabled) {

        galleryToolBar.setButtonEnabled(action, enabled);
        mainToolBar.setButtonEnabled(action, enabled);
    }


    /**
     * Clears the album view, puts albumView in place of the "No Gallery Loaded" panel, rebuilds
     * the tree from the new gallery, then selects row 0. That selection fires the listener and so
     * runs updateActions.
     */
    public void setGallery(Gallery gallery) throws Exception {

        this.gallery = gallery;
        albumView.showAlbum(null, false, new ArrayList());
        titledPanel.setContent(albumView);

        // Create the gallery tree.
        galleryTree.setGalleryData(this.gallery);
        selectRoot();
    }

    public Gallery getGallery() {
        return gallery;
    }

    /**
     * Returns this workspace, whose actionPerformed dispatches the workspace commands.
     */
    public ActionListener getActionListener() {
        return this;
    }

    public ActionListener getAlbumListener() {
        return albumView;
    }

    /**
     * Looks the theme up by the gallery's theme name; repairGallery relies on this throwing when
     * no usable theme is assigned.
     */
    public ThemeDef getTheme() throws Exception {
        return ThemeManager.getInstance().getTheme(gallery.getThemeName());
    }

    /**
     * Returns null when nothing is selected or when the selection is not an Album element.
     */
    public String getSelectedAlbumId() {
        org.dom4j.Element element = galleryTree.getSelectedElement();
        if (element != null && element.getName().equals("Album")) {
            return element.valueOf("Properties/id");
        }
        else {
            return null;
        }
    }

    /**
     * For an album, returns the owning category's name two levels up (Category > Albums > Album);
     * for another element, returns its own name. Returns null when getSelectedElement yields no
     * element.
     */
    public String getSelectedName() {
        org.dom4j.Element element = galleryTree.getSelectedElement();
        if (element == null) {
            return null;
        }
        if (element.getName().equals("Album")) {
            return element.getParent().getParent().elementText("name");
        }
        return element.elementText("name");
    }

    /**
     * Trims the input, so "  Travel " becomes "Travel". Cancel (null) and blank input do nothing,
     * and a name that gallery.getCategory already knows is rejected with an error.
     */
    private void addCategory() {

        String input = JOptionPane.showInputDialog(BGalleryMain.frame, "Enter a category name: ");
        if (input != null) {
            input = input.trim();
        }
        if (input != null && input.length() != 0) {

            if (gallery.getCategory(input) == null) {
                addCategoryNode(input);
            }
            else {
                FileUtils.showError(this, "This category already exists.");
            }
        }
    }

    /**
     * The dialog is seeded with the selected category name. The album is added to the model and
     * saved before the tree node is appended, and updateActions then refreshes the enabled state.
     */
    private void addAlbum() {

        AddAlbumDialog dialog = new AddAlbumDialog(gallery, getSelectedName());
        dialog.setVisible(true);

        if (!dialog.isConfirmed()) {
            return;
        }
        
        Album album = new Album(gallery.getOutputDirectory(), dialog.getAlbumId(), dialog.getAlbumName());

        // Make the changes in the gallery and propagate them to the outline.

        gallery.addAlbum(album, dialog.getCategory());
        gallery.saveAlbum(album);

        galleryTree.appendAlbum(dialog.getCategory());

        updateActions();
    }

    public void addCategoryNode(String categoryId) {
        galleryTree.appendCategory(categoryId);
    }

    /**
     * Delete the selected album or category.
     */
    private void deleteSelected() {

        // Returns quietly when there is no selection or the selected node's user object is not a
        // dom4j Element.
        TreePath path = galleryTree.getSelectionPath();
        if (path == null) {
            return;
        }

        Object object = ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
        if (!(object instanceof org.dom4j.Element)) {
            return;
        }

        org.dom4j.Element element = (org.dom4j.Element)object;
        if (element.getName().equals("Album")) {
            confirmDeleteAlbum(element);
        }
        else {

            // Prevent delete of non-empty category.

            if (element.selectNodes("Albums/Album").size() > 0) {
                FileUtils.showError(BGalleryMain.frame, "This category is not empty and cannot be deleted.");
                return;
            }

            int option = JOptionPane.showConfirmDialog(BGalleryMain.frame, 
                    "Are you sure you want to delete category '" + element.elementText("name") + "'?",
                    "Confirm Delete",
                    JOptionPane.YES_NO_OPTION);

            if (option != JOptionPane.YES_OPTION) {
                return;
            }

            // After the tree node is removed, refreshTree clears the album view and details and
            // resets the selection.
            galleryTree.deleteSelected();

            refreshTree();
        }
    }

    /**
     * Commits the open details editor, saves the shown album, and saves the gallery if one is
     * loaded. Callers run this before swapping content so pending edits are written first.
     */
    public void closeGallery() {

        closeDetailEditor();

        albumView.saveAlbum();

        if (gallery != null) {
            gallery.save();
        }
    }

    /**
     * Same reset as refreshTree, but saves pending work first through closeGallery.
     */
    public void reloadGallery() {
        closeGallery();
        albumView.showAlbum(null, false, new ArrayList());
        clearDetails();
        galleryTree.setSelectionRow(-1);
    }

    public void refreshTree() {
        albumView.showAlbum(null, false, new ArrayList());
        clearDetails();
        galleryTree.setSelectionRow(-1);
    }

    /**
     * Row 0 is the tree's top row; selecting it fires the selection listener, which runs
     * updateActions.
     */
    public void selectRoot() {

        albumView.showAlbum(null, false, new ArrayList());
        galleryTree.setSelectionRow(0);
    }

    /**
     * The tree node is keyed by the album's id; whether a missing node is created is decided by
     * addIfMissing.
     */
    public void updateAlbumNode(String categoryName, Album album, boolean addIfMissing) {
        galleryTree.addAlbumNode(categoryName, album.getId(), addIfMissing);
    }

    public void selectNode(String name) {
        galleryTree.selectAlbumPath(name);
    }
    
    /**
     * A null id is only logged at fine level. Current edits are saved before the new album is
     * loaded. A QuietException while loading shows its message and resets the workspace through
     * reloadGallery; any other failure is logged.
     */
    void changeAlbum(String albumId) {

        if (albumId == null) {
            logger.fine("GalleryPanel.changeAlbum(): null album");
            return;
        }

        try {

            closeGallery();

            Album album;

            try {

                // Capture the new album contents.  
                album = gallery.getAlbum(albumId); 

                String categoryId = gallery.getCategoryIdOfAlbum(albumId);

                // The title reads category then album, for example "Travel: Paris".
                titledPanel.setTitle(categoryId + ": " + album.getTitle());

                mainWindow.setActionEnabled(ALBUM_CAT_DELETE, true);
                // Quick preview is enabled only when the album holds at least one photo.
                mainWindow.setActionEnabled(GALLERY_QUICK_PREVIEW, album.getPhotoCount()> 0);
            }
            catch (QuietException ex) {
                FileUtils.showError(BGalleryMain.frame, ex.getMessage());
                reloadGallery();
                return;
            }

            titledPanel.setContent(albumView);            
            albumView.showAlbum(album, false, new ArrayList());

            // Switches the details pane to the newly shown album.
            selectAlbumDetails();
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "Internal error: could not change album", ex);
        }
    }

    /**
     * Prompt the user for confirmation.
     */
    private void confirmDeleteAlbum(org.dom4j.Element element) {

        // Takes the title from the element's Properties/title, and deletes only after an explicit
        // Yes.
        String title = element.valueOf("Properties/title");

        int option = JOptionPane.showConfirmDialog(BGalleryMain.frame, 
                "Album '" + title + "' including all contents will be erased permanently.  Continue?", 
                "Confirm Delete", JOptionPane.YES_NO_OPTION);

        if (option != JOptionPane.YES_OPTION) {
            return;
        }

        // On failure the exception is logged and the tree and view are left as they were.
        try {
            galleryTree.deleteSelectedAlbum(element);
            refreshTree();
            validate();
            repaint();
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "Unable to delete files: " + ex.getMessage(), ex);
        }
    }

    /**
     * Renames whatever album albumView is showing, pushes the change into the gallery, then
     * refreshes the other details panels and the title.
     */
    public void renameAlbum(String oldAddress, String newTitle, Component detailPanel) throws Exception {

        Album album = albumView.getAlbum();
        album.setTitle(newTitle);
        gallery.updateAlbum(album);

        updateDetailsTitle(detailPanel);
    }

    /**
     * Refreshes every details panel except the one passed in, which already shows the edit, and
     * rebuilds the content title from the tree selection. An album selection gives "Category:
     * Album", for example "Travel: Paris", while a category selection gives just "Travel". Nothing
     * happens when there is no selection or the node holds no Element.
     */
    public void updateDetailsTitle(Component detailsPanel) {

        // Update the relevant details panel and the title.

        TreePath path = galleryTree.getSelectionPath();
        String albumTitle = "";
        String categoryTitle = "";

        if (path == null) {
            return;
        }

        Object object = ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
        if (object instanceof org.dom4j.Element) {
            org.dom4j.Element element = (org.dom4j.Element)object;
            if (element.getName().equals("Album")) {
                albumTitle = element.valueOf("Properties/title");
                // Climbs from Album through Albums to its Category, so the category name can be
                // read below.
                element = element.getParent().getParent();
                if (detailsPanel != albumDetailsPanel) {
                    albumDetailsPanel.setAlbum(albumView.getAlbum());
                }
            }
            else if (detailsPanel != categoryDetailsPanel) {
                categoryDetailsPanel.showCategory(gallery, element);
            }
            categoryTitle = element.elementText("name");
            galleryTree.refreshSelectedNode();
            titledPanel.setTitle(categoryTitle + (albumTitle.length() > 0 ? ": " + albumTitle : ""));
        }
    }

    @Override
    public void onStart() {
        mainWindow.setStatus(statusText);
    }

    @Override
    public void onStop() {
    }

    /**
     * Calling getTheme first acts as a check: any exception in this block, including those from
     * saving, the wizard or the tree rebuild, shows the theme warning. After the wizard closes,
     * the tree is rebuilt from the repaired gallery.
     */
    public void repairGallery() {
        try {
            getTheme();

            mainWindow.saveAll();
            reloadGallery();
            RepairWizard wizard = new RepairWizard(gallery);
            wizard.showWizard();
            galleryTree.setGalleryData(gallery);
        }
        catch (Exception ex) {
            FileUtils.showWarning(this, "Please assign a theme to this gallery first.");
        }
    }

    /**
     * The radio button labelled "Uniquely name input files" starts selected when unique names are
     * on, and its state is what gets stored; the "Retain original filenames" button only provides
     * the alternative within the group.
     */
    private void editImportSettings() {

        JCheckBox copyImages = new JCheckBox(
                        "Copy original images into gallery",
                        gallery.isCopyOriginals());

        JRadioButton retainNames = new JRadioButton(
                        "Uniquely name input files when importing", 
                        gallery.isUniqueNames());

        JRadioButton uniqueNames = new JRadioButton(
                        "Retain original filenames when importing", 
                        !gallery.isUniqueNames());

        ButtonGroup nameGroup = new ButtonGroup();
        nameGroup.add(uniqueNames);
        nameGroup.add(retainNames);

        Object[] message = {copyImages, new JLabel(" "), retainNames, uniqueNames};

        int result = JOptionPane.showOptionDialog(mainWindow, message, "File Import Settings", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, null, null);
        // Any result other than Cancel applies the settings, including closing the dialog.
        if (result != JOptionPane.CANCEL_OPTION) {
            gallery.setUniqueFilenames(retainNames.isSelected());
            gallery.setCopyOriginals(copyImages.isSelected());
        }

    }

    /**
     * Each clipboard entry is a Hashtable whose "ELEMENT" holds the photo's XML and, in the first
     * entry, "DIR" gives the source album folder used for every entry. The images, thmnails and
     * originals files that exist are copied for each photo. Mode 2 moves the entry and deletes the
     * source files; any other mode copies the entry. An empty clipboard makes firstElement throw
     * before anything is copied.
     */
    public void transferContent(java.util.Vector clipboard, String destinationFolder, int mode) throws Exception {

        Album destination = gallery.getAlbum(destinationFolder);

        // "//Content" selects the first Content element anywhere in the destination album's
        // document; new photo entries are appended to it.
        org.dom4j.Element destinationContent = (org.dom4j.Element)destination.getDocument().selectSingleNode("//Content");

        File destinationDir = destination.getFolder();
        File destinationImages = new File(destinationDir, "images");
        File destinationThumbnails = new File(destinationDir, "thmnails");
        File destinationOriginals = new File(destinationDir, "originals");

        File sourceDir = (File)((Hashtable)clipboard.firstElement()).get("DIR");
        File sourceImages = new File(sourceDir, "images");
        File sourceThumbnails = new File(sourceDir, "thmnails");
        File sourceOriginals = new File(sourceDir, "originals");

        Hashtable entry;
        org.dom4j.Element element;

        // Copy the properties metadata to the destination album.

        Iterator iter = clipboard.iterator();
        while (iter.hasNext()) {

            entry = (Hashtable)iter.next();
            element = (org.dom4j.Element)entry.get("ELEMENT");

            String fileName = element.valueOf("filename");
            // A name clash stops the whole loop; entries already handled stay transferred, and the
            // destination is still saved below.
            if (destination.hasPhoto(fileName)) {
                FileUtils.showError(mainWindow, "File '" + fileName + "' already exists in destination album.");
                break;
            }

            // Copy all three versions of the content.

            File sourceFile = new File(sourceImages, fileName);
            File sourceThumbnail = new File(sourceThumbnails, fileName);
            File sourceOriginal = new File(sourceOriginals, fileName);
            File destFile = new File(destinationImages, fileName);
            File destThumbnail = new File(destinationThumbnails, fileName);
            File destOriginal = new File(destinationOriginals, fileName);

            if (sourceFile.exists()) {
                FileUtils.copyFile(sourceFile, destFile);
            }
            if (sourceThumbnail.exists()) {
                FileUtils.copyFile(sourceThumbnail, destThumbnail);
            }
            if (sourceOriginal.exists()) {
                FileUtils.copyFile(sourceOriginal, destOriginal);
            }

            // Transfer the photo entry after successful file transfer; mode 2 moves.

            if (mode == 2) {
                // Detaching the element from the source document is required before adding it
                // elsewhere, since a dom4j node can have only one parent.
                element.detach();
                destinationContent.add(element);

                // Remove the thumbnails and the edit image.

                if (sourceFile.exists()) {
                    sourceFile.delete();
                }
                if (sourceThumbnail.exists()) {
                    sourceThumbnail.delete();
                }
                if (sourceOriginal.exists()) {
                    sourceOriginal.delete();
                }

                // Delete the thumbnail from the UI.

                albumView.removeThumbnail(fileName);
            }
            else {
                // Copy mode adds a detached copy, so the source album keeps its own entry.
                org.dom4j.Element clone = element.createCopy();
                destinationContent.add(clone);
            }
        }

        // Only the destination album is saved here.
        gallery.saveAlbum(destination);
    }

    /**
     * Resets the status message and details items, then handles three cases: no selection blanks
     * the content and disables every action; a selection with no element shows the whole gallery's
     * category panel; an Album or Category element shows that album or category. Each case enables
     * the details items that make sense for it.
     */
    void updateActions() {

        onMessage("");

        // All items start disabled on every call; each branch below re-enables the ones that
        // apply.
        galleryDetailsItem.setEnabled(false);
        categoryDetailsItem.setEnabled(false);
        albumDetailsItem.setEnabled(false);
        photoDetailsItem.setEnabled(false);

        // Update toolbar commands based on tree selections.
        mainWindow.setActionEnabled(ALBUM_ADD, gallery.getCategoryCount() > 0);

        org.dom4j.Element element = galleryTree.getSelectedElement();
        // Saves pending work before the content is replaced by the blank panel.
        if (galleryTree.getSelectionCount() == 0) {

            closeGallery();

            titledPanel.setTitle(gallery.getTitle());
            titledPanel.setContent(blankPanel);

            mainWindow.setActionEnabled(ALBUM_CAT_DELETE, false);
            mainWindow.setActionEnabled(GALLERY_QUICK_PREVIEW, false);
            mainWindow.setActionEnabled(GALLERY_SET_COVER, false);
            mainWindow.setActionEnabled(GALLERY_ROTATE_LEFT, false);
            mainWindow.setActionEnabled(GALLERY_ROTATE_RIGHT, false);
            mainWindow.setActionEnabled(GALLERY_DELETE_IMAGE, false);
            mainWindow.setActionEnabled(GALLERY_VIEW_SMALL, false);
            mainWindow.setActionEnabled(GALLERY_VIEW_LARGE, false);
            mainWindow.setActionEnabled(GALLERY_VIEW_SINGLE, false);
        }
        else {

            // A selected node without an element is treated as the gallery level, which shows all
            // categories with a null category filter.
            if (element == null) {
                galleryDetailsItem.setEnabled(true);

                closeGallery();

                categoryPanel.populate(gallery, null);
                titledPanel.setContent(categoryPanel);
                titledPanel.setTitle(gallery.getTitle());

                selectGalleryDetails();

                // Delete stays enabled here, but deleteSelected returns without action when the
                // node's user object is not an Element.
                mainWindow.setActionEnabled(ALBUM_CAT_DELETE, true );
                mainWindow.setActionEnabled(GALLERY_QUICK_PREVIEW, false);
                mainWindow.setActionEnabled(GALLERY_SET_COVER, false);
                mainWindow.setActionEnabled(GALLERY_ROTATE_LEFT, false);
                mainWindow.setActionEnabled(GALLERY_ROTATE_RIGHT, false);
                mainWindow.setActionEnabled(GALLERY_DELETE_IMAGE, false);
                mainWindow.setActionEnabled(GALLERY_VIEW_SMALL, false);
                mainWindow.setActionEnabled(GALLERY_VIEW_LARGE, false);
                mainWindow.setActionEnabled(GALLERY_VIEW_SINGLE, false);
            }
            else if (element.getName().equals("Album")) {
                galleryDetailsItem.setEnabled(true);
                categoryDetailsItem.setEnabled(true);
                albumDetailsItem.setEnabled(true);

                String albumId = element.valueOf("Properties/id");
                // changeAlbum sets the delete and preview actions; only the view toggles are
                // enabled here.
                changeAlbum(albumId);

                mainWindow.setActionEnabled(GALLERY_VIEW_SMALL, true);
                mainWindow.setActionEnabled(GALLERY_VIEW_LARGE, true);
                mainWindow.setActionEnabled(GALLERY_VIEW_SINGLE, true);
            }
            else if (element.getName().equals("Category")) {
                galleryDetailsItem.setEnabled(true);
                categoryDetailsItem.setEnabled(true);

                titledPanel.setTitle(element.elementText("name"));
                // Saves the previous album before the category listing replaces it.
                closeGallery();
                categoryPanel.populate(gallery, element.elementText("name"));
                titledPanel.setContent(categoryPanel);

                selectCategoryDetails();

                mainWindow.setActionEnabled(ALBUM_CAT_DELETE, true);
                mainWindow.setActionEnabled(GALLERY_QUICK_PREVIEW, false);
                mainWindow.setActionEnabled(GALLERY_SET_COVER, false);
                mainWindow.setActionEnabled(GALLERY_ROTATE_LEFT, false);
                mainWindow.setActionEnabled(GALLERY_ROTATE_RIGHT, false);
                mainWindow.setActionEnabled(GALLERY_DELETE_IMAGE, false);
                mainWindow.setActionEnabled(GALLERY_VIEW_SMALL, false);
                mainWindow.setActionEnabled(GALLERY_VIEW_LARGE, false);
                mainWindow.setActionEnabled(GALLERY_VIEW_SINGLE, false);
            }
        }
    }

    public void selectAlbumView() {
        albumViewButton.doClick();
    }

    /**
     * Enables the item first because updateActions disables it on every selection change, and
     * doClick then routes through detailsMenuListener.
     */
    public void selectPhotoDetails() {
        photoDetailsItem.setEnabled(true);
        photoDetailsItem.doClick();
    }

    public void selectAlbumDetails() {
        albumDetailsItem.doClick();
    }

    public void selectGalleryDetails() {
        galleryDetailsItem.doClick();
    }

    /**
     * Shows the placeholder panel and asks each radio item to deselect itself.
     */
    public void clearDetails() {
        detailsPanel.setContent(emptyDetailsPanel);
        galleryDetailsItem.setSelected(false);
        categoryDetailsItem.setSelected(false);
        albumDetailsItem.setSelected(false);
        photoDetailsItem.setSelected(false);
    }

    public void selectCategoryDetails() {
        categoryDetailsItem.doClick();
    }

    /**
     * Commits only when the shown panel implements Committable; other panels are left as they are.
     */
    void closeDetailEditor() {

        Committable viewer;

        Component comp = detailsPanel.getContent();
        if (comp != null && comp instanceof Committable) { 

            viewer = (Committable)detailsPanel.getContent();
            if (viewer != null) {
                viewer.commit();            
            }
        }
    }

    @Override
    public void onMessage(String message) {
        // Stored as well as shown so onStart can redisplay it later.
        statusText = message;
        mainWindow.setStatus(statusText);
    }

    @Override
    public void refresh() {

        // Saves under the same keys that buildUi reads through restoreDivider and restoreViewMode.
        prefs.setPropertyInt(preferencePrefix + "splitMainDividerLoc",   mainSplit.getDividerLocation());
        prefs.setPropertyInt(preferencePrefix + "splitLeftDividerLoc",   leftSplit.getDividerLocation());

        String viewMode = null;
        if (galleryViewButton.isSelected()) {
            viewMode = galleryViewButton.getActionCommand();
        }
        else if (categoryViewButton.isSelected()) {
            viewMode = categoryViewButton.getActionCommand();
        }
        else if (albumViewButton.isSelected()) {
            viewMode = albumViewButton.getActionCommand();
        }

        // Stores null when no view toggle is selected.
        prefs.setProperty(preferencePrefix + "viewMode", viewMode);
    }
}
