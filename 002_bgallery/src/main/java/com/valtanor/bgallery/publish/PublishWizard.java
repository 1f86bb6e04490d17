package com.valtanor.bgallery.publish;

import com.valtanor.bgallery.ActionKeys;
import com.valtanor.bgallery.BGalleryMain;
import com.valtanor.bgallery.ProgressListener;
import com.valtanor.bgallery.html.HtmlGenerator;
import com.valtanor.bgallery.site.Publisher;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.AbstractAction;

import org.dom4j.Document;
import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;

/**
 * Builds and runs the publish wizard. Set the document, orphans, generator and publisher before
 * calling showWizard, because the pages are built from them there.
 */
public class PublishWizard implements WizardPage.WizardResultProducer, ActionKeys {

	private Document document = null;
	private ArrayList<String> orphans = null;
	private HtmlGenerator htmlGenerator = null;
	private Publisher publisher = null;

	private AlbumPage albumPage = null;
	private OrphanPage orphanPage = null;
	private ProgressPage progressPage = null;

	private static Logger log = Logger.getLogger("HtmlCreateGUI");
	Map result = null;

	public void showWizard() {

		albumPage = new AlbumPage(document);
		progressPage = new ProgressPage(this);

		Wizard wiz = null;

		// The orphan page is added only for a non-empty list. Otherwise orphanPage stays null, and
		// publish passes the list unchanged.
		if ((orphans != null) && orphans.size() > 0) {

			orphanPage = new OrphanPage(orphans);
			wiz = WizardPage.createWizard("Publish Wizard", new WizardPage[] { albumPage, orphanPage, progressPage }, this);

		} else {

			wiz = WizardPage.createWizard("Publish Wizard", new WizardPage[] { albumPage, progressPage }, this);
		}

		result = (Map)WizardDisplayer.showWizard(wiz, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				BGalleryMain.helpBroker.setCurrentID("publish");
				BGalleryMain.showHelp();
			}
		});
	}

	/**
	 * Runs on the background task started by ProgressPage. Generation and publishing are each
	 * skipped when their collaborator is null.
	 */
	void publish() {

		ArrayList albums = albumPage.getSelectedAlbums();

		if (htmlGenerator != null) {
			htmlGenerator.setProgressListener(progressPage);
			// During generation the bar counts albums. During publishing it is rescaled to 100.
			progressPage.setMaximum(albums.size());
			htmlGenerator.generate(albums);
		}

		if (publisher != null) {

			/*
			 * if HTML generation ran, pause briefly before publishing
			 */
			if (htmlGenerator != null) {
				try {
					// Waits 1250 ms; an interruption just ends the wait early.
					Thread.sleep(1250);
				} catch (InterruptedException e) {
				}
			}

			if (orphanPage != null) { 
				// Replaces the full list with only the rows the user checked.
				orphans = orphanPage.getSelectedOrphans();
			}

			publisher.setProgressListener(progressPage);
			progressPage.setMaximum(100);
			try {
				publisher.build();
				// Each step runs only if no earlier step failed. close() runs in every case.
				if (!publisher.hasFailed()) {
					publisher.pruneOrphans(orphans);
				}
				if (!publisher.hasFailed()) {
					publisher.publishAlbums(albums);
				}
			} catch (Exception e) {
				progressPage.logMessage(ProgressListener.ERROR, "Unable to publish site: " +e.getMessage());

			} finally {
				publisher.close();
			}
		}

		progressPage.resetProgress();
	}

	/**
	 * Stops whichever of the two jobs exist and always lets the wizard close, even during a run.
	 */
	public boolean cancel(Map map) {

		if (htmlGenerator != null) {
			htmlGenerator.stop();
		}

		if (publisher != null) {
			publisher.cancel();
		}

		return true;
	}

	public Object finish(Map map) throws WizardException {
		Boolean preview = (Boolean) map.get("NV_PREVIEW");
		if (preview) {
			// Without a publisher, or when it has no preview path, the local gallery preview is
			// shown.
			if (publisher == null) {
				BGalleryMain.mainFrame.previewGallery();
			} else {
				String targetUrl = publisher.getPreviewPath();
				if (targetUrl != null) {
					BGalleryMain.openPreview(targetUrl);
				} else {
					BGalleryMain.mainFrame.previewGallery();
				}
			}

		}

		return null;
	}

	public void setDocument(Document d) {
		document = d;
	}

	public void setOrphans(ArrayList<String> orphans) {
        this.orphans = orphans;
	}

	public void setPublisher(Publisher publisher) {
		this.publisher = publisher;
	}

	public void setHtmlGenerator(HtmlGenerator htmlGenerator) {
		this.htmlGenerator = htmlGenerator;
	}

}
