/*
 * Builds and runs the import workspace. It has a path bar along the top, a folder tree with
 * history and favorites over a details pane on the left, and a switchable file view (details list,
 * small or large thumbnails, or single image) on the right. Folder picks from the tree or the path
 * bar reach the current view through loadFile or displayFile, which populate it and then call
 * updateStatus to recompute counts, the size total, enabled actions and the details pane. Toolbar,
 * menu and popup commands all arrive at actionPerformed, which dispatches them to rename, rotate,
 * delete, flag and import operations on checked or selected files. currentView stays null until
 * reloadViews sets it, so every method that touches the view depends on that call coming first.
 */
package com.valtanor.bgallery.listview;

import com.gui.kit.panels.TitledPanel;
import com.valtanor.swing.ComponentFactory;
import com.valtanor.util.FileUtils;
import com.valtanor.util.LosslessRotator;
import com.valtanor.bgallery.AutoRotateDialog;
import com.valtanor.bgallery.BGalleryMain;
import com.valtanor.bgallery.MainFrame;
import com.valtanor.bgallery.SplitPaneBase;
import com.valtanor.bgallery.image.ImageHelper;
import com.valtanor.bgallery.listview.media.MediaFile;
import com.mirezo.ui.ActionPopupMenu;
import com.mirezo.ui.ActionSpec;
import com.mirezo.ui.BackgroundTask;
import com.mirezo.ui.GlyphToolBar;
import com.mirezo.ui.Registration;
import com.mirezo.ui.Glyph;

import imaging.jpeg.lossless.RotationException;

import org.navkit.swing.path.PathEvent;
import org.navkit.swing.path.PathItem;
import org.navkit.swing.path.PathListener;
import org.navkit.swing.path.core.PathBar;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.FileFilter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.operator.TransposeDescriptor;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * This class manages /renders the Import workspace.
 *
 */
public class ImportWorkspace extends SplitPaneBase
{
    /**
     * One logger shared by all instances; construction, rotation and rotation-suggestion failures
     * are logged here rather than shown to the user.
     */
    private static Logger logger = Logger.getLogger("Import Workspace");

    private JSplitPane mainSplitPane = null;
    private JSplitPane leftSplitPane = null;
    /**
     * Always one of the three view panels below once reloadViews has run; every file query and
     * update goes through it.
     */
    private BasePanel currentView;
    private ThumbnailPanel2 thumbnailView;
    private ListViewPanel listView;
    private SingleViewPanel singleView;
    private TitledPanel toolBarPanel = null;

    private DetailsPanel detailsPanel = new DetailsPanel();
    private MainFrame frame;
    private FileFilter fileFilter;
    private GlyphToolBar fileToolBar;
    private GlyphToolBar locationToolBar;
    private ActionPopupMenu popupMenu = new ActionPopupMenu();
    /**
     * checkedFiles, selectedFile and allFiles carry the previous view's state into the next
     * populate call, and are set to null whenever a folder is loaded fresh.
     */
    private ArrayList<File> checkedFiles = null;
    private File selectedFile = null;
    private ArrayList<File> allFiles = null;

    /**
     * Shared by the flag-all and flag-selected buttons: each click applies the current value, then
     * flips it. Starting from false, the first click unchecks, the second checks, and a click on
     * one button changes what the other does next.
     */
    private boolean toggled = false;
    private PathBar pathBar = null;
    /**
     * When true, PathBarListener returns at once and path changes do not refresh the view.
     */
    private boolean ignoreEvents = false;
    /**
     * Last text sent to onMessage, kept so onStart can put it back on the frame's status bar.
     */
    private String statusText = "";

    private JToggleButton detailsButton;
    private JToggleButton smallButton;
    private JToggleButton largeButton;
    private JToggleButton singleButton;
    private JToggleButton abridgedToggle = null;
    private ButtonGroup modeGroup = new ButtonGroup();
    /**
     * Key prefix for the divider positions and abridged flag written by refresh and read during
     * construction.
     */
    private static String prefix = "FilePanel."; //prefix for persistent settings
    private FolderTree folderTree = null;
    private BookmarkModel folderModel = new BookmarkModel();
    private PathBarListener pathBarListener = new PathBarListener();
    /**
     * Held in a field so the same listener instance can be removed and re-added around selection
     * changes made by code.
     */
    private TreeSelectionListener treeListener = null;


    /**
     * Constructs an ImportWorkspace.  
     */
    public ImportWorkspace(MainFrame frame)
    {
        this.frame = frame;
        // Any exception during construction is logged and swallowed, so the frame still gets a
        // panel, possibly only partly built.
        try  {
            initialize();
            initFileFilter();
        }
        catch(Exception e) {
            logger.log(Level.SEVERE, "An error occured while building Import Workspace: " + e.getMessage(), e);
        }
    }

