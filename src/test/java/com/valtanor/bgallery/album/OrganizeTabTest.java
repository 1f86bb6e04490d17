/*
 * Works the Organize tab of one gallery that newGallery() creates once and every test shares, so
 * each test adds categories and albums with names of its own and leaves them in place. The tests
 * act through the helpers at the end: these find components by type or title on the event thread
 * via onEdt and wait with AppFixture.settle after each step. Buttons that open modal dialogs are
 * pressed with clickLater so that the test thread stays free to answer them. Saved state is
 * checked after reopen(), which loads the gallery anew from its files, and through albumdef(),
 * which reads an album's XML directly. After each test, nothingSevereLogged fails it if a SEVERE
 * or higher record was collected.
 */
package com.valtanor.bgallery.album;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static com.valtanor.bgallery.AppFixture.answer;
import static com.valtanor.bgallery.AppFixture.find;
import static com.valtanor.bgallery.AppFixture.menuItem;
import static com.valtanor.bgallery.AppFixture.onEdt;
import static com.valtanor.bgallery.AppFixture.waitFor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mirezo.ui.AlbumIdField;
import com.valtanor.bgallery.Album;
import com.valtanor.bgallery.AppFixture;
import com.valtanor.bgallery.Gallery;
import com.valtanor.bgallery.GalleryActions;
import com.valtanor.bgallery.JobSteps;
import com.valtanor.bgallery.MainFrame;
import com.valtanor.bgallery.details.AlbumDetailsPanel;
import com.valtanor.bgallery.details.CategoryDetailsPanel;
import com.valtanor.bgallery.details.GalleryDetailsPanel;
import com.valtanor.bgallery.details.PhotoDetailsPanel;

/**
 * The jobs of the Organize tab on a gallery made through File > New Gallery, driven through the program's own menus,
 * tool bar buttons, tree and thumbnails (GalleryWorkspace, GalleryTree, AlbumContentPanel, the details panels).
 * Thumbnails are dragged with real mouse drags (java.awt.Robot); a tree node drop makes the calls of the tree's drop
 * handler. What the program saves is checked after the gallery is opened again through File > Recent Galleries.
 */
class OrganizeTabTest implements GalleryActions {

	/**
	 * Main window, Organize workspace and gallery folder; all three are set once in newGallery()
	 * and used by every test and helper.
	 */
	private static MainFrame frame;
	private static GalleryWorkspace ws;
	/**
	 * Album folders are named by album id directly under this folder, for example dir/rome with
	 * its albumdef.xml.
	 */
	private static File dir;

	@BeforeAll
	static void newGallery() throws Exception {
		// Robot drags and real windows need a screen, so without one every test in the class is
		// skipped instead of failing.
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (run under Xvfb)");
		frame = AppFixture.start();
		ws = AppFixture.find(frame, GalleryWorkspace.class, w -> true);
		dir = new File(AppFixture.home(), "organize");
		JobSteps.newGallery(frame, "Organize", dir);
		onEdt(() -> {
			// The toggle shows the Organize tab, where the tree and the album view live.
			frame.organizeToggle.doClick();
			return null;
		});
		AppFixture.settle();
		// Records logged during start-up and gallery creation are dropped, so the first @AfterEach
		// judges only the test itself.
		AppFixture.problems.clear();
	}

	@AfterEach
	void nothingSevereLogged() {
		// Anything below SEVERE is discarded; comparing the remaining messages with "[]" makes the
		// failure message list them.
		AppFixture.problems.removeIf(r -> r.getLevel().intValue() < Level.SEVERE.intValue());
		assertEquals("[]", AppFixture.problems.stream().map(LogRecord::getMessage).toList().toString());
	}

	// ------------------------------------------------------------------------------------ jobs

