/*
 * Drives the Tools and Help menus of one running program, started once in start() and shared by
 * every test, so configuration changes made by one test stay in the ConfigManager singleton and
 * its file for the next. Each test opens its window with AppFixture.choose, waits for it by title,
 * and touches its Swing components only inside AppFixture.onEdt. The test then checks both what
 * the window shows and what it left behind: the saved configuration XML, static state such as
 * Registration.key, or the main frame's title. The helpers at the end find the alert viewer frame,
 * a table row by message, and the tip counter label.
 */
package com.valtanor.bgallery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mirezo.ui.Registration;
import com.valtanor.bgallery.license.LicenseManager;
import com.valtanor.bgallery.listview.ImportWorkspace;
import com.valtanor.util.AlertViewer;

/**
 * The Tools and Help menus as a user works them: Preferences, Alert Viewer, Help Topics, Tip of the Day,
 * Register and About.
 */
class ToolsAndHelpTest {

	private static MainFrame frame;
	/**
	 * Temporary folder for the licence files and the limit gallery; nothing here deletes it.
	 */
	private static File work;

	@BeforeAll
	static void start() throws Exception {
		frame = AppFixture.start();
		work = Files.createTempDirectory("tools").toFile();
	}

	@Test
	void preferencesShowAndSaveTheSettingsTheNextJobsUse() throws Exception {
		AppFixture.choose(frame, "Preferences");
		JDialog dialog = AppFixture.waitForDialog("Preferences");
		AppFixture.onEdt(() -> {
			JSpinner quality = AppFixture.find(dialog, JSpinner.class, s -> true);
			assertEquals(85, quality.getValue(), "shows the configured quality");
			quality.setValue(40);
			// The sort combo is recognised by its first entry, and index 1 is the next choice,
			// which the saved file records as "date".
			AppFixture.find(dialog, JComboBox.class, c -> c.getItemAt(0).equals("File name")).setSelectedIndex(1);
			AppFixture.find(dialog, JCheckBox.class, b -> b.getText().startsWith("Show the Tip")).setSelected(false);
			JButton add = AppFixture.find(dialog, JButton.class, b -> "Add...".equals(b.getText()));
			// Add... opens a modal dialog, so the click is queued with invokeLater; a doClick
			// inside onEdt would not return until that dialog closed, and the test could never
			// reach it.
			javax.swing.SwingUtilities.invokeLater(add::doClick);
			return null;
		});
		JDialog addType = AppFixture.waitForDialog("Add File Type");
		AppFixture.onEdt(() -> {
			AppFixture.find(addType, JTextField.class, f -> true).setText("TIF");
			AppFixture.click(addType, "OK");
			return null;
		});
		// The table is found once; its new row appears only after the nested dialog's OK has run,
		// so the check below polls instead of asserting at once.
		JTable types = AppFixture.onEdt(() -> AppFixture.find(dialog, JTable.class, t -> true));
		AppFixture.waitFor(() -> ".tif".equals(types.getValueAt(types.getRowCount() - 1, 0)), "the type added");
		AppFixture.onEdt(() -> {
			AppFixture.click(dialog, "OK");
			return null;
		});
		// The settings file is read only after the dialog has closed, because the check must see
		// what the OK button wrote.
		AppFixture.waitFor(() -> !dialog.isShowing(), "OK closes Preferences");

		// Reads the file from disk rather than the getters, so only values that were actually
		// persisted pass.
		Document saved = new SAXReader().read(ConfigManager.getInstance().getConfigFile());
		assertEquals("40", saved.valueOf("//jpegQuality"));
		assertEquals("date", saved.valueOf("//sortType"));
		assertEquals("false", saved.valueOf("//DailyTip/enabled"));
		// Selects the FileType entry whose extension child is ".tif" and checks that it was saved
		// with the type "image".
		assertEquals("image", saved.valueOf("//FileType[extension='.tif']/type"));
		// what Import reads for its next run: ImportWizard's quality, the Import tab's file filter
		assertEquals(40, ConfigManager.getInstance().getJpegQuality());
		// The file name is in upper case, so the Import tab's filter must match ".tif" without
		// regard to case, and it must use the new type without a restart.
		assertTrue(AppFixture.onEdt(() -> AppFixture.find(frame, ImportWorkspace.class, w -> true).getFileFilter()
				.accept(new File(work, "scan.TIF"))), "a new file type is listed without a restart");
	}

