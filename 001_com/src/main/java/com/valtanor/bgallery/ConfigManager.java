package com.valtanor.bgallery;

import security.crypto.io.EncryptedInputStream;
import security.crypto.io.EncryptedOutputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

import com.app.env.AppFlags;
import com.valtanor.util.FileUtils;

/**
 * Manages configuration data for current session.
 * 
 */
public class ConfigManager {
  
  /** Singleton instance. */
  private static ConfigManager instance = null;

  /** Configuration data. */
  private static Document config = null;
  
  /** Map of file extensions to file types. */
  private Hashtable<String,String> extensionTypes = new Hashtable<String,String>();

  private File homeDir = null;
  

  private static Logger LOG = Logger.getLogger("ConfigManager");
  private byte[] key = null;
  private ArrayList<Refreshable> listeners = new ArrayList<Refreshable>();


  /**
   * Constructor; hidden to ensure a singleton instance.
   */
  private ConfigManager() {
  }


  public void init() {
    // These bytes are the key for both writing and reading connectiondef.prp, so changing them
    // makes any existing connection file unreadable.
    key = "CONNECTION_KEY_PLACEHOLDER".getBytes();
    // Nothing else in this class works until init has run, because homeDir and config stay null;
    // getInstance does not call it.
    File userHome = new File(System.getProperty("user.home"));
    homeDir = new File(userHome, "bgallery3");
    if (!homeDir.exists()) {
      // Attempt to make home directory
      if (!homeDir.mkdir()) {
        LOG.severe("Home directory ("+homeDir.getAbsolutePath()+") is not writable");
      }
    }
    File themes = new File(homeDir, "themes");
    File log = new File(homeDir, "log");
    if (!themes.exists()) themes.mkdir();
    if (!log.exists()) log.mkdir();
    // homeDir must be set before these two calls, since both paths are resolved against it.
    File configFile = getConfigFile();
    File gatewayFile = getGatewayFile();
    try {
      SAXReader reader = new SAXReader(false);
      // Do not resolve external entities
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // Initialize configuration settings if not present
      if (!configFile.exists()) {
        // The first run builds config from the bundled template and seeds one favorite directory,
        // the user's home, before writing it out.
        config = loadTemplate();
        Element favorites = (Element)config.selectSingleNode("//FavoriteDirs");
        favorites.addElement("favoriteDir").setText(FileUtils.getFileSystemView().getHomeDirectory().getAbsolutePath());
        FileUtils.saveDocument(configFile, config);
      } else {
        config = reader.read(configFile);
      }
      // The gateway file is only written when absent, so later edits to it survive restarts.
      if (!gatewayFile.exists()) {
        FileOutputStream out = new FileOutputStream(gatewayFile);
        loadGatewayDefaults().store(out, "B*Gallery e-mail gateway");
        out.close();
      }
      // The update check runs on both the fresh and the loaded document, and before loadFileTypes,
      // so the extension map reflects the updated file types.
      if (BGalleryMain.updateController.configUpdateRequired(config)) {
        config = BGalleryMain.updateController.updateConfig(config, homeDir);
      }
      loadFileTypes();
    } catch (Exception e) {
      LOG.log(Level.SEVERE, "Unable to load configuration data: "+e.getMessage(), e);
    }
  }


  /**
   * Reads the mapping between extensions and file types from the configuration data.
   */
  public void loadFileTypes() {
    // Cleared first so that a reload drops extensions no longer in the document.
    extensionTypes.clear();
    Node nd = null;
    for (Iterator nodes = config.selectNodes("//FileTypes/FileType").iterator(); nodes.hasNext();) {
      nd = (Node)nodes.next();
      // Keys are lowercased to match the lowercased lookups below. Those lookups include the dot,
      // so the configured extension must too, e.g. ".jpg". A repeated extension keeps the last
      // type.
      extensionTypes.put(nd.valueOf("extension").toLowerCase(),
                         nd.valueOf("type"));
    }
  }
  
  
  public File getConfigFile() {
    return new File(homeDir, "config.xml");
  }
  
  public File getGatewayFile() {
    return new File(homeDir, "gatewaydef.prp");
  }
  

  /**
   * Returns the singleton instance to this ConfigManager.
   */
  public static synchronized ConfigManager getInstance() {
    if (instance == null) {
      instance = new ConfigManager();
    }
    return instance;
  }
  
  
  /**
   * Persists current configuration data to "config.xml".
   */
  public void save() throws Exception {
    // Listeners run first so they can write pending state into the document before it is saved.
    for (Refreshable refreshable : listeners) {
      refreshable.refresh();
    }
    FileUtils.saveDocument(new File(homeDir, "config.xml"), config);
  }


