/*
 * Drives one running main window, started once in start, through File > Open Gallery, File >
 * Recent Galleries and File > Repair Gallery. It then checks both the menus and the files on disk.
 * Swing state is read through AppFixture.onEdt. The recent list is compared in two forms: the menu
 * items, newest first, and the RecentGalleries entries of ConfigManager's document, oldest first.
 * All galleries live in one temp folder made per class. Because the tests share the frame, each
 * test opens the gallery it needs rather than assuming an empty window.
 */
package com.valtanor.bgallery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * File > Open Gallery, File > Recent Galleries and File > Repair Gallery as a user works them.
 */
class GalleryOpenRepairTest {

	/**
	 * Shared by all tests of the class.
	 */
	private static MainFrame frame;
	private static File work;

	@BeforeAll
	static void start() throws Exception {
		frame = AppFixture.start();
		work = Files.createTempDirectory("galleries").toFile();
	}

	@Test
	void openAndRecentGalleriesOpenTheGalleryAndRefuseAFolderWithoutGallerydef() throws Exception {
		File first = JobSteps.gallery(new File(work, "first"), "First", 0);
		File second = JobSteps.gallery(new File(work, "second"), "Second", 0);

		JobSteps.open(frame, first);
		assertTrue(AppFixture.onEdt(() -> AppFixture.find(frame, JToggleButton.class,
				b -> "Organize".equals(b.getText())).isEnabled()));
		JobSteps.open(frame, second);
		// Opened first then second, so second heads the menu.
		assertEquals(List.of(second.getPath(), first.getPath()), recentMenu().subList(0, 2), "newest first");

		// Choosing the menu item whose text is the path reopens that gallery and moves it back to
		// the top.
		AppFixture.choose(frame, first.getPath());
		AppFixture.waitFor(() -> JobSteps.galleryDir(frame).equals(first.getPath()), "first reopened");
		assertEquals(List.of(first.getPath(), second.getPath()), recentMenu().subList(0, 2));

		// a recent folder that lost its gallerydef.xml is refused with the program's message, not made a gallery
		new File(second, "gallerydef.xml").delete();
		AppFixture.choose(frame, second.getPath());
		// The dialog titled B*Gallery must show exactly this text; answer presses OK and returns
		// the text.
		assertEquals(new File(second, "gallerydef.xml").getPath() + " does not exist!", AppFixture.answer("B*Gallery", "OK"));
		assertFalse(recentMenu().contains(second.getPath()), "dropped from the recent list");
		assertEquals(first.getPath(), recentMenu().get(0));
		assertFalse(new File(second, "gallerydef.xml").exists());
		// The refused open leaves the previously open gallery in place.
		assertEquals(first.getPath(), AppFixture.onEdt(() -> JobSteps.galleryDir(frame)));
	}

	@Test
	void recentListKeepsTheFiveNewestWithoutDuplicates() throws Exception {
		// Runs on the event thread because addRecent updates the Swing menu; recentConfig is
		// rebuilt from the config document on each call, so each addRecent sees the list as it
		// stands.
		List<String> shown = AppFixture.onEdt(() -> {
			for (String path : new String[] { "/g/1", "/g/2", "/g/3", "/g/4", "/g/5", "/g/6", "/g/3", "/g/7" })
				frame.menuBar.addRecent(path, recentConfig());
			return recentMenuNow();
		});
		// Trace: after /g/1 to /g/6 the oldest, /g/1, is dropped, leaving 2 to 6. Re-adding /g/3
		// moves it to the end, giving 2,4,5,6,3. Then /g/7 pushes out /g/2, giving 4,5,6,3,7.
		assertEquals(List.of("/g/4", "/g/5", "/g/6", "/g/3", "/g/7"), recentConfig());
		assertEquals(List.of("/g/7", "/g/3", "/g/6", "/g/5", "/g/4"), shown);
	}

