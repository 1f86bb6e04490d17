/*
 * Runs the Publish tab end to end: galleries are built on disk, opened in the shared MainFrame,
 * and generated and published through the task links, the action button and the Publish Wizard to
 * an Apache FtpServer whose root is a temporary folder. The setup swaps the Desktop peer for a
 * proxy, so pages the program asks to browse land in browsed instead of a browser. Each test makes
 * its own gallery and uses its own subfolder of ftpRoot as the remote home. Clicks that may open a
 * modal dialog go through invokeLater, so the test thread stays free to answer that dialog.
 */
package com.valtanor.bgallery.ftp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.apache.ftpserver.impl.DefaultFtpServer;
import org.dom4j.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mirezo.ui.HoverLabel;
import com.valtanor.bgallery.Album;
import com.valtanor.bgallery.AppFixture;
import com.valtanor.bgallery.ConfigManager;
import com.valtanor.bgallery.EmptyListener;
import com.valtanor.bgallery.Gallery;
import com.valtanor.bgallery.JobSteps;
import com.valtanor.bgallery.MainFrame;
import com.valtanor.bgallery.html.SiteGenerator;
import com.valtanor.bgallery.html.ThemeManager;
import com.valtanor.bgallery.image.ExifDataTest;
import com.valtanor.ui.table.FlagTable;
import com.valtanor.ui.tree.AlbumTree;

/**
 * The Publish tab as a user works it: a gallery built here (photos put in through SiteBuilder as the Import
 * wizard does) is opened through File > Open Gallery, the site generated and published through PublishPanel's
 * tasks and action button, the Publish Wizard and FtpPublisher, to an Apache FtpServer on 127.0.0.1.
 */
class PublishTest {

	/**
	 * The one application window all tests drive; open() switches the gallery it shows.
	 */
	static MainFrame frame;
	static DefaultFtpServer server;
	/**
	 * Read from the listener named "default"; fillFtp types it into the settings, and the settings
	 * test expects it in gallerydef.xml.
	 */
	static int port;
	/**
	 * Every test that reaches the server uses a subfolder named after its remote home, such as
	 * ftpRoot/publish.
	 */
	static File ftpRoot;
	/** the URIs the program asked the desktop to browse */
	static final List<URI> browsed = new CopyOnWriteArrayList<URI>();

	@BeforeAll
	static void start() throws Exception {
		// The application starts once for all tests, so each test must open its own gallery before
		// working the tab.
		frame = AppFixture.start();
		ftpRoot = Files.createTempDirectory("ftp-root").toFile();
		server = JobSteps.ftpServer(ftpRoot, "secret");
		port = server.getListener("default").getPort();

		// no browser here: the desktop peer records what it is asked to open
		Field peer = Desktop.class.getDeclaredField("peer");
		// The peer field is private, so it must be made accessible before a proxy can be set into
		// it.
		peer.setAccessible(true);
		// The proxy answers every DesktopPeer call: boolean methods get TRUE, so support checks
		// pass, and all other methods get null.
		peer.set(Desktop.getDesktop(), Proxy.newProxyInstance(PublishTest.class.getClassLoader(),
				new Class<?>[] { Class.forName("java.awt.peer.DesktopPeer") }, (p, m, args) -> {
					if (m.getName().equals("browse"))
						browsed.add((URI) args[0]);
					// Returning TRUE lets calls such as isSupported report support even though no
					// real desktop is behind the peer.
					return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
				}));
	}

	@AfterAll
	static void stop() {
		// The server is null when setup failed before it was assigned.
		if (server != null)
			server.stop();
		// Runs after every test, so a warning logged by any job fails the class here.
		assertEquals("[]", AppFixture.problems.toString(), "nothing logged at WARNING or above");
	}

	// ---------------------------------------------------------------------------------------------------------
	// the jobs

