/*
 * Shows a theme preview as two cards switched by a CardLayout: a centred row of up to four
 * thumbnails, loaded from the theme's preview/preview1 to preview4.jpg files, and a read-only,
 * word-wrapped text area holding the description. showTheme fills both cards, and showCard chooses
 * which one is visible.
 */
package com.valtanor.bgallery.themes;

import com.valtanor.bgallery.html.ThemeDef;
import com.valtanor.ui.imageloader.ImageThumbnailLoader;
import com.valtanor.ui.imageloader.ThumbnailView;

import info.clearthought.layout.TableLayout;

import com.valtanor.swing.ComponentFactory;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

public class ThemePreviewPanel extends JPanel {
    
    private ThumbnailView[] previewCards = null;
    private JPanel imageGrid;
    private JTextArea captionArea = new JTextArea();
    private CardLayout cardLayout = new CardLayout();
    /**
     * When true, the description area takes this panel's background colour, as read during
     * buildUi.
     */
    private boolean matchBackground = false;

    public ThemePreviewPanel() {
        buildUi();
    }

    public ThemePreviewPanel(boolean matchBackground) {
        this.matchBackground = matchBackground;
        buildUi();
    }

    private void buildUi() {
        this.setLayout(cardLayout);
        // The columns alternate 10-pixel gaps with four preferred-size cells at indices 1, 3, 5
        // and 7; the fill rows above and below centre the row vertically.
        double[][] layout = {
            {10,-2,10,-2,10,-2,10,-2,10},
            {-1, -2, -1}
        };
        imageGrid = new JPanel(new TableLayout(layout));
        previewCards = new ThumbnailView[4];
        previewCards[0] = createPreviewCell();
        previewCards[1] = createPreviewCell();
        previewCards[2] = createPreviewCell();
        previewCards[3] = createPreviewCell();
        imageGrid.add(previewCards[0], "1, 1");
        imageGrid.add(previewCards[1], "3, 1");
        imageGrid.add(previewCards[2], "5, 1");
        imageGrid.add(previewCards[3], "7, 1");
        // The card names "IMAGE" and "CAPTION" are the keys that showCard passes to the
        // CardLayout.
        add("IMAGE", ComponentFactory.borderlessScrollPane(imageGrid));

        captionArea.setFont(UIManager.getFont("TextField.font"));
        captionArea.setLineWrap(true);
        captionArea.setWrapStyleWord(true);
        captionArea.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
        captionArea.setEditable(false);
        if (matchBackground) {
            captionArea.setBackground(this.getBackground());
        }
        
        JScrollPane sp = ComponentFactory.borderlessScrollPane(captionArea);
        sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        add("CAPTION", sp);

    }

    public void showTheme(ThemeDef theme) {
        // Every cell is hidden first so images from the previous theme never linger. A theme with
        // only preview1 and preview2 then shows two cells, while null shows no cells and an empty
        // description.
        previewCards[0].setVisible(false);
        previewCards[1].setVisible(false);
        previewCards[2].setVisible(false);
        previewCards[3].setVisible(false);
        if (theme == null) {
            captionArea.setText("");
        } else {
            File preview1 = new File(theme.getThemeDir(), "preview/preview1.jpg");
            File preview2 = new File(theme.getThemeDir(), "preview/preview2.jpg");
            File preview3 = new File(theme.getThemeDir(), "preview/preview3.jpg");
            File preview4 = new File(theme.getThemeDir(), "preview/preview4.jpg");
            if (preview1.exists()) {
                previewCards[0].loadImage(new ImageThumbnailLoader(preview1));
                previewCards[0].setVisible(true);
            }
            if (preview2.exists()) {
                previewCards[1].loadImage(new ImageThumbnailLoader(preview2));
                previewCards[1].setVisible(true);
            }
            if (preview3.exists()) {
                previewCards[2].loadImage(new ImageThumbnailLoader(preview3));
                previewCards[2].setVisible(true);
            }
            if (preview4.exists()) {
                previewCards[3].loadImage(new ImageThumbnailLoader(preview4));
                previewCards[3].setVisible(true);
            }
            captionArea.setText(theme.getDescription());
        }
    }

    public ThumbnailView createPreviewCell() {
        ThumbnailView panel = new ThumbnailView();
        // A 180 by 135 preferred size gives each cell a 4:3 box; transparency lets the grid's
        // background show around the image.
        panel.setPreferredSize(new Dimension(180, 135));
        panel.setOpaque(false);
        return panel;
    }

    public void showCard(int cardIndex) {
        // Index 0 shows the thumbnails, and any other value shows the description.
        if (cardIndex == 0) {
            cardLayout.show(this, "IMAGE");
        } else {
            cardLayout.show(this, "CAPTION");
        }
    }
}