	@Test
	void treeShowsTheGalleryAndTheDetailsPanelsSaveTheirFields() throws Exception {
		addCategory("Family");
		addAlbum("Summer", "summer", "Family");
		photos("summer", "red", "green");

		// With no names, the path is the root, so the gallery itself is selected.
		select();
		assertTrue(tableTitles().contains("Summer"), "the gallery shows the table of all albums");
		GalleryDetailsPanel galleryPanel = shown(GalleryDetailsPanel.class);
		onEdt(() -> {
			JTable table = find(galleryPanel, JTable.class, t -> true);
			// Row 0, column 1 is the title value; the edit goes through the table, as a user's
			// typing does.
			table.setValueAt("Our Photos", 0, 1);
			area(galleryPanel).setText("All of them");
			// Starting an edit on row 4 puts a label in the editor whose text is the computed
			// size, which the regex accepts in forms such as "900 bytes" or "12.5 KB".
			table.editCellAt(4, 1);	// a click on "Size on Disk"
			return null;
		});
		assertTrue(onEdt(() -> ((JLabel) find(galleryPanel, JTable.class, t -> true).getEditorComponent()).getText())
				.matches("[\\d.]+ (bytes|KB|MB)"), "size on disk is computed");

		select("Family");
		assertEquals(List.of("Summer"), tableTitles(), "a category shows the table of its albums");
		CategoryDetailsPanel categoryPanel = shown(CategoryDetailsPanel.class);
		onEdt(() -> {
			area(categoryPanel).setText("Our family");
			return null;
		});

		select("Family", "Summer");
		assertEquals(2, thumbs().size(), "an album shows its thumbnails");
		AlbumDetailsPanel albumPanel = shown(AlbumDetailsPanel.class);
		onEdt(() -> {
			JTable table = find(albumPanel, JTable.class, t -> true);
			// Rows 0 to 3 are title, start date, end date and visibility; the visibility is
			// entered as the string "false".
			table.setValueAt("Summer 2024", 0, 1);
			table.setValueAt("6/1/2024", 1, 1);
			table.setValueAt("6/30/2024", 2, 1);
			table.setValueAt("false", 3, 1);
			area(albumPanel).setText("By the sea");
			return null;
		});
		// The tree reads the title from the same element the panel edited, so the new title is
		// visible there at once.
		assertEquals("Summer 2024", onEdt(() -> tree().getSelectedElement().valueOf("Properties/title")), "the tree follows");

		// Thumbnails follow the order given to photos(), so index 1 is green.
		clickThumb(1);
		PhotoDetailsPanel photoPanel = shown(PhotoDetailsPanel.class);
		onEdt(() -> {
			area(photoPanel).setText("Green field");
			return null;
		});

		// Nothing was saved explicitly, so every value below must have been written when it was
		// edited.
		Gallery gallery = reopen();
		assertEquals("Our Photos", gallery.getTitle());
		assertEquals("All of them", gallery.getDescription());
		assertEquals("Our family", gallery.getCategory("Family").elementText("description"));
		Element props = gallery.getAlbumElement("summer").element("Properties");
		// The six properties are joined with "|", so one failure shows all of them.
		assertEquals("Summer 2024|6/1/2024|6/30/2024|By the sea|false|2", props.elementText("title") + "|"
				+ props.elementText("startDate") + "|" + props.elementText("endDate") + "|" + props.elementText("description")
				+ "|" + props.elementText("isVisible") + "|" + props.elementText("photoCount"));
		// The caption lives in the album's own albumdef.xml, not in the gallery file.
		assertEquals("Green field", albumdef("summer").valueOf("//Photo[filename='green.jpg']/caption"));
	}

	@Test
	void addCategoryAndAddAlbumMakeTheAlbumFolderAndItsDefinition() throws Exception {
		addCategory("Travel");
		addAlbum("Rome", "rome", "Travel");

		// Adding the album must create all three subfolders at once, before any photo is imported.
		for (String sub : new String[] { "thmnails", "images", "originals" })
			assertTrue(new File(dir, "rome/" + sub).isDirectory(), sub);
		assertEquals("Rome", albumdef("rome").valueOf("/Album/Properties/title"));

		Gallery gallery = reopen();
		// The category's name serves as its id here.
		assertEquals("Travel", gallery.getCategoryIdOfAlbum("rome"));
		assertEquals("Rome", gallery.getAlbumElement("rome").valueOf("Properties/title"));
	}