	@Test
	void generateWritesTheSiteAndViewGalleryOnExitOpensItsIndex() throws Exception {
		File dir = newGallery("generate");
		addAlbum(dir, "Beach", "Summer", 2, true);
		addAlbum(dir, "Hills", "Autumn", 1, false);
		open(dir);

		// Clicks the task, presses the action button and waits for the Publish Wizard.
		JDialog wizard = startTask("Generate the site");
		assertEquals("[Beach, Hills]", checked(wizard).toString(), "new albums are preselected");
		runToFinish(wizard);
		// Ticking "View gallery on exit" makes finishing browse the local index; the browse can
		// come later, so the test waits for it.
		finish(wizard, true);
		AppFixture.waitFor(() -> browsed.size() == 1, "the index browsed");
		assertEquals(new File(dir, "index.html").toURI(), browsed.get(0));

		// Album folders are numbered in the order the albums were added: Beach is 1 with two EXIF
		// photos, Hills is 2 with one plain photo.
		for (String page : new String[] { "index.html", "index-2.html", "bgallery.css", "slideshow.html",
				"images/video-thumb.gif", "resources/readme.txt", "1/index.html", "1/image1.html", "1/image2.html",
				"1/details1.html", "2/index.html", "2/image1.html" })
			assertTrue(new File(dir, page).isFile(), page);
		// Hills was built with exif false, so its photo has no fields to list.
		assertFalse(new File(dir, "2/details1.html").exists(), "a photo without EXIF fields has no details page");
		assertLinksResolve(dir);
	}

	@Test
	void testConnectionAnswersForAServerThatAcceptsAndOneThatRefuses() throws Exception {
		File dir = newGallery("settings");
		addAlbum(dir, "Beach", "Summer", 1, false);
		open(dir);
		// The remote home must already exist on the server for the test connection to use it.
		new File(ftpRoot, "settings").mkdir();

		clickTask("Publish the site");
		fillFtp("secret", "settings", "http://127.0.0.1/settings/", true);
		pressTestConnection();
		// answer finds the dialog by its title, presses OK and returns the message.
		assertEquals("The connection test was successful.", AppFixture.answer("Message", "OK"));

		fillFtp("wrong", "settings", "http://127.0.0.1/settings/", true);
		pressTestConnection();
		// A wrong password gives a dialog with a different title and a failure text.
		assertTrue(AppFixture.answer("B*Gallery", "OK").startsWith("The connection failed: "));

		// the settings stay with the gallery, the remembered password only encrypted in connectiondef.prp
		fillFtp("secret", "settings", "http://127.0.0.1/settings/", true);
		AppFixture.onEdt(() -> {
			frame.saveAll();
			return null;
		});
		String def = new String(Files.readAllBytes(new File(dir, "gallerydef.xml").toPath()), StandardCharsets.UTF_8);
		// The host, port, transfer mode and remote home are stored in gallerydef.xml in plain
		// text.
		assertTrue(def.contains("<host>127.0.0.1</host>") && def.contains("<port>" + port + "</port>")
				&& def.contains("<mode>active</mode>") && def.contains("<remoteHome>settings</remoteHome>"), def);
		assertFalse(def.contains("secret"));
		// Reading the file as ISO-8859-1 maps each byte to one character, so the plain-text search
		// works on encrypted bytes.
		byte[] stored = Files.readAllBytes(new File(AppFixture.home(), "bgallery3/connectiondef.prp").toPath());
		assertFalse(new String(stored, StandardCharsets.ISO_8859_1).contains("secret"));
		// ConfigManager still gives back the plain password for this gallery folder and protocol.
		assertEquals("secret", ConfigManager.getInstance().getConnectionData(dir.getAbsolutePath(), "ftp"));
	}

