/*
 * Drives the running main frame, started once for the whole class, through the Import tab as a
 * user would. Each test makes its own folder of generated photos under the fixture's home, shows
 * it through the path bar, then works the menus, tool bar buttons, folder tree and dialogs.
 * Results are read back from the files on disk, the configuration document and the view that is
 * showing. The step helpers at the bottom run every Swing access through AppFixture.onEdt and call
 * AppFixture.settle afterwards, so the next check sees finished work. menu clicks directly, while
 * choose queues the click so that the modal dialog it opens can be answered from the test thread
 * with answer or waitForDialog.
 */
package com.valtanor.bgallery.listview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.valtanor.bgallery.AppFixture.answer;
import static com.valtanor.bgallery.AppFixture.named;

import java.awt.Color;
import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.valtanor.bgallery.AppFixture;
import com.valtanor.bgallery.ConfigManager;
import com.valtanor.bgallery.GalleryActions;
import com.valtanor.bgallery.JobSteps;
import com.valtanor.bgallery.MainFrame;
import com.valtanor.bgallery.album.GalleryWorkspace;
import com.valtanor.bgallery.image.ExifDataTest;

import org.navkit.swing.path.core.PathBar;

/**
 * The Import tab's jobs in the running program, on photos made here: reached through the menus, the tool bar
 * buttons, the path bar and the folder tree as a user reaches them, the dialogs answered as a user does.
 * Unlicensed, as shipped: the file jobs take the first 8 files and an album holds 8 photos.
 */
class ImportTabTest implements GalleryActions {

	/**
	 * Shared by all tests, so history, favourites and saved formats carry over from one test to
	 * the next; for that reason folder names are never reused.
	 */
	private static MainFrame frame;

	@BeforeAll
	static void start() throws Exception {
		frame = AppFixture.start();
	}

	@Test
	void browseFoldersKeepsHistoryAndFavouritesAndRefreshes() throws Exception {
		// Only a showing split pane counts, so a vertical split hidden in another tab cannot be
		// picked.
		JSplitPane left = AppFixture.onEdt(() -> AppFixture.find(frame, JSplitPane.class,
				p -> p.getOrientation() == JSplitPane.VERTICAL_SPLIT && p.isShowing()));
		assertTrue(left.getDividerLocation() > left.getHeight() / 2, "first start: Locations takes 62% of the left side");
		File a = folder("browse/a");
		JobSteps.jpeg(a, "one.jpg", 60, 40, Color.ORANGE);
		JobSteps.picture(a, "two.png", 60, 40, Color.RED, Color.BLUE);
		// A text file in the folder checks that only media files are listed.
		Files.write(new File(a, "notes.txt").toPath(), "not listed".getBytes());
		File b = folder("browse/b");
		JobSteps.jpeg(b, "three.jpg", 60, 40, Color.ORANGE);

		open(a);
		open(b);
		// Only b's file shows, because opening a folder replaces the listing.
		assertEquals(names("three.jpg"), names(view().getAllFiles()));
		FolderTree tree = AppFixture.find(frame, FolderTree.class, t -> true);
		BookmarkModel model = (BookmarkModel) tree.getModel();
		TreePath history = model.getHistoryPath();
		assertEquals(b, folderAt(history, 0), "the folder seen last comes first");
		assertEquals(a, folderAt(history, 1));

		// a click on a's History entry shows its files (notes.txt is no media file)
		AppFixture.onEdt(() -> {
			// Child 1 of the History node is a, since b, seen last, is child 0; selecting it as a
			// click would shows that folder's files.
			tree.setSelectionPath(history.pathByAddingChild(((DefaultMutableTreeNode) history.getLastPathComponent()).getChildAt(1)));
			return null;
		});
		AppFixture.settle();
		assertEquals(names("one.jpg", "two.png"), names(view().getAllFiles()));

		// add the folder shown to Favorites, then remove it from there
		button(FILES_ADD_FAVORITE);
		TreePath favorites = model.getFavoritesPath();
		int last = ((DefaultMutableTreeNode) favorites.getLastPathComponent()).getChildCount() - 1;
		assertEquals(a, folderAt(favorites, last));
		assertTrue(configured("//FileManager/FavoriteDirs/favoriteDir").contains(a.getPath()));
		AppFixture.onEdt(() -> {
			// The favourite is selected in the tree before the delete button is pressed, and that
			// button removes the selected entry.
			tree.setSelectionPath(favorites.pathByAddingChild(((DefaultMutableTreeNode) favorites.getLastPathComponent()).getChildAt(last)));
			return null;
		});
		AppFixture.settle();
		button(FILES_DELETE_FAVORITE);
		assertFalse(configured("//FileManager/FavoriteDirs/favoriteDir").contains(a.getPath()));
		// Choosing a through History left the history order unchanged: b, opened last, is still
		// first.
		assertEquals(Arrays.asList(b.getPath(), a.getPath()), configured("//FileManager/HistoryDirs/historyDir").subList(0, 2));

		// View > Refresh shows a file added meanwhile
		JobSteps.jpeg(a, "zero.jpg", 60, 40, Color.ORANGE);
		// zero.jpg was written after a was listed, so only a refresh can show it.
		menu("Refresh");
		assertEquals(names("one.jpg", "two.png", "zero.jpg"), names(view().getAllFiles()));
	}

