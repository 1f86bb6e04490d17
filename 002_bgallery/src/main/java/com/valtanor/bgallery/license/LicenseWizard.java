/*
 * Runs the license dialog. show asks the shared LicenseService to re-verify what is already
 * installed and records success in installed. It then builds a wizard holding only the details
 * page on success, or the file selection page followed by the details page otherwise. The
 * selection page takes a typed or browsed path and accepts it only if the file exists and its name
 * ends in .lic. When the details page renders, it loads that file through the service if nothing
 * was installed, then shows the issued date, holder and subject and calls
 * BGalleryMain.refreshLicense; any exception swaps in an error panel instead. Both inner pages
 * share the outer text field, service and installed flag, so show must run before either page is
 * used.
 */
package com.valtanor.bgallery.license;

import com.valtanor.bgallery.BGalleryMain;
import com.valtanor.ui.TitleBar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;

public class LicenseWizard implements WizardPage.WizardResultProducer {

	/**
	 * Filled and validated by SelectFilePage and read by InstalledPage to load the license, so
	 * both pages see the same path.
	 */
	private JTextField licenseFileField = new JTextField();
	/**
	 * Set in show; InstalledPage calls load and the getters through it.
	 */
	private LicenseService licenseManager = null;
	/**
	 * Becomes true only when reload returns in show; InstalledPage then skips loading a file.
	 */
	private boolean installed = false;

	public void show() {

		this.licenseManager = LicenseService.getInstance();
		try {
			// Throws when nothing installed verifies, which leaves installed false and puts the
			// selection page in front.
			licenseManager.reload();
			installed = true;
		} catch (Exception ex) {
			// no valid license installed yet, so ask for a license file
		}

		SelectFilePage page2 = new SelectFilePage();
		InstalledPage page3 = new InstalledPage();

		Wizard wiz = null;
		// Both branches use the same title and this object as result producer; they differ only in
		// whether the selection page comes first.
		if (installed) {
			wiz = WizardPage.createWizard(new de.schlichtherle.util.ObfuscatedString(new long[] {
					9159960950610210704L,-1647711772556118850L,9014926657413652456L,
					-4628409518932820022L,
			}).toString(), new WizardPage[] { page3 }, this);
		} else {
			wiz = WizardPage.createWizard(new de.schlichtherle.util.ObfuscatedString(new long[] {
					9159960950610210704L,-1647711772556118850L,9014926657413652456L,
					-4628409518932820022L,
			}).toString(), new WizardPage[] { page2, page3}, this);
		}

		WizardDisplayer.showWizard(wiz);
	}

	/**
	 * Returning true lets the wizard close on cancel with no further work.
	 */
	public boolean cancel(Map map) {
		return true;
	}

	/**
	 * Nothing is returned on finish; installing and verifying happen earlier, in
	 * InstalledPage.renderingPage.
	 */
	public Object finish(Map map) throws WizardException {
		return null;
	}

	class SelectFilePage extends WizardPage implements ActionListener {

		SelectFilePage() {
			super("page1", new de.schlichtherle.util.ObfuscatedString(new long[] {
					-5711793821059592016L,-5376865556481428050L,6930391977427508893L,
					8376927408284298249L,
			}).toString());

			JButton browseButton = new JButton("Browse...");
			// The page handles its own button clicks in actionPerformed.
			browseButton.addActionListener(this);

			// configure the layout manager (-1 fills the remaining space, -2 uses the preferred size)
			double[][] dim = {
					// colunms
					{-1.0},
					// rows
					{-2.0, 15, -2.0, 5, -2.0, -1.0},
			};
			// set the layout for the main panel
			setLayout(new C.A_2(dim));

			add(new JLabel(new de.schlichtherle.util.ObfuscatedString(new long[] {
					-6307550724974029190L,-3381190201674868207L,7832736806644902703L,
					-6256442087970443209L,-5124105149288265528L,-3847194529647546788L,
					-3303019223635509143L,6725291870399981331L,-3108511953683764356L,
					-4363330676641241296L,-4063707383098481799L,-7388932167341367020L,
					225654810746962458L,-8626793122870817512L,-7720027248679918410L,
					6021340248717235725L,-3505958588993978016L,
			}).toString()), "0, 0");
			add(licenseFileField, "0, 2");
			add(browseButton, "0, 4, C,  C");
		}

