/*
 * Builds and runs the application's main window: a toolbar of four navigation toggles, a menu bar,
 * a status line and a CardLayout that swaps the import, organize, customize and publish panels.
 * Menu and toolbar actions arrive as command strings through menuListener and are routed by
 * dispatchAction, with NAV commands going to changePanel. Opening or creating a gallery hands the
 * same Gallery to the organize and publish panels, then enables the navigation toggles and the
 * gallery-only menu actions. organizePanel's gallery is the shared "is a gallery open" state that
 * saving, exiting, previewing and theme changes all read.
 */
package com.valtanor.bgallery;

import com.valtanor.util.FileUtils;
import com.valtanor.bgallery.album.GalleryWorkspace;
import com.valtanor.bgallery.listview.ImportWizard;
import com.valtanor.bgallery.listview.ImportWorkspace;
import com.valtanor.bgallery.ftp.PublishPanel;
import com.valtanor.bgallery.themes.ThemePanel;
import com.valtanor.bgallery.license.RegistrationWizard;
import com.valtanor.bgallery.html.ThemeDef;
import com.app.env.AppFlags;
import com.mirezo.ui.ActionSpec;
import com.mirezo.ui.BlockingPanel;
import com.mirezo.ui.GlyphToolBar;
import com.mirezo.ui.Registration;
import com.mirezo.ui.Glyph;
import com.mirezo.ui.PersistentFrame;
import com.mirezo.ui.TipOfDayDialog;

import foxtrot.Task;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Desktop;
import java.awt.FileDialog;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.dom4j.Node;

public class MainFrame extends PersistentFrame implements GalleryActions
{
    private static Logger logger = Logger.getLogger("Frame");

    // Blocker panel (default)
    public static BlockingPanel glassPane = new BlockingPanel();

    // Main content
    private JLabel statusLabel = new JLabel("", SwingConstants.CENTER);
    private JToggleButton importToggle;
    public JToggleButton organizeToggle;
    private JToggleButton customizeToggle;
    private JToggleButton publishToggle;

    private CardLayout cardLayout = new CardLayout();
    private JPanel cardPanel = new JPanel(cardLayout);
    private ImportWorkspace importPanel = new ImportWorkspace(this);