  public static Document loadTemplate() throws Exception {
    SAXReader r = new SAXReader(false);
    // Do not resolve external entities
    r.setFeature("http://xml.org/sax/features/external-general-entities", false);
    r.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    Document conf = null;
    URL url = ConfigManager.class.getResource("/etc/config.xml");
    if (url != null) {
      Document d = r.read(url);
      // This assumes the template contains a laf element; without one, n is null here.
      if (AppFlags.useXpLookAndFeel) {
        Node n = d.selectSingleNode("//laf");
        n.setText("com.jgoodies.looks.plastic.PlasticXPLookAndFeel");
      }
      return d;
    } else throw new Exception("configuration template not found");
  }
  
  public static Properties loadGatewayDefaults() throws Exception {
    Properties defaults = new Properties();
    URL url = ConfigManager.class.getResource("/etc/gatewaydef.prp");
    if (url != null) {
      URLConnection conn = url.openConnection();
      BufferedInputStream bIS = new BufferedInputStream(conn.getInputStream());
      defaults.load(bIS);
      bIS.close();
    } else throw new Exception("gateway configuration template not found");
    return defaults;
  }
  

  /**
   * Utility method for setting the value of the specified config data element.
   */
  public void setValue(String xpath, String value) {
    // The node must already exist; this never creates one.
    config.selectSingleNode(xpath).setText(value);
  }
  
  
  /**
   * Utility method for setting the cdata value of the specified config data element.
   */
  private void setCdata(String xpath, String value) {
    Element elem = (Element)config.selectSingleNode(xpath);
    // Any existing text or children are replaced by a single CDATA section.
    elem.clearContent();
    elem.addCDATA(value);
  }


  /**
   * Returns the specified value as a boolean.
   */
  private boolean getBoolean(String xpath) {
    // Only "true", in any case, gives true; a missing element reads as "" and so gives false.
    return new Boolean(getString(xpath)).booleanValue();
  }


  
  /**
   * Returns the specified value as a string, with leading/trailing whitespace
   * trimmed out.
   */
  public String getString(String xpath) {
    return config.valueOf(xpath).trim();
  }
  
  
  /**
   * Returns the specified value as a string, intact.
   */
  String getRawString(String xpath) {
    // Not trimmed, unlike getString; used for resize method and sort type.
    return config.valueOf(xpath);
  }
  
  
  /**
   * Returns the specified value as an int.
   */
  private int getInt(String xpath) {
    // A missing or blank element reads as "" and throws NumberFormatException.
    return Integer.parseInt(getString(xpath));
  }
  
  
  /**
   * Returns the specified value as a float.
   */
  private float getFloat(String xpath) {
    return Float.parseFloat(getString(xpath));
  }
  
  
  /**
   * Returns the specified value as a double.
   */
  private double getDouble(String xpath) {
    return Double.parseDouble(getString(xpath));
  }
  
  
  /**
   * Returns the config data as dom4j document.
   */
  public Document getDocument() {
    return config;
  }



  /**
   * Returns the file type mapped to the specified filename's extension, null if the
   * extension is not mapped, or "unknown" if the filename has no extension.
   */
  public String getFileType(String filename) {
    String type = "unknown";
    // "Photo.JPG" looks up ".jpg". "README" has no dot, so substring(-1) throws and "unknown" is
    // kept. A mapped miss returns null.
    try {
      filename = filename.toLowerCase();
      String ext = filename.substring(filename.lastIndexOf("."));
      type = extensionTypes.get(ext);
    } catch (Exception e) {
      LOG.warning("unknown file extension: "+filename);
    }
    return type;
  }


  /** 
   * Determines if the given file is an image file, based on its extension.
   */
  public boolean isImageFile(File f) {
    boolean isImage = false;
    String fileType = getFileType(f.getName());
    // Both null and "unknown" count as not an image.
    if (fileType != null && fileType.equals("image")) {
      isImage = true;
    }
    return isImage;
  }

  
  /*
   * Determines if the given file is a sound file, based on its extension.
   */
  public boolean isSoundFile(File f) {
    boolean isSound = false;
    String fileName = f.getName().toLowerCase();
    // Checked up front so that a name with no dot returns false instead of throwing.
    if (fileName.lastIndexOf(".") < 0) return isSound;
    String extension = fileName.substring(fileName.lastIndexOf("."));
    String fileType = extensionTypes.get(extension);
    if (fileType != null && fileType.equals("sound")) {
      isSound = true;
    }
    return isSound;
  }
  

