/*
 * Tests the Gallery and Album model on a temporary folder, without the main window. It covers a
 * save and load round trip, the eight-photo limit without a licence key, the upgrade of a 2.2.5
 * gallerydef.xml on load, and the repair of a gallery whose album definition is lost. setUp first
 * gives the class its own user.home and initialises ConfigManager. The album helper writes Photo
 * entries straight into the album's XML with no picture files, so only counts and definitions are
 * exercised.
 */
package com.valtanor.bgallery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mirezo.ui.Registration;

/**
 * The gallery model on folders of its own: save and load, the 8 photo limit, the version upgrade and the repair.
 */
class GalleryTest {

	@TempDir
	File folder;

	@BeforeAll
	static void setUp() throws Exception {
		// a home of its own, and ConfigManager initialised as BGalleryMain does
		JobSteps.configuredHome();
	}

	/** a new album of the gallery holding the named photos, saved */
	private static Album album(Gallery gallery, String category, String title, int photos) {
		// Ids come from nextAlbumId, so in a new gallery the first album gets 1 and the second 2,
		// as the folder checks below expect.
		Album album = new Album(gallery.getOutputDirectory(), gallery.nextAlbumId(), title);
		for (int i = 1; i <= photos; i++) {
			album.getContent().addElement("Photo").addElement("filename").setText("p" + i + ".jpg");
		}
		// addAlbum files the album under the category and saveAlbum writes its albumdef.xml;
		// callers still save the gallery itself.
		gallery.addAlbum(album, category);
		gallery.saveAlbum(album);
		return album;
	}

	@Test
	void aGalleryWithACategoryAndTwoAlbumsLoadsBackTheSame() throws Exception {
		Gallery gallery = new Gallery(folder);
		gallery.setTitle("Holidays");
		gallery.setDescription("Two trips");
		gallery.setTheme("theme-guid");
		gallery.setCopyOriginals(true);
		album(gallery, "Trips", "Rome", 2);
		album(gallery, "Trips", "Paris", 3);
		gallery.save();

		assertTrue(new File(folder, "gallerydef.xml").exists());
		// Paris is the second album, so its folder is 2.
		assertTrue(new File(folder, "2/albumdef.xml").exists());
		assertTrue(new File(folder, "2/thmnails").isDirectory());

		Gallery back = new Gallery(folder);
		assertEquals("Holidays", back.getTitle());
		assertEquals("Two trips", back.getDescription());
		assertEquals("theme-guid", back.getThemeName());
		assertTrue(back.isCopyOriginals());
		// Options the test never set come back as defaults: unique names off and page extension
		// .html.
		assertFalse(back.isUniqueNames());
		assertEquals(".html", back.getPageExtension());
		assertEquals(Arrays.asList("Trips"), back.getCategories());
		assertEquals(2, back.getAlbumCount());
		// 5 is 2 photos of Rome plus 3 of Paris.
		assertEquals(5, back.getPhotoCount());
		assertEquals("Trips", back.getCategoryIdOfAlbum("2"));
		assertEquals("Paris", back.getAlbum("2").getTitle());
		assertEquals(3, back.getAlbum("2").getPhotoCount());
		assertEquals("Rome", back.getAlbums("Trips").get(0).getTitle());
		assertEquals(2, back.getAlbums("Trips").get(0).getPhotoCount());
		// Ids 1 and 2 are in use, so the next one is 3.
		assertEquals("3", back.nextAlbumId());
	}

	@Test
	void anAlbumOfNinePhotosNeedsALicence() throws Exception {
		// The limit holds only while no licence key is set.
		assertNull(Registration.key);
		Gallery gallery = new Gallery(folder);
		Album eight = album(gallery, "Trips", "Eight", 8);
		Album nine = album(gallery, "Trips", "Nine", 9);

		// Eight photos load. The nine-photo album was still written, but reading it back throws
		// QuietException, both directly and through getAlbum.
		assertEquals(8, new Album(eight.getFolder()).getPhotoCount());
		assertThrows(QuietException.class, () -> new Album(nine.getFolder()));
		assertThrows(QuietException.class, () -> gallery.getAlbum(nine.getId()));
	}

	@Test
	void anOlderGalleryIsUpgradedOnLoad() throws Exception {
		// The 2.2.5 layout keys the album by its dir, rome, and keeps the album's fields under
		// Header.
		write(new File(folder, "gallerydef.xml"),
				"<Gallery version-compatible=\"2.2.5\"><Header><themeID/><title>Old</title>"
				+ "<description><![CDATA[From 2.2]]></description></Header><Categories>"
				+ "<Category><name>Trips</name><Albums><Album><title>Rome</title><dir>rome</dir>"
				+ "<photoCount>1</photoCount><isVisible>true</isVisible></Album></Albums></Category>"
				+ "</Categories></Gallery>");
		File rome = new File(folder, "rome");
		rome.mkdir();
		write(new File(rome, "albumdef.xml"),
				"<Album><Header><title>Rome</title><description>Spring</description>"
				+ "<DateRange><startDate/><endDate/></DateRange><coverImage>a.jpg</coverImage>"
				+ "<isVisible>true</isVisible></Header><Content><Photo><filename>a.jpg</filename>"
				+ "<caption/><rotateStatus>-2</rotateStatus></Photo></Content></Album>");

		Gallery gallery = new Gallery(folder);

		// Loading rewrites the version to version30 and adds a guid, a page extension and
		// PublishLocations; the old folder name serves as the album's id.
		assertEquals(BGalleryMain.version30, gallery.getDocument().getRootElement().attributeValue("version-compatible"));
		assertFalse(gallery.getDocument().valueOf("//Header/guid").isEmpty());
		assertEquals(".html", gallery.getPageExtension());
		assertNotNull(gallery.getDocument().selectSingleNode("//PublishLocations"));
		assertEquals("Trips", gallery.getCategoryIdOfAlbum("rome"));
		assertEquals(1, gallery.getAlbums("Trips").get(0).getPhotoCount());
		Album album = gallery.getAlbum("rome");
		assertEquals("Rome", album.getTitle());
		assertEquals("Spring", album.getDescription());
		assertEquals(1, album.getPhotoCount());
		// No backup copy of the definition is left behind.
		assertFalse(new File(folder, "gallerydef.xml.bak").exists());
		// the upgrade is saved: loading again finds the new version
		assertEquals("Old", new Gallery(folder).getTitle());
		assertEquals(BGalleryMain.version30,
				new Gallery(folder).getDocument().getRootElement().attributeValue("version-compatible"));
	}

	@Test
	void repairDropsAnAlbumWhoseDefinitionIsLost() throws Exception {
		Gallery gallery = new Gallery(folder);
		album(gallery, "Trips", "Rome", 2);
		album(gallery, "Trips", "Paris", 1);
		gallery.save();
		// Album 2 keeps its folder but loses its definition.
		assertTrue(new File(folder, "2/albumdef.xml").delete());

		// as RepairWizard.execute does
		Gallery repair = new Gallery(folder);
		new GalleryRebuilder(repair, new EmptyListener()).rebuildGallery(false);
		repair.save();

		// Only album 1 is left, still under id 1, and album 2 is gone from the definition.
		Gallery back = new Gallery(folder);
		assertEquals(1, back.getAlbumCount());
		assertNotNull(back.getAlbumElement("1"));
		assertNull(back.getAlbumElement("2"));
		assertEquals("Rome", back.getAlbum("1").getTitle());
	}

	private static void write(File file, String xml) throws Exception {
		// The XML declaration is prepended so the parser reads the bytes as UTF-8.
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
	}
}
