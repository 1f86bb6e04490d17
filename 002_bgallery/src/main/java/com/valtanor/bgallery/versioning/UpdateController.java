/*
 * Discovers the Update_x_y_z classes in this package, orders them by version, and applies to
 * gallery, theme and config XML the ones newer than the document's version-compatible attribute.
 * The constructor fills two index-aligned vectors: version strings taken from class file names and
 * sorted ascending, and one instance of each matching class in the same order. The *UpdateRequired
 * methods compare a document's stamp with the current version in BGalleryMain. The update methods
 * run each newer update in ascending order, stamp the current version and save the file. Gallery
 * updates run inside a file backup so that gallerydef.xml and each albumdef.xml can be restored
 * when an update throws.
 */
package com.valtanor.bgallery.versioning;

import com.valtanor.util.GalleryFiles;
import com.valtanor.bgallery.BGalleryMain;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import org.dom4j.Document;

/**
 * Provides controlled access to all Updater classes.
 */
public class UpdateController {
    /**
     * Dotted versions such as "2.1.0", sorted ascending by versionCompare; entry i names the class
     * at index i of availableUpdateClasses.
     */
    private Vector<String> availableUpdateNames;
    /**
     * One instance per entry of availableUpdateNames, built in the same order so both vectors are
     * walked with one index.
     */
    private Vector<UpdateInterface> availableUpdateClasses;
    /**
     * Stays empty when no update class is found.
     */
    private String lastUpdateVersion = "";
    /**
     * Class name prefix that marks an update class; the rest of the name is the version with
     * underscores, e.g. Update_2_2_3 for 2.2.3.
     */
    private final String VERSION = "Update_";
    private Logger log = Logger.getLogger("UpdateController");

    public UpdateController() {
        try {
            // Set all update information (names and classes)
            setAvailableUpdateNames();
            // Must follow setAvailableUpdateNames, because the classes are loaded from the sorted
            // names.
            setAvailableUpdateClasses();

            // Set the last update version.
            if (!availableUpdateNames.isEmpty()) {
                // The list is sorted ascending, so the last element is the highest version, e.g.
                // "3.0.1" when Update_3_0_1 is the newest class.
                lastUpdateVersion = availableUpdateNames.lastElement();
            }
        } catch (Exception e) {
            // Failures are only logged; the constructor still returns normally.
            log.log(Level.SEVERE, "Unable to intialize the update controller", e);
        }
    }

    /**
     * Returns the defined version of the last update.
     * This corresponds to an Update_x_y_z class.
     *
     * @return the version string
     */
    public String getLastUpdateVersion() {
        return lastUpdateVersion;
    }

    /**
     * A missing or empty version-compatible attribute counts as 0.0.0, so such a gallery needs an
     * update whenever GALLERY_VERSION is above 0.0.0; true only when the stamp is strictly lower.
     */
    public boolean galleryUpdateRequired(Document gallery) {
        String compat = gallery.getRootElement().attributeValue("version-compatible");
        if (compat == null || compat.equals("")) compat = "0.0.0";
        return (versionCompare(compat, BGalleryMain.GALLERY_VERSION) < 0);
    }

    /**
     * Themes stamped below 3.0.0, including unstamped ones read as 0.0.0, are refused with a
     * NotUpdatableException carrying "3.0.0"; otherwise the stamp is compared with THEME_VERSION.
     */
    public boolean themeUpdateRequired(Document theme) throws NotUpdatableException {
        String compat = theme.getRootElement().attributeValue("version-compatible");
        if (compat == null || compat.equals("")) compat = "0.0.0";

        if (versionCompare(compat, "3.0.0") < 0) {
            throw new NotUpdatableException("3.0.0");
        }

        return (versionCompare(compat, BGalleryMain.THEME_VERSION) < 0);
    }

    /**
     * Same rule as galleryUpdateRequired, compared against CONFIG_VERSION.
     */
    public boolean configUpdateRequired(Document config) {
        String compat = config.getRootElement().attributeValue("version-compatible");
        if (compat == null || compat.equals("")) compat = "0.0.0";
        return (versionCompare(compat, BGalleryMain.CONFIG_VERSION) < 0);
    }

