/*
 * Shows themes in a tree with a hidden root and two groups: one for themes whose source is CURRENT
 * and one for USER themes. Each theme node is indexed by the theme's GUID in nodesByKey, which
 * lets selectTheme and removeThemeNode find a node from a key. A separate selectedKey marks one
 * theme: the cell renderer draws a blue flag icon beside it, and isSelectedThemeActive reports
 * whether the highlighted node is that theme.
 */
package com.valtanor.bgallery.themes;

import com.valtanor.bgallery.html.ThemeDef;
import com.mirezo.ui.BlankIcon;
import com.valtanor.util.FileUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class ThemeTree
    extends JTree
{

    /**
     * Every element of vThemes must be a ThemeDef, and the whole tree is expanded once loading
     * finishes.
     */
    public ThemeTree(
        Vector vThemes)
    {
        nodesByKey = new Hashtable();
        // Index 0 holds CURRENT themes and index 1 holds USER themes; addThemeNode picks the
        // parent by this order.
        rootGroups = new DefaultMutableTreeNode[2];
        selectedKey = null;
        setCellRenderer(new ThemeCellRenderer());
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("Themes");
        rootGroups[0] = new DefaultMutableTreeNode("Version 3 Themes", true);
        rootGroups[1] = new DefaultMutableTreeNode("User Themes", true);
        rootNode.add(rootGroups[0]);
        rootNode.add(rootGroups[1]);
        setModel(new DefaultTreeModel(rootNode));
        // The "Themes" root stays hidden, while root handles let the two group nodes be collapsed.
        setRootVisible(false);
        setShowsRootHandles(true);
        loadThemes(vThemes);
        setExpandedRecursive(this, new TreePath(rootNode), true);
    }

    private void loadThemes(
        Vector vThemes)
    {
        for(int i = 0; i < vThemes.size(); i++)
        {
            ThemeDef td = (ThemeDef)vThemes.elementAt(i);
            addThemeNode(td);
        }

    }

    /**
     * Themes whose source is neither CURRENT nor USER are skipped and never enter nodesByKey. A
     * theme whose GUID is already present replaces the earlier map entry, though both nodes stay
     * in the tree.
     */
    void addThemeNode(
        ThemeDef theme)
    {
        DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(theme);
        DefaultMutableTreeNode parentNode = null;
        if(theme.getSource() == com.valtanor.bgallery.html.ThemeDef.ThemeSource.CURRENT)
            parentNode = rootGroups[0];
        else
        if(theme.getSource() == com.valtanor.bgallery.html.ThemeDef.ThemeSource.USER)
            parentNode = rootGroups[1];
        else
            return;
        nodesByKey.put(theme.getGuid(), childNode);
        parentNode.add(childNode);
        DefaultTreeModel treeModel = (DefaultTreeModel)getModel();
        // parentNode.add already appends the node, so index getChildCount()-1 is its own slot;
        // insertNodeInto keeps it last and fires the insertion event that makes the JTree show it.
        treeModel.insertNodeInto(childNode, parentNode, parentNode.getChildCount() - 1);
    }

    void removeThemeNode(
        ThemeDef theme)
    {
        DefaultMutableTreeNode nd = (DefaultMutableTreeNode)nodesByKey.remove(theme.getGuid());
        DefaultTreeModel treeModel = (DefaultTreeModel)getModel();
        treeModel.removeNodeFromParent(nd);
    }

    /**
     * A null key clears the selection; a key not in nodesByKey leaves the current selection as it
     * is.
     */
    void selectTheme(
        String key)
    {
        if(key == null)
        {
            setSelectionRow(-1);
            return;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodesByKey.get(key);
        if(node != null)
        {
            TreePath path = new TreePath(node.getPath());
            setSelectionPath(path);
            expandPath(path);
            scrollPathToVisible(path);
        }
    }

    /**
     * Walks the subtree depth-first, expanding or collapsing every child path before the path
     * itself.
     */
    private void setExpandedRecursive(
        JTree tree,
        TreePath tsp,
        boolean expanded)
    {
        TreeNode tn = (TreeNode)tsp.getLastPathComponent();
        if(tn.getChildCount() >= 0)
        {
            for(Enumeration e = tn.children(); e.hasMoreElements();)
            {
                TreeNode n = (TreeNode)e.nextElement();
                TreePath path = tsp.pathByAddingChild(n);
                setExpandedRecursive(tree, path, expanded);
            }

        }
        if(expanded)
            tree.expandPath(tsp);
        else
            tree.collapsePath(tsp);
    }

    /**
     * Only stores the key; the flag icon changes when cells are next painted.
     */
    public void setSelectedKey(
        String k)
    {
        selectedKey = k;
    }

    /**
     * True only when a node is selected, selectedKey is set, and the selected node holds a
     * ThemeDef whose GUID equals selectedKey; group nodes always give false.
     */
    public boolean isSelectedThemeActive()
    {
        if(getSelectionCount() == 0 || selectedKey == null)
            return false;
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)getSelectionPath().getLastPathComponent();
        Object userObject = node.getUserObject();
        String k = null;
        if(userObject instanceof ThemeDef)
        {
            k = ((ThemeDef)userObject).getGuid();
            if(selectedKey.equals(k))
                return true;
        }
        return false;
    }

    private Hashtable nodesByKey;
    private DefaultMutableTreeNode rootGroups[];
    /**
     * GUID of the marked theme, compared by the renderer and by isSelectedThemeActive; visible
     * within the package.
     */
    String selectedKey;

    /**
     * Reads selectedKey from the enclosing tree each time a cell is painted.
     */
    private class ThemeCellRenderer
        extends DefaultTreeCellRenderer
    {
        public Component getTreeCellRendererComponent(
            JTree tree,
            Object value,
            boolean selected,
            boolean expanded,
            boolean leaf,
            int row,
            boolean hasFocus)
        {
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            DefaultMutableTreeNode nd = (DefaultMutableTreeNode)value;
            Object ndObj = nd.getUserObject();
            // The hidden root keeps the default look.
            if(ndObj.equals("Themes"))
                return this;
            if(ndObj instanceof ThemeDef)
            {
                String k = ((ThemeDef)ndObj).getGuid();
                // Theme rows always get an icon: the flag for the marked theme and a blank 16x16
                // icon for the others, so all theme labels line up.
                if(k.equals(selectedKey))
                    setIcon(selectedIcon);
                else
                    setIcon(defaultIcon);
            } else
            if(ndObj instanceof String)
            {
                // Group nodes are rendered again with leaf set to false so they keep a folder icon
                // even when they hold no themes.
                return super.getTreeCellRendererComponent(tree, value, selected, expanded, false, row, hasFocus);
            }
            return this;
        }

        private Icon defaultIcon;
        private ImageIcon selectedIcon;

        ThemeCellRenderer()
        {
            defaultIcon = new BlankIcon(new Dimension(16, 16));
            selectedIcon = FileUtils.loadIcon("/com/valtanor/ui/image/flag_blue_16.png");
        }
    }

}
