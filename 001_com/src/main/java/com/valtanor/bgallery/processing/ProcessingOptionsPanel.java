/*
 * Stacks the thumbnail and larger-image option panels under section headers inside a vertically
 * scrolling view. Load and save calls are forwarded to both panels, thumbnail first.
 */
package com.valtanor.bgallery.processing;

import com.valtanor.bgallery.html.ThemeDef;
import com.mirezo.ui.SectionHeader;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

import info.clearthought.layout.TableLayout;

/**
 * The main panel shown for image processing options
 */
public class ProcessingOptionsPanel extends JPanel {
	
	// Panels for specific options //
	private ThumbnailOptionsPanel thumbnailPanel = null;
	private LargerImageOptionsPanel largerImagePanel = null;

	/**
	 * Constructor.
	 * 
	 */
	public ProcessingOptionsPanel() {
		super(new BorderLayout());
		layoutComponents();
	}

	/**
	 * layout the components to the panel.
	 */
	private void layoutComponents() {
		thumbnailPanel = new ThumbnailOptionsPanel();
		largerImagePanel = new LargerImageOptionsPanel();

		JScrollPane scrollPane = new JScrollPane();
		// Each scroll step moves 50 pixels.
		scrollPane.getVerticalScrollBar().setUnitIncrement(50);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());

		add(scrollPane, BorderLayout.CENTER);

		// Columns: a 10 px margin, 95% of the remaining width for content, then 1 px. Rows
		// alternate gaps with preferred-height rows for header, panel, header, panel and
		// separator.
		double[][] size = new double[][] {
				{ 10, 0.95, 1 },
				{ 10, -2, 5, -2, 10,
						-2, 5, -2, 10,
						-2, 5, -2 } };

		JPanel display = new JPanel(new TableLayout(size));
		display.add(new SectionHeader("Thumbnail Processing"), "1, 1");
		display.add(thumbnailPanel, "1, 3");

		display.add(new SectionHeader("Larger Image Processing"), "1, 5");
		display.add(largerImagePanel, "1, 7");
		
		display.add(new JSeparator(), "1, 9");

		scrollPane.getViewport().add(display);

		add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * load the settings from the page
	 */
	public void loadSettings(ThemeDef page) {
		// Both children keep the page they are given and later write to it in their saveSettings,
		// so load must come before save.
		thumbnailPanel.loadSettings(page);
		largerImagePanel.loadSettings(page);
	}

	/**
	 * save the settings to the page
	 */
	public void saveSettings() {
		thumbnailPanel.saveSettings();
		largerImagePanel.saveSettings();
	}
}
