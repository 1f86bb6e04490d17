/*
 * Holds the shared UI constants for the gallery application: the platform menu-shortcut modifier,
 * two thumbnail sizes, three packed text values, the navigation names, and one ActionSpec per
 * menu, toolbar or context command. The specs are grouped by area: main navigation, the File and
 * Help menus, the file tree, the file tools, the album view, the category tree, the theme library,
 * publishing and the pop-out image previewer. Every field is set once, in declaration order, when
 * the interface is initialized, so MENU_SHORTCUT_MASK is ready before any spec that uses it. Each
 * ActionSpec takes six positional arguments: three display strings, a command string such as
 * "FT_REFRESH", a further name string, and a KeyStroke or null.
 */
package com.valtanor.bgallery;

import com.mirezo.ui.ActionSpec;
import de.schlichtherle.util.ObfuscatedString;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Every field here is implicitly public static final, so callers read the constants through
 * GalleryActions.NAME or through a class that implements the interface.
 */
public interface GalleryActions
{
  /**
   * Toolkit reports the platform's menu accelerator modifier: Ctrl on Windows and Linux, Command
   * on macOS. Because this initializer runs when the interface is first initialized, touching any
   * non-constant field here needs a working AWT toolkit, and in headless mode this call throws
   * HeadlessException.
   */
  int MENU_SHORTCUT_MASK = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
  /**
   * 100 by 75 gives a 4:3 aspect ratio (100 / 75 = 1.333).
   */
  Dimension DEFAULT_THUMBNAIL_SIZE = new Dimension(100, 75);
  /**
   * 135 by 101 keeps roughly the same 4:3 shape, since 135 * 0.75 = 101.25, truncated to 101.
   */
  Dimension LARGE_THUMBNAIL_SIZE = new Dimension(135, 101);
  
  //obfuscated strings, decoded when the interface is loaded
  String PACKED_TEXT_ONE = new ObfuscatedString(new long[]{1513424334414618506L, 676550402985058718L, 2204679553024204963L, 4637203830226579499L, -4032354893124625178L, -8110962393655265824L, 4321728807362034147L, -2326712776824950441L, -5724217853167082470L, -5926087456112140704L, -692325086682288416L, 5240974360410350554L, -1759042182492650470L}).toString();
  String PACKED_TEXT_TWO = new ObfuscatedString( new long[]{76042945905255641L, 4415905794594559789L, 6482431554979479308L}).toString();
  String PACKED_TEXT_THREE = new ObfuscatedString(new long[]{-3712576200667757204L, -2568938012667076581L, 4054573730234021941L, -2510516981211062297L, -1352346157617466700L, 3831212540744791667L, 6299624844506119175L, -2522774766231110139L}).toString();

  /**
   * These four names are passed as the second argument of the matching NAV_ specs below, so other
   * code can compare against the same string object instead of repeating the literal.
   */
  String NAV_IMPORT_NAME = "Import";
  String NAV_ORGANIZE_NAME = "Organize";
  String NAV_CUSTOMIZE_NAME = "Customize";
  String NAV_PUBLISH_NAME = "Publish";
  
  /**
   * Main toolbar commands
  **/

  ActionSpec NAV_IMPORT = new ActionSpec
      ("long", NAV_IMPORT_NAME, "Import photos into your gallery", "NAV_FILES", "open_image", null);
  
  /**
   * The second argument is NAV_ORGANIZE_NAME rather than a literal, which keeps the text in step
   * with the name constant above.
   */
  ActionSpec NAV_ORGANIZE = new ActionSpec
      ("long", NAV_ORGANIZE_NAME, "Organize your gallery", "NAV_GALLERY", "organize", null);
  
  ActionSpec NAV_CUSTOMIZE = new ActionSpec
      ("long", NAV_CUSTOMIZE_NAME, "Customize your gallery's appearance", "NAV_THEMES", "paint", null);
  
  ActionSpec NAV_PUBLISH = new ActionSpec
      ("long", NAV_PUBLISH_NAME, "Publish your gallery", "NAV_PUBLISH", "web_upload", null);
  
  /**
   * Unlike the four navigation specs above, this one has no name constant and passes the literal
   * "Alerts" as its second argument.
   */
  ActionSpec NAV_ALERTS = new ActionSpec
      ("Alert Viewer", "Alerts", "View alert messages", "NAV_ALERTS", "alarm", null);
  