	@Test
	void publishUploadsTheSiteUnderTheRemoteHomeAndDeletesTheChosenOrphans() throws Exception {
		File dir = newGallery("publish");
		addAlbum(dir, "Beach", "Summer", 2, true);
		open(dir);
		File home = new File(ftpRoot, "publish");
		// A folder that matches no album is put on the server ahead of time, so the wizard lists
		// it as an orphan.
		new File(home, "old").mkdirs();
		Files.write(new File(home, "old/stale.html").toPath(), new byte[] { 1 });

		clickTask("Publish the site");
		fillFtp("secret", "publish", "http://127.0.0.1/publish/", false);
		// Publishing before any HTML exists is refused with a message instead of opening the
		// wizard.
		pressAction();
		assertEquals("HTML must be generated for this gallery before it can be published.", AppFixture.answer("B*Gallery", "OK"));

		generate();
		// The task is clicked again so the panel returns to Publish after the Generate run.
		clickTask("Publish the site");
		JDialog wizard = startPublish();
		assertEquals("[Beach]", checked(wizard).toString(), "albums not yet on the server are preselected");
		// The page after album selection lists the orphans.
		next(wizard);
		assertEquals("Remove Orphans", header(wizard));
		AppFixture.onEdt(() -> {
			FlagTable orphans = AppFixture.find(wizard, FlagTable.class, t -> true);
			assertEquals(1, orphans.getRowCount());
			assertEquals("old", orphans.getValueAt(0, 1));
			// Column 1 holds the folder name and column 0 its checkbox; ticking it marks "old" for
			// deletion.
			orphans.setValueAt(Boolean.TRUE, 0, 0);
			return null;
		});
		runToFinish(wizard);
		finish(wizard, true);
		// finish cleared browsed first, so only the web address browsed on exit is recorded.
		assertEquals("[http://127.0.0.1/publish/]", browsed.toString(), "View gallery on exit opens the web address");

		assertFalse(new File(home, "old").exists());
		for (String file : new String[] { "index.html", "bgallery.css", "slideshow.html", "gallerydef.xml",
				"images/video-thumb.gif", "resources/readme.txt", "1/index.html", "1/image2.html", "1/details1.html",
				"1/albumdef.xml", "1/images/beach0.jpg", "1/thmnails/beach1.jpg" })
			assertTrue(new File(home, file).isFile(), file);
		// Files.mismatch returns -1 for identical files, so a negative result means the upload is
		// byte for byte the same.
		assertTrue(Files.mismatch(new File(dir, "1/images/beach1.jpg").toPath(), new File(home, "1/images/beach1.jpg").toPath()) < 0);
	}

	@Test
	void generateAndPublishRunsBothInOneWizard() throws Exception {
		File dir = newGallery("both");
		addAlbum(dir, "Beach", "Summer", 1, false);
		open(dir);
		File home = new File(ftpRoot, "both");
		// The remote home is made before publishing, so the upload has a folder to go into.
		home.mkdir();

		// The combined task shows the FTP settings too, so they are filled in before the action
		// button opens the wizard.
		clickTask("Generate and publish the site");
		fillFtp("secret", "both", "http://127.0.0.1/both/", false);
		JDialog wizard = startPublish();
		assertEquals("[Beach]", checked(wizard).toString());
		runToFinish(wizard);
		finish(wizard, false);
		// Each file must exist both in the local gallery and under the remote home.
		for (String file : new String[] { "index.html", "1/index.html", "1/image1.html", "1/images/beach0.jpg" }) {
			assertTrue(new File(dir, file).isFile(), file);
			assertTrue(new File(home, file).isFile(), file);
		}
	}

	@Test
	void viewTheLocalAndTheRemoteSite() throws Exception {
		File dir = newGallery("view");
		addAlbum(dir, "Beach", "Summer", 1, false);
		open(dir);
		// The view links stay hidden until the site has been generated.
		assertFalse(AppFixture.onEdt(() -> task("View the local site").isVisible()), "nothing to view before generating");
		generate();
		clickTask("Publish the site");
		// The address is never contacted, because browse calls only reach the recording proxy.
		fillFtp("secret", "view", "http://www.example.org/view/", false);
		clickTask("Publish the site"); // the location is kept when the task is shown again
		assertTrue(AppFixture.onEdt(() -> task("View the local site").isVisible() && task("View the remote site").isVisible()));

		// Cleared so that only the two view clicks below are recorded.
		browsed.clear();
		clickTask("View the local site");
		clickTask("View the remote site");
		AppFixture.waitFor(() -> browsed.size() == 2, "both sites browsed");
		assertEquals("[" + new File(dir, "index.html").toURI() + ", http://www.example.org/view/]", browsed.toString());
	}