  /*
   * Determines if the given file is a video file, based on its extension.
   */
  public boolean isVideoFile(File f) {
    return isVideoExtension(f.getName());
  }
  

  public boolean isVideoExtension(String fileName) {
    boolean isVideo = false;
    fileName = fileName.toLowerCase();
    if (fileName.lastIndexOf(".") < 0) return isVideo;
    String extension = fileName.substring(fileName.lastIndexOf("."));
    String fileType = extensionTypes.get(extension);
    if (fileType != null && fileType.equals("video")) {
      isVideo = true;
    }
    return isVideo;
  }

  
  /*
   * Sets whether the daily tip is enabled.
   */
  public void setDailyTipEnabled(boolean enabled) {
    setValue("//DailyTip/enabled", ""+enabled);
  }
  
  
  /*
   * Determines whether to show the daily tip window.
   */
  public boolean isDailyTipEnabled() {
    return getBoolean("//DailyTip/enabled");
  }
  

  /*
   * Gets the index of the next tip to display.
   */
  public int getDailyTipIndex() {
    return getInt("//DailyTip/index");
  }
  

  /*
   * Sets the daily tip offset.
   */
  public void setDailyTipIndex(int offset) {
    setValue("//DailyTip/index", ""+offset);
  }
  

  /* 
   * Returns the "jpegQuality" value.
   */
  public int getJpegQuality() {
    return getInt("//jpegQuality");
  }
  
  
  /**
   * Sets the "jpegQuality" value.
   */
  public void setJpegQuality(int quality) {
    setValue("//jpegQuality", ""+quality);
  }
  
  
  /**
   * Returns the "maxStdAspectRatio" (maximum standard aspect ratio)
   * value.
   */
  public double getMaxStdAspectRatio() {
    return getDouble("//maxStdAspectRatio");
  }
  
  
  /**
   * Sets the "maxStdAspectRatio" value.
   */
  public void setMaxStdAspectRatio(double ratio) {
    setValue("//maxStdAspectRatio", ""+ratio);
  }
  
  
  /**
   * Returns the set image resize method.
   */
  public String getResizeMethod() {
    return getRawString("//resizeMethod");
  }
  
  
  /**
   * Sets the resize method.
   */
  public void setResizeMethod(String resize) {
    setValue("//resizeMethod", resize);
  }
  
  
  /**
   * Returns the set gallery sort method.
   */
  public String getSortType() {
    return getRawString("//sortType");
  }
  
  
  /**
   * Sets the gallery sort method.
   */
  public void setSortType(String sortType) {
    setValue("//sortType", sortType);
  }
  
  
  /*
   * Returns the configured Look and Feel class name.
   */
  public String getLookAndFeel() {
    return getString("//laf");
  }
  
  
  /**
   * Sets the filename format.
   */
  public void setFilenameFormat(String format) {
    setValue("//filenameFormat", format);
  }

  
  /**
   * Sets the date format.
   */
  public void setDateFormat(String format) {
    setValue("//dateFormat", format);
  }


  /**
   * Returns the date format.
   */
  public String getDateFormat() {
    return getString("//dateFormat");
  }


  /**
   * Returns the filename format.
   */
  public String getFilenameFormat() {
    return getString("//filenameFormat");
  }


  /**
   * Saves the given connection data for the host/username pair in encrypted form.
   */
  public void saveConnection(String host, String username, String data) {
    try {
      // The whole file is read, changed and rewritten. Failures are logged, not thrown, and a
      // failed read means nothing is written.
      File coFile = new File(homeDir, "connectiondef.prp");
      Properties props = new Properties();
      if (coFile.exists()) {
        FileInputStream fIS = new FileInputStream(coFile);
        EncryptedInputStream eIS = new EncryptedInputStream(key, 0, key.length, fIS);
        props.load(eIS);
        eIS.close();
      }
      // The key is host and username joined by "~". Host "a~b" with user "c" and host "a" with
      // user "b~c" both map to "a~b~c".
      props.setProperty(host + "~" + username, data);
      FileOutputStream fOS = new FileOutputStream(coFile);
      EncryptedOutputStream eOS = new EncryptedOutputStream(key, 0, key.length, fOS);
      props.store(eOS, null);
      eOS.close();
    } catch (Exception e) {
      LOG.log(Level.SEVERE, "Unable to save connection data: "+e.getMessage(), e);
    }
  }