		public void actionPerformed(ActionEvent evt) {

			File file = null;

			// The static flag com.A.A.A_2.F picks the AWT dialog when set and JFileChooser
			// otherwise; both helpers return null on cancel.
			if (com.A.A.A_2.F) {
				file = this.browseWithAwt();
			} else {
				file = this.browseWithSwing();
			}

			// A cancelled browse leaves whatever path was already typed.
			if (file != null) {
				licenseFileField.setText(file.getPath());
			}
		}

		@Override
		protected String validateContents(Component component, Object object) {
			// The path is trimmed, must exist and must end in .lic in any letter case, so "
			// site.LIC " is accepted if site.LIC exists; null means valid, a message blocks the
			// step.
			File f = new File(licenseFileField.getText().trim());
			boolean validFile = (f.exists() && f.getName().
					toLowerCase().endsWith(".lic"));
			return validFile ? null : new de.schlichtherle.util.ObfuscatedString(new long[] {
					-4769066981579477699L,-8661253778730509265L,2360971635769649L,
					1752559129653463818L,-7022157113662216621L,-6223778073652403895L,
			}).toString();
		}

		private File browseWithAwt() {

			FileDialog d = new FileDialog(
					BGalleryMain.mainFrame,
					new de.schlichtherle.util.ObfuscatedString(new long[] {
							-5711793821059592016L,-5376865556481428050L,6930391977427508893L,
							8376927408284298249L,
					}).toString(), FileDialog.LOAD);
			// "." starts the dialog in the working directory.
			d.setDirectory(".");
			FilenameFilter filter = new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return ( name.toLowerCase().
							endsWith(".lic") ? true : false);
				}
			};
			d.setFilenameFilter(filter);
			d.setVisible(true);
			String filename = d.getFile();
			String dirname  = d.getDirectory();

