package com.valtanor.bgallery;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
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
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import com.mirezo.ui.ActionSpec;

/**
 * Starts B*Gallery as a user does (BGalleryMain.main, with user.home in a temporary folder), answers the
 * start-up dialog with Cancel and hands the main window to the tests. Each test class runs in its own JVM
 * (see the Surefire settings), so one start per class. Also collects the warnings and errors that the
 * program logs, and offers the few Swing helpers that the job tests share.
 */
public final class AppFixture {

	/**
	 * Holds every record of level WARNING or above from any logger, for the tests to check.
	 */
	public static final List<LogRecord> problems = new ArrayList<LogRecord>();

	private static MainFrame frame;

	private AppFixture() {
	}

	/** a fresh user home, set before anything reads it */
	public static File home() throws Exception {
		// The property marks that the temporary home was already made, so the JVM gets one home.
		// user.home is set before the program reads it.
		if (System.getProperty("bgallery.test.home") == null) {
			File home = Files.createTempDirectory("bgallery-home").toFile();
			System.setProperty("user.home", home.getPath());
			System.setProperty("bgallery.test.home", home.getPath());
		}
		return new File(System.getProperty("bgallery.test.home"));
	}

	/** starts the program once and returns its main window, the start-up dialog closed */
	public static synchronized MainFrame start() throws Exception {
		// Later calls return the same window without starting the program again.
		if (frame != null)
			return frame;
		home();
		// A handler on the root logger receives records from every named logger.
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
		// main shows this dialog at start; Cancel leaves the main window without a gallery.
		answer("Create/Open Gallery?", "Cancel");
		frame = BGalleryMain.frame;
		assertNotNull(frame);
		return frame;
	}

	/** runs the call on the event thread (at once when already there) and returns its result */
	public static <T> T onEdt(Callable<T> call) throws Exception {
		// invokeAndWait throws when called on the event thread, so the call runs directly there.
		if (SwingUtilities.isEventDispatchThread())
			return call.call();
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		// A Runnable cannot throw checked exceptions, so the exception is kept and rethrown on the
		// calling thread.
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
		// Each empty call waits for everything queued before it. Three rounds also run events that
		// those events post in turn.
		for (int i = 0; i < 3; i++)
			onEdt(() -> null);
	}

	/** waits up to 20 s for a showing dialog with that title */
	public static JDialog waitForDialog(String title) throws Exception {
		// 200 tries, 100 ms apart.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
					return (JDialog) w;
			Thread.sleep(100);
		}
		// fail throws, so the null is never returned.
		fail("no dialog '" + title + "'");
		return null;
	}

	/** the first component below the container (menus included) that the test accepts */
	@SuppressWarnings("unchecked")
	public static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
		// A menu's items sit in its popup, not among its components, so getMenuComponents is used
		// for a JMenu.
		Component[] children = container instanceof JMenu ? ((JMenu) container).getMenuComponents()
				: container.getComponents();
		for (Component c : children) {
			// A child is checked before its own children are searched.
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

	/** the showing button (tool bar and the like) below the container that starts the action */
	public static AbstractButton actionButton(Container container, ActionSpec action) throws Exception {
		settle(); // tool bar buttons are enabled later on the event thread
		// Only showing buttons count, so a hidden button with the same command is passed over.
		AbstractButton button = onEdt(() -> find(container, AbstractButton.class,
				b -> b.isShowing() && action.getCommand().equals(b.getActionCommand())));
		assertNotNull(button, action.getCommand());
		return button;
	}

	/** the component of that type and name (getName) below the container */
	public static <T extends Component> T named(Container container, Class<T> type, String name) {
		T found = find(container, type, c -> name.equals(c.getName()));
		assertNotNull(found, "no component named '" + name + "'");
		return found;
	}

	/** every component of that type below the container, in the order find meets them */
	@SuppressWarnings("unchecked")
	public static <T extends Component> List<T> all(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// This walks getComponents only; a JMenu's popup items are not included.
		for (Component c : container.getComponents()) {
			if (type.isInstance(c))
				found.add((T) c);
			if (c instanceof Container)
				found.addAll(all((Container) c, type));
		}
		return found;
	}

	/** waits up to 60 s for the condition, checked on the event thread */
	public static void waitFor(Callable<Boolean> condition, String what) throws Exception {
		// 600 tries, 100 ms apart.
		for (int i = 0; i < 600; i++) {
			if (onEdt(condition))
				return;
			Thread.sleep(100);
		}
		fail("timed out waiting for: " + what);
	}

	/** the item of the main window's menus (sub menus included) with that text */
	public static JMenuItem menuItem(MainFrame frame, String text) {
		JMenuItem item = find(frame.getJMenuBar(), JMenuItem.class, m -> text.equals(m.getText()));
		assertNotNull(item, "no menu item '" + text + "'");
		return item;
	}

	/** chooses the menu item later on the event thread, so a modal dialog it opens does not block the test */
	public static void choose(MainFrame frame, String text) throws Exception {
		JMenuItem item = onEdt(() -> menuItem(frame, text));
		// Posted for later so the modal dialog's event loop runs on the event thread, and this
		// method returns.
		SwingUtilities.invokeLater(item::doClick);
	}

	/** shows the workspace of that tab button (Import, Organize, Customize, Publish) */
	public static void showTab(MainFrame frame, String tab) throws Exception {
		onEdt(() -> {
			find(frame, JToggleButton.class, b -> tab.equals(b.getText())).doClick();
			return null;
		});
		settle();
	}

	/** picks the file in the file chooser of the dialog with that title */
	public static void chooseFile(String title, File file) throws Exception {
		JDialog dialog = waitForDialog(title);
		onEdt(() -> {
			JFileChooser chooser = find(dialog, JFileChooser.class, c -> true);
			assertNotNull(chooser, "no file chooser in '" + title + "'");
			chooser.setSelectedFile(file);
			// Approves as if the user clicked the approve button, which closes the chooser's
			// dialog.
			chooser.approveSelection();
			return null;
		});
	}

	/** answers the dialog with that title with the button; returns the message of its option pane (null if it has none) */
	public static String answer(String title, String button) throws Exception {
		JDialog dialog = waitForDialog(title);
		String message = onEdt(() -> {
			// The message is read before the click, which closes the dialog.
			JOptionPane pane = find(dialog, JOptionPane.class, p -> true);
			String text = pane == null ? null : String.valueOf(pane.getMessage());
			click(dialog, button);
			return text;
		});
		settle();
		return message;
	}

	/** closes the dialog with that title by its window's close control, unanswered */
	public static void close(String title) throws Exception {
		JDialog dialog = waitForDialog(title);
		onEdt(() -> {
			// A WINDOW_CLOSING event makes the dialog act on its close operation, as the title
			// bar's close control does.
			dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		settle();
	}
}
