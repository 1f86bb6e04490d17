package com.valtanor.bgallery;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.text.JTextComponent;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import com.valtanor.bgallery.album.GalleryWorkspace;
import com.valtanor.bgallery.ftp.FtpLocation;
import com.valtanor.bgallery.html.ThemeDef;
import com.valtanor.bgallery.html.ThemeManager;
import com.valtanor.bgallery.image.ImageHelper;
import com.valtanor.bgallery.image.SiteBuilder;

/**
 * Steps of the user jobs that several test classes share: galleries with photos put in as the Import wizard puts
 * them, tiny pictures, File > New Gallery and File > Open Gallery as a user does them, and an FTP server on
 * 127.0.0.1 to publish to.
 */
public final class JobSteps {

	/** guid of the shipped theme, 001_com/themes/classic */
	public static final String CLASSIC = "5b1e7c3a-2f4d-4e8b-9a61-0c3d8e2f7a14";

	/**
	 * Holds static steps only; never instantiated.
	 */
	private JobSteps() {
	}

	/** user.home in a temporary folder, an empty folder of it for the installed themes, ConfigManager initialised */
	static File configuredHome() throws Exception {
		File home = AppFixture.home();
		File themes = new File(home, "installed-themes");
		themes.mkdir();
		// Set before ConfigManager.init, and pointed at an empty folder, so init runs with no
		// installed themes.
		System.setProperty("theme.dir", themes.getPath());
		ConfigManager.getInstance().init();
		return home;
	}

	/** a gallery with the classic theme and, when photos > 0, album "Holiday" in category "Trips" */
	public static File gallery(File dir, String title, int photos) throws Exception {
		dir.mkdirs();
		Gallery gallery = new Gallery(dir);
		gallery.setTheme(CLASSIC);
		gallery.setTitle(title);
		// Originals are kept, so the Repair wizard's "Reprocess originals" has something to
		// rebuild from.
		gallery.setCopyOriginals(true);
		gallery.save();
		if (photos > 0) {
			// Sources sit beside the gallery folder as "<name>-photos", so the gallery holds only
			// what the import puts there.
			File sources = new File(dir.getParentFile(), dir.getName() + "-photos");
			sources.mkdirs();
			ArrayList<File> files = new ArrayList<File>();
			for (int i = 0; i < photos; i++)
				files.add(jpeg(sources, "p" + i + ".jpg", 640, 480, new Color(40 * i % 256, 120, 200)));
			album(gallery, "Holiday", "Trips", files);
		}
		return dir;
	}

	/** a new album of the gallery in the category, the photos put in as the Import wizard does, saved */
	public static Album album(Gallery gallery, String title, String category, ArrayList<File> photos) throws Exception {
		Album album = new Album(gallery.getOutputDirectory(), gallery.nextAlbumId(), title);
		// Photos go in before the album joins the gallery and is saved, so the save includes them.
		build(gallery, album, photos, true);
		gallery.addAlbum(album, category);
		gallery.saveAlbum(album);
		return album;
	}

	/** puts the files into the album through SiteBuilder on the event thread, set up as ImportWizard sets it up */
	public static void build(Gallery gallery, Album album, ArrayList<File> files, boolean newAlbum) throws Exception {
		ConfigManager settings = ConfigManager.getInstance();
		ThemeDef theme = ThemeManager.getInstance().getTheme(gallery.getThemeName());
		AppFixture.onEdt(() -> {
			SiteBuilder builder = new SiteBuilder();
			builder.setSite(theme);
			builder.setAspectFactor((float) settings.getMaxStdAspectRatio());
			builder.setQuality(settings.getJpegQuality());
			builder.setScaleMode(ImageHelper.parseInterpolation(settings.getResizeMethod()));
			builder.setCopyOriginals(gallery.isCopyOriginals());
			builder.setUniqueNames(gallery.isUniqueNames());
			builder.setProgressListener(new EmptyListener());
			// publish fills a new album; addFiles adds to one that already has photos.
			if (newAlbum)
				builder.publish(files, album);
			else
				builder.addFiles(files, album);
			return null;
		});
	}

