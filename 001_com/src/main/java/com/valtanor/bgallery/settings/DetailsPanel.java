/*
 * Settings section for the image details page. It shows the fixed details.vm template name and a
 * checkbox that bindPage fills from a ThemeDef and apply writes back. A listener on the checkbox
 * also turns the configure button on or off.
 */
package com.valtanor.bgallery.settings;

import com.valtanor.bgallery.html.ThemeDef;
import com.mirezo.ui.SizedButton;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DetailsPanel extends SettingsPanel {

    private static final long serialVersionUID = 9191517098119746924L;
    /**
     * The template name is fixed text; unlike the other sections, no file is checked on disk.
     */
    private JLabel templateLabel = new JLabel("details.vm");
    private JCheckBox detailsCheck = new JCheckBox(
            "Enable creation of details pages (when Exif data exists)");
    private JButton configureButton = new SizedButton("Configure", 60);

    DetailsPanel() {
        super();
        init();
    }

    @Override
    protected void init() {
        super.init();

        setLayout(new BorderLayout());

        // The preview is loaded once in init because it does not depend on any style.
        loadPreview("details.png");

        add(preview, BorderLayout.WEST);

        // -2: preferred size, -1: fill remaining space
        final double[][] size = {{25, -2, 15, -2,
                -1},
                {-2, 5, -2, 5,
                        -2}};

        JPanel details = new JPanel(new TableLayout(size));

        details.add(new JLabel("Filename"), "1, 0, r, c");
        details.add(templateLabel, "3, 0, l, c");

        // Row 1 is the 5-pixel gap, so the checkbox sits in row 2 of column 3, under the filename
        // value.
        details.add(detailsCheck, "3 ,2, l, c");

        add(details, BorderLayout.CENTER);
    }

    public void apply() {
        // Needs bindPage to have run first, since page stays null until then.
        page.setImageDetailsEnabled(detailsCheck.isSelected());
    }

    public void bindPage(ThemeDef page) {
        this.page = page;

        // Fires only on user clicks; the setSelected call below raises no action event.
        detailsCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean enabled = detailsCheck.isSelected();

                configureButton.setEnabled(enabled);
            }
        });

        detailsCheck.setSelected(page.isImageDetailsEnabled());
    }
}
