/*
 * Wizard page that shows publishing progress and serves as the ProgressMonitor2 that the site
 * generator and publisher report to. Showing the page starts wizard.publish on a background task.
 * That work then calls start, setMaximum, advance, setStatus and log, and finish logs the elapsed
 * time and marks the page done. Label and bar updates are posted to the Swing event thread,
 * because these calls arrive from the background task.
 */
package com.valtanor.bgallery.publish.wizard;

import com.valtanor.bgallery.ProgressMonitor2;
import com.mirezo.ui.BackgroundTask;
import com.mirezo.ui.MessageList;
import com.mirezo.ui.NamedColor;

import java.awt.Component;
import java.util.Date;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.netbeans.spi.wizard.WizardPage;

import info.clearthought.layout.TableLayout;

public class ProgressPage extends WizardPage implements ProgressMonitor2 {

  private JProgressBar progressBar = new JProgressBar();
  private JLabel statusLabel = new JLabel();
  /**
   * Running count that advance increments and pushes to the bar.
   */
  private int progress = 0;
  private Date startTime = null;
  private boolean done = false;
  private PublishWizard wizard = null;
  private MessageList log = null;
  private static Logger logger = Logger.getLogger("ProgressPage ");
    
  ProgressPage(PublishWizard wizard) {

    super("NO_BACK-page2-id", "Progress");
    this.wizard = wizard;

    buildLayout();
  }

  private void buildLayout() {

    double size[][] = {
      {TableLayout.FILL},
      {10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 
       10, TableLayout.FILL, 10, TableLayout.PREFERRED}
    };
    setLayout(new TableLayout(size));

    add(statusLabel, "0, 1");
    add(progressBar, "0, 3");

    log = new MessageList();
    add(com.valtanor.swing.ComponentFactory.borderlessScrollPane(log), "0, 5");

    JCheckBox cb = new JCheckBox("View gallery on exit", false);
    // The component name NV_PREVIEW is the key that PublishWizard.finish reads from the wizard's
    // data to decide whether to open the gallery.
    cb.setName("NV_PREVIEW");
    add(cb, "0, 7");

    progressBar.setStringPainted(true);
  }

  @Override
  @SuppressWarnings("unchecked")
    protected void renderingPage() {

    // Run the publishing work off the event thread once the page is shown
    (new BackgroundTask() {
      // publish runs here, off the event thread, so the page stays responsive while its updates
      // are painted.
      public Object doInBackground() {

        wizard.publish();

        return null;
      }
    }).start();

  }

  @Override
  protected String validateContents(Component comp, Object evt) {

    // Any non-null result marks the page as having a problem, so the page stays blocked until
    // finish sets done.
    return done? null : "";
  }

  public void advance() {
    progress++;
    setProgress(progress);
  }

  public void start() {
    startTime = new Date();
    setProgress(0);    
  }

  public void finish() {

    // Example: 125430 ms gives millis 430, seconds 5 and minutes 2, logged as "2 minute(s), 5
    // second(s)". 800 ms leaves both at 0 and logs the under-a-second message.
    long diff = (new Date()).getTime()-startTime.getTime();

    int millis = (int) (diff % 1000L);
    long temp = diff / 1000L;
    int seconds = (int) (temp % 60L);
    temp = temp / 60L;
    int minutes = (int) (temp % 60L);
    temp = temp / 60L;
    
    if (minutes == 0 && seconds == 0) {
      log(ProgressMonitor2.INFO, "Elapsed time was under a second");
    } else {
      log(ProgressMonitor2.INFO, "Elapsed time was "+minutes+" minute(s), "+seconds+" second(s)");      
    }

    done = true;
  }

  public void setStatus(final String status) {

    SwingUtilities.invokeLater(
        new Runnable() {
          public void run() {
            statusLabel.setText(status);
          }
        }
    );    
  }

  public void setMaximum(int max) {
    progressBar.setMaximum(max);
  }
  
  public void log(NamedColor color, String message) {
    log.addMessage(color, message);
  }

  public void setProgress(final int value) {

    // Skipping unchanged values avoids queueing redundant updates on the event thread.
    if (value != progressBar.getValue()) {
      SwingUtilities.invokeLater(
        new Runnable() {
          public void run() {
            progressBar.setValue(value);
          }
        }
      );
    }
  }

  public void clearProblem() {
    setProblem(null);
  }
}
