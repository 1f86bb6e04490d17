/*
 * Read-only settings section for the media page. It shows the media template and preview for the
 * current thumbnail style. bindPage and GalleryOptionsPanel.updateTemplates both go through
 * updateTemplate, and apply stores nothing.
 */
package com.valtanor.bgallery.settings;

import com.valtanor.bgallery.html.ThemeDef;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class MediaPanel extends SettingsPanel {

    private JLabel templateLabel = new JLabel();
    /**
     * Holds the bound page; this class does not set the inherited page field.
     */
    private ThemeDef page3;

    MediaPanel() {
        super();
        init();
    }

    @Override
    protected void init() {
        super.init();

        setLayout(new BorderLayout());

        add(preview, BorderLayout.WEST);

        // -2: preferred size, -1: fill remaining space
        final double[][] size = {{25, -2, 15, -2,
                -1},
                {-2, 5, -2, 5,
                        -2}};

        JPanel details = new JPanel(new TableLayout(size));

        details.add(new JLabel("Filename"), "1, 0, r, c");
        details.add(templateLabel, "3, 0, l, c");

        add(details, BorderLayout.CENTER);
    }

    public void updateTemplate(String style, File dir) {
        // The label is reset first, so an unknown style or a missing file ends on "<no template>".
        templateLabel.setText("<no template>");

        // style must be non-null. The preview is loaded by style even when its template file is
        // missing.
        if (style.equals("List")) {
            loadPreview("media-frame.png");

            File listTemplate = new File(dir, "media-list.vm");

            if (listTemplate.exists())
                templateLabel.setText("media-list.vm");
        } else if (style.equals("Tiles")) {
            loadPreview("media-tile.png");

            File tileTemplate = new File(dir, "media-tiles.vm");

            if (tileTemplate.exists())
                templateLabel.setText("media-tiles.vm");
        }
    }

    public void apply() {
    }

    public void bindPage(ThemeDef page) {
        this.page3 = page;

        updateTemplate(this.page3.getThumbnailsStyle(), this.page3.getThemeDir());
    }
}
