/*
 * Base for the settings sections. init builds the preview view, loadPreview fills it from an image
 * bundled on the classpath, and each subclass implements apply to write its controls into the
 * bound ThemeDef.
 */
package com.valtanor.bgallery.settings;

import com.valtanor.bgallery.html.ThemeDef;
import com.valtanor.ui.imageloader.ImageThumbnailLoader;
import com.valtanor.ui.imageloader.ThumbnailView;

import java.awt.Dimension;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public abstract class SettingsPanel extends JPanel
{
    /**
     * Null until init runs, so subclasses call super.init before adding it or calling loadPreview.
     */
    protected ThumbnailView preview = null;
    protected ThemeDef page = null;

    protected void init()
    {
        preview = new ThumbnailView();
        preview.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));
        preview.setPreferredSize(new Dimension(109,92));
    }

    protected void loadPreview(String image)
    {
        // The path is absolute on the classpath, so the image is looked up under the html/image
        // package whatever this class's package is.
        final String path = "/com/valtanor/bgallery/html/image/" + image;
        URL url = SettingsPanel.class.getResource(path);
        preview.loadImage(new ImageThumbnailLoader(url));
    }

    public abstract void apply();
}
