/*
 * Stand-in for the host of the slideshow applet: a web browser's Java applet plug-in (or the JDK's appletviewer,
 * gone since JDK 11), which no registry serves. It does the host's part for the generated slideshow page and no
 * more: it loads the applet from the jar that the page's archive names, in the site's resources folder, gives it an
 * AppletStub whose document base is a generated gallery site folder and whose parameters come from the command
 * line, then init(), start() and a window.
 *   java ... applet.viewer.AppletViewer <site folder> album=<album id> [delay=<0-9>] [backgroundColor=#rrggbb]
 */
package applet.viewer;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

@SuppressWarnings("removal")
public class AppletViewer implements AppletStub {

	private final URL documentBase;
	private final Map<String, String> parameters = new HashMap<String, String>();

	AppletViewer(String[] args) throws Exception {
		documentBase = new File(args[0]).getAbsoluteFile().toURI().toURL();
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			parameters.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
	}

	public static void main(String[] args) throws Exception {
		AppletViewer stub = new AppletViewer(args);
		// the page's code and archive, loaded apart from this program's classes as a browser loads them
		ClassLoader archive = new URLClassLoader(new URL[] { new URL(stub.documentBase, "resources/bgallery-slideshow.jar") },
				ClassLoader.getPlatformClassLoader());
		Applet applet = (Applet) archive.loadClass("com.valtanor.bgallery.slideshow.SlideshowApplet")
				.getDeclaredConstructor().newInstance();
		SwingUtilities.invokeAndWait(() -> {
			// the size the page's <applet> tag gives: the theme's larger image size
			applet.setStub(stub);
			applet.setSize(640, 480);
			applet.init();
			applet.start();
			JFrame frame = new JFrame("Slideshow");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.add(applet);
			frame.pack();
			frame.setVisible(true);
		});
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return documentBase;
	}

	public URL getCodeBase() {
		return documentBase;
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(int width, int height) {
	}
}
