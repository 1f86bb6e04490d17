/*
 * Runs a branching import of selected files into a new or existing gallery album, then records the
 * album's category and details. showWizard builds WizardBranches around an AlbumPage. The
 * WizardBranches constructor creates the category, progress and details pages and two page
 * sequences that share the progress and details pages; its A method picks a sequence from the
 * RADIO_NEW_ALBUM choice. ProgressPage.runImport creates or looks up the album and hands the files
 * to an Importer, which reports back through the ProgressListener methods. B then reads the values
 * stored under the component names, updates and saves that album, and refreshes the workspace, so
 * the import must have run before B.
 */
package com.valtanor.bgallery.filepanel;

import com.valtanor.bgallery.Album;
import com.valtanor.bgallery.BGalleryMain;
import com.valtanor.bgallery.processing.ImageRotator;
import com.valtanor.bgallery.processing.Importer;
import com.valtanor.bgallery.Gallery;
import com.valtanor.bgallery.MessageException;
import com.valtanor.bgallery.ProgressListener;
import com.valtanor.bgallery.Settings;
import com.valtanor.bgallery.gallery.GalleryWorkspace;
import com.valtanor.ui.IdTextField;
import com.valtanor.ui.ImportLogPanel;
import com.valtanor.ui.MessageType;
import com.valtanor.ui.UiEnvironment;
import com.valtanor.ui.TextLabel;
import com.common.ui.scroll.ScrollPaneFactory;
import com.valtanor.util.GalleryFiles;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardBranchController;
import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;

public class ImportWizard implements WizardPage.WizardResultProducer {

	/**
	 * Two page sequences built once in the WizardBranches constructor; the existing-album sequence
	 * has no category page.
	 */
	private Wizard newAlbumWizard = null;
	private Wizard existingAlbumWizard = null;

	private GalleryWorkspace libraryController = null;
	private Gallery catalog = null;
	private Album album = null;
	/**
	 * Each entry is a String[] whose element 0 is the album ID and element 1 its display name;
	 * AlbumPage.B refuses an entry whose ID is "-1".
	 */
	private ArrayList<String[]> albumList = null;

	private boolean startWithNewAlbum = false;
	private Settings preferences = Settings.getInstance();

	/**
	 * Files chosen by the caller; ProgressPage sizes its bar from this list and passes it, or a
	 * filtered copy, to the importer.
	 */
	private ArrayList<File> selectedFiles = null;

	/**
	 * Always this object, kept in a field so the inner WizardBranches constructor can pass it when
	 * building both page sequences.
	 */
	private WizardPage.WizardResultProducer resultProducer = null;

	/**
	 * Written by WizardBranches.A each time it picks a branch, and passed by B to updateAlbumNode.
	 */
	private boolean newAlbumSelected = false;
	private WizardPage categoryPage = null;
	private ProgressPage progressPage = null;
	private WizardPage detailsPage = null;

	/**
	 * Set only at the end of B, after the album has been saved.
	 */
	private boolean finished = false;
	
	/**
	 * Reads the gallery and its album list here, before any page exists; AlbumPage builds its
	 * combo box from albumList and its initial radio choice from startWithNewAlbum.
	 */
	public ImportWizard (GalleryWorkspace libraryController, ArrayList<File> selectedFiles, boolean startWithNewAlbum) {

		this.selectedFiles = selectedFiles;
		this.libraryController = libraryController;
		this.catalog = libraryController.getGallery();
		this.albumList = catalog.getAlbumList();
		this.startWithNewAlbum = startWithNewAlbum;

		resultProducer = this;

	}

	/**
	 * Builds the branch controller around a new AlbumPage; the controller's constructor creates
	 * the remaining pages. Its A result goes to WizardDisplayer.A together with an action that
	 * sets the "adding-photos" help ID before showing help.
	 */
	public void showWizard () {

		WizardDisplayer.A(new WizardBranches (new AlbumPage()).A("Import Wizard"), new AbstractAction () {

			public void actionPerformed(ActionEvent evt) {
				BGalleryMain.helpBroker.setCurrentID("adding-photos");
				BGalleryMain.showHelp();
			}

		});
		
	}
	