    private GlyphToolBar toolbar = new GlyphToolBar(Glyph.LARGE_SIZE);
    /**
     * Routes every file, help and navigation command from the menu bar and the toolbar toggles
     * into dispatchAction.
     */
    private ActionListener menuListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            dispatchAction(e);
        }
    };

    /**
     * The recent-gallery menu items carry the gallery directory as their action command, so that
     * string is opened directly as a path.
     */
    private ActionListener recentListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            openGallerySafely(new File(e.getActionCommand()), true);
        }
    };
    
    MainMenuBar menuBar = new MainMenuBar();
    /**
     * Starts as the import panel because the import card is the first card shown. changePanel
     * keeps this field in step with the visible card so that the onStop and onStart calls reach
     * the right panel.
     */
    private SplitPaneBase currentPanel = importPanel;
    private GalleryWorkspace organizePanel = new GalleryWorkspace(this);
    private ThemePanel customizePanel;
    private PublishPanel publishPanel;
    /**
     * Set to true when loading the last gallery at startup fails. showStartupDialog reads it to
     * choose between offering create/open and showing the daily tip.
     */
    private boolean startupPending = false;
    private JButton alertsButton;

    public MainFrame()
    {
        super("BGalleryFrame");
        restoreWindowBounds();
        createToolbar();
        organizePanel.restoreViewMode();
        // These three actions need an open gallery. They stay disabled until openGalleryFile or
        // createNewGallery succeeds.
        setActionEnabled(MENU_VIEW_IN_BROWSER, false);
        setActionEnabled(MENU_IMPORT_SETTINGS, false);
        setActionEnabled(MENU_REPAIR_GALLERY, false);
        validate();
    }

    /**
     * Besides restoring the bounds, this builds the rest of the frame: the glass pane, the panels,
     * the title, the menu wiring, the close handler and the cards. customizePanel and publishPanel
     * are created here, so they are null until this has run.
     */
    protected void restoreWindowBounds()
    {
        super.restoreWindowBounds();
        setGlassPane(glassPane);
        glassPane.setVisible(true);
        getContentPane().add(toolbar, BorderLayout.NORTH);
        customizePanel = new ThemePanel(this);
        customizePanel.disableActions();
        publishPanel = new PublishPanel(this);
        // When no registration key is set, PACKED_TEXT_TWO is appended to the version in the
        // title.
        if (Registration.key != null)
        {
            setTitle("B*Gallery " + BGalleryMain.currentVersion);
        }
        else
        {
            setTitle("B*Gallery " + BGalleryMain.currentVersion + PACKED_TEXT_TWO);
        }
        menuBar.setFileListener(menuListener);
        menuBar.setRecentListener(recentListener);
        // Each menu group is wired to the panel that handles it. buildMenus must come after all
        // the listeners are set.
        menuBar.setEditListener(importPanel);
        menuBar.setGalleryListener(organizePanel.getActionListener());
        menuBar.setImageListener(organizePanel.getAlbumListener());
        menuBar.setThemeListener(customizePanel.getActionListener());
        menuBar.setPublishListener(publishPanel.getActionListener());
        menuBar.buildMenus();
        setJMenuBar(menuBar);
        getContentPane().add(statusLabel, BorderLayout.SOUTH);
        // Closing the window goes through exitApplication, so settings and the open gallery are
        // saved before System.exit.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                exitApplication();
            }
        });
        // Cards
        cardPanel.add(importPanel, NAV_IMPORT.getCommand());
        cardPanel.add(organizePanel, NAV_ORGANIZE.getCommand());
        cardPanel.add(customizePanel, NAV_CUSTOMIZE.getCommand());
        cardPanel.add(publishPanel, NAV_PUBLISH.getCommand());
        cardLayout.first(cardPanel);
        getContentPane().add(cardPanel, BorderLayout.CENTER);
        // Application icon
        URL icon = this.getClass().getResource("/com/valtanor/ui/image/bg-border_32.png");
        if (icon != null)
        {
            setIconImage(Toolkit.getDefaultToolkit().getImage(icon));
        }
        else
        {
            logger.warning("Application icon is missing");
        }
        statusLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 2, 5));
    }

    /**
     * The four navigation toggles share a ButtonGroup, so only one stays selected. Import starts
     * selected, and the other three remain disabled until a gallery is opened or created.
     */
    private void createToolbar()
    {
        ButtonGroup group = new ButtonGroup();
        importToggle = toolbar.addToggleButton(menuListener, NAV_IMPORT, true, true);
        organizeToggle = toolbar.addToggleButton(menuListener, NAV_ORGANIZE, false, true);
        customizeToggle = toolbar.addToggleButton(menuListener, NAV_CUSTOMIZE, false, true);
        publishToggle = toolbar.addToggleButton(menuListener, NAV_PUBLISH, false, true);
        organizeToggle.setEnabled(false);
        customizeToggle.setEnabled(false);
        publishToggle.setEnabled(false);
        toolbar.addSpacer();
        // The horizontal glue pushes the alerts button to the far end of the toolbar. It stays
        // hidden until setAlertsVisible(true) is called.
        toolbar.add(Box.createHorizontalGlue());
        alertsButton = toolbar.addButton(menuListener, NAV_ALERTS, true);
        alertsButton.setVisible(false);
        toolbar.addSpacer();
        toolbar.addSpacer();
        group.add(importToggle);
        group.add(organizeToggle);
        group.add(customizeToggle);
        group.add(publishToggle);
        toolbar.setButtonEnabled(NAV_ORGANIZE, false);
    }

    /**
     * Compares the command against each known ActionSpec command in turn. NAV_ALERTS is matched
     * before the generic "NAV" prefix check, so it brings the main window to front instead of
     * switching cards. Any command that matches nothing is ignored.
     */
    private void dispatchAction(ActionEvent event)
    {
        String action = event.getActionCommand();
        if (action.equals(MENU_PREFERENCES.getCommand()))
        {
            showSettingsDialog();
        }
        else if (action.equals(MENU_EXIT.getCommand()))
        {
            exitApplication();
        }
        else if (action.equals(MENU_HELP_TOPICS.getCommand()))
        {
            BGalleryMain.showHelp();
        }
        else if (action.equals(MENU_ABOUT.getCommand()))
        {
            showAboutBox();
        }
        else if (action.equals(NAV_ALERTS.getCommand()))
        {
            BGalleryMain.bringToFront();
        }
        else if (action.equals(MENU_NEW_GALLERY.getCommand()))
        {
            try
            {
                createNewGallery();
            }
            catch (Exception ex)
            {
                FileUtils.showError(this, "An error occured while creating the gallery");
                ex.printStackTrace();
            }
        }
        else if (action.equals(MENU_OPEN_GALLERY.getCommand()))
        {
            openGallerySafely((File) null, true);
        }
        else if (action.equals(MENU_RENAME_GALLERY.getCommand()))
        {
            showPreferences();
        }
        else if (action.equals(MENU_TIP_OF_DAY.getCommand()))
        {
            showTips();
        }
        else if (action.equals(MENU_ONLINE_TUTORIAL.getCommand()))
        {
            // Failures to launch the desktop browser are swallowed silently, here and for the
            // website item below.
            try
            {
                Desktop.getDesktop().browse(new URI("http://www.vendor.example/external/tutorial.html"));
            }
            catch (Exception ex)
            {
            }
        }
        else if (action.equals(MENU_BGALLERY_WEBSITE.getCommand()))
        {
            try
            {
                Desktop.getDesktop().browse(new URI("http://www.vendor.example/external/home.html"));
            }
            catch (Exception ex)
            {
            }
        }
        else if (action.startsWith("NAV"))
        {
            changePanel(action);
        }
    }

    public ActionListener getMenuListener()
    {
        return menuListener;
    }

    /**
     * Stops the current panel, picks the new panel and menu tab from the command, shows the
     * matching card and starts the new panel. run() is called directly on the Task, so the body
     * runs on the calling thread. Any exception, including one from onStop or onStart, is only
     * logged.
     */
    private void changePanel(String command)
    {
        try
        {
            new Task()
            {
                public Object run() throws Exception
                {
                    currentPanel.onStop();
                    if (command.equals(NAV_IMPORT.getCommand()))
                    {
                        menuBar.showTab("Import");
                        currentPanel = importPanel;
                    }
                    else if (command.equals(NAV_ORGANIZE.getCommand()))
                    {
                        menuBar.showTab("Organize");
                        currentPanel = organizePanel;
                    }
                    else if (command.equals(NAV_CUSTOMIZE.getCommand()))
                    {
                        menuBar.showTab("Customize");
                        currentPanel = customizePanel;
                    }
                    else if (command.equals(NAV_PUBLISH.getCommand()))
                    {
                        menuBar.showTab("Publish");
                        currentPanel = publishPanel;
                    }
                    else if (command.equals(NAV_ALERTS.getCommand()))
                    {
                        BGalleryMain.bringToFront();
                    }
                    // For a command with no card, such as NAV_ALERTS, CardLayout.show changes
                    // nothing. currentPanel is then unchanged, so the same panel is stopped and
                    // started again.
                    cardLayout.show(cardPanel, command);
                    currentPanel.onStart();
                    return null;
                }
            }.run();
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "An error occured during changePanel: " + e.getMessage(), e);
        }
    }

    public void importPhotos(ArrayList<File> files, boolean originals)
    {
        // Theme details are saved before the ImportWizard runs against the organize panel.
        customizePanel.saveThemeDetails();
        ImportWizard wizard = new ImportWizard(organizePanel, files, originals);
        wizard.show();
    }

    private void showPreferences()
    {
        RegistrationWizard wizard = new RegistrationWizard();
        wizard.showWizard();
    }

    private void showSettingsDialog()
    {
        SettingsDialog settings = new SettingsDialog(this);
        settings.setVisible(true);
    }

    public void saveAll()
    {
        organizePanel.closeGallery();
        customizePanel.saveThemeDetails();
        publishPanel.reloadController();
    }

    /**
     * The settings are saved first. The open gallery's publish, organize and theme state are then
     * saved only when a gallery is open. Any exception is logged and the process still exits with
     * status 0.
     */
    void exitApplication()
    {
        // Save settings
        try
        {
            settings.save();
            // Close any open project
            if (organizePanel.getGallery() != null)
            {
                publishPanel.reloadController();
                organizePanel.closeGallery();
                customizePanel.saveThemeDetails();
            }
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Error saving settings on exit", e);
        }
        // Shutdown
        System.exit(0);
    }

    public void setStatus(String msg)
    {
        // An empty message becomes a single space, so the label keeps text height in the south
        // slot instead of shrinking. A null message throws.
        if (msg.length() == 0)
        {
            msg = " ";
        }
        statusLabel.setText(msg);
    }

    /**
     * With a null path, the user picks a gallery through either the Swing or the AWT chooser,
     * depending on AppFlags.useAwtFileDialogs. Cancelling returns false. A directory without
     * gallerydef.xml is reported as an error, dropped from the recent list and returns false.
     * Exceptions from loading the Gallery propagate to openGallerySafely.
     */
    private boolean openGalleryFile(File galleryPath, boolean organize) throws Exception
    {
        boolean result = false;
        // Get the gallery path
        if (galleryPath == null)
        {
            galleryPath = !AppFlags.useAwtFileDialogs ? chooseGallerySwing() : chooseGalleryAwt();
            if (galleryPath == null)
            {
                return false;
            }
        }
        File galleryDef = new File(galleryPath, "gallerydef.xml");
        if (!galleryDef.exists())
        {
            FileUtils.showError(this, galleryDef.getAbsolutePath() + " does not exist!");
            menuBar.removeRecent(galleryPath.getAbsolutePath(), getRecentGalleries());
        }
        else
        {
            // Create the gallery instance
            Gallery gallery = new Gallery(galleryPath);
            // Load up the controls
            organizePanel.setGallery(gallery);
            publishPanel.setGallery(gallery);
            // Enable controls
            organizeToggle.setEnabled(true);
            customizeToggle.setEnabled(true);
            publishToggle.setEnabled(true);
            if (organize)
            {
                // doClick fires the toggle's action through menuListener, so the switch to the
                // organize card takes the same path as a user click.
                organizeToggle.doClick();
            }
            menuBar.addRecent(galleryPath.getAbsolutePath(), getRecentGalleries());
            try
            {
                // If the gallery's theme cannot be resolved, the gallery still opens. The theme
                // selection is cleared and the user is asked to assign one.
                customizePanel.refreshTheme(organizePanel.getTheme().getGuid(), true);
            }
            catch (Exception ex)
            {
                customizePanel.clearSelection();
                FileUtils.showWarning(this, "Please assign a theme to this gallery.");
            }
            setActionEnabled(MENU_VIEW_IN_BROWSER, true);
            setActionEnabled(MENU_IMPORT_SETTINGS, true);
            setActionEnabled(MENU_REPAIR_GALLERY, true);
            importPanel.updateStatus();
            result = true;
        }
        return result;
    }

    /**
     * Returns the directory of whichever file was picked, not the file itself. openGalleryFile
     * then checks that directory for gallerydef.xml, and a cancelled dialog yields null.
     */
    private File chooseGalleryAwt()
    {
        FileDialog fd = new FileDialog(BGalleryMain.frame, "Open Gallery (gallerydef.xml)", FileDialog.LOAD);
        fd.setDirectory(System.getProperty("user.home", "/"));
        fd.setFilenameFilter(new FilenameFilter()
        {
            public boolean accept(File dir, String name)
            {
                if (name.equals("gallerydef.xml"))
                {
                    return true;
                }
                return false;
            }
        });
        fd.setVisible(true);
        String galleryName = fd.getFile();
        String galleryPath = fd.getDirectory();
        if (galleryName != null && galleryPath != null)
        {
            return new File(galleryPath);
        }
        return null;
    }

    /**
     * The filter shows directories so the user can navigate, but only a selected gallerydef.xml is
     * accepted, and its parent directory is returned. Choosing a folder itself, or cancelling,
     * returns null.
     */
    private File chooseGallerySwing()
    {
        File galleryPath = null;
        JFileChooser chooser = new JFileChooser(System.getProperty("user.home", "/"));
        chooser.setFileFilter(new FileFilter()
        {
            public boolean accept(File f)
            {
                if (f.isDirectory() || f.getName().equals("gallerydef.xml"))
                {
                    return true;
                }
                return false;
            }

            public String getDescription()
            {
                return "Gallery definition files (gallerydef.xml)";
            }
        });
        chooser.setDialogTitle("Open Gallery");
        chooser.setDialogType(JFileChooser.OPEN_DIALOG);
        int returnValue = chooser.showOpenDialog(MainFrame.this);
        if (returnValue != JFileChooser.APPROVE_OPTION)
        {
            return null;
        }
        galleryPath = chooser.getSelectedFile();
        if (galleryPath != null && galleryPath.getName().equals("gallerydef.xml"))
        {
            galleryPath = galleryPath.getParentFile();
        }
        else
        {
            galleryPath = null;
        }
        return galleryPath;
    }

    /**
     * Closes any open gallery first. A failure there is shown but does not stop the new gallery
     * from being opened. If opening throws, a non-null path is removed from the recent list. For
     * example, a recent entry whose gallery fails to load disappears from the menu.
     */
    private boolean openGallerySafely(File galleryPath, boolean organize)
    {
        boolean result = false;
        // Close any current gallery
        try
        {
            organizePanel.closeGallery();
        }
        catch (Exception e)
        {
            FileUtils.showError(this, "An error occured saving previous gallery: " + e.getMessage());
        }
        // Open selected gallery
        try
        {
            result = openGalleryFile(galleryPath, organize);
        }
        catch (Exception e1)
        {
            if (galleryPath != null)
            {
                menuBar.removeRecent(galleryPath.getAbsolutePath(), getRecentGalleries());
            }
            FileUtils.showError(this, "An error occured opening gallery: " + e1.getMessage());
            e1.printStackTrace();
        }
        return result;
    }

    /**
     * Exceptions from closing the old gallery, saving the new one or refreshing its theme
     * propagate to the caller. Unlike openGalleryFile, this does not switch to the organize card.
     */
    private boolean createNewGallery() throws Exception
    {
        // Close any current gallery
        organizePanel.closeGallery();
        // Get the user input
        NewGalleryWizard wizard = new NewGalleryWizard();
        wizard.runWizard();
        if (!wizard.isCompleted())
        {
            return false;
        }
        ThemeDef theme = wizard.getTheme();
        File galleryPath = wizard.getPath();
        // File.mkdirs returns false when the directory already exists, so an existing folder is
        // refused here as well as an uncreatable one. LocationPage's default path avoids existing
        // folders for this reason.
        if (!galleryPath.mkdirs())
        {
            FileUtils.showError(this, "Unable to create gallery: error creating path.");
            return false;
        }
        // Create new gallery definition
        Gallery gallery = new Gallery(galleryPath);
        gallery.setTheme(theme.getGuid());
        gallery.setTitle(wizard.getTitle());
        gallery.setDescription(wizard.getDescription());
        gallery.setCopyOriginals(wizard.isOriginals());
        gallery.setUniqueFilenames(wizard.isUnique());
        gallery.save();
        // Add to recents
        menuBar.addRecent(galleryPath.getAbsolutePath(), getRecentGalleries());
        // Show the new gallery
        organizePanel.setGallery(gallery);
        // Load the theme preview
        customizePanel.refreshTheme(organizePanel.getTheme().getGuid(), true);
        publishPanel.setGallery(gallery);
        setActionEnabled(MENU_VIEW_IN_BROWSER, true);
        setActionEnabled(MENU_IMPORT_SETTINGS, true);
        setActionEnabled(MENU_REPAIR_GALLERY, true);
        importPanel.updateStatus();

        // Enable organize function
        organizeToggle.setEnabled(true);
        customizeToggle.setEnabled(true);
        publishToggle.setEnabled(true);
        // Done
        return true;
    }

    /**
     * Opens the last entry of the recent list without switching cards. For recents [a, b, c], c is
     * opened. startupPending stays true if the list is empty or the open fails, which makes
     * showStartupDialog offer to create or open a gallery.
     */
    void loadPreviousGallery()
    {
        importPanel.reloadViews();
        startupPending = true;
        Vector galleryPaths = getRecentGalleries();
        String startupPath = null;
        int count = galleryPaths.size();
        try
        {
            if (count > 0)
            {
                startupPath = (String) galleryPaths.lastElement();
                if (openGallerySafely(new File(startupPath), false))
                {
                    startupPending = false;
                }
            }
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Error loading previous gallery", e);
        }
    }

    private Vector getRecentGalleries()
    {
        // Reads the text of every RecentGalleries/directory element of the settings document, in
        // document order. The Vector capacity of 5 is only an initial size, not a limit.
        Vector galleryPaths = new Vector(settings.getDocument().selectNodes("//RecentGalleries/directory"));
        Vector pathList = new Vector(5);
        for (int i = 0; i < galleryPaths.size(); i++)
        {
            Node g = (Node) galleryPaths.elementAt(i);
            pathList.addElement(g.getText());
        }
        return pathList;
    }

    public void showStartupDialog()
    {
        if (startupPending)
        {
            String msg = "To start using B*Gallery, you must create or open a gallery.\n" +
                    "Would you like to do so now?";
            Object[] options = {
                    "Create New",
                    "Open Existing",
                    "Cancel"
            };
            // showOptionDialog returns the index of the chosen option: 0 ("Create New") equals
            // YES_OPTION, and 1 ("Open Existing") equals NO_OPTION. Cancel (2) or closing the
            // dialog (-1) does nothing.
            int result = JOptionPane.showOptionDialog(this, msg, "Create/Open Gallery?",
                    JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
                    null, options, options[0]);
            if (result == JOptionPane.YES_OPTION)
            {
                try
                {
                    createNewGallery();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else if (result == JOptionPane.NO_OPTION)
            {
                openGallerySafely((File) null, true);
            }
        }
        else
        {
            if (settings.isDailyTipEnabled())
            {
                showTips();
            }
        }
    }

    private void showTips()
    {
        int tipIndex = settings.getDailyTipIndex();
        boolean originalSetting = settings.isDailyTipEnabled();
        TipOfDayDialog dialog = new TipOfDayDialog(this, "/com/valtanor/ui/tipdef.xml", tipIndex, originalSetting);
        dialog.setVisible(true);
        // The tip index and the show-tips checkbox are read back after setVisible returns and
        // stored in settings for the next showing.
        settings.setDailyTipIndex(dialog.getTipIndex());
        settings.setDailyTipEnabled(dialog.isShowTips());
    }

    /**
     * Each panel is null-checked because customizePanel and publishPanel are only assigned in
     * restoreWindowBounds. Calls made before that skip them.
     */
    public void setActionEnabled(ActionSpec action, boolean enabled)
    {
        menuBar.setItemEnabled(action, enabled);
        if (importPanel != null)
        {
            importPanel.setActionsEnabled(action, enabled);
        }
        if (customizePanel != null)
        {
            customizePanel.setToolItem(action, enabled);
        }
        if (organizePanel != null)
        {
            organizePanel.updateEnabled(action, enabled);
        }
        if (publishPanel != null)
        {
            publishPanel.setButtonsEnabled(action, enabled);
        }
    }

    public void setCustomization(String themeName)
    {
        customizePanel.refreshTheme(themeName, false);
    }

    public boolean hasGallery()
    {
        return organizePanel.getGallery() != null;
    }

    /**
     * Requires an open gallery, because organizePanel.getGallery() is dereferenced directly.
     */
    public void setGalleryTheme(String guid)
    {
        organizePanel.getGallery().setTheme(guid);
        customizePanel.refreshTheme(guid, false);
    }

    public void previewGallery()
    {
        Gallery gallery = organizePanel.getGallery();
        // The start page is "index" plus the gallery's page extension; an extension of ".html"
        // gives index.html. If that page has not been generated, nothing happens. The browser
        // launch is deferred with invokeLater, and failures are only logged.
        final File indexFile = new File(gallery.getDirectory(), "index" + gallery.getPageExtension());
        if (!indexFile.exists())
        {
            return;
        }
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                try
                {
                    Desktop.getDesktop().browse(indexFile.toURI());
                }
                catch (Exception e)
                {
                    logger.log(Level.SEVERE, "Unable to preview gallery: " + e.getMessage(), e);
                }
            }
        });
    }

    public void setAlertsVisible(boolean visible)
    {
        alertsButton.setVisible(visible);
    }

    void showAboutBox()
    {
        AboutDialog about = new AboutDialog();
        about.setVisible(true);
    }
}
