/*
 * Serves a Swing table from two dom4j documents: configDoc describes the header names and a grid
 * of Row/Column cells, and each cell names XPath expressions that are evaluated against elemData.
 * Reads pull text out of elemData through those paths, and setValueAt writes edited values back
 * into the same elements. A cell with a Fields child becomes a name-to-value Hashtable, so one
 * column can carry several values. Row count comes from every Row in configDoc, column count from
 * the first Row only.
 */
package com.valtanor.ui.table;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

public class CommonTableModel extends AbstractTableModel {

	private Document configDoc;
	private Element elemData;

	public CommonTableModel(Document configDoc, Element elemData) {
		super();
		this.configDoc = configDoc;
		this.elemData = elemData;
	}

	public String getColumnName(int col) {
		// XPath positions are 1-based, so model column 0 reads the first columnName.
		return configDoc.valueOf("//Header/columnName[" + (col+1) + "]");
	}

	public int getRowCount() {
		return configDoc.selectNodes("//Row").size();
	}

	public int getColumnCount() {
		// Every row is sized by the first Row's Column count.
		return configDoc.selectNodes("//Row[1]/Column").size();
	}

	public Object getValueAt(int row, int col) {
		Node node = configDoc.selectSingleNode("//Row[" + (row+1) + "]/Column[" + (col+1) + "]");
		// a column with several fields yields a name -> value table
		if (node.selectSingleNode("Fields") != null) {
			Hashtable hData = new Hashtable(15);
			List fieldList = node.selectNodes("Fields/Field");
			for (Iterator iter = fieldList.iterator(); iter.hasNext();) {
				Node fieldNode = (Node) iter.next();
				String name  = (String) fieldNode.valueOf("name");
				String xpath = (String) fieldNode.valueOf("xpath");
				// Each field is read from elemData with its own xpath and keyed by its name; a
				// repeated name keeps the last value.
				hData.put(name, elemData.valueOf(xpath));
			}
			return hData;
		}
		// a column without xpath shows its default text
		String xpath = node.valueOf("xpath");
		// A blank or whitespace-only xpath, for example "  ", makes the cell show its fixed
		// default text instead of data.
		if (xpath.trim().length() == 0) {
			return node.valueOf("default");
		}
		return elemData.valueOf(xpath);
	}

	public void setValueAt(Object aValue, int row, int col) {
		Node node = configDoc.selectSingleNode("//Row[" + (row+1) + "]/Column[" + (col+1) + "]");
		if (node.selectSingleNode("Fields") != null) {
			List fieldList = node.selectNodes("Fields/Field");
			for (Iterator iter = fieldList.iterator(); iter.hasNext();) {
				Node fieldNode = (Node) iter.next();

				String name  = (String) fieldNode.valueOf("name");
				String xpath = (String) fieldNode.valueOf("xpath");
				// aValue must be the name-keyed Hashtable that getValueAt returns for this cell;
				// isCDATA is true only for the text "true", ignoring case.
				setValue(new Boolean(fieldNode.valueOf("isCDATA")), xpath, ((Hashtable) aValue).get(name));
			}
		}
		else {
			String xpath = node.valueOf("xpath");
			setValue(new Boolean(node.valueOf("isCDATA")), xpath, aValue);
		}
	}

	/**
	 * Plain text replaces the node's text; the CDATA branch clears the element's content and adds
	 * one CDATA section, so that node must be an Element.
	 */
	private void setValue(boolean isCDATA, String xpath, Object value) {
		if (!isCDATA)
			elemData.selectSingleNode(xpath).setText(value.toString());
		else {
			Element tbNode = (Element) elemData.selectSingleNode(xpath);
			tbNode.clearContent();
			tbNode.addCDATA(value.toString());
		}
	}
}
