/*
 * Customizations tab of the theme editor. It edits the UserVars parameters of the theme document
 * in a UserParamTable, and the theme's date and time formats in two editable combos. setTheme must
 * come first: it binds the UserVars element, rebuilds the table and loads the formats. The Add and
 * Delete toolbar buttons change the UserVars element directly and notify the table model, while
 * applyFormats copies the combo text back into the theme when ThemePanel2 saves.
 */
package com.valtanor.bgallery.themes.params;

import com.valtanor.bgallery.BGalleryMain;
import com.valtanor.bgallery.html.ThemeDef;
import com.mirezo.ui.ActionSpec;
import com.mirezo.ui.GlyphToolBar;
import com.mirezo.ui.Glyph;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import info.clearthought.layout.TableLayout;

import org.dom4j.Element;
import org.dom4j.Node;

// Referenced classes of package com.valtanor.bgallery.themes.params:
//            UserParamTable, AddPropertyDialog

public class ParamsPanel extends JPanel
    implements ActionListener
{

    public ParamsPanel()
    {
        super(new BorderLayout());
        paramTable = null;
        tableScroll = new JScrollPane();
        // The fourth argument is the action command that actionPerformed matches: "ADD" here and
        // "DELETE" below.
        addButton = new ActionSpec("Add", "Add", "Add a new file type", "ADD", "plus", null);
        deleteButton = new ActionSpec("Delete", "Delete", "Delete the selected file type", "DELETE", "delete", null);
        toolbar = new GlyphToolBar(Glyph.SMALL_SIZE, 4);
        // Preset patterns; both combos are made editable so any other pattern can be typed.
        dateFormatCombo = new JComboBox(new String[] {
            "yyyy/MM/dd", "M/d/yyyy", "MMM d yyyy", "MMM d", "EEEE, MMMM d, yyyy"
        });
        timeFormatCombo = new JComboBox(new String[] {
            "HH:mm", "h:mm a", "HH:mm:ss"
        });
        currentTheme = null;
        buildUI();
    }

    private void buildUI()
    {
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        toolbar.addButton(this, addButton, true);
        toolbar.addSpacer();
        toolbar.addButton(this, deleteButton, true);
        // Delete stays disabled until a table row is selected.
        toolbar.setButtonEnabled(deleteButton, false);
        // TableLayout: -2 means preferred size; the label and combo columns are 8 px apart and the
        // two rows are 5 px apart.
        double fLay[][] = {
            {
                -2D, 8D, -2D
            }, {
                -2D, 5D, -2D
            }
        };
        JPanel datePanel = new JPanel(new TableLayout(fLay));
        timeFormatCombo.setEditable(true);
        dateFormatCombo.setEditable(true);
        datePanel.add(new JLabel("Date Format"), "0, 0, r, c");
        datePanel.add(dateFormatCombo, "2, 0, l, c");
        datePanel.add(new JLabel("Time Format"), "0, 2, r, c");
        datePanel.add(timeFormatCombo, "2, 2, l, c");
        datePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        add(datePanel, "North");
        add(toolbar, "South");
        add(tableScroll, "Center");
    }

    public void setTheme(
        ThemeDef td)
    {
        currentTheme = td;
        // The XPath "//UserVars" takes the first UserVars element anywhere in the theme document;
        // the table reads and writes that element in place.
        paramsElement = (Element)td.getDocument().selectSingleNode("//UserVars");
        // Each theme gets a fresh table, so the previous one is taken out of the viewport first.
        if(paramTable != null)
            tableScroll.getViewport().remove(paramTable);
        paramTable = new UserParamTable(paramsElement);
        // Enables Delete while a row is selected and disables it when the selection clears.
        paramTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(
                ListSelectionEvent e)
            {
                toolbar.setButtonEnabled(deleteButton, paramTable.getSelectedRow() >= 0);
            }

        });
        tableScroll.getViewport().add(paramTable);
        tableScroll.getViewport().setBackground(paramTable.getBackground());
        // Because the combos are editable, a format not in the preset list still shows as the
        // current text.
        timeFormatCombo.setSelectedItem(td.getTimeFormat());
        dateFormatCombo.setSelectedItem(td.getDateFormat());
    }

    public void actionPerformed(
        ActionEvent ae)
    {
        String action = ae.getActionCommand();
        if(action.equals("ADD"))
        {
            // One dialog is created on first use and reused after that; open resets its fields
            // each time.
            if(addDialog == null)
                addDialog = new AddPropertyDialog();
            // Blocks until the modal dialog closes.
            addDialog.open(paramsElement);
            Element newParam = addDialog.getNewParam();
            if(newParam != null)
            {
                // The new Param is appended after the existing ones, so it becomes the table's
                // last row.
                paramsElement.add(newParam);
                int nRows = paramTable.getRowCount();
                ((UserParamTable.ParamTableModel)paramTable.getModel()).fireTableRowsInserted(nRows, nRows);
            }
        } else
        if(action.equals("DELETE"))
        {
            Node param = paramTable.getSelectedParam();
            int confirm = JOptionPane.showConfirmDialog(BGalleryMain.frame, "Deleting '" + param.valueOf("name") + "' may cause the theme to not perform " + "properly. Continue?", "Confirm Delete", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if(confirm != JOptionPane.YES_OPTION)
                return;
            if(param != null)
            {
                // Table row n maps to the (n+1)th Param, so the selected row index is the row
                // being removed.
                int row = paramTable.getSelectedRow();
                param.detach();
                ((UserParamTable.ParamTableModel)paramTable.getModel()).fireTableRowsDeleted(row, row);
            }
        }
    }

    /**
     * Reads the text each combo currently holds, including a typed pattern once the combo has
     * accepted it, and stores it on the theme from the last setTheme.
     */
    public void applyFormats()
    {
        currentTheme.setDateFormat((String)dateFormatCombo.getSelectedItem());
        currentTheme.setTimeFormat((String)timeFormatCombo.getSelectedItem());
    }

    private UserParamTable paramTable;
    private JScrollPane tableScroll;
    private Element paramsElement;
    private AddPropertyDialog addDialog;
    private ActionSpec addButton;
    private ActionSpec deleteButton;
    private GlyphToolBar toolbar;
    private JComboBox dateFormatCombo;
    private JComboBox timeFormatCombo;
    private ThemeDef currentTheme;
}
