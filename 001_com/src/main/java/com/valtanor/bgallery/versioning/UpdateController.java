package com.valtanor.bgallery.versioning;

import com.valtanor.util.FileUtils;
import com.valtanor.bgallery.BGalleryMain;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import org.dom4j.Document;

/**
 * Provides functionality for updating gallery, theme and
 * config properties file data to the latest format as
 * required.
 *
 */
public class UpdateController {
    
    /**
     * Parallel to availableUpdateClasses: index i holds the version of the class at index i. Both
     * are sorted oldest to newest.
     */
    private Vector<String> availableUpdateNames;
    private Vector<UpdateInterface> availableUpdateClasses;
    private String lastUpdateVersion = "";
    /**
     * Prefix of update class names. Update_2_1_5 stands for version "2.1.5".
     */
    private final String VERSION = "Update_";
    
    private Logger log = Logger.getLogger("UpdateController");
    
    
    /**
     * UpdateController constructor.
     */
    public UpdateController() {
        
        try {
            setAvailableUpdateNames();
            setAvailableUpdateClasses();
            
            // The last element is the newest, because the names are sorted ascending. With no
            // update classes this stays "".
            if (!availableUpdateNames.isEmpty()) {
                lastUpdateVersion =
                    availableUpdateNames.lastElement();
            }
        } catch (Exception e) {
            // Construction never throws; a failure here is only logged.
            log.log(
                Level.SEVERE,
                "Unable to intialize the update controller",
                e);
        }
    }
    

    /**
     * Returns the version string for the last update available
     * from among those provided.
     *
     * @return the name of the last version for which an update
     *         is available.
     */
    public String getLastUpdateVersion() {
        return lastUpdateVersion;
    }
    
    
    /**
     * Returns whether or not the specified gallery
     * document should probably be updated to conform to
     * the latest properties file layout.
     *
     * @param galleryDef the gallery document to be checked.
     *
     * @return true if the gallery should be updated; false
     * if not.
     */
    public boolean galleryUpdateRequired(Document galleryDef) {
        String compatVer =
            galleryDef.getRootElement().
                attributeValue("version-compatible");
        
        // A missing or empty attribute counts as 0.0.0, which is older than every update.
        if (compatVer == null || compatVer.equals("")) {
            compatVer = "0.0.0";
        }
        
        // Each document type has its own current version: galleries use version30, themes
        // version31 and config version32.
        return (versionCompare(compatVer, BGalleryMain.version30) < 0);
    }
    
    
    /**
     * Returns whether or not the specified theme document should probably be 
     * updated to conform to the latest properties file layout.  Note that
     * only those themes at version 3.0 or later can be updated.
     *
     * @param themeDef the theme document to be checked.
     *
     * @return true if the theme should be updated; false
     * if not.
     */
    public boolean themeUpdateRequired(Document themeDef) throws NotUpdatableException {
        //throw NotUpdatableException if the theme is older than 3.0.0
        
        String compatVer =
            themeDef.getRootElement().
                attributeValue("version-compatible");
        
        if (compatVer == null || compatVer.equals("")) {
            compatVer = "0.0.0";
        }
        
        // Themes older than 3.0.0 are rejected outright. For example, "2.2.0" throws
        // NotUpdatableException("3.0.0").
        if (versionCompare(compatVer, "3.0.0") < 0) {
            throw new NotUpdatableException("3.0.0");
        }
        
        return (versionCompare(compatVer, BGalleryMain.version31) < 0);
    }
    
    
    /**
     * Returns whether or not the specified config document should probably be 
     * updated to conform to the latest properties file layout.
     *
     * @param configDef the config document to be checked.
     *
     * @return true if the config should be updated; false
     * if not.
     */
    public boolean configUpdateRequired(Document configDef) {
        String compatVer =
            configDef.getRootElement().
                attributeValue("version-compatible");
        
        if (compatVer == null || compatVer.equals("")) {
            compatVer = "0.0.0";
        }
        
        return (versionCompare(compatVer, BGalleryMain.version32) < 0);
    }

    
    /**
     * Updates the gallery document as necessary and returns the updated
     * document.
     *
     * @param galleryDef the gallery to modify.
     * @param galleryDir the target directory for the gallery.
     *
     * @returns the updated gallery document.
     *
     * @throws Exception if the gallery could not be updated.
     */
    public Document updateGallery(Document galleryDef, File galleryDir) throws Exception {
        Document retVal = null;
        ArrayList<File[]> filesToBackup = null;
        
        try {
            // Backups are made before anything is changed. null means the backup failed and no
            // file was modified.
            filesToBackup = beginTran(galleryDir); //backup any files necessary
            
            if (filesToBackup == null) {
                throw new Exception("Unable to backup gallery files before updating.");
            }
            
            retVal = updateGalleryEx(galleryDef, galleryDir); //update data should go in the updateGalleryEx method
            // The .bak files are removed only after every update and save has succeeded.
            commit(filesToBackup); //delete the backup files
        } catch (Exception e) {
            // Restores gallerydef.xml and each albumdef.xml from the .bak copies. If the backup
            // itself failed, this receives null and does nothing.
            rollback(filesToBackup); //restore from backup
            throw e;
        }

        return retVal;
    }
    

