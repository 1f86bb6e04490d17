/*
 * Mirrors a dom4j gallery document as a two-level Swing tree: a root labelled Gallery, one child
 * for each Category element and, under each of those, one child for each Album element, with every
 * element node holding its element as user object. reload rebuilds the whole tree from the
 * document. drop, the append methods and the removeNode overloads change the XML and the tree
 * together and fire the matching model events so views stay in step. Dropping inserts a copy of
 * the dragged element.
 */
package com.valtanor.bgallery.album;

import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * This class represents a tree model for album categories.
 */
public class CategoryTreeModel extends DefaultTreeModel
{
    /**
     * Source of the tree's content; setDocument replaces it and rebuilds everything.
     */
    private Document document;

    public CategoryTreeModel(Document doc)
    {
        // The real root is set in reload, which the constructor calls straight away.
        super(null);
        this.document = doc;
        reload();
    }

    public void setDocument(Document doc)
    {
        this.document = doc;
        reload();
    }

    /**
     * Empty body, so edits made through a tree editor change neither the node nor the XML.
     */
    public void valueForPathChanged(TreePath path, Object newValue)
    {
    }

    public void reload()
    {
        // create the root node that holds all categories
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("Gallery");
        setRoot(rootNode);
        DefaultMutableTreeNode currentParent = rootNode;

        // Every Category element anywhere in the document becomes a direct child of the root,
        // since currentParent never changes.
        java.util.List list = document.selectNodes("//Category");

        for (Iterator iter = list.iterator(); iter.hasNext();)
        {
            Element category = (Element)iter.next();
            DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(category);
            currentParent.add(treeNode);
            loadAlbums(treeNode);
        }

        // Fires a structure change so attached views redraw the new tree.
        super.reload();
    }

    public void loadAlbums(DefaultMutableTreeNode categoryNode)
    {
        Element category = (Element)categoryNode.getUserObject();
        // Only Album elements under this category's Albums child are added, in document order.
        java.util.List list = category.selectNodes("Albums/Album");

        for (Iterator iter = list.iterator(); iter.hasNext();)
        {
            Element album = (Element)iter.next();
            DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(album);
            categoryNode.add(treeNode);
        }
    }

    /**
     * Returns the path of the newly inserted copy, or null when an album is dropped on the root,
     * which holds no element. A category dropped on the root gets a null target and goes to the
     * first position.
     */
    public TreePath drop(TreePath from, TreePath to, boolean atStart)
    {
        DefaultMutableTreeNode fromOj = (DefaultMutableTreeNode)from.getLastPathComponent();
        Element fromElement = (Element)fromOj.getUserObject();

        DefaultMutableTreeNode toOj = (DefaultMutableTreeNode)to.getLastPathComponent();

        Object obj = toOj.getUserObject();
        Element toElement = null;
        Object parent = null;

        if (obj instanceof Element) toElement = (Element)obj;

        TreePath path = null;

        if (fromElement.getName().equals("Album"))
        {
            if (toElement == null)
            {
                System.out.println("invalid drop");
                return null;
            }

            path = insertAlbum(to, toElement, fromElement, atStart);
        }
        else
        {
            path = insertCategory(toElement, fromElement);
        }

        return path;
    }

    private TreePath insertCategory(Element category, Element fromElement)
    {
        // The copy and its album nodes are built first; the dragged element itself is left where
        // it is.
        Element newElement = (Element)fromElement.createCopy();
        DefaultMutableTreeNode fromToNode = new DefaultMutableTreeNode(newElement);
        loadAlbums(fromToNode);
        DefaultMutableTreeNode toParent = (DefaultMutableTreeNode)root;
	
	// The new element is added through this dom4j element list, so the XML and the tree receive it
	// at the same position.
	List categories = document.getRootElement().element("Categories").elements("Category");
        int pos = 0;
 
        // The new category goes right after the target's category: a target category with two
        // categories before it gives pos 2 + 1 = 3, and a drop on an album uses the category that
        // owns it.
        if(category==null) // root folder
           pos = 0;
        else if(category.getName().equals("Album"))
           pos = Integer.parseInt(category.getParent().getParent().valueOf("count(preceding-sibling::Category)"))+1;
        else if(category.getName().equals("Category"))
           pos = Integer.parseInt(category.valueOf("count(preceding-sibling::Category)"))+1;

        // Positions at or past the end append instead of inserting.
        if(pos>=categories.size()){
           categories.add(newElement);
	   toParent.add(fromToNode);
        }else{
           categories.add(pos,newElement);
	   toParent.insert(fromToNode,pos);
        }
        nodesWereInserted(root,new int[]{pos});

        return new TreePath(new Object[] { root, fromToNode });
    }