	@Test
	void renameInTheTreeAndDeleteAnAlbumWithItsFilesAndAnEmptyCategory() throws Exception {
		addCategory("Trips");
		addAlbum("Oslo", "oslo", "Trips");
		addAlbum("Bergen", "bergen", "Trips");
		photos("bergen", "blue");

		// The album is looked up under the new category name, which also proves that the tree took
		// the rename.
		rename(path("Trips"), "Norway");
		rename(path("Norway", "Oslo"), "Oslo 2023");
		assertEquals("Oslo 2023", onEdt(() -> ws.getGallery().getAlbumElement("oslo").valueOf("Properties/title")));

		select("Norway", "Bergen");
		// Confirm Delete is modal, so the click is queued; AppFixture.close then shuts the dialog
		// without choosing a button.
		clickLater(AppFixture.actionButton(ws, ALBUM_CAT_DELETE));
		AppFixture.close("Confirm Delete");
		assertTrue(new File(dir, "bergen").exists(), "closing the question keeps the album");
		clickLater(AppFixture.actionButton(ws, ALBUM_CAT_DELETE));
		answer("Confirm Delete", "Yes");
		assertFalse(new File(dir, "bergen").exists(), "the album's files go");

		// A category with no albums may be deleted, unlike the non-empty one refused in
		// aCategoryWithAlbumsIsNotDeletedNorRenamedOntoAnother.
		addCategory("Empty");
		select("Empty");
		clickLater(AppFixture.actionButton(ws, ALBUM_CAT_DELETE));
		AppFixture.close("Confirm Delete");
		assertNotNull(path("Empty"), "closing the question keeps the category");
		clickLater(AppFixture.actionButton(ws, ALBUM_CAT_DELETE));
		answer("Confirm Delete", "Yes");
		assertNull(path("Empty"));

		Gallery gallery = reopen();
		// "Trips" must not exist after the reopen, because it was renamed rather than copied.
		assertNull(gallery.getCategory("Trips"));
		assertNull(gallery.getCategory("Empty"));
		assertEquals("Norway", gallery.getCategoryIdOfAlbum("oslo"));
		assertEquals("Oslo 2023", gallery.getAlbumElement("oslo").valueOf("Properties/title"));
		assertNull(gallery.getAlbumElement("bergen"));
	}

	@Test
	void draggingInTheTreeReordersCategoriesAndMovesAlbums() throws Exception {
		addCategory("First");
		addAlbum("One", "one", "First");
		addCategory("Second");
		addAlbum("Two", "two", "Second");

		// path() with no names is the gallery root.
		dropInTree(path("Second"), path());				// a category onto the gallery: it goes first
		dropInTree(path("First", "One"), path("Second", "Two"));	// an album onto another: it goes after it

		Gallery gallery = reopen();
		List<String> names = gallery.getCategories();
		assertEquals("Second", names.get(0));
		assertTrue(names.indexOf("First") > 0);
		// After the drop, Second lists its albums as two, then one.
		assertEquals("[two, one]", gallery.getCategory("Second").selectNodes("Albums/Album/Properties/id").stream()
				.map(n -> ((Element) n).getText()).toList().toString());
		// The album was moved, not copied, so First is left with none.
		assertEquals(0, gallery.getAlbums("First").size());
	}

	@Test
	void editingTheAlbumContentIsSaved() throws Exception {
		addCategory("Edits");
		addAlbum("Colours", "colours", "Edits");
		photos("colours", "red", "green", "blue", "yellow");
		File image = new File(dir, "colours/images/green.jpg");
		// The edit copy is now 10x10 and square. After one turn right, it is taller than wide only
		// if it was rebuilt from the 64x48 original, which gives 48x64; a square would stay
		// square.
		ImageIO.write(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB), "jpg", image);	// spoil the edit copy

		clickThumb(1);
		// Cover and rotation act on the selected thumbnail, green.
		click(AppFixture.actionButton(ws, GALLERY_SET_COVER));
		click(AppFixture.actionButton(ws, GALLERY_ROTATE_RIGHT));
		BufferedImage rotated = ImageIO.read(image);
		assertTrue(rotated.getHeight() > rotated.getWidth(), "made again from the original, turned");
		BufferedImage thumb = ImageIO.read(new File(dir, "colours/thmnails/green.jpg"));
		assertTrue(thumb.getHeight() > thumb.getWidth());
		click(AppFixture.actionButton(ws, GALLERY_ROTATE_LEFT));
		// Right, then left twice, nets one turn left; the 64x48 original still becomes 48x64, so
		// the image is portrait again.
		click(AppFixture.actionButton(ws, GALLERY_ROTATE_LEFT));
		rotated = ImageIO.read(image);
		assertTrue(rotated.getHeight() > rotated.getWidth(), "right, left, left: turned left once");

		click(menuItem(frame, "Select All"));
		assertEquals(4, selected().size());
		click(menuItem(frame, "Select None"));
		assertEquals(0, selected().size());

		// The order is red, green, blue, yellow, so index 2 is blue.
		clickThumb(2);
		clickLater(AppFixture.actionButton(ws, GALLERY_DELETE_IMAGE));
		AppFixture.close("Confirm");
		assertEquals(4, thumbs().size(), "closing the question keeps the photo");
		clickLater(AppFixture.actionButton(ws, GALLERY_DELETE_IMAGE));
		answer("Confirm", "Yes");
		assertEquals(3, thumbs().size());
		assertFalse(new File(dir, "colours/images/blue.jpg").exists());
		assertFalse(new File(dir, "colours/thmnails/blue.jpg").exists());
		assertFalse(new File(dir, "colours/originals/blue.jpg").exists());