    /**
     * Restores the specified array of files, in which contents
     * are <File: original file> <File: backup copy>, from their
     * backup copies.
     * 
     * @param originalBackups array of original/backup file pairs to restore.
     */
    private void rollback(ArrayList<File[]> originalBackups){
        //nothing was backed up
        if (originalBackups == null) {
            return;
        }

        Iterator<File[]> oIter = originalBackups.iterator();

        while(oIter.hasNext()){
            // The original is deleted first because File.renameTo may not replace an existing file
            // on every platform.
            File[] currFiles = oIter.next();

            //delete the original and restore the backup in its place
            if (!(currFiles[0].delete()) ||
                !(currFiles[1].renameTo(currFiles[0]))) {
                log.warning("Unable to restore file from backup: " +
                    currFiles[1].getAbsolutePath());
            }
        }
    }


    /**
     * Deletes the back up of the given original files, in a
     * file array containing file pairs that are <original-File>
     * and <File: file backup>
     */
    private void commit(ArrayList<File[]> originalBackups) {
        Iterator<File[]> oIter = originalBackups.iterator();
        
        while (oIter.hasNext()) {
            File[] currFiles = oIter.next();
            
            // Only the .bak copy is removed; the updated original stays.
            if(!(currFiles[1].delete())){
                log.warning("Unable to delete backup file: " +
                    currFiles[1].getAbsolutePath());
            }
        }
    }


