/*
 * Builds the theme management screen: on the left, a theme tree above a preview, and on the right
 * a detail area whose content switches between an editor, a copy hint and an empty panel. Tree
 * selection drives the screen: onThemeSelected saves pending edits, swaps the detail content,
 * updates the preview and enables the matching actions. Toolbar and button clicks reach
 * actionPerformed, which dispatches by command string to copy, import, export, delete or
 * set-active. Themes travel as jar archives: packTheme writes the selected theme into a jar, and
 * installTheme unpacks a jar into a new folder under the home "themes" directory, registers it and
 * adds a tree node. Copying chains the two through a temporary jar. Most commands read the shared
 * selectedTheme field.
 */
package com.valtanor.bgallery.themes;

import com.valtanor.bgallery.BGalleryMain;
import com.valtanor.bgallery.ConfigManager;
import com.valtanor.bgallery.MainFrame;
import com.valtanor.bgallery.SplitPaneBase;
import com.valtanor.bgallery.versioning.NotUpdatableException;
import com.mirezo.ui.ActionSpec;
import com.mirezo.ui.GlyphToolBar;
import com.mirezo.ui.Glyph;

import info.clearthought.layout.TableLayout;

import com.app.env.AppFlags;
import com.gui.kit.panels.TitledPanel;
import com.valtanor.swing.ComponentFactory;
import com.valtanor.util.FileUtils;
import com.valtanor.bgallery.html.ThemeDef;
import com.valtanor.bgallery.html.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

/**
 * Registers itself as the listener on every button and toolbar item, so all commands arrive in
 * actionPerformed; the THEME_* action specs, prefs and restoreDivider are not declared here and
 * come from a supertype.
 */
public class ThemePanel extends SplitPaneBase {

    private static Logger LOG = Logger.getLogger("ThemePanel");

    private ThemeManager themeManager = ThemeManager.getInstance();
    private ThemeTree themeTree;
    private TitledPanel detailHolder = null;
    /**
     * Theme behind the current tree selection, or null; copy, export, delete, packing and the
     * set-active confirmation all dereference it, so those paths assume a theme is selected.
     */
    private ThemeDef selectedTheme = null;
    /**
     * Created lazily on the first editable selection and then reused for every later one.
     */
    private ThemePanel2 themeDetailPanel = null;
    /**
     * Frame whose enabled state for the delete, export and copy actions this panel keeps in step
     * with the selection.
     */
    private MainFrame host = null;
    private JPanel emptyPanel = new JPanel();
    private GlyphToolBar themeToolBar = null;
    private ThemePreviewPanel previewPanel = null;  
    private JButton setActiveButton = new JButton("Set Active Theme");
    private JSplitPane mainSplitPane = null;
    private JSplitPane leftSplitPane = null;
    /**
     * Stands in for the editor when a non-user theme is selected; initUi fills it with a label and
     * a Copy button.
     */
    private JPanel customizeHintPanel = new JPanel();
    /**
     * Prepended without a separator to the preference keys, giving for example
     * "ThemePanelsplitMainDividerLoc".
     */
    private static String prefsPrefix = "ThemePanel";


    public ThemePanel(MainFrame host) {
        this.host = host;
        initUi();
    }

