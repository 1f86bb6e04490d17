/*
 * A property table configured by an XML resource of Row and Column elements, with its model built
 * from that document and a caller's root element. Row elements whose ids appear in suppressRows
 * are removed first. Then every renderer and editor alias in the document is built. Per-cell
 * lookups turn the row and column index into a path through the Row/Column structure to find the
 * read-only flag and the renderer or editor alias.
 */
package com.valtanor.ui.table;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public class CommonTable extends AbstractTable
{
	private static final long serialVersionUID = -9126352920472880157L;

	public CommonTable(String configFile, Element eRoot, String[] suppressRows) throws Exception
	{
		this(configFile, eRoot, suppressRows, new Hashtable());
	}

	public CommonTable(String configFile, Element eRoot, String[] suppressRows, Hashtable context) throws Exception
	{
		// Installed before renderers and editors are built, so their constructors, which receive
		// this table, can already read the caller's context.
		this.context = context;
		configDoc = new SAXReader().read(getClass().getResource(configFile));

		// prune out any rows that will not be presented
		for (int i = 0; i < suppressRows.length; i++)
		{
			String rowKey = suppressRows[i];
			// Row ids are inserted directly into the XPath attribute test.
			List<Node> rows = configDoc.selectNodes("//Row[@id='" + rowKey + "']");
			for (Node row : rows)
			{
				row.detach();
			}
		}

		// Runs after pruning, so aliases used only by removed rows are not built.
		instantiateRenderers();
		instantiateEditors();

		setModel(new CommonTableModel(configDoc, eRoot));

		TableColumnModel tcm = getColumnModel();
		
		// These widths require the model to have at least two columns.
		tcm.getColumn(0).setPreferredWidth(225);
		tcm.getColumn(1).setPreferredWidth(375);

		// Keeps the model from rebuilding the columns and discarding these widths.
		setAutoCreateColumnsFromModel(false);

		initGUI();
	}

	public boolean isCellEditable(int row, int col)
	{
		// XPath positions are 1-based, so cell (0, 1) reads //Row[1]/Column[2]/isReadOnly.
		String xPath = "//Row[" + (row + 1) + "]/Column[" + (col + 1) + "]/isReadOnly";
		String isReadOnly = configDoc.valueOf(xPath);
		// Only the text "true", in any case, makes a cell read-only; a missing flag leaves the
		// cell editable.
		return new Boolean(isReadOnly) ? false : true;
	}

	// -------------

	public TableCellRenderer getCellRenderer(int row, int col)
	{
		String xPath = "//Row[" + (row + 1) + "]/Column[" + (col + 1) + "]/renderer";
		String key = configDoc.valueOf(xPath);

		// A blank reference means use the default renderer (for the given class).
		if (key.trim().length() == 0)
		{
			return super.getCellRenderer(row, col);
		}

		// Returns null when the alias was never built successfully.
		return (TableCellRenderer)hRenderers.get(key);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.JTable#getCellEditor(int, int)
	 */
	public TableCellEditor getCellEditor(int row, int col)
	{
		String xPath = "//Row[" + (row + 1) + "]/Column[" + (col + 1) + "]/editor";
		String key = configDoc.valueOf(xPath);

		if (key.trim().length() == 0)
		{
			return super.getCellEditor(row, col);
		}

		return (TableCellEditor)hEditors.get(key);
	}

	private void instantiateRenderers() throws Exception
	{
		// Collects every renderer element's text, including blanks and repeats, which
		// instantiateRenderer skips.
		List items = configDoc.selectNodes("//renderer");
		for (Iterator it = items.iterator(); it.hasNext();)
		{
			Node item = (Node)it.next();
			instantiateRenderer(item.getText());
		}
	}

	private void instantiateEditors() throws Exception
	{
		List items = configDoc.selectNodes("//editor");
		for (Iterator it = items.iterator(); it.hasNext();)
		{
			Node item = (Node)it.next();
			instantiateEditor(item.getText());
		}
	}
}