    /**
     * Backs up all affected files, returning an array
     * containing item pairs, like
     * <File: original file> <File: backup copy>
     *
     * @return null if some files could not be safely backed up;
     * the arraylist containing backed up files if all is ok.
     */
    private ArrayList<File[]> beginTran(File galleryDir) {
        boolean isOK = true;
        
        //first build the list of files to backup
        ArrayList<File> filesToBackup = new ArrayList<File>();
        ArrayList<File[]> filePairs = new ArrayList<File[]>();
        
        // Backs up gallerydef.xml plus the albumdef.xml of each direct subdirectory. For example,
        // summer/albumdef.xml is copied to summer/albumdef.xml.bak.
        filesToBackup.add(new File(galleryDir, "gallerydef.xml"));
        
        // galleryDir must be a readable directory; listFiles returns null otherwise.
        File[] albumDirs = galleryDir.listFiles();
          
        for (File albumDef : albumDirs) {
            if (albumDef.isDirectory()) {
                File defFile = new File(albumDef, "albumdef.xml");
                
                if (defFile.exists()) {
                    filesToBackup.add(defFile);
                }
            }
        }

        //now back up the items
        for (File curr : filesToBackup) {
            File copy = null;
            String fname = curr.getName();
            String copyName = fname + ".bak";

            copy = new File(curr.getParent(), copyName);
            
            // A stale .bak from an earlier run is removed first. If it cannot be removed, backing
            // up stops.
            if (copy.exists()) {
                isOK = copy.delete();
            }
            
            if (isOK) {
                try {
                    FileUtils.copyFile(curr, copy);
                } catch (Exception e) {
                    isOK = false;
                }
            }
            
            if (!isOK) {
                log.severe("Unable to back up " + curr.getAbsolutePath());
                break;
            } else {
                //add this pair to the collection
                filePairs.add(new File[] {curr, copy});
            }
        }
        
        if (isOK) {
            return filePairs;
        } else {
            return null;
        }
    }
    
    
    /**
     * Applies each available gallery update newer than the gallery
     * document's version, saves the updated gallery definition and
     * returns it.
     *
     * @param galleryDef the gallery document for update.
     * @param galleryDir the gallery directory to which update information
     *                   may refer.
     *
     * @return the updated galleryDef document.
     */
    private Document updateGalleryEx(Document galleryDef, File galleryDir) throws Exception {
        String compatVer =
            galleryDef.getRootElement().
                attributeValue("version-compatible");
        
        if (compatVer == null || compatVer.equals("")) {
            compatVer = "0.0.0";
        }
        
        // Every update newer than the starting version runs, oldest first. compatVer is not
        // refreshed between steps, so a gallery at 2.1.0 gets 2.1.5 and 2.2.0 but not 2.1.0
        // itself.
        for (int i = 0; i < availableUpdateNames.size(); i++) {
            if (versionCompare(compatVer, ((String)availableUpdateNames.elementAt(i))) < 0) {
                //handle the update
                galleryDef =
                    availableUpdateClasses.elementAt(i).updateGallery(galleryDef, galleryDir);
                
                log.info("Gallery update applied: " + availableUpdateNames.elementAt(i));
            }
        }
        
        //set the latest version
        if (availableUpdateNames.size() > 0) {
            // The document is stamped with version30 whichever steps ran, and it is saved whenever
            // any update class exists.
            galleryDef.getRootElement().
                addAttribute("version-compatible",
                    BGalleryMain.version30);

             FileUtils.saveDocument(
                new File(galleryDir, "gallerydef.xml"),
                galleryDef
            );
        }
        
        return galleryDef;
    }
    
    
    /**
     * Updates the theme document's data properties as
     * necessary and returns the updated value.
     *
     * @param themeDef the theme document for update.
     *
     * @return the updated themeDef document.
     */
    public Document updateTheme(Document themeDef, File themeDir)
        throws Exception {
        String compatVer =
            themeDef.getRootElement().
                attributeValue("version-compatible");
        
        if (compatVer == null || compatVer.equals("")) {
            compatVer = "0.0.0";
        }

        for (int i = 0; i < availableUpdateNames.size(); i++) {
            if (versionCompare(compatVer, ((String)availableUpdateNames.elementAt(i).toString())) < 0) {
                //handle the update
                themeDef =
                    availableUpdateClasses.elementAt(i).updateTheme(themeDef, themeDir);
                
                log.info("Theme update applied (" + themeDir.getName() + "): " + availableUpdateNames.elementAt(i));
            }
        }

        //set the latest version
        if (availableUpdateNames.size() > 0) {
            themeDef.getRootElement().
                addAttribute("version-compatible",
                    BGalleryMain.version31);

            FileUtils.saveDocument(
                new File(themeDir, "themedef.xml"),
                themeDef
            );
        }
        
        return themeDef;
    }
    
    
    /**
     * Updates the config document's data properties as
     * necessary and returns the updated value.
     *
     * @param configDef the config document for update.
     *
     * @return the updated config document.
     */
    public Document updateConfig(Document configDef, File configDir)
        throws Exception {
        // The version is reread on each step, so an update that sets version-compatible changes
        // which later steps apply.
        for (int i = 0; i < availableUpdateNames.size(); i++) {
            //the version of the document as the last update left it
            String compatVer =
                configDef.getRootElement().
                    attributeValue("version-compatible");
            
            if (compatVer == null || compatVer.equals("")) {
                compatVer = "0.0.0";
            }

            if (versionCompare(compatVer, ((String)availableUpdateNames.elementAt(i).toString())) < 0) {
                //handle the update
                configDef =
                    availableUpdateClasses.elementAt(i).updateConfig(configDef);
                
                log.info("Config update applied: " + availableUpdateNames.elementAt(i));
            }
        }
        
        //set the latest version
        if (availableUpdateNames.size() > 0) {
            // Config documents are stamped with version32.
            configDef.getRootElement().
                addAttribute("version-compatible",
                    BGalleryMain.version32);
            
            FileUtils.saveDocument(
                new File(configDir, "config.xml"),
                configDef
            );
        }
        
        return configDef;
    }
    
    
    /**
     * Sets the version strings that are available for
     * update- one for each Update_<ver> class available in 
     * the package, strings sorted from oldest to newest.
     */
    private void setAvailableUpdateNames() throws Exception {
        availableUpdateNames = new Vector<String>();
        
        Vector  versionClasses
            = getPackageClassNames(this.getClass().getPackage().getName());
            
        for (int i = 0; i < versionClasses.size(); i++) {
            String currClass = versionClasses.elementAt(i).toString();
            
            if (currClass.startsWith(VERSION)) {
                // For example, Update_2_1_5 becomes "2.1.5". Class names without the prefix, such
                // as UpdateController, are ignored.
                String ver =
                    currClass.substring(VERSION.length()).replace('_', '.');
                    
                availableUpdateNames.addElement(ver);
            }
        }
        
        //sort the update names vector
        Object[] tempArray = availableUpdateNames.toArray();
        // The sort is numeric, not by string, so "2.10.0" comes after "2.9.0".
        Arrays.sort(tempArray, new VersionComparator());
        availableUpdateNames = new Vector<String>((List) Arrays.asList(tempArray));
    }
    
    
    /**
     * Sets the version classes that are available for
     * update- one for each Update_<ver> class available in 
     * the package.
     */
    private void setAvailableUpdateClasses() throws Exception {
        availableUpdateClasses = new Vector<UpdateInterface>();
        
        String packageName = this.getClass().getPackage().getName();
        
        for (int i = 0; i < availableUpdateNames.size(); i++) {
            String versionSuffix =
                ((String)availableUpdateNames.elementAt(i).toString()).replace('.', '_');
            
            // The class name is rebuilt from the version: "2.1.5" becomes Update_2_1_5. The class
            // needs a public no-argument constructor and must implement UpdateInterface.
            Class clsUpdate =
                Class.forName(packageName + "." + VERSION + versionSuffix);
                
            UpdateInterface instUpdate =
                (UpdateInterface)clsUpdate.newInstance();
                
            availableUpdateClasses.addElement(instUpdate);
        }
    }
    
    
    /**
     * Compares two version numbers (like 10.0.0) and returns 
     * an int describing the relative versions of both.
     *
     * @param ver1 the first version to compare.
     * @param ver2 the second version to compare.
     *
     * @return 0 if ver1 equals ver2,
     *         1 if ver1 is greater than ver2
     *        -1 if ver1 is lesser than ver2
     */
    private int versionCompare(String ver1, String ver2) {
        // Both versions need at least three numeric, dot-separated parts. Fewer parts throw
        // NoSuchElementException, a non-numeric part throws NumberFormatException, and parts after
        // the third are ignored.
        StringTokenizer v1 = new StringTokenizer(ver1, ".");
        StringTokenizer v2 = new StringTokenizer(ver2, ".");
        
        int major1 = Integer.parseInt(v1.nextToken());
        int major2 = Integer.parseInt(v2.nextToken());
        
        if (major1 < major2) {
            return -1;
        } else if (major1 > major2) {
            return 1;
        }
        
        int minor1 = Integer.parseInt(v1.nextToken());
        int minor2 = Integer.parseInt(v2.nextToken());
        
        if (minor1 < minor2) {
            return -1;
        } else if (minor1 > minor2) {
            return 1;
        }
        
        int iter1 = Integer.parseInt(v1.nextToken());
        int iter2 = Integer.parseInt(v2.nextToken());
        
        if (iter1 < iter2) {
            return -1;
        } else if (iter1 > iter2) {
            return 1;
        }
        
        return 0;
    }
    
    
    /**
     * Returns class names in the specified package, based on the .class
     * files inside a package.
     *
     * @param pkgName package to scan.
     *
     * @return Vector containing class names in the package.
     */
    private Vector getPackageClassNames(String pkgName) {
        Vector retVal = new Vector();
        
        // Translate the package name into an absolute path
        String name = new String(pkgName);
        
        if (!name.startsWith("/")) {
            name = "/" + name;
        }
        
        // For example, "com.valtanor.bgallery.versioning" becomes the absolute resource path
        // "/com/valtanor/bgallery/versioning".
        name = name.replace('.','/');
        
        // Get a File object for the package
        URL url = this.getClass().getResource(name);
        
        // If the package cannot be found, the list is empty and no updates are offered.
        if (url == null) {
            return retVal;
        }

        File directory = new File(url.getFile());
        
        if ("file".equals(url.getProtocol())) {
            try {
                // toURI decodes escapes such as %20, so directories whose paths contain spaces are
                // still found.
                directory = new File(url.toURI());
            } catch (URISyntaxException use) { /* keep the raw path */ }
        }
        
        if (directory.exists()) {
            // Get the list of the files contained in the package
            String[] files = directory.list();
            
            for (int i = 0; i < files.length; i++) {
                // We are only interested in .class files
                if (files[i].endsWith(".class")) {
                    // Strips ".class", which is 6 characters. Nested classes such as
                    // UpdateController$VersionComparator are listed too.
                    retVal.addElement(files[i].substring(0, files[i].length() - 6));
                }
            }
        } else {
            try {
                // It does not work with the filesystem: we must
                // be in the case of a package contained in a jar file.
                JarURLConnection conn =
                    (JarURLConnection)url.openConnection();
                    
                String starts = conn.getEntryName();
                JarFile jfile = conn.getJarFile();
                Enumeration e = jfile.entries();
                
                while (e.hasMoreElements()){
                    ZipEntry entry = (ZipEntry)e.nextElement();
                    String entryname = entry.getName();
                    
                    // Keeps only classes directly in the package. An entry whose last '/' comes
                    // after the prefix belongs to a subpackage.
                    if (    entryname.startsWith(starts)
                         && (entryname.lastIndexOf('/') <= starts.length())
                         && entryname.endsWith(".class") ) {
                        String classname = entryname.substring(0, entryname.length() - 6);
                        if ( classname.startsWith("/") )
                            classname = classname.substring(1);
                            classname = classname.replace('/','.');
                        // Only the simple class name is kept, to match the file-system branch.
                        retVal.addElement(classname.substring(classname.lastIndexOf('.') + 1));
                    }
                }
            } catch (IOException ioe) { /* do nothing */ }
        }
        
        return retVal;
    }
    
    
    /**
     * Class used to compare two version strings.
     */
    class VersionComparator implements Comparator {
        /**
         * Orders version strings for the sort in setAvailableUpdateNames.
         */
        public int compare(Object ver1, Object ver2){
          return versionCompare((String)ver1, (String)ver2);
        }
    }
    
    

    

}