  /**
   * Returns the stored connection data for the given host and username, or an
   * empty string if none has been saved.
   */
  public String getConnectionData(String host, String username) {
    // Returns "" when the file is missing, the key is absent, or reading fails.
    String data = "";
    try {
      File coFile = new File(homeDir, "connectiondef.prp");
      if (coFile.exists()) {
        Properties props = new Properties();
        FileInputStream fIS = new FileInputStream(coFile);
        EncryptedInputStream eIS = new EncryptedInputStream(key, 0, key.length, fIS);
        props.load(eIS);
        eIS.close();
        data = props.getProperty(host + "~" + username, "");
      }
    } catch (Exception e) {
      LOG.log(Level.SEVERE, "Unable to retreive connection data: "+e.getMessage(), e);
    }
    return data;
  }
  
  
  /**
   * Returns the value specified by the given Property name.
   */
  public String getProperty(String name) {
    // A missing Property yields "".
    return config.valueOf("//Properties/Property[name='"+name+"']/value");
  }

  public String getPropertyOrDefault(String name, String defaultValue) {
    Node n = config.selectSingleNode("//Properties/Property[name='"+name+"']/value");
    // Only a missing element falls back; a present but empty value returns "".
    if (n == null) {
      return defaultValue;
    }
    return n.getText();
  }
  

  /**
   * Sets the value specified by the given Property name.
   */
  public void setProperty(String name, String value) {
    // The first Property with this name is updated in place and must have a value child. Otherwise
    // a new one is appended, which requires a Properties element.
    Element elem = (Element)config.selectSingleNode("//Properties/Property[name='"+name+"']");
    if (elem != null) {
      elem.element("value").setText(value);
    } else {
      // create new element
      Element root = (Element)config.selectSingleNode("//Properties");
      Element newElem = root.addElement("Property");
      newElem.addElement("name").setText(name);
      newElem.addElement("value").setText(value);
    }
  }
  
  
  /**
   * Sets the int value specified by the given Property name.
   */
  public void setPropertyInt(String name, int value) {
    setProperty(name, ""+value);
  }


  /**
   * Gets the int value specified by the given Property name.
   */
  public int getPropertyInt(String name) {
    return Integer.parseInt(getProperty(name));
  }


  /**
   * Gets the int value specified by the given Property name, or the given default.
   */
  public int getPropertyIntDefault(String name, int defaultValue) {
    // A stored but non-numeric or empty value throws NumberFormatException instead of falling
    // back.
    return Integer.parseInt(getPropertyOrDefault(name, ""+defaultValue));
  }



  public void addListener(Refreshable listener) {
    listeners.add(listener);
  }

  
  /**
   * Returns the value specified by the given Property name.
   */
  public boolean getPropertyBool(String name, boolean defaultValue) {
    boolean retVal = false;
    String value = getPropertyOrDefault(name, ""+defaultValue);
    retVal = Boolean.parseBoolean(value);
    return retVal;
  }
  
  
  /**
   * Sets the boolean value specified by the given Property name.
   */
  public void setPropertyBool(String name, boolean value) {
    setProperty(name, ""+value);
  }
  
  

  public File getHomeDir() {
    return homeDir;
  }


  public ArrayList<String> getVideoThumbnailTypes() {
    ArrayList<String> types = new ArrayList<String>();
    // Names returned here keep their leading dot, and Hashtable gives no defined order.
    Enumeration<String> typeNames = extensionTypes.keys();
    String name = null;
    String type = null;
    while (typeNames.hasMoreElements()) {
      name = typeNames.nextElement();
      type = extensionTypes.get(name); 
      if (type.equals("video thumbnail")) {
        types.add(name);
      }
    }
    return types;
  }
  
  
  public ArrayList<String> getNonThumbnailTypes() {
    ArrayList<String> types = new ArrayList<String>();
    Enumeration<String> typeNames = extensionTypes.keys();
    String name = null;
    String type = null;
    while (typeNames.hasMoreElements()) {
      name = typeNames.nextElement();
      type = extensionTypes.get(name); 
      if (!type.equals("video thumbnail")) {
        types.add(name);
      }
    }
    return types;
  }
}
