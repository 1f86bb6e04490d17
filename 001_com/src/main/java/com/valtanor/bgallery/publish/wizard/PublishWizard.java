/*
 * Sets up and runs the publish wizard: an album page, an optional orphan page and a progress page,
 * with itself as the result producer. Callers set the document, orphans, site generator and FTP
 * publisher before start. Either the generator or the publisher may be null, and its step is then
 * skipped. The progress page calls publish from a background task, which generates HTML for the
 * chosen albums and then uploads them. cancel and finish react to the user's choice in the dialog.
 */
package com.valtanor.bgallery.publish.wizard;

import com.valtanor.bgallery.Album;
import com.valtanor.bgallery.BGalleryMain;
import com.valtanor.bgallery.GalleryActions;
import com.valtanor.bgallery.ProgressMonitor2;
import com.valtanor.bgallery.html.SiteGenerator;
import com.valtanor.bgallery.ftp.FtpPublisher;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.net.URI;
import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.AbstractAction;

import org.dom4j.Document;
import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;

public class PublishWizard implements WizardPage.WizardResultProducer, GalleryActions {
  
  private Document document = null;
  private ArrayList<String> orphans = null;
  private SiteGenerator htmlPage = null;
  private FtpPublisher publisher = null;
  private AlbumSelectPage albumPage = null;
  private OrphanPage orphanPage = null;
  private ProgressPage progressPage = null;

  private static Logger logger = Logger.getLogger("HtmlCreateGUI");

  Map results = null;

  public void start() {

    albumPage = new AlbumSelectPage(document);
    progressPage = new ProgressPage(this);
    
    Wizard wizard = null;

    // The orphan page is added only when there is at least one orphan.
    if (orphans != null && orphans.size() > 0) {
      orphanPage = new OrphanPage(orphans);
      wizard = WizardPage.createWizard("Publish Wizard", new WizardPage[]{
          albumPage, orphanPage, progressPage
      }, this);
    } else {
      wizard = WizardPage.createWizard("Publish Wizard", new WizardPage[]{
          albumPage, progressPage
      }, this);
    }

    // The action passed to showWizard opens the publish help topic.
    results = (Map)WizardDisplayer.showWizard(wizard, new AbstractAction() {
              public void actionPerformed(ActionEvent event) {
                BGalleryMain.helpBroker.setCurrentID("publish");
                BGalleryMain.showHelp();
              }
            });
  }

  void publish() {

    ArrayList<Album> albums = albumPage.getSelectedAlbums();
    // Only album ids go on to the generator and the publisher.
    ArrayList<String> ids = new ArrayList<String>(albums.size());

    for (Album album : albums) {
      ids.add(album.getId());
    }

    if (htmlPage != null) {
      htmlPage.setProgressListener(progressPage);
      // The bar's maximum is the photo total across the chosen albums; for example, albums with 12
      // and 30 photos give 42.
      int total = 0;
      for (Album album : albums) {
        total += album.getPhotoCount();
      }
      progressPage.setMaximum(total);
      htmlPage.generateSite(ids);
    }

    if (publisher != null) {

      if (htmlPage != null) {
        // The 750 ms pause runs only when a site was generated first.
        try {Thread.sleep(750);} catch (InterruptedException ie) {}
      }

      if (orphanPage != null) {
        // Replaces the full orphan list with the names the user flagged, so only those are pruned.
        orphans = orphanPage.getSelectedOrphans();
      }

      publisher.setLogger(progressPage);
      // Upload progress uses a fixed scale of 100.
      progressPage.setMaximum(100);

      try {
        publisher.open();
        
        // Checking isCancelled between steps stops the run after the current step when the user
        // cancels.
        if (! publisher.isCancelled()) {
          publisher.pruneOrphans(orphans);
        }

        if (! publisher.isCancelled()) {
          publisher.publish(ids);
        }
      } catch (Exception ex) {
        progressPage.log(ProgressMonitor2.ERROR, "Unable to publish site: "+ex.getMessage());
      } finally {
        // close runs whether publishing succeeded, failed or was cancelled.
        publisher.close();
      }
    }

    // Clears any problem message on the progress page once both steps are over.
    progressPage.clearProblem();
  }

  public boolean cancel(Map info) {

    // Cancel is forwarded to whichever workers are set. Returning true lets the wizard close.
    if (htmlPage != null) {
      htmlPage.cancel();
    }
    if (publisher != null) {
      publisher.cancel();
    }

    return true;
  }

  public Object finish(Map info) throws WizardException {

    // The progress page's checkbox named NV_PREVIEW supplies this value.
    Boolean preview = (Boolean)info.get("NV_PREVIEW");

    if (preview) {
      if (publisher == null) {
        BGalleryMain.frame.previewGallery();
      } else {
        // With a publisher, the remote site opens in the system browser when it has a web address,
        // and errors from the browser call are ignored. Otherwise, or without a publisher, the
        // local preview is shown.
        String webAddress = publisher.getWebAddress();
        
        if (webAddress != null) {
          try {
            Desktop.getDesktop().browse(new URI(webAddress));
          } catch (Exception e) {}
        } else {
          BGalleryMain.frame.previewGallery();          
        }
      }
    } 
    return null;
  }

  public void setDocument(Document document) {
    this.document = document;
  }

  public void setOrphans(ArrayList<String> orphans) {
    this.orphans = orphans;
  }

  public void setPublisher(FtpPublisher publisher) {
    this.publisher = publisher;
  }

  public void setHtmlPage(SiteGenerator htmlPage) {
    this.htmlPage = htmlPage;
  }
  
}
