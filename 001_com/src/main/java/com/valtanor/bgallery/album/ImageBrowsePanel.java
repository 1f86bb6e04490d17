package com.valtanor.bgallery.album;

import com.valtanor.bgallery.Album;
import com.valtanor.bgallery.BGalleryMain;
import com.valtanor.bgallery.ConfigManager;
import com.sun.media.jai.codec.FileSeekableStream;
import com.valtanor.ui.imageloader.PlaceholderThumbnail;
import com.valtanor.ui.viewer.ImageViewPanel;
import com.valtanor.ui.viewer.NavigationListener;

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

/**
 * Panel for browsing through images in an album
 */
public class ImageBrowsePanel extends JPanel implements NavigationListener, ThumbnailItem {

    // the viewer that renders the photo
    private ImageViewPanel viewer = null;
    
    // the album that's currently being browsed
    private Album album = null;
    
    // the image content
    private List elements = null;
    
    // the current index in the elements vector
    // this can be -1 if there are no content elements
    private int index = 0;
    
    private AlbumContentPanel host = null;
    
    private ConfigManager mediaTypes = ConfigManager.getInstance();
    
    // overlap this component with the viewer
    private JLabel coverLabel = new JLabel("<album cover>");
    
    private ItemState state = null;
    private boolean selected = false;
    private boolean loaded = false;
    
    private static Logger LOG = Logger.getLogger("ImageBrowsePanel");
    
    public ImageBrowsePanel(AlbumContentPanel host) {
        super(new BorderLayout());
        
        this.host = host;
        
        buildUi();
    }
    
    private void buildUi() {
        
        // Stays hidden until display finds that the current image is the album cover.
        coverLabel.setVisible(false);
        
        viewer = new ImageViewPanel (new JComponent[] {
            coverLabel
        });
        
        this.viewer.setListener(this);
        
        add(viewer, BorderLayout.CENTER);
    }
    
    /* (non-Javadoc)
     * @see NavigationListener#previous()
     */
    public void previous() {
        
        // An empty list sets index -1, which display treats as no image. From index 0 this wraps
        // to the last element.
        if (elements.size() == 0) {
            index = -1;
            
        } else if (index == 0) {
            index = elements.size() - 1;
        } else {
            index--;
        }
        
        display();
    }

    /* (non-Javadoc)
     * @see NavigationListener#next()
     */
    public void next() {

        if (elements.size() == 0) {
            index = -1;
            
        } else if (index == elements.size() - 1) {
            index = 0;
        } else {
            index++;
        }
        
        display();
    }

    public void display() {
        
        // show an overlay against the main frame
        BGalleryMain.setGlassPaneVisible(true);
        
        if (index < 0) {
            // no image to show
            viewer.clearImage();
            setSelected(false);
            viewer.setLabel("<no image>");
        
        } else {
            
            // Each element needs a "filename" child naming a file of the album.
            Element imageElement = (Element)elements.get(index);
            String imageName = imageElement.elementText("filename");
            
            // find the current photo and attempt to show the selected state
            if (imageName.equals(album.getCoverImage())) {
                setSelected(true);
            
            } else {
                setSelected(false);
            }

            // Set once any image has been displayed; nothing here resets it.
            loaded = true;

            File imageFile = album.getPhotoFile(imageName);

            // Files not typed "image" are shown as a 500x500 placeholder at natural size. Only
            // real images are decoded by JAI and fitted to the window.
            if (!mediaTypes.getFileType(imageName)
                    .equals("image")) {
                
                viewer.setFitToWindow(false);

                RenderedOp image =
                        JAI.create("AWTImage",
                                new PlaceholderThumbnail(
                                imageFile, 500, 500).getImage());

                viewer.setSource(image, imageFile);
                viewer.setLabel(imageFile.getName());
                viewer.repaint();

            } else {
                
                viewer.setFitToWindow(true);
                
                FileSeekableStream ss = null;
                
                try {
                    // create a stream of the image file
                    ss = new FileSeekableStream(imageFile);
                    
                    // start with full image

                    RenderedOp image =
                            JAI.create("stream", ss);

                    viewer.setSource(image, null);

                    
                    viewer.setLabel(imageFile.getName());
                    viewer.repaint();
                    
                    // must be closed
                    ss.close();
                    
                } catch (IOException e) {
                    LOG.log(Level.SEVERE, 
                            "Unable to load image: " + imageFile.getPath(), e);
                }
            }
            
            // force button enabling now
            host.updateActions();
        }
        
        // hide the glass pane
        BGalleryMain.setGlassPaneVisible(false);
    }

    /**
     * Set the album to display.
     * 
     * @param album
     * @param index the index of the image to begin displaying
     */
    public void setAlbum(Album album, int index) {
        // set the content of the album to the content vector
        this.album = album;
        this.elements = this.album.getContent().elements();
        this.index = index;
        
        display();
    }
    
    /**
     * @return the index of the current image
     */
    public int getIndex() {
        return index;
    }
    
    public Element getCurrentElement() {
        
        // Null when nothing is shown (index -1) or index is past the end.
        if (index < 0 || index > elements.size() - 1) {
            return null;
            
        } else {
            return (Element)elements.get(index);
        }
    }
    
    public boolean isLoaded() {
        return loaded;
    }

    public ThumbnailItem.ItemState getState() {
        return state;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {

        this.selected = selected;
        coverLabel.setVisible(this.selected);
    }
    
    /**
     * state is never assigned, so getState always returns null.
     */
    public void setState(ItemState state) {
        // no state is relevant for this class
    }
    
    public void removeCurrent() {
        
        // After removal the index points at the following element. Removing the last element wraps
        // to the first, and emptying the list sets -1.
        elements.remove(index);
        
        if (index > elements.size() - 1) {
            index = elements.size() == 0 ? -1 : 0;
        }
        
        display();
    }
    
    public boolean hasElements() {
        return elements.size() > 0;
    }
}
