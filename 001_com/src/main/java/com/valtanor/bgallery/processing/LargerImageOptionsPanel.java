/*
 * Edits the larger-image settings of a ThemeDef: either one of four preset sizes from a combo or a
 * custom width and height, plus strict or lenient handling for portrait and panorama images, each
 * with a preview picture. loadSettings copies a page's values into the controls and remembers the
 * page. saveSettings writes the controls back to that page, so it must follow loadSettings. The
 * two radio buttons share a group and switch which size controls are enabled, and the handling
 * combos load a matching preview image whenever their selection is set.
 */
package com.valtanor.bgallery.processing;

import com.valtanor.bgallery.html.ThemeDef;
import com.mirezo.ui.IntegerField;
import com.valtanor.ui.imageloader.ImageThumbnailLoader;
import com.valtanor.ui.imageloader.ThumbnailView;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import info.clearthought.layout.TableLayout;

/**
 * The panel shown to set settings for larger images.
 */
public class LargerImageOptionsPanel extends JPanel implements
		ActionListener, ChangeListener {

	private IntegerField widthField = new IntegerField();

	private IntegerField heightField = new IntegerField();

	private JRadioButton sizeRadio = new JRadioButton("Size");

	private JRadioButton customRadio = new JRadioButton("Custom");

	private JComboBox sizeCombo = new JComboBox(new String[] {"small: (560x420)","medium: (640x480)","large: (700x525)","jumbo: (800x600)"});
	
	private JComboBox portraitCombo = new JComboBox(new String[] {"Strict","Lenient"});
	
	private JComboBox panoramaCombo = new JComboBox(new String[] {"Strict","Lenient"});
	
	private ThumbnailView portraitPreview = new ThumbnailView();
	
	private ThumbnailView panoramaPreview = new ThumbnailView();
	
	private JLabel widthLabel = new JLabel("w");

	private JLabel heightLabel = new JLabel("h");

	/**
	 * Holds the page given to the last loadSettings call. saveSettings writes to it, and it is
	 * null before the first load.
	 */
	private ThemeDef page = null;

	/**
	 * Constructor
	 */
	public LargerImageOptionsPanel() {
		layoutComponents();
	}

	private void layoutComponents() {

		widthField.setColumns(4);
		heightField.setColumns(4);

		// Three preferred-width columns (size choice, portrait, panorama), each with a control row
		// on top and a second row below.
		double[][] size = new double[][] { { -2, -2, -2 }, { -2,-2 } };
		setLayout(new TableLayout(size));

		JPanel row1 = new JPanel();
		ButtonGroup group = new ButtonGroup();
		group.add(customRadio);
		group.add(sizeRadio);
		// Both radios report to stateChanged, so the enabled controls follow whichever one is
		// selected.
		customRadio.addChangeListener(this);
		sizeRadio.addChangeListener(this);

		row1.setLayout(new FlowLayout(FlowLayout.LEFT));
		row1.add(sizeRadio);
		row1.add(sizeCombo);

		JPanel row2 = new JPanel();
		row2.setLayout(new FlowLayout(FlowLayout.LEFT));
		row2.add(customRadio);
		row2.add(widthLabel);
		row2.add(widthField);
		row2.add(heightLabel);
		row2.add(heightField);

		add(row1, "0, 0");
		add(row2, "0, 1");
		
		portraitPreview.setPreferredSize(new Dimension(109,92));
		JPanel combo = new JPanel(new FlowLayout(FlowLayout.LEFT));
		combo.add(new JLabel("Portrait Handling"));
		// actionPerformed uses this name to tell this combo from the panorama one, since both
		// share this listener.
		portraitCombo.setName("portrait");
		portraitCombo.addActionListener(this);
		// FlowLayout ignores the constraint string, so the combo simply follows the label.
		combo.add(portraitCombo, "1, 0");
		add(combo, "1, 0");
		// R, C right-aligns the preview in its cell and centres it vertically.
		add(portraitPreview, "1, 1, R, C");
		panoramaPreview.setPreferredSize(new Dimension(153,92));
		JPanel panoramaPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panoramaPanel.add(new JLabel("Panorama Handling"));
		panoramaCombo.setName("panorama");
		panoramaCombo.addActionListener(this);
		panoramaPanel.add(panoramaCombo, "1, 0");
		add(panoramaPanel, "2, 0");
		add(panoramaPreview, "2, 1, R, C");

	}

	/**
	 * combo box selection -- shows the preview image for the chosen handling.
	 */
	public void actionPerformed(ActionEvent evt) {
		if(evt.getSource()instanceof JComboBox){
			JComboBox combo = (JComboBox)evt.getSource();
			if(combo.getName().equals("portrait")){
				// Index 0 is Strict and shows the constrained image; any other index shows the
				// lenient one.
				if(combo.getSelectedIndex() == 0){
					showPreview(portraitPreview, "portrait-constrained.png");
				}else{
					showPreview(portraitPreview, "portrait-lenient.png");
				}
			}else if(combo.getName().equals("panorama")){
				if(combo.getSelectedIndex() == 0){
					showPreview(panoramaPreview, "panorama-constrained.png");
				}else{
					showPreview(panoramaPreview, "panorama-lenient.png");
				}
			}
		}
	}

	public void stateChanged(ChangeEvent event) {
		if (event.getSource() instanceof JRadioButton) {
			// These states are recomputed from sizeRadio on every change event, so after each
			// event the preset combo and the custom fields are in opposite enabled states.
			widthField.setEnabled(!sizeRadio.isSelected());
			heightField.setEnabled(!sizeRadio.isSelected());
			widthLabel.setEnabled(!sizeRadio.isSelected());
			heightLabel.setEnabled(!sizeRadio.isSelected());
			sizeCombo.setEnabled(sizeRadio.isSelected());
		}
	}

	private void showPreview(ThumbnailView view, String imageName) {
		// The leading slash makes the path absolute on the classpath, so it does not depend on
		// this class's package.
		String imageLocation = "/com/valtanor/bgallery/html/image/" + imageName;
		URL imageURL = LargerImageOptionsPanel.class
				.getResource(imageLocation);
		view.loadImage(new ImageThumbnailLoader(imageURL));
	}

	/**
	 * load the settings from the page
	 */
	public void loadSettings(ThemeDef page) {
		
		this.page = page;

		// Clearing first leaves the custom fields empty when a preset matches.
		widthField.setText("");
		heightField.setText("");

		Dimension dimension = page.getLargerImageSize();

		// Only exact preset pairs select the combo. Anything else, such as 600x450, selects Custom
		// with 600 and 450 in the fields.
		if (dimension.width == 560 && dimension.height == 420) {
			sizeRadio.setSelected(true);
			sizeCombo.setSelectedIndex(0);
		} else if (dimension.width == 640 && dimension.height == 480) {
			sizeRadio.setSelected(true);
			sizeCombo.setSelectedIndex(1);
		}else if (dimension.width == 700 && dimension.height == 525) {
			sizeRadio.setSelected(true);
			sizeCombo.setSelectedIndex(2);
		}else if (dimension.width == 800 && dimension.height == 600) {
			sizeRadio.setSelected(true);
			sizeCombo.setSelectedIndex(3);
		} else {
			widthField.setText("" + dimension.width);
			heightField.setText("" + dimension.height);
			customRadio.setSelected(true);
		}
		
		// setSelectedIndex fires the combo's action event, so loading also shows the matching
		// preview.
		if (page.isFlipLargerForPortrait()) {
			portraitCombo.setSelectedIndex(1);
		} else {
			portraitCombo.setSelectedIndex(0);
		}
		if (page.isPanoramaSizeLeniency()) {
			panoramaCombo.setSelectedIndex(1);
		} else {
			panoramaCombo.setSelectedIndex(0);
		}
	}

	/**
	 * save the settings to the page
	 */
	public void saveSettings() {

		Dimension dimension = null;
		
		if (customRadio.isSelected()) {
			// Custom takes whatever the two integer fields hold. The preset branch maps indexes to
			// the same four sizes loadSettings matches, so a preset saved here is recognised on
			// the next load.
			dimension = new Dimension(widthField.getIntValue(), heightField
					.getIntValue());
		} else {
			int sizeIndex = sizeCombo.getSelectedIndex();
			if (sizeIndex == 0) {
				dimension = new Dimension(560, 420);
			} else if (sizeIndex == 1) {
				dimension = new Dimension(640, 480);
			} else if (sizeIndex == 2) {
				dimension = new Dimension(700, 525);
			} else if (sizeIndex == 3) {
				dimension = new Dimension(800, 600);
			}
		}
		page.setLargerImageSize(dimension);
		// Index 1 (Lenient) stores true and Strict stores false, mirroring loadSettings.
		page.setPanoramaSizeLeniency(panoramaCombo.getSelectedIndex() == 1);
		page.setFlipLargerForPortrait(portraitCombo.getSelectedIndex() == 1);
	}
}
