/*
 * Edits a ThemeDef's thumbnail settings: one of four preset sizes or a custom width and height,
 * plus strict or lenient portrait handling with a preview image. loadSettings copies the page's
 * thumbnail size and portrait flag into the controls and keeps the page. saveSettings writes them
 * back to that same page, so it must be called after loadSettings. The size and custom radios
 * share a group and toggle which size controls are enabled, and the portrait combo loads a preview
 * whenever its selection is set.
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
 * The panel shown to set settings for thumbnails.
 */
class ThumbnailOptionsPanel extends JPanel implements
		ActionListener, ChangeListener {

	private IntegerField widthField = new IntegerField();

	private IntegerField heightField = new IntegerField();

	private JRadioButton sizeRadio = new JRadioButton("Size");

	private JRadioButton customRadio = new JRadioButton("Custom");

	private JComboBox sizeCombo = new JComboBox(new String[] {"small: (100x75)","medium: (114x86)","large: (150x112)","jumbo: (180x135)"});
	
	private JComboBox portraitCombo = new JComboBox(new String[] {"Strict","Lenient"});
	
	private ThumbnailView portraitPreview = new ThumbnailView();
	
	private JLabel widthLabel = new JLabel("w");

	private JLabel heightLabel = new JLabel("h");

	/**
	 * Set by loadSettings and written to by saveSettings; it is null until the first load.
	 */
	private ThemeDef page = null;

	/**
	 * Constructor
	 */
	public ThumbnailOptionsPanel() {
		layoutComponents();
	}

	private void layoutComponents() {

		widthField.setColumns(4);
		heightField.setColumns(4);

		// Two preferred-width columns, size choice and portrait handling, each with two rows.
		double[][] size = new double[][] { { -2, -2 }, { -2,-2 } };
		setLayout(new TableLayout(size));

		JPanel row1 = new JPanel();
		ButtonGroup group = new ButtonGroup();
		group.add(customRadio);
		group.add(sizeRadio);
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
		// actionPerformed checks this name before reacting.
		portraitCombo.setName("portrait");
		portraitCombo.addActionListener(this);
		combo.add(portraitCombo, "1, 0");
		add(combo, "1, 0");
		add(portraitPreview, "1, 1, R, C");

	}

	/**
	 * combo box selection -- shows the preview image for the chosen handling.
	 */
	public void actionPerformed(ActionEvent evt) {
		if(evt.getSource()instanceof JComboBox){
			JComboBox combo = (JComboBox)evt.getSource();
			if(combo.getName().equals("portrait")){
				// Index 0 (Strict) shows the constrained image; anything else shows the lenient
				// one.
				if(combo.getSelectedIndex() == 0){
					showPreview("portrait-constrained.png");
				}else{
					showPreview("portrait-lenient.png");
				}
			}
		}
	}

	public void stateChanged(ChangeEvent event) {
		if (event.getSource() instanceof JRadioButton) {
			// Enabled states come from sizeRadio alone, so whichever radio fired, the preset combo
			// and the custom width and height end up in opposite states.
			widthField.setEnabled(!sizeRadio.isSelected());
			heightField.setEnabled(!sizeRadio.isSelected());
			widthLabel.setEnabled(!sizeRadio.isSelected());
			heightLabel.setEnabled(!sizeRadio.isSelected());
			sizeCombo.setEnabled(sizeRadio.isSelected());
		}
	}

	private void showPreview(String imageName) {
		String imageLocation = "/com/valtanor/bgallery/html/image/" + imageName;
		// The path is absolute, so any class reaches the same classpath resource here.
		URL imageURL = LargerImageOptionsPanel.class
				.getResource(imageLocation);
		portraitPreview.loadImage(new ImageThumbnailLoader(imageURL));
	}

	/**
	 * load the settings from the page
	 */
	public void loadSettings(ThemeDef page) {
		
		this.page = page;

		widthField.setText("");
		heightField.setText("");

		Dimension dimension = page.getThumbnailSize();

		// Presets are matched exactly against the same pairs saveSettings writes: 100x75, 115x86,
		// 150x113 and 180x135. Any other size, such as 120x90, goes to Custom with 120 and 90 in
		// the fields.
		if (dimension.width == 100 && dimension.height == 75) {
			sizeRadio.setSelected(true);
			sizeCombo.setSelectedIndex(0);
		} else if (dimension.width == 115 && dimension.height == 86) {
			sizeRadio.setSelected(true);
			sizeCombo.setSelectedIndex(1);
		}else if (dimension.width == 150 && dimension.height == 113) {
			sizeRadio.setSelected(true);
			sizeCombo.setSelectedIndex(2);
		}else if (dimension.width == 180 && dimension.height == 135) {
			sizeRadio.setSelected(true);
			sizeCombo.setSelectedIndex(3);
		} else {
			widthField.setText("" + dimension.width);
			heightField.setText("" + dimension.height);
			customRadio.setSelected(true);
		}
		
		// True selects Lenient. setSelectedIndex also fires actionPerformed, so the preview
		// follows the loaded value.
		if (page.isFlipThumbnailForPortrait()) {
			portraitCombo.setSelectedIndex(1);
		} else {
			portraitCombo.setSelectedIndex(0);
		}
	}

	/**
	 * save the settings to the page
	 */
	public void saveSettings() {

		Dimension dimension = null;
		
		if (customRadio.isSelected()) {
			// Custom uses the integer values of the two fields as they stand.
			dimension = new Dimension(widthField.getIntValue(), heightField
					.getIntValue());
		} else {
			// Index 2, for example, saves 150x113, which loadSettings maps back to index 2.
			int sizeIndex = sizeCombo.getSelectedIndex();
			if (sizeIndex == 0) {
				dimension = new Dimension(100, 75);
			} else if (sizeIndex == 1) {
				dimension = new Dimension(115, 86);
			} else if (sizeIndex == 2) {
				dimension = new Dimension(150, 113);
			} else if (sizeIndex == 3) {
				dimension = new Dimension(180, 135);
			}
		}
		page.setThumbnailSize(dimension);
		// Index 1 (Lenient) stores true.
		page.setFlipThumbnailForPortrait(portraitCombo.getSelectedIndex() == 1);
	}
}