	@Test
	void aWarningLightsTheAlertButtonTheViewerListsItAndAcknowledgeClearsIt() throws Exception {
		// The button is found before the warning is logged; the test watches its visibility, not
		// whether it is enabled.
		JButton alerts = AppFixture.onEdt(() -> AppFixture.find(frame, JButton.class, b -> "Alerts".equals(b.getText())));
		// Goes through java.util.logging under a logger name of the test's own; the program's
		// alert handling is expected to collect it from there.
		Logger.getLogger("Test").warning("The disk is almost full");
		AppFixture.waitFor(alerts::isVisible, "the alert button lights");

		AppFixture.choose(frame, "Alert Viewer");
		// viewer() is looked up again on each poll, because the viewer frame may not exist until
		// the menu action has run.
		AppFixture.waitFor(() -> viewer().isShowing(), "the viewer shows");
		JTable table = AppFixture.onEdt(() -> AppFixture.find(viewer(), JTable.class, t -> true));
		AppFixture.waitFor(() -> row(table, "The disk is almost full") >= 0, "the warning listed");
		// Column 0 holds the level, and row() matches the message in column 2.
		assertEquals("WARNING", AppFixture.onEdt(() -> table.getValueAt(row(table, "The disk is almost full"), 0)));

		AppFixture.onEdt(() -> {
			AppFixture.click(viewer(), "Acknowledge");
			return null;
		});
		// Acknowledge must do three things together: hide the viewer, hide the alert button and
		// empty the table.
		AppFixture.waitFor(() -> !viewer().isShowing() && !alerts.isVisible() && table.getRowCount() == 0, "cleared");
	}

	@Test
	void helpTopicsOpenTheHelpWindow() throws Exception {
		AppFixture.choose(frame, "Help Topics");
		AppFixture.waitFor(() -> BGalleryMain.helpBroker.isDisplayed(), "help shown");
		assertTrue(AppFixture.onEdt(() -> BGalleryMain.helpBroker.getWindowPresentation().getHelpWindow().isShowing()));
		AppFixture.onEdt(() -> {
			// Hides help again so that later tests do not find an extra window showing.
			BGalleryMain.helpBroker.setDisplayed(false);
			return null;
		});
	}

	@Test
	void tipOfTheDayKeepsItsIndexAndTheShowAtStartChoice() throws Exception {
		ConfigManager config = ConfigManager.getInstance();
		// Index and start-up flag are reset, so the counts below do not depend on earlier tests or
		// on the prepared configuration.
		config.setDailyTipIndex(0);
		config.setDailyTipEnabled(true);
		AppFixture.choose(frame, "Tip of the Day");
		JDialog tips = AppFixture.waitForDialog("Tip of the Day");
		AppFixture.onEdt(() -> {
			// The counter is 1-based: stored index 0 shows as "1 / N".
			assertTrue(counter(tips).startsWith("1 / "));
			AppFixture.click(tips, "Next");
			AppFixture.find(tips, JCheckBox.class, b -> true).doClick();
			AppFixture.click(tips, "Close");
			return null;
		});
		AppFixture.waitFor(() -> !tips.isShowing(), "closed");
		// Tip 0 was shown, then tip 1 after Next, so the stored index 2 is the next tip to show;
		// reopening starts at "3 / " (2 + 1).
		assertEquals(2, config.getDailyTipIndex(), "the tip after the last one shown");
		assertFalse(config.isDailyTipEnabled());

		AppFixture.choose(frame, "Tip of the Day");
		JDialog again = AppFixture.waitForDialog("Tip of the Day");
		AppFixture.onEdt(() -> {
			assertTrue(counter(again).startsWith("3 / "));
			assertFalse(AppFixture.find(again, JCheckBox.class, b -> true).isSelected());
			AppFixture.click(again, "Close");
			return null;
		});
	}

