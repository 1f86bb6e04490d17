/*
 * Shows the real New Gallery wizard and checks its five pages, the enabling of Back, Next and
 * Finish on each, and the values a finished wizard reports. A second test checks that Cancel
 * leaves the wizard not completed. setUp needs a display, gives the class its own home, loads the
 * glyphs and registers one hand-built theme so the theme list has an entry to pick. Components are
 * found by name and touched only on the event thread. Meanwhile runWizard blocks inside its modal
 * dialog on that thread, and the future from run tells the test when it returned.
 */
package com.valtanor.bgallery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mirezo.ui.GlyphLibrary;
import com.valtanor.bgallery.html.ThemeDef;
import com.valtanor.bgallery.html.ThemeManager;

/**
 * Shows the New Gallery wizard for real and drives it as a user would, through its named components and
 * buttons, then reads its result the way MainFrame.createNewGallery does.
 */
class NewGalleryWizardTest {

	private static final String TITLE = "New Gallery Wizard";

	private static File home;
	private static ThemeDef theme;

	@BeforeAll
	static void setUp() throws Exception {
		// Without a display the whole class is skipped rather than failed.
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (run under Xvfb)");
		home = JobSteps.configuredHome();
		GlyphLibrary.initialize("/com/valtanor/ui/glyph");

		// A minimal ThemeDef document; registering it lets getTheme be compared to it by identity
		// at the end.
		Document doc = DocumentHelper.createDocument();
		Element def = doc.addElement("ThemeDef");
		def.addElement("name").setText("Test Theme");
		def.addElement("guid").setText("test-theme-guid");
		def.addElement("source").setText("current");
		def.addElement("directory").setText("test");
		def.addElement("desc").setText("A theme for the test");
		theme = new ThemeDef(doc);
		ThemeManager.getInstance().register(theme);
	}

	@Test
	void finishReturnsTheSettingsThatCreateNewGalleryReads() throws Exception {
		NewGalleryWizard wizard = new NewGalleryWizard();
		CompletableFuture<Void> closed = run(wizard);
		JDialog dialog = AppFixture.waitForDialog(TITLE);

		// Details: nothing can go on while the title is empty
		assertEquals("Provide Details", headerOf(dialog));
		// With an empty title all three buttons are off and the problem label says why.
		assertFalse(enabled(dialog, "next"));
		assertFalse(enabled(dialog, "finish"));
		assertFalse(enabled(dialog, "back"));
		assertEquals("Please provide a title for this gallery", text(dialog, "problem"));
		type(dialog, "TITLE", "Summer 2008");
		assertTrue(enabled(dialog, "next"));
		assertFalse(enabled(dialog, "finish"));

		click(dialog, "next");
		assertEquals("Import Settings", headerOf(dialog));
		assertTrue(enabled(dialog, "back"));
		click(dialog, "next");
		assertEquals("Select Location", headerOf(dialog));
		// The default location is the folder gallery under the home.
		assertEquals(new File(home, "gallery").getPath(), text(dialog, "PATH"));
		click(dialog, "next");

		// Theme: a theme must be chosen
		assertEquals("Choose Theme", headerOf(dialog));
		// Next stays off until a theme is selected.
		assertFalse(enabled(dialog, "next"));
		AppFixture.onEdt(() -> {
			AppFixture.named(dialog, JList.class, "THEME_LIST").setSelectedIndex(0);
			return null;
		});
		assertTrue(enabled(dialog, "next"));
		click(dialog, "next");

		assertEquals("Finish", headerOf(dialog));
		// On the last page only Finish is on.
		assertFalse(enabled(dialog, "next"));
		assertTrue(enabled(dialog, "finish"));

		// back to the first page: with the title emptied, neither Next nor Finish is offered
		for (int i = 0; i < 4; i++) {
			click(dialog, "back");
		}
		assertEquals("Provide Details", headerOf(dialog));
		// Emptying the title disables both buttons even though the later pages were filled in.
		type(dialog, "TITLE", "");
		assertFalse(enabled(dialog, "next"));
		assertFalse(enabled(dialog, "finish"));
		type(dialog, "TITLE", "Summer 2008");
		// Four Next clicks return to Finish; click asserts each button is enabled first.
		for (int i = 0; i < 4; i++) {
			click(dialog, "next");
		}
		assertEquals("Finish", headerOf(dialog));
		click(dialog, "finish");
		// Waits up to 10 seconds for runWizard to return; an exception thrown inside it surfaces
		// here through the future.
		closed.get(10, TimeUnit.SECONDS);

		assertFalse(dialog.isShowing());
		assertTrue(wizard.isCompleted());
		assertEquals("Summer 2008", wizard.getTitle());
		// The description was never typed, so it reads back empty; originals on and unique off are
		// what the wizard reports when untouched.
		assertEquals("", wizard.getDescription());
		assertEquals(new File(home, "gallery"), wizard.getPath());
		assertTrue(wizard.isOriginals());
		assertFalse(wizard.isUnique());
		// The very instance registered in setUp.
		assertSame(theme, wizard.getTheme());
	}

	@Test
	void cancelLeavesTheWizardNotCompleted() throws Exception {
		NewGalleryWizard wizard = new NewGalleryWizard();
		CompletableFuture<Void> closed = run(wizard);
		JDialog dialog = AppFixture.waitForDialog(TITLE);
		type(dialog, "TITLE", "Never made");
		click(dialog, "cancel");
		closed.get(10, TimeUnit.SECONDS);

		assertFalse(dialog.isShowing());
		assertFalse(wizard.isCompleted());
	}

	/** runWizard blocks in a modal dialog, so it runs on the event thread while the test drives it from here. */
	private static CompletableFuture<Void> run(NewGalleryWizard wizard) {
		CompletableFuture<Void> closed = new CompletableFuture<Void>();
		// invokeLater rather than invokeAndWait: runWizard does not return until the dialog
		// closes, so the test thread must stay free to drive it.
		SwingUtilities.invokeLater(() -> {
			try {
				wizard.runWizard();
				closed.complete(null);
			} catch (Throwable t) {
				closed.completeExceptionally(t);
			}
		});
		return closed;
	}

	private static void click(JDialog dialog, String button) throws Exception {
		AppFixture.onEdt(() -> {
			JButton b = AppFixture.named(dialog, JButton.class, button);
			// A disabled button fails the test, so every click also checks enabling.
			assertTrue(b.isEnabled(), button + " is disabled");
			b.doClick();
			return null;
		});
	}

	private static boolean enabled(JDialog dialog, String button) throws Exception {
		// Looked up as a plain Component because the names cover buttons and other controls.
		return AppFixture.onEdt(() -> AppFixture.named(dialog, Component.class, button).isEnabled());
	}

	private static void type(JDialog dialog, String field, String value) throws Exception {
		AppFixture.onEdt(() -> {
			AppFixture.named(dialog, JTextField.class, field).setText(value);
			return null;
		});
	}

	private static String text(JDialog dialog, String name) throws Exception {
		return AppFixture.onEdt(() -> {
			Component c = AppFixture.named(dialog, Component.class, name);
			// Labels and text fields are the two kinds these tests read; any other kind would fail
			// the cast.
			return c instanceof JLabel ? ((JLabel) c).getText() : ((JTextField) c).getText();
		});
	}

	/** The step description shown above the page. */
	private static String headerOf(JDialog dialog) throws Exception {
		return text(dialog, "header");
	}
}
