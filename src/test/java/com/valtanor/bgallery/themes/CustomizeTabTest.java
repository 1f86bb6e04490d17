/*
 * Drives the Customize tab of one MainFrame shared by every test: two older user themes are
 * written into the home's themes folder before start, a gallery is opened and the tab is shown.
 * Tests share the frame and ThemeManager state and restore nothing, so each test copies CLASSIC
 * under its own name and checks only its own theme. Helpers find Swing components by type, text or
 * action command, answer dialogs through AppFixture, and read themedef.xml from disk with dom4j.
 * Settings edited in the tabs reach the file only when another theme is selected, which is why the
 * copy test ends with select(CLASSIC) before reading.
 */
package com.valtanor.bgallery.themes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.valtanor.bgallery.JobSteps.CLASSIC;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mirezo.ui.IntegerField;
import com.valtanor.bgallery.AppFixture;
import com.valtanor.bgallery.Gallery;
import com.valtanor.bgallery.GalleryActions;
import com.valtanor.bgallery.JobSteps;
import com.valtanor.bgallery.MainFrame;
import com.valtanor.bgallery.album.GalleryWorkspace;
import com.valtanor.bgallery.html.ThemeDef;
import com.valtanor.bgallery.html.ThemeManager;
import com.valtanor.bgallery.settings.IndexTemplatePanel;
import com.valtanor.bgallery.settings.SlideshowPanel;
import com.valtanor.bgallery.settings.ThumbnailsPanel;
import com.valtanor.bgallery.themes.params.UserParamTable;
import com.valtanor.ui.table.TextEditor;
import com.valtanor.util.FileUtils;

/**
 * The Customize tab as a user works it, on a gallery opened through File > Open Gallery: the theme tree and
 * preview, Set Active Theme, and the Theme menu (copy, export, delete, import), the theme settings tabs of
 * ThemePanel2 saved through ThemeManager; then the rules under them (shipped themes stay read-only, older
 * themes are upgraded on load, archives without a usable theme are refused).
 */
class CustomizeTabTest {

	/**
	 * Static and shared by all tests, so the tree, selection and menu state carry over from one
	 * test to the next.
	 */
	static MainFrame frame;
	/**
	 * The user theme folder under the fixture's home; seeded themes, copies and imports all land
	 * here.
	 */
	static File userThemes;

	@BeforeAll
	static void start() throws Exception {
		// two user themes left by older versions: one of 3.0.0 (upgradable), one of 2.2.0 (too old)
		userThemes = new File(AppFixture.home(), "bgallery3/themes");
		// Seeded before the program starts, so both themes are present at its first load of
		// themes.
		seedTheme("old", "3.0.0", "old-theme-guid");
		seedTheme("ancient", "2.2.0", "ancient-theme-guid");

		frame = AppFixture.start();
		// The gallery lives in its own temporary folder and is opened as File > Open Gallery does.
		File dir = JobSteps.gallery(new File(Files.createTempDirectory("gallery").toFile(), "holidays"), "Holidays", 0);
		JobSteps.open(frame, dir);
		AppFixture.showTab(frame, "Customize");
	}

	// ---------------------------------------------------------------------------------------------------------
	// the jobs

	@Test
	void browsingShowsThePreviewAndTheNotesAndKeepsTheShippedThemeReadOnly() throws Exception {
		// CLASSIC is selected explicitly because another test may have left a copy selected.
		select(CLASSIC);
		AppFixture.onEdt(() -> {
			ThemePreviewPanel preview = AppFixture.find(panel(), ThemePreviewPanel.class, p -> true);
			// Only visible ThumbnailViews are counted.
			assertEquals(4, AppFixture.all(preview, com.valtanor.ui.imageloader.ThumbnailView.class).stream()
					.filter(Component::isVisible).count(), "the four preview images");
			// The notes button is matched by the action command from GalleryActions.THEME_NOTES,
			// not by its label.
			AppFixture.find(panel(), AbstractButton.class,
					b -> GalleryActions.THEME_NOTES.getCommand().equals(b.getActionCommand())).doClick();
			JTextArea notes = AppFixture.find(preview, JTextArea.class, a -> true);
			assertTrue(notes.isShowing());
			assertTrue(notes.getText().startsWith("Classic: a plain, light theme."));

			// a shipped theme: no settings tabs, only the hint to copy it; it cannot be deleted or exported
			assertNull(AppFixture.find(panel(), ThemePanel2.class, p -> p.isShowing()));
			assertNotNull(AppFixture.find(panel(), javax.swing.JLabel.class,
					l -> l.isShowing() && l.getText().startsWith("If you'd like to customize this theme")));
			assertFalse(AppFixture.menuItem(frame, "Delete Theme").isEnabled());
			assertFalse(AppFixture.menuItem(frame, "Export Theme...").isEnabled());
			assertTrue(AppFixture.menuItem(frame, "Copy Theme...").isEnabled());
			return null;
		});
	}

