/*
 * Builds every menu of the main window once, then swaps which of them the bar shows for each of
 * the four tabs. It also keeps the recent-galleries submenu and the RecentGalleries element of the
 * shared configuration document in step with a caller-supplied list. Listeners are passed into
 * menu items while the menus are built, so each setter must run before buildMenus. After that,
 * showTab can be called any number of times, since it only re-adds menus that already exist.
 */
package com.valtanor.bgallery;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

import com.mirezo.ui.MenuBarBuilder;

public class MainMenuBar extends MenuBarBuilder implements GalleryActions {
  
  
  /**
   * These fields are filled only by buildMenus, and showTab adds them to the bar as they are, so
   * showTab must not be called before buildMenus has run.
   */
  private JMenu recentMenu, fileMenu, editMenu, helpMenu, viewMenu,
                imageMenu, toolsMenu, galleryMenu, themeMenu, publishMenu,
                organizeEditMenu, organizeViewMenu, organizeImageMenu;
  /**
   * Shared singleton whose in-memory document is rewritten by addRecent and removeRecent; those
   * changes reach config.xml only when ConfigManager.save is called.
   */
  private ConfigManager config = ConfigManager.getInstance();
  /**
   * Each listener value is handed to menu items while they are built, so replacing a listener
   * afterwards does not reach items that already exist.
   */
  private ActionListener fileListener = null;
  private ActionListener recentListener = null;
  private ActionListener editListener = null;
  private ActionListener themeListener = null;
  private ActionListener galleryListener = null;
  private ActionListener imageListener = null;
  private ActionListener publishListener = null;
  

  public void setRecentListener(ActionListener listener) {
    recentListener = listener;
  }
  
  
  public void setFileListener(ActionListener listener) {
    fileListener = listener;
  }
  
  
  public void setEditListener(ActionListener listener) {
    editListener = listener;
  }


