/*
 * Shows one item of an album at a time in an ImageViewer, stepping through the album element's
 * child elements by index and wrapping at both ends. setAlbum must come before any navigation,
 * because it sets both the album and the element list. showCurrent loads the item, marks it when
 * it is the album cover, and then calls the GalleryBrowser's imageChanged. An index of -1 means
 * there is no item to show.
 */
package com.valtanor.bgallery.gallery;

import com.valtanor.bgallery.Album;
import com.valtanor.bgallery.BGalleryMain;
import com.valtanor.bgallery.Settings;
import com.valtanor.ui.image.ImagePreview;
import com.valtanor.ui.viewer.ImageViewer;
import com.valtanor.ui.viewer.ViewerListener;
import com.sun.media.jai.codec.FileSeekableStream;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.dom4j.Element;

public class ImageBrowsePanel extends JPanel implements ViewerListener,
		ImageBrowseView {

	private ImageViewer viewer = null;

	private Album album = null;
	/**
	 * Child elements of the album's XML element; removeCurrent removes entries from this list
	 * directly.
	 */
	private List elements = null;
	/**
	 * Position in elements, or -1 when there is nothing to show.
	 */
	private int index = 0;

	private GalleryBrowser library = null;
	private Settings settings = Settings.getInstance();

	/**
	 * Given to the viewer as an extra component and made visible only while the current item is
	 * the album cover.
	 */
	private JLabel placeholder = new JLabel("<album cover>");

	private ImageState state = null;
	private boolean highlighted = false;
	private boolean loaded = false;

	private static Logger LOG = Logger.getLogger("ImageBrowsePanel");

	// ~~~ Constructors
	// ==========================================================================================================

	public ImageBrowsePanel(GalleryBrowser library) {
		super(new BorderLayout());
		this.library = library;
		initUi();
	}

	// ~~~ Private Methods
	// ==========================================================================================================

	private void initUi() {
		placeholder.setVisible(false);
		viewer = new ImageViewer(new JComponent[] { placeholder });
		viewer.addViewerListener(this);
		add(viewer, BorderLayout.CENTER);
	}

	public void previous() {
		if (elements.size() == 0) {
			index = -1;
		} else if (index == 0) {
			// Wraps from the first item to the last: with 3 items, index 0 becomes 2.
			index = elements.size() - 1;
		} else {
			index--;
		}
		showCurrent();
	}

	public void next() {
		if (elements.size() == 0) {
			index = -1;
		} else if (index == elements.size() - 1) {
			// Wraps from the last item to the first: with 3 items, index 2 becomes 0.
			index = 0;
		} else {
			index++;
		}
		showCurrent();
	}

	public void showCurrent() {

		// The busy flag is set for the whole load and cleared at the end on both branches.
		BGalleryMain.setBusy(true);

		if (index < 0) {
			viewer.clearImage();
			setHighlighted(false);
			viewer.setCaption("<no image>");
		} else {

			String filename = ((Element) elements.get(index))
					.elementText("filename");

			// The item's filename child text is compared with the album's cover filename to decide
			// the highlight.
			if (filename.equals(album.getCoverFilename())) {
				setHighlighted(true);
			} else {
				setHighlighted(false);
			}

			loaded = true;

			File f = album.getFile(filename);

			// Any item that Settings does not type as "image" is shown as a fixed 500×500 preview,
			// turned into an AWTImage op with zoom disabled.
			if (!settings.getFileType(filename).equals("image")) {

				viewer.setZoomable(false);

				RenderedOp rop = JAI.create("AWTImage",
						new ImagePreview(f, 500, 500).getImage());

				viewer.setImage(rop);
				viewer.setCaption(f.getName());
				viewer.repaint();
			} else {

				// Real images are decoded from a file stream by JAI, and zoom is allowed.
				viewer.setZoomable(true);
				try {
					FileSeekableStream fss = new FileSeekableStream(f);
					RenderedOp rop = JAI.create("stream", fss);
					viewer.setImage(rop);
					viewer.setCaption(f.getName());
					viewer.repaint();
					fss.close();
				} catch (IOException e) {
					LOG.log(Level.SEVERE, "Unable to load image: "
							+ f.getPath(), e);
				}
			}

			// The browser is told only when an item was actually shown, not for the empty case.
			library.imageChanged();
		}

		BGalleryMain.setBusy(false);
	}

	public void setAlbum(Album album, int startAt) {
		this.album = album;
		this.elements = this.album.getElement().elements();
		this.index = startAt;
		showCurrent();
	}

	public int getIndex() {
		return index;
	}

	public Element getCurrentElement() {

		// Returns null for the -1 marker or any index past the list's end.
		if (index < 0 || index > elements.size() - 1) {
			return null;
		}

		return (Element) elements.get(index);
	}

	public boolean isLoaded() {
		return loaded;
	}

	public ImageState getState() {
		return state;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
		placeholder.setVisible(this.highlighted);
	}

	public void setState(ImageState state) {
	}

	public void removeCurrent() {
		// After removal the same index points at the next item; if the last item was removed it
		// wraps, e.g. 3 items with index 2 → size 2, index 0.
		elements.remove(index);
		if (elements.size() == 0) {
			index = -1;
		} else if (index > elements.size() - 1) {
			index = 0;
		}

		showCurrent();
	}

	public boolean hasItems() {
		return elements.size() > 0;
	}

}
