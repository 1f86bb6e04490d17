/*
 * Collects the settings for a new gallery through a five-page wizard: title and description,
 * import naming and copy options, target folder, theme, and a finish page. runWizard blocks on the
 * displayer and stores the returned settings map, which becomes null on cancel. The caller checks
 * isCompleted before reading the getters. Page values reach the map under the names given to their
 * components, while the theme is read straight from the shared themeList.
 */
package com.valtanor.bgallery;

import info.clearthought.layout.TableLayout;

import com.valtanor.swing.ComponentFactory;
import com.valtanor.util.FileUtils;
import com.valtanor.bgallery.html.ThemeDef;
import com.valtanor.bgallery.html.ThemeManager;
import com.valtanor.bgallery.themes.ThemePreviewPanel;
import com.mirezo.ui.GlyphToolBar;
import com.mirezo.ui.FolderChooserDialog;
import com.mirezo.ui.Glyph;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;

public class NewGalleryWizard implements WizardPage.WizardResultProducer
{
    /**
     * Holds the map returned by the wizard. cancel leaves it null, and finish returns it unchanged
     * as the wizard's result.
     */
    Map results = null;
    /**
     * Shared between ThemePage, which fills and displays it, and getTheme, which reads the
     * selection after the wizard closes.
     */
    private JList themeList = new JList();