	@Test
	void setActiveThemeGivesTheOpenGalleryTheSelectedTheme() throws Exception {
		// copy leaves the new theme selected, so Set Active Theme acts on it.
		ThemeDef theme = copy(CLASSIC, "Active Copy");
		assertTrue(AppFixture.onEdt(() -> setActive().isEnabled()));
		// Queued with invokeLater rather than run through onEdt, because the click opens a
		// confirmation that would block until answered.
		SwingUtilities.invokeLater(() -> setActive().doClick());
		assertEquals("Set 'Active Copy' as the theme for the current gallery?", AppFixture.answer("Confirm selection", "OK"));
		AppFixture.settle();
		Gallery gallery = AppFixture.onEdt(() -> AppFixture.find(frame, GalleryWorkspace.class, w -> true).getGallery());
		// The gallery stores the theme's guid, read back through getThemeName.
		assertEquals(theme.getGuid(), gallery.getThemeName());
		// The tree keeps the active theme's guid in selectedKey.
		assertEquals(theme.getGuid(), AppFixture.onEdt(() -> tree().selectedKey), "the tree flags the active theme");
	}

	@Test
	void copyMakesAWatermarkedUserThemeWhoseSettingsAreSavedToItsThemedef() throws Exception {
		ThemeDef theme = copy(CLASSIC, "Edited Copy");
		// The folder is the theme name with the space made an underscore: "Edited Copy" becomes
		// Edited_Copy.
		File dir = new File(userThemes, "Edited_Copy");
		assertEquals(dir, theme.getThemeDir());
		assertNotEquals(CLASSIC, theme.getGuid());
		assertEquals(ThemeDef.ThemeSource.USER, theme.getSource());
		// the shipped previews are light grey; the copy's carry the dark "users" watermark at the top left
		assertTrue((ImageIO.read(new File("themes/classic/preview/preview4.jpg")).getRGB(11, 20) & 0xff) > 200);
		// >> 16 & 0xff is the red byte: below 120 at the same point in the copy's preview.
		assertTrue((ImageIO.read(new File(dir, "preview/preview4.jpg")).getRGB(11, 20) >> 16 & 0xff) < 120);

		AppFixture.onEdt(() -> {
			ThemePanel2 tabs = AppFixture.find(panel(), ThemePanel2.class, p -> p.isShowing());
			assertNotNull(tabs, "a user theme shows its settings");
			// Image Processing: a custom thumbnail size, the "jumbo" larger size, lenient panoramas
			AppFixture.all(tabs, JRadioButton.class).stream().filter(r -> r.getText().equals("Custom")).findFirst().get().doClick();
			// The first two IntegerFields in the tabs' component order are expected to be the
			// thumbnail width and height, checked below as 120x90.
			List<IntegerField> sizes = AppFixture.all(tabs, IntegerField.class);
			sizes.get(0).setText("120");
			sizes.get(1).setText("90");
			List<JComboBox> combos = AppFixture.all(tabs, JComboBox.class);
			// Combo boxes by position in component order; the asserts below expect 800x600 and
			// panoramaSizeLeniency true from these two choices.
			combos.get(2).setSelectedIndex(3);
			combos.get(4).setSelectedIndex(1);
			// Templates: index columns, thumbnails as a list, no slideshow, no details pages
			AppFixture.find(tabs, IntegerField.class, f -> f.getParent().getParent() instanceof IndexTemplatePanel).setText("5");
			ThumbnailsPanel thumbnails = AppFixture.find(tabs, ThumbnailsPanel.class, p -> true);
			AppFixture.all(thumbnails, IntegerField.class).get(0).setText("2"); // columns
			AppFixture.find(thumbnails, JComboBox.class, c -> true).setSelectedItem("List");
			SlideshowPanel slideshow = AppFixture.find(tabs, SlideshowPanel.class, p -> true);
			// The click flips the slideshow checkbox, which is saved below as enabled false.
			AppFixture.find(slideshow, JCheckBox.class, c -> true).doClick();
			AppFixture.find(slideshow, JSpinner.class, s -> true).setValue(Integer.valueOf(7));
			AppFixture.find(tabs, JCheckBox.class, c -> c.getText().startsWith("Enable creation of details")).doClick();
			// Customizations: change the footer text
			UserParamTable params = AppFixture.find(tabs, UserParamTable.class, t -> true);
			// Row 1 is the variable whose value becomes "Our trip", saved as footerText.
			assertTrue(params.getCellEditor(1, 1) instanceof TextEditor, "the theme's types are tabledef.xml's");
			params.setValueAt("Our trip", 1, 1);
			// Selecting row 0 gives Delete a selection; which variable went shows in the params
			// check at the end.
			params.setRowSelectionInterval(0, 0);
			return null;
		});
		// remove the first variable, add a new one
		UserParamTable params = AppFixture.onEdt(() -> AppFixture.find(panel(), UserParamTable.class, t -> true));
		AbstractButton delete = AppFixture.onEdt(() -> AppFixture.find(panel(), AbstractButton.class, b -> "Delete".equals(b.getText())));
		assertTrue(AppFixture.onEdt(delete::isEnabled), "any selected variable can be removed");
		// invokeLater again, as the click opens the Confirm Delete dialog.
		SwingUtilities.invokeLater(delete::doClick);
		AppFixture.answer("Confirm Delete", "Yes");
		SwingUtilities.invokeLater(() -> AppFixture.find(panel(), AbstractButton.class, b -> "Add".equals(b.getText())).doClick());
		JDialog add = AppFixture.waitForDialog("Add New Property");
		AppFixture.onEdt(() -> {
			// In the Add New Property dialog, field 0 takes the label and field 1 the variable
			// name.
			List<JTextField> fields = AppFixture.all(add, JTextField.class);
			fields.get(0).setText("Site subtitle");
			fields.get(1).setText("subTitle");
			AppFixture.find(add, JComboBox.class, c -> true).setSelectedItem("Text");
			AppFixture.click(add, "OK");
			return null;
		});
		AppFixture.settle();
		// One variable removed and one added, so the count is 3.
		assertEquals(3, (int) AppFixture.onEdt(params::getRowCount));

		select(CLASSIC); // leaving the theme saves it
		// Read from disk, so the checks cover what was actually written.
		Element def = read(new File(dir, "themedef.xml"));
		assertEquals("120x90", def.valueOf("ThumbnailImage/width") + "x" + def.valueOf("ThumbnailImage/height"));
		assertEquals("800x600", def.valueOf("LargerImage/width") + "x" + def.valueOf("LargerImage/height"));
		assertEquals("true", def.valueOf("panoramaSizeLeniency"));
		assertEquals("5", def.valueOf("GalleryIndex/columns"));
		assertEquals("List 2", def.valueOf("Thumbnails/style") + " " + def.valueOf("Thumbnails/columns"));
		assertEquals("false 7", def.valueOf("Slideshow/enabled") + " " + def.valueOf("Slideshow/defaultDelay"));
		assertEquals("false", def.valueOf("ImageDetails/enabled"));
		// subTitle has an empty value because the dialog sets none.
		assertEquals("[footerText=Our trip, slideshowBackground=#000000, subTitle=]", params(def));
		// The type chosen as "Text" is saved as the id "text".
		assertEquals("text", def.valueOf("UserVars/Param[name='subTitle']/propertyTypeID"));
	}

