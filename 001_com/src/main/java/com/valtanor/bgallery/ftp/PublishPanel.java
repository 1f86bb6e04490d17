/*
 * Lays out the generate and publish screen: a Tasks column of clickable labels, and a titled panel
 * holding a scrolled PublishSettingsPanel, with a status label and one action button in its
 * footer. Clicking a task label sets the shared mode field, and this field decides what the
 * controller shows, how the button and title read, and which of generateSite, publishSite or
 * generateAndPublishSite the button runs. Each of those builds a PublishWizard from a
 * SiteGenerator, an FtpPublisher or both. refreshButtons and updateState keep the main frame's
 * location actions and the message label in step with the mode and with any missing settings.
 */
package com.valtanor.bgallery.ftp;

import com.valtanor.util.FileUtils;
import com.valtanor.bgallery.BGalleryMain;
import com.valtanor.bgallery.Gallery;
import com.valtanor.bgallery.MainFrame;
import com.valtanor.bgallery.SplitPaneBase;
import com.valtanor.bgallery.publish.wizard.PublishWizard;
import com.valtanor.bgallery.html.SiteGenerator;
import com.valtanor.bgallery.html.ThemeDef;
import com.valtanor.bgallery.html.ThemeManager;
import com.mirezo.ui.ActionSpec;
import com.mirezo.ui.HoverLabel;
import com.valtanor.swing.ComponentFactory;
import com.gui.kit.panels.TitledPanel;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Panel with the tasks for generating and publishing the gallery site.
 */
public class PublishPanel  extends SplitPaneBase
{
	private TitledPanel outputPanel = null;
	private HoverLabel generateButton = new HoverLabel("Generate the site"),
		publishButton = new HoverLabel("Publish the site "),
		generateAndPublishButton = new HoverLabel("Generate and publish the site"),
		viewLocalButton = new HoverLabel("View the local site"),
		viewRemoteButton = new HoverLabel("View the remote site");
	
	private Gallery gallery = null;
	private PublishSettingsPanel controller = null;
	private JButton actionButton = new JButton("Generate and Publish");
	private String statusMessage = "";
	private MainFrame mainWindow = null;
	private JScrollPane scrollPane = null;
	private static Logger logger = Logger.getLogger("PublishPanel");
	private JLabel messageLabel = new JLabel("");
	/**
	 * Each task carries a short label for the action button and a longer description for the
	 * output panel title.
	 */
	public static enum PublishAction {
		
		GENERATE("Generate", "Generate the Site"),
		PUBLISH("Publish", "Publish the Site"),
		GENERATE_AND_PUBLISH("Generate and Publish", "Generate and Publish the Site");
		
		private String label = null;
		private String description = null;
		
		PublishAction(String label, String description) {
			this.label = label;
			this.description = description;
		}
		
		public String getLabel() {
			return label;
		}
		
		public String getDescription() {
			return description;
		}
		
	}
	
	/**
	 * Starts as GENERATE, matching the title and button text set in buildLayout.
	 */
	private PublishAction mode = PublishAction.GENERATE;
	
	public PublishPanel(MainFrame mainWindow) {
		this.mainWindow = mainWindow;
		buildLayout();
	}
	
	private void buildLayout() {
		double [][] spec = {
				{TableLayout.PREFERRED, 10, TableLayout.FILL},
				{TableLayout.FILL}
		};
		
		setLayout(new TableLayout(spec));
		setBorder(BorderFactory.createEmptyBorder(1, 3, 2, 3));
	
		add(buildTasksPanel(), "0, 0");
		add(buildActionPanel(), "2, 0");
		
		// The gallery field is still null while the constructor runs; setGallery later passes the
		// real gallery to the controller through setSite.
		controller = new PublishSettingsPanel(this);
		controller.showTask(PublishAction.GENERATE, gallery);
		outputPanel.setTitle("Generate the Site");
		actionButton.setText("Generate");
		scrollPane = ComponentFactory.borderlessScrollPane(controller);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		
		outputPanel.setContent(scrollPane);
		
	}
	
