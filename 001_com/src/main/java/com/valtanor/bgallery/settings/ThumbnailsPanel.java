/*
 * Settings section for the thumbnails page. It offers a style combo limited to the templates
 * present, shows the matching template and preview, and has row and column fields used only by the
 * tile style. bindPage fills the controls with the combo listener detached. Later selection
 * changes notify the owning GalleryOptionsPanel, so the image and media sections follow, and then
 * refresh this section. apply writes the style, rows and columns back.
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

public class ThumbnailsPanel extends SettingsPanel
{
    private static final long serialVersionUID = 101715157155025465L;
    
    private JComboBox styleCombo = new JComboBox();
    private JLabel columnsLabel = new JLabel("Columns");
    private IntegerField columnsField = new IntegerField();
    private JLabel rowsLabel = new JLabel("Rows");
    private IntegerField rowsField = new IntegerField();
    private JLabel templateLabel = new JLabel();
    /**
     * Receives style changes so the image and media sections can switch templates.
     */
    private GalleryOptionsPanel owner;

    /**
     * Tells the owner first and then refreshes this section. It is only attached once bindPage has
     * filled the combo and selected an item, and the owner's page has already been set by then.
     */
    private ActionListener selectionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            owner.updateTemplates(styleCombo.getSelectedItem().toString());
            updateTemplate();
        }
    };
    
    /**
     * The owner is stored before init, though init itself does not use it.
     */
    ThumbnailsPanel(GalleryOptionsPanel owner)
    {
        super();
        this.owner = owner;
        init();
    }
    
    protected void init()
    {
        super.init();
        
        setLayout(new BorderLayout());
        
        add(preview, BorderLayout.WEST);
        
        // -2: preferred size, -1: fill remaining space
        final double[][] size = {{25, -2, 15, -2, 
                -1},
                {-2, 5, -2, 5, 
                    -2, 5, -2}};
        
        JPanel details = new JPanel(new TableLayout(size));

        details.add(new JLabel("Filename"), "1, 0, r, c");
        // With no alignment given, TableLayout fills the whole cell.
        details.add(templateLabel, "3, 0");

        details.add(new JLabel("Style"), "1, 2, r, c");
        styleCombo.setPrototypeDisplayValue("Tiles xxxxxxxxxx");
        details.add(styleCombo, "3, 2, l, c");

        details.add(columnsLabel, "1, 4, r, c");
        columnsField.setColumns(4);
        details.add(columnsField, "3, 4, l, c");

        details.add(rowsLabel, "1, 6, r, c");
        rowsField.setColumns(4);
        details.add(rowsField, "3, 6, l, c");
        
        add(details, BorderLayout.CENTER);
    }

    public void apply()
    {
        // Null only when neither thumbnail template exists, in which case the stored style is
        // kept.
        if (styleCombo.getSelectedItem() != null)
            page.setThumbnailsStyle(styleCombo.getSelectedItem().toString());
        page.setThumbnailRows(rowsField.getText());
        page.setThumbnailColumns(columnsField.getText());
    }

    public void bindPage(ThemeDef page)
    {
        this.page = page;

        // Detach the listener while the combo is repopulated
        styleCombo.removeActionListener(selectionListener);

        String style = this.page.getThumbnailsStyle();
        styleCombo.removeAllItems();

        File dir = this.page.getThemeDir();
        File tileTemplateFile = new File(dir, "thumbnail-tiles.vm");
        File listTemplateFile = new File(dir, "thumbnail-list.vm");

        // Only styles with a template file are offered. For example, with both files present the
        // combo holds "Tiles" then "List".
        if (tileTemplateFile.exists())
            styleCombo.addItem("Tiles");
        if (listTemplateFile.exists())
            styleCombo.addItem("List");

        // If the stored style is missing from the combo, the first added item stays selected.
        styleCombo.setSelectedItem(style);

        rowsField.setText("" + this.page.getThumbnailRows());
        columnsField.setText("" + this.page.getThumbnailColumns());

        updateTemplate();

        // Reattached only after everything is filled, so the owner is not notified during binding.
        styleCombo.addActionListener(selectionListener);
    }

    /**
     * Rows and columns are enabled only for "Tiles". "List" and the no-template case disable both
     * fields and their labels.
     */
    private void updateTemplate()
    {
        boolean enabled = false;

        Object style = styleCombo.getSelectedItem();

        if ("Tiles".equals(style))
        {
            templateLabel.setText("thumbnail-tiles.vm");
            loadPreview("album-tile.png");
            enabled = true;
        }
        else if ("List".equals(style))
        {
            templateLabel.setText("thumbnail-list.vm");
            loadPreview("album-frame.png");
            enabled = false;
        }
        else {
            templateLabel.setText("<no template>");
        }

        rowsField.setEditable(enabled);
        rowsField.setEnabled(enabled);
        rowsLabel.setEnabled(enabled);

        columnsField.setEditable(enabled);
        columnsField.setEnabled(enabled);
        columnsLabel.setEnabled(enabled);
    }
}
