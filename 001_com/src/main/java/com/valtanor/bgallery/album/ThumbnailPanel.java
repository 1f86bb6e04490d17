/*
 * Shows one album entry as a thumbnail tile, built from an XML element whose filename child names
 * a file in the directory's thmnails folder. display picks what to load by file type: the image
 * itself, a ready-made still for a video when one exists, or otherwise a placeholder, and it
 * records whether a real picture was loaded. Two separate flags drive the border. selected, set by
 * setSelected2, also recolours the caption and moves focus, while marked, set through setSelected,
 * shows a green border only while the tile is in the plain state.
 */
package com.valtanor.bgallery.album;

import com.valtanor.util.FileUtils;
import com.valtanor.bgallery.ConfigManager;
import com.valtanor.ui.imageloader.ImageThumbnailLoader;
import com.valtanor.ui.imageloader.PlaceholderThumbnail;
import com.valtanor.ui.imageloader.ThumbnailView;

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

public class ThumbnailPanel extends JPanel implements ThumbnailItem
{
    private JLabel captionLabel = null;

    private ThumbnailView thumbnailView;

    /**
     * Owning panel; it gets focus back when this tile is deselected.
     */
    private AlbumContentPanel album;

    private Element entry;

    private File dir;

    private boolean selected = false;

    /**
     * True only when an actual image was loaded rather than a placeholder; reported by isLoaded.
     */
    private boolean thumbReady = false;

    private Dimension size;

    /**
     * Result of the file-name check made once in the constructor.
     */
    private boolean valid = false;

    private String fileName = null;

    /**
     * Current border state; display sets it to PLAIN, so it is not null after construction.
     */
    private ItemState state = null;

    /**
     * Set through the ThumbnailItem setSelected method; kept separate from selected.
     */
    private boolean marked = false;

    private static Color bgColor = UIManager.getColor("BGallery.background");

