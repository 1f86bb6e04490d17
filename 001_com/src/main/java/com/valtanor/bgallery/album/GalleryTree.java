/*
 * Shows a gallery's XML document as a tree of categories and albums, with in-place renaming,
 * right-click menus and drag and drop. Path lengths encode the level: one element for the root,
 * two for a category and three for an album, and the drop rules and album selection rely on this.
 * A drag started here sets draggedPath, dragImageLabel and the overlay labels in the frame's
 * layered pane. GalleryDropTarget reads and moves them while the pointer travels, and dragDropEnd
 * clears them. Photo tiles dragged from elsewhere instead set dropRow, which the renderer reads to
 * outline the album under the pointer. setGalleryData must run before any method that reads
 * galleryData, because it starts null.
 */
package com.valtanor.bgallery.album;

import com.valtanor.bgallery.BGalleryMain;
import com.valtanor.bgallery.Gallery;
import com.valtanor.bgallery.GalleryActions;
import com.mirezo.ui.ActionPopupMenu;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import com.app.env.AppFlags;
import com.valtanor.util.FileUtils;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Acts as its own drag source and gesture listener; the drop side is the inner GalleryDropTarget.
 * Autoscroll lets the enclosing scroll pane follow the pointer during a drag.
 */
public class GalleryTree extends JTree implements GalleryActions, DragSourceListener,
DragGestureListener, Autoscroll {
    private Point lastDragLocation = null;
    /**
     * Distance from the top-left of the dragged row to the press point, so the floating image
     * keeps the grabbed spot under the pointer; pressing at (40,53) on a row bounded at (20,48)
     * stores (20,5).
     */
    private Point dragOffset = new Point(); // pixel offset
    /**
     * Built over a placeholder document in the constructor and pointed at the real document by
     * setGalleryData.
     */
    CategoryTreeModel treeModel = null;
    private Gallery galleryData = null; // the xml
    /**
     * Receives the popup menu actions, album renames and photo transfers.
     */
    private GalleryWorkspace controller;
    // --- Drag and Drop
    private int dropRow = -1; // the current drop row
    /**
     * Non-null only between the start and end of a drag begun in this tree; the editor refuses to
     * start editing while it is set.
     */
    private TreePath draggedPath;
    /**
     * The JFrame's layered pane, looked up when a drag starts; the overlays are added to its drag
     * layer.
     */
    private JLayeredPane layeredPane; // used to display the avatar image
    /**
     * Non-null only during a drag begun in this tree, which is how the drop target tells its own
     * drags from outside ones.
     */
    private JLabel dragImageLabel;
    /**
     * Thin translucent bar drawn under the row the dragged node would land near.
     */
    private JLabel dropIndicator = new JLabel();
    private ActionPopupMenu blankMenu;
    private ActionPopupMenu categoryMenu;
    private ActionPopupMenu albumMenu;
    /**
     * Pixels added to each autoscroll inset, giving the band inside the visible area that triggers
     * scrolling.
     */
    private final static int AUTOSCROLL_MARGIN = 12;

    /**
     * The renderer is created first because the editor borrows it for its icon and offset. The
     * placeholder Gallery document gives the model a valid root until setGalleryData supplies the
     * real one.
     */
    public GalleryTree(GalleryWorkspace f)
    {
        super();
        controller = f;
        GalleryCellRenderer c_Renderer = new GalleryCellRenderer();
        GalleryCellEditor c_Editor = new GalleryCellEditor(this, c_Renderer);
        // A completed edit goes through finishEditing, which writes the typed text back to the
        // document; a cancelled edit changes nothing.
        c_Editor.addCellEditorListener(new CellEditorListener() {
            public void editingStopped(ChangeEvent e)
            {
                finishEditing();
            }
            public void editingCanceled(ChangeEvent e)
            {
                // don't do anything if the user cancels the edit
            }
        });
        // Interrupting an edit, for example by selecting another row, stops it rather than
        // cancelling it, so the text is still saved through finishEditing.
        setInvokesStopCellEditing(true);
        setRootVisible(true);
        setShowsRootHandles(false);
        // Single selection, because the menus, rename and delete code all act on the last selected
        // node only.
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // enable inplace editing
        setEditable(true);
        // Same element layout as a gallery document: a Gallery root holding Header/title and an
        // empty Categories element.
        Element root = DocumentHelper.createElement("Gallery");
        Document d = DocumentHelper.createDocument(root);
        root.addElement("Header").addElement("title");
        root.addElement("Categories");
        // build tree model from document
        treeModel = new CategoryTreeModel(d);
        this.setModel(treeModel);
        setCellRenderer(c_Renderer);
        setCellEditor(c_Editor);
        // Uses the control shadow colour with alpha 90 of 255, so rows under the indicator stay
        // visible.
        Color colTransRed = new Color(SystemColor.controlShadow.getRed(),
                SystemColor.controlShadow.getGreen(),
                SystemColor.controlShadow.getBlue(),
                90);
        dropIndicator = new JLabel();
        // The width here is the tree's width at construction; a drag resets it to the visible
        // width.
        dropIndicator.setBounds(0, 0, getWidth(), 2);
        dropIndicator.setBackground(colTransRed);
        dropIndicator.setOpaque(true);
        // popup menus
        blankMenu = new ActionPopupMenu();
        blankMenu.addMenuItem(controller, CATEGORY_ADD);
        blankMenu.addMenuItem(controller, ALBUM_ADD);
        blankMenu.addMenuItem(controller, MENU_IMPORT_SETTINGS);
        blankMenu.addMenuItem(controller, MENU_REPAIR_GALLERY);
        categoryMenu = new ActionPopupMenu();
        categoryMenu.addMenuItem(controller, ALBUM_CAT_DELETE);
        categoryMenu.addMenuItem(controller, ALBUM_ADD);
        albumMenu = new ActionPopupMenu();
        albumMenu.addMenuItem(controller, ALBUM_CAT_DELETE);
        // The popup is checked on both press and release because platforms differ in which event
        // is the popup trigger.
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e)
            {
                if(e.isPopupTrigger())
                    showPopupMenu(e);
            }
            public void mouseReleased(MouseEvent e)
            {
                if(e.isPopupTrigger())
                    showPopupMenu(e);
            }
        });
        // remove the tree's own menu-shortcut-A and menu-shortcut-D bindings
        InputMap im = getInputMap(JComponent.WHEN_FOCUSED);
        // The menu shortcut mask is Ctrl or Command depending on the platform. Mapping a present
        // binding to "none", which has no action, stops the tree's own action for that keystroke.
        KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
        if(im.get(ks) != null)
            im.put(ks, "none");
        ks = KeyStroke.getKeyStroke(KeyEvent.VK_D, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
        if(im.get(ks) != null)
            im.put(ks, "none");
        // Only move gestures start a drag from the tree, while the drop target accepts both copy
        // and move.
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this,
                DnDConstants.ACTION_MOVE, this);
        new DropTarget(this, new GalleryDropTarget()).setDefaultActions(DnDConstants.ACTION_COPY_OR_MOVE);
    }

    /**
     * Does nothing when the click misses every row. Otherwise it selects the clicked row first, so
     * the menu's actions apply to it, and picks the menu by element name.
     */
    private void showPopupMenu(MouseEvent e)
    {
        TreePath path = getPathForLocation(e.getX(), e.getY());
        if(path == null)
            return;
        setSelectionPath(path);
        Element obj = getSelectedElement();
        ActionPopupMenu popup = null;
        if(obj == null)
            popup = blankMenu;
        else if(obj.getName().equals("Album"))
            popup = albumMenu;
        else if(obj.getName().equals("Category"))
            popup = categoryMenu;
        popup.show(this, e.getX() + 5, e.getY() + 5);
    }

    /**
     * Reads the editor's text and applies it to the selected node's element. An album is renamed
     * through the controller using its Properties/title, and an unchanged title returns early
     * without a call. A category goes through galleryData.renameCategory, and the details title
     * and node are refreshed only when that returns true. Any exception is shown in an error
     * dialog and the node is not refreshed.
     */
    private void finishEditing()
    {
        String s_Val = getCellEditor().getCellEditorValue().toString();
        DefaultMutableTreeNode s_node = (DefaultMutableTreeNode) getLastSelectedPathComponent();
        if(s_node == null)
            return;
        Element s_el = (Element) s_node.getUserObject();
        if(s_el.getName().equals("Album")) {
            String oldname = s_el.valueOf("Properties/title");
            if(oldname.equals(s_Val))
                return;
            try {
                controller.renameAlbum(oldname, s_Val, this);
                treeModel.nodeChanged((DefaultMutableTreeNode) getLastSelectedPathComponent());
            } catch (Exception err) {
                FileUtils.showError(BGalleryMain.frame, err.getMessage());
            }
        } else {
            try {
                String oldname = s_el.elementText("name");
                if(galleryData.renameCategory(oldname, s_Val))
                {
                    controller.updateDetailsTitle(this);
                    treeModel.nodeChanged((DefaultMutableTreeNode) getLastSelectedPathComponent());
                }
            } catch (Exception err) {
                FileUtils.showError(BGalleryMain.frame, err.getMessage());
            }
        }
    }

    /**
     * The root's path holds one element, so only category and album rows can be renamed.
     */
    public boolean isPathEditable(TreePath path)
    {
        // if only the root is selected then dont edit
        return path.getPathCount() > 1;
    }

    /**
     * Switches the model to the gallery's document, replacing the placeholder tree.
     */
    public void setGalleryData(Gallery g)
    {
        galleryData = g;
        treeModel.setDocument(galleryData.getDocument());
    }

    /**
     * Ignores presses off any row and on the visible root row. For a category or album row it
     * paints the node's renderer into a half-transparent image and adds that image and the drop
     * bar to the frame's drag layer. It then selects the row, records it in draggedPath and starts
     * a move drag that carries its TreePath. The cast of the top-level ancestor to JFrame requires
     * the tree to live in a JFrame.
     */
    public void dragGestureRecognized(DragGestureEvent dge)
    {
        Point ptDragOrigin = dge.getDragOrigin();
        TreePath closestPath = this.getPathForLocation(ptDragOrigin.x, ptDragOrigin.y);
        Rectangle visibleRec = getVisibleRect();
        if(closestPath == null)
            return;
        if(isDragOriginRow(closestPath))
            return;
        Rectangle pathBounds = this.getPathBounds(closestPath);
        // Computed before any painting so the first moveDropIndicator call can place the image
        // correctly.
        dragOffset.setLocation(ptDragOrigin.x - pathBounds.x, ptDragOrigin.y - pathBounds.y);
        // This is the bit of code that creates the image of the node to
        // be dragged. The renderer output is converted to an image and
        // transparently displayed over the JTree to give the appearance
        // of the node being dragged.
        JLabel nodeRenderer = (JLabel) getCellRenderer().getTreeCellRendererComponent(this,
                closestPath.getLastPathComponent(),
                false, // isSelected
                isExpanded(closestPath), // isExpanded
                getModel().isLeaf(closestPath.getLastPathComponent()), // isLeaf
                0, // row
                false); // hasFocus
        Object oDragImage = null;
        Rectangle bound = getPathBounds(closestPath);
        nodeRenderer.setBounds(bound);
        // Makes a template icon of the renderer items
        BufferedImage img = new BufferedImage(nodeRenderer.getWidth(),
                nodeRenderer.getHeight(),
                java.awt.Transparency.TRANSLUCENT);
        Graphics2D graphics = img.createGraphics();
        // Make the image translucent
        graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
        // Turning opacity off leaves the background of the image transparent, so only the text and
        // icon show.
        nodeRenderer.setOpaque(false);
        nodeRenderer.paint(graphics);
        graphics.dispose();
        dragImageLabel = new JLabel(new ImageIcon(img));
        dragImageLabel.setOpaque(false);
        dragImageLabel.setBounds(bound);
        layeredPane = ((JFrame) getTopLevelAncestor()).getLayeredPane();
        // Sizing the bar to the visible width makes it span the viewport even when the tree is
        // wider.
        dropIndicator.setBounds(0, 0, visibleRec.width, 2);
        dragImageLabel.setVisible(true);
        dropIndicator.setVisible(true);
        layeredPane.add(dragImageLabel, JLayeredPane.DRAG_LAYER);
        layeredPane.add(dropIndicator, JLayeredPane.DRAG_LAYER);
        // Selecting the dragged row matters later because tile drops reject the selected album.
        setSelectionPath(closestPath);
        TreeTransferable trans = new TreeTransferable(closestPath);
        draggedPath = closestPath;
        // no drag cursor; the translucent label shows the dragged node
        Cursor cursor = null;
        // Do the drag
        dge.startDrag(cursor, new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), new Point(0, 0), trans, this);
    }

    public void dragEnter(DragSourceDragEvent dsde)
    {
    }

    public void dragOver(DragSourceDragEvent dsde)
    {
    }

    public void dragExit(DragSourceEvent dse)
    {
    }

    public void dropActionChanged(DragSourceDragEvent dsde)
    {
    }

    /**
     * Runs once a drag from this tree ends, whether the drop succeeded or not. It takes both
     * overlays off the layered pane and resets draggedPath and dropRow, which also lets editing
     * start again.
     */
    public void dragDropEnd(DragSourceDropEvent dsde)
    {
        layeredPane.remove(dragImageLabel);
        dragImageLabel = null;
        layeredPane.remove(dropIndicator);
        draggedPath = null;
        dropRow = -1;
        repaint();
    }

    /**
     * The point is in tree coordinates, and bounds.y is negative once scrolled, so p.y + bounds.y
     * is the distance from the top of the view. With the tree scrolled 200 pixels, a pointer at
     * y=205 gives 5, which is within 12, so the view scrolls to the row above. Otherwise it
     * scrolls to the next row, stopping at the last. Nothing happens when the point is over no
     * row.
     */
    public void autoscroll(Point p)
    {
        int row = getRowForLocation(p.x, p.y);
        if(row < 0)
            return;
        Rectangle bounds = getBounds();
        if(p.y + bounds.y <= AUTOSCROLL_MARGIN) {
            // Need to scroll up
            int topRow = row <= 0 ? 0 : row - 1;
            scrollRowToVisible(topRow);
        } else {
            if(row < (getRowCount() - 1))
                row++;
            scrollRowToVisible(row);
        }
    }

    /**
     * Each inset runs from the tree's edge to the parent's edge plus the margin, so the trigger
     * band is 12 pixels inside the visible area. For a tree 1000 high at y=-200 in a parent 300
     * high at y=0, the top inset is 212 and the bottom is 1000-300-0-200+12 = 512.
     */
    public Insets getAutoscrollInsets()
    {
        Rectangle bounds = getBounds();
        Rectangle outer = getParent().getBounds();
        return new Insets(outer.y - bounds.y + AUTOSCROLL_MARGIN, outer.x - bounds.x
                + AUTOSCROLL_MARGIN, bounds.height - outer.height - outer.y
                + bounds.y + AUTOSCROLL_MARGIN, bounds.width - outer.width
                - outer.x + bounds.x + AUTOSCROLL_MARGIN);
    }

    // Returns true if the path is the visible root row, which is not dragged
    private boolean isDragOriginRow(TreePath path)
    {
        return isRootVisible() && getRowForPath(path) == 0;
    }

    /**
     * The model returns null when it adds no node, and then nothing is expanded or scrolled.
     */
    public void appendCategory(String s_ID)
    {
        // this appends the category to the tree
        TreePath s_path = treeModel.appendCategory(galleryData.findCategory(s_ID));
        if(s_path != null) {
            expandPath(s_path);
            scrollPathToVisible(s_path);
        }
    }

    /**
     * The id names the category that receives the album; the path the model returns is scrolled
     * into view.
     */
    public void appendAlbum(String s_ID)
    {
        Element s_el = galleryData.getCategory(s_ID);
        TreePath s_path = treeModel.appendAlbum(s_el);
        scrollPathToVisible(s_path);
    }

    /**
     * Removes only the tree node; the document is not touched here.
     */
    public void deleteSelected()
    {
        treeModel.removeNode((DefaultMutableTreeNode) getLastSelectedPathComponent());
    }

    /**
     * Deletes the album folder before the node, so if the deletion throws, the node stays. The
     * album must be the selected row, because the selection path chooses the node to remove.
     */
    public void deleteSelectedAlbum(Element input)
    throws Exception
    {
        // note the input element KEEPS its new id
        galleryData.deleteAlbumFolder(input);
    	treeModel.removeNode(getSelectionPath().getLastPathComponent(), getSelectionPath());
    }

    /**
     * Tree children are found by their position in the document. An XPath count of preceding
     * Category siblings gives the category's child index under the root, so the third Category
     * element yields 2. A null category id is looked up from the album. The new node is appended
     * as the category's last child, the model is told of the insertion at the album's Album
     * sibling position, and the three-level path is selected.
     */
    public void addAlbumNode(String s_ID, String s_AlbumID, boolean addNode)
    {
        // if no node is to be added, only select the existing album
        if(!addNode) {
            selectAlbumPath(s_AlbumID);
            return;
        }
        if(s_ID == null)
            s_ID = galleryData.getCategoryIdOfAlbum(s_AlbumID);
        // determine the position for the node in the tree
        int s_catIndex = Integer.parseInt(galleryData.getCategory(s_ID).
                valueOf("count(preceding-sibling::Category)"));
        // this is the index
        Element s_album = galleryData.getAlbumElement(s_AlbumID);
        int s_albumIndex = Integer.parseInt(s_album.valueOf("count(preceding-sibling::Album)"));
        // now select the node on the tree
        DefaultMutableTreeNode s_cat = (DefaultMutableTreeNode) ((TreeNode) treeModel.getRoot()).getChildAt(s_catIndex);
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(s_album);
        s_cat.add(node);
        // inform the model of the change
        treeModel.nodesWereInserted(s_cat, new int[] { s_albumIndex });
        setSelectionPath(new TreePath(new Object[] {
            treeModel.getRoot(), s_cat, node
        }));
    }

    /**
     * Uses the same position counting as addAlbumNode, but the album node must already be in the
     * tree, since getChildAt is applied to the category node.
     */
    public void selectAlbumPath(String s_ID)
    {
        String s_catID = galleryData.getCategoryIdOfAlbum(s_ID);
        // determine the position for the node in the tree
        int s_catIndex = Integer.parseInt(galleryData.getCategory(s_catID).
                valueOf("count(preceding-sibling::Category)"));
        // this is the index
        int s_albumIndex = Integer.parseInt(galleryData.getAlbumElement(s_ID).
                valueOf("count(preceding-sibling::Album)"));
        // now select the node on the tree
        TreeNode s_cat = ((TreeNode) treeModel.getRoot()).
                           getChildAt(s_catIndex);
        TreeNode node = s_cat.getChildAt(s_albumIndex);
        setSelectionPath(new TreePath(new Object[] {
            treeModel.getRoot(), s_cat, node
        }));
    }

    /**
     * Returns null when nothing is selected, or when the selected node holds something other than
     * a dom4j Element; showPopupMenu then shows the blank menu.
     */
    public Element getSelectedElement()
    {
        if(getSelectionCount() == 0)
            return null;
        Object obj = ((DefaultMutableTreeNode) getLastSelectedPathComponent()).getUserObject();
        if(!(obj instanceof Element))
            return null;
        return (Element) obj;
    }

    /**
     * Makes the tree redraw the selected row after its element changed elsewhere, such as its
     * title or visibility.
     */
    public void refreshSelectedNode()
    {
        treeModel.nodeChanged((TreeNode) getLastSelectedPathComponent());
    }

    /**
     * Draws each row from its element: categories show their name child with open or closed folder
     * icons, and albums show Properties/title with a full or dimmed album icon.
     */
    class GalleryCellRenderer extends DefaultTreeCellRenderer
    {
        private Icon openIcon = null;
        private Icon closedIcon = null;
        private ImageIcon albumIcon;
        private ImageIcon albumDimIcon;

        public GalleryCellRenderer()
        {
            super();
            // Both album icons come from the classpath; the dimmed one is used for albums not
            // marked visible.
            URL path = this.getClass().getResource(
                "/com/valtanor/ui/image/album16.gif");
            Image img1 = Toolkit.getDefaultToolkit().getImage(path);
            albumIcon = new ImageIcon(img1);
            path = this.getClass().getResource(
                "/com/valtanor/ui/image/album16_d.gif");
            Image img2 = Toolkit.getDefaultToolkit().getImage(path);
            albumDimIcon = new ImageIcon(img2);
            // With system icons on, categories use the platform icon of the working directory,
            // falling back to the Java home folder. If both lookups return null, categories are
            // drawn without an icon.
            if(AppFlags.useSystemIcons) {
                Icon tempIcon = FileSystemView.getFileSystemView().getSystemIcon(new File(System.getProperty("user.dir")));
                if(tempIcon == null)
                    tempIcon = FileSystemView.getFileSystemView().getSystemIcon(new File(System.getProperty("java.home")));
                if(tempIcon != null)
                {
                    openIcon = tempIcon;
                    closedIcon = tempIcon;
                }
            } else {
                openIcon = UIManager.getIcon("Tree.openIcon");
                closedIcon = UIManager.getIcon("Tree.closedIcon");
            }
            setBorder(BorderFactory.createEmptyBorder(1, 5, 1, 5));
            this.setIconTextGap(8);
        }

        /**
         * One label is reused for every row, so the border is reset on each call; otherwise a red
         * outline would linger on other rows.
         */
        public Component getTreeCellRendererComponent(JTree tree,
                Object value, boolean s_isSelected,
                boolean s_expanded, boolean s_leaf,
                int row, boolean s_hasFocus)
        {
            super.getTreeCellRendererComponent(tree, value, s_isSelected,
                s_expanded, s_leaf, row, s_hasFocus);
            DefaultMutableTreeNode s_node = (DefaultMutableTreeNode) value;
            setBorder(new EmptyBorder(0, 1, 0, 0));
            if(s_node.getUserObject() instanceof Element) {
                Element s_Element = (Element) s_node.getUserObject();
                String s_Val = "";
                // Any element not named Category is treated as an album and titled from
                // Properties/title.
                if(s_Element.getName().equals("Category"))
                    s_Val = s_Element.elementText("name");
                else
                    s_Val = s_Element.valueOf("Properties/title");
                setText(s_Val);
                if(s_Element.getName().equals("Category"))
                    if(s_expanded)
                        setIcon(openIcon);
                    else
                        setIcon(closedIcon);
                else {
                    // Only the exact text "true" counts as visible; a missing value yields an
                    // empty string and the dimmed icon.
                    if(s_Element.valueOf("Properties/isVisible").equals("true"))
                        setIcon(albumIcon);
                    else
                        setIcon(albumDimIcon);
                    // Drawn only on album rows, since only albums accept photo tiles.
                    if(row == dropRow)
                        setBorder(BorderFactory.createLineBorder(Color.RED));
                }
            } else {
                if(s_expanded)
                    setIcon(openIcon);
                else
                    setIcon(closedIcon);
            }
            return this;
        }
    }

    /**
     * Fills the text field with the element's title or name instead of the node's string form, so
     * the user edits the same text the renderer shows.
     */
    class GalleryCellEditor extends DefaultTreeCellEditor
    {
        Element currentElement;

        GalleryCellEditor(JTree tree, DefaultTreeCellRenderer renderer)
        {
            super(tree, renderer);
        }

        public Component getTreeCellEditorComponent(JTree tree, Object value,
                boolean s_isSelected, boolean s_expanded, boolean s_leaf, int row)
        {
            super.getTreeCellEditorComponent(tree, value, s_isSelected,
                s_expanded, s_leaf, row);
            this.editingComponent = realEditor.getTreeCellEditorComponent(
                    tree, value, s_isSelected, s_expanded, s_leaf, row);
            String s_Val = "";
            // Only paths longer than the root are editable, so the node here is a category or
            // album carrying an Element.
            currentElement = (Element) ((DefaultMutableTreeNode) value).getUserObject();
            if(currentElement.getName().equals("Album"))
                s_Val = currentElement.valueOf("Properties/title");
            else
                s_Val = currentElement.elementText("name");
            ((DefaultTextField) this.editingComponent).setText(s_Val);
            return this.editingContainer;
        }

        /**
         * Refuses to edit while a tree drag is in progress, so a press-and-drag never opens the
         * text field.
         */
        public boolean isCellEditable(EventObject event)
        {
            if(draggedPath != null)
                return false;
            return super.isCellEditable(event);
        }

        /**
         * Renders the row again and takes its icon, so while editing the row keeps its album,
         * dimmed or category icon rather than the default leaf or folder icon.
         */
        protected void determineOffset(JTree tree, Object value,
                boolean s_isSelected, boolean s_expanded, boolean s_leaf, int row)
        {
            super.determineOffset(tree, value, s_isSelected, s_expanded, s_leaf, row);
            Component c = renderer.getTreeCellRendererComponent(tree, value,
                    s_isSelected, s_expanded, s_leaf, row, true);
            if(c instanceof JLabel)
                this.editingIcon = ((JLabel) c).getIcon();
        }
    }

    /**
     * Handles two kinds of drag. TreePath drags from this tree move the floating image and the
     * drop bar. Photo tile drags light up the target album through dropRow.
     */
    class GalleryDropTarget implements DropTargetListener
    {
        private TreePath hoveredPath = null;

        public GalleryDropTarget()
        {
        }

        /**
         * The overlays are shown only for drags begun in this tree; any drag is then accepted or
         * rejected by canDrag.
         */
        public void dragEnter(DropTargetDragEvent event)
        {
            if(dragImageLabel != null) {
                dropIndicator.setVisible(true);
                dragImageLabel.setVisible(true);
                moveDropIndicator(event.getLocation(),
                        ((DropTarget) event.getSource()).getComponent());
            }
            if(!canDrag(event)) {
                event.rejectDrag();
            } else {
                event.acceptDrag(event.getDropAction());
            }
        }

        /**
         * Hides the overlays without removing them, since dragDropEnd removes them from the
         * layered pane.
         */
        public void dragExit(DropTargetEvent event)
        {
            dropRow = -1;
            if(dragImageLabel != null) {
                dropIndicator.setVisible(false);
                dragImageLabel.setVisible(false);
            }
            repaint();
        }

        /**
         * For tiles, an accepted position sets dropRow to the closest row and a rejected one
         * clears it, followed by a repaint for the outline. For tree paths, the overlays follow
         * the pointer. Any other data is rejected.
         */
        public void dragOver(DropTargetDragEvent event)
        {
            Point ptDragLocation = event.getLocation();
            // an unchanged location is not worth processing
            if(lastDragLocation != null && ptDragLocation.equals(lastDragLocation))
                return;
            if(event.isDataFlavorSupported(TileTransferable.TILE_FLAVOR)) {
                if(!canDrag(event)) {
                    event.rejectDrag();
                    dropRow = -1;
                } else {
                    event.acceptDrag(event.getDropAction());
                    dropRow = getClosestRowForLocation(ptDragLocation.x, ptDragLocation.y);
                }
                repaint();
            } else if(event.isDataFlavorSupported(TreeTransferable.TREE_PATH_FLAVOR)) {
                moveDropIndicator(ptDragLocation,
                        ((DropTarget) event.getSource()).getComponent());
                if(canDrag(event))
                    event.acceptDrag(event.getDropAction());
                else
                    event.rejectDrag();
            } else {
                event.rejectDrag();
            }
        }

        /**
         * Converts the pointer from the tree to the layered pane and places the image with
         * dragOffset subtracted. The bar goes to the left edge of the view at the bottom of the
         * closest row; a row at y=48 that is 20 high puts the bar at tree y=68. It needs
         * dragImageLabel set, so it serves only drags begun in this tree.
         */
        private final synchronized void moveDropIndicator(Point pt,
                java.awt.Component component)
        {
            TreePath closestPath = getClosestPathForLocation(pt.x, pt.y);
            if(closestPath != hoveredPath)
                hoveredPath = closestPath;
            Rectangle bound = getPathBounds(closestPath);
            Point ptDragLabel = SwingUtilities.convertPoint(component, pt, layeredPane);
            dragImageLabel.setLocation(ptDragLabel.x - dragOffset.x, ptDragLabel.y
                - dragOffset.y);
            // Set the indicator lines.
            Rectangle visibleRect = getVisibleRect();
            Point ptDropIndicator = SwingUtilities.convertPoint(component,
                  new Point(0 + visibleRect.x, bound.y + (int) (bound.getHeight())),
                  layeredPane);
            dropIndicator.setLocation(ptDropIndicator.x, ptDropIndicator.y);
        }

        public void dropActionChanged(DropTargetDragEvent event)
        {
            if(!canDrag(event)) {
                event.rejectDrag();
            } else {
                event.acceptDrag(event.getDropAction());
            }
        }

        /**
         * Accepts at once and routes on the first flavor the transferable lists, so a transferable
         * offering both flavors is handled by whichever comes first.
         */
        public void drop(DropTargetDropEvent event)
        {
            event.acceptDrop(event.getDropAction());
            Transferable transferable = event.getTransferable();
            DataFlavor[] flavors = transferable.getTransferDataFlavors();
            DataFlavor chosen = flavors[0];
            if(chosen.equals(TreeTransferable.TREE_PATH_FLAVOR)) {
                dropPath(event, transferable, chosen);
            } else if(chosen.equals(TileTransferable.TILE_FLAVOR)) {
                performDrop(event, transferable, chosen);
            }
        }

        /**
         * The target is the row closest to the drop point, whose element's Properties/id tells the
         * controller which album gets the photos, using the drop action. A failure is shown to the
         * user and reported as an unsuccessful drop. dropRow is cleared and the tree redrawn in
         * every case.
         */
        @SuppressWarnings("unchecked")
        private void performDrop(DropTargetDropEvent event, Transferable transferable, DataFlavor chosen)
        {
            if(!canDrop(event))
                event.dropComplete(false);
            else {
                Point location = event.getLocation();
                TreePath path = getClosestPathForLocation(location.x, location.y);
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                Element album = (Element) node.getUserObject();
                Vector contents = null;
                try {
                    contents = (Vector) transferable.getTransferData(chosen);
                    controller.transferContent(contents,
                            album.valueOf("Properties/id"), event.getDropAction());
                    event.dropComplete(true);
                } catch (Exception e) {
                    FileUtils.showError(BGalleryMain.frame,
                            "An error occured while transferring photos:\n" + e.getMessage());
                    e.printStackTrace();
                    event.dropComplete(false);
                }
            }
            dropRow = -1;
            repaint();
        }

        /**
         * The model inserts the dropped path at the target and returns the new path, or null. It
         * is told whether the target is expanded. On a move, the original node is removed only
         * after the copy exists. The new path is selected, expanded and scrolled to. Any exception
         * reports a failed drop without a message.
         */
        @SuppressWarnings("unchecked")
        private void dropPath(DropTargetDropEvent event,
                Transferable transferable, DataFlavor chosen)
        {
            if(canDrop(event)) {
                try {
                    Point location = event.getLocation();
                    TreePath path = getClosestPathForLocation(location.x, location.y);
                    TreePath droppedPath = (TreePath) transferable.getTransferData(chosen);
                    TreePath newPath = null;
                    newPath = treeModel.drop(droppedPath, path, isExpanded(path));
                    if(newPath != null && event.getDropAction() == DnDConstants.ACTION_MOVE)
                        treeModel.removeNode(draggedPath.getLastPathComponent(), draggedPath);
                    draggedPath = null;
                    if(newPath != null) {
                        setSelectionPath(newPath);
                        expandPath(newPath);
                        scrollPathToVisible(newPath);
                        event.dropComplete(true);
                    } else
                        event.dropComplete(false);
                } catch (Exception e) {
                    event.dropComplete(false);
                }
            } else
                event.dropComplete(false);
        }

        /**
         * A non-tile drag must be a move. A tree path may go onto any row but itself and the root,
         * and onto the root only if the dragged node is a category, so an album cannot become a
         * top-level node. Tiles may go only onto an album row, three elements long, other than the
         * selected album.
         */
        public boolean canDrag(DropTargetDragEvent event)
        {
            if(!event.isDataFlavorSupported(TileTransferable.TILE_FLAVOR) &&
                    event.getDropAction() != DnDConstants.ACTION_MOVE)
                return false;
            if(event.isDataFlavorSupported(TreeTransferable.TREE_PATH_FLAVOR)) {
                Point location = event.getLocation();
                TreePath dragTarget = getClosestPathForLocation(location.x, location.y);
                if((!dragTarget.equals(draggedPath)) && (dragTarget.getPathCount() > 1)) {
                    return true;
                } else if((!dragTarget.equals(draggedPath)) && (draggedPath.getPathCount() == 2) &&
                          (dragTarget.getPathCount() == 1)) {
                    return true;
                }
            } else if(event.isDataFlavorSupported(TileTransferable.TILE_FLAVOR)) {
                Point location = event.getLocation();
                TreePath closestPath = getClosestPathForLocation(location.x, location.y);
                if((closestPath.getPathCount() == 3) && (!getSelectionPath().equals(closestPath)))
                    return true;
            }
            return false;
        }

        /**
         * Applies the same rules as canDrag to the final drop event, so a change to either method
         * must be made in both.
         */
        public boolean canDrop(DropTargetDropEvent event)
        {
            if(!event.isDataFlavorSupported(TileTransferable.TILE_FLAVOR) &&
                    event.getDropAction() != DnDConstants.ACTION_MOVE)
                return false;
            if(event.isDataFlavorSupported(TreeTransferable.TREE_PATH_FLAVOR)) {
                Point location = event.getLocation();
                TreePath dragTarget = getClosestPathForLocation(location.x, location.y);
                if((!dragTarget.equals(draggedPath)) && (dragTarget.getPathCount() > 1)) {
                    return true;
                } else if((!dragTarget.equals(draggedPath)) && (draggedPath.getPathCount() == 2) &&
                          (dragTarget.getPathCount() == 1)) {
                    return true;
                }
            } else if(event.isDataFlavorSupported(TileTransferable.TILE_FLAVOR)) {
                Point location = event.getLocation();
                TreePath closestPath = getClosestPathForLocation(location.x, location.y);
                if((closestPath.getPathCount() == 3) && (!getSelectionPath().equals(closestPath)))
                    return true;
            }
            return false;
        }
    }
}