	// ---------------------------------------------------------------------------------------------------------
	// the rules the jobs rest on

	@Test
	void onlyNewVisibleAlbumsAreGeneratedAndAHiddenAlbumStaysOffTheSite() throws Exception {
		File dir = newGallery("rules");
		String beach = addAlbum(dir, "Beach", "Summer", 1, false);
		String hidden = addAlbum(dir, "Private", "Summer", 1, false);
		// Works on the Gallery model directly, without the window.
		Gallery gallery = new Gallery(dir);
		Album album = gallery.getAlbum(hidden);
		// Saving the hidden album writes the flag that keeps it out of generation.
		album.setVisible(false);
		gallery.saveAlbum(album);
		assertEquals("[" + beach + "]", generateMarked(gallery).toString());

		String hills = addAlbum(dir, "Hills", "Summer", 1, false);
		// Reloaded so the model holds the album added on disk.
		gallery = new Gallery(dir);
		assertEquals("[" + hills + "]", generateMarked(gallery).toString(), "generated albums are not offered again");
		String index = new String(Files.readAllBytes(new File(dir, "index.html").toPath()), StandardCharsets.UTF_8);
		assertTrue(index.contains(">Beach<") && index.contains(">Hills<"), index);
		assertFalse(index.contains("Private"), index);
		// Beach was generated in the first round and not chosen in the second, yet its pages
		// remain.
		assertTrue(new File(dir, beach + "/image1.html").isFile(), "pages of albums not chosen stay");
		assertFalse(new File(dir, hidden + "/index.html").exists());
	}

	@Test
	void scanRemoteListsTheFoldersThatAreNoAlbumsAsOrphansAndOffersTheAlbumsNotOnTheServer() throws Exception {
		File dir = newGallery("scan");
		String beach = addAlbum(dir, "Beach", "Summer", 1, false);
		String hills = addAlbum(dir, "Hills", "Summer", 1, false);
		File home = new File(ftpRoot, "scan");
		// images and resources are site folders, the Beach folder matches an album and only "old"
		// matches nothing; notes.txt is a file, not a folder, and is not listed as an orphan.
		for (String folder : new String[] { "images", "resources", beach, "old" })
			new File(home, folder).mkdirs();
		Files.write(new File(home, "notes.txt").toPath(), new byte[] { 1 });

		FtpPublisher publisher = new FtpPublisher(new Gallery(dir), location(new Gallery(dir), "scan", "secret"));
		// The connection is opened before the scan and closed afterwards; the results stay on the
		// publisher.
		publisher.open();
		publisher.scanRemote();
		publisher.close();
		assertEquals("[old]", publisher.getOrphans().toString());
		// An album whose folder is already on the server is not marked; one missing from the
		// server is.
		assertEquals("false", publisher.getDocument().valueOf("//Album[Properties/id='" + beach + "']/@generate"));
		assertEquals("true", publisher.getDocument().valueOf("//Album[Properties/id='" + hills + "']/@generate"));
	}

