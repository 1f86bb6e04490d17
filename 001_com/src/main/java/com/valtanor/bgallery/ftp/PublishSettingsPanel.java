/*
 * Swing panel that shows the settings form for one publish task: generate only, publish only, or
 * generate and publish. showTask writes the current form back to the previous gallery, rebuilds
 * the layout with the sections that task needs, then loads the new gallery's values into the
 * controls. The publish options and the FTP details subpanel exist only after a publishing task
 * has been shown, so setSite and saveSite touch them only when the remote panel exists. Layouts
 * use TableLayout size arrays and "column, row, align" constraint strings.
 */
package com.valtanor.bgallery.ftp;

import com.valtanor.util.FileUtils;
import com.valtanor.bgallery.Gallery;
import com.mirezo.ui.SectionHeader;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PublishSettingsPanel extends JPanel
{
	private JCheckBox    includeOriginalsBox = new JCheckBox("Include links to originals in site");
	private JComboBox    extensionBox = new JComboBox(new String[] {".html", ".htm"});
	private JCheckBox    queryRemoteBox = new JCheckBox("Query remote location for albums (improves gallery synchronization) ");
	private JCheckBox    overwriteBox = new JCheckBox("Overwrite images if they exist");
	
	private JLabel         locationLabel = new JLabel("");
	
	private JPanel          generatePanel = null;
	private JPanel          optionsPanel = null;
	private JPanel          remotePanel = null;

	private SectionHeader   generateTitle = new SectionHeader("Site Generation Settings");
	private SectionHeader   publishTitle = new SectionHeader("Site Publishing Settings");
	private SectionHeader   remoteTitle = new SectionHeader("Remote Site Details");

	private PublishPanel      controller = null;
	
	private Gallery           site = null;
	/**
	 * Null until a publishing task is shown; once created it is kept even when a later task shows
	 * only the generate section, so setSite and saveSite go on using it.
	 */
	private FtpSettingsPanel  remoteDetailsPanel = null;
	
	public PublishSettingsPanel(PublishPanel controller)
	{
		this.controller = controller;
	}

	private JPanel createGeneratePanel(boolean includeHelp)
	{
		info.clearthought.layout.TableLayout layout;
		
		// In TableLayout, -1 fills the remaining space and -2 takes the preferred size: a 175 px
		// label column, an 8 px gap, then the fill column, with 10 px gaps between rows.
		double[][] size1 = {{175, 8, -1}, {-2, 10, -2, 10, -2, 25, -2}};
		double[][] size2 = {{175, 8, -1}, {-2, 10, -2, 10, -2}};
		
		// The help layout adds a 25 px gap and a row for the hint label.
		if (includeHelp) layout = new info.clearthought.layout.TableLayout(size1);
		else             layout = new info.clearthought.layout.TableLayout(size2);
		
		generatePanel = new JPanel(layout);
		generatePanel.add(new JLabel("Gallery Location"), "0, 0, r, c");
		generatePanel.add(locationLabel,                  "2, 0, l, c");

		generatePanel.add(new JLabel("File Extension"),   "0, 2, r, c");
		generatePanel.add(extensionBox,                   "2, 2, l, c");
		generatePanel.add(includeOriginalsBox,            "2, 4, l, c");
		
		generatePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		if (includeHelp)
		{
			JLabel help = new JLabel("<html>B*Gallery can also publish your site to a remote location.  Simply select the appropriate task on the left.</html>");
			help.setIcon(FileUtils.loadIcon("/com/valtanor/ui/image/bulb.gif"));
			// "0, 6, 2, 6" spans the hint across columns 0 to 2 of row 6.
			generatePanel.add(help,                           "0, 6, 2, 6");
		}
		return generatePanel;
	}
	
	private JPanel createOptionsPanel()
	{
		// The last column takes the preferred width here instead of filling.
		double[][] size = {{175, 8, -2}, {-2, 10, -2}};
		
		optionsPanel = new JPanel(new info.clearthought.layout.TableLayout(size));
		optionsPanel.add(queryRemoteBox, "2, 0, l, c");
		optionsPanel.add(overwriteBox, "2, 2, l, c");

		optionsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		return optionsPanel;
	}
	
	private JPanel createRemotePanel()
	{
		double[][] size1 = {{175, 8, -2}, {-2}};
		
		JPanel panel1 = new JPanel(new info.clearthought.layout.TableLayout(size1));
		// FTP is the only choice, and the selection is not read anywhere.
		JComboBox remoteTypeBox = new JComboBox(new String[] { "FTP" });
		panel1.add(new JLabel("Remote Publish Type"), "0, 0, r, c");
		panel1.add(remoteTypeBox,                     "2, 0, l, c");
		
		panel1.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		
		remoteDetailsPanel = new FtpSettingsPanel(this);
		remoteDetailsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		remotePanel = new JPanel(new BorderLayout());
		remotePanel.add(panel1, BorderLayout.NORTH);
		remotePanel.add(remoteDetailsPanel, BorderLayout.CENTER);
		return remotePanel;
	}
	
	public void showTask(PublishPanel.PublishAction task, Gallery site)
	{
		// Must come before the controls are rebuilt and the new site replaces this.site, so edits
		// are saved to the gallery they belong to.
		saveSite(); // caching up form data
		removeAll();
		
		if (task.equals(PublishPanel.PublishAction.GENERATE))
		{
			// The middle column gets 80% of the width left by the fixed columns; rows are a 10 px
			// margin, the header, a 5 px gap and the section.
			double size[][] = {{10, 0.8, 1}, {10, -2, 5, -2}};	
			setLayout(new info.clearthought.layout.TableLayout(size));
			add(generateTitle, "1, 1");
			add(createGeneratePanel(true), "1, 3");
		}
		else if (task.equals(PublishPanel.PublishAction.PUBLISH))
		{
			// Each further section adds another 10 px gap, header, 5 px gap and section, so
			// headers sit in rows 1, 5, 9 and panels in rows 3, 7, 11.
			double size[][] = {{10, 0.8, 1}, {10, -2, 5, -2, 10, -2, 5, -2}};	
			setLayout(new info.clearthought.layout.TableLayout(size));
			add(publishTitle, "1, 1");
			add(createOptionsPanel(), "1, 3");
			add(remoteTitle, "1, 5");
			add(createRemotePanel(), "1, 7");
		}
		else if (task.equals(PublishPanel.PublishAction.GENERATE_AND_PUBLISH))
		{
			double size[][] = {{10, 0.8, 1}, {10, -2, 5, -2, 10, -2, 5, -2, 10, -2, 5, -2}};	
			setLayout(new info.clearthought.layout.TableLayout(size));
			add(generateTitle, "1, 1");
			add(createGeneratePanel(false), "1, 3");
			add(publishTitle, "1, 5");
			add(createOptionsPanel(), "1, 7");
			add(remoteTitle, "1, 9");
			add(createRemotePanel(), "1, 11");
		}
		
		// Needed after removeAll and add so the container lays out and paints its new children.
		validate();
		repaint();
		// Runs after the rebuild so the newly created controls receive the gallery's values.
		setSite(site);
	}
	
	public void setSite(Gallery site)
	{
		this.site = site;
		// With null, the controls keep their values and later saveSite calls do nothing.
		if (site == null) return;
		locationLabel.setText(site.getOutputDirectory().getPath());
		extensionBox.setSelectedItem(this.site.getPageExtension());
		includeOriginalsBox.setSelected(this.site.isIncludeOriginals());
		
		if (remoteDetailsPanel != null)
		{
			remoteDetailsPanel.loadLocation(site);
			queryRemoteBox.setSelected(this.site.isQueryRemote());
			overwriteBox.setSelected(this.site.isOverwrite());
		}
	}

	public void saveSite()
	{
		// Copies the controls into the gallery; the remote options and location are saved only
		// once the FTP details panel exists.
		if (site == null) return;
		String ext              = (String) extensionBox.getSelectedItem();
		boolean includeOriginals = includeOriginalsBox.isSelected();
		site.setIncludeOriginals(includeOriginals);
		site.setPageExtension(ext);
		
		if (remoteDetailsPanel != null)
		{
			site.setQueryRemote(queryRemoteBox.isSelected());
			site.setOverwrite(overwriteBox.isSelected());
			remoteDetailsPanel.saveLocation();
		}
	}
	
	public FtpLocation getRemoteSettings()
	{
		// Valid only after a publishing task has been shown, since remoteDetailsPanel is created
		// there.
		return remoteDetailsPanel.getFtpLocation();
	}
	
	public void setAlbumList(ArrayList<String> albums)
	{
		// Hands the album list to the controller, which updates its own state with it.
		controller.updateState(albums);
	}
	
	public void refreshRemote() { remoteDetailsPanel.notifyListener(); }
}