	/** a JPEG of one colour in the folder */
	public static File jpeg(File dir, String name, int width, int height, Color color) throws Exception {
		return picture(dir, name, width, height, color, color);
	}

	/** a picture in the folder, its left half of one colour, its right half of the other; a PNG if so named, else a JPEG */
	public static File picture(File dir, String name, int width, int height, Color left, Color right) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(left);
		g.fillRect(0, 0, width / 2, height);
		g.setColor(right);
		// The right half takes width - width/2, so odd widths are covered: width 5 gives 2 + 3.
		g.fillRect(width / 2, 0, width - width / 2, height);
		g.dispose();
		File file = new File(dir, name);
		ImageIO.write(image, name.endsWith(".png") ? "png" : "jpg", file);
		return file;
	}

	/** an Apache FtpServer on 127.0.0.1 at a free port, started; user "web" with that password writes below the root */
	public static DefaultFtpServer ftpServer(File root, String password) throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 lets the system pick a free port; ftpLocation reads it back from the "default"
		// listener.
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("web");
		user.setPassword(password);
		user.setHomeDirectory(root.getPath());
		// Without WritePermission the user could not upload.
		user.setAuthorities(List.of(new WritePermission()));
		factory.getUserManager().save(user);
		DefaultFtpServer server = (DefaultFtpServer) factory.createServer();
		server.start();
		return server;
	}

	/** the location of the gallery on that test server: 127.0.0.1, its port, user "web" */
	public static FtpLocation ftpLocation(Gallery gallery, DefaultFtpServer server) {
		// Built on the gallery's PublishLocations element, so the gallery must have one; no
		// password is set here.
		FtpLocation location = new FtpLocation(gallery.getDocument().getRootElement().element("PublishLocations"), gallery.getDirectory());
		location.setHost("127.0.0.1");
		location.setPort("" + server.getListener("default").getPort());
		location.setUser("web");
		return location;
	}

	/** File > New Gallery...: the wizard filled in as a user does, with the first theme */
	public static void newGallery(MainFrame frame, String title, File dir) throws Exception {
		AppFixture.choose(frame, "New Gallery...");
		JDialog wizard = AppFixture.waitForDialog("New Gallery Wizard");
		AppFixture.onEdt(() -> {
			AppFixture.named(wizard, JTextComponent.class, "TITLE").setText(title);
			AppFixture.named(wizard, AbstractButton.class, "next").doClick();
			AppFixture.named(wizard, AbstractButton.class, "next").doClick();
			AppFixture.named(wizard, JTextComponent.class, "PATH").setText(dir.getPath());
			AppFixture.named(wizard, AbstractButton.class, "next").doClick();
			// The first theme in the list, whichever that is.
			AppFixture.named(wizard, JList.class, "THEME_LIST").setSelectedIndex(0);
			AppFixture.named(wizard, AbstractButton.class, "next").doClick();
			AppFixture.named(wizard, AbstractButton.class, "finish").doClick();
			return null;
		});
		// Lets the event thread finish what Finish started before the caller reads the gallery.
		AppFixture.settle();
	}

	/** File > Open Gallery..., the folder's gallerydef.xml picked in the chooser */
	public static void open(MainFrame frame, File dir) throws Exception {
		AppFixture.choose(frame, "Open Gallery...");
		AppFixture.chooseFile("Open Gallery", new File(dir, "gallerydef.xml"));
		// galleryDir returns the gallery's directory, compared here with the absolute path.
		AppFixture.waitFor(() -> galleryDir(frame).equals(dir.getAbsolutePath()), "gallery " + dir + " opened");
	}

	/** the folder of the gallery open in the Organize tab, "" if none; call on the event thread */
	static String galleryDir(MainFrame frame) {
		Gallery gallery = AppFixture.find(frame, GalleryWorkspace.class, w -> true).getGallery();
		// "" rather than null, so callers can compare with equals directly.
		return gallery == null ? "" : gallery.getDirectory();
	}
}
