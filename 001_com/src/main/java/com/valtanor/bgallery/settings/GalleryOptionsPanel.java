/*
 * Scrolling settings form that stacks six SettingsPanel sections under section headers, with a bar
 * above them showing the theme directory. bindPage hands one ThemeDef to every section and then
 * points the location bar at its theme directory. apply pushes the image, index, thumbnails,
 * details and slideshow sections back into that ThemeDef. ThumbnailsPanel keeps a reference to
 * this panel and calls updateTemplates when its style changes, so the image and media sections
 * follow the chosen thumbnail style.
 */
package com.valtanor.bgallery.settings;

import com.valtanor.util.FileUtils;
import com.valtanor.bgallery.html.ThemeDef;
import com.mirezo.ui.SectionHeader;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class GalleryOptionsPanel extends JPanel
{
    private IndexTemplatePanel indexPanel = new IndexTemplatePanel();
    /**
     * The field initializer passes this before the constructor body runs; ThumbnailsPanel only
     * stores it at that point.
     */
    private ThumbnailsPanel thumbnailsPanel = new ThumbnailsPanel(this);
    private ImagePanel imagePanel = new ImagePanel();
    private DetailsPanel detailsPanel = new DetailsPanel();
    private MediaPanel mediaPanel = new MediaPanel();
    private SlideshowPanel slideshowPanel = new SlideshowPanel();

    /**
     * Set by bindPage and read by updateTemplates, so updateTemplates needs a bound page.
     */
    private ThemeDef page;
    private ThemeLocationBar themeLocationBar = new ThemeLocationBar();

    public GalleryOptionsPanel()
    {
        super(new BorderLayout());

        init();
    }

    private void init()
    {
        JScrollPane scroll = new JScrollPane();
        // Each scroll-arrow or wheel step moves the view by 50 pixels instead of the small
        // default.
        scroll.getVerticalScrollBar().setUnitIncrement(50);
        scroll.setBorder(BorderFactory.createEmptyBorder());

        add(themeLocationBar, BorderLayout.NORTH);
        add(scroll, BorderLayout.CENTER);

        // -2: preferred size, values below 1: fraction of the width
        final double[][] size = {{10, 0.95, 1.0},
                {10,
                        -2, 5, -2,
                        10, -2, 5, -2,
                        10, -2, 5, -2,
                        10, -2, 5, -2,
                        10, -2, 5, -2,
                        10, -2, 5, -2,
                        10}};

        // Row 0 is a 10-pixel margin, and each section then takes four rows: header, 5-pixel gap,
        // content, 10-pixel gap. So section k has its header in row 1+4k and its content in row
        // 3+4k; for the slideshow (k=5) these are rows 21 and 23.
        JPanel panel = new JPanel(new TableLayout(size));

        panel.add(new SectionHeader("Gallery Index Page"), "1, 1");
        panel.add(indexPanel, "1, 3");

        panel.add(new SectionHeader("Thumbnails Page"), "1, 5");
        panel.add(thumbnailsPanel, "1, 7");

        panel.add(new SectionHeader("Image Page"), "1, 9");
        panel.add(imagePanel, "1, 11");

        panel.add(new SectionHeader("Image Details Page"), "1, 13");
        panel.add(detailsPanel, "1, 15");

        panel.add(new SectionHeader("Media Page"), "1, 17");
        panel.add(mediaPanel, "1, 19");

        panel.add(new SectionHeader("Slideshow"), "1, 21");
        panel.add(slideshowPanel, "1, 23");

        // The stacked panel becomes the scroll pane's view, so the whole form scrolls while the
        // location bar stays fixed at the top.
        scroll.getViewport().add(panel);
    }

    public void bindPage(ThemeDef page)
    {
        // Stored before the sections are bound, because the thumbnails listener that
        // ThumbnailsPanel.bindPage attaches calls back into updateTemplates, which reads this
        // page.
        this.page = page;
        imagePanel.bindPage(page);
        indexPanel.bindPage(page);
        thumbnailsPanel.bindPage(page);
        detailsPanel.bindPage(page);
        mediaPanel.bindPage(page);
        slideshowPanel.bindPage(page);

        themeLocationBar.setDirectory(page.getThemeDir());
    }

    public void apply()
    {
        imagePanel.apply();
        indexPanel.apply();
        thumbnailsPanel.apply();
        detailsPanel.apply();
        slideshowPanel.apply();
    }

    /**
     * style is the thumbnail style name. "Tiles" and "List" pick templates, and any other value
     * leaves both labels showing "<no template>".
     */
    public void updateTemplates(String style)
    {
        imagePanel.updateTemplates(style, page.getThemeDir());
        mediaPanel.updateTemplate(style, page.getThemeDir());
    }

    /**
     * White strip with a grey bottom line. Its label shows the theme directory's absolute path,
     * underlines it on hover and asks the desktop to open the folder on click.
     */
    private class ThemeLocationBar extends JPanel
    {
        JLabel pathLabel = new JLabel();

        /**
         * Both texts stay null until setDirectory runs, so hovering before then sets empty text.
         */
        String normalText = null;
        String hoverText = null;

        File directory = null;

        ThemeLocationBar()
        {
            super(new BorderLayout());

            setOpaque(true);
            setBackground(Color.WHITE);

            setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY),
                    BorderFactory.createEmptyBorder(8,8,8,8)));

            add(pathLabel, BorderLayout.WEST);
            JLabel desc = new JLabel("   <-- Theme location on disk, click to browse");
            desc.setForeground(Color.GRAY);

            add(desc, BorderLayout.CENTER);

            pathLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e)
                {
                    pathLabel.setText(hoverText);
                }

                @Override
                public void mouseExited(MouseEvent e)
                {
                    pathLabel.setText(normalText);
                }

                @Override
                public void mouseClicked(MouseEvent e)
                {
                    try
                    {
                        Desktop.getDesktop().open(directory);
                    }
                    catch (IOException e1)
                    {
                        // Failure to open the folder is ignored
                    }
                }
            });
        }

        void setDirectory(File directory)
        {
            this.directory = directory;
            pathLabel.setIcon(FileUtils.getFileSystemView().getSystemIcon(directory));
            // Both texts are HTML so the hover version can add <u> around the same path and keep
            // the same layout.
            normalText = "<html>"+this.directory.getAbsolutePath()+"</html>";
            hoverText = "<html><u>"+this.directory.getAbsolutePath()+"</u></html>";
            pathLabel.setText(normalText);
        }
    }
}
