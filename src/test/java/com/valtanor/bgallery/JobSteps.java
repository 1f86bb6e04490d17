package com.valtanor.bgallery;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import com.valtanor.bgallery.album.GalleryWorkspace;
import com.valtanor.bgallery.html.ThemeDef;
import com.valtanor.bgallery.html.ThemeManager;
import com.valtanor.bgallery.image.SiteBuilder;

/**
 * Steps shared by the gallery, tools and help job tests: galleries with photos made as the Import wizard makes
 * them, menu clicks and File > Open Gallery as a user does them.
 */
final class JobSteps {

	/** guid of the shipped theme, 001_com/themes/classic */
	static final String CLASSIC = "5b1e7c3a-2f4d-4e8b-9a61-0c3d8e2f7a14";

	private JobSteps() {
	}

	/** a gallery with the classic theme and, when photos > 0, album "Holiday" in category "Trips" */
	static File gallery(File dir, String title, int photos) throws Exception {
		dir.mkdirs();
		Gallery gallery = new Gallery(dir);
		gallery.setTheme(CLASSIC);
		gallery.setTitle(title);
		gallery.setCopyOriginals(true);
		gallery.save();
		if (photos > 0) {
			File sources = new File(dir.getParentFile(), dir.getName() + "-photos");
			sources.mkdirs();
			ArrayList<File> files = new ArrayList<File>();
			for (int i = 0; i < photos; i++)
				files.add(jpeg(new File(sources, "p" + i + ".jpg"), 640, 480, i));
			Album album = new Album(gallery.getOutputDirectory(), gallery.nextAlbumId(), "Holiday");
			build(album, files, true);
			gallery.addAlbum(album, "Trips");
			gallery.saveAlbum(album);
		}
		return dir;
	}

	/** puts the files into the album through SiteBuilder on the event thread, as ImportWizard does */
	static void build(Album album, ArrayList<File> files, boolean newAlbum) throws Exception {
		ThemeDef theme = ThemeManager.getInstance().getTheme(CLASSIC);
		AppFixture.onEdt(() -> {
			SiteBuilder builder = new SiteBuilder();
			builder.setSite(theme);
			builder.setQuality(85);
			builder.setAspectFactor(1.5f);
			builder.setScaleMode(1);
			builder.setCopyOriginals(true);
			builder.setProgressListener(new EmptyListener());
			if (newAlbum)
				builder.publish(files, album);
			else
				builder.addFiles(files, album);
			return null;
		});
	}

	static File jpeg(File file, int width, int height, int shade) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(40 * shade % 256, 120, 200));
		g.fillRect(0, 0, width, height);
		g.dispose();
		ImageIO.write(image, "jpg", file);
		return file;
	}

	/** the menu item with that text, searched through the menus the bar shows now */
	static JMenuItem item(JMenuBar bar, String text) {
		for (int i = 0; i < bar.getMenuCount(); i++) {
			JMenuItem found = item(bar.getMenu(i), text);
			if (found != null)
				return found;
		}
		fail("no menu item '" + text + "'");
		return null;
	}

	private static JMenuItem item(JMenu menu, String text) {
		for (Component c : menu.getMenuComponents()) {
			if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
				return (JMenuItem) c;
			if (c instanceof JMenu) {
				JMenuItem found = item((JMenu) c, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** chooses the menu item later on the event thread, so a modal dialog it opens does not block the test */
	static void choose(MainFrame frame, String text) throws Exception {
		JMenuItem item = AppFixture.onEdt(() -> item(frame.getJMenuBar(), text));
		SwingUtilities.invokeLater(item::doClick);
	}

	/** File > Open Gallery..., the folder's gallerydef.xml picked in the chooser */
	static void open(MainFrame frame, File dir) throws Exception {
		choose(frame, "Open Gallery...");
		JDialog dialog = AppFixture.waitForDialog("Open Gallery");
		AppFixture.onEdt(() -> {
			JFileChooser chooser = AppFixture.find(dialog, JFileChooser.class, c -> true);
			assertNotNull(chooser);
			chooser.setSelectedFile(new File(dir, "gallerydef.xml"));
			chooser.approveSelection();
			return null;
		});
		waitFor(() -> galleryDir(frame).equals(dir.getAbsolutePath()), "gallery " + dir + " opened");
	}

	/** the folder of the gallery open in the Organize tab, "" if none; call on the event thread */
	static String galleryDir(MainFrame frame) {
		Gallery gallery = AppFixture.find(frame, GalleryWorkspace.class, w -> true).getGallery();
		return gallery == null ? "" : gallery.getDirectory();
	}

	/** waits up to 30 s, checking on the event thread */
	static void waitFor(BooleanSupplier condition, String what) throws Exception {
		for (int i = 0; i < 300; i++) {
			if (AppFixture.onEdt(() -> condition.getAsBoolean()))
				return;
			Thread.sleep(100);
		}
		fail("timed out waiting for: " + what);
	}
}