  /**
   * FILE menu commands
  **/
  
  ActionSpec MENU_NEW_GALLERY = new ActionSpec
      ("New Gallery...", "New Gallery", "Create new gallery", "M_NEW_GALLERY", "new", null);
  
  ActionSpec MENU_OPEN_GALLERY = new ActionSpec
      ("Open Gallery...", "Open Gallery", "Open existing gallery", "M_OPEN_GALLERY", "open", null);
  
  /**
   * From here to MENU_TIP_OF_DAY, most specs repeat the same "short", "tooltip" and "glyph"
   * literals and differ only in their first argument and command string.
   */
  ActionSpec MENU_REPAIR_GALLERY = new ActionSpec
      ("Repair Gallery...", "short", "tooltip", "M_REPAIR_GALLERY", "glyph", null);
  
  ActionSpec MENU_RECENT_GALLERIES = new ActionSpec
      ("Recent Galleries", "short", "tooltip", "M_REOPEN_GALLERY", "glyph", null);
  
  ActionSpec MENU_PREFERENCES = new ActionSpec
      ("Preferences", "short", "tooltip", "M_GLOBAL_SETTINGS", "glyph", null);
  
  ActionSpec MENU_IMPORT_SETTINGS = new ActionSpec
      ("File Import Settings", "short", "tooltip", "M_IMPORT_SETTINGS", "glyph", null);
  
  ActionSpec MENU_VIEW_IN_BROWSER = new ActionSpec
      ("View Gallery in Browser", "short", "tooltip", "M_GALLERY_PREVIEW", "glyph", null);
  
  ActionSpec MENU_ABOUT = new ActionSpec
      ("About B*Gallery", "short", "tooltip", "HELP_ABOUT", "glyph", null);
  
  /**
   * Modifier 0 means F1 alone triggers help, with no Ctrl, Command or Shift held.
   */
  ActionSpec MENU_HELP_TOPICS = new ActionSpec
      ("Help Topics", "Help", "View help file", "HELP_TOPICS", "help", KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
  
  ActionSpec MENU_RENAME_GALLERY = new ActionSpec
      ("Rename Gallery...", "short", "tooltip", "M_RENAME_GALLERY", "glyph", null);
  
  ActionSpec MENU_BGALLERY_WEBSITE = new ActionSpec
      ("B*Gallery on the Web", "short", "tooltip", "BGALLERY_WEBSITE", "glyph", null);
  
  ActionSpec MENU_ONLINE_TUTORIAL = new ActionSpec
      ("Online Tutorial", "short", "tooltip", "ONLINE_TUTORIAL", "glyph", null);
  
  ActionSpec MENU_TIP_OF_DAY = new ActionSpec
      ("Tip of the Day", "short", "tooltip", "DAILY_TIP", "glyph", null);
  
  ActionSpec MENU_EXIT = new ActionSpec
      ("Exit", "Exit", "Exit Application", "M_EXIT", "exit", null);
  
  /**
   * TOOLBAR/MENU action commands for Filetree context
  **/
  
  ActionSpec FILES_SELECT_ALL = new ActionSpec
      ("Select All", "Select All", null, "FT_SELECT_ALL", null,
      KeyStroke.getKeyStroke(KeyEvent.VK_A, MENU_SHORTCUT_MASK));
  
  /**
   * Select None uses the shortcut modifier plus D, pairing with Select All on the shortcut
   * modifier plus A.
   */
  ActionSpec FILES_SELECT_NONE = new ActionSpec
      ("Select None", "Select None", null, "FT_SELECT_NONE", null,
      KeyStroke.getKeyStroke(KeyEvent.VK_D, MENU_SHORTCUT_MASK));
  
  ActionSpec FILES_FLAG_SELECTED = new ActionSpec
      ("Flag Selected", "Flag Selected", "Flag/clear selected files", "FT_FLAG_SELECTED", "tick", null);
  
  /**
   * Both the tooltip and the final name argument are null here, so this spec carries only its two
   * labels, its command and no key binding.
   */
  ActionSpec FILES_CLEAR_SELECTED = new ActionSpec
      ("Clear Selected", "Clear Selected", null, "FT_CLEAR_SELECTED", null, null);
  
  ActionSpec FILES_VIEW_DETAILS = new ActionSpec
      ("Details", "short", "Details", "FT_VIEW_MODE_DTLS", "details", null);
  
  ActionSpec FILES_VIEW_SMALL = new ActionSpec
      ("Small Thumbnails", "short", "Small thumbnails", "FT_VIEW_MODE_THMBS_SM", "small_icons", null);
  
  ActionSpec FILES_VIEW_LARGE = new ActionSpec
      ("Large Thumbnails", "short", "Large thumbnails", "FT_VIEW_MODE_THMBS_LG", "large_icons", null);
  
  ActionSpec FILES_VIEW_SINGLE = new ActionSpec
      ("Single Image", "short", "Single image", "FT_VIEW_MODE_SINGLE_IMG", "image", null);
  
  ActionSpec FILES_ADD_FAVORITE = new ActionSpec
      ("Add Favorite", "short", "Add to favorites", "FT_ADD_FAVORITE", "plus", null);
  
  ActionSpec FILES_DELETE_FAVORITE = new ActionSpec
      ("DeleteFavorite", "short", "Delete from favorites", "FT_DELETE_FAVORITE", "minus", null);
  
  ActionSpec FILES_FILTER_DETAILS = new ActionSpec
      ("Filter Details", "short", "Filter details", "FT_FILTER_DETAILS", "filter", null);
  
  /**
   * Shift+A differs from Select All (shortcut modifier + A) only in its modifier, so the two
   * bindings do not collide even though both use VK_A.
   */
  ActionSpec FILES_FLAG_ALL = new ActionSpec
      ("Flag All", "Flag All", "Flag/clear all files", "FT_FLAG_ALL", "tick_all",
      KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.SHIFT_MASK));
  