	@Test
	void withoutOverwriteOnlyTheImagesMissingOnTheServerAreSent() throws Exception {
		File dir = newGallery("overwrite");
		String beach = addAlbum(dir, "Beach", "Summer", 2, false);
		Gallery gallery = new Gallery(dir);
		// The site must be generated before it can be published.
		generateMarked(gallery);
		File home = new File(ftpRoot, "overwrite");
		home.mkdir();
		publish(gallery);
		// After the first upload the server copies are altered: one image and one page become one
		// byte long, and the second image is deleted.
		File image = new File(home, beach + "/images/beach0.jpg"), page = new File(home, beach + "/image1.html");
		Files.write(image.toPath(), new byte[] { 1 });
		Files.write(page.toPath(), new byte[] { 1 });
		new File(home, beach + "/images/beach1.jpg").delete();

		publish(gallery);
		// Without overwrite, an image already on the server keeps its one-byte content.
		assertEquals(1, image.length(), "an image on the server is not sent again");
		assertTrue(new File(home, beach + "/images/beach1.jpg").isFile(), "a missing one is");
		assertEquals(new File(dir, beach + "/image1.html").length(), page.length(), "pages are always sent");

		// With overwrite on, every image is sent again, so the server copy matches the local
		// length.
		gallery.setOverwrite(true);
		publish(gallery);
		assertEquals(new File(dir, beach + "/images/beach0.jpg").length(), image.length());
	}

	@Test
	void aRefusedLoginIsReportedWhenTheRemoteSiteIsQueried() throws Exception {
		File dir = newGallery("refused");
		addAlbum(dir, "Beach", "Summer", 1, false);
		open(dir);
		generate();
		clickTask("Publish the site");
		// An empty remote home and a wrong password: the login is refused when the action queries
		// the server.
		fillFtp("wrong", "", "http://127.0.0.1/", false);
		pressAction();
		assertTrue(AppFixture.answer("B*Gallery", "OK").startsWith("Unable to publish the site: "));
	}

	// ---------------------------------------------------------------------------------------------------------
	// gallery building

	/** a new gallery folder with the classic theme */
	static File newGallery(String name) throws Exception {
		// Each gallery gets its own temporary parent, and its folder takes the given name;
		// publish() uses that name as the remote home, so "overwrite" publishes to
		// ftpRoot/overwrite.
		return JobSteps.gallery(new File(Files.createTempDirectory("gallery").toFile(), name), "Travels " + name, 0);
	}

	/** imports photos (with EXIF fields when asked) into a new album of the gallery as the Import wizard does */
	static String addAlbum(File dir, String title, String category, int photos, boolean exif) throws Exception {
		// Photos are named from the lowercased title and an index, such as beach0.jpg and
		// beach1.jpg for two Beach photos, which are the names the tests look for on the server.
		File sources = Files.createTempDirectory("photos").toFile();
		ArrayList<File> files = new ArrayList<File>();
		for (int i = 0; i < photos; i++) {
			String name = title.toLowerCase() + i + ".jpg";
			// Plain photos differ by red channel, 40 * i, with i starting at 0.
			files.add(exif ? ExifDataTest.exifJpeg(sources, name) : JobSteps.jpeg(sources, name, 160, 120, new Color(40 * i, 120, 200)));
		}
		return JobSteps.album(new Gallery(dir), title, category, files).getId();
	}

	/** generates the albums SiteGenerator marks, returns their ids */
	static List<String> generateMarked(Gallery gallery) throws Exception {
		// markAlbumsForGeneration returns a document in which each album has a generate attribute;
		// only albums with the value "true" are generated.
		SiteGenerator generator = new SiteGenerator(gallery, ThemeManager.getInstance().getTheme(JobSteps.CLASSIC));
		ArrayList<String> ids = new ArrayList<String>();
		for (Object album : generator.markAlbumsForGeneration().selectNodes("//Album[@generate='true']"))
			ids.add(((Element) album).valueOf("Properties/id"));
		generator.generateSite(ids);
		return ids;
	}

	/** the test server's location below the gallery's PublishLocations */
	static FtpLocation location(Gallery gallery, String remoteHome, String password) {
		// Points at the running test server, with the remote home and password set on top.
		FtpLocation location = JobSteps.ftpLocation(gallery, server);
		location.setRemoteHome(remoteHome);
		location.savePassword(password, false);
		return location;
	}