    /**
     * Lays out the path bar on the north and a horizontal split of locations and files in the
     * center, then fills the popup menu. The three views are created here, but none is installed
     * until reloadViews.
     */
    private void initialize() throws Exception
    {
        //main panel
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(1, 3, 2, 3));

        thumbnailView = new ThumbnailPanel2(this);
        listView = new ListViewPanel(this);
        singleView = new SingleViewPanel(this);
        pathBar = new PathBar();
        // Every path bar change goes to PathBarListener, which reloads the view for the bar's
        // rightmost folder.
        pathBar.addPathListener(pathBarListener);

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panel.add(pathBar, BorderLayout.CENTER);
        add(panel, BorderLayout.NORTH);

        //panel for folder tree, properties, etc.
        JComponent locationsPanel = buildLocationsPanel();

        //main panel for thumbnail views
        JComponent filesPanel = buildFilesPanel();

        //split pane for two panels
        mainSplitPane = ComponentFactory.weightedSplitPane(JSplitPane.HORIZONTAL_SPLIT, locationsPanel, filesPanel, 0.0);
        // Uses the same key that refresh writes the divider location to.
        restoreDivider(mainSplitPane, prefix + "splitMainDividerLoc", 0.25);

        add(mainSplitPane, BorderLayout.CENTER);
        initPopupMenu();
    }

    /**
     * Returns a vertical split with the folder tree panel above the details panel.
     */
    private JComponent buildLocationsPanel()
    {
        TitledPanel locationsPanel = new TitledPanel("Locations");
        locationToolBar = new GlyphToolBar(Glyph.SMALL_SIZE);
        locationToolBar.addSpacer();
        locationToolBar.addButton(this, FILES_ADD_FAVORITE);
        locationToolBar.addButton(this, FILES_DELETE_FAVORITE);
        locationToolBar.addSpacer();
        locationsPanel.setToolBar(locationToolBar);
        folderTree = new FolderTree(folderModel);
        // A JTree shows per-node tooltips only once it is registered with the shared
        // ToolTipManager.
        ToolTipManager.sharedInstance().registerComponent(folderTree);
        JScrollPane scrollPane = ComponentFactory.borderlessScrollPane(folderTree);
        scrollPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e)  {
                folderTree.saveSelectionIndent();
            }
        });
        
        folderTree.expandHistory();
        folderTree.expandFavorites();
        // The listener is assigned to treeListener inline so its own body can detach and reattach
        // itself.
        folderTree.addTreeSelectionListener(treeListener = new TreeSelectionListener()  {
            @Override
            public void valueChanged(TreeSelectionEvent e)  {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.getPath().getLastPathComponent();
                Object o = node.getUserObject();

                // Only nodes that carry a File react; selecting any other node does nothing.
                if(o instanceof File) {
                    File file = (File)o;
                    
                    if(file.exists()) {
                        // The path bar is updated first, so getSelectedFile already returns the
                        // new folder when loadFile's updateStatus runs.
                        pathBar.setPath(file, false);
                        loadFile(file);
                    }
                    else {
                        //folder no longer exists, drop it from the tree without firing selection events
                        folderTree.removeTreeSelectionListener(treeListener);
                        folderModel.removeNodeFromParent(node);
                        folderTree.addTreeSelectionListener(treeListener);
                    }
                } 
            }
        });

        locationsPanel.setContent(scrollPane);

        //details section
        TitledPanel panel = new TitledPanel("Details");
        GlyphToolBar toolBar = new GlyphToolBar(Glyph.SMALL_SIZE);
        // Defaults to the abridged form when no value has been stored under this key yet.
        boolean abridged = prefs.getPropertyBool(prefix + "abridgedDetails", true);
        panel.setToolBar(toolBar);
        toolBar.addSpacer();
        // The toggle sends FILES_FILTER_DETAILS to actionPerformed, which reads the button's
        // selected state.
        abridgedToggle = toolBar.addToggleButton(this, FILES_FILTER_DETAILS, abridged, false);
        detailsPanel.setAbridged(abridged);
        toolBar.addSpacer();
        panel.setContent(detailsPanel);

        //split pane for two panels
        leftSplitPane = ComponentFactory.weightedSplitPane(JSplitPane.VERTICAL_SPLIT, locationsPanel, panel, 0.0);
        restoreDivider(leftSplitPane, prefix + "splitLeftDividerLoc", 0.62);

        return leftSplitPane;
    }

    /**
     * Returns the titled panel whose content slot later holds the current view, with view-mode
     * toggles in its toolbar and file actions in its header.
     */
    private JComponent buildFilesPanel()
    {
        //tool bar panel for thumbnail views
        toolBarPanel = new TitledPanel("");

        //main tool bar (view modes)
        GlyphToolBar toolBar = new GlyphToolBar(Glyph.SMALL_SIZE);

        //listener to handle calls to switch between views
        ActionListener listener = new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e)  {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        switchView(e.getActionCommand());
                    }
                });
            }
        };

        toolBar.addSpacer();
        toolBar.addButton(this, FILES_FLAG_SELECTED);
        toolBar.addButton(this, FILES_FLAG_ALL);
        toolBar.addSpacer();
        detailsButton = toolBar.addToggleButton(listener, FILES_VIEW_DETAILS, false, false);
        smallButton = toolBar.addToggleButton(listener, FILES_VIEW_SMALL, false, false);
        largeButton = toolBar.addToggleButton(listener, FILES_VIEW_LARGE, false, false);
        singleButton = toolBar.addToggleButton(listener, FILES_VIEW_SINGLE, false, false);
        toolBar.addSpacer();

        //group buttons together (short of a toggle group)
        modeGroup.add(detailsButton);
        modeGroup.add(smallButton);
        modeGroup.add(largeButton);
        modeGroup.add(singleButton);
        
        toolBarPanel.setToolBar(toolBar);

        //tool bar for thumb views
        fileToolBar = new GlyphToolBar(Glyph.LARGE_SIZE);
        fileToolBar.addSpacer();
        fileToolBar.addButton(this, IMPORT_INTO_ALBUM, true);
        fileToolBar.addButton(this, SMART_RENAME, true);
        fileToolBar.addButton(this, SMART_ROTATE, true);
        fileToolBar.addButton(this, FILES_ROTATE_LEFT, true);
        fileToolBar.addButton(this, FILES_ROTATE_RIGHT, true);
        fileToolBar.addButton(this, FILES_DELETE, true);
        toolBarPanel.setHeaderComponent(fileToolBar);

        return toolBarPanel;
    }

    /**
     * Must run before any view method: it sets currentView, which starts as null.
     */
    public void reloadViews()
    {
        //synchronize toggle buttons with the action models
        detailsButton.setModel(FILES_VIEW_DETAILS.getModel());
        smallButton.setModel(FILES_VIEW_SMALL.getModel());
        largeButton.setModel(FILES_VIEW_LARGE.getModel());
        singleButton.setModel(FILES_VIEW_SINGLE.getModel());

        //restore browse mode (as default)
        currentView = listView;
        toolBarPanel.setContent(currentView);

        //show pictures last viewed
        TreePath path = folderModel.getLastPath();
        if(path != null) {
            // Setting the selection fires treeListener, which loads the folder if it still exists
            // or drops its node.
            folderTree.setSelectionPath(path);
        }
        else {
            // The cast picks the File overload of setPath for a null argument.
            pathBar.setPath((File)null, true);
        }
    }

    /**
     * The popup holds only rotate left, rotate right and delete; setActionsEnabled keeps their
     * enabled state in line with the toolbars.
     */
    public void initPopupMenu()
    {
        //add actions for popup menu
        popupMenu.addMenuItem(this, FILES_ROTATE_LEFT);
        popupMenu.addMenuItem(this, FILES_ROTATE_RIGHT);
        popupMenu.addMenuItem(this, FILES_DELETE);
    }

    /**
     * ImportWorkspace listens for events directly form menu, splitpane and button bar clicks.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Each branch compares the command string with an action's command; an unmatched command
        // falls through and does nothing.
        String cmd = e.getActionCommand();

        if(cmd.equals(SMART_RENAME.getCommand())) {
            // The glass pane covers the frame for the whole of showEditDialog and is hidden once
            // it returns.
            MainFrame.glassPane.setVisible(true);
            showEditDialog();
            MainFrame.glassPane.setVisible(false);
        }
        else if(cmd.equals(SMART_ROTATE.getCommand())) {
            rotateSmart();
        }
        else if(cmd.equals(IMPORT_INTO_ALBUM.getCommand())) {
            //get selected files
            ArrayList<File> files = getSelectedFiles(true); //checks license
            // The files are sorted by name when the sort preference is "filename" and by date
            // otherwise, so import order follows that setting.
            String sortBy = prefs.getSortType();

            if(sortBy.equals("filename")) {
                FileUtils.sortByName(files);
            }
            else {
                FileUtils.sortByDate(files);
            }

            frame.importPhotos(files, true);
        }
        else if(cmd.equals(FILES_FLAG_ALL.getCommand())) {
            //allow button to toggle selection on/off
            if(e.getSource() instanceof JButton) {
                currentView.setAllChecked(toggled);
                toggled = !toggled;
            }
            else {
                // Menu items and other non-button sources always check, and do not read or flip
                // toggled.
                currentView.setAllChecked(true);
            }

            updateStatus();
        }
        else if(cmd.equals(FILES_FLAG_SELECTED.getCommand())) {
            //allow button to toggle selection on/off
            if(e.getSource() instanceof JButton) {
                currentView.setSelectedChecked(toggled);
                toggled = !toggled;
            }
            else {
                currentView.setSelectedChecked(true);
            }

            updateStatus();
        }
        else if(cmd.equals(FILES_CLEAR_SELECTED.getCommand())) {
            currentView.setSelectedChecked(false);
            updateStatus();
        }
        else if(cmd.equals(FILES_CLEAR_ALL.getCommand())) {
            currentView.setAllChecked(false);
            updateStatus();
        }
        else if(cmd.equals(FILES_SELECT_ALL.getCommand())) {
            currentView.selectAll(true);
            updateStatus();
        }
        else if(cmd.equals(FILES_SELECT_NONE.getCommand())) {
            currentView.selectAll(false);
            updateStatus();
        }
        else if(cmd.equals(FILES_REFRESH.getCommand())) {
            // Reloads the folder at the right end of the path bar; getSelectedFile gives null when
            // the bar is empty.
            pathBar.setPath(getSelectedFile(), true);
        }
        else if(cmd.equals(FILES_DELETE.getCommand())) {
            deleteSelected();
        }
        else if(cmd.equals(FILES_ROTATE_LEFT.getCommand()) || cmd.equals(FILES_ROTATE_RIGHT.getCommand())) {
            try {
                MainFrame.glassPane.setVisible(true);

                // rotateSelected returns false when the user declines a standard rotation; the
                // finally block still hides the glass pane on that early return.
                if(!rotateSelected(cmd)) {
                    return;
                }                    
            }
            catch(Exception ex) {
                logger.log(Level.WARNING, "An error occured while rotating photo: " + ex.getMessage(), ex);
            }
            finally {
                MainFrame.glassPane.setVisible(false);
            }
        }
        else if(cmd.equals(FILES_FILTER_DETAILS.getCommand())) {
            // The cast expects the event source to be a toggle button such as abridgedToggle.
            JToggleButton b = (JToggleButton)e.getSource();
            detailsPanel.setAbridged(b.isSelected());
            updateStatus(); //refresh details
        }
        else if(cmd.equals(FILES_ADD_FAVORITE.getCommand())) {
            // Adds the folder currently at the right end of the path bar.
            folderModel.addFavorite(getSelectedFile());
            folderTree.expandFavorites(); //make sure added node is visisble
        }
        else if(cmd.equals(FILES_DELETE_FAVORITE.getCommand())) {
            TreePath path = folderTree.getSelectionPath();

            // Nothing is removed when no tree node is selected.
            if(path != null) {
                folderModel.removeFavorite(path);
            }
        }
    }

    /**
     * Returns the data of the rightmost path bar item as a File, or null when the bar has no
     * items. For a bar showing Photos then Trip, the Trip folder is returned.
     */
    private File getSelectedFile()
    {
        PathItem[] views = pathBar.getItems();

        if(views.length > 0) {
            return (File)views[views.length - 1].getData(); //right most has the selection
        }
        return null;
    }

    /**
     * Runs in three phases: a scan under the glass pane, the AutoRotateDialog, then a
     * BackgroundTask that rotates the chosen files.
     */
    private void rotateSmart()
    {
        MainFrame.glassPane.setVisible(true);
        // Uses checked files, cut down through FileUtils.limitFiles with 8 when Registration.key
        // is null.
        ArrayList<File> files = getSelectedFiles(true); //enforce selection limit
        ArrayList<ArrayList<Object>> rotated = new ArrayList<ArrayList<Object>>();

        //check file requiring rotation
        for(File file : files) {
            // Stays 0 for files that are not writable, not JPEG, or whose suggestion throws, so
            // those files are left out of the dialog.
            int rotation = 0;

            if(file.canWrite() && FileUtils.isJpeg(file)) {
                try {
                    LosslessRotator rotator = new LosslessRotator(file);
                    rotator.configure(2, true);
                    rotation = rotator.getSuggestedRotation();
                }
                catch(RotationException ex) {
                    logger.log(Level.WARNING, "An error occured while determing suggested rotation: " + ex.getMessage(), ex);
                }

                if(rotation > 0) {
                    // Each row holds Boolean.TRUE, the file and the suggested rotation, in that
                    // order, for example TRUE, photo.jpg, 90; AutoRotateDialog receives this list.
                    ArrayList imageInfo = new ArrayList(3);
                    imageInfo.add(Boolean.TRUE);
                    imageInfo.add(file);
                    imageInfo.add(new Integer(rotation));
                    rotated.add(imageInfo);
                }
            }
        }

        // Hidden before either dialog opens, so the message or the chooser is not covered.
        MainFrame.glassPane.setVisible(false);

        if(rotated.size() == 0) {
            JOptionPane.showMessageDialog(this, "No photos requiring rotation were found.  If you are having difficulty, remember\n" +
                                          "that your camera must have an orientation feature for Smart Rotation to work.");
        }
        else {
            //let the user choose the files to rotate
            AutoRotateDialog dialog = new AutoRotateDialog(rotated);
            dialog.setVisible(true);
            final ArrayList filesToRotate = dialog.getFilesToRotate();

            if(filesToRotate.size() > 0) {
                MainFrame.glassPane.setVisible(true);

                //rotate files
                new BackgroundTask() {
                    // Starts false and takes only rotateLossless's result, so an exception from
                    // rotateLossless leaves it false and shows the error in onDone.
                    boolean rotated = false;

                    @Override
                    public Object doInBackground() {
                        try {
                            rotated = rotateLossless(filesToRotate);
                        }
                        catch(Exception e)  {
                            logger.log(Level.SEVERE, "Unable to rotate photos: " + e.getMessage(), e);
                        }

                        return null;
                    }

                    @Override
                    public void onDone() {
                        // Reloads the rotated entries in the current view so they show their new
                        // orientation.
                        setFiles(filesToRotate);
                        MainFrame.glassPane.setVisible(false);

                        if(!rotated) {
                            FileUtils.showError(BGalleryMain.frame, "An error occured while rotating image(s).");
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Saves the current view's files and selection, clears it, picks the new view, and repopulates
     * it with the saved state.
     */
    private void switchView(String name)
    {
        //preserve files and selection of the current view
        checkedFiles = getSelectedFiles(false);
        allFiles = currentView.getAllFiles();
        selectedFile = currentView.getSelectedFile();

        if(currentView != null) {
            currentView.clear();
        }

        // Small and large modes share thumbnailView and differ only in cell size.
        if(name.equals(FILES_VIEW_SMALL.getCommand()) || name.equals(FILES_VIEW_LARGE.getCommand())) {
            if(name.equals(FILES_VIEW_SMALL.getCommand())) {
                thumbnailView.setCellSize(DEFAULT_THUMBNAIL_SIZE);
            }
            else if(name.equals(FILES_VIEW_LARGE.getCommand())) {
                thumbnailView.setCellSize(LARGE_THUMBNAIL_SIZE);
            }

            currentView = thumbnailView;
        }
        else if(name.equals(FILES_VIEW_DETAILS.getCommand())) {
            currentView = listView;
        }
        else if(name.equals(FILES_VIEW_SINGLE.getCommand())) {
            currentView = singleView;
        }

        // displayFile populates later through invokeLater, so the content panel below is already
        // swapped in when populate runs.
        refreshView(true);
        toolBarPanel.setContent(currentView);
        validate();
        repaint();
    }

    /**
     * With keepSelection false, displayFile drops the preserved checked, all and selected state
     * before populating.
     */
    private void refreshView(boolean keepSelection)
    {
        displayFile(getSelectedFile(), keepSelection); //may not have selection yet
    }

    /**
     * Runs on the event thread through invokeLater. With a null file it only clears details and
     * updates status, leaving the view and tree as they are.
     */
    private void displayFile(final File file, final boolean keep)
    {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if(!keep) {
                    checkedFiles = null;
                    allFiles = null;
                    selectedFile = null;
                }

                //clear files
                detailsPanel.clear();

                if(file != null) {
                    currentView.setVisible(true);

                    //populate view, passing the preserved files and selection
                    currentView.populate(file, allFiles, checkedFiles, selectedFile);

                    //prevent event listener from being notified (we are controlling it!)
                    folderTree.removeTreeSelectionListener(treeListener);

                    //select the folder in the tree and make it visible
                    if(currentView.getAllFiles().size() > 0) {
                        TreePath path = folderModel.treePathFor(file);
                        folderTree.expandPath(path);
                        folderTree.setSelectionPath(path);
                    }
                    else {
                        folderTree.setSelectionPath(null);
                    }

                    //add back event listener
                    folderTree.addTreeSelectionListener(treeListener);
                }

                updateStatus();
            }
        });
    }

    /**
     * Force view to browse folder
     */
    private void loadFile(File file)
    {
        checkedFiles = null;
        allFiles = null;
        selectedFile = null;
        detailsPanel.clear(); //clear files
        currentView.setVisible(true);
        currentView.populate(file, allFiles, checkedFiles, selectedFile);
        updateStatus();
    }

    void showDetails(File file)
    {
        if(file != null) {
            // The cast requires a MediaFile; passing a plain File would throw ClassCastException.
            detailsPanel.showFile((MediaFile)file);
        }
        else {
            //clear files
            detailsPanel.clear();
        }
    }

    /**
     * Returns the checked files of the current view
     */
    public ArrayList<File> getSelectedFiles(boolean checkLicense)
    {
        //get checked files in main view port
        ArrayList<File> files = currentView.getCheckedFiles();

        //enforce photo limit for unlicensed copies
        if(checkLicense && Registration.key == null) {
            JOptionPane.showMessageDialog(BGalleryMain.frame, PACKED_TEXT_ONE);
            files = FileUtils.limitFiles(files, 8);
        }

        return files;
    }

    /**
     * Deletes the selected photo after confirming with user
     */
    void deleteSelected()
    {
        ArrayList<File> deletedFiles = new ArrayList<File>();
        // Snapshots of checked and all files are stored in the fields so deleted entries can be
        // dropped from them below.
        checkedFiles = currentView.getCheckedFiles();
        allFiles = currentView.getAllFiles();

        //confirm deletion
        ArrayList<File> files = currentView.getSelectedFiles();

        if(files.size() == 0) {
            return;
        }

        String msg = "Multiple files will be permanently deleted.  Continue?";

        if(files.size() == 1) {
            String fileName = files.get(0).getName();
            msg = "'" + fileName + "' will be permanently deleted.  Continue?";
        }

        int response = JOptionPane.showConfirmDialog(frame, msg, "Confirm", JOptionPane.YES_NO_OPTION);

        if(response != JOptionPane.YES_OPTION) {
            return;
        }

        for(File file : files) {
            //delete files selected in thumbnail view
            if(!file.delete()) {
                FileUtils.showError(BGalleryMain.frame, "'" + file.getName() + "' could not be deleted.");

                // Stops at the first failure: with three files and the second failing, the first
                // is gone, the third is untouched, and removeFiles receives only the first.
                break;
            }
            else {
                checkedFiles.remove(file);
                allFiles.remove(file);
                deletedFiles.add(file);
            }
        }

        currentView.removeFiles(deletedFiles);
        updateStatus();
    }

    public void showSingleView()
    {
        // doClick selects the single-view toggle and fires its listener, which switches views
        // through invokeLater.
        singleButton.doClick();
    }

    /**
     * Tries a lossless JPEG rotation (270 for left, 90 for right) and falls back to a confirmed
     * pixel rotation through JAI. Returns false only when the user declines that fallback.
     */
    public boolean rotateSelected(String cmd) throws Exception
    {
        boolean rotate = true;
        boolean rotateLossless = false;

        //get selected photo, see if can be rotated lossless
        File file = currentView.getSelectedFile();
        // Built for every file, but it is used only when the file is a JPEG.
        LosslessRotator rotator = new LosslessRotator(file);

        if(FileUtils.isJpeg(file)) {
            rotator.configure(2, true);
            int rotation = 270;

            if(cmd.equals(FILES_ROTATE_RIGHT.getCommand())) {
                rotation = 90;
            }

            // The degrees are turned into the rotator's code first; a check result of zero is
            // taken to mean lossless rotation is possible.
            int result = rotator.checkRotation(rotator.toRotationCode(rotation), null);

            if(result == 0) {
                rotateLossless = true;
            }
        }

        if(rotateLossless) {
            try {
                rotator.configure(3, true);

                int degrees = 270;

                if(cmd.equals(FILES_ROTATE_RIGHT.getCommand())) {
                    degrees = 90;
                }

                rotator.rotate(degrees);
            }
            catch(RotationException e) {
                // The failure is only logged; the method still reloads the file and returns true.
                logger.log(Level.SEVERE, "An error occured during lossless rotation: " + e.getMessage(), e);
            }
        }
        else {
            //confirm user wants to rotate, this operations could take a while
            int response = JOptionPane.showConfirmDialog(frame, "The selected image cannot be rotated losslessly.  Continue with standard rotation?",
                                                         "Confirm", JOptionPane.YES_NO_OPTION);

            if(response != JOptionPane.YES_OPTION) {
                return false;
            }

            // "fileload" reads the image, and "Transpose" turns it with ROTATE_90 for right or
            // ROTATE_270 for left.
            PlanarImage src = JAI.create("fileload", file.getAbsolutePath());
            PlanarImage dest = JAI.create("Transpose", src,	cmd.equals(FILES_ROTATE_RIGHT.getCommand())
                                         ? TransposeDescriptor.ROTATE_90 : TransposeDescriptor.ROTATE_270);
            // JAI evaluates operations lazily; getData forces the rotated pixels to be computed
            // before the same file is written over.
            dest.getData();

            if(FileUtils.isJpeg(file)) {
                // Both branches write back to the same file: JPEGs through saveJpeg with 85f,
                // other types through saveImage.
                ImageHelper.saveJpeg(dest, 85f, file);
            }
            else {
                ImageHelper.saveImage(dest, file);
            }
        }

        //update icon and other info
        if(rotate) {
            // Refreshes the view's entry for the file and the details pane.
            currentView.reloadFile(file);
            showDetails(file);
        }

        return rotate;
    }

    /**
     * Runs the rename dialog, checks every rename with renameAll(files, true), and performs them
     * only if that check passes.
     */
    public void showEditDialog()
    {
        RenameDialog dialog = new RenameDialog(frame);
        dialog.setVisible(true);

        if(dialog.isCancelled()) {
            return;
        }

        //get selected files
        ArrayList files = getSelectedFiles(true); //checks license
        RenameHelper helper = dialog.getHelper();
        // The dialog is disposed only after its helper has been taken, since the helper is used
        // below.
        dialog.dispose();

        //confirm files can be renamed
        if(!helper.renameAll(files, true)) {
            FileUtils.showError(frame, helper.getErrorMessage());
        }
        else {
            helper.renameAll(files, false);
            helper.saveSettings();
            // Passes false because the preserved file lists would still hold the old names.
            refreshView(false);
        }
    }

    /**
     * Rebuilds the filter from prefs.getNonThumbnailTypes on each call, so getFileFilter picks up
     * preference changes.
     */
    public void initFileFilter()
    {
        fileFilter = new ExtensionFilter(prefs.getNonThumbnailTypes());
    }

    public FileFilter getFileFilter()
    {
        initFileFilter();

        return fileFilter;
    }

    /**
     * Rejects directories, accepts every file when the list is null, and otherwise keeps a file
     * only if its lowercased last extension, dot included, is in the list. "IMG.Photo.JPG" gives
     * ".jpg"; names with no dot or a leading dot, such as ".profile", are rejected.
     */
    class ExtensionFilter implements FileFilter
    {
        private ArrayList<String> extensions;

        ExtensionFilter(ArrayList<String> extensions)
        {
            this.extensions = extensions;
        }

        @Override
        public boolean accept(File file)
        {
            if(file.isDirectory()) {
                return false;
            }
            else if(extensions == null) {
                return true;
            }

            String fileName = file.getName();
            String extension = "";

            if(fileName.indexOf('.') > 0) {
                int pos = fileName.lastIndexOf('.');
                extension = fileName.substring(pos).toLowerCase();

                if(!extensions.contains(extension)) {
                    return false;
                }

                return true;
            }

            return false;
        }
    }

    /**
     * Recounts files, sizes and selection state, enables or disables actions to match, and
     * refreshes the details pane; it is called after nearly every change.
     */
    public void updateStatus()
    {
        //get checked/selected files
        ArrayList<File> selectedFiles = currentView.getSelectedFiles();
        ArrayList<File> checkedFiles = currentView.getCheckedFiles();
        String sizeKbHuman = "";

        //get statistics
        long picSize = 0L;

        for(File file : checkedFiles) {
            picSize += file.length();
        }

        // picSize / 1024 is long division, so sizeKb holds whole kilobytes: 1,500,000 bytes gives
        // 1464, and anything under 1024 bytes gives 0.
        double sizeKb = picSize / 1024;

        if(sizeKb == 0) {
            sizeKbHuman = "0 KB";
        }
        else if(sizeKb > 1000) {
            NumberFormat format = NumberFormat.getInstance();
            format.setMaximumFractionDigits(1);
            sizeKbHuman = format.format((sizeKb / 1024)) + " MB";
        }
        else {
            NumberFormat format = NumberFormat.getInstance();
            format.setMaximumFractionDigits(0);
            sizeKbHuman = format.format(sizeKb) + " KB";
        }

        int checked = checkedFiles.size();
        int selected = 0;
        int loadedPhotos = currentView.getAllFiles().size();
        // The file count goes to the frame's status bar through onMessage, while the checked count
        // and size go into the panel title.
        String fileMessage = loadedPhotos + " files(s)";
        onMessage(fileMessage);
        toolBarPanel.setTitle(checked + " flagged file(s), " + sizeKbHuman);

        //determine if any of the files selected are read only
        boolean readOnly = false;
 
        // Any single read-only selected file disables rotate and delete for the whole selection.
        if(selectedFiles != null) {
            selected = selectedFiles.size();

            for(File file : selectedFiles) {
                if(!file.canWrite()) {
                    readOnly = true;
                    break;
                }
            }
        }

        //special status logic (rotate, edit control) for single image
        boolean isImage = true;

        // The || short-circuits, so get(0) runs only when exactly one file is selected.
        if(selected != 1 || !prefs.getFileType(selectedFiles.get(0).getName()).equals("image")) {
            isImage = false;
        }

        //toggle actions that require on or more pictures selected/checked
        frame.setActionEnabled(SMART_RENAME, checked > 0); //edit
        frame.setActionEnabled(SMART_ROTATE, checked > 0); //smart rotate
        frame.setActionEnabled(IMPORT_INTO_ALBUM, checked > 0 && frame.hasGallery()); //import
        frame.setActionEnabled(FILES_FLAG_ALL, loadedPhotos > 0); //flag all
        frame.setActionEnabled(FILES_CLEAR_ALL, checked > 0); //unflag all
        frame.setActionEnabled(FILES_SELECT_ALL, loadedPhotos > 0); //select all
        frame.setActionEnabled(FILES_SELECT_NONE, selected > 0); //select none
        frame.setActionEnabled(FILES_FLAG_SELECTED, selected > 0); //flag selected
        frame.setActionEnabled(FILES_CLEAR_SELECTED, selected > 0); //unflag selected

        //rotation requires a single writable image
        frame.setActionEnabled(FILES_ROTATE_LEFT, (selected == 1 && isImage && !readOnly));
        frame.setActionEnabled(FILES_ROTATE_RIGHT, (selected == 1 && isImage && !readOnly));
        frame.setActionEnabled(FILES_DELETE, (selected > 0 && !readOnly)); //delete

        //toggle actions based on select state
        frame.setActionEnabled(FILES_DELETE_FAVORITE, folderTree.isFavoritesSelected());

        //show image info selection count is 1
        if(selected == 1) {
            showDetails(selectedFiles.get(0));
        }
        else {
            showDetails(null);
        }
    }

    /**
     * Applies one enabled state to the popup, the file toolbar and the location toolbar together.
     */
    public void setActionsEnabled(ActionSpec action, boolean enable)
    {
        popupMenu.setItemEnabled(action, enable);
        fileToolBar.setButtonEnabled(action, enable);
        locationToolBar.setButtonEnabled(action, enable);
    }

    public JPopupMenu getPopupMenu()
    {
        return popupMenu;
    }

    /**
     * Determines if a file has been selected in the current view
     *
     *
     * @return if photo has been selected
     */
    public boolean hasSelection()
    {
        // Counts checked files without the registration limit, so no message is shown.
        return getSelectedFiles(false).size() > 0;
    }

    /**
     * Reloads the given files in the current view
     *
     * @param files list of photos to reload
     */
    public void setFiles(ArrayList<File> files)
    {
        // Asks the current view to reload these entries, used after rotation so changed images
        // redraw.
        currentView.reloadFiles(files);
    }

    @Override
    public void onStart()
    {
        // Puts back the last status message when the workspace becomes active again.
        frame.setStatus(statusText);
    }

    @Override
    public void onStop()
    {
        //not implemented
    }

    /**
     * Performs a lossless rotation of list of files.
     *
     * @param files list of files to rotate
     */
    private boolean rotateLossless(ArrayList<File> files)
    {
        int count = 0;
        boolean rotated = true;

        ProgressMonitor monitor = new ProgressMonitor(this, "Rotating photos, please wait...", null, 0, files.size());

        for(File file : files) {
            if(monitor.isCanceled()) {
                break;
            }

            LosslessRotator rotator = new LosslessRotator(file);
            
            try {
                rotator.configure(3, true);
                rotator.applyRotation();
                ++count;
                // count rises only on success, so failed files leave the progress short of the
                // maximum.
                monitor.setProgress(count);
            }
            catch(Exception ex) {
                logger.log(Level.SEVERE, "An error occured during lossless rotation: " + ex.getMessage(), ex);
                rotated = false;
            }
        }

        return rotated;
    }

    @Override
    public void onMessage(String text)
    {
        // Stored so onStart can show it again after the workspace is left and reopened.
        statusText = text;
        frame.setStatus(statusText);
    }

    //persist preferences for this panel
    @Override
    public void refresh()
    {
        // Writes both divider positions in pixels and the abridged state under the keys that
        // construction reads.
        prefs.setPropertyInt(prefix + "splitMainDividerLoc", mainSplitPane.getDividerLocation());
        prefs.setPropertyInt(prefix + "splitLeftDividerLoc", leftSplitPane.getDividerLocation());
        prefs.setPropertyBool(prefix + "abridgedDetails", abridgedToggle.isSelected());
    }

    /**
     * Reacts to path bar changes only while ignoreEvents is false and only for events of type 0.
     */
    class PathBarListener implements PathListener
    {
        @Override
        public void pathChanged(PathEvent e) {
            if(ignoreEvents) {
                return;
            }

            if(e.getType() == 0) {
                PathItem[] views = (PathItem[])e.getPath();
                // refreshView reads the bar's rightmost item through getSelectedFile, and passes
                // false so the preserved files and selection are dropped.
                refreshView(false);
            }
        }
    }
}
