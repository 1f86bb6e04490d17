/*
 * Settings section for the gallery index page. It offers a style combo limited to the templates
 * found in the theme directory, shows the matching template name and preview, and has a columns
 * field. bindPage fills the controls from a ThemeDef with the combo listener detached, and
 * selection changes then rerun updateTemplate. apply writes the style and the raw columns text
 * back.
 */
package com.valtanor.bgallery.settings;

import com.valtanor.bgallery.html.ThemeDef;
import com.mirezo.ui.IntegerField;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class IndexTemplatePanel extends SettingsPanel {

    private static final long serialVersionUID = 1705969512900152700L;

    private JComboBox styleCombo = new JComboBox();
    private IntegerField columnsField = new IntegerField();

    private JLabel templateLabel = new JLabel();
    private JLabel columnsLabel = new JLabel("Columns");

    /**
     * Refreshes the label, preview and columns controls whenever the selection changes after
     * bindPage.
     */
    private ActionListener selectionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            updateTemplate();
        }
    };

    IndexTemplatePanel() {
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

        details.add(new JLabel("Style"), "1, 2, r, c");
        // The prototype value fixes the combo's width so it does not resize with its items.
        styleCombo.setPrototypeDisplayValue("Tiles xxxxxxxxxx");
        details.add(styleCombo, "3, 2, l, c");

        details.add(columnsLabel, "1, 4, r, c");
        columnsField.setColumns(4);
        details.add(columnsField, "3, 4, l, c");

        add(details, BorderLayout.CENTER);
    }

    public void apply() {
        Object selectedStyle = styleCombo.getSelectedItem();
        // With no templates the combo is empty and the selection is null, so the stored style is
        // kept.
        if (selectedStyle != null)
            page.setGalleryIndexStyle(selectedStyle.toString());
        // The text goes to ThemeDef unparsed; the field allows only integers.
        page.setGalleryIndexColumns(columnsField.getText());
    }

    public void bindPage(ThemeDef page) {
        this.page = page;

        // Detach the listener while the combo is repopulated
        styleCombo.removeActionListener(selectionListener);

        String style = this.page.getGalleryIndexStyle();
        styleCombo.removeAllItems();

        File dir = this.page.getThemeDir();
        File tileTemplateFile = new File(dir, "gallery-index-tiles.vm");
        File listTemplateFile = new File(dir, "gallery-index-list.vm");

        // Only styles whose template file exists are offered. For example, with only
        // gallery-index-list.vm present the combo holds just "List".
        if (tileTemplateFile.exists())
            styleCombo.addItem("Tiles");
        if (listTemplateFile.exists())
            styleCombo.addItem("List");

        // If the stored style is not among the items, the first added item, which the combo
        // selected, remains selected.
        styleCombo.setSelectedItem(style);

        columnsField.setText("" + this.page.getGalleryIndexColumns());

        // Called directly because the listener is detached at this point.
        updateTemplate();

        // Reattach the listener to follow user selections
        styleCombo.addActionListener(selectionListener);
    }

    /**
     * Columns apply only to the tile layout, so they are enabled only for "Tiles".
     */
    private void updateTemplate() {
        boolean enabled = false;

        Object style = styleCombo.getSelectedItem();

        if ("Tiles".equals(style)) {
            templateLabel.setText("gallery-index-tiles.vm");

            loadPreview("gallery-ndx-tile.png");

            enabled = true;
        } else if ("List".equals(style)) {
            templateLabel.setText("gallery-index-list.vm");

            loadPreview("gallery-ndx-list.png");

            enabled = false;
        } else {
            // The preview keeps its earlier image and the columns controls are disabled.
            templateLabel.setText("<no template>");
        }

        columnsField.setEditable(enabled);
        columnsField.setEnabled(enabled);
        columnsLabel.setEnabled(enabled);
    }
}
