/*
 * Walks the user through installing and viewing a license in a NetBeans wizard. showWizard first
 * asks the shared LicenseManager to verify a license that is already installed. If that succeeds,
 * only the info page is shown; otherwise a file page comes first. The file page fills fileField
 * through a file chooser and lets the user move on only when the path names an existing .lic file.
 * Each time the info page is rendered, it installs that file if no license was found, then shows
 * subject, holder and issued date, or an error panel if any step throws.
 */
package com.valtanor.bgallery.license;

import com.valtanor.bgallery.BGalleryMain;
import com.mirezo.ui.Registration;
import com.app.env.AppFlags;

import de.schlichtherle.util.ObfuscatedString;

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

import info.clearthought.layout.TableLayout;

import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;

/**
 * The wizard to guide the user through the registration process.
 *
 */
public class RegistrationWizard implements WizardPage.WizardResultProducer {

	/**
	 * The file page writes the typed or chosen path here, and the info page reads the same field,
	 * trimmed, to install the license, so both inner pages share it through the outer instance.
	 */
	private JTextField fileField = new JTextField();

	/**
	 * showWizard sets this to the singleton, and the info page uses it, so showWizard must run
	 * before either page renders.
	 */
	private LicenseManager licenseManager = null;

	/**
	 * Becomes true once load verifies an installed license. It decides both which pages the wizard
	 * gets and whether the info page installs from fileField.
	 */
	private boolean licensed = false;

	/**
	 * Constructor.
	 *
	 */
	public RegistrationWizard() {

	}

	/**
	 * Show the wizard.
	 */
	public void showWizard() {

		licenseManager = LicenseManager.getInstance();
		try{
			// load only verifies, so an exception means no valid license is installed yet;
			// licensed then stays false and the file page is offered.
			licenseManager.load();
			licensed = true;
		}catch(Exception e){
			// do nothing //
		}
		// Define the pages //
		WizardPage page1 = new LicenseFilePage();
		WizardPage page2 = new LicenseInfoPage();

		Wizard wizard = null;

		// With a license already present the file page is skipped. Both branches pass the same
		// title text and use this object as the result producer.
		if (licensed) {
			wizard = WizardPage.createWizard(new ObfuscatedString(new long[] {  9159960950610210704L, -1647711772556118850L, 9014926657413652456L, -4628409518932820022L }).toString() , new WizardPage[] {
					page2 }, this);
		} else {
			wizard = WizardPage.createWizard(new ObfuscatedString(new long[] {  9159960950610210704L, -1647711772556118850L, 9014926657413652456L, -4628409518932820022L }).toString() , new WizardPage[] {
					page1, page2 }, this);
		}

		// Show the wizard //
		WizardDisplayer.showWizard(wizard);
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean cancel(Map settings) {
		// Returning true lets the wizard close at any step.
		return true;
	}

	@Override
	public Object finish(Map settings) throws WizardException {
		// Nothing is produced on finish, because installing the license already happened while the
		// info page rendered.
		return null;
	}

	/**
	 * The license file page.
	 */
	class LicenseFilePage extends WizardPage implements ActionListener {

		LicenseFilePage() {
			super("page1",  new ObfuscatedString(new long[] {  -5711793821059592016L, -5376865556481428050L, 6930391977427508893L, 8376927408284298249L }).toString());
			JButton browseButton = new JButton("Browse...");
			browseButton.addActionListener(this);

			// TableLayout sizes: one column filling the width; the rows are a preferred-height
			// label, a 15 px gap, the field, a 5 px gap, the button, and a filling last row that
			// keeps everything else at the top.
			double[][] size = new double[][] { { -1 },
					{ -2, 15, -2, 5,
							-2, -1 } };

			setLayout(new TableLayout(size));

			add(
					new JLabel(
							new ObfuscatedString(new long[] {  -6307550724974029190L, -3381190201674868207L, 7832736806644902703L, -6256442087970443209L, -5124105149288265528L, -3847194529647546788L, -3303019223635509143L, 6725291870399981331L, -3108511953683764356L, -4363330676641241296L, -4063707383098481799L, -7388932167341367020L, 225654810746962458L, -8626793122870817512L, -7720027248679918410L, 6021340248717235725L, -3505958588993978016L }).toString()),
					"0, 0");

			add(fileField, "0, 2");

			// C, C centres the button in its cell instead of stretching it across the column.
			add(browseButton, "0, 4, C,  C");
		}

		public void actionPerformed(ActionEvent evnt) {
			File file;
			// AppFlags decides between the native AWT dialog and the Swing chooser. Both return
			// null when the user cancels, which leaves the field as it was.
			if (AppFlags.useAwtFileDialogs) {
				file = chooseFileAwt();
			} else {
				file = chooseFileSwing();
			}

			if (file != null) {
				fileField.setText(file.getPath());
			}

		}

		@Override
		protected String validateContents(Component comp, Object settings) {

			// Trimming lets a pasted path with surrounding spaces pass. An empty field gives a
			// File that does not exist, so the page stays blocked.
			File file = new File(fileField.getText().trim());

			// The extension check ignores case, so KEY.LIC passes and key.txt fails. Returning a
			// message keeps the wizard from moving on; returning null allows it.
			if (!file.exists() || !file.getName().toLowerCase().endsWith(".lic")) {
				return new ObfuscatedString(new long[] {  -4769066981579477699L, -8661253778730509265L, 2360971635769649L, 1752559129653463818L, -7022157113662216621L, -6223778073652403895L }).toString();
			}

			return null;
		}

		private File chooseFileAwt() {
			FileDialog fd = new FileDialog(BGalleryMain.frame,
					new ObfuscatedString(new long[] {  -5711793821059592016L, -5376865556481428050L, 6930391977427508893L, 8376927408284298249L }).toString(), FileDialog.LOAD);

			// The dialog starts in the working directory, and setVisible below blocks until the
			// modal dialog closes.
			fd.setDirectory(".");
			// Some platforms ignore a FilenameFilter on FileDialog, so validateContents checks the
			// extension again regardless of what this filter lets through.
			fd.setFilenameFilter(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if (name.toLowerCase().endsWith(".lic")) {
						return true;
					} else {
						return false;
					}
				}
			});

			fd.setVisible(true);
			String filename = fd.getFile();
			String directory = fd.getDirectory();

			// getFile is null when the dialog was cancelled.
			if (filename == null || directory == null) {
				return null;
			}

			return new File(directory, filename);
		}