	/**
	 * Stops any running import and returns true. progressPage is assigned only in the
	 * WizardBranches constructor, so showWizard must have run first; cancelImport does nothing
	 * while no importer exists.
	 */
	public boolean A(Map map) {
		progressPage.cancelImport();
		return true;
	}

	/**
	 * Applies the gathered values to the album that runImport created or loaded, so the import
	 * step must have run first. It saves the album, updates the workspace tree and returns the
	 * same map.
	 */
	public Object B(Map map) throws WizardException {

		Object result = null;

		String categoryName = null;

		// If a new category was chosen, add it to the tree
		Boolean addToNewCategory = (Boolean)map.get("RADIO_NEW_CATEGORY");

		// A missing or false value goes to the else branch; a new category node is added to the
		// tree before the album is assigned to that category below.
		if ((addToNewCategory != null) && (addToNewCategory)) {
			categoryName = (String)map.get("NEW_CATEGORY_NAME");
			libraryController.addCategoryNode(categoryName);
		}
		else{
			categoryName = (String)map.get("EXISTING_CATEGORY_NAME");
		}

		// With no category name, the album is saved without being placed in a category.
		if (categoryName != null) {
			catalog.addAlbumToCategory(album, categoryName);
		}

		album.setDescription((String)map.get("DESCRIPTION"));
		album.setStartDate((String)map.get("START_DATE"));
		album.setEndDate((String)map.get("END_DATE"));
		// The key matches the name given to the details page checkbox.
		album.setVisible((Boolean)map.get("IS_VISIBLE"));

		catalog.saveAlbum(album);

		// The flag from WizardBranches.A tells updateAlbumNode whether the album was just created;
		// categoryName may be null here.
		libraryController.updateAlbumNode(categoryName, album, newAlbumSelected);

		finished = true;

		return map;
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * Draws album combo entries. An ID of "-1" is drawn through the separate TextLabel and every
	 * other entry through this label; whichever is returned gets the ComboBox selection or normal
	 * colours from UIManager.
	 */
	class AlbumRenderer extends JLabel implements ListCellRenderer {

		private static final long serialVersionUID = 1286101570974582403L;

		private TextLabel textLabel = new TextLabel("");

		AlbumRenderer() {
			this.setOpaque(true);
			textLabel.setOpaque(true);
			setBorder(BorderFactory.createEmptyBorder(0, 4, 0,4));
			textLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0,4));
		}