	@Test
	void exportDeleteAndImportBringTheThemeBack() throws Exception {
		ThemeDef theme = copy(CLASSIC, "Traveller");
		File dir = new File(userThemes, "Traveller");
		File jar = new File(AppFixture.home(), "traveller.jar");

		AppFixture.choose(frame, "Export Theme...");
		AppFixture.chooseFile("Export Theme", jar);
		// The message carries the jar's absolute path after a newline.
		assertEquals("The theme has been exported to\n" + jar.getAbsolutePath(), AppFixture.answer("Message", "OK"));

		AppFixture.choose(frame, "Delete Theme");
		assertEquals("Theme 'Traveller' will be erased permanently.  Continue?", AppFixture.answer("Confirm Delete", "Yes"));
		AppFixture.settle();
		// Delete removes the folder, the manager's entry and the tree node.
		assertFalse(dir.exists());
		assertNull(ThemeManager.getInstance().findTheme(theme.getGuid()));
		assertNull(AppFixture.onEdt(() -> node(theme.getGuid())));

		importJar(jar);
		assertEquals("Theme 'Traveller' has been imported.", AppFixture.answer("Message", "OK"));
		AppFixture.settle();
		ThemeDef back = ThemeManager.getInstance().findTheme(theme.getGuid());
		// Import brings the theme back under the same guid as the export.
		assertNotNull(back, "the same guid comes back");
		assertEquals(ThemeDef.ThemeSource.USER, back.getSource());
		// One template, one image, one resource and one preview file show that each of the theme's
		// folders came back.
		assertTrue(new File(dir, "thumbnail-tiles.vm").isFile() && new File(dir, "images/video-thumb.gif").isFile()
				&& new File(dir, "resources/readme.txt").isFile() && new File(dir, "preview/preview4.jpg").isFile());
		assertNotNull(AppFixture.onEdt(() -> node(theme.getGuid())));
	}