		private File chooseFileSwing() {

			// Opens in the user's home directory, or in / if that property is missing.
			JFileChooser chooser = new JFileChooser(new File(System.getProperty("user.home", "/")));

			chooser.setFileFilter(new FileFilter() {
				public boolean accept(File f) {
					// Directories must pass the filter, or the user could not browse into them.
					if (f.isDirectory() || f.getName().toLowerCase().endsWith(".lic")) {
						return true;
					} else {
						return false;
					}
				}

				public String getDescription() {
					return new ObfuscatedString(new long[] {  171342783976767388L, 1420372713501795381L, 3983469459648010374L, -8009634690936613686L }).toString();
				}
			});

			chooser.setDialogTitle(new ObfuscatedString(new long[] {  -5711793821059592016L, -5376865556481428050L, 6930391977427508893L, 8376927408284298249L }).toString());
			chooser.setDialogType(JFileChooser.OPEN_DIALOG);

			// Parented to this page so the dialog is modal over the wizard.
			if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
				return null; // canceled
			}

			return chooser.getSelectedFile();
		}

	}

	/**
	 * The info page - displays the license information as required
	 */
	class LicenseInfoPage extends WizardPage {

		private JPanel detailsPanel = new JPanel();
		private JPanel errorPanel = new JPanel();

		private JLabel issuedLabel = new JLabel();
		private JLabel holderLabel = new JLabel();
		private JLabel subjectLabel = new JLabel();

		public LicenseInfoPage() {
			super("page2",  new ObfuscatedString(new long[] {  1082558785972322235L, 7452803588622747752L, 2458344700655091796L }).toString());
			setLayout(new BorderLayout());

			// Columns: bold caption at preferred width, a 20 px gap, then the value filling the
			// rest. Row 0 holds a heading spanning all three columns, followed by subject, holder
			// and issued rows separated by 5 px gaps.
			double[][] size = new double[][] { { -2, 20, -1 }, { -2, 20, -2, 5, -2, 5, -2, -1 } };

			detailsPanel.setLayout(new TableLayout(size));
			detailsPanel.add(new JLabel(new ObfuscatedString(new long[] {  852661886754961689L, -5382750978892771241L, -6427122472814566925L, 8895532567333819694L, 4066008326101230828L, 179296835384647655L }).toString()), "0, 0, 2, 0");

			JLabel label1 = new JLabel(new ObfuscatedString(new long[] {  3615812487130727596L, -6945854035902262343L }).toString());
			label1.setFont(label1.getFont().deriveFont(Font.BOLD));
			detailsPanel.add(label1, "0, 2");
			detailsPanel.add(subjectLabel, "2, 2");

			JLabel label2 = new JLabel(new ObfuscatedString(new long[] {  -1095294663229472393L, 1280218535269951930L, -4135395077457610603L }).toString());
			label2.setFont(label2.getFont().deriveFont(Font.BOLD));
			detailsPanel.add(label2, "0, 4");
			detailsPanel.add(holderLabel, "2, 4");

			JLabel label3 = new JLabel(new ObfuscatedString(new long[] {  4985815749727694618L, -4290943440703602808L, 4484573233497799346L }).toString());
			label3.setFont(label3.getFont().deriveFont(Font.BOLD));
			detailsPanel.add(label3, "0, 6");
			detailsPanel.add(issuedLabel, "2, 6");

			errorPanel.setLayout(new BorderLayout());
			// errorPanel is built once here and swapped in by renderingPage when install or
			// display fails.
			errorPanel.add(new JLabel(new ObfuscatedString(new long[] {  648494552196829678L, 8249788393350404382L, 32510113326486616L, -241290201176142436L, 1132406497603367271L, 9214945145228287807L, -906915726528023686L, 1524625772099266464L, 1901859083161924166L, -7408371569057999535L }).toString()), BorderLayout.NORTH);

		}

		@Override
		public void renderingPage() {

			// Runs each time this page is shown. If the user goes back, picks another file and
			// comes forward again while licensed is still false, that file is installed anew.
			try {
				if (!licensed) {
					// LicenseManager.install installs the file and then verifies it, so a bad
					// license throws here and lands in the catch.
					licenseManager.install(new File(fileField.getText().trim()));
				}
				issuedLabel.setText(licenseManager.getIssuedDate());
				holderLabel.setText(licenseManager.getHolderName());
				subjectLabel.setText(licenseManager.getSubject());
				// Calling removeAll before adding keeps only one of the two panels on the page
				// across repeated visits.
				removeAll();
				add(detailsPanel, BorderLayout.CENTER);
				// Reached only when install and all three label lookups passed without an
				// exception.
				Registration.key = new Object();
				BGalleryMain.updateTitle();
			} catch (Exception e) {
				// Any failure, including a missing file or failed verification, shows the error
				// panel, and the stack trace goes to standard error.
				removeAll();
				add(errorPanel, BorderLayout.CENTER);
				e.printStackTrace();
			}

		}

	}
}