	@Test
	void viewsShowTheSameFilesAndKeepTheirFlags() throws Exception {
		File dir = folder("views");
		for (String name : new String[] { "a.jpg", "b.jpg", "c.jpg" })
			JobSteps.jpeg(dir, name, 80, 60, Color.ORANGE);
		open(dir);
		menu("Details");
		// Row 2 is c.jpg; clearing its flag leaves a and b flagged, since every file starts
		// flagged.
		select(2);
		menu("Clear Selected");

		menu("Small Thumbnails");
		assertTrue(view() instanceof ThumbnailPanel2);
		assertEquals(names("a.jpg", "b.jpg"), names(view().getCheckedFiles()), "flags survive the switch");
		// The thumbnail panel's preferred width is the measure of thumbnail size for the Large
		// Thumbnails comparison.
		int small = AppFixture.onEdt(() -> AppFixture.find(view(), ThumbnailPanel.class, p -> true).getPreferredSize().width);
		menu("Large Thumbnails");
		assertTrue(view() instanceof ThumbnailPanel2);
		assertTrue(AppFixture.onEdt(() -> AppFixture.find(view(), ThumbnailPanel.class, p -> true).getPreferredSize().width) > small);

		menu("Single Image");
		assertTrue(view() instanceof SingleViewPanel);
		assertEquals("c.jpg", AppFixture.onEdt(() -> view().getSelectedFile().getName()), "the selection is kept");
		// From c, the last of three, next wraps to a; the two steps back then go from a to c to b.
		button(NAV_NEXT_IMAGE);
		assertEquals("a.jpg", AppFixture.onEdt(() -> view().getSelectedFile().getName()), "next wraps around");
		button(NAV_PREVIOUS_IMAGE);
		button(NAV_PREVIOUS_IMAGE);
		assertEquals("b.jpg", AppFixture.onEdt(() -> view().getSelectedFile().getName()));

		menu("Details");
		// Back in the details view, the flags set before the first switch are still there.
		assertTrue(view() instanceof ListViewPanel);
		assertEquals(names("a.jpg", "b.jpg"), names(view().getCheckedFiles()));
	}