    /**
     * Backs up gallerydef.xml and the album definition files, runs the updates, then deletes the
     * backups on success; on any exception the backups taken are moved back over the originals and
     * the exception is rethrown.
     */
    public Document updateGallery(Document gallery, File galleryDir) throws Exception {
        ArrayList<File[]> tran = null;
        try {
            tran = beginTran(galleryDir);
            // A null transaction means a backup step failed, so no update is attempted.
            if (tran == null) {
                throw new Exception("Unable to backup gallery files before updating.");
            }
            Document newGallery = updateGalleryEx(gallery, galleryDir);
            // Runs only after updateGalleryEx has saved gallerydef.xml, so backups are removed
            // only once the new files are written.
            commit(tran);
            return newGallery;
        } catch (Exception e) {
            if (tran != null) {
                rollback(tran);
            }
            throw e;
        }
    }

    /**
     * Each pair is {original, backup}: the original is deleted and the backup renamed into its
     * place. Because of the short-circuit, the rename is skipped when the delete fails; either
     * failure is logged and the loop goes on to the next pair.
     */
    private void rollback(ArrayList<File[]> tran) {
        for (File[] pair : tran) {
            if (!pair[0].delete() || !pair[1].renameTo(pair[0])) {
                log.warning("Unable to restore file from backup: " + pair[1].getAbsolutePath());
            }
        }
    }

    /**
     * Deletes only the .bak copies; a failed delete is logged and the file stays on disk.
     */
    private void commit(ArrayList<File[]> tran) {
        for (File[] pair : tran) {
            if (!pair[1].delete()) {
                log.warning("Unable to delete backup file: " + pair[1].getAbsolutePath());
            }
        }
    }

    /**
     * Copies gallerydef.xml and the albumdef.xml of each direct subdirectory to a .bak file beside
     * it, returning {original, backup} pairs for rollback or commit. Returns null as soon as a
     * stale backup cannot be deleted or a copy fails.
     */
    private ArrayList<File[]> beginTran(File galleryDir) {
        boolean err = false;
        ArrayList<File> files = new ArrayList<File>();
        ArrayList<File[]> tran = new ArrayList<File[]>();

        files.add(new File(galleryDir, "gallerydef.xml"));

        // Only direct subdirectories that hold an albumdef.xml are backed up; deeper directories
        // are not searched.
        File[] albums = galleryDir.listFiles();
        for (File album : albums) {
            if (album.isDirectory()) {
                File def = new File(album, "albumdef.xml");
                if (def.exists()) {
                    files.add(def);
                }
            }
        }

        for (File file : files) {
            String fileName = file.getName();
            // e.g. albumdef.xml is backed up as albumdef.xml.bak in the same directory.
            String backupName = fileName + ".bak";
            File backup = new File(file.getParent(), backupName);

            // A leftover backup from an earlier run is removed first so the copy starts from a
            // fresh file.
            if (backup.exists()) {
                err = !backup.delete();
            }

            if (!err) {
                try {
                    GalleryFiles.copy(file, backup);
                } catch (Exception e) {
                    err = true;
                }
            }

            // Stops at the first failure; the pair for the failed file is not added.
            if (err) {
                log.severe("Unable to back up " + file.getAbsolutePath());
                break;
            }

            tran.add(new File[]{file, backup});
        }

        return (err ? null : tran);
    }