  /**
   * Builds every menu, including those no tab shows yet, then calls showTab so the bar starts in
   * the Import layout.
   */
  public void buildMenus() {
    buildFileMenu();
    buildEditMenu();
    buildViewMenu();
    buildOrganizeEditMenu();
    buildOrganizeViewMenu();
    buildToolsMenu();
    buildHelpMenu();
    buildImageMenu();
    buildOrganizeImageMenu();
    buildGalleryMenu();
    buildThemeMenu();
    buildPublishMenu();
    showTab("Import");
  }
  
  
  /**
   * Clears the bar and re-adds File, the tab's own menus and Help, in that order; a tabName
   * matching none of the four leaves only File and Help. Import and Organize each have their own
   * Edit, View and Image menus, so the same titles lead to different actions depending on the tab.
   */
  public void showTab(String tabName) {
    this.removeAll();
    add(fileMenu);
    if (tabName.equals("Import")) {
      add(editMenu);
      add(viewMenu);
      add(imageMenu);
      add(toolsMenu);
    } else if (tabName.equals("Organize")) {
      add(organizeEditMenu);
      add(organizeViewMenu);
      add(organizeImageMenu);
      add(galleryMenu);
      add(toolsMenu);
    } else if (tabName.equals("Customize")) {
      add(themeMenu);
      add(toolsMenu);
    } else if (tabName.equals("Publish")) {
      add(publishMenu);
      add(toolsMenu);
    }
    add(helpMenu);
    // removeAll and add do not re-lay out the bar by themselves; validate and repaint make the new
    // set of menus appear at once.
    validate();
    repaint();
  }
  
  
  protected final void buildFileMenu() {
    fileMenu = addMenu("File", KeyEvent.VK_F);
    addMenuItem("File", fileListener, MENU_NEW_GALLERY);
    addMenuItem("File", fileListener, MENU_OPEN_GALLERY);
    // Kept in a field so addRecent and removeRecent can refill it; it starts empty here.
    recentMenu = addSubMenu("File", fileListener, MENU_RECENT_GALLERIES);
    addSeparator("File");
    // Gallery entries in the File menu report to galleryListener, not fileListener.
    addMenuItem("File", galleryListener, MENU_VIEW_IN_BROWSER);
    addMenuItem("File", galleryListener, MENU_IMPORT_SETTINGS);
    addSeparator("File");
    addMenuItem("File", galleryListener, MENU_REPAIR_GALLERY);
    // A case-insensitive search for "mac" in os.name decides the platform; when it is found, both
    // the separator and Exit are left out.
    String osName = System.getProperty("os.name");
    if (osName.toLowerCase().indexOf("mac") < 0) {
      // on non-apple systems
      addSeparator("File");
      addMenuItem("File", fileListener, MENU_EXIT);
    }
  }
  
  
  private void buildEditMenu() {
    editMenu = addMenu("Edit", KeyEvent.VK_E);
    addMenuItem("Edit", editListener, FILES_SELECT_ALL);
    addMenuItem("Edit", editListener, FILES_SELECT_NONE);
    addSeparator("Edit");
    addMenuItem("Edit", editListener, FILES_FLAG_ALL);
    addMenuItem("Edit", editListener, FILES_CLEAR_ALL);
    addSeparator("Edit");
    addMenuItem("Edit", editListener, FILES_FLAG_SELECTED);
    addMenuItem("Edit", editListener, FILES_CLEAR_SELECTED);
  }
  
  
  private void buildOrganizeEditMenu() {
    organizeEditMenu = addMenu("Edit", KeyEvent.VK_E);
    addMenuItem("Edit", imageListener, GALLERY_SELECT_ALL);
    addMenuItem("Edit", imageListener, GALLERY_SELECT_NONE);
  }
  
  
  private void buildViewMenu() {
    viewMenu = addMenu("View", KeyEvent.VK_V);
    // Radio items get no listener. Each item's button model is handed to the matching action
    // constant through setModel. The ButtonGroup below makes the four items mutually exclusive,
    // with Details selected at the start.
    JRadioButtonMenuItem viewDetails = addRadioMenuItem("View", null, FILES_VIEW_DETAILS, true);
    FILES_VIEW_DETAILS.setModel(viewDetails.getModel());
    JRadioButtonMenuItem viewSmall = addRadioMenuItem("View", null, FILES_VIEW_SMALL, false);
    FILES_VIEW_SMALL.setModel(viewSmall.getModel());
    JRadioButtonMenuItem viewLarge = addRadioMenuItem("View", null, FILES_VIEW_LARGE, false);
    FILES_VIEW_LARGE.setModel(viewLarge.getModel());
    JRadioButtonMenuItem viewSingle = addRadioMenuItem("View", null, FILES_VIEW_SINGLE, false);
    FILES_VIEW_SINGLE.setModel(viewSingle.getModel());
    ButtonGroup viewGroup = new ButtonGroup();
    viewGroup.add(viewDetails);
    viewGroup.add(viewSmall);
    viewGroup.add(viewLarge);
    viewGroup.add(viewSingle);
    addSeparator("View");
    addMenuItem("View", editListener, FILES_REFRESH);
  }
  
  
  private void buildOrganizeViewMenu() {
    organizeViewMenu = addMenu("View", KeyEvent.VK_V);
    // The Organize view offers no Details choice, so Small is the item selected at the start.
    JRadioButtonMenuItem viewSmall = addRadioMenuItem("View", null, GALLERY_VIEW_SMALL, true);
    GALLERY_VIEW_SMALL.setModel(viewSmall.getModel());
    JRadioButtonMenuItem viewLarge = addRadioMenuItem("View", null, GALLERY_VIEW_LARGE, false);
    GALLERY_VIEW_LARGE.setModel(viewLarge.getModel());
    JRadioButtonMenuItem viewSingle = addRadioMenuItem("View", null, GALLERY_VIEW_SINGLE, false);
    GALLERY_VIEW_SINGLE.setModel(viewSingle.getModel());
    ButtonGroup viewGroup = new ButtonGroup();
    viewGroup.add(viewSmall);
    viewGroup.add(viewLarge);
    viewGroup.add(viewSingle);
  }
  
  
  private void buildToolsMenu() {
    toolsMenu = addMenu("Tools", KeyEvent.VK_T);
    addMenuItem("Tools", fileListener, NAV_ALERTS);
    addMenuItem("Tools", fileListener, MENU_PREFERENCES);
  }
  
  
  private void buildImageMenu() {
    imageMenu = addMenu("Image", KeyEvent.VK_I);
    addMenuItem("Image", editListener, SMART_RENAME);
    addMenuItem("Image", editListener, SMART_ROTATE);
    addMenuItem("Image", editListener, IMPORT_INTO_ALBUM);
    addSeparator("Image");
    addMenuItem("Image", editListener, FILES_ROTATE_LEFT);
    addMenuItem("Image", editListener, FILES_ROTATE_RIGHT);
    addMenuItem("Image", editListener, FILES_DELETE);
  }
  
  
  private void buildOrganizeImageMenu() {
    organizeImageMenu = addMenu("Image", KeyEvent.VK_I);
    addMenuItem("Image", imageListener, GALLERY_SET_COVER);
    addMenuItem("Image", imageListener, GALLERY_ROTATE_LEFT);
    addMenuItem("Image", imageListener, GALLERY_ROTATE_RIGHT);
    addSeparator("Image");
    addMenuItem("Image", imageListener, GALLERY_DELETE_IMAGE);
  }
  
  
  private void buildGalleryMenu() {
    galleryMenu = addMenu("Gallery", KeyEvent.VK_G);
    addMenuItem("Gallery", galleryListener, CATEGORY_ADD);
    addMenuItem("Gallery", galleryListener, ALBUM_ADD);
    addMenuItem("Gallery", galleryListener, ALBUM_PROPERTIES);
  }
  
  
  private void buildThemeMenu() {
    themeMenu = addMenu("Theme", KeyEvent.VK_T);
    addMenuItem("Theme", themeListener, THEME_COPY);
    addMenuItem("Theme", themeListener, THEME_IMPORT);
    addMenuItem("Theme", themeListener, THEME_EXPORT);
    addSeparator("Theme");
    addMenuItem("Theme", themeListener, THEME_DELETE);
  }
  
  
  private void buildPublishMenu() {
    publishMenu = addMenu("Publish", KeyEvent.VK_T);
    addMenuItem("Publish", publishListener, LOCATION_GENERATE);
    addMenuItem("Publish", publishListener, LOCATION_PUBLISH);
    addMenuItem("Publish", publishListener, LOCATION_GENERATE_AND_PUBLISH);
  }
  
  
  protected final void buildHelpMenu() {
    helpMenu = addMenu("Help", KeyEvent.VK_H);
    addMenuItem("Help", fileListener, MENU_HELP_TOPICS);
    addMenuItem("Help", fileListener, MENU_TIP_OF_DAY);
    addMenuItem("Help", fileListener, MENU_ONLINE_TUTORIAL);
    addMenuItem("Help", fileListener, MENU_BGALLERY_WEBSITE);
    addSeparator("Help");
    addMenuItem("Gallery", fileListener, MENU_RENAME_GALLERY);
    String osName = System.getProperty("os.name");
    // As in the File menu, About is added only when os.name does not contain "mac".
    if (osName.toLowerCase().indexOf("mac") < 0) {
      // on non-apple systems
      addMenuItem("Help", fileListener, MENU_ABOUT);
    }
  }
  
  
  /** Adds the given path as a recent gallery. */
  public void addRecent(String path, Vector recents) {
    // Removing path before appending it keeps each entry unique and puts path last, as the newest.
    // Once the list is at five, adding a new path gives numOverMax 1, and remove(0) drops the
    // oldest entry.
    recentMenu.removeAll();
    recents.remove(path); // in case already in list
    recents.addElement(path);
    int numOverMax = recents.size() - 5;
    if (numOverMax > 0) { // more than max number
      for (int i = 0; i < numOverMax; i++) {
        recents.remove(i);
      }
    }
    // The whole RecentGalleries element is detached and a fresh one is appended to the root, so it
    // moves to the end of the root's children. selectSingleNode must find an existing element, or
    // the detach call throws a NullPointerException.
    Document dom = config.getDocument();
    Node rgNode = dom.selectSingleNode("//RecentGalleries");
    rgNode.detach();
    Element newNode = config.getDocument().getRootElement().addElement("RecentGalleries");
    for (int i = 0; i < recents.size(); i++) {
      String nextFile = recents.elementAt(i).toString();
      newNode.addElement("directory").setText(nextFile);
      JMenuItem nextMenuItem = new JMenuItem(nextFile);
      nextMenuItem.addActionListener(recentListener);
      // Inserting each item at index 0 reverses the order. For recents [a, b, c], the menu reads
      // c, b, a, newest first, while the XML keeps a, b, c.
      recentMenu.insert(nextMenuItem, 0);
    }
  }
  
  
  /**
   * Removes the given string from both the RecentGalleries menu and
   * removes any instances of it from the configuration file list of recent galleries.
   */
  public void removeRecent(String toRemove, Vector recents) {
    // Rebuilds the submenu and XML the same way as addRecent but without the cap of five.
    // Vector.remove drops only the first equal entry, and a path that is not in the list leaves
    // recents unchanged while the menu and XML are still rebuilt.
    recentMenu.removeAll();
    recents.remove(toRemove);
    Document dom = config.getDocument();
    Node rgNode = dom.selectSingleNode("//RecentGalleries");
    rgNode.detach();  // remove all recent galleries
    Element newNode = config.getDocument().getRootElement().addElement("RecentGalleries");
    for (int i = 0; i < recents.size(); i++) {
      String nextFile = recents.elementAt(i).toString();
      newNode.addElement("directory").setText(nextFile);
      JMenuItem nextMenuItem = new JMenuItem(nextFile);
      nextMenuItem.addActionListener(recentListener);
      recentMenu.insert(nextMenuItem, 0);
    }
  }
  
  
  public void setThemeListener(ActionListener themeListener) {
    this.themeListener = themeListener;
  }
  
  
  public void setGalleryListener(ActionListener galleryListener) {
    this.galleryListener = galleryListener;
  }
  
  
  public void setImageListener(ActionListener imageListener) {
    this.imageListener = imageListener;
  }
  
  
  public void setPublishListener(ActionListener publishListener) {
    this.publishListener = publishListener;
  }

}