	@Test
	void selectAndFlagCommandsAreCountedInTheStatus() throws Exception {
		File dir = folder("flags");
		for (String name : new String[] { "a.jpg", "b.jpg", "c.jpg" })
			JobSteps.jpeg(dir, name, 80, 60, Color.ORANGE);
		open(dir);
		menu("Details");
		// The label's wording, files(s), is matched as the program writes it; label fails the test
		// when no label matches.
		assertEquals("3 files(s)", label("\\d+ files\\(s\\)"));
		assertTrue(label("\\d+ flagged file\\(s\\).*").startsWith("3 flagged file(s), "), "all are flagged at first");

		menu("Select All");
		assertEquals(3, AppFixture.onEdt(() -> view().getSelectedFiles().size()));
		menu("Clear All");
		// Clear All drops every flag, and the flagged size shown beside the count falls to 0 KB.
		assertEquals("0 flagged file(s), 0 KB", label("\\d+ flagged file\\(s\\).*"));
		menu("Select None");
		// Select None comes first, so that row 1, b.jpg, is the only selected file.
		select(1);
		menu("Flag Selected");
		assertEquals(names("b.jpg"), names(view().getCheckedFiles()));
		assertTrue(label("\\d+ flagged file\\(s\\).*").startsWith("1 flagged file(s)"));
		menu("Flag All");
		// Flag All, then clearing the still-selected b, leaves a and c flagged.
		menu("Clear Selected");
		assertEquals(names("a.jpg", "c.jpg"), names(view().getCheckedFiles()));
		assertTrue(label("\\d+ flagged file\\(s\\).*").startsWith("2 flagged file(s)"));
	}

	@Test
	void oneSelectedFileShowsItsDetailsFullOrAbridged() throws Exception {
		File dir = folder("details");
		ExifDataTest.exifJpeg(dir, "a.jpg");
		JobSteps.jpeg(dir, "b.jpg", 80, 60, Color.ORANGE);
		open(dir);
		menu("Details");
		// The toggle is read without clicking, so it is pressed only when abridged details are not
		// already on; the shared frame may hold either state.
		JToggleButton abridged = (JToggleButton) button(FILES_FILTER_DETAILS, false);
		if (!abridged.isSelected())
			button(FILES_FILTER_DETAILS);

		select(0);
		List<String> rows = details();
		assertTrue(rows.contains("Filename=a.jpg"), rows.toString());
		// exifJpeg writes a 400x200 picture whose EXIF data supplies the date and camera fields
		// checked here.
		assertTrue(rows.contains("Image Size=400 x 200"), rows.toString());
		assertTrue(rows.stream().anyMatch(r -> r.startsWith("Date Taken=5/17/2008")), rows.toString());
		assertFalse(rows.stream().anyMatch(r -> r.startsWith("Make=")), "abridged: no camera fields");

		// Turns abridged details off, so the full rows with camera and folder appear.
		button(FILES_FILTER_DETAILS);
		rows = details();
		assertTrue(rows.contains("Make=Canon"), rows.toString());
		assertTrue(rows.contains("Model=Canon EOS 40D"), rows.toString());
		assertTrue(rows.contains("Folder=" + dir.getPath()), rows.toString());

		select(1);
		assertFalse(details().stream().anyMatch(r -> r.startsWith("Make=")), "no EXIF, no camera fields");
		// Leaves the toggle pressed again, in the abridged state this test set up.
		button(FILES_FILTER_DETAILS);
	}