		dragThumb(2, 0);	// yellow before red
		// After the delete, the order was red, green, yellow; yellow (index 2) was dropped on the
		// left half of red (index 0) and lands before it.
		assertEquals("[yellow.jpg, red.jpg, green.jpg]", thumbNames().toString());

		click(menuItem(frame, "Large Thumbnails"));
		waitFor(() -> thumbs().size() == 3, "the large thumbnails");	// the view loads its thumbnails in the background
		// Every large thumbnail view must be exactly LARGE_THUMBNAIL_SIZE wide; the view is found
		// by its class's simple name.
		assertEquals(LARGE_THUMBNAIL_SIZE.width, onEdt(() -> find(thumbs().get(0), Component.class,
				c -> c.getClass().getSimpleName().equals("ThumbnailView")).getPreferredSize().width));
		click(menuItem(frame, "Single Image"));
		ImageBrowsePanel single = shown(ImageBrowsePanel.class);
		// The single view opens on the first photo of the current order.
		assertEquals("yellow.jpg", onEdt(() -> single.getCurrentElement().elementText("filename")));
		click(find(single, AbstractButton.class, b -> NAV_NEXT_IMAGE.getCommand().equals(b.getActionCommand())));
		assertEquals("red.jpg", onEdt(() -> single.getCurrentElement().elementText("filename")));
		click(find(single, AbstractButton.class, b -> NAV_PREVIOUS_IMAGE.getCommand().equals(b.getActionCommand())));
		click(find(single, AbstractButton.class, b -> NAV_PREVIOUS_IMAGE.getCommand().equals(b.getActionCommand())));
		// From red, one Previous gives yellow, and a second Previous wraps to the last photo,
		// green.
		assertEquals("green.jpg", onEdt(() -> single.getCurrentElement().elementText("filename")), "previous wraps round");
		// The thumbnail view is restored for the tests that follow, which look for
		// ThumbnailPanels.
		click(menuItem(frame, "Small Thumbnails"));
		waitFor(() -> thumbs().size() == 3, "the small thumbnails");