    /**
     * Every update version is compared with the stamp read once here, so with a stamp of 2.2.0 the
     * shown classes 2.2.3, 2.2.5, 3.0.0 and 3.0.1 run in that order while older ones are skipped.
     * Each update receives the document returned by the one before it.
     */
    private Document updateGalleryEx(Document gallery, File galleryDir) throws Exception {
        String compat = gallery.getRootElement().attributeValue("version-compatible");
        if (compat == null || compat.equals("")) compat = "0.0.0";
        for (int i = 0; i < availableUpdateNames.size(); i++) {
            if (versionCompare(compat, availableUpdateNames.elementAt(i)) < 0) {
                gallery = availableUpdateClasses.elementAt(i).updateGallery(gallery, galleryDir);
                log.info("Gallery update applied: " + availableUpdateNames.elementAt(i));
            }
        }

        // The new stamp is written and the file saved whenever any update class exists, even if
        // none was newer than the stamp.
        if (availableUpdateNames.size() > 0) {
            gallery.getRootElement().addAttribute("version-compatible", BGalleryMain.GALLERY_VERSION);
            GalleryFiles.save(new File(galleryDir, "gallerydef.xml"), gallery);
        }

        return gallery;
    }

    /**
     * Same ascending walk as updateGalleryEx but without a backup; the result is stamped with
     * THEME_VERSION and saved as themedef.xml in themeDir.
     */
    public Document updateTheme(Document theme, File themeDir) throws Exception {
        String compat = theme.getRootElement().attributeValue("version-compatible");
        if (compat == null || compat.equals("")) compat = "0.0.0";
        for (int i = 0; i < availableUpdateNames.size(); i++) {
            if (versionCompare(compat, availableUpdateNames.elementAt(i).toString()) < 0) {
                theme = availableUpdateClasses.elementAt(i).updateTheme(theme, themeDir);
                log.info("Theme update applied (" + themeDir.getName() + "): " + availableUpdateNames.elementAt(i));
            }
        }

        if (availableUpdateNames.size() > 0) {
            theme.getRootElement().addAttribute("version-compatible", BGalleryMain.THEME_VERSION);
            GalleryFiles.save(new File(themeDir, "themedef.xml"), theme);
        }

        return theme;
    }

    /**
     * Same walk for the config: updates get only the document, and the result is saved as
     * config.xml in workDir with CONFIG_VERSION.
     */
    public Document updateConfig(Document config, File workDir) throws Exception {
        String compat = config.getRootElement().attributeValue("version-compatible");
        if (compat == null || compat.equals("")) compat = "0.0.0";
        for (int i = 0; i < availableUpdateNames.size(); i++) {
            if (versionCompare(compat, availableUpdateNames.elementAt(i).toString()) < 0) {
                config = availableUpdateClasses.elementAt(i).updateConfig(config);
                log.info("Config update applied: " + availableUpdateNames.elementAt(i));
            }
        }

        if (availableUpdateNames.size() > 0) {
            config.getRootElement().addAttribute("version-compatible", BGalleryMain.CONFIG_VERSION);
            GalleryFiles.save(new File(workDir, "config.xml"), config);
        }

        return config;
    }

    /**
     * Builds the version list from class names in this package: Update_2_2_3 becomes 2.2.3, and
     * names without the Update_ prefix are ignored.
     */
    private void setAvailableUpdateNames() throws Exception {
        availableUpdateNames = new Vector<String>();

        Vector fields = getPackageClassNames(getClass().getPackage().getName());
        for (int i = 0; i < fields.size(); i++) {
            String item = fields.elementAt(i).toString();
            if (item.startsWith(VERSION)) {
                String version = item.substring(VERSION.length(), item.length());
                version = version.replace('_', '.');
                availableUpdateNames.addElement(version);
            }
        }

        // File.list and jar entries come in no guaranteed order, so the versions are sorted
        // numerically; e.g. 2.10.0 sorts after 2.9.0, which a plain string sort would invert.
        Object[] versionArray = availableUpdateNames.toArray();
        Arrays.sort(versionArray, new VersionComparator());
        availableUpdateNames = new Vector(Arrays.asList(versionArray));
    }