	@Test
	void smartRenameRenamesTheFirstEightFlaggedFilesByThePattern() throws Exception {
		File dir = folder("rename");
		ExifDataTest.exifJpeg(dir, "a0.jpg");
		long modified = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2020-01-02 12:00").getTime();
		// a1 to a8 carry no EXIF and get the modified time 2020-01-02 12:00; with a0 that makes
		// nine files, one more than the unlicensed limit of 8.
		for (int i = 1; i <= 8; i++)
			JobSteps.jpeg(dir, "a" + i + ".jpg", 40, 30, Color.ORANGE).setLastModified(modified);
		open(dir);
		menu("Details");

		choose("Smart Rename...");
		JDialog dialog = AppFixture.waitForDialog("Smart Rename");
		AppFixture.onEdt(() -> {
			List<JTextField> fields = AppFixture.all(dialog, JTextField.class);
			// Field 0 takes the pattern, field 1 the date format and field 3 the description that
			// fills %diz; field 2 is left as it is.
			fields.get(0).setText("%diz_%date_%cnt.%ext");
			fields.get(1).setText("yyyyMMdd");
			fields.get(3).setText("trip");
			AppFixture.click(dialog, "OK");
			return null;
		});
		answer("Message", "OK"); // the program's own trial message
		AppFixture.settle();

		// a0 has an EXIF date and becomes number 001 with 20080517; a1 to a7 take their modified
		// date and get 002 to 008; a8, ninth in name order, keeps its name.
		List<String> expected = new ArrayList<String>(Arrays.asList("a8.jpg", "trip_20080517_001.jpg"));
		for (int i = 2; i <= 8; i++)
			expected.add("trip_20200102_00" + i + ".jpg");
		assertEquals(expected, names(dir.listFiles()), "the EXIF date where there is one; the 9th file is left alone");
		// OK also saves the pattern and the date format to the configuration.
		assertEquals("%diz_%date_%cnt.%ext", ConfigManager.getInstance().getFilenameFormat());
		assertEquals("yyyyMMdd", ConfigManager.getInstance().getDateFormat());
		assertEquals(expected, names(view().getAllFiles()), "the view shows the new names");
	}

	@Test
	void smartRotateTurnsByOrientationAndRotateLeftReEncodes() throws Exception {
		File dir = folder("rotate");
		File tilted = ExifDataTest.exifJpeg(dir, "a.jpg");
		File plain = JobSteps.jpeg(dir, "b.jpg", 300, 100, Color.ORANGE);
		File drawing = JobSteps.picture(dir, "c.png", 60, 40, Color.RED, Color.BLUE);
		open(dir);
		menu("Details");

		choose("Smart Rotate...");
		answer("Message", "OK");
		// A trial notice comes first, and then the Auto Rotate dialog is answered with Process.
		answer("Auto Rotate", "Process");
		// Polled because the rewrite runs after the dialog returns, and width yields 0 while the
		// file is half written; the EXIF picture is 400x200, so a width of 200 shows it was
		// turned.
		AppFixture.waitFor(() -> width(tilted) == 200, "orientation 6 turned 90 degrees right");
		assertEquals(300, ImageIO.read(plain).getWidth(), "no orientation, left alone");

		// Row 2 in the name-sorted details view is c.png.
		select(2);
		choose("Rotate Left");
		answer("Confirm", "Yes"); // no lossless rotation: re-encoded after the question
		AppFixture.settle();
		BufferedImage turned = ImageIO.read(drawing);
		assertEquals(40, turned.getWidth());
		assertEquals(60, turned.getHeight());
		// c.png is 60x40, red on the left and blue on the right; turned left it becomes 40x60, and
		// pixel (20, 55) near the bottom is red. PNG is lossless, so the exact colour is compared.
		assertEquals(Color.RED.getRGB(), turned.getRGB(20, 55), "the left half is now at the bottom");
	}

	@Test
	void deleteRemovesTheSelectedFileAfterConfirmation() throws Exception {
		File dir = folder("delete");
		File a = JobSteps.jpeg(dir, "a.jpg", 40, 30, Color.ORANGE);
		JobSteps.jpeg(dir, "b.jpg", 40, 30, Color.ORANGE);
		open(dir);
		menu("Details");
		select(0);

		choose("Delete");
		// Answering No must leave the file in place.
		answer("Confirm", "No");
		AppFixture.settle();
		assertTrue(a.exists());

		choose("Delete");
		answer("Confirm", "Yes");
		AppFixture.settle();
		assertFalse(a.exists());
		// The view drops the deleted file as well.
		assertEquals(names("b.jpg"), names(view().getAllFiles()));
	}

