/*
 * Runs a two-page wizard that collects repair options, then rebuilds a gallery while reporting to
 * a progress page. showWizard must run first, because it creates the ProgressPage with this object
 * as its task. execute then uses that page and the two checkboxes shown on the options page. The
 * rebuild runs on a background task, and the wizard's cancel and finish impose no conditions of
 * their own.
 */
package com.valtanor.bgallery;

import java.awt.event.ActionEvent;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;

import com.mirezo.ui.BackgroundTask;
import com.valtanor.ui.progress.ProgressPage;
import com.valtanor.ui.progress.ProgressTask;
import info.clearthought.layout.TableLayout;

/**
 * Wizard for repairing the structure of a gallery, optionally reprocessing the originals
 * and assigning new album IDs.
 */
public class RepairWizard implements ProgressTask, WizardPage.WizardResultProducer
{
	private Gallery repair = null;

	private ProgressPage progress = null;


	private JCheckBox reprocessBox = new JCheckBox("Reprocess originals");

	private JCheckBox newIdsBox = new JCheckBox("Generate new album IDs (folder names)");

	private static Logger logger = Logger.getLogger("Repair Wizard");


	/**
	 * @param photogallery the gallery to repair
	 */
	public RepairWizard(Gallery photogallery)
	{
		this.repair = photogallery;
	}

	/**
	 * shows the wizard
	 */
	public void showWizard()
	{
		OptionsPage optionsPage = new OptionsPage();
		// The progress page receives this object as its ProgressTask, and execute relies on this
		// field being set here.
		progress = new ProgressPage(this);

		Wizard wiz = WizardPage.createWizard("Gallery Repair Wizard", new WizardPage[] {optionsPage, progress}, this);

		// show the wizard with a help action
		WizardDisplayer.showWizard(wiz, new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				BGalleryMain.helpBroker.setCurrentID("gallery-repair");
				BGalleryMain.showHelp();
			}
		});

	}

	/**
	 * runs the gallery rebuild in the background, reporting to the progress page
	 */
	@Override
	public void execute()
	{
		final GalleryRebuilder rebuilder = new GalleryRebuilder(repair, progress);

		BackgroundTask task = new BackgroundTask() {
			@Override
			public Object doInBackground()
			{
				try
				{
					progress.setStatus("Rebuilding structure");
					// The checkbox states chosen on the options page decide whether album IDs are
					// regenerated and whether images are reprocessed.
					rebuilder.rebuildGallery(newIdsBox.isSelected());

					if (reprocessBox.isSelected())
					{
						progress.setStatus("Reprocessing images");
						rebuilder.reprocessImages();
					}

					// Reached only if the rebuild and the optional reprocessing did not throw.
					repair.save();
				}
				catch (Exception e)
				{
					// A failure is logged to the progress page rather than thrown, so the
					// remaining steps are skipped but the page still finishes.
					progress.log(ProgressMonitor2.ERROR, "Unable to repair the gallery: " + e.getMessage());
				}
				finally
				{
					// Runs on success and on failure alike, so the status always ends as Repair
					// complete and finishPage is always called.
					progress.setStatus("Repair complete");

					if (newIdsBox.isSelected())
					{
						progress.log(ProgressMonitor2.WARNING, 
								"Since new album IDs were assigned, you should regenerate HTML for the entire gallery.");
					}

					progress.finishPage();
				}

				return null;
			}
		};

		task.start();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.netbeans.spi.wizard.WizardPage.WizardResultProducer#cancel(java.util.
	 * Map)
	 */
	@Override
	public boolean cancel(Map map)
	{
		// Cancelling is always allowed.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.netbeans.spi.wizard.WizardPage.WizardResultProducer#finish(java.util
	 * .Map)
	 */
	@Override
	public Object finish(Map map) throws WizardException
	{
		// just an empty result token
		return new Object();
	}

	class OptionsPage extends WizardPage
	{
		OptionsPage()
		{
			super("page1-id", "Select options");

			// One column, whose rows hold the label, a 15-pixel gap, the reprocess box, a 5-pixel
			// gap, the new-ID box and free space below.
			double[][] size = { // columns
				{TableLayout.PREFERRED}, 
				// rows
				{TableLayout.PREFERRED, 15, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL}
			};

			TableLayout layout = new TableLayout(size);
			setLayout(layout);

			// turn on wrapping by putting html inline
			JLabel stepLabel1 = new JLabel("<html>The structure of the gallery will be rebuilt.<br><br>Additional options:</html>");
			add(stepLabel1, "0, 0");
			// These checkboxes are fields of the wizard, so execute reads their state directly.
			add(reprocessBox, "0, 2");
			add(newIdsBox, "0, 4");
		}

	}

}
