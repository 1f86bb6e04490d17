/*
 * Builds the main application window and coordinates the gallery that is currently open. A toolbar
 * of four mutually exclusive toggle buttons and the menu bar both send commands to handleAction.
 * Any "NAV" command swaps a CardLayout between the import, organize, customize and publish panels,
 * deactivating the old panel and activating the new one. Opening or creating a gallery hands the
 * Gallery to the organize and publish panels, loads its theme into the customize panel, records
 * the folder in the Settings recent list, and enables the gallery, album and publish action groups
 * across every panel. Exiting saves settings and, when a gallery is loaded, each panel's state.
 */
package com.valtanor.bgallery;

import com.valtanor.bgallery.customize.CustomizePanel;
import com.valtanor.bgallery.filepanel.FilePanel;
import com.valtanor.bgallery.filepanel.ImportWizard;
import com.valtanor.bgallery.gallery.GalleryWorkspace;
import com.valtanor.bgallery.html.ThemeDef;
import com.valtanor.bgallery.license.LicenseWizard;
import com.valtanor.bgallery.publish.PublishPanel;
import com.valtanor.util.GalleryFiles;
import com.valtanor.ui.BaseFrame;
import com.valtanor.ui.GlassPane;
import com.valtanor.ui.PanelStyle;
import com.valtanor.ui.TipDialog;
import com.valtanor.ui.ToolBar;
import com.valtanor.ui.UiAction;
import com.common.os.PlatformInfo;

import foxtrot.Task;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FileDialog;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;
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

/**
 * The primary application frame
 * 
 */
public class MainFrame extends BaseFrame implements ActionKeys {

	/**
	 * A single static glass pane shared with other code. buildUi installs it on this frame and
	 * makes it visible.
	 */
	public static GlassPane glassPane = new GlassPane();
	private static Logger logger = Logger.getLogger("Frame");

	private JLabel statusLabel = new JLabel("", SwingConstants.CENTER);

	private JToggleButton importButton;
	private JToggleButton organizeButton;
	private JToggleButton customizeButton;
	private JToggleButton publishButton;

	private CardLayout cardLayout = new CardLayout();
	private JPanel cardPanel = new JPanel(cardLayout);
	private FilePanel importPanel = new FilePanel(this);
	private ToolBar toolBar = new ToolBar(PanelStyle.MAIN);

