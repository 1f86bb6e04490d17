/*
 * Shows one album's photos either as a grid of thumbnails in a scroll pane or as a single-image
 * browser, and lets the user select, reorder by drag and drop, rotate, delete and pick a cover
 * photo. showAlbum rebuilds the view from the album's content elements. In grid mode,
 * loadThumbnails builds one thumbnail per element through a foxtrot Worker task, and
 * layoutThumbnails then sizes the panel from the first thumbnail. The `elements` list and the
 * thumbnail panel's children are kept in the same order, so each reorder or delete changes both.
 * The current view is always detected by testing whether the panel's first child is the scroll
 * pane. Selection changes end in updateActions, which enables frame and popup actions together.
 */
package com.valtanor.bgallery.album;

import com.valtanor.bgallery.Album;
import com.valtanor.bgallery.BGalleryMain;
import com.valtanor.bgallery.ConfigManager;
import com.valtanor.bgallery.GalleryActions;
import com.valtanor.bgallery.MainFrame;
import com.valtanor.bgallery.image.ImageHelper;
import com.valtanor.util.FileUtils;
import com.mirezo.ui.ActionPopupMenu;
import com.mirezo.ui.ActionSpec;

import foxtrot.Task;
import foxtrot.Worker;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.media.jai.operator.TransposeDescriptor;
import javax.media.jai.operator.TransposeType;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.OverlayLayout;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

import org.dom4j.Element;

/**
 * The GALLERY_ action specs and the thumbnail size constants used unqualified here come from the
 * implemented GalleryActions interface. actionPerformed receives the popup and frame commands for
 * them.
 */
public class AlbumContentPanel extends JPanel implements ActionListener, GalleryActions
{
	/**
	 * Every item added here is also toggled on the main frame through setActionEnabled, so the
	 * popup and the frame menus stay in step.
	 */
	private ActionPopupMenu popupMenu = new ActionPopupMenu();
	
	private JPanel thumbnailPanel = new JPanel();
	private JScrollPane scrollPane = new JScrollPane();
	/**
	 * Lies on top of thumbnailPanel inside contentPanel and receives every mouse and drag event.
	 * Event points are looked up directly with thumbnailPanel.getComponentAt, which depends on
	 * both panels sharing the same origin in the overlay.
	 */
	private DragDropPanel dragPanel = new DragDropPanel();
	private FlowLayout flowLayout = new FlowLayout();
	private Album album;
	/**
	 * Child elements of the album content, in display order. An element's index here must match
	 * its thumbnail's index in thumbnailPanel, because handleDrop computes an index from the panel
	 * and inserts into this list with it.
	 */
	private List elements;
    /**
     * While a drag hovers near the top or bottom edge of the viewport, these fire every 200 ms to
     * scroll by one thumbnail row. dragOver starts them, and dragOver or handleDrop stops them.
     */
    private Timer scrollUpTimer   = new Timer( 200, new ScrollAction( ScrollAction.UP   ) );
    private Timer scrollDownTimer = new Timer( 200, new ScrollAction( ScrollAction.DOWN ) );
    private JPanel blankPanel = new JPanel();
    private GalleryWorkspace workspace;
    private ScrollablePanel contentPanel = new ScrollablePanel();
    /**
     * Single-photo view. switchView puts it in place of the scroll pane; while it is the first
     * child, selection and deletion work on it instead of the thumbnails.
     */
    private ImageBrowsePanel albumEntry = new ImageBrowsePanel(this);
    /**
     * Index of the thumbnail that a shift-click range starts from. A value of -1 means no anchor,
     * and the next shift-click then just selects the clicked item.
     */
    private int anchorIndex = -1;
    /**
     * Thumbnail currently marked as the album cover through setSelected. This is a separate flag
     * from the user selection, which uses setSelected2.
     */
    private ThumbnailItem activeItem = null;
    /**
     * Grip image painted at the drop indicator point. It is rebuilt in layoutThumbnails so its
     * height follows the current thumbnails.
     */
    private BufferedImage dragImage = null;
    private DropIndicator dropIndicator = new DropIndicator();
    private Color background = UIManager.getColor("BGallery.background");
    /**
     * Size requested for thumbnails created from now on. thumbWidth and thumbHeight hold the size
     * actually measured from the first thumbnail, and the row arithmetic, drop side and scroll
     * steps use those measured values.
     */
    private Dimension thumbSize;
    private int thumbWidth;
	private int thumbHeight;
	private GripLabel gripLabel = null;
	