    private TreePath insertAlbum(TreePath to, Element category, Element fromElement, boolean atStart)
    {
        // Path component 1 is the category node under the root, whether the drop target is that
        // category or one of its albums.
        DefaultMutableTreeNode toParentNode = (DefaultMutableTreeNode)to.getPathComponent(1); 
        Element newElement = (Element)fromElement.createCopy();
        DefaultMutableTreeNode fromToNode = new DefaultMutableTreeNode(newElement);

	List albums;
	int pos;

        // Dropped on an album: the copy goes right after it, so with one album before the target,
        // pos is 1 + 1 = 2.
        if(category.getName().equals("Album")){
           albums = category.getParent().getParent().element("Albums").elements("Album");
	   pos = Integer.parseInt(category.valueOf("count(preceding-sibling::Album)"))+1;

           if(pos>=albums.size()){
              albums.add(newElement);
           }else{
              albums.add(pos,newElement);
           }
           toParentNode.insert(fromToNode,pos);
        }else{
	   albums = category.element("Albums").elements("Album");
           pos = albums.size();
	   // Dropped on a category: the copy is appended, or placed first when atStart is set; pos
	   // tracks the index reported in the insert event.
	   if(!atStart){
              category.element("Albums").add(newElement);
              toParentNode.add(fromToNode);
	   }else{
	      pos = 0;
	      if(albums.size()==0){
                 albums.add(newElement);
                 toParentNode.add(fromToNode);
	      }else{
		 albums.add(0, newElement);
                 toParentNode.insert(fromToNode,0);
              }	
	   }
        }

        // Tells views that one child was added at pos.
        nodesWereInserted(toParentNode,new int[]{pos});
        return new TreePath(new Object[] { root, toParentNode, fromToNode });
    }

    public void removeNode(Object nodeObj, TreePath path)
    {
        DefaultMutableTreeNode fromToTreeNode = (DefaultMutableTreeNode)nodeObj;

        Element element = (Element)fromToTreeNode.getUserObject();

        element.detach();
        removeNodeFromParent(fromToTreeNode);
    }

    public TreePath appendCategory(Element category)
    {
        DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(category);
        // Expects the category to be in the document already as its last Category, so with three
        // categories the node goes in at index 2.
        insertNodeInto(treeNode, (DefaultMutableTreeNode)root, Integer.parseInt(document.valueOf("count(//Category)"))-1);

        return new TreePath(new Object[] { root, treeNode });
    }

    public TreePath appendAlbum(Element category)
    {
        // Expects the album to be in the document already as the last Album of this category.
        Element album = (Element)category.selectSingleNode("Albums/Album[last()]");

        DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(album);

        // The category's position among its sibling Category elements selects the matching root
        // child; zero preceding siblings picks child 0.
        int catIdx = Integer.parseInt(category.valueOf("count(preceding-sibling::Category)"));
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode)root.getChildAt(catIdx);

        insertNodeInto(treeNode, parent, Integer.parseInt(category.valueOf("count(Albums/Album)")) - 1);

        return new TreePath(new Object[] { root, parent, treeNode });
    }

    public void removeNode(DefaultMutableTreeNode node)
    {
        // Detaching takes the element out of the document; removeNodeFromParent then updates the
        // tree and notifies views.
        Element element = (Element)node.getUserObject();
        element.detach();
        removeNodeFromParent(node);
    }
}
