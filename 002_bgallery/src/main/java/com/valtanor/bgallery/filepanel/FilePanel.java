package com.valtanor.bgallery.filepanel;

import com.valtanor.bgallery.AutoRotateDialog;
import com.valtanor.bgallery.BGalleryMain;
import com.valtanor.bgallery.BasePanel;
import com.valtanor.bgallery.MainFrame;
import com.valtanor.bgallery.filepanel.media.MediaFile;
import com.valtanor.bgallery.imaging.ImageRotator;
import com.valtanor.util.GalleryFiles;
import com.valtanor.util.MetadataManager;
import com.uikit.component.ScrollPaneFactory;
import com.uikit.panel.TitledPanel;
import com.valtanor.ui.ActionPopupMenu;
import com.valtanor.ui.ActionToolBar;
import com.valtanor.ui.IconManager;
import com.valtanor.ui.PanelStyle;
import com.valtanor.ui.Task2;
import com.valtanor.ui.ToolButton;
import com.valtanor.ui.UiAction;

import explorer.file.tree.folder.FolderTree;
import media.metadata.jpeg.MetadataException;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.operator.TransposeDescriptor;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileSystemView;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Import workspace: folder tree, file views and the file operations on them.
 */
public class FilePanel extends BasePanel {

    private static Logger LOG = Logger.getLogger("Import Workspace");

    /* action command for button and menu clicks */
    private final String userLocationCommand = "FT_GO_USER_LOCATION";

    /* action command generated from combo box */
    private final String historyCommand = "FT_GO_HISTORY";

    /**
     * The main split pane
     */
    private JSplitPane mainSplit = null;

    /**
     * The left split pane
     */
    private JSplitPane leftSplit = null;

    /**
     * The folder tree
     */
    private FolderTree folderTree = new FolderTree();

    /**
     * The current view panel to display.
     *
     * @see #defaultView
     * @see #tagView
     */
    private FileView currentView;

    /**
     * The tag view panel, also used for the camera view.
     */
    private TagView tagView;

    /**
     * The default view panel
     */
    private ListViewPanel defaultView;

    /**
     * The trash view
     */
    private TrashView trashView;

    /**
     * The content area panel holding the view toolbars and the current view
     */
    private TitledPanel toolbarPanel = null;

    /**
     * The details panel of MediaFile objects
     */
    private DetailsPanel detailsPanel = new DetailsPanel();

    /**
     * The parent frame for file panel
     */
    private MainFrame mainFrame;

    /** Filter accepting the configured file extensions
     */
    private FileFilter fileFilter;

    /**
     * The location combo box
     */
    private JComboBox locationBox;

    /**
     * The edit toolbar
     */
    private ActionToolBar editToolbar;

    /**
     * The popup menu holding the edit actions
     */
    private ActionPopupMenu popupMenu = new ActionPopupMenu();

    /**
     * This holds the last displayed path
     */
    private String lastPath = "";

    /**
     * Files kept across a view switch or reload
     */
    private ArrayList<File> selectedFiles = null;

    /**
     * The file kept across a view switch or reload
     */
    private File currentFile = null;

    /**
     * Files of the view kept across a view switch or reload
     */
    private ArrayList<File> flaggedFiles = null;

    /** The toggleState Variable, this is used to decide whether to select or deselect all files
     *  for toggle buttons
     */
    private boolean toggleState = false;

    /** The statusText Variable - This is used for displaying text in the status bar
     */
    private String statusText = "";

    /** The browseViewButton Variable
     * This is used for the Browse toggle button
     */
    private JToggleButton browseViewButton;

    /** The tagViewButton Variable  for the Tag View Button
     * */
    private JToggleButton tagViewButton;

    /** The sortViewButton Variable for the camera view
     *  */
    private JToggleButton sortViewButton;

    /** The trashViewButton Variable for the Trash button
     */
    private JToggleButton trashViewButton;

    /** The abridgedButton Variable
     */
    private JToggleButton abridgedButton = null;

    /* keeps the view buttons exclusive */
    private ButtonGroup viewGroup = new ButtonGroup();

    /* prefix of the layout settings keys */
    private static String settingsPrefix = "FilePanel.";

