/*
 * Shows the FileType child elements of a given XML element as a two-column, read-only Swing table
 * of extension and file type. The inner model holds no rows of its own: every count and cell is
 * read live from the element tree. Table row n maps to the XPath position FileType[n+1]. Adding
 * and removing change the tree first and then fire model events so the view reads it again.
 */
package com.valtanor.bgallery.html;

import com.valtanor.ui.table.AbstractTable;
import com.valtanor.ui.table.PropertyRenderer;

import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import org.dom4j.Element;
import org.dom4j.Node;

public class FileTypeTable
extends AbstractTable
{
	/**
	 * Parent element whose FileType children are the table's rows; rows added or removed here
	 * change that element's document directly.
	 */
	private Element                  typesRoot;
	private TableCellRenderer        cellRenderer                 = new PropertyRenderer(this, new Properties());
	FileTypeTableModel               model                        = new FileTypeTableModel();

	public FileTypeTable(Element typesRoot)
	{
		this.typesRoot = typesRoot;

		Properties   properties = new Properties();
		Vector       typeValues = new Vector(10);
			typeValues.addElement("Image");
			typeValues.addElement("Video Clip");
			typeValues.addElement("Audio Clip");
			properties.put("values", typeValues);

		setModel(model);
		setShowGrid(false);
	}

	public Node getSelectedFileType()
	{
		int selectedRow = getSelectedRow();
		// getSelectedRow returns -1 when nothing is selected, which yields null here; row 0 maps
		// to FileType[1] because XPath positions start at 1.
		if (selectedRow < 0)
			return null;

		return typesRoot.selectSingleNode("FileType[" + (selectedRow+1) + "]");
	}
	/**
	 * Appends a user entry marked isSystem false, so isRemovable always allows removing rows added
	 * this way.
	 */
	public void addFileType(String extension, String type)
	{
		Element fileType = typesRoot.addElement("FileType");
		fileType.addAttribute("isSystem", "false");
		fileType.addElement("extension").setText(extension);
		fileType.addElement("type").setText(type);

		int current = getRowCount();
		model.fireTableRowsInserted(current, current);
	}
	/**
	 * Only a row whose isSystem attribute is exactly true is protected; a missing attribute reads
	 * as an empty string and so counts as removable.
	 */
	public boolean isRemovable(int row)
	{
		Node fileTypeNode = typesRoot.selectSingleNode("FileType[" + (row+1) + "]");
		if (fileTypeNode.valueOf("@isSystem").equals("true"))
			return false;
		else
			return true;
	}
	public void removeFileType(int row)
	{
		Node fileTypeNode = typesRoot.selectSingleNode("FileType[" + (row+1) + "]");
		((Element)fileTypeNode).detach();

		// The event is fired after the detach, so the model's row count, read from the tree,
		// already reflects the removal.
		model.fireTableRowsDeleted(row, row);
	}
	/**
	 * All cells are read-only; the rows change only through addFileType and removeFileType.
	 */
	public boolean isCellEditable(int row, int column)
	{
		return false;
	}
	public TableCellRenderer getCellRenderer(int row, int column)
	{
		return cellRenderer;
	}
	class FileTypeTableModel
	extends AbstractTableModel
	{
		public int getRowCount()
		{
			// Recounted from the tree on every call, so no cached count can drift from the
			// document.
			List list = typesRoot.selectNodes("FileType");
			return list.size();
		}
		public String getColumnName(int columnIndex)
		{
			// Any index other than 0 gets the type heading, matching the else branch in
			// getValueAt.
			if (columnIndex == 0)
				return "Extension";
			else
				return "B*Gallery File Type";
		}
		public int getColumnCount()
		{
			return 2;
		}
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			Node typeNode = typesRoot.selectSingleNode("FileType[" + (rowIndex + 1) + "]");
			if (columnIndex == 0)
				return typeNode.valueOf("extension");
			else
				return typeNode.valueOf("type");
		}
	}
}