	@Test
	void repairDropsDamagedAlbumsRemovesStaleFilesReprocessesAndRenumbers() throws Exception {
		// Three photos, p0 to p2, in album "Holiday" with id 1, whose folder is named 1.
		File dir = JobSteps.gallery(new File(work, "damaged"), "Damaged", 3);
		// damage: an album whose folder is gone, a stale file, a lost thumbnail and a spoilt image
		Document def = read(new File(dir, "gallerydef.xml"));
		Element albums = (Element) def.selectSingleNode("//Category/Albums");
		// The copy reuses album 1's properties but gets id 7, whose folder never exists, so the
		// repair must drop it.
		Element broken = ((Element) albums.element("Album")).createCopy();
		broken.element("Properties").element("id").setText("7");
		broken.element("Properties").element("title").setText("Broken");
		albums.add(broken);
		com.valtanor.util.FileUtils.saveDocument(new File(dir, "gallerydef.xml"), def);
		File album = new File(dir, "1");
		// A file in images that no photo of the album refers to.
		Files.writeString(new File(album, "images/stale.jpg").toPath(), "stale");
		new File(album, "thmnails/p1.jpg").delete();
		// p2.jpg is overwritten with a 20x20 picture; reprocessing must make it again from its
		// original.
		JobSteps.jpeg(new File(album, "images"), "p2.jpg", 20, 20, Color.GRAY);

		JobSteps.open(frame, dir);
		AppFixture.choose(frame, "Repair Gallery...");
		JDialog wizard = AppFixture.waitForDialog("Gallery Repair Wizard");
		AppFixture.onEdt(() -> {
			// doClick toggles each box; the checks after Finish rely on both options being on.
			AppFixture.find(wizard, JCheckBox.class, b -> b.getText().equals("Reprocess originals")).doClick();
			AppFixture.find(wizard, JCheckBox.class, b -> b.getText().startsWith("Generate new album IDs")).doClick();
			AppFixture.named(wizard, JButton.class, "help").doClick();
			return null;
		});
		// The help button must open the shared help broker on the wizard's own topic id.
		assertEquals("gallery-repair", BGalleryMain.helpBroker.getCurrentID().id, "Help opens on the wizard's topic");
		assertTrue(BGalleryMain.helpBroker.isDisplayed());
		AppFixture.onEdt(() -> {
			BGalleryMain.helpBroker.setDisplayed(false);
			AppFixture.named(wizard, JButton.class, "next").doClick();
			return null;
		});
		// Finish becomes enabled only once the progress page is done, so the test polls for it.
		AppFixture.waitFor(() -> AppFixture.named(wizard, JButton.class, "finish").isEnabled(), "the progress page finishes");
		assertEquals("Repair complete", AppFixture.onEdt(() -> AppFixture.find(wizard, JLabel.class,
				l -> "Repair complete".equals(l.getText())).getText()));
		AppFixture.onEdt(() -> {
			AppFixture.named(wizard, JButton.class, "finish").doClick();
			return null;
		});
		AppFixture.waitFor(() -> !wizard.isShowing(), "Finish closes the wizard");

		def = read(new File(dir, "gallerydef.xml"));
		// Only the original album's title is left.
		assertEquals(List.of("Holiday"), texts(def.selectNodes("//Album/Properties/title")), "damaged album dropped");
		String id = def.valueOf("//Album/Properties/id");
		// With new album IDs the album is no longer 1 and folder 1 is gone; the album's folder and
		// its albumdef.xml both carry the new id.
		assertFalse(id.equals("1") || new File(dir, "1").exists(), "album renumbered");
		File renamed = new File(dir, id);
		assertEquals(id, read(new File(renamed, "albumdef.xml")).valueOf("//Properties/id"));
		assertFalse(new File(renamed, "images/stale.jpg").exists());
		assertTrue(new File(renamed, "thmnails/p1.jpg").isFile(), "thumbnail made again");
		BufferedImage remade = ImageIO.read(new File(renamed, "images/p2.jpg"));
		// A remade image is as wide as p0.jpg, which was made from a 640x480 original at the same
		// settings, while the damaged p2.jpg was 20 pixels wide.
		assertEquals(ImageIO.read(new File(renamed, "images/p0.jpg")).getWidth(), remade.getWidth(),
				"image made again from its original");
	}

	private static List<String> recentMenu() throws Exception {
		return AppFixture.onEdt(GalleryOpenRepairTest::recentMenuNow);
	}

	/**
	 * Call on the event thread; returns the texts of the items, top to bottom, which are the
	 * gallery paths.
	 */
	private static List<String> recentMenuNow() {
		JMenu recent = (JMenu) AppFixture.menuItem(frame, "Recent Galleries");
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < recent.getItemCount(); i++)
			paths.add(((JMenuItem) recent.getItem(i)).getText());
		return paths;
	}

	/**
	 * A Vector because addRecent takes one; entries are in document order, oldest first.
	 */
	private static Vector<String> recentConfig() {
		return new Vector<String>(texts(ConfigManager.getInstance().getDocument().selectNodes("//RecentGalleries/directory")));
	}

	private static List<String> texts(List<?> nodes) {
		List<String> texts = new ArrayList<String>();
		for (Object node : nodes)
			texts.add(((org.dom4j.Node) node).getText());
		return texts;
	}

	private static Document read(File file) throws Exception {
		return new SAXReader().read(file);
	}
}