    public void runWizard()
    {
        DetailsPage page1 = new DetailsPage();
        ImportSettingsPage page2 = new ImportSettingsPage();
        LocationPage page3 = new LocationPage();
        ThemePage page4 = new ThemePage();
        WizardPage page5 = new WizardPage("page4-id", "Finish");
        page5.setLayout(new BorderLayout());
        JLabel lblFinish = new JLabel("<html>All required information has been collected.  Click \"Finish\" to create the gallery.  " +
                "You will then be able to start importing photos.</html>");
        page5.add(lblFinish, BorderLayout.CENTER);
        WizardPage[] pages = new WizardPage[]{
                page1,
                page2,
                page3,
                page4,
                page5
        };
        AbstractAction helpAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                BGalleryMain.helpBroker.setCurrentID("create-open-gallery");
                BGalleryMain.showHelp();
            }
        };
        // Blocks until the wizard is finished or cancelled. The help action opens help at the
        // create/open gallery topic.
        results = (Map) WizardDisplayer.showWizard(WizardPage.createWizard("New Gallery Wizard", pages, this), helpAction);
    }

    @Override
    public boolean cancel(Map settings)
    {
        results = null;
        return true;
    }

    @Override
    public Object finish(Map results) throws WizardException
    {
        return results;
    }

    /**
     * These getters read keys matching the setName values of the page components ("PATH", "TITLE",
     * "DESC", "ORIGINALS", "UNIQUE"). They must only be called once isCompleted is true, otherwise
     * results is null and they throw.
     */
    public File getPath()
    {
        String path = (String) results.get("PATH");
        return new File(path);
    }

    public String getTitle()
    {
        return (String) results.get("TITLE");
    }

    public String getDescription()
    {
        return (String) results.get("DESC");
    }

    public boolean isOriginals()
    {
        return (Boolean) results.get("ORIGINALS");
    }

    public boolean isUnique()
    {
        return (Boolean) results.get("UNIQUE");
    }

    public ThemeDef getTheme()
    {
        return (ThemeDef) themeList.getSelectedValue();
    }
    public boolean isCompleted()
    {
        return results != null;
    }

    class DetailsPage extends WizardPage
    {
        private static final long serialVersionUID = -6387787812940818265L;
        private JTextField titleField = new JTextField();

        DetailsPage()
        {
            super("page1-id", "Provide Details");
            titleField.setName("TITLE");
            // -1 fills the remaining space, -2 uses the preferred size
            double spec[][] = {
                    {-1.0},
                    {-2.0,5,-2.0,5,-2.0,5,-1.0,15}
            };
            setLayout(new TableLayout(spec));
            add(new JLabel("Gallery Title"),"0, 0");
            add(titleField,"0, 2");
            add(new JLabel("Gallery Description"),"0, 4");
            JTextArea descriptionArea = new JTextArea();
            descriptionArea.setFont(UIManager.getFont("TextField.font"));
            descriptionArea.setName("DESC");
            descriptionArea.setLineWrap(true);
            descriptionArea.setWrapStyleWord(true);
            JScrollPane scroller = new JScrollPane(descriptionArea);
            add(scroller,"0, 6");
            // The problem is set up front so the wizard cannot advance until validateContents
            // first returns null.
            setProblem("A gallery title is required");
        }

        @Override
        protected String validateContents(Component component,Object settings)
        {
            // The title is trimmed, so a title of only spaces counts as missing.
            if (titleField.getText().trim().length()==0)
            {
                return "Please provide a title for this gallery";
            }
            return null;
        }

    }

    class LocationPage extends WizardPage implements ActionListener
    {
        private static final long serialVersionUID = -7290334867326233044L;
        JTextField pathField = new JTextField();

        LocationPage()
        {
            super("page2-id", "Select Location");
            JButton pathButton = new JButton("Browse...");
            pathButton.addActionListener(this);
            pathField.setName("PATH");
            // Proposes a folder named gallery in the user's home that does not exist yet. If
            // ~/gallery and ~/gallery(1) both exist, the loop settles on ~/gallery(2).
            String galleryPath = System.getProperty("user.home","") + File.separator + "gallery";
            String testPath = galleryPath;
            int count = 1;
            while (new File(testPath).exists())
            {
                testPath = galleryPath + "(" + count + ")";
                count++;
            }
            pathField.setText(testPath);
            double spec[][] = {
                    {-1.0},
                    {-2.0,5,-2.0,5,-2.0,-1.0}
            };
            setLayout(new TableLayout(spec));
            add(new JLabel("<html>Provide a location for this gallery.  The folder will be created if it does not exist.<br><br>" +
                    "<b>Note:</b> All of the contents of this gallery will be stored in this folder.</html>"),"0, 0");
            add(pathField,"0, 2");
            add(pathButton,"0, 4, C,  C");
        }

        public void actionPerformed(ActionEvent event)
        {
            // The cast assumes the wizard is displayed in a JDialog, which then parents the folder
            // chooser. The chooser starts at the current text, and a null result leaves the field
            // unchanged.
            JDialog parent = (JDialog) SwingUtilities.getWindowAncestor(this);
            FolderChooserDialog dialog = new FolderChooserDialog(parent,pathField.getText().trim());
            dialog.setVisible(true);
            String selectedPath = dialog.getSelectedPath();
            if (selectedPath!=null)
            {
                pathField.setText(selectedPath);
            }
        }

        @Override
        protected String validateContents(Component component,Object settings)
        {
            if (!FileUtils.isValidPath(pathField.getText()))
            {
                return "Please provide a valid path";
            }
            return null;
        }
    }

    class ImportSettingsPage extends WizardPage
    {

        ImportSettingsPage()
        {
            super("page1b-id", "Import Settings");
            // Rows are preferred, a 2-pixel gap, preferred, a 15-pixel gap, preferred and filler.
            // Keep-names and unique-names share a ButtonGroup, with keep selected by default, and
            // copying originals is checked by default.
            double spec[][] = {
                {-1.0},
                {-2.0,2,-2.0,15,-2.0,-1.0}
            };
            setLayout(new TableLayout(spec));
            JCheckBox originalBox = new JCheckBox("Copy original images into gallery",true);
            originalBox.setName("ORIGINALS");
            JRadioButton uniqueRadio = new JRadioButton("Uniquely name input files when importing",false);
            JRadioButton keepRadio = new JRadioButton("Retain original filenames when importing",true);
            keepRadio.setName("KEEP");
            uniqueRadio.setName("UNIQUE");
            ButtonGroup group = new ButtonGroup();
            group.add(keepRadio);
            group.add(uniqueRadio);
            add(keepRadio,"0, 0");
            add(uniqueRadio,"0, 2");
            add(originalBox,"0, 4");
        }
    }

    class ThemePage extends WizardPage implements GalleryActions,ActionListener
    {
        private static final long serialVersionUID = 2072664361553497588L;
        private ThemePreviewPanel themePreview = new ThemePreviewPanel(true);
        private GlyphToolBar themeToolbar = new GlyphToolBar(Glyph.SMALL_SIZE,SwingConstants.HORIZONTAL);
        private JToggleButton copyToggle;
        private JToggleButton keepToggle;

        ThemePage()
        {
            super("page3-id", "Choose Theme");
            setLayout(new BorderLayout());
            themePreview.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
            themeList.setName("THEME_LIST");
            themeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // The list holds every theme ThemeManager returns. Choosing one shows its preview,
            // reveals the hidden preview toolbar and clears the page's "choose a theme" problem.
            themeList.setListData(ThemeManager.getInstance().getThemes());
            themeList.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent event)
                {
                    themePreview.showTheme((ThemeDef) themeList.getSelectedValue());
                    themeToolbar.setVisible(true);
                    setProblem(null);
                }
            });
            JScrollPane scroller = new JScrollPane(themeList);
            JPanel previewPanel = new JPanel(new BorderLayout());
            themeToolbar.setVisible(false);
            themeToolbar.addSpacer();
            // The two toggles form a group that switches the preview between card 0, the preview
            // image, and card 1, the notes. The preview image toggle starts selected.
            copyToggle = themeToolbar.addToggleButton(this, THEME_PREVIEW_IMAGE, true, true);
            themeToolbar.addSpacer();
            keepToggle = themeToolbar.addToggleButton(this, THEME_NOTES, false, true);
            ButtonGroup group = new ButtonGroup();
            group.add(copyToggle);
            group.add(keepToggle);
            themeToolbar.addSpacer();
            previewPanel.add(themeToolbar,BorderLayout.NORTH);
            previewPanel.add(themePreview,BorderLayout.CENTER);
            // The theme list takes a 0.375 weight of the horizontal split, and the preview panel
            // takes the rest.
            add(ComponentFactory.weightedSplitPane(JSplitPane.HORIZONTAL_SPLIT, scroller, previewPanel, .375),BorderLayout.CENTER);
        }

        @Override
        protected String validateContents(Component component,Object settings)
        {
            if (themeList.getSelectedIndex()<0)
            {
                return "Please choose a theme";
            }
            return null;
        }

        public void actionPerformed(ActionEvent event)
        {
            if (copyToggle.isSelected())
            {
                themePreview.showCard(0);
            }
            else
            {
                themePreview.showCard(1);
            }
        }
    }

}
