/*
 * Runs a multi-page import of selected files into a new or existing gallery album, then records
 * the album's category and details. The first page chooses the album, and the branch controller
 * picks a follow-on sub-wizard from that choice: category, progress and details for a new album,
 * or only progress and details for an existing one. Named components on each page supply the keys
 * of the settings map that later steps read. The progress page creates or loads the shared album
 * field and runs the import. The details page and the finish step read that album, so both depend
 * on the progress page having run first.
 */
package com.valtanor.bgallery.listview;

import com.valtanor.bgallery.Album;
import com.valtanor.bgallery.BGalleryMain;
import com.valtanor.bgallery.ConfigManager;
import com.valtanor.bgallery.Gallery;
import com.valtanor.bgallery.ProgressMonitor2;
import com.valtanor.bgallery.QuietException;
import com.valtanor.bgallery.album.GalleryWorkspace;
import com.valtanor.bgallery.image.ImageHelper;
import com.valtanor.bgallery.image.SiteBuilder;
import com.valtanor.util.FileUtils;
import com.valtanor.swing.ComponentFactory;
import com.mirezo.ui.AlbumIdField;
import com.mirezo.ui.Registration;
import com.mirezo.ui.MessageList;
import com.mirezo.ui.NamedColor;
import com.mirezo.ui.SectionHeader;
import info.clearthought.layout.TableLayout;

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

/**
 * Serves as the result producer for both sub-wizards, so Finish and Cancel from either branch
 * arrive at the finish and cancel methods below.
 */
public class ImportWizard implements WizardPage.WizardResultProducer {
	private Wizard newAlbumWizard = null;
	private Wizard existingAlbumWizard = null;
	private GalleryWorkspace gallery = null;
	private Gallery albumRepository = null;
	/**
	 * Assigned only in ProgressPage.runImport, then read by DetailsPage.renderingPage and by
	 * finish, so it stays null until the progress page has been shown.
	 */
	private Album album = null;
	/**
	 * Each entry is {albumId, displayName}; an id of "-1" marks a header row that the renderer
	 * draws as a section title and that validation rejects.
	 */
	private ArrayList<String[]> albumNames = null;
	private boolean preferNewAlbum = false;
	private ConfigManager settings = ConfigManager.getInstance();
	private ArrayList<File> files = null;
	private WizardPage.WizardResultProducer resultProducer = null;
	/**
	 * Written by BranchController.getWizardForStep from the RADIO_NEW_ALBUM setting and passed on
	 * to updateAlbumNode in finish.
	 */
	private boolean newAlbum = false;
	private WizardPage categoryPage = null;
	private ProgressPage progressPage = null;
	private WizardPage detailsPage = null;
	private boolean done = false;

	public ImportWizard(GalleryWorkspace workspace, ArrayList<File> selectedFiles, boolean preferNewAlbum) {
		this.files = selectedFiles;
		this.gallery = workspace;
		this.albumRepository = workspace.getGallery();
		this.albumNames = albumRepository.getAlbumNames();
		this.preferNewAlbum = preferNewAlbum;
		// Must be set before the BranchController constructor runs, because that constructor hands
		// resultProducer to both sub-wizards.
		this.resultProducer = this;
	}

