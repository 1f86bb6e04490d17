/*
 * Settings section for the image page. It shows the template chosen by the thumbnail style, the
 * alternate panorama template and a checkbox for using that alternate. bindPage calls
 * updateTemplates with the page's thumbnail style, and GalleryOptionsPanel calls it again when the
 * style changes. apply writes back only the panorama flag.
 */
package com.valtanor.bgallery.settings;

import com.valtanor.bgallery.html.ThemeDef;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ImagePanel extends SettingsPanel
{
    private static final long serialVersionUID = -5132540434476569819L;

    private JLabel templateLabel = new JLabel();

    private JLabel alternateLabel = new JLabel("Alternate");
    private JLabel alternateTemplateLabel = new JLabel();
    private JCheckBox panoramaCheck = new JCheckBox("Use alternate template for panoramic images");

    ImagePanel()
    {
        super();
        init();
    }

    @Override
    protected void init()
    {
        super.init();

        setLayout(new BorderLayout());

        add(preview, BorderLayout.WEST);

        // -2: preferred size, -1: fill remaining space
        final double[][] size = {{25, -2, 15, -2,
                -1},
                {-2, 5, -2, 5,
                        -2}};

        JPanel details = new JPanel(new TableLayout(size));

        // Single template
        details.add(new JLabel("Filename"), "1, 0, r, c");
        details.add(templateLabel, "3, 0, l, c");

        // Alternate template
        details.add(alternateLabel, "1, 2, r, c");
        details.add(alternateTemplateLabel, "3, 2, l, c");

        // Alternate panorama template checkbox
        details.add(panoramaCheck, "3, 4, l, c");

        add(details, BorderLayout.CENTER);
    }

    @Override
    public void apply()
    {
        // The checkbox is already false when no alternate template exists, so that case stores
        // false.
        page.setAlternatePanorama(panoramaCheck.isSelected());
    }

    public void bindPage(ThemeDef page)
    {
        this.page = page;

        String style = page.getThumbnailsStyle();

        updateTemplates(style, this.page.getThemeDir());
    }

    public void updateTemplates(String style, File dir)
    {
        // style must be non-null. Example: "Tiles" with image-tiles.vm present but no
        // image-panorama-tiles.vm shows image-tiles.vm, alternate "<no template>", and a cleared,
        // disabled checkbox.
        if (style.equals("Tiles"))
        {
            showTemplates(dir, "image-tiles.vm", "image-panorama-tiles.vm");
            loadPreview("image-tile.png");
        }
        else if (style.equals("List"))
        {
            showTemplates(dir, "image-list.vm", "image-panorama-list.vm");
            loadPreview("image-frame.png");
        }
        else
        {
            // Any other style changes only the main label; the preview, alternate label and
            // checkbox keep their earlier state.
            templateLabel.setText("<no template>");
        }

        // The page's stored flag is shown only when the alternate template exists; otherwise
        // showTemplates has already cleared the box.
        if (panoramaCheck.isEnabled())
            panoramaCheck.setSelected(page.isAlternatePanorama());

    }

    private void showTemplates(File dir, String doc, String altDoc)
    {
        File docTemplate = new File(dir, doc);
        if (docTemplate.exists())
            templateLabel.setText(doc);
        else
            templateLabel.setText("<no template! " + doc + " required>");

        File altTemplateFile = new File(dir, altDoc);
        if (altTemplateFile.exists())
        {
            alternateTemplateLabel.setText(altDoc);

            panoramaCheck.setEnabled(true);
        }
        else
        {
            alternateTemplateLabel.setText("<no template>");

            // Cleared before it is disabled so apply cannot store a stale true for a missing
            // template.
            panoramaCheck.setSelected(false);
            panoramaCheck.setEnabled(false);
        }
    }
}