    /**
     * Maps each sorted version back to a class name, e.g. 3.0.0 to
     * com.valtanor.bgallery.versioning.Update_3_0_0, and creates one instance with its no-argument
     * constructor; a class that is not an UpdateInterface makes the cast throw.
     */
    private void setAvailableUpdateClasses() throws Exception {
        availableUpdateClasses = new Vector<UpdateInterface>();

        String pkg = getClass().getPackage().getName();

        for (int i = 0; i < availableUpdateNames.size(); i++) {
            String version = availableUpdateNames.elementAt(i).toString();
            version = version.replace('.', '_');
            Class cls = Class.forName(pkg + "." + VERSION + version);
            availableUpdateClasses.addElement((UpdateInterface) cls.newInstance());
        }
    }

    /**
     * Compares major, minor and revision numerically in that order and returns -1, 0 or 1. Inputs
     * need three dot-separated integers: 2.2.5 against 3.0.0 returns -1 at the major part, while
     * 2.2 against 2.2.0 throws once the third token is read.
     */
    private int versionCompare(String value1, String value2) {
        StringTokenizer tok1 = new StringTokenizer(value1, ".");
        StringTokenizer tok2 = new StringTokenizer(value2, ".");
        int major1 = Integer.parseInt(tok1.nextToken());
        int major2 = Integer.parseInt(tok2.nextToken());
        if (major1 < major2) return -1;
        if (major1 > major2) return 1;
        int minor1 = Integer.parseInt(tok1.nextToken());
        int minor2 = Integer.parseInt(tok2.nextToken());
        if (minor1 < minor2) return -1;
        if (minor1 > minor2) return 1;
        int rev1 = Integer.parseInt(tok1.nextToken());
        int rev2 = Integer.parseInt(tok2.nextToken());
        if (rev1 < rev2) return -1;
        if (rev1 > rev2) return 1;
        return 0; //equal
    }

    /**
     * Returns the simple names, without .class, of the classes directly in the given package, read
     * from a directory on disk or from the jar holding the package; an unresolvable package yields
     * an empty vector.
     */
    private Vector getPackageClassNames(String packageName) {
        Vector fields = new Vector();
        File dirfile;
        String packdir = new String(packageName);

        // e.g. com.valtanor.bgallery.versioning becomes /com/valtanor/bgallery/versioning, an
        // absolute resource path.
        if (!packdir.startsWith("/")) packdir = "/" + packdir;
        packdir = packdir.replace('.', '/');

        URL packurl = getClass().getResource(packdir);

        if (packurl == null) {
            return fields;
        }

        // For a file: URL this is the package directory; a jar: URL path does not exist on disk,
        // which sends control to the jar branch.
        dirfile = new File(packurl.getFile());

        if (dirfile.exists()) {
            String[] fieldfiles = dirfile.list();

            for (int i = 0; i < fieldfiles.length; i++) {
                if (fieldfiles[i].endsWith(".class")) {
                    fields.addElement(fieldfiles[i].substring(0, fieldfiles[i].length() - 6));
                }
            }
        } else {
            // try to read from jar file
            try {
                // The entry name is the package path inside the jar, used below as the prefix
                // filter.
                JarURLConnection juc = (JarURLConnection) packurl.openConnection();
                String dirpath = juc.getEntryName();
                Enumeration entries = juc.getJarFile().entries();

                while (entries.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    String fname = entry.getName();

                    // Keeps .class entries under the package path whose last slash falls no later
                    // than just after that path, which leaves out classes of sub-packages.
                    if (fname.startsWith(dirpath) && (fname.lastIndexOf('/') <= dirpath.length())
                            && (fname.endsWith(".class"))) {
                        String clname = fname.substring(0, fname.length() - 6);

                        if (clname.startsWith("/")) {
                            clname = clname.substring(1);
                        }

                        clname = clname.replace('/', '.');
                        // Only the part after the last dot is kept, e.g. Update_2_1_0.
                        fields.addElement(clname.substring(clname.lastIndexOf('.') + 1));
                    }
                }
            } catch (IOException e) {
            } // don't do anything, just silently fail
        }
        return fields;
    }

    /**
     * Inner rather than static so it can call the enclosing versionCompare; elements must be
     * Strings.
     */
    class VersionComparator implements Comparator {
        public int compare(Object object1, Object object2) {
            return versionCompare((String) object1, (String) object2);
        }
    }
}
