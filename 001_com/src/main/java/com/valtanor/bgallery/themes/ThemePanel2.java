/*
 * Hosts the three theme editors in tabs (image processing, templates, customizations) and routes
 * one theme through them. setTheme hands the same ThemeDef to every sub-panel, and saveAll pulls
 * each panel's edits back into that theme before saving it, so saveAll has an effect only after a
 * setTheme call.
 */
package com.valtanor.bgallery.themes;

import com.valtanor.bgallery.html.ThemeDef;
import com.valtanor.bgallery.html.ThemeManager;
import com.valtanor.bgallery.themes.params.ParamsPanel;
import com.valtanor.bgallery.processing.ProcessingOptionsPanel;
import com.valtanor.bgallery.settings.GalleryOptionsPanel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ThemePanel2
    extends JPanel
{

    public ThemePanel2()
    {
        super(new BorderLayout());
        tabs = null;
        templatesPanel = null;
        imageProcessingPanel = null;
        customizationsPanel = null;
        currentTheme = null;
        buildUI();
    }

    private void buildUI()
    {
        // Empty border of 5 px on the top, left and right of the tab pane, and none at the bottom.
        setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
        tabs = new JTabbedPane();
        templatesPanel = new GalleryOptionsPanel();
        imageProcessingPanel = new ProcessingOptionsPanel();
        customizationsPanel = new ParamsPanel();
        tabs.add("Image Processing", imageProcessingPanel);
        tabs.add("Templates", templatesPanel);
        tabs.add("Customizations", customizationsPanel);
        add(tabs, "Center");
    }

    public void setTheme(
        ThemeDef theme)
    {
        currentTheme = theme;
        // Each newly loaded theme opens on the first tab, Image Processing.
        tabs.setSelectedIndex(0);
        templatesPanel.bindPage(theme);
        imageProcessingPanel.loadSettings(theme);
        customizationsPanel.setTheme(theme);
    }

    public void saveAll()
    {
        // No theme has been loaded yet, so there is nothing to write back.
        if(currentTheme == null)
        {
            return;
        } else
        {
            // All three panels copy their field values into currentTheme first; saveTheme runs
            // last so the saved theme includes those edits.
            templatesPanel.apply();
            imageProcessingPanel.saveSettings();
            customizationsPanel.applyFormats();
            ThemeManager.getInstance().saveTheme(currentTheme);
            return;
        }
    }

    private JTabbedPane tabs;
    private GalleryOptionsPanel templatesPanel;
    private ProcessingOptionsPanel imageProcessingPanel;
    private ParamsPanel customizationsPanel;
    /**
     * The theme passed to the last setTheme call; null until then.
     */
    private ThemeDef currentTheme;
}
