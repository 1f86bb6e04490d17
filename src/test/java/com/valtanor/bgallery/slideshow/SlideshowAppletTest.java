/*
 * Runs the generated slideshow applet end to end. A one-time setup redirects the home directory to
 * a temporary folder, imports a two-photo album and generates its site. Each test then starts the
 * applet through AppletViewer.main with the site path and name=value parameters, finds the showing
 * applet on the event thread, and checks that its class came from the site's jar. A photo is
 * recognised by the centre pixel of the painted ImagePanel, and buttons are pressed by their
 * action command. Every test reads the static site and album id, while the applet field belongs to
 * one test and is released in close.
 */
package com.valtanor.bgallery.slideshow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JSlider;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valtanor.bgallery.AppFixture;
import com.valtanor.bgallery.ConfigManager;
import com.valtanor.bgallery.Gallery;
import com.valtanor.bgallery.JobSteps;
import com.valtanor.bgallery.html.SiteGenerator;
import com.valtanor.bgallery.html.ThemeDef;
import com.valtanor.bgallery.html.ThemeManager;

import applet.viewer.AppletViewer;

import static com.valtanor.bgallery.AppFixture.find;
import static com.valtanor.bgallery.AppFixture.onEdt;

/**
 * The slideshow applet on a site the program generates for a two-photo album, run through the host example
 * (applet.viewer.AppletViewer) as the generated slideshow page embeds it: from the jar in the site's resources.
 */
@SuppressWarnings("removal")
class SlideshowAppletTest {

	/**
	 * Being static, the folder is created once for the class and is already set when generateSite
	 * runs.
	 */
	@TempDir
	static File home;
	private static File site;
	private static String albumId;
	private Applet applet;

	/** a gallery with one album of a red and a blue photo, imported as the Import wizard does and generated as the Publish wizard does */
	@BeforeAll
	static void generateSite() throws Exception {
		// This must come before init, so that init runs with user.home pointing at the temporary
		// folder.
		System.setProperty("user.home", home.getPath());
		ConfigManager.getInstance().init();
		site = JobSteps.gallery(new File(home, "gallery"), "Trips", 0);
		Gallery gallery = new Gallery(site);
		// the album's order is not the file names' order
		ArrayList<File> photos = new ArrayList<File>(Arrays.asList(JobSteps.jpeg(home, "b-red.jpg", 64, 48, Color.RED),
				JobSteps.jpeg(home, "a-blue.jpg", 64, 48, Color.BLUE)));
		// The id is kept both for the applet's album parameter and for checking the index page's
		// link.
		albumId = JobSteps.album(gallery, "Rome", "Italy", photos).getId();

		ThemeDef theme = ThemeManager.getInstance().getTheme(JobSteps.CLASSIC);
		new SiteGenerator(gallery, theme).generateSite(new ArrayList<String>(Arrays.asList(albumId)));
	}

	/** starts the applet through the host example and returns it */
	private Applet run(String... parameters) throws Exception {
		// The site path goes first, then the parameters as given, so run("album=X", "delay=9")
		// passes [site, "album=X", "delay=9"].
		String[] args = new String[parameters.length + 1];
		args[0] = site.getPath();
		System.arraycopy(parameters, 0, args, 1, parameters.length);
		AppletViewer.main(args);
		// Returns the first showing frame's applet, or null if none is found, which the assertion
		// below reports.
		applet = onEdt(() -> {
			for (Frame frame : Frame.getFrames())
				if (frame.isShowing() && find(frame, Applet.class, a -> true) != null)
					return find(frame, Applet.class, a -> true);
			return null;
		});
		assertNotNull(applet);
		// This proves the class was loaded from the generated jar and not from the test classpath.
		assertEquals(new File(site, "resources/bgallery-slideshow.jar").toURI().toURL(),
				applet.getClass().getProtectionDomain().getCodeSource().getLocation());
		return applet;
	}

	@AfterEach
	void close() throws Exception {
		if (applet != null) {
			applet.stop();
			onEdt(() -> {
				// The window is disposed so it stops showing, and the next run's frame search
				// cannot pick up this applet.
				javax.swing.SwingUtilities.getWindowAncestor(applet).dispose();
				return null;
			});
		}
	}