	@Test
	void importIntoAlbumCreatesTheAlbumThenFillsItUpToEight() throws Exception {
		File gallery = new File(AppFixture.home(), "galleries/import");
		// Creates and saves a gallery named Trips in the given folder, for the wizard to import
		// into.
		JobSteps.newGallery(frame, "Trips", gallery);

		File dir = folder("import");
		ExifDataTest.exifJpeg(dir, "a.jpg");
		JobSteps.jpeg(dir, "b.jpg", 800, 600, Color.ORANGE);
		JobSteps.picture(dir, "c.png", 60, 40, Color.RED, Color.BLUE);
		// A .jpg that holds text, which the import has to refuse.
		Files.write(new File(dir, "d.jpg").toPath(), "no image".getBytes());
		open(dir);
		menu("Details");

		choose("Import into Album...");
		answer("Message", "OK");
		JDialog wizard = AppFixture.waitForDialog("Import Wizard");
		AppFixture.onEdt(() -> {
			// First page: a new album with a chosen id, which names its folder. Second page: a new
			// category.
			named(wizard, JTextComponent.class, "NEW_ALBUM_NAME").setText("Summer");
			named(wizard, AbstractButton.class, "CHECK_ID_SPECIFIED").doClick();
			named(wizard, JTextComponent.class, "ALBUM_ID").setText("summer08");
			named(wizard, AbstractButton.class, "next").doClick();
			named(wizard, JTextComponent.class, "NEW_CATEGORY_NAME").setText("Holidays");
			named(wizard, AbstractButton.class, "next").doClick();
			return null;
		});
		// The import runs in the background, and the wizard's Import complete label marks its end.
		AppFixture.waitFor(() -> AppFixture.find(wizard, JLabel.class, l -> "Import complete".equals(l.getText())) != null, "import complete");
		AppFixture.onEdt(() -> {
			named(wizard, AbstractButton.class, "next").doClick();
			named(wizard, JTextComponent.class, "START_DATE").setText("2008-05-17");
			named(wizard, JTextComponent.class, "END_DATE").setText("2008-05-20");
			named(wizard, JTextComponent.class, "DESCRIPTION").setText("Four days at the sea");
			AbstractButton visible = named(wizard, AbstractButton.class, "IS_VISIBLE");
			// Unchecks visibility whatever its default, so albumdef.xml must say false.
			if (visible.isSelected())
				visible.doClick();
			named(wizard, AbstractButton.class, "finish").doClick();
			return null;
		});
		JToggleButton organizeTab = AppFixture.find(frame, JToggleButton.class, t -> "Organize".equals(t.getText()));
		// Finishing switches the frame to the Organize tab, which shows the new album.
		AppFixture.waitFor(organizeTab::isSelected, "the album shown in the Organize tab");

		File album = new File(gallery, "summer08");
		List<String> photos = names("a.jpg", "b.jpg", "c.png");
		assertEquals(photos, names(new File(album, "images").listFiles()), "the file that is no image is refused");
		assertEquals(photos, names(new File(album, "thmnails").listFiles()));
		assertEquals(photos, names(new File(album, "originals").listFiles()), "the gallery copies originals");
		BufferedImage image = ImageIO.read(new File(album, "images/b.jpg"));
		BufferedImage thumb = ImageIO.read(new File(album, "thmnails/b.jpg"));
		// b.jpg, 800x600, is fitted to 640x480; its thumbnail keeps the 4:3 shape at 115 wide, and
		// 600 × 115 / 800 = 86.25 becomes 86 high.
		assertEquals("640x480 115x86", image.getWidth() + "x" + image.getHeight() + " " + thumb.getWidth() + "x" + thumb.getHeight(),
				"the Classic theme's sizes");
		Document def = new SAXReader().read(new File(album, "albumdef.xml"));
		// The five album properties are joined with | so that one assertion reports them all.
		assertEquals("Summer|2008-05-17|2008-05-20|Four days at the sea|false", def.valueOf("//Properties/title") + "|"
				+ def.valueOf("//startDate") + "|" + def.valueOf("//endDate") + "|" + def.valueOf("//description") + "|"
				+ def.valueOf("//isVisible"));
		GalleryWorkspace organize = AppFixture.find(frame, GalleryWorkspace.class, w -> true);
		// The category typed in the wizard exists in the gallery that the Organize tab shows.
		assertTrue(organize.getGallery().getCategories().contains("Holidays"));

		// seven more files into the existing album: it takes five, up to the trial's 8 photos
		File more = folder("import-more");
		// The album already holds 3 photos, so only m1 to m5, taken in name order, fit under the
		// limit of 8.
		for (int i = 1; i <= 7; i++)
			JobSteps.jpeg(more, "m" + i + ".jpg", 40, 30, Color.ORANGE);
		// The first import left the Organize tab showing, so the Import tab is brought back before
		// its folder is opened.
		AppFixture.showTab(frame, "Import");
		open(more);
		choose("Import into Album...");
		answer("Message", "OK");
		JDialog again = AppFixture.waitForDialog("Import Wizard");
		AppFixture.onEdt(() -> {
			named(again, AbstractButton.class, "RADIO_EXISTING_ALBUM").doClick();
			JComboBox<?> albums = named(again, JComboBox.class, "EXISTING_ALBUM_NAME");
			for (int i = 0; i < albums.getItemCount(); i++)
				if ("summer08".equals(((String[]) albums.getItemAt(i))[0]))
					albums.setSelectedIndex(i);
			named(again, AbstractButton.class, "next").doClick();
			return null;
		});
		AppFixture.waitFor(() -> AppFixture.find(again, JLabel.class, l -> "Import complete".equals(l.getText())) != null, "import complete");
		AppFixture.onEdt(() -> {
			// No properties are changed after this import: next moves to the last page, then
			// finish closes the wizard.
			named(again, AbstractButton.class, "next").doClick();
			named(again, AbstractButton.class, "finish").doClick();
			return null;
		});
		AppFixture.settle();
		assertEquals(names("a.jpg", "b.jpg", "c.png", "m1.jpg", "m2.jpg", "m3.jpg", "m4.jpg", "m5.jpg"),
				names(new File(album, "images").listFiles()));
		// albumdef.xml records the same 8 photos as the images folder.
		assertEquals(8, new SAXReader().read(new File(album, "albumdef.xml")).selectNodes("//Photo").size());
	}