			// getFile is null when the dialog is dismissed, so cancel yields null just as in
			// browseWithSwing.
			return (filename == null || dirname  == null) ?
				null :
				new File(dirname, filename);

		}

		private File browseWithSwing() {

			File file = null;

			// Opens in the home directory, or "/" if user.home is unset.
			File chooserDir = new File(System.getProperty("user.home", "/"));
			JFileChooser chooser = new JFileChooser(chooserDir);
			FileFilter filter = new FileFilter() {
				public boolean accept(File f) {
					// Directories pass so the user can navigate into them; among plain files only
					// names ending in .lic are listed.
					return ( f.isDirectory() || f.getName().
						toLowerCase().endsWith(".lic") ? true : false);
				}

				public String getDescription() {
					return new de.schlichtherle.util.ObfuscatedString(new long[] {
							171342783976767388L,1420372713501795381L,3983469459648010374L,
							-8009634690936613686L,
					}).toString();
				}
			};

			chooser.setFileFilter(filter);
			chooser.setDialogTitle(new de.schlichtherle.util.ObfuscatedString(new long[] {
					-5711793821059592016L,-5376865556481428050L,6930391977427508893L,
					8376927408284298249L,
			}).toString());
			chooser.setDialogType(JFileChooser.OPEN_DIALOG);

			int returnVal = chooser.showOpenDialog(this);
			// Any other return value, such as cancel, leaves file null.
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				file = chooser.getSelectedFile();
			}

			return file;
		}

	}

	class InstalledPage extends WizardPage {

		/**
		 * Swapped in by renderingPage when the license loads and all three values are read without
		 * error.
		 */
		private JPanel detailsPanel = new JPanel();
		/**
		 * Swapped in instead of the details when renderingPage catches an exception.
		 */
		private JPanel errorPanel = new JPanel();
		private JLabel issuedLabel = new JLabel();
		private JLabel holderLabel = new JLabel();
		private JLabel subjectLabel = new JLabel();

		public InstalledPage() {
			super("page2", new de.schlichtherle.util.ObfuscatedString(new long[] {
					1082558785972322235L,7452803588622747752L,2458344700655091796L,
			}).toString());

			// BorderLayout lets renderingPage put exactly one panel in CENTER each time.
			setLayout(new BorderLayout());

			// details panel (-1 fills the remaining space, -2 uses the preferred size)
			double[][] dim = {
					{-2.0, 20, -1.0},
					{-2.0, 20, -2.0, 5, -2.0, 5, -2.0, -1.0},
			};
			detailsPanel.setLayout(new C.A_2(dim));

			detailsPanel.add(new JLabel(new de.schlichtherle.util.ObfuscatedString(new long[] {
					852661886754961689L,-5382750978892771241L,-6427122472814566925L,
					8895532567333819694L,4066008326101230828L,179296835384647655L,
			}).toString()), "0, 0, 2, 0");

			JLabel subjectName = new JLabel(new de.schlichtherle.util.ObfuscatedString(new long[] {
					3615812487130727596L,-6945854035902262343L,
			}).toString());
			// Captions are bold and sit beside the value labels that renderingPage fills.
			subjectName.setFont(subjectName.getFont().deriveFont(Font.BOLD));
			detailsPanel.add(subjectName, "0, 2");
			detailsPanel.add(subjectLabel, "2, 2");

			JLabel holderName = new JLabel(new de.schlichtherle.util.ObfuscatedString(new long[] {
					-1095294663229472393L,1280218535269951930L,-4135395077457610603L,
			}).toString());
			holderName.setFont(holderName.getFont().deriveFont(Font.BOLD));
			detailsPanel.add(holderName, "0, 4");
			detailsPanel.add(holderLabel, "2, 4");

			JLabel issuedDate = new JLabel(new de.schlichtherle.util.ObfuscatedString(new long[] {
					4985815749727694618L,-4290943440703602808L,4484573233497799346L,
			}).toString());
			issuedDate.setFont(issuedDate.getFont().deriveFont(Font.BOLD));
			detailsPanel.add(issuedDate, "0, 6");
			detailsPanel.add(issuedLabel, "2, 6");

			// error panel
			errorPanel.setLayout(new BorderLayout());
			errorPanel.add(new JLabel(new de.schlichtherle.util.ObfuscatedString(new long[] {
					648494552196829678L,8249788393350404382L,32510113326486616L,
					-241290201176142436L,1132406497603367271L,9214945145228287807L,
					-906915726528023686L,1524625772099266464L,1901859083161924166L,
					-7408371569057999535L,
			}).toString()), BorderLayout.NORTH);
		}


		/* (non-Javadoc)
		 * A method that's called while the page is being used. Note that when this method is
		 * called, the page is in use - it's quite possible that it will be subsequently
		 * rejected!
		 */
		@Override
		public void renderingPage() {

			try {
				// When show already verified a license, its stored content is shown and the text
				// field is not read.
				if (!installed) {
					// SelectFilePage only checked name and existence; load can still throw here,
					// which leads to the error panel.
					licenseManager.load(
						new File(licenseFileField.getText().trim()));
				}
				// These getters throw if no content was stored, which also routes to the error
				// panel.
				issuedLabel.setText(licenseManager.getIssuedDate());
				holderLabel.setText(licenseManager.getHolderName());
				subjectLabel.setText(licenseManager.getSubject());

				// Clears whatever panel an earlier rendering added, so revisiting the page shows
				// only the current result.
				removeAll();
				add(detailsPanel, BorderLayout.CENTER);

				// A new TitleBar.licenseToken is set and refreshLicense called only after all
				// three values were read without an exception.
				TitleBar.licenseToken = new Object();
				BGalleryMain.refreshLicense();

			} catch (Exception ex) {
				removeAll();
				add(errorPanel, BorderLayout.CENTER);
				// The user sees only the error panel; the trace goes to standard error.
				ex.printStackTrace();
			}
		}

	}

}
