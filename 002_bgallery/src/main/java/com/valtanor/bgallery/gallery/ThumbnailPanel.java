/*
 * Shows one gallery element as a tile: its thumbnail comes from the "thmnails" folder under the
 * base directory, and its file name appears underneath. The constructor reads the file name from
 * the element's "filename" child and builds the image view and label. It then loads the content
 * through showCurrent, which needs both of those components to exist. The border shows the tile's
 * state: plain, dragged or selected. A separate highlight flag turns the plain border into a green
 * drop border. Selection also recolours the name label and moves keyboard focus.
 */
package com.valtanor.bgallery.gallery;

import com.valtanor.bgallery.Settings;
import com.valtanor.ui.image.FileImage;
import com.valtanor.ui.image.ImagePanel;
import com.valtanor.ui.image.ImagePreview;
import com.valtanor.util.GalleryFiles;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.dom4j.Element;

public class ThumbnailPanel extends JPanel implements ImageBrowseView {

	private JLabel nameLabel = null;
	private ImagePanel imageView;
	private AlbumPanel parentView;
	private Element galleryElement;
	private File directory;
	private boolean selected = false;
	private boolean ready = false; 
	private Dimension thumbnailSize;
	private boolean image = false;
	private String fileName = null;
	private ImageState state = null;
	private boolean dragging = false;

	/**
	 * Read once when the class loads. The borders below call darker() on it, so this UIManager key
	 * must be set before the class is first used.
	 */
	private static Color backgroundColor = UIManager
	.getColor("BGallery.background");

	/**
	 * Every border has the same total inset: 6 + 1 = 7 here, and 4 + 3 = 7 for the others.
	 * Switching borders therefore never changes the tile's size.
	 */
	private final static Border plainBorder = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(6, 6, 6, 6, backgroundColor),
			BorderFactory.createLineBorder(backgroundColor.darker()));
	
	private final static Border dropBorder = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(4, 4, 4, 4, backgroundColor),
			BorderFactory.createLineBorder(Color.GREEN, 3));
	
	private final static Border selectedBorder = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(4, 4, 4, 4, backgroundColor),
			BorderFactory.createLineBorder(Color.BLUE, 3));
	
	private final static Border dragBorder = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(4, 4, 4, 4, backgroundColor),
			BorderFactory.createLineBorder(Color.RED, 3));
	
	/**
	 * The ready flag is set before showCurrent, so isLoaded reports true as soon as construction
	 * ends.
	 */
	public ThumbnailPanel(AlbumPanel parent, Element current, File baseDir,
			Dimension thumbnailSize) {
		this.parentView = parent;
		this.galleryElement = current;
		this.directory = baseDir;
		this.thumbnailSize = thumbnailSize;
		this
				.fileName = galleryElement.valueOf("filename");
		this.image = GalleryFiles.isImageFile(fileName);
		initLayout();
		ready = true;
		showCurrent();
	}

	/*
	 * VIEW INITIALIZATION METHODS
	 */
	private void initLayout() {
		setLayout(new BorderLayout());
		setBackground(backgroundColor);
		setOpaque(true);
		// generic size label
		nameLabel = new JLabel() {
			@Override
			public Dimension getPreferredSize() {
				// Uses the thumbnail's width as the preferred width, so a long file name cannot
				// widen the tile. The height still comes from the font.
				return new Dimension(thumbnailSize.width, super
						.getPreferredSize().height);
			}
		};
		// showCurrent overwrites this text with the file name.
		nameLabel.setText("xxxxxxxxxxx");
		// image holder init
		imageView = new ImagePanel();
		
		imageView.setScaled(true);
		imageView.setPreferredSize(thumbnailSize);
		imageView.setBackground(UIManager.getColor("BGallery.background"));
		add(imageView, BorderLayout.CENTER);
		nameLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
		nameLabel.setHorizontalAlignment(SwingConstants.CENTER);
		nameLabel.setBackground(backgroundColor);
		nameLabel.setOpaque(true);
		nameLabel.setBorder(BorderFactory.createEmptyBorder(2, 1, 2, 1));
		add(nameLabel, BorderLayout.SOUTH);

	}

	/**
	 * Settings decides how the file is shown. An "image" type gets a scaled FileImage, and
	 * anything else gets an unscaled ImagePreview sized to the thumbnail. The state ends as PLAIN,
	 * which clears a selected or drag border.
	 */
	public void showCurrent() {
		File thmDir = new File(directory, "thmnails");
		File f = new File(thmDir, fileName);
		if (Settings.getInstance().getFileType(f.getName()).equals(
				"image")) {
			imageView.setScaled(true);
			imageView.setContent(new FileImage(f));
		} else {
			imageView.setScaled(false);
			imageView.setContent(new ImagePreview(f, thumbnailSize.width,
					thumbnailSize.height));

		}

		nameLabel.setText(fileName);
		nameLabel.setToolTipText(fileName);
		setState(ImageState.PLAIN);

	}

	/*
	 * GETTERS AND SETTERS
	 */
	public Element getCurrentElement() {
		return galleryElement;
	}

	public File getDirectory() {
		return directory;
	}

	BufferedImage getThumbnailImage() {
		return imageView.getImage();
	}

	/**
	 * Selecting takes focus into this tile, and deselecting hands focus back to the parent album
	 * view.
	 */
	void setSelected(boolean selected) {
		this.selected = selected;
		if (selected) {
			nameLabel.setBackground(UIManager
					.getColor("Table.selectionBackground"));
			nameLabel.setForeground(UIManager
					.getColor("Table.selectionForeground"));
			setState(ImageState.SELECTED);

			requestFocus();
		} else {
			nameLabel.setBackground(backgroundColor);
			nameLabel.setForeground(Color.BLACK);
			setState(ImageState.PLAIN);
			parentView.requestFocus();
		}
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isLoaded() {
		return ready;
		 
	}

	/**
	 * Only two entries are stored, under the keys "ELEMENT" and "DIR".
	 */
	public Hashtable getProperties() {
		Hashtable props = new Hashtable(5);
		props.put("ELEMENT", galleryElement);
		props.put("DIR", directory);
		return props;
	}

	public boolean isImage() {
		// Set once in the constructor by GalleryFiles from the file name. It is not the same test
		// as the Settings type check in showCurrent.
		return image;
	}

	/**
	 * Only PLAIN looks at the highlight flag. DRAG and SELECTED borders show even while the tile
	 * is highlighted.
	 */
	public void setState( ImageState state ) {
		this.state = state;
		switch(state)
		{
			case PLAIN:	
				if(dragging)
					setBorder(dropBorder);
				else
					setBorder(plainBorder);
				break;
			case DRAG:
				setBorder(dragBorder);
				break;
			case SELECTED:
				setBorder(selectedBorder);
				break;		
		}
		
	}
	
	public ImageState getState() {
		return state;
	}
	
	public void setHighlighted( boolean val ) {

		// Reapplies the stored state so the border updates at once. For example, a PLAIN tile
		// switches between the plain and the drop border.
		dragging = val;
		setState( state );
	}
	public boolean isHighlighted( ) {

		return dragging;
		 
	}
}