	// ---------------------------------------------------------------- steps

	private static File folder(String name) throws Exception {
		// Each test's folder lives under photos in the fixture home; mkdirs must create it, so a
		// name used twice fails at once.
		File dir = new File(AppFixture.home(), "photos/" + name);
		assertTrue(dir.mkdirs());
		return dir;
	}

	/** shows the folder as the path bar does when one of its folders is chosen */
	private static void open(File dir) throws Exception {
		AppFixture.onEdt(() -> {
			AppFixture.find(frame, PathBar.class, p -> true).setPath(dir, true);
			return null;
		});
		// Waits for the listing that the path change started.
		AppFixture.settle();
	}

	/** chooses a menu item that opens no dialog, and waits for what it started */
	private static void menu(String text) throws Exception {
		AppFixture.onEdt(() -> {
			item(text).doClick();
			return null;
		});
		AppFixture.settle();
	}

	/** chooses a menu item later, so that the modal dialog it opens does not block the test */
	private static void choose(String text) throws Exception {
		JMenuItem item = AppFixture.onEdt(() -> item(text));
		// doClick on the event thread would not return until the modal dialog closed, so the click
		// is queued and the test thread goes on to answer the dialog.
		SwingUtilities.invokeLater(item::doClick);
	}

	private static JMenuItem item(String text) {
		JMenuItem item = AppFixture.menuItem(frame, text);
		// A disabled item fails the test here instead of being clicked with no effect.
		assertTrue(item.isEnabled(), text + " is disabled");
		return item;
	}

