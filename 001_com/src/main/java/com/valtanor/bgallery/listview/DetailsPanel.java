/*
 * Fills a two-column property table with facts about one media file each time showFile is called;
 * the table sits in a borderless scroll pane. Each call builds a new vector of name/value rows and
 * hands it to the table in one setRows call, so no row from the previously shown file remains. The
 * abridged flag, set beforehand, picks between a short set (name, size, modified date, image size,
 * date taken) and a full one adding type, folder and the EXIF tags the file carries.
 */
package com.valtanor.bgallery.listview;

import com.valtanor.bgallery.details.PropertyTable;
import com.valtanor.bgallery.html.VelocityDate;
import com.valtanor.bgallery.image.ExifData;
import com.valtanor.bgallery.listview.media.ImageFile;
import com.valtanor.bgallery.listview.media.MediaFile;
import com.valtanor.swing.ComponentFactory;
import com.valtanor.util.FileUtils;

import java.awt.BorderLayout;
import java.util.Date;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Shows the details of the file selected in the Import workspace: name, size, dates,
 * image size and, for a JPEG, its EXIF fields. Abridged, only the main details are shown.
 */
public class DetailsPanel extends JPanel
{
    private PropertyTable table = new PropertyTable();
    private boolean abridged = false;

    public DetailsPanel()
    {
        super(new BorderLayout());
        JScrollPane scrollPane = ComponentFactory.borderlessScrollPane(table);
        // Gives the viewport the table's background, so the empty area below the last row matches
        // the table.
        scrollPane.getViewport().setBackground(table.getBackground());
        add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Sets whether only the main details are shown, from the next file shown on.
     */
    public void setAbridged(boolean abridged)
    {
        this.abridged = abridged;
    }

    public void showFile(MediaFile file)
    {
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        // Read in both modes: abridged uses only the original date, the full view lists tags.
        ExifData exif = new ExifData(file);

        addRow(rows, "Filename", file.getName());

        if(!abridged) {
            addRow(rows, "Type", file.getMediaType());
            addRow(rows, "Folder", file.getParent());
        }

        addRow(rows, "File Size", FileUtils.formatSize(file.length()));
        addRow(rows, "Date Modified", new VelocityDate(file.lastModified(), "M/d/yyyy", "h:mm a"));

        if(file instanceof ImageFile) {
            String size = readImageSize(file);

            // A file no ImageIO reader handles gets no "Image Size" row at all, rather than an
            // empty one.
            if(size != null) {
                addRow(rows, "Image Size", size);
            }
        }

        if(abridged) {
            Date taken = exif.getDateTimeOriginal();

            if(taken != null) {
                addRow(rows, "Date Taken", new VelocityDate(taken.getTime(), "M/d/yyyy", "h:mm a"));
            }
        }
        else if(exif.hasData()) {
            // Rows follow the order of interestingTags, and only tags present in this file are
            // listed.
            for(int field : ExifData.interestingTags) {
                if(exif.hasTag(field)) {
                    addRow(rows, exif.getTagName(field), exif.getTagDescription(field));
                }
            }
        }

        table.setRows(rows);
    }

    public void clear()
    {
        table.setRows(new Vector<Vector<Object>>());
    }

    /**
     * Each row holds exactly two cells, name then value, matching the table's two columns.
     */
    private void addRow(Vector<Vector<Object>> rows, String name, Object value)
    {
        Vector<Object> row = new Vector<Object>(2);
        row.addElement(name);
        row.addElement(value);
        rows.addElement(row);
    }

    /**
     * Returns "width x height" of an image, read from its header, or null if no reader knows it.
     */
    private String readImageSize(MediaFile file)
    {
        try(ImageInputStream in = ImageIO.createImageInputStream(file)) {
            // next() throws when no reader matches the stream; the catch below turns that, like
            // any read failure, into null.
            ImageReader reader = ImageIO.getImageReaders(in).next();
            reader.setInput(in);
            // Index 0 is the first image in the file, giving for example "1600 x 1200".
            String size = reader.getWidth(0) + " x " + reader.getHeight(0);
            reader.dispose();
            return size;
        }
        catch(Exception e) {
            return null;
        }
    }
}