	/** publishes every album as the wizard's progress page does */
	static void publish(Gallery gallery) throws Exception {
		// The remote home is the gallery's output folder name, so each gallery lands in its own
		// server folder.
		FtpPublisher publisher = new FtpPublisher(gallery, location(gallery, gallery.getOutputDirectory().getName(), "secret"));
		// EmptyListener is set as the logger for the run.
		publisher.setLogger(new EmptyListener());
		publisher.open();
		// Every album is passed, not only new ones, so the server's state decides what is sent.
		ArrayList<String> ids = new ArrayList<String>();
		for (Album album : gallery.getAlbums())
			ids.add(album.getId());
		publisher.publish(ids);
		publisher.close();
	}

	// ---------------------------------------------------------------------------------------------------------
	// driving the program

	/** File > Open Gallery..., the gallerydef.xml chosen, then the Publish tab */
	static void open(File dir) throws Exception {
		JobSteps.open(frame, dir);
		AppFixture.showTab(frame, "Publish");
	}

	static PublishPanel panel() {
		// Takes the first PublishPanel found in the window.
		return AppFixture.find(frame, PublishPanel.class, p -> true);
	}

	static HoverLabel task(String task) {
		// A substring match, so the first label whose text contains the task name is used.
		HoverLabel label = AppFixture.find(panel(), HoverLabel.class, l -> l.getText().contains(task));
		assertNotNull(label, task);
		return label;
	}