	/** the colour in the middle of the shown photo; call on the event thread */
	private Color shown() {
		JPanel panel = find(applet, JPanel.class, p -> p.getClass().getSimpleName().equals("ImagePanel"));
		// The panel must already be laid out, since a zero width or height makes the BufferedImage
		// constructor throw.
		BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		panel.paint(g);
		g.dispose();
		// Samples the centre pixel, so a 640 by 480 panel is read at (320, 240).
		return new Color(image.getRGB(panel.getWidth() / 2, panel.getHeight() / 2));
	}

	private void waitShown(String what, Predicate<Color> test) throws Exception {
		AppFixture.waitFor(() -> test.test(shown()), "the slideshow to show the " + what + " photo");
	}

	private void click(String command) throws Exception {
		onEdt(() -> {
			find(applet, AbstractButton.class, b -> command.equals(b.getActionCommand())).doClick();
			return null;
		});
	}

	@Test
	void theGeneratedSlideshowShowsTheAlbumsPhotosInOrderWithPauseNextAndPrevious() throws Exception {
		String page = new String(Files.readAllBytes(new File(site, "slideshow.html").toPath()), StandardCharsets.UTF_8);
		assertTrue(page.contains("<applet code=\"com.valtanor.bgallery.slideshow.SlideshowApplet\""), page);
		assertTrue(page.contains("<param name=\"delay\" value=\"5\">"), page);
		assertTrue(page.contains("<param name=\"backgroundColor\" value=\"#000000\">"), page);
		assertTrue(new String(Files.readAllBytes(new File(site, "index.html").toPath()), StandardCharsets.UTF_8)
				.contains("slideshow.html?album=" + albumId));

		run("album=" + albumId, "delay=9", "backgroundColor=#000000");
		// The loose thresholds allow for JPEG compression shifting the pure red and blue.
		Predicate<Color> red = c -> c.getRed() > 200 && c.getBlue() < 60;
		Predicate<Color> blue = c -> c.getBlue() > 200 && c.getRed() < 60;
		waitShown("first (red)", red);
		// Pausing first means that from here on only NEXT and BACK change the photo.
		click("PAUSE");
		click("NEXT");
		waitShown("second (blue)", blue);
		click("BACK");
		waitShown("first (red)", red);
		applet.stop();	// the page is left and shown again
		applet.start();
		// After the restart the buttons must still move the slideshow.
		click("NEXT");
		waitShown("second (blue)", blue);
	}

	@Test
	void theGlassPanesPauseButtonHoldsThePhoto() throws Exception {
		// With a one-second delay, an unpaused slideshow would change photo several times while
		// the loop below runs.
		run("album=" + albumId, "delay=1");
		waitShown("first (red)", c -> c.getRed() > 200);
		// The class is loaded through the applet's loader so it matches the jar's applet class
		// that its constructor takes.
		JPanel pane = (JPanel) applet.getClass().getClassLoader().loadClass("com.valtanor.bgallery.slideshow.GlassPane")
				.getConstructor(applet.getClass()).newInstance(applet);
		onEdt(() -> {
			find(pane, AbstractButton.class, b -> "PAUSE".equals(b.getActionCommand())).doClick();
			return null;
		});
		Thread.sleep(500);	// a change already under way when the button is pressed
		Color held = onEdt(this::shown);
		// Sleeping after each check takes samples at 0, 250 ms and so on up to 2250 ms after the
		// held one, more than twice the delay.
		for (int i = 0; i < 10; i++, Thread.sleep(250))
			assertEquals(held, onEdt(this::shown), "the photo shown " + i * 250 + " ms after the pause");
	}

	@Test
	void aDelayOutOf0To9OrNotANumberFallsBackTo4Seconds() throws Exception {
		// the speed slider shows 10 - seconds
		for (String[] delayAndSlider : new String[][] { { "7", "3" }, { "12", "6" }, { "soon", "6" } }) {
			run("album=" + albumId, "delay=" + delayAndSlider[0]);
			assertEquals(Integer.parseInt(delayAndSlider[1]), onEdt(() -> find(applet, JSlider.class, s -> true).getValue()),
					"delay=" + delayAndSlider[0]);
			// Closing each applet lets the next run find only the new one, and afterwards the last
			// one is closed again after the test.
			close();
		}
	}
}