		public Component getListCellRendererComponent(JList list,Object value,int index,boolean isSelected,boolean cellHasFocus){

			@SuppressWarnings("unused")
			JComponent component = null;

			// Casting a null value succeeds in Java, so the null check below still yields an empty
			// cell.
			String albumInfo[] = (String[])value;

			if (value == null) {
				setText("");
				return this;
			}

			String albumID = albumInfo[0];
			String albumName = albumInfo[1];

			// Only the component that is returned has its text updated; the TextLabel keeps the
			// last "-1" name it was given.
			if (albumID.equals("-1")) {
				textLabel.setLabelText(albumName);
			}
			else{
				setText(albumName + "");
			}

			component = null;

			if (albumID.equals("-1")) {
				component = textLabel;
			}
			else {
				component = this;		
			}

			// Colours are set on every call because the same two components are reused for all
			// cells.
			if (isSelected) {
				component.setBackground(UIManager.getColor("ComboBox.selectionBackground"));
				component.setForeground(UIManager.getColor("ComboBox.selectionForeground"));
			}
			else {
				component.setBackground(UIManager.getColor("ComboBox.background"));	
				component.setForeground(UIManager.getColor("ComboBox.foreground"));
			}

			return component;
		}

	}

	/**
	 * Non-editable combo over the album String[] entries, drawn by AlbumRenderer; the items come
	 * from a new array made by toArray at construction.
	 */
	class AlbumComboBox extends JComboBox {

		AlbumComboBox(ArrayList list) {
			super(list.toArray());
			setRenderer(new AlbumRenderer());
			this.setEditable(false);
		}

	}

	/**
	 * Shows the album's title read-only and lets the user edit its dates, description and
	 * visibility; the component names match the keys B reads.
	 */
	class DetailsPage extends WizardPage {

		private JTextField titleField;
		private JTextField startDateField;
		private JTextField endDateField;
		private JTextArea descriptionArea;
		private boolean unusedFlag;
		private JCheckBox visibleBox = null;
		
		DetailsPage() {

			super("NO_BACK-details-id", "Details");
			double gapSize = 5;
			// -1 fills the remaining space, -2 uses the component's preferred size
			double size[][] =
				{{-1, gapSize, -1},	
					{-2, -2, -2, -2,
					-2, -1, 20}};
			// Two flexible columns share the free width with a gap of 5 between them; of the seven
			// rows, the description row takes the spare height and the last row is fixed at 20.
			this.setLayout(new C.A_2(size));

			JLabel titleLabel = new JLabel("Album Title");

			titleField = new JTextField();
			
			JLabel startDateLabel = new JLabel("Start Date");
			JLabel endDateLabel = new JLabel("End Date");
			endDateField = new JTextField();
			JLabel descriptionLabel = new JLabel("Album Description");
			startDateField = new JTextField();
			descriptionArea = new JTextArea();
			descriptionArea.setFont(UIManager.getFont("TextField.font"));
			descriptionArea.setLineWrap(true);
			descriptionArea.setWrapStyleWord(true);
			JScrollPane scrollPane = new JScrollPane(descriptionArea);
			startDateField.setName("START_DATE");
			endDateField.setName("END_DATE");
			descriptionArea.setName("DESCRIPTION");
			
			boolean isVisible = preferences.getBoolean("ImportWizard.idSpecified", false);
			visibleBox = new JCheckBox("Album is visible", isVisible);
			visibleBox.setName("IS_VISIBLE");
			
			// The title is display only: it is filled from the album and cannot be changed on this
			// page.
			titleField.setEditable(false);
			
			this.add(titleLabel,"0, 0, 2, 0");
			this.add(titleField, "0, 1, 2, 1");
			this.add(startDateLabel, "0, 2");
			this.add(endDateLabel,"2, 2");
			this.add(startDateField, "0, 3");
			this.add(endDateField,"2, 3");			
			this.add(descriptionLabel, "0, 4, 2, 4");
			this.add(scrollPane, "0, 5, 2, 5");
			this.add(visibleBox, "0, 6, 2, 6");
			
		}

		/**
		 * Fills the fields from the outer album field, which only runImport assigns.
		 */
		@Override
		protected void Ä() {
			descriptionArea.setText(album.getDescription());
			startDateField.setText(album.getStartDate());
			endDateField.setText(album.getEndDate());
			titleField.setText(album.getTitle());
			
			visibleBox.setSelected(album.isVisible());
			
			GalleryFiles.focusField(titleField);
			
		}
		
	}

	/**
	 * Starts the import and receives its progress callbacks; label and bar changes are queued
	 * through SwingUtilities.invokeLater.
	 */
	class ProgressPage extends WizardPage implements ProgressListener {

		private JProgressBar progressBar = new JProgressBar();
		private JLabel statusLabel = new JLabel("Starting import");
		/**
		 * Expected item count; it starts at the selected file count and is replaced by setTotal
		 * when the list is filtered.
		 */
		private int total;
		private Date startTime;
		/**
		 * Counts incrementProgress calls; incrementProgress compares it with total to detect
		 * completion.
		 */
		private int processed = 0;

		/**
		 * Non-null only from runImport until reportElapsed clears it, the only window in which
		 * cancelImport can reach it.
		 */
		private Importer importer = null;
		private ImportLogPanel logPanel = null;

		ProgressPage () {

			super("NO_BACK-progress-id", "Import");

			double gap = 10;
			// -1 fills the remaining space, -2 uses the component's preferred size
			double size1[][] = {{-1},{gap, -2, gap, -2, gap, -1, gap}};
			this.setLayout(new C.A_2(size1));

			logPanel = new ImportLogPanel();

			this.add(statusLabel, "0, 1");
			this.add(progressBar,"0, 3");
			this.add(ScrollPaneFactory.createScrollPane(logPanel),  "0, 5");

			// The bar maximum starts at the full selection size, so 12 files gives a range of 0 to
			// 12 until setTotal resets it.
			total = selectedFiles.size();
			progressBar.setMaximum(selectedFiles.size());
			progressBar.setStringPainted(true);

		}

		/**
		 * Queues runImport on the event dispatch thread. A MessageException is shown as a dialog
		 * over the main frame, and any other exception is written to the log panel.
		 */
		@Override
		protected void Ä() {
			SwingUtilities.invokeLater(new Runnable() {		
				public void run () {
					try {
						runImport();
					}
					catch (MessageException me) {
						GalleryFiles.showMessageDialog(BGalleryMain.mainFrame, me.getMessage());
					}
					catch (Exception e) {
						showMessage(ProgressListener.ERROR, "An error occured during import: " + e.getMessage());
					}
				}
			});
		}

		private void runImport() throws Exception {

			// Both values come from C for keys that match AlbumPage component names; they are cast
			// and unboxed, so they must be present.
			boolean createNewAlbum = (Boolean)C("RADIO_NEW_ALBUM");
			boolean specifyID = (Boolean)C("CHECK_ID_SPECIFIED");

			// Stores the specify-ID choice so the next AlbumPage starts with its checkbox in the
			// same state.
			preferences.setBoolean("ImportWizard.idSpecified", specifyID);

			libraryController.resetView();

			String albumID = null;

			// A new album gets either the typed ID, which AlbumPage.B checked as available, or the
			// ID from catalog.nextAlbumId. An existing album is looked up by element 0 of the
			// selected combo entry.
			if (createNewAlbum) {

				String nextID = "";
				if (specifyID) {
					nextID = (String)C("ALBUM_ID");
				}
				else {
					nextID = catalog.nextAlbumId();
				}

				String albumTitle = (String)C("NEW_ALBUM_NAME");
				album = new Album (catalog.getAlbumRoot(), nextID, albumTitle);
			}
			else {

				String selectedAlbum[] = (String[])C("EXISTING_ALBUM_NAME");
				albumID = selectedAlbum[0];
				album = catalog.getAlbum(albumID);
			}

			// A fresh Importer for each run, configured from the workspace import directory, the
			// Settings thumbnail size, quality and rotation, and the gallery's image and thumbnail
			// directories.
			importer = new Importer();
			importer.setImportDirectory(libraryController.getImportDirectory());

			float thumbnailSize = (float)preferences.getThumbnailSize();
			importer.setThumbnailSize(thumbnailSize);

			float quality = preferences.getQuality();	
			importer.setQuality(quality);

			int rotation = ImageRotator.parseRotation(preferences.getRotationSetting());
			importer.setRotation(rotation);

			importer.setImageDirectory(catalog.getImageDirectory());
			importer.setThumbnailDirectory(catalog.getThumbnailDirectory());

			importer.setProgressListener(this);

			try {
				if (!createNewAlbum) {

					importer.importIntoExistingAlbum(selectedFiles, album);
				}
				else {

					ArrayList<File> newSelectedFiles = null;

					// Without a native helper, the list is filtered first and the bar total is
					// reset to the filtered count: 10 files with 3 dropped gives a total of 7. The
					// existing-album path always imports the full list.
					if (UiEnvironment.nativeHelper == null) {
						newSelectedFiles = GalleryFiles.filterFiles(selectedFiles, 8);
						setTotal(newSelectedFiles.size());
					}
					else {
						newSelectedFiles = selectedFiles;
					}

					importer.importIntoNewAlbum(newSelectedFiles, album);

				}
			}
			catch (Exception e){
				// Import failures are logged on this page rather than rethrown to the queued
				// runnable.
				showMessage(ProgressListener.ERROR, "An error occured during import: " + e.getMessage());
			}

		}

		/**
		 * Resets the bar range and total on the event thread; a total of 0 also sets the status to
		 * "Nothing to process" and passes a cancel hint to E.
		 */
		public void setTotal(final int total) {
			SwingUtilities.invokeLater(new Runnable () {

				public void run () {
					progressBar.setMinimum(0);
					progressBar.setMaximum(total);
					ProgressPage.this.total = total;

					if (total == 0) {
						statusLabel.setText("Nothing to process");
						E("No items will be processed.  Click \"Cancel\" to exit.");
					}

				}	
			});
		}

		/**
		 * The count is ignored; progress is tracked only through incrementProgress.
		 */
		public void reportCount(int count) {
		}

		/**
		 * Updates the status label on the event dispatch thread; the parameter is final so the
		 * runnable can capture it.
		 */
		public void setStatus(final String status) {
			try {
				SwingUtilities.invokeLater(new Runnable () {

					public void run () {
						statusLabel.setText(status);
					}	
				});
			}
			catch (Exception e) {
			}
		}

		/**
		 * processed is incremented on the calling thread and read by the queued update when it
		 * runs. Once it equals total, the label reads "Import complete" and E is passed null.
		 */
		public void incrementProgress() {
			processed++;
			try {
				SwingUtilities.invokeLater(new Runnable () {

					public void run () {
						progressBar.setValue(processed);
						if (processed == total) {
							statusLabel.setText("Import complete");
							E((String)null);
						}
					}	
				});
			}
			catch (Exception e) {
			}
		}

		public void startTimer() {
			startTime = new Date();
		}

		/**
		 * Splits the milliseconds since startTimer into minutes and seconds, so startTimer must
		 * have run first. For example, 125,400 ms gives 125 raw seconds, 5 seconds and 2 minutes,
		 * logged as "2 minute(s), 5 second(s)"; 800 ms gives zero for both and the under-a-second
		 * message. It then drops the importer, so a later cancel does nothing.
		 */
		public void reportElapsed() {

			Date endTime = new Date();
			long diff = (endTime.getTime() - startTime.getTime());

			final int SECS_PER_MIN = 60;
			final int MINS_PER_HR = 60;
			final int MS_PER_SEC = 1000;

			long msecs = diff;

			long rawSecs = msecs/MS_PER_SEC;

			int secs = (int)(rawSecs % SECS_PER_MIN);

			long rawMins = rawSecs / SECS_PER_MIN;

			int mins = (int)(rawMins % MINS_PER_HR);

			long rawHrs = rawMins / MINS_PER_HR;

			if ((mins == 0) && (secs == 0)) {
				showMessage(ProgressListener.INFO, "Elapsed time was under a second");
			}
			else {
				showMessage(ProgressListener.INFO, "Elapsed time was " + mins + " minute(s), " + secs + " second(s)");
			}

			importer = null;
		}

		@Override
		protected String B(Component page, Object settings) {
			return "";
		}

		/**
		 * Forwards to the importer only while one exists; before runImport or after reportElapsed
		 * it does nothing.
		 */
		public void cancelImport () {
			if (importer != null) {
				importer.cancel();
			}
		}

		public void showMessage(MessageType messageType, String message) {
			logPanel.addMessage(messageType, message);
		}
	}

	/**
	 * Lets a new album be placed in an existing category or in a new one; the component names
	 * match the keys B reads.
	 */
	class CategoryPage extends WizardPage {

		private JRadioButton existingCategoryButton = new JRadioButton("Add album to an existing category:");
		private JRadioButton newCategoryButton = new JRadioButton("Add album to a new category:");
		private JComboBox categoryCombo = null;
		private JTextField newCategoryField = new JTextField();
		private Vector categories = null;

		CategoryPage () {
			super ("category-id", "Select Category");

			// Read once at construction; the same list feeds the combo and the duplicate-name
			// check in B.
			categories = libraryController.getGallery().getCategories();

			categoryCombo = new JComboBox (categories);
			categoryCombo.setName("EXISTING_CATEGORY_NAME");

			newCategoryField.setName("NEW_CATEGORY_NAME");

			// Add the action listener to toggle the enabled/disabled state of
			// the combo box or the text field

			ButtonGroup group = new ButtonGroup();
			group.add(newCategoryButton);
			group.add(existingCategoryButton);

			newCategoryButton.setName("RADIO_NEW_CATEGORY");
			existingCategoryButton.setName("RADIO_EXISTING_CATEGORY");

			ActionListener listener = new ActionListener () {

				public void actionPerformed(ActionEvent e) {
					updateControls();
				}		
			};

			newCategoryButton.addActionListener(listener);
			existingCategoryButton.addActionListener(listener);

			double gap = 5;
			// -1 fills the remaining space, -2 uses the component's preferred size
			double size[][] = {{-1},{-2, gap, -2, gap*3, -2, gap, -2}};
			this.setLayout(new C.A_2(size));

			this.add(existingCategoryButton, "0, 0");
			this.add(categoryCombo, "0, 2");

			this.add(newCategoryButton, "0, 4");
			this.add(newCategoryField, "0, 6");

			// With no categories only the new-category option is usable. Otherwise the existing
			// option is selected, and the combo preselects the workspace's current category when
			// there is one.
			if (categories.size() == 0) {
				newCategoryButton.setSelected(true);
				existingCategoryButton.setEnabled(false);
			}
			else {		
				existingCategoryButton.setSelected(true);

				// If there is a currently selected category, set it as the default in the combo
				// box.

				String currentCategory = libraryController.getSelectedCategory();
				if (currentCategory != null) {
					categoryCombo.setSelectedItem(currentCategory);
				}

			}

			// Called once here so the enabled states match the initial radio choice before any
			// click.
			updateControls();

		}

		/**
		 * Moves focus to whichever input the selected radio enables.
		 */
		@Override
		protected void Ä() {

			if (newCategoryButton.isSelected()) {
				GalleryFiles.focusField(newCategoryField);
			}
			else {
				categoryCombo.requestFocusInWindow();
			}

		}

		private void updateControls () {

			if (newCategoryButton.isSelected()) {
				categoryCombo.setEnabled(false);
				newCategoryField.setEnabled(true);
				newCategoryField.requestFocusInWindow();
			}
			else {
				categoryCombo.setEnabled(true);
				newCategoryField.setEnabled(false);
			}

		}

		/**
		 * Returns an error message, or null when the input is acceptable. A new name is trimmed
		 * before the duplicate check, so " Trips " is compared as "Trips".
		 */
		@Override
		protected String B(Component page, Object settings) {

			if (newCategoryButton.isSelected()) { 
				String newCategory = newCategoryField.getText();
				if (newCategory.trim().length() == 0) {
					return "Please provide a category name";
				}
				else {
					// Make sure that the category doesn't already exist
					boolean exists = GalleryFiles.containsName(categories, newCategoryField.getText().trim());
					if (exists) {
						return "Category name already exists";
					}
				}
			}
			else if (existingCategoryButton.isSelected()) {
				if (categoryCombo.getSelectedIndex() < 0) {
					return "Please select  a category";					
				}
			}

			return null;

		}

	}

	/**
	 * First page: chooses a new album, with an optional user-supplied ID, or an existing album
	 * from albumList.
	 */
	class AlbumPage extends WizardPage {

		private JRadioButton newAlbumButton = new JRadioButton("Add items to a new album:");
		private JRadioButton existingAlbumButton = new JRadioButton("Add items to an existing album");
		private AlbumComboBox albumCombo = null;
		private JTextField newAlbumField = new JTextField();
		private JCheckBox specifyIdBox = null;
		private IdTextField albumIdField = new IdTextField();

		AlbumPage() {

			super ("album-id", "Select Album");

			// Add the action listener to toggle the enabled/disabled state of
			// the combo box or the text field

			albumCombo = new AlbumComboBox(albumList);
			albumCombo.setName("EXISTING_ALBUM_NAME");

			// Forwards combo changes to A; every edit of the ID field below does the same.
			albumCombo.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					A(albumCombo, e);				
				}

			});

			newAlbumField.setName("NEW_ALBUM_NAME");

			ButtonGroup group = new ButtonGroup();
			group.add(newAlbumButton);
			group.add(existingAlbumButton);
			newAlbumButton.setName("RADIO_NEW_ALBUM");
			existingAlbumButton.setName("RADIO_EXISTING_ALBUM");

			ActionListener listener = new ActionListener () {

				public void actionPerformed(ActionEvent e) {
					updateAlbumControls();
				}		
			};

			newAlbumButton.addActionListener(listener);
			existingAlbumButton.addActionListener(listener);	

			boolean specifyAlbumID = preferences.getBoolean("ImportWizard.idSpecified", false);
			specifyIdBox = new JCheckBox("Specify ID: ", specifyAlbumID);
			specifyIdBox.setName("CHECK_ID_SPECIFIED");

			albumIdField.setName("ALBUM_ID");

			// Set the text field to read-only unless the specify album id box is checked
			albumIdField.setEnabled(false);

			albumIdField.getDocument().addDocumentListener(new DocumentListener() {

				public void changedUpdate(DocumentEvent e) {
					A(albumIdField, e);
				}

				public void insertUpdate(DocumentEvent e) {
					A(albumIdField, e);
				}

				public void removeUpdate(DocumentEvent e) {
					A(albumIdField, e);
				}

			});


			// The ID field is enabled only while the box is checked; focus moves to the ID field,
			// or back to the album name field.
			specifyIdBox.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {

					albumIdField.setEnabled(specifyIdBox.isSelected());

					if (specifyIdBox.isSelected()) {
						GalleryFiles.focusField(albumIdField);
					}
					else {
						GalleryFiles.focusField(newAlbumField);
					}

				}
			});

			// Unless the caller has requested to start with a new album, or there
			// are no albums, start with the radio set to "existing album".
			if (startWithNewAlbum || (albumList.size() == 0)) {
				newAlbumButton.setSelected(true);
				// The existing-album option is disabled only when there are no albums; with
				// startWithNewAlbum alone it stays available.
				if (albumList.size() == 0) {
					existingAlbumButton.setEnabled(false);
				}
			}
			else {			
				existingAlbumButton.setSelected(true);		
			}

			// Must run after the radio selection above so the combo, name field and ID controls
			// get matching enabled states.
			updateAlbumControls();

			// If there is a selected album, set it as the default in the combo
			// box.

			String currentAlbumID = libraryController.getSelectedAlbumId();
			// Finds the position of the first albumList entry whose ID matches the workspace's
			// selected album; a match on the third entry gives index 2. With no match the combo
			// keeps its default selection.
			if (currentAlbumID != null) {

				int index = -1;

				int count = 0;
				Iterator iter = albumList.iterator();
				while (iter.hasNext()) {
					String info[] = (String[])iter.next();
					String albumID = info[0];
					if (albumID.equals(currentAlbumID)) {
						index = count;
						break;
					}
					count++;
				}

				if (index > -1) {
					albumCombo.setSelectedIndex(index);
				}

			}

			double gap = 5;
			// -1 fills the remaining space, -2 uses the component's preferred size
			double size[][] = {{-1},{-2, gap, -2, gap, -2, gap*3, -2, gap, -2}};
			// One column; the nine rows alternate controls and gaps, and a triple gap separates
			// the new-album group from the existing-album group.
			this.setLayout(new C.A_2(size));

			this.add(newAlbumButton, "0, 0");
			this.add(newAlbumField, "0, 2");

			JPanel idPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			idPanel.add(specifyIdBox);
			idPanel.add(albumIdField);
			albumIdField.setColumns(15);

			this.add(idPanel, "0, 4");

			this.add(existingAlbumButton, "0, 6");
			this.add(albumCombo, "0, 8");

			if (startWithNewAlbum) {
				GalleryFiles.focusField(newAlbumField);
			}

		}

		/**
		 * For a new album, the name field and specify-ID box are enabled and the ID field follows
		 * the box's state; for an existing album, only the combo is enabled.
		 */
		private void updateAlbumControls () {

			if (newAlbumButton.isSelected()) {
				albumCombo.setEnabled(false);
				newAlbumField.setEnabled(true);
				specifyIdBox.setEnabled(true);
				albumIdField.setEnabled(specifyIdBox.isSelected());
				GalleryFiles.focusField(newAlbumField);
			}
			else {
				albumCombo.setEnabled(true);
				newAlbumField.setEnabled(false);
				specifyIdBox.setEnabled(false);
				albumIdField.setEnabled(false);
			}

		}

		/**
		 * Returns a message on invalid input, or null. With the ID box checked, the trimmed ID
		 * must be non-empty and reported available by the gallery; an existing-album choice is
		 * rejected when the selected entry's ID is "-1".
		 */
		@Override
		protected String B(Component page, Object settings) {

			if (newAlbumButton.isSelected()) { 
				String newAlbum = newAlbumField.getText();
				if (newAlbum.trim().length() == 0) {
					return "Please provide an album name";
				}
				else {

					// If the album ID is enabled, validate that the value is not empty, and
					// is not already in use

					if (specifyIdBox.isSelected()) {

						String albumID = albumIdField.getText().trim();
						if (albumID.length() == 0) {
							return "Please provide an album ID";
						}
						else if (catalog.isAlbumIdAvailable(albumID) == false) {
							return "The album ID provided is already in use";							
						}

					}

				}
			}
			else if (existingAlbumButton.isSelected()) {
				if (((String[]) albumCombo.getSelectedItem())[0].equals("-1")) {
					return "Please select  an  album";					
				}
			}

			return null;

		}

	}

	/**
	 * Chooses the pages that follow AlbumPage.
	 */
	class WizardBranches extends WizardBranchController {

		public WizardBranches (WizardPage rootPage) {
			super ("Import Wizard", rootPage);

			// The pages are stored in the outer fields, so ImportWizard.A and B see the same
			// ProgressPage instance the sequences use.
			categoryPage = new CategoryPage();
			progressPage = new ProgressPage();
			detailsPage = new DetailsPage();

			// Both sequences hold the same progressPage and detailsPage objects; only the
			// new-album one begins with the category page.
			newAlbumWizard = WizardPage.A("Import Wizard", new WizardPage[] {categoryPage, progressPage, detailsPage}, resultProducer);
			existingAlbumWizard = WizardPage.A("Import Wizard", new WizardPage[] {progressPage, detailsPage}, resultProducer);
		}

		/**
		 * Reads RADIO_NEW_ALBUM from the settings, stores it for B and returns the matching
		 * sequence; the value is unboxed, so it must be present.
		 */
		@Override
		protected Wizard A(String stepName, Map settings) {

			newAlbumSelected = (Boolean)settings.get("RADIO_NEW_ALBUM");
			if (newAlbumSelected) {
				return newAlbumWizard;
			}
			else {
				return existingAlbumWizard;
			}

		}

	}

}