    private void initUi() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(1, 3, 2, 3));

        // Resize weight 0.0 gives any extra width to the detail pane; the divider is restored from
        // the same key that refresh writes.
        mainSplitPane = ComponentFactory.weightedSplitPane(JSplitPane.HORIZONTAL_SPLIT,
            createThemeTreePane(), createDetailPane(), 0.0);
        restoreDivider(mainSplitPane, prefsPrefix + "splitMainDividerLoc", 0.25);
        add(mainSplitPane, BorderLayout.CENTER);

        // This button uses a plain string command instead of an ActionSpec, so actionPerformed
        // matches the literal "SET_ACTIVE".
        setActiveButton.setActionCommand("SET_ACTIVE");
        setActiveButton.addActionListener(this);

        JLabel label = new JLabel("If you'd like to customize this theme, make a copy of it first.");
        label.setHorizontalAlignment(JLabel.CENTER);
        
        JButton copyButton = new JButton("Copy");
        copyButton.setActionCommand(THEME_COPY.getCommand());
        copyButton.addActionListener(this);

        // The first array holds the columns and the second the rows. The fill columns (-1) centre
        // a preferred-size column (-2). The rows fill, preferred, a 10-pixel gap, preferred, fill,
        // so the label at 1,1 and the button at 1,3 sit centred 10 pixels apart.
        double rowSize[][] = {
            {-1.0, -2.0, -1.0},
            {-1.0, -2.0, 10.0, -2.0, -1.0}
        };
        customizeHintPanel.setLayout(new TableLayout(rowSize));
        customizeHintPanel.add(label, "1, 1");
        // The wrapper panel keeps the Copy button at its preferred size instead of letting the
        // table cell stretch it.
        JPanel panel = new JPanel();
        panel.add(copyButton);
        customizeHintPanel.add(panel, "1, 3");
    }

    /**
     * Turns off delete, export, copy and set-active whatever the current selection is.
     */
    public void disableActions() {
        try {
            GlyphToolBar.shared = new Object();
        } catch (Exception e) {
            
        }
        
        host.setActionEnabled(THEME_DELETE, false);
        host.setActionEnabled(THEME_EXPORT, false);
        host.setActionEnabled(THEME_COPY, false);
        setActiveButton.setEnabled(false);
    }

    private Component createThemeTreePane() {
        themeTree = new ThemeTree(themeManager.getThemes());
        // Every selection event on the tree goes through onThemeSelected, which is where all
        // detail and action state is updated.
        themeTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                onThemeSelected((DefaultMutableTreeNode) e.getPath().getLastPathComponent());
            }
        });

        JScrollPane scrollPane = ComponentFactory.borderlessScrollPane(themeTree);
        TitledPanel themesPanel = new TitledPanel("Themes", scrollPane);

        themeToolBar = new GlyphToolBar(Glyph.SMALL_SIZE);
        themeToolBar.addSpacer();
        themeToolBar.addButton(this, THEME_COPY);
        themeToolBar.addButton(this, THEME_IMPORT);
        themeToolBar.addButton(this, THEME_EXPORT);
        themeToolBar.addButton(this, THEME_DELETE);
        themeToolBar.addSpacer();
        themesPanel.setToolBar(themeToolBar);

        TitledPanel previewTitled = new TitledPanel("Preview");
        previewPanel = new ThemePreviewPanel();
        previewTitled.setContent(previewPanel);
        GlyphToolBar previewToolBar = new GlyphToolBar(Glyph.SMALL_SIZE);
        previewToolBar.addSpacer();
        JToggleButton imageButton = previewToolBar.addToggleButton(this, THEME_PREVIEW_IMAGE, true, false);
        JToggleButton captionButton = previewToolBar.addToggleButton(this, THEME_NOTES, false, false);
        // The group makes the image and notes toggles exclusive, matching the two cards that
        // actionPerformed switches between.
        ButtonGroup bg = new ButtonGroup();
        bg.add(imageButton);
        bg.add(captionButton);
        previewToolBar.addSpacer();
        previewTitled.setToolBar(previewToolBar);

        leftSplitPane = ComponentFactory.weightedSplitPane(JSplitPane.VERTICAL_SPLIT,
            themesPanel, previewTitled, 0.0);
        // Restored from the key that refresh stores the left divider under.
        restoreDivider(leftSplitPane, prefsPrefix + "splitLeftDividerLoc", 0.65);
        return leftSplitPane;
    }

    private Component createDetailPane() {
        // The title stays blank until a theme opens in the editor; the footer always carries the
        // set-active button, and only the content is swapped.
        detailHolder = new TitledPanel(" ");
        JPanel setActivePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        setActivePanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        setActivePanel.add(setActiveButton);
        detailHolder.setFooter(setActivePanel, false);
        return detailHolder;
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onStart() {
        BGalleryMain.frame.setStatus(" ");
    }

    @Override
    public void onMessage(String message) {
    }

    public ActionListener getActionListener() {
        return this;
    }

    /**
     * Saves only themes whose source is USER; even when the theme.dir property lets other themes
     * open in the editor, their edits are not saved here.
     */
    public void saveThemeDetails() {
        if (themeDetailPanel != null) {
            if (selectedTheme != null && selectedTheme.getSource().equals(ThemeDef.ThemeSource.USER)) {
                themeDetailPanel.saveAll();
            }
        }
    }

    /**
     * An empty guid does nothing, and guid must not be null. With full set, the theme is selected
     * again through selectTheme; otherwise the tree is only repainted after its selected key
     * changes.
     */
    public void refreshTheme(String guid, boolean full) {
        if (guid.length() > 0) {
            themeTree.setSelectedKey(guid);
            if (full) {
                themeTree.selectTheme(guid);
            } else {
                themeTree.repaint();
            }
        }
    }
    

    public void clearSelection() {
        // The String casts pick the String overloads for the null argument.
        themeTree.setSelectedKey((String) null);
        themeTree.selectTheme((String) null);
    }

    public void setToolItem(ActionSpec spec, boolean enabled) {
        themeToolBar.setButtonEnabled(spec, enabled);
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // Each command string is compared in turn and the first match wins; an unknown command
        // does nothing.
        String command = ev.getActionCommand();
        if (command.equals(THEME_DELETE.getCommand())) {
            deleteTheme();
        } else if (command.equals(THEME_IMPORT.getCommand())) {
            importTheme();
        } else if (command.equals(THEME_EXPORT.getCommand())) {
            exportTheme();
        } else if (command.equals(THEME_COPY.getCommand())) {
            copyTheme();
        } else if (command.equals("SET_ACTIVE")) {
            // Uses selectedTheme for both the prompt and the guid, so it must be non-null when the
            // button is pressed; only OK applies the theme.
            int option = JOptionPane.showConfirmDialog(this,
                "Set '" + selectedTheme.toString() + "' as the theme for the current gallery?",
                "Confirm selection", JOptionPane.OK_CANCEL_OPTION);

            if (option == JOptionPane.OK_OPTION) {
                BGalleryMain.frame.setGalleryTheme(selectedTheme.getGuid());
            }
        } else if (command.equals(THEME_PREVIEW_IMAGE.getCommand())) {
            // Card 0 is the thumbnail grid and card 1 the description text, as
            // ThemePreviewPanel.showCard maps them.
            previewPanel.showCard(0);
        } else if (command.equals(THEME_NOTES.getCommand())) {
            previewPanel.showCard(1);
        }
    }


    private void onThemeSelected(DefaultMutableTreeNode node) {
        // The single detail panel is reused, so the outgoing theme's edits must be saved before
        // setTheme loads the new one into it.
        if (selectedTheme != null) {
            saveThemeDetails();
        }

        Object obj = node.getUserObject();
        if (themeTree.getSelectionCount() == 0 || node == null) {
            selectedTheme = null;
        } else if (obj instanceof ThemeDef) {
            selectedTheme = (ThemeDef) obj;
            // Non-user themes get the copy hint instead of the editor, unless the theme.dir system
            // property is set, in which case every theme opens in the editor.
            if (!selectedTheme.getSource().equals(ThemeDef.ThemeSource.USER)
                && System.getProperty("theme.dir") == null) {
                detailHolder.setContent(customizeHintPanel);
            } else {
                detailHolder.setTitle(selectedTheme.toString());
                if (themeDetailPanel == null) {
                    themeDetailPanel = new ThemePanel2();
                }
                themeDetailPanel.setTheme(selectedTheme);
                detailHolder.setContent(themeDetailPanel);
            }
            // The preview is refreshed in both branches, so built-in themes still show their
            // images and description.
            previewPanel.showTheme(selectedTheme);
        } else {
            selectedTheme = null;
        }
        // Delete and export are offered only for USER themes; copy is offered for any theme.
        // Set-active needs an open gallery and a theme that is not already active.
        if (selectedTheme != null) {            
            host.setActionEnabled(THEME_DELETE, selectedTheme.getSource().equals(ThemeDef.ThemeSource.USER));
            host.setActionEnabled(THEME_EXPORT, selectedTheme.getSource().equals(ThemeDef.ThemeSource.USER));
            host.setActionEnabled(THEME_COPY, true);
            setActiveButton.setEnabled(!themeTree.isSelectedThemeActive()
                && BGalleryMain.frame.hasGallery());
        } else {
            // With nothing selected, the detail area, preview and all actions are reset; validate
            // and repaint make the swapped-in empty panel show at once.
            detailHolder.setTitle(" ");
            detailHolder.setContent(emptyPanel);
            previewPanel.showTheme(null);
            validate();
            repaint();
            host.setActionEnabled(THEME_DELETE, false);
            host.setActionEnabled(THEME_EXPORT, false);
            host.setActionEnabled(THEME_COPY, false);
            setActiveButton.setEnabled(false);
        }
    }

    /**
     * Asks for a name, packs the selected theme into a temporary jar, installs that jar as a new
     * USER theme with a fresh guid, and then selects it. A cancelled or blank name returns before
     * any file work.
     */
    private void copyTheme() {
        String name = JOptionPane.showInputDialog(BGalleryMain.frame,
            "Provide a name for the new theme", "Copy theme as...",
            JOptionPane.QUESTION_MESSAGE);

        String guid = FileUtils.generateGuid();

        if (name == null || name.trim().length() == 0) {
            return;
        }

        String tmpDirSpec = System.getProperty("java.io.tmpdir", "");
        // Fixed temporary jar name; the finally block below deletes it on success or failure.
        File jarFile = new File(tmpDirSpec, "~op-copy.jar");
        try {
            packTheme(jarFile);
            // Checked after packing; installTheme repeats this check and also refuses an existing
            // target folder.
            if (themeManager.hasTheme(name, guid)) {
                throw new Exception("theme name already exisits");
            }
            ThemeDef newTheme = installTheme(jarFile, name, guid, ThemeDef.ThemeSource.USER);

            // Copies of CURRENT-source themes get each existing preview turned grey and stamped.
            // For example, a source with only preview1 and preview3 has just those two files
            // rewritten in the new folder.
            if (selectedTheme.getSource().equals(ThemeDef.ThemeSource.CURRENT)) {
                File p1 = new File(newTheme.getThemeDir(), "preview/preview1.jpg");
                if (p1.exists()) {
                    writePreviewWatermark(p1);
                }
                File p2 = new File(newTheme.getThemeDir(), "preview/preview2.jpg");
                if (p2.exists()) {
                    writePreviewWatermark(p2);
                }
                File p3 = new File(newTheme.getThemeDir(), "preview/preview3.jpg");
                if (p3.exists()) {
                    writePreviewWatermark(p3);
                }
                File p4 = new File(newTheme.getThemeDir(), "preview/preview4.jpg");
                if (p4.exists()) {
                    writePreviewWatermark(p4);
                }                
            }

            // Selecting the new guid lets the tree fire onThemeSelected for the copy.
            themeTree.selectTheme(guid);

        } catch (Exception e) {
            FileUtils.showError(BGalleryMain.frame, "An error occured while copying theme: " + e.getMessage());
            e.printStackTrace();
        } finally {
            jarFile.delete();
        }
    }

    /**
     * Removes the selected theme from disk, from the manager and from the tree after an explicit
     * yes.
     */
    private void deleteTheme() {
        int answer = JOptionPane.showConfirmDialog(BGalleryMain.frame,
            "Theme '" + selectedTheme.toString()
            + "' will be erased permanently.  Continue?",
            "Confirm Delete", JOptionPane.YES_NO_OPTION);

        // anything but an explicit yes, including closing the dialog, keeps the theme
        if (answer != JOptionPane.YES_OPTION) {
            return;
        }

        File themeDir = selectedTheme.getThemeDir();
        try {
            // The folder is deleted from disk only when its parent is named "themes"; otherwise an
            // error is logged, and the theme is still dropped from the manager and the tree below.
            if (themeDir.getParentFile().getName().equals("themes")) {
                FileUtils.deleteDirectory(themeDir);
            } else {
                LOG.severe("deleteTheme() error: trying to delete parent dir!");
            }

            // selectedTheme is cleared before the tree changes, so a selection event fired by the
            // removal finds it null and onThemeSelected does not try to save the deleted theme.
            ThemeDef removedTheme = selectedTheme;
            selectedTheme = null;

            themeManager.removeTheme(removedTheme);
            themeTree.removeThemeNode(removedTheme);
            themeTree.setSelectionRow(-1);
        } catch (Exception e) {
            FileUtils.showError(BGalleryMain.frame, "An error occured while deleting the theme: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void importTheme() {
        // AppFlags.useAwtFileDialogs chooses between the native AWT dialog and a Swing chooser;
        // both return null on cancel.
        File importFile = !AppFlags.useAwtFileDialogs ? chooseImportFile() : chooseImportFileAwt();
        if (importFile == null) {
            return;
        }
        try {
            JarFile jarFile = new JarFile(importFile);
            // Only themedef.xml is read here, to learn the name, guid and source. A jar without
            // that entry makes getEntry return null and fails into the generic error dialog.
            BufferedInputStream is = new BufferedInputStream(jarFile.getInputStream(
                jarFile.getEntry("themedef.xml")));
            // The argument false makes the reader non-validating.
            SAXReader reader = new SAXReader(false);
            // the archive comes from outside, so its XML may not pull in external entities or DTDs
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document document = reader.read(is);
            is.close();

            ThemeDef themeDef = new ThemeDef(document);
            // The archive is installed under the identity taken from its own definition; a
            // NotUpdatableException from reading or installing gets the version-specific message
            // below.
            installTheme(importFile, themeDef.toString(), themeDef.getGuid(), themeDef.getSource());

            JOptionPane.showMessageDialog(BGalleryMain.frame,
                "Theme '" + themeDef.toString() + "' has been imported.");

            // Selecting the imported guid opens it through onThemeSelected.
            themeTree.selectTheme(themeDef.getGuid());
        } catch (NotUpdatableException nu) {
            FileUtils.showError(BGalleryMain.frame,
                "Themes created with versions of B*Gallery prior to version "
                + nu.getMinimumVersion() + " cannot be automatically upgraded.");
        } catch (Exception e) {
            FileUtils.showError(BGalleryMain.frame, "An error occured while importing the theme: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void exportTheme() {
        File exportFile = !AppFlags.useAwtFileDialogs ?  chooseExportFile() : chooseExportFileAwt();
        if (exportFile == null) {
            return;
        }

        try {
            // packTheme overwrites the chosen file if it already exists.
            packTheme(exportFile);
            JOptionPane.showMessageDialog(BGalleryMain.frame,
                "The theme has been exported to\n"
                + exportFile.getAbsolutePath());

        } catch (Exception e) {
            FileUtils.showError(BGalleryMain.frame, "An error occured while exporting the theme: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Writes themedef.xml at the root, the top-level .vm and .jsp templates, the plain files of
     * the images and resources folders under those prefixes, and any of preview/preview1 to
     * preview4.jpg that exist. This layout matches the subfolders that installTheme creates before
     * unpacking.
     */
    private void packTheme(File jarFile) throws Exception {
        File themeDir = selectedTheme.getThemeDir();
        File imagesDir = selectedTheme.getImagesDir();
        File resDir = selectedTheme.getResourcesDir();

        JarOutputStream jos = new JarOutputStream(new FileOutputStream(jarFile));
        File xmlDef = new File(themeDir, "themedef.xml");
        // Added first and on its own; the template filter below skips .xml files, so the jar never
        // gets a duplicate entry for it.
        addJarEntry(xmlDef, jos, "themedef.xml");

        File[] themeFiles = themeDir.listFiles();
        for (int i = 0; i < themeFiles.length; i++) {
            File file = themeFiles[i];
            if (!file.isDirectory()) {
                // Template entry names are lower-cased, so "Index.VM" is stored as "index.vm";
                // image and resource names keep their case.
                String fileName = file.getName().toLowerCase();
                if (fileName.endsWith(".vm") || fileName.endsWith(".jsp")) {
                    addJarEntry(file, jos, fileName);
                }
            }
        }
        File[] imageFiles = imagesDir.listFiles();
        for (int i = 0; i < imageFiles.length; i++) {
            File file = imageFiles[i];
            // Nested folders inside images or resources are not packed; only their direct files
            // are.
            if (!file.isDirectory()) {
                String fileName = file.getName();
                addJarEntry(file, jos, "images/" + fileName);
            }
        }

        File[] resFiles = resDir.listFiles();
        for (int i = 0; i < resFiles.length; i++) {
            File file = resFiles[i];
            if (!file.isDirectory()) {
                String fileName = file.getName();
                addJarEntry(file, jos, "resources/" + fileName);
            }
        }

        File preview1 = new File(themeDir, "preview/preview1.jpg");
        File preview2 = new File(themeDir, "preview/preview2.jpg");
        File preview3 = new File(themeDir, "preview/preview3.jpg");
        File preview4 = new File(themeDir, "preview/preview4.jpg");
        if (preview1.exists()) {
            addJarEntry(preview1, jos, "preview/preview1.jpg");
        }
        if (preview2.exists()) {
            addJarEntry(preview2, jos, "preview/preview2.jpg");
        }
        if (preview3.exists()) {
            addJarEntry(preview3, jos, "preview/preview3.jpg");
        }
        if (preview4.exists()) {
            addJarEntry(preview4, jos, "preview/preview4.jpg");
        }
        // Closing writes the final entry and the jar directory.
        jos.close();
    }

    /**
     * Unpacks a theme jar into a new folder under the home "themes" directory, named by
     * FileUtils.toFileName of themeName. It then builds a ThemeDef from that folder, stamps it
     * with the given identity, and registers it with both the manager and the tree.
     */
    private ThemeDef installTheme(File jarFile, String themeName,
        String guid, Enum source) throws Exception {
        Object entry = null;

        File appDir = ConfigManager.getInstance().getHomeDir();
        File themesDir = new File(appDir, "themes");
        File newThemeDir = new File(themesDir, FileUtils.toFileName(themeName));

        // Refuses a name or guid that the manager already knows, or an existing target folder,
        // before anything is created.
        if (themeManager.hasTheme(themeName, guid) || newThemeDir.exists()) {
            throw new Exception("Theme already exists!");
        }
        try {
            // The subfolders are made up front because entries are written straight to a
            // FileOutputStream with no parent creation; an entry in any other subfolder would fail
            // to open.
            newThemeDir.mkdirs();
            new File(newThemeDir, "images").mkdir();
            new File(newThemeDir, "preview").mkdir();
            new File(newThemeDir, "resources").mkdir();

            // unpack the archive
            JarEntry jarEntry;
            JarInputStream jis = new JarInputStream(new BufferedInputStream(
                new FileInputStream(jarFile)));

            while ((jarEntry = jis.getNextJarEntry()) != null) {
                byte[] buffer = new byte[2048];
                File outFile = new File(newThemeDir, jarEntry.getName());
                // skip entries that would land outside the new theme directory
                if (!outFile.getCanonicalPath().startsWith(newThemeDir.getCanonicalPath() + File.separator)) {
                    continue;
                }

                FileOutputStream fos = new FileOutputStream(outFile);
                BufferedOutputStream bos = new BufferedOutputStream(fos, 2048);
                int count;
                // read returns -1 at the end of the current entry, so this loop copies exactly one
                // entry.
                while ((count = jis.read(buffer, 0, 2048)) != -1) {
                    bos.write(buffer, 0, count);
                }

                bos.flush();
                bos.close();
            }
            jis.close();

            // The definition read from the unpacked files is then overridden: a copy gets the
            // user's new name and the fresh guid, while an import keeps the values from its own
            // themedef.xml.
            ThemeDef newTheme = new ThemeDef(newThemeDir);
            newTheme.setGuid(guid);
            newTheme.setName(themeName);
            newTheme.setSource(source);
            newTheme.setDirectory(newThemeDir.getName());

            themeManager.register(newTheme);
            themeTree.addThemeNode(newTheme);
            return newTheme;
        } catch (NotUpdatableException nu) {
            // A NotUpdatableException removes the half-built folder before it is rethrown.
            FileUtils.deleteDirectory(newThemeDir);
            throw nu;
        }
    }

    private void addJarEntry(File jarFile, JarOutputStream jos, String entryName)
        throws IOException {
        // Reads the whole file into one array sized by its length, cast to int. The entry is
        // finished by the next putNextEntry or by closing the jar stream.
        int size = (int) jarFile.length();
        byte[] data = new byte[size];
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(jarFile));
        bis.read(data, 0, size);
        bis.close();

        jos.putNextEntry(new JarEntry(entryName));
        jos.write(data, 0, size);
    }

    @Override
    public void refresh() {
        // Saves both divider positions under the keys that initUi and createThemeTreePane restore
        // from.
        prefs.setPropertyInt(prefsPrefix + "splitMainDividerLoc", mainSplitPane.getDividerLocation());
        prefs.setPropertyInt(prefsPrefix + "splitLeftDividerLoc", leftSplitPane.getDividerLocation());
    }

    private File chooseImportFileAwt() {
        FileDialog dlg = new FileDialog(BGalleryMain.frame, "Import Theme", FileDialog.LOAD);
        // Starts in the working directory and lists only names ending in .jar, in any case.
        dlg.setDirectory(".");
        dlg.setFilenameFilter(new FilenameFilter() {
            public boolean accept(File dir, String fileName) {
                if (fileName.toLowerCase().endsWith(".jar")) {
                    return true;
                }
                return false;
            }
        });
        dlg.setVisible(true);
        String fileName = dlg.getFile();
        String dirName = dlg.getDirectory();
        // Cancelling leaves getFile null, which yields null.
        if (fileName != null && dirName != null) {
            return new File(dirName, fileName);
        }
        return null;
    }

    private File chooseImportFile() {    
        Object entry = null;

        // Starts in the user's home folder; the filter also accepts directories so the user can
        // browse into them.
        JFileChooser importChooser = new JFileChooser(
            new File(System.getProperty("user.home", "/")));
        importChooser.setFileFilter(new FileFilter() {
            public boolean accept(File f) {
                if (f.isDirectory()
                    || f.getName().toLowerCase().endsWith(".jar")) {
                    return true;
                }
                return false;
            }

            public String getDescription() {
                return "Theme archive files (*.jar)";
            }
        });
        importChooser.setDialogTitle("Import Theme");
        importChooser.setDialogType(JFileChooser.OPEN_DIALOG);

        int response = importChooser.showOpenDialog(this);
        if (response != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        return importChooser.getSelectedFile();
    }

    private File chooseExportFile() {
        File userHome = new File(System.getProperty("user.home", "/"));
        // The suggested file is the theme name made file-safe plus ".jar", placed in the home
        // folder.
        File defaultExport = new File(userHome, FileUtils.toFileName(selectedTheme.toString()) + ".jar");
        JFileChooser exportChooser = new JFileChooser();
        exportChooser.setFileFilter(new FileFilter() {
            public boolean accept(File f) {
                if (f.isDirectory()
                    || f.getName().toLowerCase().endsWith(".jar")) {
                    return true;
                }
                return false;
            }

            public String getDescription() {
                return "Theme archive files (*.jar)";
            }
        });
        exportChooser.setDialogTitle("Export Theme");
        exportChooser.setDialogType(JFileChooser.SAVE_DIALOG);

        exportChooser.setCurrentDirectory(userHome);
        exportChooser.setSelectedFile(defaultExport);
        int response = exportChooser.showSaveDialog(BGalleryMain.frame);

        if (response != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        return exportChooser.getSelectedFile();
    }

    private File chooseExportFileAwt() {
        FileDialog dlg = new FileDialog(BGalleryMain.frame, "Export Theme", FileDialog.SAVE);
        dlg.setDirectory(System.getProperty("user.home", "/"));
        // Pre-fills the same suggested name that the Swing export chooser uses.
        dlg.setFile(FileUtils.toFileName(selectedTheme.toString()) + ".jar");
        dlg.setFilenameFilter(new FilenameFilter() {
            public boolean accept(File dir, String fileName) {
                if (fileName.toLowerCase().endsWith(".jar")) {
                    return true;
                }
                return false;
            }
        });
        dlg.setVisible(true);
        String fileName = dlg.getFile();
        String dirName = dlg.getDirectory();
        if (fileName != null && dirName != null) {
            return new File(dirName, fileName);
        }
        return null;
    }


    /**
     * Overwrites a preview JPEG with a greyscale version of itself, with the bundled icon drawn at
     * offset 3,3. Any failure, including an unreadable image, is logged, and the file is then left
     * as it was.
     */
    public void writePreviewWatermark(File jpegFile) {
        try {
            Image watermark = FileUtils.loadImage("/com/valtanor/ui/image/users_24.png");
            BufferedImage source = ImageIO.read(jpegFile);
            int width = source.getWidth();
            int height = source.getHeight();

            // Drawing the source into a TYPE_BYTE_GRAY image does the grey conversion.
            BufferedImage img1 = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
            Graphics2D g = img1.createGraphics();
            g.drawRenderedImage(source, null);
            g.dispose();

            // The grey result is copied into an RGB image so the icon keeps its colours and the
            // JPEG writer receives a three-channel image.
            BufferedImage img2 = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g2d = img2.createGraphics();
            g2d.drawImage(img1, 0, 0, null);
            g2d.drawImage(watermark, 3, 3, null);

            // save it back to same file (overwrite original)
            ImageIO.write(img2, "jpg", jpegFile);

        } catch (Exception e) {
            LOG.log(Level.WARNING, "Error creating preview image", e);
        }
    }
}