	/**
	 * Displays this wizard
	 */
	public void show() {
		// The AlbumPage argument is built first, and the BranchController constructor then builds
		// the remaining pages and both sub-wizards.
		final Wizard wizard = new BranchController(new AlbumPage()).createWizard("Import Wizard");
		AbstractAction helpAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				BGalleryMain.helpBroker.setCurrentID("adding-photos");
				BGalleryMain.showHelp();
			}
		};
		
		WizardDisplayer.showWizard(wizard, helpAction);
	}

	@Override
	public boolean cancel(Map map) {
		// progressPage exists once show() has built the controller; cancelImport only acts while
		// an importer is running.
		progressPage.cancelImport();
		return true;
	}

	/**
	 * Called when the Wizard is completed by clicking on "Finish"
	 */
	@Override
	public Object finish(final Map settings) throws WizardException {
		// The album update is posted to the event thread and runs after this method has already
		// returned the settings map as the wizard result.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				String category = null;

				Boolean createNewCategory = (Boolean) settings.get("RADIO_NEW_CATEGORY");
				// On the existing-album branch there is no category page, so this key is absent
				// and EXISTING_CATEGORY_NAME is absent too; category then stays null and addAlbum
				// is skipped.
				if (createNewCategory != null && createNewCategory == true) {
					category = (String) settings.get("NEW_CATEGORY_NAME");
					// The category node is created before the album is added to that category.
					gallery.addCategoryNode(category);
				} else {
					category = (String) settings.get("EXISTING_CATEGORY_NAME");
				}

				if (category != null) {
					albumRepository.addAlbum(album, category);
				}

				album.setDescription((String) settings.get("DESCRIPTION"));
				album.setStartDate((String) settings.get("START_DATE"));
				album.setEndDate((String) settings.get("END_DATE"));
				// The details page is in both sub-wizards, so IS_VISIBLE is always gathered before
				// Finish; the cast then unboxes it.
				album.setVisible(((Boolean) settings.get("IS_VISIBLE")).booleanValue());
				albumRepository.saveAlbum(album);
				gallery.updateAlbumNode(category, album, newAlbum);
				BGalleryMain.frame.organizeToggle.doClick();
			}
		});

		return settings;
	}

	public boolean isDone() {
		return done;
	}

	/**
	 * Renders combo entries of the form {key, name}, reusing one plain label and one header
	 * component for every cell.
	 */
	class AlbumListRenderer extends JLabel implements ListCellRenderer {
		private static final long serialVersionUID = 1286101570974582403L;
		private SectionHeader headerLabel = new SectionHeader("");

		AlbumListRenderer() {
			this.setOpaque(true);
			headerLabel.setOpaque(true);
			setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
			headerLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
		}

		/**
		 * Return a component that has been configured to display the
		 * specified value.
		 */
		public Component getListCellRendererComponent(JList list, Object value,
				// value to display
				int index, // cell index
				boolean isSelected, // is the cell selected
				boolean cellHasFocus) // the list and the cell have the focus
		{
			Component comp = null;
			String[] result = (String[]) value;

			// A null value occurs when nothing is selected, for example in an empty combo, and is
			// drawn as a blank label.
			if (value == null) {
				this.setText("");
				return this;
			}

			String key = result[0];
			String name = result[1];

			// Key "-1" rows use the section-header component, so header and album rows differ in
			// look but share the selection colours set below.
			if (key.equals("-1")) {
				headerLabel.setTitle(name);
			} else {
				this.setText("" + name);
			}

			comp = null;
			if (key.equals("-1")) {
				comp = headerLabel;
			} else {
				comp = this;
			}
			if (isSelected) {
				comp.setBackground(UIManager.getColor("ComboBox.selectionBackground"));
				comp.setForeground(UIManager.getColor("ComboBox.selectionForeground"));
			} else {
				comp.setBackground(UIManager.getColor("ComboBox.background"));
				comp.setForeground(UIManager.getColor("ComboBox.foreground"));
			}

			return (comp);
		}
	}

	class AlbumComboBox extends JComboBox {
		AlbumComboBox(ArrayList aList) {
			// The items are the same String[] objects, in the same order, as albumNames, so an
			// index found in albumNames is valid for setSelectedIndex here.
			super(aList.toArray());
			this.setRenderer(new AlbumListRenderer());
			this.setEditable(false);
		}
	}

	/**
	 * Lets the user edit the description, dates and visibility of the album that the import just
	 * produced.
	 */
	class DetailsPage extends WizardPage {
		private JTextField titleField;
		private JTextField startDateField;
		private JTextField endDateField;
		private JTextArea descriptionArea;
		private boolean requireAlbum;
		private JCheckBox visibleCheckBox = null;

		DetailsPage() {
			super("NO_BACK-details-id", "Details");

			// In TableLayout, -1.0 means fill and -2.0 means preferred: two fill columns with a 5
			// px gap, the description row fills the spare height, and the checkbox row is 20 px.
			double[][] sizes = { { -1.0, 5, -1.0 },
					{ -2.0, -2.0, -2.0, -2.0, -2.0, -1.0, 20 } };

			setLayout(new TableLayout(sizes));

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
			JScrollPane scroller = new JScrollPane(descriptionArea);

			// These names become settings keys read in finish; titleField is unnamed and
			// read-only, so the title is only shown.
			startDateField.setName("START_DATE");
			endDateField.setName("END_DATE");
			descriptionArea.setName("DESCRIPTION");
			// This initial state is replaced by album.isVisible() in renderingPage before the user
			// sees the page.
			boolean idSpecified = settings.getPropertyBool("ImportWizard.idSpecified", false);
			visibleCheckBox = new JCheckBox("Album is visible", idSpecified);
			visibleCheckBox.setName("IS_VISIBLE");

			titleField.setEditable(false);
			add(titleLabel, "0, 0, 2, 0");
			add(titleField, "0, 1, 2, 1");
			add(startDateLabel, "0, 2");
			add(endDateLabel, "2, 2");
			add(startDateField, "0, 3");
			add(endDateField, "2, 3");
			add(descriptionLabel, "0, 4, 2, 4");
			add(scroller, "0, 5, 2, 5");
			add(visibleCheckBox, "0, 6, 2, 6");
		}

		/**
		 * Fills the fields from the album when the page is shown
		 */
		@Override
		protected void renderingPage() {
			// album was set by the progress page, which comes before this page in both
			// sub-wizards.
			descriptionArea.setText(album.getDescription());
			startDateField.setText(album.getStartDate());
			endDateField.setText(album.getEndDate());
			titleField.setText(album.getTitle());
			visibleCheckBox.setSelected(album.isVisible());
			FileUtils.focusField(titleField);
		}
	}

	/**
	 * Runs the import and serves as the SiteBuilder's progress monitor, turning its callbacks into
	 * label, bar and message-list updates.
	 */
	class ProgressPage extends WizardPage implements ProgressMonitor2 {
		private JProgressBar progressBar = new JProgressBar();
		private JLabel statusLabel = new JLabel("Starting import");
		private int total;
		private Date startTime;
		private int processed = 0;
		private SiteBuilder importer = null;
		private MessageList messagePanel = null;

		ProgressPage() {
			super("NO_BACK-progress-id", "Import");
			double[][] sizes = {
					{ -1.0 },
					{ 10, -2.0, 10, -2.0, 10, -1.0, 10 }
			};
			setLayout(new TableLayout(sizes));
			messagePanel = new MessageList();

			add(statusLabel, "0, 1");
			add(progressBar, "0, 3");
			add(ComponentFactory.borderlessScrollPane(messagePanel), "0, 5");
			// Starts as the full file count; setMaximum may lower it, for example when the file
			// list is limited.
			total = files.size();
			progressBar.setMaximum(files.size());
			progressBar.setStringPainted(true);
		}

		/**
		 * Starts the import when the page is shown
		 */
		@Override
		protected void renderingPage() {
			// Posting the import lets the page finish displaying first. A QuietException is shown
			// as a dialog, and any other failure goes to the message list.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					try {
						runImport();
					} catch (QuietException e) {
						FileUtils.showError(BGalleryMain.frame, e.getMessage());
					} catch (Exception e) {
						log(ProgressMonitor2.ERROR, "An error occured during import: " + e.getMessage());
					}
				}
			});
		}

		private void runImport() throws Exception {
			// These keys come from the named radio button and checkbox on AlbumPage.
			boolean newAlbum = ((Boolean) getWizardData("RADIO_NEW_ALBUM")).booleanValue();
			boolean idSpecified = ((Boolean) getWizardData("CHECK_ID_SPECIFIED")).booleanValue();
			// Persisting the choice makes the next wizard open with the ID checkbox in the same
			// state.
			settings.setPropertyBool("ImportWizard.idSpecified", idSpecified);
			// The gallery is reloaded before the next id is computed or an existing album is
			// looked up.
			gallery.reloadGallery();

			String key = null;
			if (newAlbum) {
				// When an ID was specified, AlbumPage validation has already required it to be
				// non-empty and available; otherwise the repository supplies the next id.
				key = "";
				if (idSpecified) {
					key = (String) getWizardData("ALBUM_ID");
				} else {
					key = albumRepository.nextAlbumId();
				}

				String albumName = (String) getWizardData("NEW_ALBUM_NAME");
				album = new Album(albumRepository.getOutputDirectory(), key, albumName);
			} else {
				// The combo's selected item is the {albumId, name} array, so vals[0] is the album
				// id.
				String[] vals = (String[]) getWizardData("EXISTING_ALBUM_NAME");
				album = albumRepository.getAlbum(vals[0]);
			}

			// Encoding settings come from ConfigManager and naming options from the repository;
			// registering this page as listener routes all progress back here.
			importer = new SiteBuilder();
			importer.setSite(gallery.getTheme());
			float maxStdAspectRatio = (float) settings.getMaxStdAspectRatio();
			importer.setAspectFactor(maxStdAspectRatio);
			float quality = settings.getJpegQuality();
			importer.setQuality(quality);
			int scaleMode = ImageHelper.parseInterpolation(settings.getResizeMethod());
			importer.setScaleMode(scaleMode);
			importer.setCopyOriginals(albumRepository.isCopyOriginals());
			importer.setUniqueNames(albumRepository.isUniqueNames());
			importer.setProgressListener(this);

			try {
				if (!newAlbum) {
					importer.addFiles(files, album);
				} else {
					ArrayList<File> songs = null;
					
					// When Registration.key is null, only the list returned by limitFiles(files,
					// 8) is published and the bar maximum is reset to its size. For example, 20
					// files give at most 8 items.
					if ( Registration.key == null ) {
						songs = FileUtils.limitFiles( files, 8 );
						setMaximum( songs.size() );
					} else {
						songs = files;
					}

					importer.publish(songs, album);
				}
			} catch (Exception e) {
				log(ProgressMonitor2.ERROR, "An error occured during import: " + e.getMessage());
			}
		}

		@Override
		public void setMaximum(final int count) {
			// Updates are posted to the event thread because these callbacks come from the
			// importer.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					progressBar.setMinimum(0);
					progressBar.setMaximum(count);
					total = count;
					// A count of zero raises a wizard problem, which keeps the user from moving
					// forward and leaves Cancel as the way out.
					if (count == 0) {
						statusLabel.setText("Nothing to process");
						setProblem("No items will be processed.  Click \"Cancel\" to exit.");
					}
				}
			});
		}

		@Override
		public void setStatus(final String message) {
			try {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						statusLabel.setText(message);
					}
				});
			} catch (Exception e) {
			}
			;
		}

		@Override
		public void setProgress(int c) {
		}

		@Override
		public void advance() {
			// The posted task reads processed when it runs. With total 8, the run that sees
			// processed == 8 shows "Import complete" and clears any problem set by setMaximum.
			processed++;
			try {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						progressBar.setValue(processed);
						if (processed == total) {
							statusLabel.setText("Import complete");
							setProblem(null);
						}
					}
				});
			} catch (Exception e) {
			}
		}

		@Override
		public void start() {
			// finish() reads startTime, so start() must be called first.
			startTime = new Date();
		}

		@Override
		public void finish() {
			Date endTime = new Date();
			// Example: 125000 ms gives 125 s, so seconds2 = 125 % 60 = 5 and minutes = 2 % 60 = 2.
			// An 800 ms run gives 0 and 0, which takes the "under a second" branch.
			long millis = (endTime.getTime() - startTime.getTime());
			int secondsPrecision = 60;
			int minutesPrecision = 60;
			long seconds = millis / 1000;
			long soFar = seconds;
			int seconds2 = (int) (soFar % secondsPrecision);
			soFar = soFar / secondsPrecision;
			int minutes = (int) (soFar % minutesPrecision);
			soFar = soFar / minutesPrecision;

			if ((minutes == 0) && (seconds2 == 0)) {
				log(ProgressMonitor2.INFO, "Elapsed time was under a second");
			} else {
				log(ProgressMonitor2.INFO, "Elapsed time was " + minutes + " minute(s), " + seconds2 + " second(s)");
			}

			// Clearing the importer makes later cancelImport calls do nothing.
			importer = null;
		}

		@Override
		protected String validateContents(Component curr, Object constraints) {
			String msg = "";

			return (msg);
		}

		public void cancelImport() {
			if (importer != null) {
				importer.cancel();
			}
		}

		@Override
		public void log(NamedColor color, String message) {
			// Both import errors and the elapsed-time line end up in this on-page list.
			messagePanel.addMessage(color, message);
		}

	}

	/**
	 * Appears only in the new-album sub-wizard; its named components feed the category keys that
	 * finish reads.
	 */
	class CategoryPage extends WizardPage {
		private JRadioButton existingCategoryButton = new JRadioButton("Add album to an existing category:");
		private JRadioButton newCategoryButton = new JRadioButton("Add album to a new category:");
		private JComboBox categoryCombo = null;
		private JTextField newCategoryField = new JTextField();
		private Vector categories = null;

		CategoryPage() {
			super("category-id", "Select Category");
			// The same Vector backs the combo and the duplicate-name check in validateContents.
			categories = gallery.getGallery().getCategories();
			categoryCombo = new JComboBox(categories);
			categoryCombo.setName("EXISTING_CATEGORY_NAME");
			newCategoryField.setName("NEW_CATEGORY_NAME");
			ButtonGroup group = new ButtonGroup();
			group.add(newCategoryButton);
			group.add(existingCategoryButton);
			newCategoryButton.setName("RADIO_NEW_CATEGORY");
			existingCategoryButton.setName("RADIO_EXISTING_CATEGORY");

			ActionListener updateButtonListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateEnabled();
				}
			};

			newCategoryButton.addActionListener(updateButtonListener);
			existingCategoryButton.addActionListener(updateButtonListener);

			double[][] sizes = { { -1.0 },
					{ -2.0, 5, -2.0, 15, -2.0, 5, -2.0 } };

			setLayout(new TableLayout(sizes));
			add(existingCategoryButton, "0, 0");
			add(categoryCombo, "0, 2");
			add(newCategoryButton, "0, 4");
			add(newCategoryField, "0, 6");

			// With no categories, a new category is the only option, so the existing-category
			// button is disabled.
			if (categories.size() == 0) {
				newCategoryButton.setSelected(true);
				existingCategoryButton.setEnabled(false);
			} else {
				existingCategoryButton.setSelected(true);

				// Preselects the category currently selected in the workspace, if there is one.
				String selectedCategoryName = gallery.getSelectedName();
				if (selectedCategoryName != null) {
					categoryCombo.setSelectedItem(selectedCategoryName);
				}
			}

			updateEnabled();
		}

		/**
		 * Focuses the active input when the page is shown
		 */
		@Override
		protected void renderingPage() {
			if (newCategoryButton.isSelected()) {
				FileUtils.focusField(newCategoryField);
			} else {
				categoryCombo.requestFocusInWindow();
			}
		}

		private void updateEnabled() {
			if (newCategoryButton.isSelected()) {
				categoryCombo.setEnabled(false);
				newCategoryField.setEnabled(true);
				// Moves focus to the field the user must now fill in.
				newCategoryField.requestFocusInWindow();
			} else {
				categoryCombo.setEnabled(true);
				newCategoryField.setEnabled(false);
			}
		}

		@Override
		protected String validateContents(Component curr, Object constraints) {
			String msg = null;

			if (newCategoryButton.isSelected()) {
				// A null result means the page is valid. The name is trimmed before both the empty
				// check and the duplicate check, so "  Trips " is compared as "Trips".
				if (newCategoryField.getText().trim().length() == 0) {
					msg = "Please provide a category name";
				} else if (FileUtils.contains(categories, newCategoryField.getText().trim()) == true) {
					msg = "Category name already exists";
				}
			} else if (existingCategoryButton.isSelected()) {
				if (categoryCombo.getSelectedIndex() < 0) {
					msg = "Please select  a category";
				}
			}

			return (msg);
		}
	}

	/**
	 * The first page of the wizard; its RADIO_NEW_ALBUM value decides which sub-wizard follows.
	 */
	class AlbumPage extends WizardPage {
		private JRadioButton newAlbumButton = new JRadioButton("Add items to a new album:");
		private JRadioButton existingAlbumButton = new JRadioButton("Add items to an existing album");
		private AlbumComboBox albumCombo = null;
		private JTextField newAlbumField = new JTextField();
		private JCheckBox specifyIdCheckBox = null;
		private AlbumIdField albumIdField = new AlbumIdField();

		AlbumPage() {
			super("album-id", "Select Album");
			albumCombo = new AlbumComboBox(albumNames);
			albumCombo.setName("EXISTING_ALBUM_NAME");
			// userInputReceived makes the wizard validate again, so changing the selection updates
			// the Next button state.
			albumCombo.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					userInputReceived(albumCombo, e);
				}
			});

			newAlbumField.setName("NEW_ALBUM_NAME");
			ButtonGroup group = new ButtonGroup();
			group.add(newAlbumButton);
			group.add(existingAlbumButton);
			newAlbumButton.setName("RADIO_NEW_ALBUM");
			existingAlbumButton.setName("RADIO_EXISTING_ALBUM");

			ActionListener updateButtonListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateEnabled();
				}
			};

			newAlbumButton.addActionListener(updateButtonListener);
			existingAlbumButton.addActionListener(updateButtonListener);
			// Restores the ID choice saved by the last runImport.
			boolean idSpecified = settings.getPropertyBool("ImportWizard.idSpecified", false);
			specifyIdCheckBox = new JCheckBox("Specify ID: ", idSpecified);
			specifyIdCheckBox.setName("CHECK_ID_SPECIFIED");
			albumIdField.setName("ALBUM_ID");
			
			albumIdField.setEnabled(false);
			// Every edit of the ID field triggers validation again, so the availability check runs
			// as the user types.
			albumIdField.getDocument().addDocumentListener( new DocumentListener() {
				public void changedUpdate(DocumentEvent e) {
					userInputReceived( albumIdField, e );
				}

				public void insertUpdate(DocumentEvent e) {
					userInputReceived( albumIdField, e );
				}

				public void removeUpdate(DocumentEvent e) {
					userInputReceived( albumIdField, e );
				}
			});
			
			specifyIdCheckBox.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The ID field is enabled only while the box is ticked, and focus moves to
					// whichever field should be filled in.
					albumIdField.setEnabled( specifyIdCheckBox.isSelected() );
					if ( specifyIdCheckBox.isSelected() ) {
						FileUtils.focusField( albumIdField );
					} else {
						FileUtils.focusField( newAlbumField );
					}
				}
			});

			// Preferring a new album still leaves the existing-album option enabled, unless there
			// are no albums at all.
			if (preferNewAlbum == true) {
				newAlbumButton.setSelected(true);

				if (albumNames.size() == 0) {
					existingAlbumButton.setEnabled(false);
				}
			} else {
				existingAlbumButton.setSelected(true);
			}

			updateEnabled();

			// Preselect the currently selected album in the combo box
			String currentAlbumId = gallery.getSelectedAlbumId();
			// Looks for the workspace's selected album id in albumNames. For example, if the id
			// matches the third entry, index becomes 2 and that combo row is selected.
			int index = -1;
			if (currentAlbumId != null) {
				int i = 0;
				Iterator iter = albumNames.iterator();
				while (iter.hasNext() == true) {
					String[] el = (String[]) iter.next();
					if (el[0].equals(currentAlbumId)) {
						index = i;
						break;
					}
					i = i + 1;
				}

				if (index > -1) {
					albumCombo.setSelectedIndex(index);
				}
			}

			double[][] sizes = { { -1.0 },
					{ -2.0, 5, -2.0, 5, -2.0, 15,
							-2.0, 5, -2.0 }
			};
			setLayout(new TableLayout(sizes));
			add(newAlbumButton, "0, 0");
			add(newAlbumField, "0, 2");
			
			// The checkbox and ID field share one row, left-aligned; the ID field is sized to 15
			// columns.
			JPanel panel = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
			panel.add( specifyIdCheckBox );
			panel.add( albumIdField );
			albumIdField.setColumns( 15 );
			add( panel, "0, 4" );
			add(existingAlbumButton, "0, 6");
			add(albumCombo, "0, 8");

			if (preferNewAlbum == true) {
				FileUtils.focusField(newAlbumField);
			}
		}

		private void updateEnabled() {
			if (newAlbumButton.isSelected()) {
				albumCombo.setEnabled(false);
				newAlbumField.setEnabled(true);
				specifyIdCheckBox.setEnabled(true);
				// The ID field follows the checkbox, but only in new-album mode; in existing-album
				// mode both are disabled.
				albumIdField.setEnabled(specifyIdCheckBox.isSelected());
				FileUtils.focusField(newAlbumField);
			} else {
				albumCombo.setEnabled(true);
				newAlbumField.setEnabled(false);
				specifyIdCheckBox.setEnabled(false);
				albumIdField.setEnabled(false);
			}
		}

		@Override
		protected String validateContents(Component curr, Object constraints) {
			String msg = null;

			// For a new album the name is required, and when an ID is specified it must be
			// non-empty and reported available by the repository.
			if (newAlbumButton.isSelected()) {
				if (newAlbumField.getText().trim().length() == 0) {
					msg = "Please provide an album name";
				} else if ( specifyIdCheckBox.isSelected() ) {
					String value = albumIdField.getText().trim();
					if ( value.length() == 0 ) {
						msg = "Please provide an album ID";
					} else if ( albumRepository.isIdAvailable( value ) == false ) {
						msg = "The album ID provided is already in use";
					}
				}
			} else if (existingAlbumButton.isSelected()) {
				String[] result = (String[]) albumCombo.getSelectedItem();
				// Header rows (key "-1") and an empty selection both count as no album chosen.
				if (result == null || result[0].equals("-1")) {
					msg = "Please select  an  album";
				}
			}

			return (msg);
		}
	}

	/**
	 * Branches after the album page into one of two sub-wizards that share one progress page and
	 * one details page.
	 */
	class BranchController extends WizardBranchController {
		public BranchController(WizardPage firstPage) {
			super("Import Wizard", firstPage);
			categoryPage = new CategoryPage();
			progressPage = new ProgressPage();
			detailsPage = new DetailsPage();
			// The same progressPage and detailsPage instances appear in both sub-wizards, so
			// cancel and finish always reach the page that actually ran.
			newAlbumWizard = WizardPage.createWizard("Import Wizard", new WizardPage[] { categoryPage, progressPage,
					detailsPage }, resultProducer);
			existingAlbumWizard = WizardPage.createWizard("Import Wizard", new WizardPage[] { progressPage,
					detailsPage }, resultProducer);
		}

		/**
		 * A new album also asks for its category; an existing one skips that page.
		 */
		@Override
		protected Wizard getWizardForStep(String currentPathKey, Map gatheredSettings) {
			Wizard next = null;
			// RADIO_NEW_ALBUM is always gathered from the named radio button; the value is unboxed
			// and kept for finish.
			newAlbum = (Boolean) gatheredSettings.get("RADIO_NEW_ALBUM");
			if (newAlbum) {
				next = newAlbumWizard;
			} else {
				next = existingAlbumWizard;
			}

			return next;
		}
	}
}