		reopen();
		Document def = albumdef("colours");
		assertEquals("green.jpg", def.valueOf("//Properties/coverImage"));
		// The net single turn left is saved as "Portrait" orientation.
		assertEquals("Portrait", def.valueOf("//Photo[filename='green.jpg']/orientation"));
		assertEquals("yellow.jpg red.jpg green.jpg", names(def));
	}

	@Test
	void deletingTheOnlyPhotoInTheSingleImageViewLeavesNoImage() throws Exception {
		addCategory("Single");
		addAlbum("Alone", "alone", "Single");
		photos("alone", "red");
		click(menuItem(frame, "Single Image"));
		ImageBrowsePanel single = shown(ImageBrowsePanel.class);
		clickLater(AppFixture.actionButton(ws, GALLERY_DELETE_IMAGE));
		answer("Confirm", "Yes");
		// With no photo left, the single view must show its empty label instead of failing.
		assertNotNull(onEdt(() -> find(single, JLabel.class, l -> "<no image>".equals(l.getText()))));
		click(menuItem(frame, "Small Thumbnails"));
	}

	@Test
	void importSettingsAreSavedWithTheGallery() throws Exception {
		// The current values are read first, so the test holds whichever state the gallery starts
		// in.
		boolean originals = ws.getGallery().isCopyOriginals(), unique = ws.getGallery().isUniqueNames();
		toggleImportSettings();
		Gallery gallery = reopen();
		assertEquals(!originals, gallery.isCopyOriginals());
		assertEquals(!unique, gallery.isUniqueNames());
		toggleImportSettings();	// back, for the other tests
	}

	@Test
	void quickPreviewGeneratesTheAlbumPages() throws Exception {
		addCategory("Preview");
		addAlbum("Shown", "shown", "Preview");
		photos("shown", "red");
		// Album pages are written inside the album's folder; photo pages are numbered from 1.
		File page = new File(dir, "shown/index.html");

		click(AppFixture.actionButton(ws, GALLERY_QUICK_PREVIEW));
		File photoPage = new File(dir, "shown/image1.html");
		waitFor(() -> page.isFile() && photoPage.isFile(), "the album pages");	// made in the background
		// The album page's heading carries the album title.
		assertTrue(Files.readString(page.toPath()).contains("<h1>Shown</h1>"));
	}

	// ----------------------------------------------------------------------------------- rules

	@Test
	void aDuplicateCategoryAndATakenAlbumIdAreRefused() throws Exception {
		addCategory("Unique");
		// This time the tool bar's CATEGORY_ADD button is used; it must refuse the duplicate just
		// as the menu path would.
		clickLater(AppFixture.actionButton(ws, CATEGORY_ADD));
		input("Unique");
		// answer returns the text of the message dialog it confirms.
		assertEquals("This category already exists.", answer("B*Gallery", "OK"));
		assertEquals(1, onEdt(() -> ws.getGallery().getCategories().stream().filter("Unique"::equals).count()).intValue());

		addAlbum("Taken", "taken", "Unique");
		// A folder with no album in it must also block its name as an id, because albums are
		// stored in folders named by their id.
		new File(dir, "stray").mkdir();		// a folder of that name is taken too
		clickLater(AppFixture.actionButton(ws, ALBUM_ADD));
		JDialog dialog = AppFixture.waitForDialog("Add Album");
		// The same dialog stays open for both ids; each must show the in-use label and disable OK.
		for (String id : new String[] { "taken", "stray" }) {
			onEdt(() -> {
				find(dialog, JTextField.class, f -> !(f instanceof AlbumIdField)).setText("Other");
				JCheckBox specify = find(dialog, JCheckBox.class, c -> true);
				// The check box toggles, so it is clicked only when it is clear; a second click on
				// the second pass would turn it off again.
				if (!specify.isSelected())
					specify.doClick();
				find(dialog, AlbumIdField.class, f -> true).setText(id);
				return null;
			});
			assertNotNull(onEdt(() -> find(dialog, JLabel.class, l -> "The album ID provided is already in use".equals(l.getText()))));
			assertFalse(onEdt(() -> find(dialog, AbstractButton.class, b -> "OK".equals(b.getText())).isEnabled()));
		}
		onEdt(() -> {
			AppFixture.click(dialog, "Cancel");
			return null;
		});
		// Cancel must not create the album, even though its folder name exists.
		assertNull(onEdt(() -> ws.getGallery().getAlbumElement("stray")));
	}

	@Test
	void aCategoryWithAlbumsIsNotDeletedNorRenamedOntoAnother() throws Exception {
		addCategory("Kept");
		addAlbum("Inside", "inside", "Kept");
		addCategory("Other");

		select("Kept");
		clickLater(AppFixture.actionButton(ws, ALBUM_CAT_DELETE));
		assertEquals("This category is not empty and cannot be deleted.", answer("B*Gallery", "OK"));
		// Renaming to a name that is already taken is refused silently; the reopen below shows
		// that both categories are still there.
		rename(path("Other"), "Kept");

		Gallery gallery = reopen();
		assertEquals("Kept", gallery.getCategoryIdOfAlbum("inside"));
		assertNotNull(gallery.getCategory("Other"), "a taken name is not given to another category");
	}

	@Test
	void movingPhotosTakesThemFromTheAlbumCopyingLeavesThem() throws Exception {
		addCategory("Transfer");
		addAlbum("From", "from", "Transfer");
		addAlbum("To", "to", "Transfer");
		photos("from", "red", "green", "blue");

		select("Transfer", "From");
		clickThumb(0);
		// Without Ctrl, the selected red photo is moved; the album is left with green and blue.
		dropThumbs("Transfer", "To", false);
		// Index 0 is now green, which is then dropped with Ctrl held down and so is copied.
		clickThumb(0);
		dropThumbs("Transfer", "To", true);
		assertEquals("[green.jpg, blue.jpg]", thumbNames().toString());
		// blue (index 1) is dropped onto green's left half and goes before it.
		dragThumb(1, 0);	// the album still reorders after a move
		assertEquals("[blue.jpg, green.jpg]", thumbNames().toString());
		for (String sub : new String[] { "images", "thmnails", "originals" }) {
			assertFalse(new File(dir, "from/" + sub + "/red.jpg").exists(), "moved: " + sub);
			assertTrue(new File(dir, "to/" + sub + "/red.jpg").exists(), sub);
			assertTrue(new File(dir, "from/" + sub + "/green.jpg").exists(), "copied: " + sub);
			assertTrue(new File(dir, "to/" + sub + "/green.jpg").exists(), sub);
		}

		Gallery gallery = reopen();
		assertEquals("blue.jpg green.jpg", names(albumdef("from")));
		assertEquals("red.jpg green.jpg", names(albumdef("to")));
		// photoCount is updated in the gallery file for both albums: 3 - 1 = 2 and 0 + 2 = 2.
		assertEquals("2", gallery.getAlbumElement("from").valueOf("Properties/photoCount"));
		assertEquals("2", gallery.getAlbumElement("to").valueOf("Properties/photoCount"));
	}

	// --------------------------------------------------------------------------------- helpers

	/** Gallery > Add Category... */
	private static void addCategory(String name) throws Exception {
		// The Input dialog is modal, so the click is queued and input() then fills it in on the
		// test thread.
		clickLater(menuItem(frame, "Add Category..."));
		input(name);
		AppFixture.settle();
		// The tree must show the new category under its name.
		assertNotNull(path(name), name);
	}

	/** Gallery > Add Album...: name, id and category in the dialog */
	private static void addAlbum(String name, String id, String category) throws Exception {
		// The category is selected in the tree first, and the dialog's combo below is then set to
		// the same name.
		select(category);
		clickLater(menuItem(frame, "Add Album..."));
		JDialog dialog = AppFixture.waitForDialog("Add Album");
		onEdt(() -> {
			find(dialog, JTextField.class, f -> !(f instanceof AlbumIdField)).setText(name);
			// Assumes that the check box of a new dialog starts cleared, so one click lets
			// AlbumIdField take the given id.
			find(dialog, JCheckBox.class, c -> true).doClick();
			find(dialog, AlbumIdField.class, f -> true).setText(id);
			find(dialog, JComboBox.class, c -> true).setSelectedItem(category);
			AppFixture.click(dialog, "OK");
			return null;
		});
		AppFixture.settle();
		// The new album must appear in the tree under its category, by title.
		assertNotNull(path(category, name), name);
	}

	/** puts tiny photos into the album as the Import into Album wizard does for an existing album, then shows it */
	private static void photos(String albumId, String... colours) throws Exception {
		ArrayList<File> files = new ArrayList<File>();
		// Each call uses a new temporary folder, so photo names may repeat across albums.
		File source = Files.createTempDirectory("photos").toFile();
		for (String colour : colours)
			files.add(JobSteps.jpeg(source, colour + ".jpg", 64, 48, (Color) Color.class.getField(colour).get(null)));
		onEdt(() -> {
			// Runs on the event thread because it changes the gallery and the tree that the UI
			// also uses.
			Gallery gallery = ws.getGallery();
			ws.reloadGallery();
			Album album = gallery.getAlbum(albumId);
			JobSteps.build(gallery, album, files, false);
			gallery.saveAlbum(album);
			// Refreshes the album's tree node so that the album view shows the new photos.
			ws.updateAlbumNode(null, album, false);
			return null;
		});
		AppFixture.settle();
		// Assumes the album view now shows this album, which is why the caller selected it or just
		// created it.
		assertEquals(colours.length, thumbs().size());
	}

	/** File > File Import Settings: the other choice of both */
	private static void toggleImportSettings() throws Exception {
		clickLater(menuItem(frame, "File Import Settings"));
		JDialog dialog = AppFixture.waitForDialog("File Import Settings");
		onEdt(() -> {
			// Flips the single check box and picks the unselected radio button, so each call
			// switches both settings.
			find(dialog, JCheckBox.class, c -> true).doClick();
			find(dialog, JRadioButton.class, b -> !b.isSelected()).doClick();
			AppFixture.click(dialog, "OK");
			return null;
		});
		AppFixture.settle();
	}

	/** opens the gallery again through File > Recent Galleries and returns the gallery read from its files */
	private static Gallery reopen() throws Exception {
		Gallery before = ws.getGallery();
		// The recent-menu item is labelled with the gallery's absolute path; click waits until the
		// opening has finished.
		click(menuItem(frame, dir.getAbsolutePath()));
		Gallery after = ws.getGallery();
		// Identity comparison proves that a new Gallery object was loaded from disk and not the
		// old one reused.
		assertFalse(before == after, "opened again");
		return after;
	}

	private static Document albumdef(String albumId) throws Exception {
		return new SAXReader().read(new File(dir, albumId + "/albumdef.xml"));
	}

	private static String names(Document albumdef) {
		// Photo file names in document order, joined by single spaces, for example "yellow.jpg
		// red.jpg green.jpg".
		return String.join(" ", albumdef.selectNodes("//Photo/filename").stream().map(n -> ((Element) n).getText()).toList());
	}

	private static GalleryTree tree() {
		return AppFixture.find(ws, GalleryTree.class, t -> true);
	}

	/** the tree path of the category / album titles, the gallery for none, or null */
	private static TreePath path(String... names) throws Exception {
		// Categories are matched by name and albums by title, not by id. If siblings share a name,
		// the last one wins, and a missing name gives null.
		return onEdt(() -> {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree().getModel().getRoot();
			TreePath path = new TreePath(node);
			for (String name : names) {
				DefaultMutableTreeNode found = null;
				for (int i = 0; i < node.getChildCount(); i++) {
					DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
					Element e = (Element) child.getUserObject();
					// Each node's user object is the dom4j element it stands for: a Category, or
					// an album element with Properties/title.
					if (name.equals(e.getName().equals("Category") ? e.elementText("name") : e.valueOf("Properties/title")))
						found = child;
				}
				if (found == null)
					return null;
				node = found;
				path = path.pathByAddingChild(node);
			}
			return path;
		});
	}

	/** selects the tree node as a click does */
	private static void select(String... names) throws Exception {
		TreePath path = path(names);
		assertNotNull(path, String.join("/", names));
		onEdt(() -> {
			tree().setSelectionPath(path);
			return null;
		});
		// Settles so the details panel and the album view have followed the new selection before
		// the caller looks at them.
		AppFixture.settle();
	}

	/** edits the node's name in place as the user does in the tree */
	private static void rename(TreePath path, String name) throws Exception {
		onEdt(() -> {
			GalleryTree tree = tree();
			tree.setSelectionPath(path);
			// Opens the tree's in-place editor; stopEditing commits the text, where cancelEditing
			// would discard it.
			tree.startEditingAtPath(path);
			find(tree, JTextField.class, f -> true).setText(name);
			tree.stopEditing();
			return null;
		});
		AppFixture.settle();
	}

	/** what GalleryTree's drop target does when a dragged tree node is dropped on the target node */
	private static void dropInTree(TreePath dragged, TreePath target) throws Exception {
		onEdt(() -> {
			GalleryTree tree = tree();
			// drop inserts a copy at the target and returns its path, and is told whether the
			// target is expanded; it runs first because it still needs the dragged path to
			// resolve.
			TreePath newPath = tree.treeModel.drop(dragged, target, tree.isExpanded(target));
			// Only then is the original node removed, which turns the copy into a move.
			tree.treeModel.removeNode(dragged.getLastPathComponent(), dragged);
			tree.setSelectionPath(newPath);
			return null;
		});
		AppFixture.settle();
	}

	/** a real mouse drag of the selected thumbnails onto an album of the tree; with Ctrl held down the drop copies */
	private static void dropThumbs(String category, String album, boolean copy) throws Exception {
		TreePath target = path(category, album);
		// Screen points are taken on the event thread: the centre of the first selected thumbnail
		// and the centre of the target album's tree row.
		Point[] ends = onEdt(() -> {
			ThumbnailPanel thumb = selected().get(0);
			Point start = thumb.getLocationOnScreen(), end = tree().getLocationOnScreen();
			java.awt.Rectangle row = tree().getPathBounds(target);
			start.translate(thumb.getWidth() / 2, thumb.getHeight() / 2);
			end.translate(row.x + row.width / 2, row.y + row.height / 2);
			return new Point[] { start, end };
		});
		// The Robot runs on the test thread, because Robot.waitForIdle throws when it is called on
		// the event thread.
		drag(ends[0], ends[1], copy);
	}

	private static AlbumContentPanel albumView() {
		return AppFixture.find(ws, AlbumContentPanel.class, p -> true);
	}

	private static List<ThumbnailPanel> thumbs() throws Exception {
		return onEdt(() -> {
			// All thumbnails in component order, which is the album's display order.
			return AppFixture.all(albumView(), ThumbnailPanel.class);
		});
	}

	private static List<String> thumbNames() throws Exception {
		List<String> names = new ArrayList<String>();
		for (ThumbnailPanel thumb : thumbs())
			names.add(thumb.getCurrentElement().elementText("filename"));
		return names;
	}

	private static List<ThumbnailPanel> selected() throws Exception {
		List<ThumbnailPanel> list = thumbs();
		// Selection is read through isSelected2, which drives the selected state these tests rely
		// on.
		list.removeIf(t -> !t.isSelected2());
		return list;
	}

	/** a mouse click on the thumbnail, as the album view's mouse handler receives it */
	private static void clickThumb(int index) throws Exception {
		onEdt(() -> {
			ThumbnailPanel thumb = thumbs().get(index);
			// Press and release go to the DragDropPanel overlay over the thumbnails, found by its
			// class's simple name; the thumbnail's centre is converted into the overlay's
			// coordinates.
			Component glass = find(albumView(), Component.class, c -> c.getClass().getSimpleName().equals("DragDropPanel"));
			Point p = SwingUtilities.convertPoint(thumb, thumb.getWidth() / 2, thumb.getHeight() / 2, glass);
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
				glass.dispatchEvent(new MouseEvent(glass, id, System.currentTimeMillis(), 0, p.x, p.y, 1, false,
						MouseEvent.BUTTON1));
			return null;
		});
		AppFixture.settle();
	}

	/** a real mouse drag of the thumbnail onto the left half of another one */
	private static void dragThumb(int from, int to) throws Exception {
		Point[] ends = onEdt(() -> {
			ThumbnailPanel a = thumbs().get(from), b = thumbs().get(to);
			Point start = a.getLocationOnScreen(), end = b.getLocationOnScreen();
			start.translate(a.getWidth() / 2, a.getHeight() / 2);
			// The end point is one fifth of the way across the target thumbnail, in its left half,
			// which places the dropped photo before it.
			end.translate(b.getWidth() / 5, b.getHeight() / 2);
			return new Point[] { start, end };
		});
		drag(ends[0], ends[1], false);
	}

	private static void drag(Point start, Point end, boolean ctrl) throws Exception {
		Robot robot = new Robot();
		// 20 ms pass after each Robot event, so the 20 moves take about 400 ms, enough for a drag
		// to be recognised.
		robot.setAutoDelay(20);
		robot.mouseMove(start.x, start.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 1; i <= 20; i++) {
			// Moves in 20 equal steps; from x=100 to x=300, step 5 reaches x=150.
			robot.mouseMove(start.x + (end.x - start.x) * i / 20, start.y + (end.y - start.y) * i / 20);
			// Ctrl goes down after 5 of the 20 moves.
			if (ctrl && i == 5)
				robot.keyPress(KeyEvent.VK_CONTROL);	// once the drag has begun, as a user switches to copy
		}
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		// Ctrl is released only after the mouse, so the drop is seen with Ctrl held and copies.
		if (ctrl)
			robot.keyRelease(KeyEvent.VK_CONTROL);
		// Waits until the events have been handled before settling the UI.
		robot.waitForIdle();
		AppFixture.settle();
	}

	/** clicks and waits for the job to end */
	private static void click(AbstractButton button) throws Exception {
		assertNotNull(button);
		AppFixture.settle();
		onEdt(() -> {
			// A disabled button's doClick fires no action, so the assertion turns a silent no-op
			// into a failure.
			assertTrue(button.isEnabled(), button.getText() + " " + button.getActionCommand() + " is enabled");
			button.doClick();
			return null;
		});
		AppFixture.settle();
	}

	/** clicks a button that opens a modal dialog */
	private static void clickLater(AbstractButton button) throws Exception {
		assertNotNull(button);
		AppFixture.settle();
		// Nothing waits after the queued click; the caller must wait for the dialog that opens.
		assertTrue(onEdt(button::isEnabled), button.getActionCommand() + " is enabled");
		SwingUtilities.invokeLater(button::doClick);
	}

	/** types the answer into the input dialog and confirms it */
	private static void input(String text) throws Exception {
		// "Input" is the title the program's input dialogs carry.
		JDialog dialog = AppFixture.waitForDialog("Input");
		onEdt(() -> {
			find(dialog, JTextField.class, f -> true).setText(text);
			AppFixture.click(dialog, "OK");
			return null;
		});
		AppFixture.settle();
	}

	private static <T extends Component> T shown(Class<T> type) throws Exception {
		// The first component of the type that is showing; find returns null when there is none,
		// which the assertion reports by type name.
		T panel = onEdt(() -> find(ws, type, Component::isShowing));
		assertNotNull(panel, type.getSimpleName() + " is shown");
		return panel;
	}

	private static List<String> tableTitles() throws Exception {
		return onEdt(() -> {
			// Column 0 of the showing AlbumPanel's table holds the album titles.
			JTable table = find(find(ws, AlbumPanel.class, Component::isShowing), JTable.class, t -> true);
			List<String> titles = new ArrayList<String>();
			for (int row = 0; row < table.getRowCount(); row++)
				titles.add(table.getValueAt(row, 0).toString());
			return titles;
		});
	}

	private static JTextArea area(Container panel) {
		// Each details panel has one text area, its description field.
		return find(panel, JTextArea.class, a -> true);
	}

}