  /**
   * Shift+D mirrors Flag All's Shift+A, just as Select None mirrors Select All with the shortcut
   * modifier.
   */
  ActionSpec FILES_CLEAR_ALL = new ActionSpec
      ("Clear All", "Clear All", null, "FT_CLEAR_ALL", null,
      KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.SHIFT_MASK));
  
  /**
   * F5 with modifier 0 triggers Refresh with no modifier held.
   */
  ActionSpec FILES_REFRESH = new ActionSpec
      ("Refresh", "Refresh", "Refresh files", "FT_REFRESH", "refresh",
      KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
  
  ActionSpec FILES_SHOW_FOLDERS = new ActionSpec
      ("Show/Hide Folders", "Show/Hide Folders", "Show/hide folders", "FT_SHOW_TREE", "folders", null);
  
  /**
   * The plain Delete key (modifier 0) is also bound by GALLERY_DELETE_IMAGE; the two specs are
   * told apart only by their command strings, "FT_DELETE" and "GT_DELETE_IMAGE".
   */
  ActionSpec FILES_DELETE = new ActionSpec
      ("Delete", "Delete", "Delete", "FT_DELETE", "delete",
      KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
  
  /**
   * The shortcut modifier + L and + R rotate bindings are repeated by GALLERY_ROTATE_LEFT and
   * GALLERY_ROTATE_RIGHT, with the same labels and names but GT_ instead of FT_ commands.
   */
  ActionSpec FILES_ROTATE_LEFT = new ActionSpec
      ("Rotate Left", "Left", "Rotate left", "FT_ROTATE_LEFT", "rotateleft",
      KeyStroke.getKeyStroke(KeyEvent.VK_L, MENU_SHORTCUT_MASK));
  
  ActionSpec FILES_ROTATE_RIGHT = new ActionSpec
      ("Rotate Right", "Right", "Rotate right", "FT_ROTATE_RIGHT", "rotateright",
      KeyStroke.getKeyStroke(KeyEvent.VK_R, MENU_SHORTCUT_MASK));
  
  /**
   * FILETOOLS menu and toolbar
  **/
  
  ActionSpec SMART_RENAME = new ActionSpec
      ("Smart Rename...", "Rename", "Smart rename flagged files", "M_RENAME_FILES", "rename", null);
  
  ActionSpec SMART_ROTATE = new ActionSpec
      ("Smart Rotate...", "Auto", "Smart rotate flagged files", "M_ROTATE_FILES", "smiley_faceb", null);
  
  /**
   * The shortcut modifier + P binds Import into Album; no other spec here uses VK_P.
   */
  ActionSpec IMPORT_INTO_ALBUM = new ActionSpec
      ("Import into Album...", "Import", "Import flagged files into an album", "M_PROCESS_INTO_ALBUM", "process",
      KeyStroke.getKeyStroke(KeyEvent.VK_P, MENU_SHORTCUT_MASK));
  
  /**
   * TOOLBAR/MENU action commands for Albumview context
  **/
  
  ActionSpec GALLERY_SELECT_ALL = new ActionSpec
      ("Select All", "Select All", null, "GT_SELECT_ALL", null,
      KeyStroke.getKeyStroke(KeyEvent.VK_A, MENU_SHORTCUT_MASK));
  
  /**
   * This is the album-view twin of FILES_SELECT_NONE: the same labels and keystroke, but the
   * command is "GT_SELECT_NONE".
   */
  ActionSpec GALLERY_SELECT_NONE = new ActionSpec
      ("Select None", "Select None", null, "GT_SELECT_NONE", null,
      KeyStroke.getKeyStroke(KeyEvent.VK_D, MENU_SHORTCUT_MASK));
  
	/**
	 * The name "print_preview" is shared with THEME_PREVIEW_IMAGE and LOCATION_PREVIEW.
	 */
	ActionSpec GALLERY_QUICK_PREVIEW = new ActionSpec
      ("Quick Preview", "Preview", "Quickly preview this album", "GT_QUICK_PREVIEW", "print_preview", null);
	
	ActionSpec GALLERY_SET_COVER = new ActionSpec
      ("Set as Album Cover", "Cover", "Set as album cover", "GT_SET_AS_COVER", "favorites", null);
	
	/**
	 * Same Delete key as FILES_DELETE, separated from it only by the "GT_DELETE_IMAGE" command.
	 */
	ActionSpec GALLERY_DELETE_IMAGE = new ActionSpec
      ("Delete", "Delete", "Delete Image", "GT_DELETE_IMAGE", "delete", 
			KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
      
  ActionSpec GALLERY_ROTATE_LEFT = new ActionSpec
      ("Rotate Left", "Left", "Rotate left", "GT_ROTATE_LEFT", "rotateleft",
      KeyStroke.getKeyStroke(KeyEvent.VK_L, MENU_SHORTCUT_MASK));

  ActionSpec GALLERY_ROTATE_RIGHT = new ActionSpec
      ("Rotate Right", "Right", "Rotate right", "GT_ROTATE_RIGHT", "rotateright",
      KeyStroke.getKeyStroke(KeyEvent.VK_R, MENU_SHORTCUT_MASK));

  /**
   * These three view-mode specs match FILES_VIEW_SMALL, FILES_VIEW_LARGE and FILES_VIEW_SINGLE
   * except for their GT_ command strings; the album view has no Details counterpart.
   */
  ActionSpec GALLERY_VIEW_SMALL = new ActionSpec
      ("Small Thumbnails", "short", "Small thumbnails", "GT_VIEW_MODE_THMBS_SM", "small_icons", null);

  ActionSpec GALLERY_VIEW_LARGE = new ActionSpec
      ("Large Thumbnails", "short", "Large thumbnails", "GT_VIEW_MODE_THMBS_LG", "large_icons", null);
	
  ActionSpec GALLERY_VIEW_SINGLE = new ActionSpec
      ("Single Image", "short", "Single image", "GT_VIEW_MODE_SINGLE_IMG", "image", null);
  
  /**
   * Category tree actions
  **/

  ActionSpec ALBUM_CAT_DELETE_ITEM = new ActionSpec
      ("Delete Item", "Delete Item", "Delete item", "GT_ALBUM_CAT_DELETE", "treenode_delete", null);

  /**
   * This spec and ALBUM_CAT_DELETE_ITEM share the command "GT_ALBUM_CAT_DELETE" and the
   * "treenode_delete" name, and differ only in their display strings.
   */
  ActionSpec ALBUM_CAT_DELETE = new ActionSpec
      ("Delete", "Delete", "Delete", "GT_ALBUM_CAT_DELETE", "treenode_delete", null);

  ActionSpec CATEGORY_ADD = new ActionSpec
      ("Add Category...", "short", "Add category", "GT_CAT_NEW", "category_add", null);

  ActionSpec ALBUM_ADD = new ActionSpec
      ("Add Album...", "short", "Add album", "GT_ALBUM_NEW", "album_add", null);

  /**
   * The "properties" name is shared with GALLERY_SELECT_DETAILS, while the commands differ
   * ("GT_ALBUM_PROPERTIES" and "GT_CHANGE_DETAILS").
   */
  ActionSpec ALBUM_PROPERTIES = new ActionSpec
      ("Album Properties", "Properties", "Show the album's details", "GT_ALBUM_PROPERTIES", "properties", null);

  ActionSpec GALLERY_SELECT_DETAILS = new ActionSpec
      ("Select Details", "short", "Select details", "GT_CHANGE_DETAILS", "properties", null);

  /**
   * Theme library actions
  **/
	
	ActionSpec THEME_COPY = new ActionSpec
      ("Copy Theme...", "short", "Copy selected theme", "TT_THEME_COPY", "copy", null);
	
  /**
   * This reuses "treenode_delete", the same name as the category-tree delete specs.
   */
  ActionSpec THEME_DELETE = new ActionSpec
      ("Delete Theme", "short", "Delete selected theme", "TT_THEME_DELETE", "treenode_delete", null);
	
  ActionSpec THEME_IMPORT = new ActionSpec
      ("Import Theme...", "short", "Import a theme", "TT_THEME_IMPORT", "insert", null);
	
  ActionSpec THEME_EXPORT = new ActionSpec
      ("Export Theme...", "short", "Export selected theme", "TT_THEME_EXPORT", "remove", null);
	
  /**
   * The TT_PREVIEW_IMG and TT_PREVIEW_TXT commands of this spec and THEME_NOTES share the
   * TT_PREVIEW_ prefix and differ only in their last part.
   */
  ActionSpec THEME_PREVIEW_IMAGE = new ActionSpec
      ("Preview", "Preview", "Show theme preview", "TT_PREVIEW_IMG", "print_preview", null);
	
  ActionSpec THEME_NOTES = new ActionSpec
      ("Notes", "Notes", "Show theme notes", "TT_PREVIEW_TXT", "notepad", null);
  
  /**
   * Publish task actions
  **/

  ActionSpec LOCATION_ADD = new ActionSpec
      ("Add", "Add", "Add location", "PT_ADD", "plus", null);

  /**
   * The "delete" name is the same one FILES_DELETE and GALLERY_DELETE_IMAGE use, but no keystroke
   * is bound here.
   */
  ActionSpec LOCATION_DELETE = new ActionSpec
      ("Delete", "Delete", "Delete location", "PT_DELETE", "delete", null);

  ActionSpec LOCATION_PREVIEW = new ActionSpec
      ("Preview", "Preview", "Preview location", "PT_PREVIEW", "print_preview", null);

	ActionSpec LOCATION_FLAG_ALL = new ActionSpec
      ("All", "All", "Flag/clear all albums", "PT_FLAG_SELECTED", "tick", null);
	
	/**
	 * The three publish specs from here on pass the same string as both their first and second
	 * arguments, and bind no key.
	 */
	ActionSpec LOCATION_GENERATE = new ActionSpec
      ("Generate...", "Generate...", "tooltip", "PT_GENERATE", "glyph", null);
  
  ActionSpec LOCATION_PUBLISH = new ActionSpec
      ("Publish...", "Publish...", "tooltip", "PT_PUBLISH", "glyph", null);
  
  ActionSpec LOCATION_GENERATE_AND_PUBLISH = new ActionSpec
      ("Generate and Publish...", "Generate and Publish...", "tooltip", "PT_GENERATE_AND_PUBLISH", "glyph", null);
  
  /**
   * Pop out image previewer actions
  **/
	
	ActionSpec NAV_PREVIOUS_IMAGE = new ActionSpec
      ("long", "short", "Previous image", "UI_NAV_BACK", "arrow_blue_left", null);
	
	/**
	 * The previewer specs pass the literals "long" and "short" as their first two arguments, like
	 * the four main navigation specs.
	 */
	ActionSpec NAV_NEXT_IMAGE = new ActionSpec
      ("long", "short", "Next image", "UI_NAV_NEXT", "arrow_blue_right", null);
	
	/**
	 * This is the last spec, and like the two above it passes null and binds no key.
	 */
	ActionSpec PLAY_MEDIA = new ActionSpec
      ("long", "short", "Play media", "UI_PLAY", "play_blue", null);
}
