/*
 * Wizard page that shows publishing progress and also receives progress callbacks as a
 * ProgressListener. Rendering the page starts a Task2 that runs publishWizard.publish away from
 * the event dispatch thread. Calls to start, setMaximum, advance, setStatus and logMessage drive
 * the bar, status label and log panel, and reportElapsed logs the duration and sets finished.
 * Until finished is true, validateContents returns a non-null value, which keeps the wizard from
 * completing.
 */
package com.valtanor.bgallery.publish;

import com.valtanor.bgallery.ProgressListener;
import com.valtanor.ui.ImportLogPanel;
import com.valtanor.ui.MessageType;
import com.valtanor.ui.Task2;

import java.awt.Component;
import java.util.Date;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.netbeans.spi.wizard.WizardPage;

/**
 * The ProgressPage provides both a progress bar and a 
 * log listener.
 *  
 */
public class ProgressPage extends WizardPage implements ProgressListener {

	private JProgressBar progressBar = new JProgressBar();
	private JLabel statusLabel = new JLabel();
	/**
	 * Running count of advance calls, passed to setProgress as the bar value.
	 */
	private int progress = 0;
	private Date startTime = null;
	/**
	 * Set only in reportElapsed; validateContents reads it.
	 */
	private boolean finished = false;
	private PublishWizard publishWizard = null;
	private ImportLogPanel logPanel = null;

	private static Logger log = Logger.getLogger("ProgressPage ");

	ProgressPage(PublishWizard publishWizard) {

		super("NO_BACK-page2-id", "Progress");

		this.publishWizard = publishWizard;
		buildLayout();
	}

	private void buildLayout() {

		// configure the layout manager (-1 fills the remaining space, -2 uses the preferred size)
	    double[][] dim = {
				{-1.0},
				{10, -2.0, 10, -2.0, 10, -1.0, 10, -2.0}
	    };

	    setLayout(new C.A_2(dim));

    	add(statusLabel, "0, 1");
    	add(progressBar, "0, 3");

    	logPanel = new ImportLogPanel();
       	add(com.A.B.B.A_2.A(logPanel), "0, 5");
		JCheckBox viewBox = new JCheckBox("View gallery on exit", false);
		// The name lets the wizard refer to this checkbox by "NV_PREVIEW".
		viewBox.setName("NV_PREVIEW");
		add(viewBox, "0, 7");

		// Draws the completion percentage as text on the bar.
		progressBar.setStringPainted(true);
	}

    @Override
    protected void renderingPage() {
		// Since renderingPage runs in the AWT dispatch thread,
		// which will block while this task is running,
		// fire off a separate Task that will do
		// the actual work.
		//
		Task2 task = new Task2() {
			@Override
			public Object construct() {
				// Runs on the task's thread, so the listener callbacks below arrive off the event
				// thread.
				publishWizard.publish();
				return null;
			}
		};
		task.start();
    }

	@Override
	protected String validateContents(Component arg0, Object arg1) {
		// Any non-null result, even an empty string, marks the page incomplete without showing a
		// message; it turns null only after reportElapsed.
		return finished ? null : "";
	}


	public void advance() {
		// Example: after setMaximum(10), five advance calls set the bar to 5, shown as 50%.
		progress++;
		setProgress(progress);
	}


	public void start() {
		startTime = new Date();
		setProgress(0);
	}


	public void reportElapsed() {

		Date endTime = new Date();
		// startTime is set by start, which must run first or this line throws.
		long elapsed = endTime.getTime() - startTime.getTime();

		int MILLIS_PER_SECOND = 1000;
		int SECONDS_PER_MINUTE = 60;
		int MINUTES_PER_HOUR = 60;

		// Example: 3,723,456 ms gives ms 456, longSeconds 3723, seconds 3, longMinutes 62, minutes
		// 2 and longHours 1; the message prints "2 minute(s), 3 second(s)".
		int ms = (int) (elapsed % MILLIS_PER_SECOND);

		long longSeconds = elapsed / MILLIS_PER_SECOND;
		int seconds = (int) (longSeconds % SECONDS_PER_MINUTE);

		long longMinutes = longSeconds / SECONDS_PER_MINUTE;
		int minutes = (int) (longMinutes % MINUTES_PER_HOUR);

		long longHours = longMinutes / SECONDS_PER_MINUTE;

		// An elapsed time such as 999 ms gives zero minutes and seconds and takes this branch.
		if ((minutes == 0) && (seconds == 0)) {
			logMessage(ProgressListener.INFO, "Elapsed time was under a second");
		} else {
			logMessage(ProgressListener.INFO, "Elapsed time was " + minutes + " minute(s), " + seconds + " second(s)");
		}

		// Set after the final message is logged, so the page becomes valid only once timing is
		// reported.
		finished = true;
	}


	/**
	 * These methods can be called from any thread, so make sure we execute
	 * on the swing thread.
	 */


	public void setStatus(final String text) {

		// Posted to the event thread because callers such as publish run on the task thread.
		SwingUtilities.invokeLater(new Runnable() { public void run() { statusLabel.setText(text); } });

	}


	public void setMaximum(int max) {
		progressBar.setMaximum(max);
	}

	public void logMessage(MessageType type, String message) {
		logPanel.addMessage(type, message);
	}

	public void setProgress(final int value) {

		// Reads the bar's current value and skips posting when it is unchanged, e.g. start calling
		// setProgress(0) on a bar already at 0.
		if (value != progressBar.getValue()) {
			SwingUtilities.invokeLater(	new Runnable() { public void run() { progressBar.setValue((int)value); } });
		}

	}


	public void resetProgress() {
		// Clears only the page's problem text; the bar and the progress counter are left as they
		// are.
		setProblem((String)null);
	}
}
