package com.valtanor.bgallery.listview;

import com.valtanor.bgallery.ConfigManager;

import java.io.File;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Tree model of the Import workspace's folder tree: a "Favorites" and a "History" node, each
 * holding folders (File user objects), the most recently viewed folder first in History.
 * Both lists are kept in config.xml, in //FileManager/FavoriteDirs/favoriteDir and
 * //FileManager/HistoryDirs/historyDir.
 */
public class BookmarkModel extends DefaultTreeModel
{
    private static final int MAX_HISTORY = 10;

    private DefaultMutableTreeNode favorites = new DefaultMutableTreeNode("Favorites");
    private DefaultMutableTreeNode history = new DefaultMutableTreeNode("History");
    private TreePath indentPath = null;

    public BookmarkModel()
    {
        super(new DefaultMutableTreeNode("Folders"));
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)getRoot();
        root.add(favorites);
        root.add(history);

        Document config = ConfigManager.getInstance().getDocument();
        load(config, "//FileManager/FavoriteDirs/favoriteDir", favorites);
        load(config, "//FileManager/HistoryDirs/historyDir", history);

        //a folder row, to measure the indent of folders in the tree
        if(favorites.getChildCount() > 0) {
            indentPath = getFavoritesPath().pathByAddingChild(favorites.getFirstChild());
        }
        else if(history.getChildCount() > 0) {
            indentPath = getHistoryPath().pathByAddingChild(history.getFirstChild());
        }
    }

    private void load(Document config, String xpath, DefaultMutableTreeNode parent)
    {
        for(Iterator i = config.selectNodes(xpath).iterator(); i.hasNext();) {
            String path = ((Node)i.next()).getText().trim();

            if(path.length() > 0) {
                parent.add(new DefaultMutableTreeNode(new File(path), false));
            }
        }
    }

    public TreePath getFavoritesPath()
    {
        return new TreePath(new Object[] {getRoot(), favorites});
    }

    public TreePath getHistoryPath()
    {
        return new TreePath(new Object[] {getRoot(), history});
    }

    public TreePath getIndentPath()
    {
        return indentPath;
    }

    public void clearIndentPath()
    {
        indentPath = null;
    }

    /**
     * Returns the path of the folder viewed last, null if there is none.
     */
    public TreePath getLastPath()
    {
        if(history.getChildCount() == 0) {
            return null;
        }

        return getHistoryPath().pathByAddingChild(history.getFirstChild());
    }

    /**
     * Records a folder as the one viewed last (first in History) and returns its path.
     */
    public TreePath treePathFor(File folder)
    {
        DefaultMutableTreeNode node = find(history, folder);

        if(node == null || history.getIndex(node) != 0) {
            if(node != null) {
                super.removeNodeFromParent(node);
            }
            else {
                node = new DefaultMutableTreeNode(folder, false);
            }

            insertNodeInto(node, history, 0);

            while(history.getChildCount() > MAX_HISTORY) {
                super.removeNodeFromParent((MutableTreeNode)history.getLastChild());
            }

            store();
        }

        return getHistoryPath().pathByAddingChild(node);
    }

    public void addFavorite(File folder)
    {
        if(folder == null || find(favorites, folder) != null) {
            return;
        }

        insertNodeInto(new DefaultMutableTreeNode(folder, false), favorites, favorites.getChildCount());
        store();
    }

    /**
     * Removes the favorite at the given path; paths outside Favorites are left alone.
     */
    public void removeFavorite(TreePath path)
    {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();

        if(node.getParent() == favorites) {
            removeNodeFromParent(node);
        }
    }

    /**
     * Removes a folder from the tree and from the config.
     */
    @Override
    public void removeNodeFromParent(MutableTreeNode node)
    {
        super.removeNodeFromParent(node);
        store();
    }

    private DefaultMutableTreeNode find(DefaultMutableTreeNode parent, File folder)
    {
        for(int i = 0; i < parent.getChildCount(); i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)parent.getChildAt(i);

            if(node.getUserObject().equals(folder)) {
                return node;
            }
        }

        return null;
    }

    /**
     * Writes both lists to the config document (saved with config.xml).
     */
    private void store()
    {
        Document config = ConfigManager.getInstance().getDocument();
        store((Element)config.selectSingleNode("//FileManager/FavoriteDirs"), "favoriteDir", favorites);
        store((Element)config.selectSingleNode("//FileManager/HistoryDirs"), "historyDir", history);
    }

    private void store(Element element, String name, DefaultMutableTreeNode parent)
    {
        element.clearContent();

        for(int i = 0; i < parent.getChildCount(); i++) {
            File folder = (File)((DefaultMutableTreeNode)parent.getChildAt(i)).getUserObject();
            element.addElement(name).setText(folder.getAbsolutePath());
        }
    }
}