	/** clicks the workspace's tool bar button for the action */
	private static AbstractButton button(com.mirezo.ui.ActionSpec action) throws Exception {
		return button(action, true);
	}

	/**
	 * With click false the button is only looked up, so that its state can be read.
	 */
	private static AbstractButton button(com.mirezo.ui.ActionSpec action, boolean click) throws Exception {
		AbstractButton button = AppFixture.actionButton(frame, action);
		if (click) {
			assertTrue(button.isEnabled(), action.getCommand() + " is disabled");
			AppFixture.onEdt(() -> {
				button.doClick();
				return null;
			});
			AppFixture.settle();
		}
		return button;
	}

	private static BasePanel view() throws Exception {
		// The one BasePanel now showing is the current view, whichever of details, thumbnails or
		// single image it is.
		return AppFixture.onEdt(() -> AppFixture.find(frame, BasePanel.class, Component::isShowing));
	}

	/** selects a row of the details view as a click does */
	private static void select(int row) throws Exception {
		AppFixture.onEdt(() -> {
			// Selecting the interval row to row replaces any earlier selection with that one row.
			AppFixture.find(frame, FileTable.class, t -> true).setRowSelectionInterval(row, row);
			return null;
		});
		AppFixture.settle();
	}

	/** the rows of the details panel as name=value */
	private static List<String> details() throws Exception {
		return AppFixture.onEdt(() -> {
			JTable table = AppFixture.find(AppFixture.find(frame, DetailsPanel.class, p -> true), JTable.class, t -> true);
			List<String> rows = new ArrayList<String>();
			for (int i = 0; i < table.getRowCount(); i++)
				rows.add(table.getValueAt(i, 0) + "=" + table.getValueAt(i, 1));
			return rows;
		});
	}

	private static String label(String pattern) throws Exception {
		// String.matches must match the whole text, which is why the flagged-count patterns end in
		// .*; the first matching label is returned.
		JLabel label = AppFixture.onEdt(() -> AppFixture.find(frame, JLabel.class,
				l -> l.getText() != null && l.getText().matches(pattern)));
		assertNotNull(label, pattern);
		return label.getText();
	}

	/** the image's width, 0 while it cannot be read (being rewritten) */
	private static int width(File file) {
		try {
			BufferedImage image = ImageIO.read(file);
			// ImageIO.read gives null when no reader recognises the bytes and throws on a
			// truncated file; both cases count as not ready.
			return image == null ? 0 : image.getWidth();
		}
		catch (Exception e) {
			return 0;
		}
	}

	private static File folderAt(TreePath parent, int index) {
		// Each tree node below History or Favorites holds its folder as a File user object.
		return (File) ((DefaultMutableTreeNode) ((DefaultMutableTreeNode) parent.getLastPathComponent()).getChildAt(index)).getUserObject();
	}

	private static List<String> configured(String xpath) {
		List<String> paths = new ArrayList<String>();
		// Reads straight from the configuration document, so the check covers what is saved and
		// not just what the tree shows.
		for (Object node : ConfigManager.getInstance().getDocument().selectNodes(xpath))
			paths.add(((org.dom4j.Node) node).getText());
		return paths;
	}

	private static List<String> names(String... names) {
		// Left unsorted, so expected names are written already in sorted order to match the File
		// overloads.
		return Arrays.asList(names);
	}

	private static List<String> names(File[] files) {
		return names(Arrays.asList(files));
	}

	private static List<String> names(List<File> files) {
		List<String> names = new ArrayList<String>();
		for (File f : files)
			names.add(f.getName());
		// Sorted in natural String order, so the result does not depend on the order in which the
		// file system or the view lists files.
		names.sort(null);
		return names;
	}
}