    /** 
     * The constructor for the instance of FilePanel,
     * accepts the mainFrame object as a reference to use
     * for getting/displaying state for the application
     * 
     * @param m_frame - reference to the parent frame (MainFrame object)
     */
    public FilePanel(MainFrame m_frame) {
        super();
        mainFrame = m_frame;
        // Build failures are logged, not thrown, so the panel may be left partly built.
        // loadExtensions runs only after buildUi succeeds.
        try {
            buildUi();

            loadExtensions();
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "An error occured while building Import Workspace: " + e.getMessage(), e);
        }
    }

    private void buildUi() throws Exception {
        this.setLayout(new BorderLayout());
        this.setBorder(BorderFactory.createEmptyBorder(1, 3, 2, 3));

        // The views are created before the toolbars and the tree listener, which switch and reload
        // them.
        tagView = new TagView(this);
        defaultView = new ListViewPanel(this);
        trashView = new TrashView(this);

        locationBox = new JComboBox(new RecentDirectoriesModel());
        locationBox.setActionCommand(historyCommand);
        locationBox.addActionListener(this);
        locationBox.setEditable(true);

        ActionToolBar m_toolbar = new ActionToolBar(PanelStyle.DEFAULT);
        m_toolbar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        JLabel label1 = new JLabel("Location:");

        ToolButton m_button = new ToolButton(IconManager.getInstance().getIcon("go"), "Go", true);
        m_button.setActionCommand(userLocationCommand);
        m_button.addActionListener(this);

        m_toolbar.add(label1);
        m_toolbar.addSpacer();
        m_toolbar.add(locationBox);
        m_toolbar.addSpacer();
        m_toolbar.add(m_button);
        m_toolbar.addSpacer();
        m_toolbar.addSpacer();

        this.add(m_toolbar, BorderLayout.NORTH);

        /*  left panel of the split pane */

        mainSplit = ScrollPaneFactory.createSplitPane(JSplitPane.HORIZONTAL_SPLIT, createLeftPane(), createToolbars(), 0);
        restoreDividerLocation(mainSplit, settingsPrefix + "splitMainDividerLoc", 0.25);
        this.add(mainSplit, BorderLayout.CENTER);

        // popup installation
        installPopupActions();
    }

    private JComponent createLeftPane() {
        TitledPanel treePanel = new TitledPanel("Folders");
        // create the tree

        folderTree.addTreeSelectionListener(
            new TreeSelectionListener() {
                public void valueChanged(TreeSelectionEvent m_vent) {
                    // reload the files of the current panel
                    reloadFiles(false);
                }
            });

        // add the tree to the scroll pane
        JScrollPane treeScroll = ScrollPaneFactory.createScrollPane(folderTree);
        treeScroll.getViewport().setBackground(folderTree.getBackground());

        treePanel.add(treeScroll);

        TitledPanel detailPanel = new TitledPanel("Details");
        ActionToolBar detailToolbar = new ActionToolBar(PanelStyle.DEFAULT);
        detailPanel.setToolBar(detailToolbar);
        detailToolbar.addSpacer();

        // The abridged state defaults to true and is written back by saveLayout.
        boolean abridged = settings.getBoolean(settingsPrefix + "abridgedDetails", true);
        abridgedButton = detailToolbar.addToggleButton(this, abridgedAction, abridged, false);
        detailsPanel.setAbridged(abridged);
        detailToolbar.addSpacer();

        detailPanel.setContent(detailsPanel);

        leftSplit = ScrollPaneFactory.createSplitPane(JSplitPane.VERTICAL_SPLIT, treePanel, detailPanel, 0);
        restoreDividerLocation(leftSplit, settingsPrefix + "splitLeftDividerLoc", 0.62);
        return leftSplit;
    }

    private JComponent createToolbars() {
        // set up content panel and toolbar
        toolbarPanel = new TitledPanel("");
        ActionToolBar viewToolbar = new ActionToolBar(PanelStyle.DEFAULT);

        // View switches are posted with invokeLater, so switchView runs after the toggle button
        // event has been handled.
        ActionListener modelListener = new ActionListener() {
            public void actionPerformed(ActionEvent m_vent) {
                SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            switchView(m_vent.getActionCommand());
                        }
                    });
            }
        };

        viewToolbar.addSpacer();
        viewToolbar.addButton(this, checkSelectionAction);
        viewToolbar.addButton(this, checkAllAction);
        viewToolbar.addSpacer();
        browseViewButton = viewToolbar.addToggleButton(modelListener, browseViewAction, false, false);
        tagViewButton = viewToolbar.addToggleButton(modelListener, tagViewAction, false, false);
        sortViewButton = viewToolbar.addToggleButton(modelListener, cameraViewAction, false, false);
        trashViewButton = viewToolbar.addToggleButton(modelListener, trashViewAction, false, false);
        viewToolbar.addSpacer();
        // The group keeps exactly one view button selected.
        viewGroup.add(browseViewButton);
        viewGroup.add(tagViewButton);
        viewGroup.add(sortViewButton);
        viewGroup.add(trashViewButton);

        // set the toolbar
        toolbarPanel.setToolBar(viewToolbar);

        // create edit toolbar
        editToolbar = new ActionToolBar(PanelStyle.EDIT);
        editToolbar.addSpacer();
        editToolbar.addEditButton(this, importAction, true);
        editToolbar.addEditButton(this, copyMoveAction, true);
        editToolbar.addEditButton(this, autoRotateAction, true);
        editToolbar.addEditButton(this, rotateLeftAction, true);
        editToolbar.addEditButton(this, rotateRightAction, true);
        editToolbar.addEditButton(this, deleteAction, true);
        toolbarPanel.setFooter(editToolbar);

        return toolbarPanel;
    }

    /**
     * Resets the view to the default view
     */
    public void resetView() {
        if (locationBox.getItemCount() > 0) {
            locationBox.setSelectedIndex(0);
        }

        // The view buttons take the toggle models of their actions, and the browse view becomes
        // current.
        browseViewButton.setModel(browseViewAction.getToggleModel());
        tagViewButton.setModel(tagViewAction.getToggleModel());
        sortViewButton.setModel(cameraViewAction.getToggleModel());
        trashViewButton.setModel(trashViewAction.getToggleModel());

        currentView = defaultView;
        toolbarPanel.add(currentView);
    }

    /**
     * Installs the rotate and delete actions in the popup menu
     */
    public void installPopupActions() {
        popupMenu.addItem(this, rotateLeftAction);
        popupMenu.addItem(this, rotateRightAction);
        popupMenu.addItem(this, deleteAction);
    }

    /**
     * Handles the toolbar, menu and location box commands.
     *
     * @param m_vent an <code>ActionEvent</code> value
     */
    public void actionPerformed(final ActionEvent m_vent) {
        String actionCommand = m_vent.getActionCommand();

        if (actionCommand.equals(copyMoveAction.getCommand())) {
            mainFrame.glassPane.setVisible(true);

            copyOrMoveFiles();

            mainFrame.glassPane.setVisible(false);
        } else if (actionCommand.equals(autoRotateAction.getCommand())) {
            // auto rotation suggestions
            suggestRotations();
        } else if (actionCommand.equals(importAction.getCommand())) {
            ArrayList m_list = getSelectedFiles(true);

            if (settings.getSortOrder().equals("filename")) {
                GalleryFiles.sortByName(m_list);
            } else {
                GalleryFiles.sortByDate(m_list);
            }

            mainFrame.importFiles(m_list, true);
        } else if (actionCommand.equals(checkAllAction.getCommand())) {
            // One toggleState is shared by check-all and check-selection. It starts false, so the
            // first button press unchecks and the next one checks. Popup items always check.
            if (m_vent.getSource() instanceof JButton) {
                // this came from a button press
                currentView.setAllChecked(toggleState);

                // invert toggle state
                toggleState = !toggleState;
            } else {
                // came from popup menu
                currentView.setAllChecked(true);
            }
            updateStatus();
        } else if (actionCommand.equals(checkSelectionAction.getCommand())) {
            if (m_vent.getSource() instanceof JButton) {
                // this came from a button press
                currentView.setSelectionChecked(toggleState);

                // invert toggle state
                toggleState = !toggleState;
            } else {
                // came from popup menu
                currentView.setSelectionChecked(true);
            }
            updateStatus();
        } else if (actionCommand.equals(uncheckSelectionAction.getCommand())) {
            currentView.setSelectionChecked(false);
            updateStatus();
        } else if (actionCommand.equals(uncheckAllAction.getCommand())) {
            currentView.setAllChecked(false);
            updateStatus();
        } else if (actionCommand.equals(selectAllAction.getCommand())) {
            currentView.setAllSelected(true);
            updateStatus();
        } else if (actionCommand.equals(selectNoneAction.getCommand())) {
            currentView.setAllSelected(false);
            updateStatus();
        } else if (actionCommand.equals(refreshTreeAction.getCommand())) {
            // reload the tree for current selected folder
            File selected = folderTree.getSelectedFolder();
            // The selected folder is read before reload so it can be selected again, expanded and
            // scrolled into view.
            folderTree.reload();
            if (selected != null) {
                // we re-select the current folder
                folderTree.selectFolder(selected);
                folderTree.expandPath(folderTree.getSelectionPath());
                folderTree.scrollPathToVisible(folderTree.getSelectionPath());
            }
        } else if (actionCommand.equals(deleteAction.getCommand())) {
            // delete files
            deleteSelected();
        } else if (actionCommand.equals(rotateLeftAction.getCommand()) || actionCommand.equals(rotateRightAction.getCommand())) {
            // show the glass pane
            try {
                mainFrame.glassPane.setVisible(true);

                rotatePhoto(actionCommand);
            } catch (Exception e) {
                LOG.log(Level.WARNING, "An error occured while rotating photo: " + e.getMessage(), e);
            } finally {
                mainFrame.glassPane.setVisible(false);
            }
        } else if (actionCommand.equals(historyCommand)) {
            // get location from history
            String m_path = (String) locationBox.getSelectedItem();
            // Comparing with lastPath stops a loop. reloadFiles sets lastPath, and
            // addRecentDirectory calls setSelectedIndex(0), which fires this command again for the
            // folder already shown.
            if (!m_path.equals(lastPath)) {
                File folder = new File(m_path);
                if (folder.exists()) {
                    folderTree.selectFolder(folder);
                }
            }
        } else if (actionCommand.equals("comboBoxEdited")) {
            // get location typed into the box
            String m_path = (String) locationBox.getEditor().getItem();
            if (!m_path.equals(lastPath)) {
                File folder = new File(m_path);
                if (folder.exists()) {
                    folderTree.selectFolder(folder);
                }
            }
        } else if (actionCommand.equals(abridgedAction.getCommand())) {
            JToggleButton m_button = (JToggleButton) m_vent.getSource();
            detailsPanel.setAbridged(m_button.isSelected());
            updateStatus();
        }
    }

    private void suggestRotations() {
        // show the glass pane
        mainFrame.glassPane.setVisible(true);

        // get displayed files
        ArrayList m_list = getSelectedFiles(true);

        // function level variables
        int rotation;
        final ArrayList files = new ArrayList();
        ArrayList f_list;
        MetadataManager metadata;

        // iterate through each file and compute the suggestion
        for (Object aM_list : m_list) {
            File f = (File) aM_list;
            rotation = 0;
            // Only writable JPEGs are examined. A metadata failure leaves the rotation at 0, so
            // that file is not suggested.
            if (f.canWrite() && GalleryFiles.isJpeg(f)) {
                try {
                    metadata = new MetadataManager(f);
                    metadata.load(2, true);

                    rotation = metadata.getSuggestedRotation();
                } catch (MetadataException e) {
                    // could not compute the rotation, the file is skipped
                    LOG.log(Level.WARNING, "An error occured while determing suggested rotation: " + e.getMessage(), e);
                }
                // check
                if (rotation > 0) {
                    // add this to the suggested picture set
                    f_list = new ArrayList(3);
                    f_list.add(Boolean.TRUE);
                    f_list.add(f);
                    f_list.add(new Integer(rotation));
                    files.add(f_list);
                }
            }
        }

        // hide the glass pane
        mainFrame.glassPane.setVisible(false);

        if (files.size() == 0) {
            JOptionPane.showMessageDialog(
                this,
                "No photos requiring rotation were found.  If you are having " +
                "difficulty, remember" + "\n" +
                "that your camera must have an orientation feature for Smart Rotation to work.");
        } else {
            // got our data - show the suggestion dialog
            AutoRotateDialog dialog = new AutoRotateDialog(files);
            dialog.setVisible(true);

            // files confirmed in the dialog
            ArrayList files2 = dialog.getFilesToProcess();
            if (files2.size() > 0) {
                // do the processing
                mainFrame.glassPane.setVisible(true);

                final ArrayList files3 = files2;
                // construct performs the rotation and records the result in succeeded. finished
                // then restores the selection, hides the glass pane and reports failure.
                new Task2() {
                    boolean succeeded = false;

                    @Override
                    public Object construct() {
                        try {
                            // do the rotation
                            succeeded = rotateFilesLossless(files3);
                        } catch (Exception e) {
                            LOG.log(Level.SEVERE, "Unable to rotate photos: " + e.getMessage(), e);
                        }

                        return null;
                    }

                    // Executes in event dispatch thread
                    @Override
                    public void finished() {
                        setSelectedFiles(files3);

                        mainFrame.glassPane.setVisible(false);

                        if (!succeeded) {
                            GalleryFiles.showError(
                                BGalleryMain.frame,
                                "An error occured while rotating image(s).");
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Called by acceleration key - refresh the current view
     */
    public void refresh() {
        reloadFiles(false);
    }

    /**
     * Switches to the view belonging to the given command.
     *
     * @param s_cmd the view command
     */
    private void switchView(String s_cmd) {
        // The kept lists are read from the outgoing view before it is deactivated.
        // reloadFiles(true) then hands them to the new view, so checks, selection and focus
        // survive the switch.
        selectedFiles = getSelectedFiles(false);
        flaggedFiles = currentView.getFiles();
        currentFile = currentView.getFocusedFile();

        if (currentView != null) {
            currentView.deactivate();
        }

        // Tag and camera view share the tagView instance and differ only in the mode set here.
        if (s_cmd.equals(tagViewAction.getCommand()) || s_cmd.equals(cameraViewAction.getCommand())) {
            // either camera or tag view
            if (s_cmd.equals(tagViewAction.getCommand())) {
                tagView.setMode(tagMode);
            } else if (s_cmd.equals(cameraViewAction.getCommand())) {
                tagView.setMode(cameraMode);
            }

            currentView = tagView;
        } else if (s_cmd.equals(browseViewAction.getCommand())) {
            currentView = defaultView;
        } else if (s_cmd.equals(trashViewAction.getCommand())) {
            currentView = trashView;
        }

        // reload files, keep everything selected
        reloadFiles(true);

        // change the view to this newCard
        toolbarPanel.setContent(currentView);

        this.validate();
        this.repaint();
    }

    /**
     * Reloads the files of the selected folder into the current view.
     *
     * @param keepSelections whether the kept file lists are passed on to the view
     */
    private void reloadFiles(final boolean keepSelections) {
        // This runs later on the event dispatch thread, after the tree selection or the current
        // event has been handled.
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    // With keepSelections false the kept lists are cleared, so a folder change
                    // starts with nothing checked or selected.
                    if (!keepSelections) {
                        // reset stuff if it should not be kept
                        selectedFiles = null;
                        flaggedFiles = null;
                        currentFile = null;
                    }
                    detailsPanel.clear();

                    File folder =
                        (File) folderTree.getSelectedFolder();

                    if (folder != null) {
                        currentView.setVisible(true);
                        currentView.showFolder(folder, flaggedFiles,
                            selectedFiles, currentFile);

                        lastPath = folder.getAbsolutePath();

                        // Only folders that show at least one file enter the recent list. For an
                        // empty folder the editor shows the path, or the system display name when
                        // the folder is not on the file system.
                        if (currentView.getFiles().size() > 0) {
                            addRecentDirectory(folder);
                        } else {
                            FileSystemView fsv = FileSystemView.getFileSystemView();
                            if (fsv.isFileSystem(folder)) {
                                locationBox.getEditor().setItem(folder.getAbsolutePath());
                            } else {
                                locationBox.getEditor().setItem(fsv.getSystemDisplayName(folder));
                            }
                        }
                    }
                    // update buttons and stuff
                    updateStatus();
                }
            });
    }

    /**
     * Moves the directory to the top of the recent directories list.
     *
     * @param directory a <code>File</code> value
     */
    private void addRecentDirectory(File directory) {
        if (!directory.exists()) {
            return;
        }
        String value = directory.getAbsolutePath();

        // This expects a RecentDirectories element in the settings document.
        Element m_recentDirs = (Element) settings.getDocument().selectSingleNode("//RecentDirectories");

        // see if we have a duplicate
        Element fold = null;
        for (Object node : m_recentDirs.elements("directory")) {
            if (((Element) node).getText().equals(value)) {
                fold = (Element) node;
                break;
            }
        }
        if (fold != null) {
            // remove this node from the tree, it will be inserted at the beginning
            fold.detach();
        }

        // get directories
        List folders = m_recentDirs.elements("directory");
        int m_size = folders.size();

        ArrayList m_list = new ArrayList();

        // add header root
        fold = DocumentHelper.createElement("directory");
        fold.setText(value);
        m_list.add(fold);

        // insert data into array list
        for (int i = 0; i < m_size; i++) {
            fold = (Element) folders.get(i);
            // Every old entry is detached, even ones past the cap, so those are dropped from the
            // document.
            fold.detach();

            // keep at most ten entries
            if (m_list.size() < 10 && !fold.getText().equals(value)) {
                m_list.add(fold);
            }
        }

        // now create the new framework
        for (Object aM_list : m_list) {
            // Re-adding the entries in list order rebuilds RecentDirectories newest first.
            fold = (Element) aM_list;
            m_recentDirs.add(fold);
        }

        locationBox.setSelectedIndex(0);
        // The model reads the settings document on each call. updateUI makes the box show the
        // reordered list.
        locationBox.updateUI();
    }

    void updateDetails(File file) {
        if (file != null) {
            // The file passed here is cast to MediaFile, so views must pass MediaFile objects.
            detailsPanel.showFile((MediaFile) file);
        } else {
            detailsPanel.clear();
        }
    }

    /**
     * Gets the selectedFiles attribute of the FilePanel object
     *
     * @return The selectedFiles value
     */
    public ArrayList<File> getSelectedFiles(boolean checkForListSeperator) {
        // With checkForListSeperator true and no registration, the message is shown and at most
        // eight files are returned. Import, copy/move and auto-rotate pass true. View switching
        // and hasSelection pass false, so they never show the message.
        ArrayList files = currentView.getCheckedFiles();

        // without registration show the message and limit the list to eight files
        if (checkForListSeperator && ActionToolBar.registration == null) {
            JOptionPane.showMessageDialog(BGalleryMain.frame, fileLimitMessage);

            files = GalleryFiles.limit(files, 8);
        }

        return files;
    }

    /**
     * Job Method for deleting specified files.
     */
    void deleteSelected() {
        // Deletion acts on selected files, not checked ones. The kept lists are taken first so
        // reloadFiles(true) or the trash reload can restore the rest.
        selectedFiles = currentView.getCheckedFiles();
        flaggedFiles = currentView.getFiles();

        ArrayList m_list = currentView.getSelectedFiles();

        // With nothing selected, no confirmation is shown.
        if (m_list.size() == 0) {
            return;
        }

        String message = "Multiple files will be permanently deleted.  Continue?";
        if (m_list.size() == 1) {
            String file = ((File) m_list.get(0)).getName();
            message = "'" + file + "' will be permanently deleted.  Continue?";
        }

        if (JOptionPane.showConfirmDialog(mainFrame,
            message,
            "Confirm",
            JOptionPane.YES_NO_OPTION)
            != JOptionPane.YES_OPTION) {
            return;
        }

        // Deletion stops at the first file that cannot be removed. Files already deleted stay
        // deleted and are dropped from the kept lists.
        for (Object aM_list : m_list) {
            File f = (File) aM_list;
            if (!f.delete()) {
                GalleryFiles.showError(
                    BGalleryMain.frame,
                    "'" + f.getName() + "' could not be deleted.");
                break;
            } else {
                // must be removed from the kept lists to maintain the trash view list
                selectedFiles.remove(f);
                flaggedFiles.remove(f);
            }
        }

        if (currentView == trashView) {
            // reload trash view
            trashView.reload();
        } else {
            // update the current view
            reloadFiles(true);
        }
    }

    /**
     * This method is used to switch the object to the trash view
     */
    public void selectTrashView() {
        trashViewButton.doClick();
    }

    /**
     * Rotates the focused file, losslessly where possible.
     *
     * @param s_cmd the rotate command
     * @return a <code>boolean</code> value
     * @throws Exception if the image cannot be loaded or saved
     */
    public boolean rotatePhoto(String s_cmd) throws Exception {
        boolean success = true;
        boolean lossless = false;

        File file = currentView.getFocusedFile();

        MetadataManager metadataManager = new MetadataManager(file);

        if (GalleryFiles.isJpeg(file)) {
            metadataManager.load(2, true);

            // check whether the rotation can be done losslessly
            lossless = (metadataManager.checkTransform(metadataManager.getTransform(s_cmd.equals(rotateRightAction.getCommand()) ? 90 : 270),
                null) == 0);
        }

        if (lossless) {
            try {
                // reload everything with data
                metadataManager.load(3, true);

                metadataManager.rotate(s_cmd.equals(rotateRightAction.getCommand()) ? 90 : 270);
            } catch (MetadataException e) {
                LOG.log(Level.SEVERE, "An error occured during lossless rotation: " + e.getMessage(), e);
            }
        } else {
            // ask the user whether to rotate with loss
            if (JOptionPane.showConfirmDialog(mainFrame,
                "The selected image cannot be rotated losslessly.  Continue with standard rotation?",
                "Confirm",
                JOptionPane.YES_NO_OPTION)
                != JOptionPane.YES_OPTION) {
                return false;
            }

            // rotate the photo manually and save it
            PlanarImage input =
                JAI.create(
                    "fileload",
                    file.getAbsolutePath());
            PlanarImage op =
                JAI.create(
                    "Transpose",
                    input,
                    s_cmd.equals(rotateRightAction.getCommand()) ?
                        TransposeDescriptor.ROTATE_90 :
                        TransposeDescriptor.ROTATE_270);

            // getData forces the transposed image to be computed before saving writes over the
            // file it was loaded from.
            op.getData();

            //  save the image over file
            if (GalleryFiles.isJpeg(file)) {
                // A JPEG is re-encoded at quality 85. Other types are written by
                // ImageRotator.save.
                ImageRotator.saveJpeg(op, 85.0F, file);
            } else {
                ImageRotator.save(op, file);
            }
        }

        if (success) {
            // the rotation was successful, try updating the details
            currentView.refreshFile(file);

            updateDetails(file);
        }

        return success;
    }

    /**
     * Shows the copy/move dialog and copies or moves the selected files.
     */
    public void copyOrMoveFiles() {
        CopyMoveDialog copyDialog =
            new CopyMoveDialog(mainFrame);
        copyDialog.setVisible(true);

        if (copyDialog.isCancelled()) {
            return;
        }

        ArrayList m_list = getSelectedFiles(true);

        // The helper is taken before the dialog is disposed.
        RenameHelper m_helper = copyDialog.getHelper();

        // dispose of the dialog
        copyDialog.dispose();

        // perform a test run first
        if (!m_helper.process(m_list, true)) {
            GalleryFiles.showError(mainFrame, m_helper.getErrorMessage());
        } else {
            m_helper.process(m_list, false);
            m_helper.finish();

            reloadFiles(false);
        }
    }

    /**
     * Builds the file filter from the extensions in the settings.
     */
    public void loadExtensions() {
        // Each FileType/extension text in the settings becomes one entry of the filter.
        ArrayList m_list = new ArrayList(10);

        List nodes =
            settings.getDocument().selectNodes("//FileType/extension");
        for (Object node : nodes) {
            m_list.add(((Node) node).getText());
        }
        fileFilter = new ExtensionFilter(m_list);
    }

    /* reloads the extension filter before returning it */
    public FileFilter getFileFilter() {
        // The filter is rebuilt on every call, so extension changes in the settings take effect.
        loadExtensions();

        return fileFilter;
    }

    class ExtensionFilter implements FileFilter {
        private ArrayList<String> extensions;

        ExtensionFilter(ArrayList<String> extensions) {
            this.extensions = extensions;
        }

        public boolean accept(File file) {
            // Directories are never accepted, even when no extension list is set. A null list
            // accepts every plain file.
            if (file.isDirectory()) {
                return false;
            } else if (extensions == null) {
                return true;
            }

            String filename = file.getName();

            // compute extension
            int index = filename.indexOf('.');

            // Names without a dot, or whose first dot is the first character such as ".hidden",
            // are rejected.
            if (index > 0) {
                // The extension runs from the last dot and includes it, and is lowercased before
                // the lookup. So "photo.JPG" gives ".jpg" and "a.tar.gz" gives ".gz". Configured
                // extensions only match if they are stored lowercase with their leading dot.
                String extension = filename.substring(filename.lastIndexOf('.'));

                // compute file type
                if (!extensions.contains(extension.toLowerCase())) {
                    return false;
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Updates the status text and the enabled state of the actions of the main frame.
     */
    public void updateStatus() {
        ArrayList i_list = currentView.getSelectedFiles();
        ArrayList f_list = currentView.getCheckedFiles();

        long filesize = 0;
        for (Object aF_list : f_list) {
            File f = (File) aF_list;
            filesize += f.length();
        }
        // Both divisions by 1024 truncate to whole numbers first. 3,500,000 bytes gives 3417 KB,
        // which is over 1000, so the text is 3417 / 1024 = "3.3 MB". 500 bytes gives 0, so the
        // text is "0 KB".
        double filesize_d = filesize / 1024;

        String filesize_text = "";

        if (filesize_d == 0) {
            filesize_text = "0 KB";
        } else if (filesize_d > 1000) {
            filesize_d /= 1024;

            NumberFormat nf = NumberFormat.getInstance();
            nf.setMaximumFractionDigits(1);

            filesize_text = nf.format(filesize_d) + " MB";
        } else {
            NumberFormat nf = NumberFormat.getInstance();
            nf.setMaximumFractionDigits(0);

            filesize_text = nf.format(filesize_d) + " KB";
        }

        int f_count = f_list.size();

        int m_count = 0;

        // e_count is every file shown in the view, f_count is the checked files and m_count is the
        // selected files. The actions below are enabled from these counts.
        int e_count = currentView.getFiles().size();

        int size = 0;

        // update General view status info
        setStatusText(e_count + " files(s)");

        toolbarPanel.setStatus(
            f_count + " flagged file(s), " + filesize_text);

        boolean plainFiles = false;

        if (i_list != null) {
            m_count = i_list.size();

            // look for files that cannot be written
            for (Object aI_list : i_list) {
                if (!((File) aI_list).canWrite()) {
                    plainFiles = true;
                    break;
                }
            }
        }

        // m_count == 1 is tested first, so i_list.get(0) is only reached when exactly one file is
        // selected.
        boolean photoSelected =
            (m_count == 1 &&
                settings
                    .getFileType(((File) i_list.get(0)).getName())
                    .equals("image"));

        // set the buttons
        mainFrame.setActionEnabled(copyMoveAction, f_count > 0);
        mainFrame.setActionEnabled(autoRotateAction, f_count > 0);
        mainFrame.setActionEnabled(importAction, (f_count > 0) && mainFrame.hasGallery());

        mainFrame.setActionEnabled(checkAllAction, e_count > 0);
        mainFrame.setActionEnabled(uncheckAllAction, f_count > 0);

        mainFrame.setActionEnabled(selectAllAction, e_count > 0);
        mainFrame.setActionEnabled(selectNoneAction, m_count > 0);
        mainFrame.setActionEnabled(checkSelectionAction, m_count > 0);
        mainFrame.setActionEnabled(uncheckSelectionAction, m_count > 0);

        // Rotation needs exactly one selected image that can be written. A single read-only
        // selected file also disables delete.
        mainFrame.setActionEnabled(rotateLeftAction, m_count == 1 && photoSelected && !plainFiles);
        mainFrame.setActionEnabled(rotateRightAction, m_count == 1 && photoSelected && !plainFiles);

        mainFrame.setActionEnabled(deleteAction, m_count > 0 && !plainFiles);

        // Details are shown only when exactly one file is selected. Otherwise they are cleared.
        if (m_count == 1) {
            updateDetails((File) i_list.get(0));
        } else {
            updateDetails(null);
        }
    }

    /**
     * Sets the enabled state of the action in the edit toolbar and the popup menu
     */
    public void applyActionState(UiAction state, boolean enable) {
        popupMenu.setActionEnabled(state, enable);
        editToolbar.setActionEnabled(state, enable);
    }

    /**
     * Returns the popup menu holding the edit actions
     *
     * @return the popup menu object
     */
    public JPopupMenu getPopupMenu() {
        return popupMenu;
    }

    /**
     * Returns if any files are currently chosen
     *
     * @return a <code>boolean</code> value
     */
    public boolean hasSelection() {
        return getSelectedFiles(false).size() > 0;
    }

    /**
     * Accessor for setSelectedFiles
     *
     * @param list - new list of files to set
     */
    public void setSelectedFiles(ArrayList<File> list) {
        currentView.setSelectedFiles(list);
    }

    @Override
    public void pushStatusText() {
        // This shows the last text stored by setStatusText.
        mainFrame.showStatus(statusText);
    }

    @Override
    public void clearStatusText() {
        // intentionally empty
    }

    private boolean rotateFilesLossless(ArrayList<File> files) {
        boolean success = true;

        // setup progress monitor
        int progressCount = 0;
        ProgressMonitor monitor = new ProgressMonitor(this, "Rotating photos, please wait...", null, 0, files.size());
        MetadataManager metadata;

        // Cancelling stops the remaining files. A failing file is logged and skipped, and the
        // others still run. Progress counts only successful files, and any failure makes the
        // result false.
        for (File aFiles : files) {
            if (monitor.isCanceled()) {
                break;
            }

            metadata = new MetadataManager(aFiles);

            try {
                metadata.load(3, true);

                metadata.autoRotate();

                progressCount++;

                // set the new progress
                monitor.setProgress(progressCount);
            } catch (Exception e) {
                success = false;
                LOG.log(Level.SEVERE, "An error occured during lossless rotation: " + e.getMessage(), e);
            }
        }

        return success;
    }

    /**
     * Accesor for the current status_text
     *
     * @param newText - the new status_text
     */
    @Override
    public void setStatusText(String newText) {
        statusText = newText;
        mainFrame.showStatus(statusText);
    }

    /**
     * Saves the current layout information into the settings.
     */
    public void saveLayout() {
        // layout settings
        settings.putInt(settingsPrefix + "splitMainDividerLoc", mainSplit.getDividerLocation());
        settings.putInt(settingsPrefix + "splitLeftDividerLoc", leftSplit.getDividerLocation());
        settings.putBoolean(settingsPrefix + "abridgedDetails", abridgedButton.isSelected());
    }

    class RecentDirectoriesModel implements ComboBoxModel {

        private Object selectedItem = null;
        private ArrayList<ListDataListener> listeners = new ArrayList<ListDataListener>();

        /**
         * The selected item is held only here and is not written to the settings.
         */
        public void setSelectedItem(Object item) {
            this.selectedItem = item;
        }

        public Object getSelectedItem() {
            return selectedItem;
        }

        /**
         * A missing RecentDirectories element gives an empty list. Every call reads the settings
         * document afresh.
         */
        public int getSize() {
            Element folders = (Element) settings.getDocument().selectSingleNode("//RecentDirectories");
            if (folders == null) {
                return 0;
            } else {
                return folders.elements().size();
            }
        }

        public Object getElementAt(int i) {
            Element folders = (Element) settings.getDocument().selectSingleNode("//RecentDirectories");
            List elements = folders.elements();

            return ((Element) elements.get(i)).getText();
        }

        public void addListDataListener(ListDataListener l) {
            listeners.add(l);
        }

        public void removeListDataListener(ListDataListener l) {
            listeners.remove(l);
        }
    }
}
