/*
 * Runs a five-page New Gallery wizard and then exposes what the user entered. showWizard builds
 * the details, import settings, location, theme and finish pages and shows them through the
 * NetBeans wizard API, with this object as the result producer. It stores the settings map that
 * comes back. Input components are named "TITLE", "DESC", "ORIGINALS", "UNIQUE" and "PATH", and
 * the getters read the map under those same keys. getTheme is the exception: it reads the
 * selection in the shared themeList directly. Call showWizard first and check hasResults before
 * calling any getter.
 */
package com.valtanor.bgallery;

import com.common.swing.panes.ScrollPaneFactory;
import com.valtanor.util.GalleryFiles;
import com.valtanor.bgallery.customize.ThemePreviewPanel;
import com.valtanor.bgallery.gallery.TableLayout;
import com.valtanor.bgallery.html.ThemeDef;
import com.valtanor.bgallery.html.ThemeManager;
import com.valtanor.ui.DirectoryChooserDialog;
import com.valtanor.ui.PanelStyle;
import com.valtanor.ui.ToolBar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;

public class GalleryWizard implements WizardPage.WizardResultProducer {

	/**
	 * Holds the map returned by finish once the dialog closes. It is null before showWizard and
	 * after cancel, which is what hasResults reports.
	 */
	Map wizardResults = null;
	/**
	 * Kept on the outer object rather than in ThemePage so that getTheme can still read the
	 * selection after the wizard dialog has closed.
	 */
	private JList themeList = new JList();

	public void showWizard() {
		// The order of the page array below sets the step order: details, import settings,
		// location, theme, then a finish page that only shows text.
		DetailsPage p1 = new DetailsPage();
		ImportSettingsPage p1b = new ImportSettingsPage();
		LocationPage p2 = new LocationPage();
		ThemePage p3 = new ThemePage();

		WizardPage p4 = new WizardPage("page4-id", "Finish");
		p4.setLayout(new BorderLayout());
		JLabel finish = new JLabel(
				"<html>All required information has been collected.  " + "Click \"Finish\" to create the gallery.  You will then be able to start importing photos.</html>");
		p4.add(finish, BorderLayout.CENTER);

		// Passing this as the result producer routes the Finish and Cancel buttons to finish and
		// cancel below. That decides what showWizard stores in wizardResults.
		Wizard wizard = WizardPage.createWizard("New Gallery Wizard", new WizardPage[] { p1, p1b, p2, p3, p4 }, this);

		// The extra action is the wizard's help handler. It points the shared help broker at the
		// gallery-creation topic before opening help.
		wizardResults = (Map) WizardDisplayer.showWizard(wizard, new AbstractAction() {
			public void actionPerformed(ActionEvent arg0) {
				BGalleryMain.helpBroker.setCurrentID("create-open-gallery");
				BGalleryMain.showHelp();
			}
		});
	}

	/**
	 * Returning true lets the dialog close. Clearing the map makes hasResults false, so
	 * MainFrame.createGallery stops without creating anything.
	 */
	public boolean cancel(Map arg0) {
		wizardResults = null;
		return true;
	}

	/**
	 * Hands back the collected settings map unchanged. That map becomes the return value of
	 * WizardDisplayer.showWizard.
	 */
	public Object finish(Map arg0) throws WizardException {
		return arg0;
	}

	/**
	 * Requires hasResults to be true, because wizardResults is null after a cancel.
	 */
	public File getPath() {
		return new File((String) wizardResults.get("PATH"));
	}

	public String getTitle() {
		return (String) wizardResults.get("TITLE");
	}

	public String getDescription() {
		return (String) wizardResults.get("DESC");
	}

	public boolean isCopyOriginals() {
		// The stored value is unboxed, so the "ORIGINALS" entry must be present. The same holds
		// for "UNIQUE" below.
		return (Boolean) wizardResults.get("ORIGINALS");
	}