    /**
     * Every border takes 7 pixels per side: 6 of matte plus a 1-pixel line here, and 4 of matte
     * plus a 3-pixel line for the others, so changing state never resizes the tile.
     */
    private static Border plainBorder = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(6, 6, 6, 6, bgColor),
                                                                           BorderFactory.createLineBorder(bgColor.darker()));

    private static Border markedBorder = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(4, 4, 4, 4, bgColor),
                                                                            BorderFactory.createLineBorder(Color.GREEN, 3));

    private static Border selectedBorder = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(4, 4, 4, 4, bgColor),
                                                                              BorderFactory.createLineBorder(Color.BLUE, 3));

    private static Border dragBorder = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(4, 4, 4, 4, bgColor),
                                                                          BorderFactory.createLineBorder(Color.RED, 3));

    public ThumbnailPanel(AlbumContentPanel album, final Element entry, File dir, Dimension size)
    {
        super();
        this.album = album;
        this.entry = entry;
        this.dir = dir;
        this.size = size;
        this.fileName = entry.valueOf("filename");
        // Both fields must be set before display, which builds its paths from fileName.
        this.valid = FileUtils.isValidFileName(fileName);
        buildUi();
        display();
    }

    private void buildUi()
    {
        setLayout(new BorderLayout());
        setBackground(bgColor);
        setOpaque(true);

        captionLabel = new JLabel()
        {
            @Override
            public Dimension getPreferredSize()
            {
                // Caption width follows the thumbnail width so long names do not widen the tile;
                // the height stays the label's own.
                return new Dimension(size.width, super.getPreferredSize().height);
            }
        };

        captionLabel.setText("xxxxxxxxxxx");

        thumbnailView = new ThumbnailView();
        // display sets force-scaling again on each call, because placeholders turn it off.
        thumbnailView.setForceScale(true);
        thumbnailView.setPreferredSize(size);
        thumbnailView.setBackground(UIManager.getColor("BGallery.background"));
        add(thumbnailView, BorderLayout.CENTER);

        captionLabel.setFont(new java.awt.Font("Dialog", 0, 10));
        captionLabel.setHorizontalAlignment(SwingConstants.CENTER);
        captionLabel.setBackground(bgColor);
        captionLabel.setOpaque(true);
        captionLabel.setBorder(BorderFactory.createEmptyBorder(2, 1, 2, 1));
    }

    @Override
    public void display()
    {
        // Thumbnails live in a thmnails subfolder of dir under the entry's file name, and the type
        // is looked up from that name.
        File thumbDir = new File(dir, "thmnails");

        File entryFile = new File(thumbDir, fileName);

        String type = ConfigManager.getInstance().getFileType(entryFile.getName());

        if (type.equals("image"))
        {
            // For images the file in the thumbnail folder is itself the thumbnail, so it counts as
            // ready at once.
            thumbReady = true;
            thumbnailView.setForceScale(true);

            thumbnailView.loadImage(new ImageThumbnailLoader(entryFile));
        }
        else if (type.equals("video"))
        {
            thumbReady = false;

            // Videos need a separate still whose name FileUtils derives from the video name;
            // without it, a placeholder of the tile size is shown and the tile stays not ready.
            String thumbName = FileUtils.getThumbnailName(entryFile.getName());

            File thumbFile = new File(thumbDir, thumbName);

            if (thumbFile.exists())
            {
                thumbnailView.setForceScale(true);
                thumbnailView.loadImage(new ImageThumbnailLoader(thumbFile));
                thumbReady = true;
            }
            else
            {
                thumbnailView.setForceScale(false);
                thumbnailView.loadImage(new PlaceholderThumbnail(entryFile, size.width, size.height));
            }
        }
        else
        {
            thumbReady = false;
            thumbnailView.setForceScale(false);
            thumbnailView.loadImage(new PlaceholderThumbnail(entryFile, size.width, size.height));
        }

        captionLabel.setText(fileName);
        captionLabel.setToolTipText(fileName);

        // Resets the border to PLAIN and keeps the marked flag.
        setState(ItemState.PLAIN);
    }

    @Override
    public Element getCurrentElement()
    {
        return entry;
    }

    public File getDir()
    {
        return dir;
    }

    BufferedImage getImage()
    {
        return thumbnailView.getBuffer();
    }

    /**
     * Turning selection on takes focus for this tile; turning it off hands focus to the album
     * panel.
     */
    void setSelected2(boolean selected)
    {
        this.selected = selected;

        if (this.selected)
        {
            captionLabel.setBackground(UIManager.getColor("Table.selectionBackground"));
            captionLabel.setForeground(UIManager.getColor("Table.selectionForeground"));
            setState(ItemState.SELECTED);
            requestFocus();
        }
        else
        {
            captionLabel.setBackground(bgColor);
            captionLabel.setForeground(Color.BLACK);
            setState(ItemState.PLAIN);
            album.requestFocus();
        }
    }

    public boolean isSelected2()
    {
        return selected;
    }

    @Override
    public boolean isLoaded()
    {
        return thumbReady;
    }

    public Hashtable getProperties()
    {
        // Carries the element under ELEMENT and the directory under DIR.
        Hashtable hashtable = new Hashtable(5);
        hashtable.put("ELEMENT", entry);
        hashtable.put("DIR", dir);

        return hashtable;
    }

    public boolean hasValidFileName()
    {
        return valid;
    }

    @Override
    public void setState(ItemState _state)
    {
        this.state = _state;

        // PLAIN is the only state that shows marked; the DRAG and SELECTED borders hide it until
        // the tile returns to PLAIN.
        switch (this.state)
        {
            case PLAIN:
                if (marked)
                {
                    setBorder(markedBorder);
                }
                else
                {
                    setBorder(plainBorder);
                }
                break;
            case DRAG:
                setBorder(dragBorder);
                break;
            case SELECTED:
                setBorder(selectedBorder);
                break;
        }
    }

    @Override
    public ItemState getState()
    {
        return state;
    }

    @Override
    public void setSelected(boolean selected)
    {
        // Reapplying the current state redraws the border, so a change in marked shows at once
        // while the tile is plain.
        this.marked = selected;
        setState(state);
    }

    @Override
    public boolean isSelected()
    {
        return marked;
    }
}
