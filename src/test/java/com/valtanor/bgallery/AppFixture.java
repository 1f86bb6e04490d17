package com.valtanor.bgallery;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

/**
 * Starts B*Gallery as a user does (BGalleryMain.main, with user.home in a temporary folder), answers the
 * start-up dialog with Cancel and hands the main window to the tests. Each test class runs in its own JVM
 * (see the Surefire settings), so one start per class. Also collects the warnings and errors that the
 * program logs, and offers the few Swing helpers that the job tests share.
 */
public final class AppFixture {

	public static final List<LogRecord> problems = new ArrayList<LogRecord>();

	private static MainFrame frame;

	private AppFixture() {
	}

	/** a fresh user home, set before anything reads it */
	public static File home() throws Exception {
		if (System.getProperty("bgallery.test.home") == null) {
			File home = Files.createTempDirectory("bgallery-home").toFile();
			System.setProperty("user.home", home.getPath());
			System.setProperty("bgallery.test.home", home.getPath());
		}
		return new File(System.getProperty("bgallery.test.home"));
	}

	/** starts the program once and returns its main window, the start-up dialog closed */
	public static synchronized MainFrame start() throws Exception {
		if (frame != null)
			return frame;
		home();
		Logger.getLogger("").addHandler(new Handler() {
			public void publish(LogRecord record) {
				if (record.getLevel().intValue() >= Level.WARNING.intValue())
					problems.add(record);
			}
			public void flush() {
			}
			public void close() {
			}
		});
		BGalleryMain.main(new String[0]);
		JDialog startup = waitForDialog("Create/Open Gallery?");
		onEdt(() -> {
			click(startup, "Cancel");
			return null;
		});
		frame = BGalleryMain.frame;
		assertNotNull(frame);
		return frame;
	}

	/** runs the call on the event thread and returns its result */
	public static <T> T onEdt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			}
			catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null)
			throw error.get();
		return result.get();
	}

	/** lets the event queue run until it is idle */
	public static void settle() throws Exception {
		for (int i = 0; i < 3; i++)
			onEdt(() -> null);
	}

	/** waits up to 20 s for a showing dialog with that title */
	public static JDialog waitForDialog(String title) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
					return (JDialog) w;
			Thread.sleep(100);
		}
		fail("no dialog '" + title + "'");
		return null;
	}

	/** the first component below the container (menus included) that the test accepts */
	@SuppressWarnings("unchecked")
	public static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
		Component[] children = container instanceof JMenu ? ((JMenu) container).getMenuComponents()
				: container.getComponents();
		for (Component c : children) {
			if (type.isInstance(c) && test.test((T) c))
				return (T) c;
			if (c instanceof Container) {
				T found = find((Container) c, type, test);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** clicks the button with that text */
	public static void click(Container container, String text) {
		AbstractButton button = find(container, AbstractButton.class, b -> text.equals(b.getText()));
		assertNotNull(button, "no button '" + text + "'");
		button.doClick();
	}
}