	/**
	 * One listener serves both the menu items and the toolbar buttons, so every command string
	 * passes through handleAction.
	 */
	private ActionListener menuListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			handleAction(e);
		}
	};

	/**
	 * Recent-gallery menu items carry the gallery folder path as their action command.
	 */
	private ActionListener openListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			openGallerySafely(new File(e.getActionCommand()), true);
		}
	};

	// menu
	MainMenuBar menuBar = new MainMenuBar();

	/**
	 * Starts as the import panel to match cardLayout.first, which shows the first card added (the
	 * import card).
	 */
	private BasePanel currentPanel = importPanel;

	// alternate panels
	private GalleryWorkspace organizePanel = new GalleryWorkspace(this);
	private CustomizePanel customizePanel;
	private PublishPanel publishPanel;

	/**
	 * Set by loadPreviousGallery and cleared only when reopening the last gallery succeeds.
	 * promptOpenOrCreate reads it to decide between the create/open prompt and tips.
	 */
	private boolean noGalleryOpen = false;
	private JButton previewButton;

	/**
	 * Until a gallery is opened or created, all three action groups start disabled.
	 * openGalleryFile and createGallery re-enable them.
	 */
	public MainFrame() {
		super("BGalleryFrame");
		buildUi();
		createButtons();

		organizePanel.updateViewModeButtons();

		// disable the gallery specific actions by default
		refreshPanels(GALLERY_ACTIONS, false);
		refreshPanels(MainFrame.ALBUM_ACTIONS, false);
		refreshPanels(PUBLISH_ACTIONS, false);
		validate();
	}

	@Override
	protected void buildUi() {
		super.buildUi();

		setGlassPane(glassPane);
		glassPane.setVisible(true);

		getContentPane().add(toolBar, BorderLayout.NORTH);

		customizePanel = new CustomizePanel(this);
		customizePanel.initialize();
		publishPanel = new PublishPanel(this);

		// With no license loaded, the window title gains TITLE_SUFFIX.
		if (ToolBar.license == null) {
			setTitle("B*Gallery " + BGalleryMain.VERSION + TITLE_SUFFIX);
		} else {
			setTitle("B*Gallery " + BGalleryMain.VERSION);
		}

		menuBar.setMainListener(menuListener);
		menuBar.setOpenListener(openListener);
		menuBar.setImportPanel(importPanel);
		menuBar.setOrganizeListener(organizePanel.getActionListener());
		menuBar.setAlbumListener(organizePanel.getAlbumActionListener());
		menuBar.setCustomizeListener(customizePanel.getActionListener());
		menuBar.setPublishListener(publishPanel.getActionListener());
		menuBar.buildMenus();
		setJMenuBar(menuBar);
		getContentPane().add(statusLabel, BorderLayout.SOUTH);

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent we) {
				exitApplication();
			}
		});

		cardPanel.add(importPanel, NAV_IMPORT.getCommand());
		cardPanel.add(organizePanel, NAV_ORGANIZE.getCommand());
		cardPanel.add(customizePanel, NAV_CUSTOMIZE.getCommand());
		cardPanel.add(publishPanel, NAV_PUBLISH.getCommand());
		cardLayout.first(cardPanel);
		getContentPane().add(cardPanel, BorderLayout.CENTER);

		URL url = getClass().getResource("/com/valtanor/ui/image/bg-border_32.png");
		if (url != null) {
			setIconImage(Toolkit.getDefaultToolkit().getImage(url));
		} else {
			logger.warning("Application icon is missing");
		}

		statusLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 2, 5));
	}

	/**
	 * The glue pushes the preview button to the right end of the toolbar. That button stays hidden
	 * until setPreviewEnabled(true).
	 */
	private void createButtons() {
		ButtonGroup gp = new ButtonGroup();
		importButton = toolBar.addToggleButton(menuListener, NAV_IMPORT, true, true);
		organizeButton = toolBar.addToggleButton(menuListener, NAV_ORGANIZE, false, true);
		customizeButton = toolBar.addToggleButton(menuListener, NAV_CUSTOMIZE, false, true);
		publishButton = toolBar.addToggleButton(menuListener, NAV_PUBLISH, false, true);
		// Organize, customize and publish stay disabled until a gallery is loaded, because those
		// panels have nothing to work on before then.
		organizeButton.setEnabled(false);
		customizeButton.setEnabled(false);
		publishButton.setEnabled(false);
		toolBar.addSpacer();

		toolBar.add(Box.createHorizontalGlue());

		previewButton = toolBar.addButton(menuListener, PREVIEW, true);
		previewButton.setVisible(false);

		toolBar.addSpacer();
		toolBar.addSpacer();

		gp.add(importButton);
		gp.add(organizeButton);
		gp.add(customizeButton);
		gp.add(publishButton);

		// disable the organize button at startup
		toolBar.setButtonEnabled(NAV_ORGANIZE, false);
	}

	/**
	 * Commands are matched by exact string. Any other command starting with "NAV" goes to
	 * changePanel, and anything unmatched is ignored.
	 */
	private void handleAction(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.equals(SETTINGS.getCommand())) {
			showSettings();
		} else if (command.equals(EXIT.getCommand())) {
			exitApplication();
		} else if (command.equals(HELP.getCommand())) {
			BGalleryMain.showHelp();
		} else if (command.equals(ABOUT.getCommand())) {
			showAbout();
		} else if (command.equals(PREVIEW.getCommand())) {
			BGalleryMain.preview();
		} else if (command.equals(NEW_GALLERY.getCommand())) {
			// A failure during creation is reported to the user and its stack trace is printed,
			// rather than escaping the listener.
			try {
				createGallery();
			} catch (Exception e1) {
				GalleryFiles.showError(this, "An error occured while creating the gallery");
				e1.printStackTrace();
			}
		} else if (command.equals(OPEN_GALLERY.getCommand())) {
			openGallerySafely(null, true);
		} else if (command.equals(LICENSE.getCommand())) {
			showLicense();
		} else if (command.equals(TIPS.getCommand())) {
			showTips();
		} else if (command.equals(TUTORIAL.getCommand())) {
			BGalleryMain.openUrl("http://www.photo-albums.example/external/tutorial.ht%6Dl");
		} else if (command.equals(HOME_PAGE.getCommand())) {
			BGalleryMain.openUrl("http://www.photo-albums.example/external/home.ht%6Dl");
		} else if (command.startsWith("NAV")) {
			changePanel(command);
		}
	}

	public ActionListener getActionListener() {
		return menuListener;
	}

	/**
	 * The foxtrot Task's run is invoked directly, so its body executes synchronously on the
	 * calling thread. Any exception is only logged. The old panel is deactivated before
	 * currentPanel changes and the new one is activated after its card is shown. A PREVIEW command
	 * leaves currentPanel unchanged, so the same panel is deactivated and then reactivated.
	 */
	private void changePanel(final String panelName) {
		try {
			new Task() {
				@Override
				public Object run() throws Exception {
					currentPanel.deactivate();
					if (panelName.equals(ActionKeys.NAV_IMPORT.getCommand())) {
						menuBar.showPanelMenu("Import");
						currentPanel = importPanel;
					} else if (panelName.equals(ActionKeys.NAV_ORGANIZE.getCommand())) {
						menuBar.showPanelMenu("Organize");
						currentPanel = organizePanel;
					} else if (panelName.equals(ActionKeys.NAV_CUSTOMIZE.getCommand())) {
						menuBar.showPanelMenu("Customize");
						currentPanel = customizePanel;
					} else if (panelName.equals(ActionKeys.NAV_PUBLISH.getCommand())) {
						menuBar.showPanelMenu("Publish");
						currentPanel = publishPanel;
					} else if (panelName.equals(ActionKeys.PREVIEW.getCommand())) {
						BGalleryMain.preview();
					}
					cardLayout.show(cardPanel, panelName);
					currentPanel.activate();
					return null;
				}
			}.run();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "An error occured during changePanel: " + e.getMessage(), e);
		}
	}

	public void importFiles(ArrayList<File> filesToImport, boolean recursive) {
		// Saves the customize panel's pending changes before the import wizard runs.
		customizePanel.save();

		ImportWizard wiz = new ImportWizard(organizePanel, filesToImport, recursive);
		wiz.showWizard();

		// Switching to the organize view goes through doClick. That fires menuListener and
		// therefore changePanel, just as a user click would.
		if (wiz.isFinished()) {
			organizeButton.doClick();
		}
	}

	private void showLicense() {
		LicenseWizard wizard = new LicenseWizard();
		wizard.show();
	}

	private void showSettings() {
		SettingsDialog dialog = new SettingsDialog(this);
		dialog.setVisible(true);
	}

	public void saveAll() {
		// Saves in a fixed order: the loaded album, then customization, then publish settings.
		organizePanel.unloadAlbum();
		customizePanel.save();
		publishPanel.save();
	}

	/**
	 * Settings are saved first. Panel state is saved only when a gallery is loaded. Any exception
	 * is logged and the process still exits with status 0.
	 */
	void exitApplication() {
		try {
			// save out the settings file
			Settings.save();

			// save out all gallery components
			if (organizePanel.getGallery() != null) {
				publishPanel.save();
				organizePanel.unloadAlbum();
				customizePanel.save();
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error saving settings on exit", e);
		}
		System.exit(0);
	}

	/**
	 * Sets status text
	 */
	public void setStatusText(String text) {
		// Text must be non-null. An empty string is swapped for a single space so the label keeps
		// the height of a line of text.
		if (text.length() == 0) {
			text = " ";
		}
		statusLabel.setText(text);
	}

	/**
	 * A null dir makes the user pick one, through the AWT or Swing chooser depending on
	 * PlatformInfo.USE_AWT_FILE_DIALOG. Cancelling returns false. A folder that does not exist is
	 * reported and removed from the recent list, and false is returned. Otherwise the gallery is
	 * loaded into the panels and true is returned, even if theme loading fails.
	 */
	private boolean openGalleryFile(File dir, boolean viewAlbums) throws Exception {
		boolean opened = false;

		if (dir == null) {
			dir = !PlatformInfo.USE_AWT_FILE_DIALOG ? chooseGallerySwing() : chooseGalleryAwt();
			if (dir == null) {
				return false;
			}
		}

		if (!dir.exists()) {
			GalleryFiles.showError(this, dir.getAbsolutePath() + " does not exist!");
			menuBar.removeRecentGallery(dir.getAbsolutePath(), getRecentGalleries());
		} else {
			Gallery gallery = new Gallery(dir);

			organizePanel.setGallery(gallery);
			publishPanel.setGallery(gallery);

			organizeButton.setEnabled(true);
			customizeButton.setEnabled(true);
			publishButton.setEnabled(true);

			// make the initial button activate the albums view
			if (viewAlbums) {
				// Only when viewAlbums is set does the click switch to the organize view.
				// loadPreviousGallery passes false so the app stays on the import panel.
				organizeButton.doClick();
			}

			// update the recent gallery list
			menuBar.addRecentGallery(dir.getAbsolutePath(), getRecentGalleries());

			// setup the initial customize theme
			try {
				// The theme id comes from the organize panel's HTML options, so setGallery must
				// run first. If loading fails, the theme is cleared and the user is asked to
				// assign one, without aborting the open.
				customizePanel.loadTheme(organizePanel.createHtmlOptions().getGuid(), true);
			} catch (Exception e) {
				customizePanel.clearTheme();
				GalleryFiles.showMessage(this, "Please assign a theme to this gallery.");
			}

			refreshPanels(GALLERY_ACTIONS, true);
			refreshPanels(MainFrame.ALBUM_ACTIONS, true);
			refreshPanels(PUBLISH_ACTIONS, true);

			opened = true;
		}

		return opened;
	}

	/*
	 * gets a gallery to open - using the java.awt.FileDialog to provide a filter
	 */
	private File chooseGalleryAwt() {
		// The name filter accepts only gallerydef.xml. The method returns the directory that holds
		// the chosen file, not the file itself.
		FileDialog fd = new FileDialog(BGalleryMain.ownerFrame, "Open Gallery (gallerydef.xml)", FileDialog.LOAD);
		fd.setDirectory(System.getProperty("user.home", "/"));

		fd.setFilenameFilter(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (name.equals("gallerydef.xml")) {
					return true;
				}
				return false;
			}
		});
		fd.setVisible(true);

		String file = fd.getFile();
		String dir = fd.getDirectory();

		// A cancelled dialog yields a null file name, which is treated as no choice.
		if (file == null || dir == null) {
			return null;
		}

		return new File(dir);
	}

	/*
	 * gets a gallery to open - using the javax.swing.JFileChooser after setting a filter on the FileChooser
	 */
	private File chooseGallerySwing() {
		// Directories pass the filter so the user can navigate. A selection not named
		// gallerydef.xml is rejected, and the selected file's parent folder is returned.
		File dir = null;
		JFileChooser fc = new JFileChooser(System.getProperty("user.home", "/"));
		fc.setFileFilter(new FileFilter() {
			@Override
			public boolean accept(File f) {
				if (f.isDirectory() || f.getName().equals("gallerydef.xml")) {
					return true;
				}
				return false;
			}

			@Override
			public String getDescription() {
				return "Gallery definition files (gallerydef.xml)";
			}
		});

		fc.setDialogTitle("Open Gallery");
		fc.setDialogType(JFileChooser.OPEN_DIALOG);

		if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return null;
		}

		dir = fc.getSelectedFile();
		if (dir == null || !dir.getName().equals("gallerydef.xml")) {
			return null;
		}

		return dir.getParentFile();
	}

	/*
	 * Handles the wrapping of the open method with appropriate error handling
	 */
	private boolean openGallerySafely(File dir, boolean viewAlbums) {
		// The current album is unloaded first. A failure there is reported, but opening continues.
		// If opening throws, a known dir is dropped from the recent list; for example, a recent
		// entry whose gallery can no longer be read disappears from the menu.
		boolean openedSuccess = false;

		try {
			organizePanel.unloadAlbum();
		} catch (Exception e) {
			GalleryFiles.showError(this, "An error occured saving previous gallery: " + e.getMessage());
		}

		// calls the wrapped open method
		try {
			openedSuccess = openGalleryFile(dir, viewAlbums);
		} catch (Exception e) {
			if (dir != null) {
				menuBar.removeRecentGallery(dir.getAbsolutePath(), getRecentGalleries());
			}
			GalleryFiles.showError(this, "An error occured opening gallery: " + e.getMessage());
			e.printStackTrace();
		}

		return openedSuccess;
	}

	/**
	 * Returns false when the wizard is cancelled or the folder cannot be made. File.mkdirs also
	 * returns false for a folder that already exists, so the target must be new. The gallery is
	 * saved before it is added to the recent list and handed to the panels.
	 */
	private boolean createGallery() throws Exception {
		organizePanel.unloadAlbum();

		GalleryWizard wizard = new GalleryWizard();
		wizard.showWizard();
		if (!wizard.hasResults()) {
			return false;
		}

		ThemeDef theme = wizard.getTheme();
		File dir = wizard.getPath();
		if (!dir.mkdirs()) {
			GalleryFiles.showError(this, "Unable to create gallery: error creating path.");
			return false;
		}

		Gallery gallery = new Gallery(dir);
		gallery.setThemeId(theme.getGuid());
		gallery.setTitle(wizard.getTitle());
		gallery.setDescription(wizard.getDescription());
		gallery.setCopyOriginals(wizard.isCopyOriginals());
		gallery.setUniqueNames(wizard.isUniqueNames());
		gallery.save();

		menuBar.addRecentGallery(dir.getAbsolutePath(), getRecentGalleries());

		organizePanel.setGallery(gallery);
		// setGallery must come before createHtmlOptions, because the theme id is read back from
		// the organize panel's gallery.
		customizePanel.loadTheme(organizePanel.createHtmlOptions().getGuid(), true);
		publishPanel.setGallery(gallery);

		refreshPanels(GALLERY_ACTIONS, true);
		refreshPanels(MainFrame.ALBUM_ACTIONS, true);
		refreshPanels(PUBLISH_ACTIONS, true);

		importPanel.updateStatus();

		organizeButton.setEnabled(true);
		customizeButton.setEnabled(true);
		publishButton.setEnabled(true);

		return true;
	}

	/**
	 * Reopens the last entry of the recent list without switching to the organize view. With an
	 * empty list, noGalleryOpen stays true.
	 */
	void loadPreviousGallery() {
		importPanel.resetView();
		noGalleryOpen = true;

		File dir = null;
		Vector recentList = getRecentGalleries();
		int numOpen = recentList.size();
		try {
			if (numOpen > 0) {
				String path = (String) recentList.lastElement();

				if (openGallerySafely(new File(path), false)) {
					noGalleryOpen = false;
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error loading previous gallery", e);
		}
	}

	/**
	 * Collects the text of each RecentGalleries/directory node in the Settings document, in
	 * document order. The capacity of 5 is only the initial size, not a limit.
	 */
	private Vector getRecentGalleries() {
		Vector recentGalleries = new Vector(Settings.getDocument().selectNodes("//RecentGalleries/directory"));
		Vector results = new Vector(5);
		for (int t = 0; t < recentGalleries.size(); t++) {
			Node node = (Node) recentGalleries.elementAt(t);
			results.addElement(node.getText());
		}
		return results;
	}

	/**
	 * Answer 0 creates a gallery and answer 1 opens one. Cancel, or closing the dialog (which
	 * returns -1), does nothing. When a gallery is already open, tips are shown only if the
	 * setting allows it.
	 */
	public void promptOpenOrCreate() {
		if (noGalleryOpen) {
			String message = "To start using B*Gallery, you must create or open a gallery.\n" + "Would you like to do so now?";
			Object[] options = { "Create New", "Open Existing", "Cancel" };
			int answer = JOptionPane.showOptionDialog(this, message, "Create/Open Gallery?", JOptionPane.DEFAULT_OPTION,
					JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
			if (answer == 0) {
				try {
					createGallery();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (answer == 1) {
				openGallerySafely(null, true);
			}
		} else {
			if (Settings.isShowTips()) {
				showTips();
			}
		}
	}

	/**
	 * The tip position and the show-again choice are read back after setVisible returns, and
	 * stored in Settings for the next run.
	 */
	private void showTips() {
		int index = Settings.getTipIndex();
		boolean showTips = Settings.isShowTips();
		TipDialog fT = new TipDialog(this, "/com/valtanor/ui/tipdef.xml", index, showTips);
		fT.setVisible(true);
		boolean showAgain = fT.isShowTips();
		index = fT.getTipIndex();
		Settings.setShowTips(showAgain);
		Settings.setTipIndex(index);
	}

	/*
	 * this is the way actions can be enabled/disabled (globally)
	 */
	public void refreshPanels(UiAction panelType, boolean enabled) {
		menuBar.setActionEnabled(panelType, enabled);
		if (importPanel != null) {
			importPanel.applyActionState(panelType, enabled);
		}
		if (customizePanel != null) {
			customizePanel.setActionEnabled(panelType, enabled);
		}
		if (organizePanel != null) {
			organizePanel.setActionEnabled(panelType, enabled);
		}
		if (publishPanel != null) {
			publishPanel.setActionEnabled(panelType, enabled);
		}
	}

	public void refreshGalleryTheme(String themeId) {
		customizePanel.loadTheme(themeId, false);
	}

	public boolean hasGallery() {
		return organizePanel.getGallery() != null;
	}

	public void setGalleryTitle(String newTitle) {
		organizePanel.getGallery().setThemeId(newTitle);
		customizePanel.loadTheme(newTitle, false);
	}

	/**
	 * Requires an open gallery. Does nothing until an index page with the gallery's page extension
	 * exists in its folder. Opening the page is deferred with invokeLater, and any failure is
	 * logged.
	 */
	public void previewGallery() {
		Gallery gallery = organizePanel.getGallery();
		final File indexFile = new File(gallery.getDirectory(), "index" + gallery.getPageExtension());
		if (!indexFile.exists()) {
			return;
		}

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					BGalleryMain.openUrl(indexFile.toURL().toString());
				} catch (Exception e) {
					logger.log(Level.SEVERE, "Unable to preview gallery: " + e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * Shows or hides the toolbar preview button.
	 */
	public void setPreviewEnabled(boolean enabled) {
		previewButton.setVisible(enabled);
	}

	void showAbout() {
		AboutDialog dialog = new AboutDialog();
		dialog.setVisible(true);
	}

}
