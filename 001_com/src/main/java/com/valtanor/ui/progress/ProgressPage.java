/*
 * A wizard page that runs a ProgressTask on a background thread when the page is rendered and
 * serves as that task's progress monitor. The task reports back through start, setMaximum,
 * advance, setStatus, log and finish. Bar and label updates are posted to the Swing event thread
 * with invokeLater. The page reports a problem, so the wizard cannot move on, until finish sets
 * the finished flag after logging the time elapsed since start. start must be called before
 * finish, because finish reads the start time.
 */
package com.valtanor.ui.progress;

import com.valtanor.bgallery.ProgressMonitor2;
import com.mirezo.ui.BackgroundTask;
import com.mirezo.ui.MessageList;
import com.mirezo.ui.NamedColor;
import com.valtanor.swing.ComponentFactory;

import java.awt.Component;
import java.util.Date;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.netbeans.spi.wizard.WizardPage;

import info.clearthought.layout.TableLayout;

//--------------------------------------------------------------------------------------------------

public class ProgressPage extends WizardPage implements ProgressMonitor2
{
	private JProgressBar  progressBar  = new JProgressBar();
	private JLabel        messageLabel = new JLabel();	
	/**
	 * Number of advance calls since the last start; this is the value sent to the bar.
	 */
	private int           progressCount = 0;
	/**
	 * Set by start; finish subtracts it from the current time, so it must be non-null by then.
	 */
	private Date          startTime    = null;
	/**
	 * Set only by finish; validateContents reads it to decide whether the page is complete.
	 */
	private boolean       finished     = false;
	private MessageList   logPanel     = null;
	private ProgressTask  task         = null;

	private static Logger logger = Logger.getLogger("ProgressPage");

	//----------------------------------------------------------------------------------------------

	public ProgressPage(ProgressTask task)
	{
		// The first argument is the page id handed to WizardPage; the second is the title shown.
		super("NO_BACK-page2-id", "Progress");
		this.task = task;
		buildLayout();
	}

	//----------------------------------------------------------------------------------------------

	/**
	 * <p>Lays out the message label, the progress bar and the message list.</p>
	 */
	private void buildLayout()
	{
		// One full-width column. The rows are the label, the bar and the fill-height message list,
		// with 10-pixel gaps between them and a trailing preferred row that nothing is added to.
		// The cells "0, 1", "0, 3" and "0, 5" address those rows.
		double sz[][] = 
		{  
			{ TableLayout.FILL },
			{ 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.FILL, 10, TableLayout.PREFERRED }
		};

		setLayout(new TableLayout(sz));
		add(messageLabel, "0, 1");
		add(progressBar,  "0, 3");

		logPanel = new MessageList();
		add(ComponentFactory.borderlessScrollPane(logPanel), "0, 5");

		// Paints the percentage text inside the bar.
		progressBar.setStringPainted(true);
	}
	//----------------------------------------------------------------------------------------------

	protected void renderingPage()
	{
		// runs the task in the background
		BackgroundTask bt = new BackgroundTask()
		{
			public Object doInBackground()
			{
				// Runs on the background worker, not the event thread; the task calls this page's
				// monitor methods while it works.
				task.execute();
				return null;
			}
		};

		bt.start();
	}

	//----------------------------------------------------------------------------------------------

	protected String validateContents(Component comp, Object event)
	{
		// Any non-null string, even an empty one, marks the page as having a problem and keeps the
		// wizard from advancing; after finish, null clears it.
		return finished ? null : "";
	}

	//----------------------------------------------------------------------------------------------
	// Methods specified by the ProgressMonitor2 interface.

	public void advance()
	{
		progressCount++;
		// For example, after start and three advance calls the bar is set to 3, measured against
		// the maximum given to setMaximum.
		setProgress(progressCount);
	}

	//----------------------------------------------------

	public void start()
	{
		startTime = new Date();
		// Resetting the count makes a repeated run start the bar from zero.
		progressCount = 0;
		setProgress(progressCount);
	}

	//----------------------------------------------------
	/**
	 * We show the amount of time the operation took to complete.
	 */
	public void finish()
	{
		// Milliseconds from start to now; 3,725,400 ms splits into millis 400, secs 5, minutes 2,
		// hours 1.
		long elapsed = new Date().getTime() - startTime.getTime();
		
		final int MILLIS_PER_SEC = 1000;
		final int SECS_PER_MIN   = 60;
		final int MINS_PER_HOUR  = 60;
		
		int millis   = (int)((elapsed) % MILLIS_PER_SEC);
		int secs     = (int)((elapsed / MILLIS_PER_SEC) % SECS_PER_MIN);
		int minutes  = (int)((elapsed / (MILLIS_PER_SEC * SECS_PER_MIN)) % MINS_PER_HOUR);
		int hours    = (int)((elapsed / (MILLIS_PER_SEC * SECS_PER_MIN * MINS_PER_HOUR)));

		// The message uses only the minutes and seconds fields, so 3,725,400 ms is logged as "2
		// minute(s), 5 second(s)".
		if (minutes == 0 && secs == 0)
			log(ProgressMonitor2.INFO, "Elapsed time was under a second");
		else
			log(ProgressMonitor2.INFO, "Elapsed time was " + minutes + " minute(s), " + secs + " second(s)");

		// Once this is set, the next validateContents call returns null.
		finished = true;
	}

	//----------------------------------------------------

	/**
	 * <p>Sets the message to be displayed above the progress bar.</p>
	 *
	 * @param message
	 *     The message to display.
	 */
	public void setStatus(final String message)
	{
		// This may be called from the task's background thread, so the label change is queued onto
		// the event thread.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				messageLabel.setText(message);
			}
		});
	}

	//----------------------------------------------------

	public void setMaximum(int maximum)
	{
		// Sets the bar's upper bound, which advance counts toward.
		progressBar.setMaximum(maximum);
	}

	//----------------------------------------------------
	/**
	 * Logs a message to the message list.
	 * @param level
	 * 		The "color" or severity to be annotated 
	 * 		(as per {@link NamedColor}) to the message.
	 * @param message
	 * 		The message to display.
	 */
	public void log(final NamedColor level, final String message)
	{
		// finish logs through here, so the elapsed-time message appears in the list added by
		// buildLayout.
		logPanel.addMessage(level, message);
	}

	//----------------------------------------------------

	public void setProgress(final int value)
	{
		// No update is queued when the bar already shows this value; the check runs on the
		// caller's thread, before any queued updates have run.
		if (value != progressBar.getValue())
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					progressBar.setValue(value);
				}
			});
		}
	}

	//--------------------------------------------------------------------------------------------

	public void finishPage()
	{
		// Clears any problem message when the wizard finishes the page.
		setProblem(null);
	}
	//--------------------------------------------------------------------------------------------	
}