	// ---------------------------------------------------------------------------------------------------------
	// the rules

	@Test
	void anOlderThemeIsUpgradedOnLoadAndOneTooOldIsLeftOut() throws Exception {
		ThemeDef old = ThemeManager.getInstance().findTheme("old-theme-guid");
		assertNotNull(old);
		Element def = read(new File(userThemes, "old/themedef.xml"));
		// The 3.0.0 theme was rewritten on load: its version attribute is now 3.1.0.
		assertEquals("3.1.0", def.attributeValue("version-compatible"));
		// slideshowBackground, removed by seedTheme, is back after the upgrade.
		assertEquals("[footerText=Made with B*Gallery, pageBackground=#ffffff, slideshowBackground=#000000]", params(def));
		assertNotNull(AppFixture.onEdt(() -> node("old-theme-guid")));

		// The 2.2.0 theme is in neither the manager nor the tree.
		assertNull(ThemeManager.getInstance().findTheme("ancient-theme-guid"));
		assertNull(AppFixture.onEdt(() -> node("ancient-theme-guid")));
	}

	@Test
	void importRefusesAnArchiveWithoutAThemeAndATooOldTheme() throws Exception {
		File empty = new File(AppFixture.home(), "empty.jar");
		// A valid jar holding only a readme, with no themedef.xml.
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(empty))) {
			out.putNextEntry(new JarEntry("readme.txt"));
			out.write("no theme here".getBytes());
		}
		// The theme count is taken first so each refusal can be shown to add nothing.
		int themes = ThemeManager.getInstance().getThemes().size();
		importJar(empty);
		assertTrue(AppFixture.answer("B*Gallery", "OK").startsWith("An error occured while importing the theme"));
		assertEquals(themes, ThemeManager.getInstance().getThemes().size());

		File tooOld = new File(AppFixture.home(), "ancient.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(tooOld))) {
			out.putNextEntry(new JarEntry("themedef.xml"));
			out.write(Files.readAllBytes(new File(userThemes, "ancient/themedef.xml").toPath()));
		}
		// On a case-insensitive file system "Ancient" and "ancient" are the same folder, so the
		// seeded one goes first or the check below would see it.
		FileUtils.deleteDirectory(new File(userThemes, "ancient"));
		importJar(tooOld);
		assertEquals("Themes created with versions of B*Gallery prior to version 3.0.0 cannot be automatically upgraded.",
				AppFixture.answer("B*Gallery", "OK"));
		assertFalse(new File(userThemes, "Ancient").exists(), "the unpacked theme is removed again");
		assertEquals(themes, ThemeManager.getInstance().getThemes().size());
	}

	// ---------------------------------------------------------------------------------------------------------
	// helpers

	/** a user theme as an older version left it: the shipped themedef with another name, guid and version */
	static void seedTheme(String dirName, String version, String guid) throws Exception {
		// Read from the shipped classic theme, relative to the working directory.
		Document doc = new SAXReader().read(new File("themes/classic/themedef.xml"));
		Element root = doc.getRootElement();
		root.addAttribute("version-compatible", version);
		// The capitalised folder name becomes the theme name: "old" gives "Old", "ancient" gives
		// "Ancient".
		root.element("name").setText(dirName.substring(0, 1).toUpperCase() + dirName.substring(1));
		root.element("guid").setText(guid);
		root.element("source").setText("user");
		root.selectSingleNode("UserVars/Param[name='slideshowBackground']").detach(); // added by the 3.1.0 update
		File dir = new File(userThemes, dirName);
		dir.mkdirs();
		FileUtils.saveDocument(new File(dir, "themedef.xml"), doc);
	}

	static ThemePanel panel() {
		// Searched afresh on every call, so the result follows what is showing now.
		return AppFixture.find(frame, ThemePanel.class, p -> true);
	}

	static ThemeTree tree() {
		return AppFixture.find(frame, ThemeTree.class, t -> true);
	}

	static AbstractButton setActive() {
		return AppFixture.find(panel(), AbstractButton.class, b -> "Set Active Theme".equals(b.getText()));
	}

	/** selects the theme in the tree, as a click on it does */
	static void select(String guid) throws Exception {
		AppFixture.onEdt(() -> {
			// Runs on the event thread; settle then waits for the work the selection starts, such
			// as saving the theme just left.
			tree().selectTheme(guid);
			return null;
		});
		AppFixture.settle();
	}

	static Object node(String guid) {
		// getRowCount counts only visible rows, so a theme under a collapsed branch is not found.
		for (int i = 0; i < tree().getRowCount(); i++) {
			Object node = ((javax.swing.tree.DefaultMutableTreeNode) tree().getPathForRow(i).getLastPathComponent()).getUserObject();
			if (node instanceof ThemeDef && ((ThemeDef) node).getGuid().equals(guid))
				return node;
		}
		return null;
	}

	/** Theme > Copy Theme... on the selected theme, named as given; returns the new theme, which is selected */
	static ThemeDef copy(String guid, String name) throws Exception {
		// The source is selected first because Copy Theme... acts on the selection.
		select(guid);
		AppFixture.choose(frame, "Copy Theme...");
		JDialog dialog = AppFixture.waitForDialog("Copy theme as...");
		AppFixture.onEdt(() -> {
			AppFixture.find(dialog, JTextField.class, f -> true).setText(name);
			AppFixture.click(dialog, "OK");
			return null;
		});
		AppFixture.settle();
		// After the copy the tree selects the new theme, whose toString must equal the given name.
		ThemeDef theme = AppFixture.onEdt(() -> (ThemeDef) ((javax.swing.tree.DefaultMutableTreeNode) tree()
				.getSelectionPath().getLastPathComponent()).getUserObject());
		assertEquals(name, theme.toString());
		return theme;
	}

	static void importJar(File jar) throws Exception {
		AppFixture.choose(frame, "Import Theme...");
		AppFixture.chooseFile("Import Theme", jar);
	}

	static Element read(File themedef) throws Exception {
		return new SAXReader().read(themedef).getRootElement();
	}

	static String params(Element def) {
		// Each variable becomes name=value, e.g. "footerText=Our trip".
		List<String> params = new ArrayList<String>();
		for (Object p : def.selectNodes("UserVars/Param"))
			params.add(((Element) p).valueOf("name") + "=" + ((Element) p).valueOf("value"));
		// Sorted in natural order, so the comparison does not depend on the order of Param
		// elements.
		params.sort(null);
		return params.toString();
	}
}
