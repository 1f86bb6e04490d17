/*
 * Shows the categories of a gallery document as a check box tree of their albums and lets the user
 * pick albums. setDocument rebuilds the nodes from the dom4j document: album nodes hold an Item
 * with the album element and its check flag, category nodes hold the category name, and a
 * category's check state is derived from its albums rather than stored. Mouse presses and the
 * space key call toggle, which flips flags and notifies the model so CheckRenderer redraws.
 * getSelected wraps each matching album's Properties element in an Album.
 */
package com.valtanor.ui.tree;

import com.valtanor.bgallery.Album;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Check box tree of the gallery's categories and their albums. An album starts
 * checked when its element carries generate="true"; checking a category checks
 * all of its albums.
 */
public class AlbumTree extends JTree {

	private DefaultMutableTreeNode root = new DefaultMutableTreeNode("Gallery");
	private DefaultTreeModel model = new DefaultTreeModel(root);

	public AlbumTree() {
		setModel(model);
		// The "Gallery" root is hidden, so categories show as top rows with expand handles.
		setRootVisible(false);
		setShowsRootHandles(true);
		setCellRenderer(new CheckRenderer());

		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				TreePath path = getPathForLocation(e.getX(), e.getY());
				// A press anywhere on a row toggles it; the check box itself is not hit-tested.
				if (path != null) {
					toggle((DefaultMutableTreeNode) path.getLastPathComponent());
				}
			}
		});
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_SPACE && getSelectionPath() != null) {
					toggle((DefaultMutableTreeNode) getSelectionPath().getLastPathComponent());
				}
			}
		});
	}

	/**
	 * Shows the categories and albums of a gallery document.
	 */
	public void setDocument(Document document) {
		// Drops the previous document's nodes; model.reload below makes the tree show the new
		// ones.
		root.removeAllChildren();
		for (Iterator it = document.selectNodes("//Category").iterator(); it.hasNext();) {
			Element category = (Element) it.next();
			DefaultMutableTreeNode categoryNode = new DefaultMutableTreeNode(category.elementText("name"));
			root.add(categoryNode);
			for (Iterator al = category.selectNodes("Albums/Album").iterator(); al.hasNext();) {
				Element album = (Element) al.next();
				// Only the exact value "true" checks the album; a missing attribute or "TRUE"
				// leaves it unchecked.
				boolean generate = "true".equals(album.attributeValue("generate"));
				categoryNode.add(new DefaultMutableTreeNode(new Item(album, generate), false));
			}
		}
		model.reload();
		// getRowCount grows as categories expand, so the loop also reaches rows revealed by
		// earlier expansions.
		for (int i = 0; i < getRowCount(); i++) {
			expandRow(i);
		}
	}

	/**
	 * @param checked true for the checked albums, false for the unchecked ones
	 * @return the albums whose check state equals <code>checked</code>
	 */
	public ArrayList<Album> getSelected(boolean checked) {
		ArrayList<Album> albums = new ArrayList<Album>();
		for (Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements();) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			// The enumeration includes the root and the category nodes; isAlbum keeps only albums.
			if (isAlbum(node) && item(node).checked == checked) {
				albums.add(new Album(item(node).element.element("Properties")));
			}
		}
		return albums;
	}

	/**
	 * Checks or clears every album.
	 */
	public void selectAll(boolean checked) {
		for (Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements();) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			if (isAlbum(node)) {
				item(node).checked = checked;
			}
		}
		// Only flags changed, with no model events, so repaint makes the renderer read them again.
		repaint();
	}

	private void toggle(DefaultMutableTreeNode node) {
		if (isAlbum(node)) {
			item(node).checked = !item(node).checked;
			model.nodeChanged(node);
			// The parent category's derived state can change with this album, so its row is
			// refreshed too.
			model.nodeChanged(node.getParent());
		} else {
			// If every album of the category is checked they are all cleared, otherwise all are
			// checked: with 2 of 3 checked, a click checks all 3. An empty category has no
			// children to change.
			boolean checked = !isChecked(node);
			for (int i = 0; i < node.getChildCount(); i++) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
				item(child).checked = checked;
				model.nodeChanged(child);
			}
			model.nodeChanged(node);
		}
	}

	private static Item item(DefaultMutableTreeNode node) {
		return (Item) node.getUserObject();
	}

	private static boolean isAlbum(DefaultMutableTreeNode node) {
		return node.getUserObject() instanceof Item;
	}

	/**
	 * A category is checked when it has albums and all of them are checked.
	 */
	private boolean isChecked(DefaultMutableTreeNode node) {
		if (isAlbum(node)) {
			return item(node).checked;
		}
		for (int i = 0; i < node.getChildCount(); i++) {
			if (!item((DefaultMutableTreeNode) node.getChildAt(i)).checked) {
				return false;
			}
		}
		// An empty category reports unchecked, so it never shows a tick.
		return node.getChildCount() > 0;
	}

	/** an album node's user object */
	private static class Item {
		Element element;
		boolean checked;

		Item(Element element, boolean checked) {
			this.element = element;
			this.checked = checked;
		}

		public String toString() {
			return element.valueOf("Properties/title");
		}
	}

	private class CheckRenderer extends JCheckBox implements TreeCellRenderer {

		CheckRenderer() {
			setOpaque(false);
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
				boolean expanded, boolean leaf, int row, boolean hasFocus) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			setText(node.getUserObject().toString());
			// The root's children are categories, not Items, so isChecked must not run on the
			// root.
			setSelected(node != root && isChecked(node));
			setForeground(UIManager.getColor(selected ? "Tree.selectionForeground" : "Tree.textForeground"));
			// Only the selected row paints the selection background; the other rows stay
			// transparent.
			setOpaque(selected);
			setBackground(UIManager.getColor("Tree.selectionBackground"));
			return this;
		}
	}
}