	private static Logger logger = Logger.getLogger("AlbumContent");

    
	/**
	 * buildLayout runs first, so the scroll pane becomes child 0 and the panel starts in grid
	 * mode. The thumbnail size is then set for the first showAlbum.
	 */
	public AlbumContentPanel(GalleryWorkspace workspace)
	{
		this.workspace = workspace;
        buildLayout();
        registerActions();
        setThumbSize(DEFAULT_THUMBNAIL_SIZE);
	}
	
	
    private void buildLayout()
	{
        setLayout(new BorderLayout());
		
        contentPanel.setBackground(background);
        // In an OverlayLayout the component added first is on top. dragPanel is added before
        // thumbnailPanel, so it catches input while staying transparent over the thumbnails.
        contentPanel.setLayout(new OverlayLayout(contentPanel));
        contentPanel.add(dragPanel);
        
        thumbnailPanel.setBackground(background);
        thumbnailPanel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
        flowLayout.setAlignment(FlowLayout.LEFT);
        flowLayout.setHgap(0);
        flowLayout.setVgap(0);
        // A left-aligned FlowLayout with no gaps wraps the thumbnails into rows. The row count in
        // layoutThumbnails assumes exactly this packing.
        thumbnailPanel.setLayout(flowLayout);
        contentPanel.add(thumbnailPanel);
		
        scrollPane.getViewport().setBackground(background);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.getViewport().add(contentPanel);
        // Each resize recomputes how many thumbnails fit per row and scrolls back to the top.
        addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent event)
			{
				layoutThumbnails(false);
			}
		});
        // Horizontal scrolling is disabled so the grid width always equals the viewport width,
        // which is the width layoutThumbnails divides into columns.
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);   
        blankPanel.setLayout(new BorderLayout());
        blankPanel.setBorder(BorderFactory.createEtchedBorder());
        
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        
        add(scrollPane, BorderLayout.CENTER);
	}
	
    
	private void registerActions()
	{
		popupMenu.addMenuItem(this, GALLERY_SET_COVER);
		popupMenu.addMenuItem(this, GALLERY_ROTATE_LEFT);
		popupMenu.addMenuItem(this, GALLERY_ROTATE_RIGHT);
		popupMenu.addMenuItem(this, GALLERY_DELETE_IMAGE);
	}
	
	
	/**
	 * Commands that need a photo use the first selected item. updateActions disables those
	 * commands whenever nothing is selected.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		String cmd = evt.getActionCommand();
		ArrayList list = getSelectedItems();
		ThumbnailItem item = null;
        
		if (list.size() > 0) {
			item = (ThumbnailItem) list.get(0);
		}
	    
		if (cmd.equals(GALLERY_DELETE_IMAGE.getCommand())) {
			deleteItems(item);
		} else if (cmd.equals(GALLERY_SET_COVER.getCommand())) {
			// The chosen item becomes the cover, so "set cover" is disabled at once. This matches
			// updateActions, which enables it only for an item that is not already the cover.
			setActionEnabled(GALLERY_SET_COVER, false);
			if (activeItem != null) {
				activeItem.setSelected(false);
			}
	    	// Only the filename is stored as the cover. The old cover's highlight is cleared
	    	// first, so at most one thumbnail shows as cover.
	    	album.setCoverImage(item.getCurrentElement().valueOf("filename"));
	    	activeItem = item;
		    item.setSelected(true);
		} else if (cmd.equals(GALLERY_ROTATE_LEFT.getCommand())) {
			// rotateLeft returns only after the worker task has finished, so display() redraws the
			// newly written thumbnail.
			rotateLeft(item);
            item.display();
		} else if (cmd.equals(GALLERY_ROTATE_RIGHT.getCommand())) {
			rotateRight(item);
            item.display();
		} else if (cmd.equals(GALLERY_SELECT_ALL.getCommand())) {
        	setAllSelected(true);
        } else if (cmd.equals(GALLERY_SELECT_NONE.getCommand())) {
        	setAllSelected(false);
        }
		
	}

    
    /**
     * Takes effect only for thumbnails built afterwards, that is, on the next showAlbum.
     */
    public void setThumbSize(Dimension dim)
    {
        thumbSize = dim;
    }
    
    
    /**
     * The array carries indices of photos to show as selected again after the rebuild. Its first
     * entry becomes the range anchor, for example [3, 5] gives anchor 3. A null album clears the
     * panel and disables all actions.
     */
    public void showAlbum(Album newAlbum, boolean reload, final ArrayList<Integer> array) 
    {
        this.anchorIndex = (array.size() > 0) ? array.get(0) : -1;
        
        if (newAlbum == null) {
            thumbnailPanel.removeAll();
            album = null;
            setEditActionsEnabled(false);
            setActionEnabled(GALLERY_SELECT_ALL, false);
            setActionEnabled(GALLERY_SELECT_NONE, false);
            workspace.onMessage("");
            
            validate();
            repaint();
            return;
        }
        
        try {
            // The glass pane blocks input while thumbnails load. The finally block hides it again
            // even when loading throws.
            BGalleryMain.setGlassPaneVisible(true);
            setEditActionsEnabled(false);
            album = newAlbum;
        	int count = album.getPhotoCount();
        	
        	showItemCount(count);

            if (count > 0) {
            	setActionEnabled(GALLERY_SELECT_ALL, true);
            	setActionEnabled(GALLERY_SELECT_NONE, true);
            }

            thumbnailPanel.removeAll();
            // Held for later reorders and deletions, which change this list directly.
            elements = album.getContent().elements();
            
            if (getComponent(0) == scrollPane)
            {
                loadThumbnails(array);
            }
            else
            {
                // The browse view needs a valid position. With no selection it opens at the first
                // photo, if the album has any.
                if (anchorIndex == -1 && album.getPhotoCount() > 0)
                    anchorIndex = 0;
                
                albumEntry.setAlbum(album, anchorIndex);
                updateActions();
            }
        }
        catch (Exception ex)
        {
        	logger.log(Level.SEVERE, "Internal error: unable to display album contents.", ex);
        }
        finally
        {
            BGalleryMain.setGlassPaneVisible(false);
        }
	}
    
    
	/**
	 * foxtrot's Worker.post runs the task off the event thread, keeps dispatching events
	 * meanwhile, and returns once the task is done. contentPanel stays hidden while thumbnails are
	 * added, and layoutThumbnails in the finally block shows it again.
	 */
	private void loadThumbnails(final ArrayList<Integer> array)
	{
		final String currentFileName = album.getCoverImage();
        final AlbumContentPanel owner = this;
        contentPanel.setVisible(false);
		
		try
		{
			Worker.post(new Task()
			{
				public Object run() throws Exception
				{
					for (int i = 0; i < elements.size(); i++)
					{
						Element element = (Element) elements.get(i);
						// The cover is matched by filename, so the thumbnail whose file equals the
						// album's cover name gets the cover flag and becomes activeItem.
						boolean matches = element.valueOf("filename").equals(currentFileName);
						ThumbnailPanel thumb = new ThumbnailPanel(owner, element, album.getFolder(), thumbSize);
						
						if (matches) {
							thumb.setSelected(true);
							activeItem = thumb;
						}
						
                        // indexOf boxes i to an Integer and searches by value, while remove(int)
                        // removes by position. For example, with [2, 4] and i = 2, indexOf returns
                        // 0 and the list becomes [4]. The caller's list is consumed this way.
                        int index = array.indexOf(i);
                        if (index >= 0)
                        {
                            thumb.setSelected2(true);
                            array.remove(index);
                        }
                        
						thumbnailPanel.add(thumb);
					}
					
					return null;
				}
			});
		}
		catch (Exception ex)
		{
			logger.log(Level.SEVERE, "Error during thumbnail load: " + ex.getMessage(), ex);
		}
		finally
		{
            layoutThumbnails(false);
		}
	}
	
	
	public void saveAlbum()
	{
		// Saving is skipped when no album is shown or its folder no longer exists on disk.
		if (album != null && album.getFolder().exists())
			workspace.getGallery().saveAlbum(album);
	}
	
	
	/**
	 * Sizes thumbnailPanel so the FlowLayout wraps into exactly the rows needed. If there are no
	 * thumbnails, the last measured thumbnail size is reused. keepScroll keeps the current scroll
	 * position; false scrolls back to the top.
	 */
	void layoutThumbnails(boolean keepScroll)
	{
		if (thumbnailPanel.getComponentCount() != 0)
		{
			// use first thumb for size reference
			Dimension size = ((ThumbnailPanel) thumbnailPanel.getComponent(0)).getPreferredSize();
			
			// Save size of first thumb.
			thumbWidth  = size.width;
			thumbHeight = size.height;
			
			// A new grip is built on every layout so the drop marker matches the current thumbnail
			// height.
			gripLabel = new GripLabel(thumbHeight);
			dragImage = gripLabel.toImage();
		}
		
        // make content invisible while arranging the layout.
        contentPanel.setVisible(false);
		
		// number of thumbnails
        int tot = thumbnailPanel.getComponentCount();
        // The extent is the visible part of the viewport, which is the width the rows must fit
        // into.
        Dimension vpSize = scrollPane.getViewport().getExtentSize();
		int vpWidth  = vpSize.width;
        int vpHeight = vpSize.height;
		
        // if scroll viewport is not visible yet wait until it's resized.
        if (vpWidth == 0)
            return;
        
		// number of icons per row 
		int perRow = (int) Math.floor((double) vpWidth / (double) thumbWidth);
		// Example: a 700 px viewport and 160 px thumbnails give floor(4.375) = 4 per row. Ten
		// thumbnails then need ceil(2.5) = 3 rows, and with 120 px thumbnails the height is 3 ×
		// 120 + 30 = 390, raised to the viewport height if that is taller.
		int rows = (int) Math.ceil((double) tot / (double) perRow);
		// Reserve 1/4 of a row as extra space on bottom
		int height = thumbHeight * rows + (int) ((double) thumbHeight / 4.0);
        
        // minimum panel height is the viewport height
        if (height < vpHeight) height = vpHeight;
		
		// calculate panel size
		thumbnailPanel.setPreferredSize(new Dimension(vpWidth, height));

        // Make sure the scroll pane is scrolled to the top.
        if (!keepScroll)
            scrollPane.getVerticalScrollBar().setValue(0);
        
        // make content visible again
        contentPanel.setVisible(true);
	}
	
	
    /**
     * The indicator's getIndex holds the side passed from dragOver, so BEFORE (-1) gives offset 0
     * and AFTER (1) gives offset 1. All selected items are removed first and then reinserted in
     * their selection order at the target's new position. Example: A B C D E with B dropped after
     * D: removing B leaves A C D E, D sits at 2, and 2 + 1 = 3 gives A C D B E.
     */
    private void handleDrop(DropTargetDropEvent event)
    {
    	int offset = (dropIndicator.getIndex() == -1) ? 0 : 1;
    	ArrayList list = getSelectedItems();

    	scrollUpTimer.stop();
    	scrollDownTimer.stop();
    	
	    if (dropIndicator.isActive())
	    {
			// drop is allowed.
	    	
            // first remove items from list
            for (Object element : list) {
            	ThumbnailItem item = (ThumbnailItem) element;
                thumbnailPanel.remove((ThumbnailPanel)item); 
                if (!elements.remove(item.getCurrentElement()))
                	logger.log(Level.WARNING, "Problem removing item from source album");
            }
	    	
            // compute target index
	    	int index = indexOfThumbnail(dropIndicator.getTarget()) + offset;
            boolean append = false;

            // Past the end of the list, items are appended instead of inserted, because add(index,
            // ...) would throw for an index larger than the size.
            if (index >= elements.size()) {
            	append = true;
            }
            
            for (Object element : list) {
            	ThumbnailItem item = (ThumbnailItem) element;
            	if (!append) {
            		elements.add(index, ((ThumbnailPanel)item).getCurrentElement());
            		thumbnailPanel.add((ThumbnailPanel)item, index);
            		index++;
            	} else {
            		elements.add(((ThumbnailPanel)item).getCurrentElement());
            		thumbnailPanel.add((ThumbnailPanel)item);            		
            	}
            }
            event.dropComplete(true);
            updateStatus();
	    }
	    else
	    {
	    	event.dropComplete(false);
	    }
    }
    
    
    /**
     * In grid mode, all selected photos are deleted. The item argument is used only to name the
     * file in the prompt when a single photo is selected.
     */
    private void deleteItems(ThumbnailItem item)
    {
		String message = "Multiple files will be permanently deleted from the album.  Continue?";
		
		if (!hasMultipleSelected())
		{
	    	Element element = item.getCurrentElement();
	    	String filename = element.valueOf("filename");
			message = "'" + filename + "' will be permanently deleted from the album.  Continue?";
		}
        
        int choice = JOptionPane.showConfirmDialog(BGalleryMain.frame, message, "Confirm", JOptionPane.YES_NO_OPTION);
        
        if (choice != JOptionPane.YES_OPTION)
        	return;
        
		// Show glass while deletion happens.
        MainFrame.glassPane.setVisible(true);
        
    	// This local boolean hides the album field within this method, so the album object is
    	// reached as this.album from here on.
    	boolean album = (getComponent(0) == scrollPane);
    	boolean success = true;

    	// For each photo, the thumbnail file, scaled image and stored original are deleted in that
    	// order. The later two are attempted only while success is still true, so one failed
    	// delete stops the rest.
    	for (Object element1 : getSelectedItems()) {
    		item = (ThumbnailItem) element1;
    		Element element = item.getCurrentElement();
    		String filename = element.valueOf("filename");
    		
    		elements.remove(element);
    		
    		if (album) {
    			thumbnailPanel.remove((ThumbnailPanel) item);    		
    		}
    		
    		File thumbFile = new File(this.album.getThumbnailsFolder(), filename);
    		if (thumbFile.exists())
    			success = thumbFile.delete();
    		
    		if (success)
    		{
		    	File imageFile = new File(this.album.getImagesFolder(), filename);
		    	if (imageFile.exists())
		    		success = imageFile.delete();
    		}
    		
    		if (success)
    		{
		    	File backupFile = new File(this.album.getOriginalsFolder(), filename);
		    	if (backupFile.exists())
		    		success = backupFile.delete();
    		}
			
    		// Deleting the cover photo clears the album's cover name and the activeItem reference.
    		if (item == activeItem) {
    			this.album.setCoverImage("");
    	    	activeItem = null;
    		}
    	}
    	
        // The grid is re-laid out keeping the scroll position. The browse view instead drops its
        // current photo.
        if (album) {
            layoutThumbnails(true);
        } else {
            albumEntry.removeCurrent();
        }

        try {
            this.album.updateDates(workspace.getTheme().getDateFormat());
        } catch (Exception ex) {        	
        }
    	
		if (!success)
			FileUtils.showError(BGalleryMain.frame, "An error occured while deleting the files");
		
		updateStatus();
    	
    	// After a grid deletion nothing is selected any more, so the edit actions are turned off.
    	if (album)
    		setEditActionsEnabled(false);
    	
		BGalleryMain.setGlassPaneVisible(false);
        validate();
        repaint();
    }
    
    
    /**
     * Renders the photo again with the rotation applied. If the album keeps an original, that
     * original is the source instead of the already scaled copy. A rotation of 90, 180 or 270 maps
     * to a JAI transpose; any other value re-encodes the image unrotated. The scaled image and a
     * thumbnail are written as JPEG files, and the element's aspect and orientation are updated
     * from ImageHelper.
     */
    private void rotateItem(ThumbnailItem item, int rotation) throws Exception {
    	boolean restoreFile = false;
    	TransposeType type = null;
    	Element element = item.getCurrentElement();
    	String filename = element.valueOf("filename");
    	File destFolder = album.getImagesFolder();
    	File sourceFolder = null;
    	RenderedOp image = null;
    	File sourceFile;
    	File destFile = new File(destFolder, filename);
    	
    	if (album.hasOriginal(filename)) {
    		restoreFile = true;
    		sourceFolder = album.getOriginalsFolder();
    		sourceFile = new File(sourceFolder, filename);
    	} else {
        	sourceFile = new File(destFolder, filename);
    	}
    	
    	switch (rotation) {
    	case 90: type = TransposeDescriptor.ROTATE_90; break;
    	case 180: type = TransposeDescriptor.ROTATE_180; break;
    	case 270: type = TransposeDescriptor.ROTATE_270; break;
    	default: break;
    	}
    	
    	// JAI's "fileload" operation reads the image from the given path.
    	image = (RenderedOp) JAI.create("fileload", sourceFile.getAbsolutePath());
    	
    	if (type != null)
    		image = (RenderedOp) JAI.create("Transpose", image, type);
    	
        ConfigManager config = ConfigManager.getInstance();
        float ratio = (float) config.getMaxStdAspectRatio();
    	boolean fitBounds = workspace.getGallery().isCopyOriginals();
        ImageHelper helper = new ImageHelper(workspace.getTheme(), image, ratio, fitBounds);
        
        // The saved image is scaled with the theme-based scale from ImageHelper. The thumbnail is
        // then derived from this scaled image rather than from the source.
        PlanarImage scaledImage = ImageHelper.scaleImage(image, helper.getScale());
        
        // save scaled image
        ImageHelper.saveJpeg(scaledImage, config.getJpegQuality(), destFile);

        // create thumbnail
        PlanarImage thmbImage = ImageHelper.scaleImage(scaledImage, helper.getFitScale());
        File thmbFolder = new File(album.getFolder(), "thmnails");
        ImageHelper.saveJpeg(thmbImage, 85F, new File(thmbFolder, filename));
        
        // set aspect
        element.selectSingleNode("aspect").setText(helper.getLayoutMode());
    	// set orientation
        element.selectSingleNode("orientation").setText(helper.getOrientation());
        
        // Only after both derived files have been written is the original passed to
        // ImageHelper.rotateImage with the same angle.
        if (restoreFile)
        	ImageHelper.rotateImage(sourceFile, rotation);
    }
    
    
    /**
     * A left turn is a 270 degree rotation. Worker.post waits for the task, and an exception
     * thrown inside it comes back out of post, so the error dialog here reports failures from
     * rotateItem.
     */
    private void rotateLeft(final ThumbnailItem item)
    {
    	try
    	{
    		BGalleryMain.setGlassPaneVisible(true);
    		
    		Worker.post(new Task() {
    			public Object run() throws Exception
    			{
    				rotateItem(item, 270);
    				return null;
    			}
    		});
    	}
    	catch (Exception ex)
    	{
    		FileUtils.showError(BGalleryMain.frame, "An error occured while rotating the photo.");
    		ex.printStackTrace();
    	}
    	finally
    	{
    		BGalleryMain.setGlassPaneVisible(false);
    	}
    }
    
    
    /**
     * A right turn is a 90 degree rotation, with the same blocking and error path as rotateLeft.
     */
    private void rotateRight(final ThumbnailItem item)
    {
    	try
    	{
    		BGalleryMain.setGlassPaneVisible(true);

    		Worker.post(new Task() {
    			public Object run() throws Exception
    			{
    				rotateItem(item, 90);
    				return null;
    			}
    		});
    	}
    	catch (Exception ex)
    	{
    		FileUtils.showError(BGalleryMain.frame, "An error occured while rotating the photo.");
    		ex.printStackTrace();
    	}
    	finally
    	{
    		BGalleryMain.setGlassPaneVisible(false);
    	}
    }
    
    
    /**
     * Runs when a drag ends, to return every thumbnail to PLAIN, including those set to DRAG in
     * dragGestureRecognized. The workspace then goes back to the album details.
     */
    private void clearDragStates()
    {
    	Component[] components = thumbnailPanel.getComponents();
    	
    	for (int i = 0; i < components.length; i++) {
    		((ThumbnailPanel) components[i]).setState(ThumbnailItem.ItemState.PLAIN);
    	}
    	
    	workspace.selectAlbumDetails();
    }
    
    
    /**
     * Changes only the user selection flag, not the cover flag, and then refreshes which actions
     * are enabled.
     */
    private void setAllSelected(boolean value)
    {
    	Component[] components = thumbnailPanel.getComponents();
    	
    	for (int i = 0; i < components.length; i++) {
    		((ThumbnailPanel) components[i]).setSelected2(value);
    	}
    	
    	updateActions();
    }
    
    
    private boolean hasMultipleSelected()
    {
    	if (getSelectedItems().size() > 1) {
    		return true;
    	}
    	return false;
    }
    
    
    Album getAlbum()
    {
    	return album;
    }
    
    
    /**
     * Keeps a frame action and its popup menu item enabled or disabled together.
     */
    private void setActionEnabled(ActionSpec action, boolean enabled)
    {
		BGalleryMain.frame.setActionEnabled(action, enabled);
		popupMenu.setItemEnabled(action, enabled);
    }
    
    
    private void setEditActionsEnabled(boolean enabled)
    {
		setActionEnabled(GALLERY_DELETE_IMAGE, enabled);
		setActionEnabled(GALLERY_SET_COVER, enabled);
		setActionEnabled(GALLERY_ROTATE_LEFT, enabled);
		setActionEnabled(GALLERY_ROTATE_RIGHT, enabled);
    }
    
    
    /**
     * Compares by identity and returns -1 when the component is not a thumbnail in the grid.
     */
    private int indexOfThumbnail(Component item)
    {
    	int tot = thumbnailPanel.getComponentCount();
    	
    	for(int i = 0; i < tot; i++)
    		if (item == thumbnailPanel.getComponent(i))
    			return i;
    	
    	return -1;
    }
    
    
    /**
     * Selects an inclusive range in either direction; for example, (7, 3) selects 3 through 7. The
     * anchor moves to fromIndex, which for a shift-click is the clicked thumbnail.
     */
    private void selectRange(int fromIndex, int toIndex)
    {
    	int to = fromIndex > toIndex ? fromIndex : toIndex;
    	int from = fromIndex < toIndex ? fromIndex : toIndex;
		
		Component item;
		ThumbnailPanel item2;

		for(int i = from; i <= to; i++) {
			item = thumbnailPanel.getComponent(i);
			item2 = (ThumbnailPanel) item;
			item2.setSelected2(true);
		}
		
		anchorIndex = fromIndex;
		updateActions();
	}
	
	
	/**
	 * With several photos selected, only delete is offered. With one, "set cover" is offered
	 * unless the photo already is the cover, and the rotate actions only once its image has
	 * loaded. With none, all edit actions are off.
	 */
	void updateActions()
	{
    	ArrayList items = getSelectedItems();
        workspace.closeDetailEditor();
        
    	if (items.size() > 1)
    	{
	    	setActionEnabled(GALLERY_DELETE_IMAGE, true);
	    	setActionEnabled(GALLERY_SET_COVER, false);
	    	setActionEnabled(GALLERY_ROTATE_LEFT, false);
	    	setActionEnabled(GALLERY_ROTATE_RIGHT, false);
    	}
        
        else if (items.size() == 1)
    	{
        	ThumbnailItem item = (ThumbnailItem) items.get(0);
	    	setActionEnabled(GALLERY_DELETE_IMAGE, true);
	    	setActionEnabled(GALLERY_SET_COVER, !item.isSelected());
	    	setActionEnabled(GALLERY_ROTATE_LEFT, item.isLoaded());
	    	setActionEnabled(GALLERY_ROTATE_RIGHT, item.isLoaded());
            
            workspace.selectPhotoDetails();
    	}
        
    	else if (items.size() == 0)
    	{
	    	setEditActionsEnabled(false);
    	}
	}
	
	
	/**
	 * Right-clicking an unselected photo replaces the current selection with it. Right-clicking a
	 * photo that is already selected keeps a multi-selection, so the popup acts on all of the
	 * selected photos.
	 */
	private void showPopup(MouseEvent event)
	{
		Point point = event.getPoint();
		Component component = thumbnailPanel.getComponentAt(point);
		
		if (component != null && component instanceof ThumbnailPanel) {
			ThumbnailPanel item = (ThumbnailPanel) component;
			
			// if other items are selected
			if (getSelectedItems().size() > 0) {
                if (!item.isSelected2()) {
                    setAllSelected(false);
                }
			}
			
			item.setSelected2(true);
	    	updateActions();
			
	    	// The event comes from dragPanel, so the point is converted into the thumbnail's own
	    	// coordinates, and the menu opens 4 px below and to the right of it.
	    	Point pt = SwingUtilities.convertPoint((Component) event.getSource(), event.getPoint(), item);
			popupMenu.show(component, (int) (pt.getX() + 4), (int) (pt.getY() + 4));
		}
	}
	

	/**
	 * In grid mode, returns the selected thumbnails in display order; handleDrop reinserts them in
	 * this order. In browse mode, returns the browse panel when it has photos.
	 */
	ArrayList<ThumbnailItem> getSelectedItems()
	{
		ArrayList<ThumbnailItem> list = new ArrayList<ThumbnailItem>();
		
	    if (getComponent(0) == scrollPane) {
			Component[] components = thumbnailPanel.getComponents();

			for (int i = 0; i < components.length; i++) {
				ThumbnailPanel item = (ThumbnailPanel) components[i];
				if (item.isSelected2()) {
					list.add(item);
				}
			}
	    } else if (albumEntry.hasElements()) {
	    	list.add(albumEntry);
	    }

		return list;
	}
    
    
    /**
     * In browse mode the list always holds exactly one entry, the browse panel's current position.
     */
    private ArrayList<Integer> getSelectedIndices()
    {
        ArrayList<Integer> list = new ArrayList<Integer>();
        
        if (getComponent(0) == scrollPane)
        {
            Component[] components = thumbnailPanel.getComponents();

            for (int i = 0; i < components.length; i++) {
                ThumbnailPanel item = (ThumbnailPanel) components[i];
                if (item.isSelected2())
                    list.add(i);
            }
        }
        else
        {
            list.add(albumEntry.getIndex());
        }

        return list;
    }
	
	
	/**
	 * Only the currently selected thumbnails are searched, and at most the first one with a
	 * matching filename is removed from both the grid and elements.
	 */
	public void removeThumbnail(String filename)
	{
		for (Object element : getSelectedItems()) {
			ThumbnailPanel item = (ThumbnailPanel) element;
			if (item.getCurrentElement().elementText("filename").equals(filename)) {
				if (item == activeItem) {
					album.setCoverImage("");
					activeItem = null;
				}
				thumbnailPanel.remove(item);
				elements.remove(item.getCurrentElement());
				break;
			}	
		}
	}
	
	
	/**
	 * Holds where a dragged group would land and where to paint the grip. A null point means there
	 * is no allowed drop. dragOver passes the side (BEFORE or AFTER) into index and the target's
	 * grid position into offset.
	 */
	class DropIndicator
	{
		final static int BEFORE = -1;
		final static int AFTER  =  1;
		
		private int index  = 0;
		private int offset = 0;
		private Point point = null;
		private ThumbnailPanel target;
		
		int getIndex() {
			return index;
		}
		
		Point getPoint() {
			return point;
		}
		
		/**
		 * A drop is refused when the target or its neighbour on the chosen side is selected.
		 * Example: target at position 4 with AFTER gives 4 + 1 = 5, so the drop is refused if
		 * thumbnail 5 is selected.
		 */
		boolean isDropAllowed() {
			
			if (target == null || target.isSelected2()) return false;
			
			int nIndex = index + offset;
			
			if (nIndex < thumbnailPanel.getComponentCount() && nIndex > -1
			&&(((ThumbnailPanel) thumbnailPanel.getComponent(nIndex)).isSelected2())) {
				return false;
			}
			
			return true;
		}
		
		boolean isActive() {
			return point != null;
		}
		
		void clear() {
			target = null;
			point = null;
		}
		
		Component getTarget() {
			return target;
		}
		
		
		/**
		 * The point is kept only for an allowed drop, so isActive and paintComponent show the
		 * marker only where handleDrop will accept the drop.
		 */
		public void set(ThumbnailPanel panel, int index, Point point, int offset)
		{
			this.target = panel;
			this.index  = index;
			this.offset = offset;
			
			if (isDropAllowed()) {
				this.point = point;
			} else {
				this.point = null;
			}
		}
	}
	
	
	
	
	
	/**
	 * Scrolls by half a thumbnail row per arrow step and a full row per page. It does not track
	 * the viewport size, so the preferred height from layoutThumbnails decides the scroll range.
	 */
	class ScrollablePanel extends JPanel implements Scrollable
	{
		public Dimension getPreferredScrollableViewportSize()
		{
			return getPreferredSize();
		}
		
		
		public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
		{
			return thumbHeight / 2;
		}
		
		
		public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
		{
			return thumbHeight;
		}
		
		
		public boolean getScrollableTracksViewportWidth()
		{
			return false;
		}
		
		
		public boolean getScrollableTracksViewportHeight()
		{
			return false;
		}
	}
	
	
	
	
	/**
	 * Transparent layer over the grid that handles clicks, selection, hover status, starting drags
	 * and accepting drops of thumbnails or files.
	 */
	class DragDropPanel extends JPanel
		implements DragGestureListener, DragSourceListener, DropTargetListener, MouseListener, MouseMotionListener
	{
		private static final long serialVersionUID = 7211942726405592273L;
		/**
		 * Set when a press selects a photo that was not selected before, so that the matching
		 * release does not also run the collapse-to-one logic in mouseReleased.
		 */
		private boolean suppressRelease = false;
		
		
		DragDropPanel()
		{
			setOpaque(false);
			setFocusable(true);
			addMouseMotionListener(this);
			addMouseListener(this);

			try
			{
				// As a drop target it defaults to move, while the gesture recognizer allows both
				// copy and move to start a drag.
				DropTarget dropTarget = new DropTarget(this, this);
				dropTarget.setDefaultActions(DnDConstants.ACTION_MOVE);

				DragSource dragSource = DragSource.getDefaultDragSource();
				dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, this);
				dragSource.addDragSourceListener(this);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		
		/**
		 * Paints the grip over the thumbnails at the indicator point, but only while an allowed
		 * drop is under the cursor.
		 */
		public void paintComponent(Graphics graphics)
		{
			super.paintComponent(graphics);
			
			Point point = dropIndicator.getPoint();
			if (point != null)
				graphics.drawImage(dragImage, (int) point.x, (int) point.y, null);
		}
		
		
		public void mouseClicked(MouseEvent event)
		{
			// Double-clicking a thumbnail switches the workspace to the album view.
			if (event.getClickCount() == 2)
			{
				Point point = event.getPoint();
				Component component = thumbnailPanel.getComponentAt(point);

				if (component != null && component instanceof ThumbnailPanel) {
					workspace.selectAlbumView();
				}
			}
		}
		
		
		/**
		 * A multi-select click toggles one photo and makes it the anchor. A shift-click reselects
		 * from the anchor to the clicked photo. A plain press on an unselected photo selects only
		 * that photo. A plain press on an already selected photo changes nothing yet, so a drag
		 * can carry the whole selection. Pressing empty space clears the anchor.
		 */
		public void mousePressed(MouseEvent event)
		{
			if (event.isPopupTrigger()) {
				showPopup(event);
				return;
			}
			
			if (event.getButton() != MouseEvent.BUTTON1) {
				return;
			}

			boolean multipleTrigger = FileUtils.isMultiSelectDown(event);
			boolean rangeTrigger = event.isShiftDown();
			Point point = event.getPoint();
			Component component = thumbnailPanel.getComponentAt(point);
			
			if (component != null && component instanceof ThumbnailPanel) {
				ThumbnailPanel item = (ThumbnailPanel) component;
				int index = indexOfThumbnail(item);
				
				if (multipleTrigger) {
					item.setSelected2(!item.isSelected2());
	                updateActions();
					anchorIndex = index;
				} else if (rangeTrigger) {
					setAllSelected(false);
					
					if (anchorIndex == -1) {
						item.setSelected2(true);
			            updateActions();
						anchorIndex = index;
					} else {
						selectRange(index, anchorIndex);
					}
				} else if (!item.isSelected2()) {
					setAllSelected(false);
					selectRange(index, index);
					suppressRelease = true;
				}
			} else {
                workspace.closeDetailEditor();
                workspace.selectAlbumDetails();
				anchorIndex = -1;
			}
		}
		
		
		/**
		 * A plain click on an already selected photo collapses the selection to that photo on
		 * release, when it is clear no drag started. suppressRelease skips this step once after a
		 * press that had just made the selection.
		 */
		public void mouseReleased(MouseEvent event)
		{
			if (event.isPopupTrigger()) {
				showPopup(event);
				return;
			}
			
			boolean multipleTrigger = FileUtils.isMultiSelectDown(event);
			boolean rangeTrigger = event.isShiftDown();
			Point point = event.getPoint();
			Component component = thumbnailPanel.getComponentAt(point);
			
			if (component != null && component instanceof ThumbnailPanel) {
				ThumbnailPanel item = (ThumbnailPanel) component;
				
				if (!rangeTrigger && !multipleTrigger && item.isSelected2() && !suppressRelease) {
					setAllSelected(false);
					item.setSelected2(true);
                    updateActions();
				} else if (suppressRelease) {
					suppressRelease = false;
				}
			}
		}
		
		
		public void mouseEntered(MouseEvent event)
		{
		}
		
		
		/**
		 * Puts the album item count back in the status line in place of a hovered filename.
		 */
		public void mouseExited(MouseEvent event)
		{
            updateStatus();
            repaint();
		}
		
		
		public void mouseDragged(MouseEvent event)
		{
		}
		
		
		/**
		 * Shows the hovered photo's filename in the status line, or the item count when the
		 * pointer is over empty space.
		 */
		public void mouseMoved(MouseEvent event)
		{
			Point point = event.getPoint();
			Component component = thumbnailPanel.getComponentAt(point);
			
			if (component instanceof ThumbnailPanel)
			{
				ThumbnailPanel item = (ThumbnailPanel) component;
				workspace.onMessage(item.getCurrentElement().valueOf("filename"));
			}
			else
			{
                updateStatus();
			}
            
            repaint();
		}
		
		
		// DragGestureListener
		public void dragGestureRecognized(DragGestureEvent event) {
			
			ArrayList list = getSelectedItems();
	    	
	    	if (list.size() == 0) {
	    		return;
	    	}
			
	    	Vector vector = new Vector(list.size());
	    	
	    	for (Object o : list) {
	    		ThumbnailItem item = (ThumbnailItem) o;
	    		vector.addElement(((ThumbnailPanel)item).getProperties());
	    	}
			
	    	BufferedImage firstImage = ((ThumbnailPanel)list.get(0)).getImage();
	    	// This local image hides the dragImage field. It is used only as the cursor image and
	    	// leaves the grip untouched.
	    	BufferedImage dragImage = new BufferedImage(thumbWidth, thumbHeight, BufferedImage.TYPE_INT_ARGB_PRE);
	    	Graphics2D g2 = dragImage.createGraphics();
	    	Composite comp = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f);

	    	g2.setComposite(comp);
	    	g2.drawImage(firstImage, 0, 0, null);
	    	
	    	
	        Font font = new Font("Dialog", Font.BOLD, 10);
	        g2.setFont(font);

			RenderingHints hints;
			hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			hints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2.addRenderingHints(hints);
			
			GlyphVector vector2 = font.createGlyphVector(g2.getFontRenderContext(), ""+ list.size());
	        Rectangle2D rect = vector2.getVisualBounds();
	        double strW = rect.getWidth();
	        double strH = rect.getHeight();
	        // The badge circle is 8 px wider than the larger side of the text. Example: text
	        // bounds of 6 × 8 give a diameter of 16 and a radius of 8, so the text starts at x = 8
	        // − 3 = 5 with its baseline at y = 8 + 4 = 12.
	        double diameter = (strW > strH ? strW : strH) + 8;
	        double r = diameter / 2;
	        int x = (int) ((double) r - strW / 2);
	        int y = (int) ((double) r + strH / 2);
	        
	    	
	        g2.setColor(Color.RED);
	        g2.fillOval(0, 0, (int) diameter, (int) diameter);
	        g2.setColor(Color.WHITE);
	    	g2.drawString(""+ list.size(), x, y);
	    	
	    	// A negative offset of half the thumbnail size puts the cursor at the centre of the
	    	// drag image.
	    	Point point = new Point(-1 * (thumbSize.width / 2), -1 * (thumbSize.height / 2));
	    	
	    	event.startDrag(null, dragImage, point, new TileTransferable(vector), this);
	    	
            updateStatus();
            
	    	// Put items in DRAG state.
	    	for (Object o : list) {
	    		ThumbnailItem item = (ThumbnailItem) o;
	    		((ThumbnailPanel)item).setState(ThumbnailItem.ItemState.DRAG);
	    	}
		}
		
		
		// dropTargetListener
		public void dragEnter(DropTargetDragEvent dtde)
		{
		}
		
		
		/**
		 * Accepts move drags of thumbnails or file lists. File lists are accepted with no drop
		 * position. For thumbnails, it finds the photo under the cursor, chooses a side from which
		 * half of it the cursor is over, and places the drop indicator. It also starts or stops
		 * auto-scroll when the cursor is within 30 px of the viewport's top or bottom edge.
		 */
		public void dragOver(DropTargetDragEvent event)
		{

	    	if (event.getDropAction() == DnDConstants.ACTION_MOVE &&
	    		(event.isDataFlavorSupported(TileTransferable.TILE_FLAVOR) || 
	    		 event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)))
	    	{
	    		// Only the first offered flavor is checked to decide whether the drag is a file
	    		// list from outside.
	    		if (event.getCurrentDataFlavors()[0].equals(DataFlavor.javaFileListFlavor))
	    		{
	    			dropIndicator.clear();
	    			event.acceptDrag(event.getDropAction());
		    		repaint();
	    			return;
	    		}
	    		
		    	Point point = event.getLocation();
		    	Component component;
	    		ThumbnailPanel item = null;
		    	
	    		// get item under the drop location
		    	component = thumbnailPanel.getComponentAt(point);
		    	
		    	if (component instanceof ThumbnailPanel) {
		    		// if point directly over the item.
		    		item = (ThumbnailPanel) component;
		    	} else {
	    			// In the empty space at the end of a row, the search walks left in 10 px
	    			// steps, up to 200 steps (2000 px), to find the row's last thumbnail. The
	    			// search moves point itself, and that shifted point is what the side and
	    			// scroll checks below use.
	    			int max = 200;
	    			int z = 0;
		    		// else try to locate item on the left(no items under the drag)
	    			while (item == null && z < max) {
	    				z++;
	    				point.x -= 10;
		    			// check the background (no components under the cursor) for a thumb
	    				component = thumbnailPanel.getComponentAt(point);
		    			if (component instanceof ThumbnailPanel) {
		    				item = (ThumbnailPanel) component;
		    				break;
		    			}
	    			}
	    			
	    			// If no thumbnail is found, the method returns without accepting or rejecting
	    			// this drag event, and the indicator keeps its previous state.
	    			if (item == null) {
	    				return;
	    			}
		    	}
		    	
		    	int side = DropIndicator.BEFORE;
		    	int index = indexOfThumbnail(item);
		    	
	    		// check mouse position left/right
		    	Point itemPoint = SwingUtilities.convertPoint(this, point, item);
				
		    	int xpos = -4;
				// right half of item
		    	if (itemPoint.x > (thumbWidth / 2)) {
			    	xpos = thumbWidth - 4;
			    	side = DropIndicator.AFTER;
				// left half of item
				} else {
			    	xpos = -4;
			    	side = DropIndicator.BEFORE;
				}

				Point indicatorPoint = SwingUtilities.convertPoint(item, xpos, 0, dragPanel);
				dropIndicator.set(item, side, indicatorPoint, index);
		    	repaint();
		    	
		    	JViewport vp = scrollPane.getViewport();
	    		Point vpPoint = SwingUtilities.convertPoint(this, point, vp);

	    		int width = vp.getWidth();
	    		int height = vp.getHeight();
	    		
		    	if (vpPoint.x > 1 && vpPoint.x < width && vpPoint.y < 30)
		    	{
		    		scrollDownTimer.stop();
		    		
		    		if (!scrollUpTimer.isRunning())
		    			scrollUpTimer.start();
		    	}
		    	else if (vpPoint.x > 1 && vpPoint.x < width && vpPoint.y > height - 30)
		    	{
		    		scrollUpTimer.stop();
		    		
		    		if (!scrollDownTimer.isRunning())
		    			scrollDownTimer.start();
		    	}
		    	else 
		    	{
		    		scrollUpTimer.stop();
		    		scrollDownTimer.stop();
		    	}
	    	}
	    	else 
	    	{
	    		dropIndicator.clear();
				repaint();
				event.rejectDrag();
	    	}
		}
		
		
		public void dropActionChanged(DropTargetDragEvent dtde)
		{
		}
		
		
		/**
		 * Leaving the panel clears the drop indicator, so a later drop outside a valid spot is
		 * rejected by handleDrop.
		 */
		public void dragExit(DropTargetEvent dte)
		{
			dropIndicator.clear();
			thumbnailPanel.repaint();
		}
		
		
		/**
		 * The drop is accepted before the data is read. Thumbnail moves go to handleDrop. A file
		 * list is filtered to existing plain files that ConfigManager recognises as a known type.
		 * The import runs later through invokeLater, after this drop has completed, and is told
		 * whether no album is currently shown.
		 */
		public void drop(DropTargetDropEvent event)
		{
			event.acceptDrop(event.getDropAction());
			Transferable transferable = event.getTransferable();
			
			try {
				if (transferable.isDataFlavorSupported(TileTransferable.TILE_FLAVOR)) {
					handleDrop(event);
				} else {
					List list = (List) transferable.getTransferData(DataFlavor.javaFileListFlavor);
					final ArrayList<File> files = new ArrayList<File>();
					ConfigManager config = ConfigManager.getInstance();
					
					for (Object o : list) {
						File file = (File) o;
						if (!file.exists() || file.isDirectory())
							continue;
						if (config.getFileType(file.getName()) == null)
							continue;
						files.add(file);
					}

					event.dropComplete(true);
					
					SwingUtilities.invokeLater(new Runnable() {
						public void run()
						{
							BGalleryMain.frame.importPhotos(files, album == null);
						}
					});
				}
			}
			catch (Exception ex)
			{
				event.dropComplete(false);
				logger.log(Level.SEVERE, "An error occured during the drag/drop operation.", ex);
			}
		}
		
		
		// DragSourceListener
		public void dragEnter(DragSourceDragEvent dsde)
		{
		}


		public void dragOver(DragSourceDragEvent dsde)
		{
		}
		
		
		public void dropActionChanged(DragSourceDragEvent dsde)
		{
		}
		
		
		public void dragExit(DragSourceEvent dse)
		{
		}
		
		
		/**
		 * Runs for the drag source whether or not the drop succeeded. It clears the DRAG states,
		 * resets the indicator and re-lays out the grid while keeping the scroll position.
		 */
		public void dragDropEnd(DragSourceDropEvent dsde)
		{
			clearDragStates();
			dropIndicator = new DropIndicator();
			layoutThumbnails(true);
            updateStatus();
		}
	}
	
	
	
	
	
	
	
	/**
	 * Timer action that scrolls by one thumbnail height per tick, held at 0 or the scroll bar
	 * maximum.
	 */
	class ScrollAction extends AbstractAction
	{
		final static int UP = 0;
		final static int DOWN = 1;
		
		private JScrollBar scrollBar;
		private int direction;
		
		
		ScrollAction(int direction)
		{
			scrollBar = scrollPane.getVerticalScrollBar();
			this.direction = direction;
		}
		
		
		public void actionPerformed(ActionEvent evt) {
			
			if (direction == UP) {
				int pos = scrollBar.getValue() - thumbHeight;
				if (pos < 0)
					pos = 0;
				scrollBar.setValue(pos);
			}
			else if (direction == DOWN)
			{
				int val = scrollBar.getValue();
				int max = scrollBar.getMaximum();
				
				int pos = val + thumbHeight;
				if (pos > max) {
					pos = max;
				}
				
				scrollBar.setValue(pos);
			}
		}
	}


	/**
	 * Shows the album's photo count in the status line, or does nothing when no album is shown.
	 */
	void updateStatus() {
        if (album != null)
            showItemCount(album.getPhotoCount());
	}
    
    
    private void showItemCount(int count)
    {
        workspace.onMessage(count + " item(s) in album");
    }


	public void reset() {
	}


	/**
	 * The selected indices are read before the children are swapped, because getSelectedIndices
	 * depends on which view is showing. The small and large commands return to the grid with a new
	 * thumbnail size; any other command shows the browse view. Only forceRefresh rebuilds through
	 * showAlbum, so without it a size change waits for the next showAlbum.
	 */
	public void switchView(String eventCmd, boolean forceRefresh) {
		
		ArrayList<Integer> indexList = getSelectedIndices();
		
		if (eventCmd.equals(GALLERY_VIEW_SMALL.getCommand())) {
			if (getComponent(0) != scrollPane) {
				removeAll();
				add(scrollPane, BorderLayout.CENTER);
			}
			
			setThumbSize(DEFAULT_THUMBNAIL_SIZE);
		} else if (eventCmd.equals(GALLERY_VIEW_LARGE.getCommand())) {
			if (getComponent(0) != scrollPane) {
				removeAll();
				add(scrollPane, BorderLayout.CENTER);
			}
			
			setThumbSize(LARGE_THUMBNAIL_SIZE);
		} else {
			if (getComponent(0) != albumEntry) {
				removeAll();
				add(albumEntry, BorderLayout.CENTER);
			}
		}
        
        if (forceRefresh) {
            validate();
            repaint();
            showAlbum(album, true, indexList);
        }	
	}
}