	@Test
	void registerRefusesEveryLicenceAndTheProgramStaysAnEvaluationCopy() throws Exception {
		File licence = new File(work, "bgallery.lic");
		// The content is plain text with no signature, so the licence check cannot accept it.
		Files.writeString(licence.toPath(), "not signed by the vendor");
		AppFixture.choose(frame, "Enter License...");
		JDialog wizard = AppFixture.waitForDialog("License Import Wizard");
		AppFixture.onEdt(() -> {
			JTextField file = AppFixture.find(wizard, JTextField.class, f -> true);
			// Points to a file that was never written; validation runs on the text change itself,
			// so the problem label and the disabled Next button can be checked straight away.
			file.setText(new File(work, "bgallery.txt").getPath());
			// "problem", "next" and "finish" are component names that AppFixture.named looks up,
			// not visible texts.
			assertEquals("Please choose a valid license file", AppFixture.named(wizard, JLabel.class, "problem").getText());
			assertFalse(AppFixture.named(wizard, JButton.class, "next").isEnabled());
			file.setText(licence.getPath());
			AppFixture.named(wizard, JButton.class, "next").doClick();
			return null;
		});
		AppFixture.onEdt(() -> {
			// After Next, the wizard is expected to be on a page that reports the file as invalid.
			assertTrue(AppFixture.find(wizard, JLabel.class,
					l -> l.getText() != null && l.getText().contains("does not appear to be a valid")).isShowing());
			AppFixture.named(wizard, JButton.class, "finish").doClick();
			return null;
		});
		AppFixture.waitFor(() -> !wizard.isShowing(), "Finish closes the wizard");
		// Registration.key is static program state; it stays null when no licence was accepted.
		assertNull(Registration.key);
		// The title suffix is checked against the GalleryActions constant rather than a copied
		// literal.
		assertTrue(frame.getTitle().endsWith(GalleryActions.PACKED_TEXT_TWO), "the title still says Evaluation");
	}

	@Test
	void aRefusedLicenceLeavesTheEightPhotoLimit() throws Exception {
		File licence = new File(work, "other.lic");
		Files.writeString(licence.toPath(), "forged");
		// Installs directly through LicenseManager without the wizard; any exception type counts
		// as a refusal.
		assertThrows(Exception.class, () -> LicenseManager.getInstance().install(licence));
		assertNull(Registration.key);

		// an album of 7 photos takes only one more
		File dir = JobSteps.gallery(new File(work, "limit"), "Limit", 7);
		// The album is read from subfolder "1" of the gallery folder that JobSteps.gallery made.
		Album album = new Album(new File(dir, "1"));
		ArrayList<File> more = new ArrayList<File>();
		for (int i = 0; i < 3; i++)
			more.add(JobSteps.jpeg(work, "more" + i + ".jpg", 64, 48, Color.GRAY));
		// Seven existing photos plus three offered would make 10; the build is expected to stop at
		// 8.
		JobSteps.build(new Gallery(dir), album, more, false);
		assertEquals(8, album.getPhotoCount());
	}

	@Test
	void aboutShowsTheVersion() throws Exception {
		AppFixture.choose(frame, "About B*Gallery");
		JDialog about = AppFixture.waitForDialog("About B*Gallery");
		AppFixture.onEdt(() -> {
			// The version label must match exactly and must be on screen, not merely present in
			// the dialog.
			assertTrue(AppFixture.find(about, JLabel.class, l -> "Version 3.2.1".equals(l.getText())).isShowing());
			AppFixture.click(about, "OK");
			return null;
		});
		AppFixture.waitFor(() -> !about.isShowing(), "OK closes About");
	}

	/**
	 * Frame.getFrames also lists frames that are not showing, so this returns the viewer even when
	 * it is hidden and fails only if none was ever created.
	 */
	private static AlertViewer viewer() {
		for (Frame f : Frame.getFrames())
			if (f instanceof AlertViewer)
				return (AlertViewer) f;
		throw new AssertionError("no alert viewer");
	}

	/**
	 * Returns the first row whose column 2 equals the message, or -1, which the wait above treats
	 * as "not yet listed".
	 */
	private static int row(JTable table, String message) {
		for (int i = 0; i < table.getRowCount(); i++)
			if (message.equals(table.getValueAt(i, 2)))
				return i;
		return -1;
	}

	/**
	 * The counter label is recognised by the " / " in its text, for example "3 / 20".
	 */
	private static String counter(JDialog tips) {
		return AppFixture.find(tips, JLabel.class, l -> l.getText() != null && l.getText().contains(" / ")).getText();
	}
}
