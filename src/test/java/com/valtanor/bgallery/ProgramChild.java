package com.valtanor.bgallery;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.JCheckBox;

/**
 * Runs the program in a JVM of its own for ExitAndShowHelpTest, because the program ends with System.exit.
 * "exit" / "close": starts it on the prepared user home (its last gallery opens, the tip of the day shows),
 * changes the window size and a publish setting, then ends it through File > Exit or by closing the window.
 * "showhelp": starts it with that argument and closes the help window. The JVM halts with 3 if the program
 * does not end by itself.
 */
public class ProgramChild {

	public static void main(String[] args) throws Exception {
		// If the program has not ended within 60 seconds, prints NOT ENDED and halts with 3, so
		// the parent sees a hang instead of waiting forever.
		Thread watchdog = new Thread(() -> {
			try {
				Thread.sleep(60000);
			}
			catch (InterruptedException e) {
				// ends with the JVM
			}
			System.out.println("NOT ENDED");
			// halt skips shutdown hooks, so nothing the program registered runs on this path.
			Runtime.getRuntime().halt(3);
		});
		// As a daemon thread the watchdog does not by itself keep the JVM running.
		watchdog.setDaemon(true);
		watchdog.start();

		if (args[0].equals("showhelp")) {
			BGalleryMain.main(new String[] { "showhelp" });
			AppFixture.waitFor(() -> BGalleryMain.helpBroker != null && BGalleryMain.helpBroker.isDisplayed(), "help");
			Window help = BGalleryMain.helpBroker.getWindowPresentation().getHelpWindow();
			boolean onlyHelp = AppFixture.onEdt(() -> {
				for (Window w : Window.getWindows())
					if (w.isShowing() && w != help)
						return false;
				// With "showhelp" the main window must never be created; only the help window may
				// be showing.
				return BGalleryMain.frame == null;
			});
			// The parent test reads these lines from standard output.
			System.out.println(onlyHelp ? "ONLY_HELP" : "OTHER WINDOWS");
			// Posts the same event a window manager sends for the close box.
			Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(help, WindowEvent.WINDOW_CLOSING));
		}
		else {
			BGalleryMain.main(new String[0]);
			AppFixture.answer("Tip of the Day", "Close");
			MainFrame frame = BGalleryMain.frame;
			AppFixture.waitFor(frame::hasGallery, "the last gallery opened");
			AppFixture.onEdt(() -> {
				frame.setSize(900, 700);
				return null;
			});
			AppFixture.showTab(frame, "Publish");
			AppFixture.onEdt(() -> {
				AppFixture.find(frame, JCheckBox.class, b -> b.getText().startsWith("Include links to originals")).doClick();
				return null;
			});
			System.out.println("CHANGED");
			if (args[0].equals("exit"))
				AppFixture.choose(frame, "Exit");
			else
				Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		}
		// main never returns, so the JVM ends only through the program's own System.exit or the
		// watchdog's halt.
		Thread.sleep(Long.MAX_VALUE);
	}
}