	/** clicks one of the Publish tab's task links */
	static void clickTask(String task) throws Exception {
		AppFixture.onEdt(() -> {
			HoverLabel label = task(task);
			// A single click at (1,1), sent straight to the label's listeners on the EDT.
			label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false));
			return null;
		});
	}

	/** picks the task, clicks the action button and returns the Publish Wizard */
	static JDialog startTask(String task) throws Exception {
		clickTask(task);
		pressAction();
		return AppFixture.waitForDialog("Publish Wizard");
	}

	/** the action button below the task's settings (it may open a modal dialog, so it is pressed later) */
	static void pressAction() throws Exception {
		// Matches on the text, because the button reads Generate or Publish depending on the task
		// shown.
		JButton action = AppFixture.onEdt(() -> AppFixture.find(panel(), JButton.class,
				b -> b.getText().startsWith("Generate") || b.getText().startsWith("Publish")));
		// Clicked later on the EDT so onEdt does not block on a modal dialog the click may open.
		SwingUtilities.invokeLater(action::doClick);
	}

	/** fills in the FTP location of the task shown: 127.0.0.1, the test server's port, user "web" */
	static void fillFtp(String password, String remoteHome, String webAddress, boolean active) throws Exception {
		AppFixture.onEdt(() -> {
			FtpSettingsPanel settings = AppFixture.find(panel(), FtpSettingsPanel.class, p -> true);
			// Relies on the panel's first six text fields being host, port, user, password, remote
			// home and web address, in that order.
			List<JTextField> fields = AppFixture.all(settings, JTextField.class);
			String[] values = { "127.0.0.1", "" + port, "web", password, remoteHome, webAddress };
			for (int i = 0; i < values.length; i++)
				fields.get(i).setText(values[i]);
			AppFixture.find(settings, JToggleButton.class, b -> (active ? "Active" : "Passive").equals(b.getText())).setSelected(true);
			// Save is always ticked, so the password is kept; the settings test checks how it is
			// stored.
			AppFixture.find(settings, JCheckBox.class, b -> "Save".equals(b.getText())).setSelected(true);
			return null;
		});
	}

	static void pressTestConnection() throws Exception {
		JButton test = AppFixture.onEdt(() -> AppFixture.find(panel(), JButton.class, b -> "Test Connection".equals(b.getText())));
		// Clicked later because the result is shown in a modal dialog that the caller answers.
		SwingUtilities.invokeLater(test::doClick);
	}

	/** Generate task with the preselected albums */
	static void generate() throws Exception {
		// Finished without viewing, so nothing is browsed.
		JDialog wizard = startTask("Generate the site");
		runToFinish(wizard);
		finish(wizard, false);
	}

	/** the action button of the task shown, when it opens the Publish Wizard */
	static JDialog startPublish() throws Exception {
		// Unlike startTask, no task is clicked; the action runs for whichever task is already
		// shown.
		pressAction();
		return AppFixture.waitForDialog("Publish Wizard");
	}

	/** Finish, with "View gallery on exit" ticked or not */
	static void finish(JDialog wizard, boolean view) throws Exception {
		// Cleared before the click, so browsed afterwards holds only what finishing opened.
		browsed.clear();
		AppFixture.onEdt(() -> {
			// Found by its component name, not its label.
			AppFixture.find(wizard, JCheckBox.class, c -> "NV_PREVIEW".equals(c.getName())).setSelected(view);
			AppFixture.named(wizard, JButton.class, "finish").doClick();
			return null;
		});
	}

	static void next(JDialog wizard) throws Exception {
		AppFixture.onEdt(() -> {
			AppFixture.named(wizard, JButton.class, "next").doClick();
			return null;
		});
	}

	static String header(JDialog wizard) throws Exception {
		return AppFixture.onEdt(() -> AppFixture.find(wizard, JLabel.class, l -> "header".equals(l.getName())).getText());
	}

	/** the album titles checked in the wizard's album tree */
	static List<String> checked(JDialog wizard) throws Exception {
		return AppFixture.onEdt(() -> {
			List<String> titles = new ArrayList<String>();
			for (Album album : AppFixture.find(wizard, AlbumTree.class, t -> true).getSelected(true))
				titles.add(album.getTitle());
			return titles;
		});
	}

	/** Next through the pages, then waits until the progress page lets the user finish */
	static void runToFinish(JDialog wizard) throws Exception {
		// Next is checked and clicked in separate EDT calls until it turns disabled, which happens
		// on the last page.
		while (AppFixture.onEdt(() -> AppFixture.named(wizard, JButton.class, "next").isEnabled()))
			AppFixture.onEdt(() -> {
				AppFixture.named(wizard, JButton.class, "next").doClick();
				return null;
			});
		// The progress page works in the background, so Finish is polled until it is enabled.
		AppFixture.waitFor(() -> AppFixture.named(wizard, JButton.class, "finish").isEnabled(), "the progress page lets the user finish");
	}

	/** every relative href and src of the site's pages names a file that exists */
	static void assertLinksResolve(File dir) throws Exception {
		// Captures the attribute value up to the first quote, # or ?, so href="1/index.html#top"
		// yields 1/index.html.
		Pattern link = Pattern.compile("(?:href|src)=\"([^\"#?]+)");
		List<String> broken = new ArrayList<String>();
		List<File> pages = new ArrayList<File>();
		collectPages(dir, pages);
		for (File page : pages) {
			Matcher m = link.matcher(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
			while (m.find()) {
				String target = m.group(1);
				// Values with a colon, such as http: addresses, or with a single quote are not
				// plain relative paths and are skipped.
				if (target.contains(":") || target.contains("'"))
					continue;
				// Resolved against the page's own folder, as a browser would resolve a relative
				// link.
				if (!new File(page.getParentFile(), target).exists())
					broken.add(dir.toPath().relativize(page.toPath()) + " -> " + target);
			}
		}
		// Compared as a string, so a failure shows each broken page and target.
		assertEquals("[]", broken.toString());
	}

	private static void collectPages(File dir, List<File> pages) {
		// Walks the whole tree; only files ending in .html are collected.
		for (File f : dir.listFiles()) {
			if (f.isDirectory())
				collectPages(f, pages);
			else if (f.getName().endsWith(".html"))
				pages.add(f);
		}
	}
}
