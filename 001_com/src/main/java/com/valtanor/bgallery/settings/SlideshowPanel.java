/*
 * Settings section for the slideshow. It shows slideshow.vm when that file exists in the theme
 * directory, with an enable checkbox and a default delay spinner. bindPage stores the ThemeDef and
 * calls loadTemplate to fill the controls, and apply writes the delay and the enabled flag back.
 */
package com.valtanor.bgallery.settings;

import com.valtanor.bgallery.html.ThemeDef;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SlideshowPanel extends SettingsPanel {

    private JLabel templateLabel = new JLabel();
    /**
     * Holds the bound page in place of the inherited page field.
     */
    private ThemeDef page2;
    private JCheckBox slideshowCheck = new JCheckBox("Enable slideshow",
            true);
    /**
     * Delay in whole seconds from 1 to 9, starting at 5.
     */
    private JSpinner delaySpinner = new JSpinner(new SpinnerNumberModel(5,1,9,1));
    private JLabel secondsLabel = new JLabel("seconds");
    private JLabel delayLabel = new JLabel("Default Delay");

    SlideshowPanel() {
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

        // A ChangeListener also fires on programmatic setSelected, so the delay controls follow
        // loadTemplate's changes and not just clicks.
        slideshowCheck.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                boolean enabled = slideshowCheck.isSelected();
                delaySpinner.setEnabled(enabled);
                secondsLabel.setEnabled(enabled);
                delayLabel.setEnabled(enabled);
            }
        });
        
        details.add(slideshowCheck ,"3 ,2, l, c");
        
        details.add(delayLabel,"1, 4, r, c");
        JPanel delayPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        delayPanel.add(delaySpinner);
        delayPanel.add(secondsLabel);

        details.add(delayPanel,"3, 4, l, c");
        
        add(details, BorderLayout.CENTER);
    }

    public void loadTemplate(File dir)
    {
        // Defaults are set first, so a missing template ends on "<no template>".
        templateLabel.setText("<no template>");
        loadPreview("slideshow.png");

        File slideshowTemplate = new File(dir, "slideshow.vm");

        // Example: with no slideshow.vm the checkbox is unchecked and disabled, the listener greys
        // out the delay controls, and apply stores false.
        if (slideshowTemplate.exists())
        {
            templateLabel.setText("slideshow.vm");
            slideshowCheck.setEnabled(true);
            slideshowCheck.setSelected(page2.isSlideshowEnabled());
        }
        else
        {
            slideshowCheck.setSelected(false);
            slideshowCheck.setEnabled(false);
        }

        // The delay is loaded whether or not the template exists.
        delaySpinner.setValue(new Integer(page2.getSlideshowDefaultDelay()));
    }

    @Override
    public void apply() {
        // The spinner's number model holds Integer values, which makes the cast hold.
        page2.setSlideshowDefaultDelay((Integer) delaySpinner.getValue());
        page2.setSlideshowEnabled(slideshowCheck.isSelected());
    }

    public void bindPage(ThemeDef page) {
        this.page2 = page;

        loadTemplate(this.page2.getThemeDir());
    }
}