	private JComponent buildTasksPanel() {
		double [][] spec = {
				{TableLayout.PREFERRED},
				{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 20,
					TableLayout.PREFERRED,  5, TableLayout.PREFERRED,  5,  TableLayout.PREFERRED}	
		};
		
		JPanel panel = new JPanel(new TableLayout(spec));
		
		// clickListener is a field initializer, so it has already been assigned when the
		// constructor reaches this call.
		generateButton.addMouseListener(clickListener);
		publishButton.addMouseListener(clickListener);
		generateAndPublishButton.addMouseListener(clickListener);
		viewLocalButton.addMouseListener(clickListener);
		viewRemoteButton.addMouseListener(clickListener);
				
		panel.add(generateButton, "0, 0");
		panel.add(publishButton, "0, 2");
		panel.add(generateAndPublishButton, "0, 4");
		panel.add(viewLocalButton, "0, 6");
		panel.add(viewRemoteButton, "0, 8");
		
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		TitledPanel tasksPanel = new TitledPanel("Tasks");
		tasksPanel.setContent(panel);
		return tasksPanel;
	}

	private JComponent buildActionPanel() {
		
		outputPanel = new TitledPanel(" ");
		
		double [][] spec = {
				{TableLayout.FILL},
				{TableLayout.PREFERRED, TableLayout.PREFERRED}
		};
		
	
		JPanel passPanel = new JPanel(new TableLayout(spec));
	
		messageLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 15, 5));
		messageLabel.setForeground(Color.BLUE);
		messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		
		passPanel.add(messageLabel, "0, 0");
		
		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p2.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY),
				BorderFactory.createEmptyBorder(4, 4, 4, 4)));
		p2.add(actionButton);
		
	
		passPanel.add(p2, "0, 1");
		actionButton.addActionListener(this);
		
		// outputPanel must exist before buildLayout sets its title and content, which is why
		// buildActionPanel runs first there.
		outputPanel.setFooter(passPanel, false);
		
		return outputPanel;			
	}
	
	public void setGallery(Gallery gallery2) {
		this.gallery = gallery2;
		controller.setSite(this.gallery);
		// Brings the view-link visibility and the action states in line with the newly loaded
		// gallery.
		refreshButtons();
	}
	
	public void reloadController() {
		controller.saveSite();
	}

	@Override
	public void onStop()
	{
	}

	@Override
	public void onStart()
	{
		// Shows the last status message received by onMessage again when this panel becomes
		// active.
		mainWindow.setStatus(statusMessage);
	}

	@Override
	public void onMessage(String message)
	{
		statusMessage  = message;
		mainWindow.setStatus(statusMessage);
	}

	
	
	private MouseListener clickListener = new MouseAdapter() {		

		@Override
		public void mouseClicked(MouseEvent evt) {
			Component c = evt.getComponent();
			
			// The three task labels share one path: set the mode, switch the controller view,
			// retitle, and recompute which actions are enabled.
			if (c == generateButton || c == publishButton || c == generateAndPublishButton ) {
				if (c == generateButton) {
					mode = PublishAction.GENERATE;
				}
				else if (c == publishButton) {
					mode = PublishAction.PUBLISH;
				}
				else if (c == generateAndPublishButton) {
					mode = PublishAction.GENERATE_AND_PUBLISH;
				}
				
				controller.showTask(mode, gallery);
				actionButton.setText(mode.getLabel());
				outputPanel.setTitle(mode.getDescription());
				refreshButtons();
			}
			else if (c == viewLocalButton) {

				BGalleryMain.frame.previewGallery();
				
			}
			else if (c == viewRemoteButton) {
				// Saves the settings panel first, so the web address read below reflects any edits
				// not yet saved.
				reloadController();
				
				if (gallery.hasPublishLocations()) {
					Element loc = (Element)gallery.getDocument().selectSingleNode("//PublishLocations");
					// A fresh FtpLocation is built from the document instead of using the
					// controller's copy; if the address is empty or cannot be browsed, the error
					// is silently ignored.
					FtpLocation myLoc = new FtpLocation(loc, gallery.getDirectory());
					try {
						Desktop desktop = Desktop.getDesktop();
						desktop.browse(new URI(myLoc.getWebAddress()));
					}
					catch (Exception e) {
					}
				}
				else {
					// With no publish locations there is nothing to open, so the link is hidden.
					viewRemoteButton.setVisible(false);
				}
			}
		}
	};
	

	
	@Override
	public void actionPerformed(ActionEvent evt) {
		
		// save first
		mainWindow.saveAll();
		
		// The open gallery is saved before this check, and no task runs for a gallery with no
		// visible, non-empty album.
		if (gallery.hasVisibleAlbums() == false) {
			JOptionPane.showMessageDialog(this, "The gallery must contain at least one visible, non-empty album to use this feature.");
			return;
		}

		// generate
		if (mode == PublishAction.GENERATE)
		{
			try {
				generateSite();
			}
			catch (Exception e) {
				FileUtils.showError(BGalleryMain.frame, "Unable to generate the site: " + e.getMessage());
				// Only generation failures are also written to the log; publish errors are shown
				// in a dialog only.
				logger.log(Level.SEVERE, "Unable to generate the site", e);
			}
		}
		else if (mode == PublishAction.PUBLISH) {
			try {
				publishSite();
			}
			catch (Exception e) {
				FileUtils.showError(BGalleryMain.frame, "Unable to publish the site: " + e.getMessage());
			}
		}
		else if (mode == PublishAction.GENERATE_AND_PUBLISH) {
			try {
				generateAndPublishSite();
			}
			catch (Exception e) {
				FileUtils.showError(BGalleryMain.frame, "Uable to generate/publish the site: " + e.getMessage());
			}
		}
		
	}
	
	/**
	 * Loads the requested theme.
	 * @return the theme of the gallery
	 * @throws Exception
	 */
	public ThemeDef createHtmlGenerator() throws Exception {
		// Looks up the theme by the gallery's configured theme name in the shared ThemeManager.
		ThemeDef theme = ThemeManager.getInstance().getTheme(gallery.getThemeName());
		return theme;
	}
	
	private void generateSite() throws Exception 
	{
	
		ThemeDef page = createHtmlGenerator();
		
		
		SiteGenerator gen = new SiteGenerator(gallery, page);
		
		// create list of albums to process
		Document doc = gen.markAlbumsForGeneration();
		
		PublishWizard wizard = new PublishWizard();
		
		// add HTML generator
		wizard.setHtmlPage(gen);
		wizard.setDocument(doc);
		wizard.start();
		refreshButtons();
	}
	
	private void publishSite() throws Exception
	{
		// confirm site has been generated

		if (gallery.getSiteDocument() == null) {
			// An existing site document is taken as proof that HTML was generated; without one,
			// publishing stops here with a warning.
			FileUtils.showWarning(mainWindow, "HTML must be generated for this gallery before it can be published.");
			return;
		}
		
		refreshButtons();
		// create a publisher 
		FtpPublisher publisher = new FtpPublisher(gallery, controller.getRemoteSettings());
		
		// When the gallery asks for a remote query, the publisher connects and scans the server
		// before the wizard starts. The finally block closes the connection and hides the glass
		// pane whether or not the scan fails, and the exception then reaches actionPerformed.
		if (gallery.isQueryRemote()) {
			try {
				BGalleryMain.setGlassPaneVisible(true);
				publisher.open();
				publisher.scanRemote();
			}
			catch (Exception e) {
				throw e;
			} 
			finally {
				publisher.close();
				BGalleryMain.setGlassPaneVisible(false);
			}
		}
		
		
		Document doc = publisher.getDocument();
		
		// create list of orphans to remove
		ArrayList orphans = publisher.getOrphans();
		
		PublishWizard wizard = new PublishWizard();
		
		// add publisher
		wizard.setPublisher(publisher);
		wizard.setDocument(doc);
		wizard.setOrphans(orphans);
		wizard.start();
		
		refreshButtons();
	}
	
	private void generateAndPublishSite() throws Exception 
	{
		refreshButtons();
		
		PublishWizard wizard = new PublishWizard();
		Document doc = null;
		
		// create page generator
		ThemeDef page = createHtmlGenerator();
		
		SiteGenerator gen = new SiteGenerator(gallery, page);

		FtpPublisher publisher = null;
		
		// This check runs after the wizard and generator are built but before any connection, so
		// nothing is sent when there is no user category.
		if (gallery.getUserCategoryCount() == 0){
			JOptionPane.showMessageDialog(this, "To create HTML, you must have at least one user-defined category containing at least one album.");
			return;
		}
		
		wizard.setHtmlPage(gen);
		publisher = new FtpPublisher(gallery, controller.getRemoteSettings());
		
		// The wizard's document comes from the remote scan when remote querying is on; otherwise
		// it comes from the generator's list of albums to generate.
		if (gallery.isQueryRemote()) {
			try {
				BGalleryMain.setGlassPaneVisible(true);
				publisher.open();
				publisher.scanRemote();
				doc = publisher.getDocument();
			}
			catch (Exception e) {
				throw e;
			} 
			finally {
				publisher.close();
				BGalleryMain.setGlassPaneVisible(false);
			}
		}
		else {
			doc = gen.markAlbumsForGeneration();
		}
		
		
		// create list of orphans to remove
		ArrayList orphans = publisher.getOrphans();
		
		// add publisher
		wizard.setPublisher(publisher);
		wizard.setDocument(doc);
		wizard.setOrphans(orphans);

		// The wizard receives both the HTML generator and the publisher, so it runs generation and
		// upload together.
		wizard.start();
		
		refreshButtons();
	}
	
	
	/**
	 * albumList holds missing-field names. Generate stays enabled regardless, while Publish and
	 * Generate and Publish are enabled only when the list is empty.
	 */
	public void updateState(ArrayList<String> albumList) {
			
			viewRemoteButton.setVisible(gallery.hasPublishLocations());
			
			if (mode == PublishAction.GENERATE) {
				BGalleryMain.frame.setActionEnabled(LOCATION_GENERATE, true);			
			}
			else if (mode == PublishAction.PUBLISH) {
				BGalleryMain.frame.setActionEnabled(LOCATION_PUBLISH, (albumList.size() == 0));
			}
			else if (mode ==  PublishAction.GENERATE_AND_PUBLISH){
				BGalleryMain.frame.setActionEnabled(LOCATION_GENERATE_AND_PUBLISH, (albumList.size() == 0));
			}
			
			if (albumList.size() > 0) {
				StringBuffer buf = new StringBuffer("Please provide valid data for the following fields:  ");
				// The loop puts ", " between names, but not after the last one: [Hostname, Port]
				// reads "...fields:  Hostname, Port".
				int n = albumList.size(), i=1;
				for (String s : albumList) {
					buf.append(s);
					if (i < n) {
						buf.append(", ");
					}
					i++;
				}
				
				messageLabel.setText(buf.toString());
			}
			else {
				messageLabel.setText("");
			}
		}
	
	
	private void refreshButtons() {
		// All three location actions are disabled first; the branch below turns back on only the
		// ones the current mode allows.
		BGalleryMain.frame.setActionEnabled(LOCATION_GENERATE, false);
		BGalleryMain.frame.setActionEnabled(LOCATION_GENERATE_AND_PUBLISH, false);
		BGalleryMain.frame.setActionEnabled(LOCATION_PUBLISH, false);
		
		if (gallery != null) {
			// For example, with a page extension of ".html", this checks for index.html in the
			// output directory before offering the local view.
			File indexFile = new File(gallery.getOutputDirectory(), "index" + gallery.getPageExtension());
			viewLocalButton.setVisible(indexFile.exists());
			viewRemoteButton.setVisible(gallery.hasPublishLocations());
		}
		
		if ((mode == PublishAction.PUBLISH) || (mode == PublishAction.GENERATE_AND_PUBLISH)) {
			// In the publish modes, whether the actions are enabled again is left to the
			// controller's refreshRemote.
			controller.refreshRemote();
		}
		else {
			BGalleryMain.frame.setActionEnabled(LOCATION_GENERATE, true);
			messageLabel.setText("");	
		}
	}
	
	public ActionListener getActionListener()
	{
		return this;
	}


	public void setButtonsEnabled(ActionSpec actionSpec, boolean busy)
	{
		// Only the three location actions affect actionButton, and the busy flag is used as its
		// enabled state.
		if (actionSpec.getCommand().equals(LOCATION_GENERATE.getCommand()) ||
				actionSpec.getCommand().equals(LOCATION_GENERATE_AND_PUBLISH.getCommand()) ||
				actionSpec.getCommand().equals(LOCATION_PUBLISH.getCommand())){
			actionButton.setEnabled(busy);
		}
		
	}
	
	@Override
	public void refresh()
	{
		// react, status, start, etc n/a
	}

}
