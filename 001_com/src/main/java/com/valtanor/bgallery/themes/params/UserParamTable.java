/*
 * Table over the Param children of one UserVars element, showing each Param's desc, value and name
 * in three columns; only the value column is editable. Row n is read and written through the XPath
 * Param[n+1], because XPath positions start at 1, so the element itself is the data and the model
 * keeps no copy. The value cell's renderer and editor depend on the row: the row's propertyTypeID
 * is looked up among the PropertyType entries of globalDoc. A non-blank renderer or editor name
 * there selects an instance from hRenderers or hEditors; otherwise JTable's defaults apply.
 */
package com.valtanor.bgallery.themes.params;

import com.app.env.AppFlags;
import com.valtanor.ui.table.AbstractTable;
import com.valtanor.ui.table.PropertyRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import org.dom4j.Element;
import org.dom4j.Node;

public class UserParamTable
    extends AbstractTable
{

    public UserParamTable(
        Element paramsElement)
    {
        // The Description column gets the highlight renderer and the Variable Name column gets the
        // grey renderer; see getCellRenderer.
        highlightRenderer = new PropertyRenderer(true, 4);
        valueRenderer = new VariableNameRenderer(false, 2);
        this.paramsElement = paramsElement;
        setModel(new ParamTableModel());
        TableColumnModel columnModel = getColumnModel();
        // Widths follow the model's column order: Description, Value, Variable Name.
        columnModel.getColumn(0).setPreferredWidth(225);
        columnModel.getColumn(1).setPreferredWidth(375);
        columnModel.getColumn(2).setPreferredWidth(155);
        ((DefaultTableCellRenderer)getTableHeader().getDefaultRenderer()).setHorizontalAlignment(0);
        // Keeps these columns and widths if the model later signals a structure change.
        setAutoCreateColumnsFromModel(false);
        if(AppFlags.IS_MAC)
        {
            setRowHeight(20);
            setIntercellSpacing(new Dimension(0, 0));
        }
        highlightRenderer.setFancyHighlight(true);
        valueRenderer.setDefaultForeground(Color.GRAY);
        loadTypeRenderers();
        initGUI();
    }

    /**
     * Returns the Param node behind the selected row, or null when no row is selected; row 0 maps
     * to Param[1].
     */
    public Node getSelectedParam()
    {
        int selectedRowIndex = getSelectedRow();
        if(selectedRowIndex < 0)
            return null;
        else
            return paramsElement.selectSingleNode("Param[" + (selectedRowIndex + 1) + "]");
    }

    /**
     * Returns the name of each PropertyType in globalDoc, in document order, in a new Vector on
     * each call, so callers may change it.
     */
    public static Vector listPropertyTypeNames()
    {
        Vector vRet = new Vector();
        List lTypes = globalDoc.selectNodes("//PropertyType/name");
        for(Iterator it = lTypes.iterator(); it.hasNext(); vRet.addElement(((Node)it.next()).getText()));
        return vRet;
    }

    /**
     * Maps a type name to its id; valueOf yields an empty string when no PropertyType has that
     * name.
     */
    public static String findPropertyTypeId(
        String typeName)
    {
        return globalDoc.valueOf("//PropertyType[name='" + typeName + "']/id");
    }

    public boolean isCellEditable(
        int rowIndex,
        int vColIndex)
    {
        if(vColIndex == 1)
            return true;
        else
            return false;
    }

    /**
     * Runs instantiateRenderer and instantiateEditor for the renderer and editor named by each
     * PropertyType. A failure is logged with that entry's XML and the loop goes on, so one bad
     * entry does not stop the rest.
     */
    private void loadTypeRenderers()
    {
        for(Iterator i = globalDoc.selectNodes("//PropertyType").iterator(); i.hasNext();)
        {
            Node el = (Node)i.next();
            try
            {
                instantiateRenderer(el.valueOf("renderer"));
                instantiateEditor(el.valueOf("editor"));
            }
            catch(Exception e)
            {
                logger.log(Level.SEVERE, "UserParamTable: bad property type config (id='" + el.asXML() + "')", e);
            }
        }

    }

    public TableCellRenderer getCellRenderer(
        int row,
        int column)
    {
        if(column == 0)
            return highlightRenderer;
        if(column == 2)
            return valueRenderer;
        // Example: row 0 reads Param[1]/propertyTypeID, then the PropertyType with that id gives
        // the renderer name; a blank name falls back to the JTable default for the cell.
        String typeId = paramsElement.valueOf("Param[" + (row + 1) + "]/propertyTypeID");
        String rendererName = globalDoc.valueOf("//PropertyType[id='" + typeId + "']/renderer");
        if(rendererName.trim().length() == 0)
            return super.getCellRenderer(row, column);
        else
            return (TableCellRenderer)hRenderers.get(rendererName);
    }

    public TableCellEditor getCellEditor(
        int row,
        int column)
    {
        // Uses the same row-to-type lookup as getCellRenderer, here for the editor name.
        String typeId = paramsElement.valueOf("Param[" + (row + 1) + "]/propertyTypeID");
        String editorName = globalDoc.valueOf("//PropertyType[id='" + typeId + "']/editor");
        if(editorName.trim().length() == 0)
            return super.getCellEditor(row, column);
        else
            return (TableCellEditor)hEditors.get(editorName);
    }

    private static Logger logger;
    private Element paramsElement;
    private PropertyRenderer highlightRenderer;
    private PropertyRenderer valueRenderer;

    class ParamTableModel
        extends AbstractTableModel
    {

        /**
         * Counted from the element on each call, so rows added or detached by ParamsPanel appear
         * once the model fires its event.
         */
        public int getRowCount()
        {
            return paramsElement.selectNodes("Param").size();
        }

        public String getColumnName(
            int column)
        {
            String sRet = "";
            switch(column)
            {
            case 0:
                sRet = "Description";
                break;

            case 1:
                sRet = "Value";
                break;

            case 2:
                sRet = "Variable Name";
                break;
            }
            return sRet;
        }

        public int getColumnCount()
        {
            return 3;
        }

        public Object getValueAt(
            int rowIndex,
            int columnIndex)
        {
            // A missing child element yields an empty string from valueOf.
            Node param = paramsElement.selectSingleNode("Param[" + (rowIndex + 1) + "]");
            String vRet = "";
            switch(columnIndex)
            {
            case 0:
                vRet = param.valueOf("desc");
                break;

            case 1:
                vRet = param.valueOf("value");
                break;

            case 2:
                vRet = param.valueOf("name");
                break;
            }
            return vRet;
        }

        public void setValueAt(
            Object aValue,
            int rowIndex,
            int columnIndex)
        {
            // only the value column can be edited
            switch(columnIndex)
            {
            case 0:
                return;

            case 2:
                return;
            }
            // Only the text of the value child changes; desc and name stay as they were.
            Node nValue = paramsElement.selectSingleNode("Param[" + (rowIndex + 1) + "]/value");
            nValue.setText(aValue.toString());
        }

        ParamTableModel()
        {
        }
    }


    static 
    {
        logger = Logger.getLogger("UserParamTable");
    }

    /**
     * Ignores the selection colours: the background is always the table background, and only the
     * text colour changes with selection.
     */
    private class VariableNameRenderer extends PropertyRenderer
    {

        public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column)
        {
            // A null value is drawn as empty text.
            if(value == null)
                value = "";
            setText(value.toString());
            if(isSelected)
            {
                setBackground(UIManager.getDefaults().getColor("Table.background"));
                setForeground(UIManager.getDefaults().getColor("Table.foreground"));
            } else
            {
                setBackground(UIManager.getDefaults().getColor("Table.background"));
                // Unselected text uses foregroundColor rather than the table's foreground.
                setForeground(foregroundColor);
            }
            return this;
        }

        VariableNameRenderer(boolean highlight, int alignment)
        {
            super(highlight, alignment);
        }
    }

}