	public boolean isUniqueNames() {
		return (Boolean) wizardResults.get("UNIQUE");
	}

	/**
	 * Reads the live list selection rather than the map. ThemePage.validateContents guarantees
	 * that a selection exists once the wizard has finished.
	 */
	public ThemeDef getTheme() {
		return (ThemeDef) themeList.getSelectedValue();
	}

	public boolean hasResults() {
		return wizardResults != null;
	}

	class ThemePage extends WizardPage implements ActionKeys, ActionListener {

		private static final long serialVersionUID = 2072664361553497588L;

		private ThemePreviewPanel themePreview = new ThemePreviewPanel(true);
		private ToolBar themeToolBar = new ToolBar(PanelStyle.WIZARD, 0);
		private JToggleButton originalThemeButton;
		private JToggleButton customThemeButton;

		/**
		 * Fills the shared themeList from ThemeManager and pairs it with a preview on the right.
		 * The list takes 0.375 of the split width.
		 */
		ThemePage() {
			super("page3-id", "Choose Theme");
			setLayout(new BorderLayout());

			themePreview.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

			themeList.setName("THEME_LIST");
			themeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			themeList.setListData(ThemeManager.getInstance().getThemes());
			themeList.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// Any selection shows the chosen theme in the preview. It also reveals the
					// view-mode toolbar and clears the page's problem message so the user can
					// continue.
					themePreview.setTheme((ThemeDef) themeList.getSelectedValue());
					themeToolBar.setVisible(true);
					setProblem((String) null);
				}
			});

			JScrollPane listScroll = new JScrollPane(themeList);
			JPanel rightPanel = new JPanel(new BorderLayout());

			// The toolbar stays hidden until the first theme is picked, because before that there
			// is nothing to switch views of.
			themeToolBar.setVisible(false);
			themeToolBar.addSpacer();
			originalThemeButton = themeToolBar.addToggleButton(this, THEME_ORIGINAL, true, true);
			themeToolBar.addSpacer();
			customThemeButton = themeToolBar.addToggleButton(this, THEME_CUSTOM, false, true);
			// The button group makes the two toggles mutually exclusive. The "original" toggle
			// starts selected, matching actionPerformed's first branch.
			ButtonGroup gp = new ButtonGroup();
			gp.add(originalThemeButton);
			gp.add(customThemeButton);
			themeToolBar.addSpacer();

			rightPanel.add(themeToolBar, BorderLayout.NORTH);
			rightPanel.add(themePreview, BorderLayout.CENTER);

			JSplitPane split = ScrollPaneFactory.createSplitPane(JSplitPane.HORIZONTAL_SPLIT, listScroll, rightPanel, 0.375d);
			add(split, BorderLayout.CENTER);
		}

		@Override
		protected String validateContents(Component arg0, Object arg1) {
			if (themeList.getSelectedIndex() < 0) {
				return "Please choose a theme";
			}
			return null;
		}

		/**
		 * Both toggles share this listener. Mode 0 follows the original-theme toggle and mode 1
		 * follows the custom one.
		 */
		public void actionPerformed(ActionEvent e) {
			if (originalThemeButton.isSelected()) {
				themePreview.setViewMode(0);
			} else {
				themePreview.setViewMode(1);
			}
		}

	}

	class LocationPage extends WizardPage implements ActionListener {

		private static final long serialVersionUID = -7290334867326233044L;

		JTextField pathField = new JTextField();

		LocationPage() {
			super("page2-id", "Select Location");

			JButton button = new JButton("Browse...");
			button.addActionListener(this);

			pathField.setName("PATH");
			// Proposes a default folder under the user's home that does not exist yet. For
			// example, if ~/gallery and ~/gallery(1) already exist, the loop tries gallery(1),
			// then gallery(2), and stops there.
			String base = System.getProperty("user.home", "") + File.separator + "gallery";
			String extra = base;
			int count = 1;
			while (new File(extra).exists()) {
				extra = base + "(" + (count++) + ")";
			}
			pathField.setText(extra);

			double[][] size = { { -1.0 }, { -2.0, 5.0, -2.0, 5.0, -2.0, -1.0 } };
			TableLayout layout = new TableLayout(size);
			setLayout(layout);
			JLabel label = new JLabel(
					"<html>Provide a location for this gallery.  " + "The folder will be created if it does not exist.<br><br><b>Note:</b> All of the contents of this gallery will be stored in this folder.</html>");
			add(label, "0, 0");
			add(pathField, "0, 2");
			add(button, "0, 4, C,  C");
		}

		public void actionPerformed(ActionEvent e) {
			// Assumes the page is hosted in a JDialog, since the window ancestor is cast to one to
			// serve as the chooser's owner.
			JDialog wizardDialog = (JDialog) SwingUtilities.getWindowAncestor(this);
			DirectoryChooserDialog dialog = new DirectoryChooserDialog(wizardDialog, pathField.getText().trim());
			dialog.setVisible(true);
			String chosen = dialog.getSelectedPath();
			// A null result from the chooser leaves the current path text as it was.
			if (chosen != null) {
				pathField.setText(chosen);
			}
		}

		@Override
		protected String validateContents(Component arg0, Object arg1) {
			// Only the path's format is checked here. Whether the folder can actually be created
			// is found out later, by mkdirs in MainFrame.createGallery.
			if (!GalleryFiles.isValidPath(pathField.getText())) {
				return "Please provide a valid path";
			}
			return null;
		}

	}

	class ImportSettingsPage extends WizardPage {

		ImportSettingsPage() {
			super("page1b-id", "Import Settings");

			double[][] size = { { -1.0 }, { -2.0, 2.0, -2.0, 15.0, -2.0, -1.0 } };
			TableLayout layout = new TableLayout(size);
			setLayout(layout);

			JCheckBox copyOriginals = new JCheckBox("Copy original images into gallery", true);
			copyOriginals.setName("ORIGINALS");

			// Only the "UNIQUE" button's state is read back through isUniqueNames. "Retain
			// original filenames" is its default partner in the group.
			JRadioButton unique = new JRadioButton("Uniquely name input files when importing", false);
			JRadioButton keep = new JRadioButton("Retain original filenames when importing", true);

			unique.setName("UNIQUE");
			keep.setName("KEEP");
			ButtonGroup gp = new ButtonGroup();
			gp.add(keep);
			gp.add(unique);

			add(keep, "0, 0");
			add(unique, "0, 2");
			add(copyOriginals, "0, 4");
		}

	}

	class DetailsPage extends WizardPage {
		private static final long serialVersionUID = -6387787812940818265L;

		private JTextField titleField = new JTextField();

		DetailsPage() {
			super("page1-id", "Provide Details");
			titleField.setName("TITLE");

			double[][] size = { { -1.0 }, { -2.0, 5.0, -2.0, 5.0, -2.0, 5.0, -1.0, 15.0 } };
			TableLayout layout = new TableLayout(size);
			setLayout(layout);

			JLabel titleFieldLabel = new JLabel("Gallery Title");
			add(titleFieldLabel, "0, 0");
			add(titleField, "0, 2");

			add(new JLabel("Gallery Description"), "0, 4");

			JTextArea descField = new JTextArea();
			descField.setFont(UIManager.getFont("TextField.font"));
			descField.setName("DESC");
			descField.setLineWrap(true);
			descField.setWrapStyleWord(true);
			add(new JScrollPane(descField), "0, 6");

			// Sets an initial problem message so that Next stays blocked until validateContents
			// sees a title.
			setProblem("A gallery title is required");
		}

		@Override
		protected String validateContents(Component arg0, Object arg1) {
			// A title made only of whitespace counts as empty, because the text is trimmed before
			// the length test.
			if (titleField.getText().trim().length() == 0) {
				return "Please provide a title for this gallery";
			}
			return null;
		}

	}

}
