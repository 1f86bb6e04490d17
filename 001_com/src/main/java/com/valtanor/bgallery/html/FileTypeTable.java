/*
 * Shows the FileType children of one XML element as a read-only two-column Swing table of
 * extension and type, and edits that XML in place. The inner model keeps no row cache: each row
 * count and cell is read from the element by XPath, so appending or detaching a FileType and then
 * firing the matching model event keeps the view in step. Row numbers start at 0 while XPath
 * positions start at 1, which is why every lookup uses row+1.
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

public class FileTypeTable extends AbstractTable {
	private Element fileTypesElement;
	private TableCellRenderer cellRenderer = new PropertyRenderer(this, new Properties());
	FileTypeModel model = new FileTypeModel();

	public FileTypeTable(Element fileTypesElement) {
		this.fileTypesElement = fileTypesElement;
		Properties editorProps = new Properties();
		Vector options = new Vector(10);
		options.addElement("Image");
		options.addElement("Video Clip");
		options.addElement("Audio Clip");
		editorProps.put("values", options);
		setModel(model);
		setShowGrid(false);
	}

	/**
	 * Returns null when no row is selected; otherwise row 0 maps to FileType[1], row 1 to
	 * FileType[2], and so on.
	 */
	public Node getSelectedFileType() {
		int row = getSelectedRow();
		if (row < 0)
			return null;
		return fileTypesElement.selectSingleNode("FileType[" + (row+1) + "]");
	}

	public void addFileType(String fileType, String type) {
		Element fileTypeElement = fileTypesElement.addElement("FileType");
		fileTypeElement.addAttribute("isSystem", "false");
		fileTypeElement.addElement("extension").setText(fileType);
		fileTypeElement.addElement("type").setText(type);

		// The model counts rows live from the XML, so the element appended above is already
		// included in this count.
		int rowNum = this.getRowCount();
		model.fireTableRowsInserted(rowNum, rowNum);
	}

	/**
	 * Only an isSystem attribute equal to "true" marks a built-in type; a missing attribute or any
	 * other value, such as the "false" written by addFileType, counts as user-defined.
	 */
	public boolean isUserDefined(int rowNum) {
		Node fileType = fileTypesElement.selectSingleNode("FileType[" + (rowNum+1) + "]");
		if (fileType.valueOf("@isSystem").equals("true")) {
			return false;
		}
		return true;
	}

	public void removeFileType(int rowNum) {
		Element fileType = (Element) fileTypesElement.selectSingleNode("FileType[" + (rowNum+1) + "]");
		fileType.detach();
		model.fireTableRowsDeleted(rowNum, rowNum);
	}

	public boolean isCellEditable(int rowNum, int colNum) {
		return false;
	}

	public TableCellRenderer getCellRenderer(int rowNum, int colNum) {
		return cellRenderer;
	}

	class FileTypeModel extends AbstractTableModel {
		public int getRowCount() {
			List fileTypes = fileTypesElement.selectNodes("FileType");
			return fileTypes.size();
		}

		public String getColumnName(int columnNum) {
			if (columnNum == 0) return "Extension";
			return "B*Gallery File Type";
		}

		public int getColumnCount() {
			return 2;
		}

		public Object getValueAt(int rowNum, int columnNum) {
			Node parent = fileTypesElement.selectSingleNode("FileType[" + (rowNum + 1) + "]");
			if (columnNum == 0) return parent.valueOf("extension");
			return parent.valueOf("type");
		}
	}
}
