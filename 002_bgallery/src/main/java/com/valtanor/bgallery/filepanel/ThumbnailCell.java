/*
 * Shows one file as a thumbnail above a checkbox labelled with the file name, and tracks whether
 * the cell is checked and highlighted. The checkbox reports user clicks to the
 * ThumbnailSelectionListener, and the thumbnail image is set only when loadThumbnail is called.
 */
package com.valtanor.bgallery.filepanel;

import com.valtanor.bgallery.Settings;
import com.valtanor.ui.imaging.FileImageLoader;
import com.valtanor.ui.imaging.ImageLoader;
import com.valtanor.ui.imaging.ImagePanel;
import com.valtanor.ui.imaging.ImagePreview;
import com.valtanor.ui.imaging.ScaledImageLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class ThumbnailCell extends JPanel implements FileSelection {
	
	private static final long serialVersionUID = 6917086221772779044L;
	
	private ImagePanel thumbnail;
	private JCheckBox selectBox = new JCheckBox();
	private File file;
	private boolean highlighted;
	private ThumbnailSelectionListener selectionListener;
	private int width;
	private int height;
	/**
	 * Read once per cell and reused for the panel, thumbnail, checkbox and the darker line border.
	 */
	private Color background = UIManager.getColor("BGallery.background");
	
	public ThumbnailCell(ThumbnailSelectionListener selectionListener, File file, int width,
			int height, boolean checked) {
		
		this.selectionListener = selectionListener;
		this.file = file;
		this.height = height;
		this.width = width;
		setLayout(new BorderLayout());
		setBackground(UIManager.getColor("BGallery.background"));		
		setOpaque(true);
		// A 6-unit empty margin outside a 1-pixel line drawn in a darker shade of the background.
		setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createEmptyBorder(6, 6, 6, 6), BorderFactory
				.createLineBorder(background.darker(), 1)));
		
		thumbnail = new ImagePanel();
		thumbnail.setPreferredSize(new Dimension(width, height));
		thumbnail.setBackground(background);
		add(thumbnail, BorderLayout.CENTER);
		
		add(selectBox, BorderLayout.SOUTH);
		selectBox.setFont(new Font("Dialog", Font.PLAIN, 10));
		selectBox.setMargin(new Insets(1, 1, 1, 1));
		selectBox.setText(file.getName());
		selectBox.setSelected(checked);
		selectBox.setFocusPainted(false);
		selectBox.setBackground(background);
		// The checkbox width is pinned to the thumbnail width so a long file name does not widen
		// the cell.
		selectBox.setPreferredSize(new Dimension(width, selectBox
				.getPreferredSize().height));
		
		// Only user clicks reach the listener; setChecked and toggleChecked change the state
		// through setSelected, which fires no action event.
		selectBox.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {	
				
				ThumbnailCell.this.selectionListener.selectionChanged();				
			}		
		});

	}

	/**
	 * The type comes from Settings by file name. Image files get two loaders, one for the file
	 * itself and one scaled to the cell size; any other type gets an ImagePreview of the same
	 * size.
	 */
	public void loadThumbnail() {
		
		// If this is an image file, preload the image
		String fileType = Settings.getInstance().getFileType(file.getName());
		if (fileType.equals("image")) {
			ImageLoader loaders[] = {new FileImageLoader(file), new ScaledImageLoader(file, width, height)};
			thumbnail.setLoaders(loaders);
		}
		else {
			thumbnail.setPreview(new ImagePreview(file, width, height));
		}

	}

	public boolean isChecked() {	
		return selectBox.isSelected();
	}

	public void setChecked(boolean checked) {
		this.selectBox.setSelected(checked);	
	}

	public void toggleChecked() {
		this.selectBox.setSelected(!this.selectBox.isSelected());
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	/**
	 * Highlighting changes only the checkbox colours, not the thumbnail or border.
	 */
	public void setHighlighted(boolean highlighted) {
		
		this.highlighted = highlighted;
		if (this.highlighted) {
			selectBox
					.setBackground(UIManager.getColor("BGallery.selectionBackground"));
			selectBox
					.setForeground(UIManager.getColor("BGallery.selectionForeground"));
		} else {
			selectBox.setBackground(background);
			selectBox.setForeground(UIManager
					.getColor("BGallery.foreground"));
		}
		
	}

	public void toggleHighlighted() {
		setHighlighted(!highlighted);
	}

	/**
	 * Replaces the stored file only; the checkbox keeps the old name, and the thumbnail changes
	 * only when loadThumbnail runs again.
	 */
	public void setFile(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

}
