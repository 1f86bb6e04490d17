/*
 * Builds a small gallery document in memory and checks that CategoryTreeModel.drop, given the tree
 * paths of a dragged album and a target album, inserts the dragged album's element into the
 * target's category in the dom4j document itself. drop only inserts; removing the dragged original
 * is a separate removeNode call, as OrganizeTabTest.dropInTree shows, so that list is not checked
 * here.
 */
package com.valtanor.bgallery.album;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.junit.jupiter.api.Test;

class CategoryTreeModelTest {

	/**
	 * Produces Gallery/Categories with two Category elements (name plus
	 * Albums/Album/Properties/id), holding ids Family1, Family2 and Travel1, Travel2 in that
	 * order.
	 */
	private static Document gallery() {
		Document doc = DocumentHelper.createDocument();
		Element cats = doc.addElement("Gallery").addElement("Categories");
		for (String name : new String[] { "Family", "Travel" }) {
			Element cat = cats.addElement("Category");
			cat.addElement("name").setText(name);
			Element albums = cat.addElement("Albums");
			for (String id : new String[] { name + "1", name + "2" })
				albums.addElement("Album").addElement("Properties").addElement("id").setText(id);
		}
		return doc;
	}

	/**
	 * Walks from the root by child index, so (1, 1) is root, Travel, Travel2, and (0, 0) is root,
	 * Family, Family1.
	 */
	private static TreePath path(CategoryTreeModel model, int... rows) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) model.getRoot();
		TreePath path = new TreePath(node);
		for (int row : rows) {
			node = (DefaultMutableTreeNode) node.getChildAt(row);
			path = path.pathByAddingChild(node);
		}
		return path;
	}

	@Test
	void droppingAnAlbumOnAnotherInsertsItsCopyAfterTheTarget() {
		Document doc = gallery();
		CategoryTreeModel model = new CategoryTreeModel(doc);
		// The root's children are the categories in document order.
		assertEquals(2, model.getChildCount(model.getRoot()));

		// drag "Travel2" onto "Family1": the copy lands right after Family1
		model.drop(path(model, 1, 1), path(model, 0, 0), false);

		// Family held [Family1, Family2]; inserting after index 0 gives [Family1, Travel2,
		// Family2].
		List<Node> ids = doc.selectNodes("//Category[name='Family']/Albums/Album/Properties/id");
		assertEquals("Family1", ids.get(0).getText());
		assertEquals("Travel2", ids.get(1).getText());
		assertEquals("Family2", ids.get(2).getText());
	}
}
