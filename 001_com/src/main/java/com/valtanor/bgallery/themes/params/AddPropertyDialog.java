/*
 * Modal dialog that collects a description, a variable name and a property type for a new user
 * parameter, then builds a detached Param element from them. open binds the dialog to the caller's
 * parameter container and blocks until OK or Cancel hides it; the caller then reads getNewParam.
 * The OK button stays disabled until all three fields are filled and the name matches no existing
 * Param in that container.
 */
package com.valtanor.bgallery.themes.params;

import com.app.env.AppFlags;
import com.valtanor.bgallery.BGalleryMain;
import com.mirezo.ui.AlbumIdField;
import com.valtanor.util.FileUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import info.clearthought.layout.TableLayout;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

// Referenced classes of package com.valtanor.bgallery.themes.params:
//            UserParamTable

class AddPropertyDialog extends JDialog
{

    AddPropertyDialog()
    {
        // Modal on the main frame, so setVisible(true) in open does not return until the dialog is
        // hidden.
        super(BGalleryMain.frame, "Add New Property", true);
        newParam = null;
        formPanel = new JPanel();
        nameField = new AlbumIdField();
        descField = new JTextField();
        // OK and Cancel share this listener, which dispatches on the button's action command, its
        // label.
        buttonListener = new ActionListener()
        {

            public void actionPerformed(ActionEvent ae)
            {
                handleAction(ae.getActionCommand());
            }

        };
        // Set by open; updateOkEnabled queries it, so it must be set before any key or combo event
        // fires.
        paramsElement = null;
        okButton = new JButton("OK");
        buildUI();
        pack();
    }

    private void buildUI()
    {
        setResizable(false);
        getContentPane().setLayout(new BorderLayout());
        // Enter triggers OK, but only while OK is enabled.
        getRootPane().setDefaultButton(okButton);
        JPanel buttonPanel = new JPanel();
        JButton cancelButton = new JButton("Cancel");
        // On Mac the buttons are right-aligned with Cancel before OK; elsewhere they are centred
        // with OK first.
        if(AppFlags.IS_MAC)
        {
            buttonPanel.setLayout(new FlowLayout(2));
            buttonPanel.add(cancelButton);
            buttonPanel.add(okButton);
        } else
        {
            buttonPanel.setLayout(new FlowLayout(1));
            buttonPanel.add(okButton);
            buttonPanel.add(cancelButton);
        }
        okButton.addActionListener(buttonListener);
        cancelButton.addActionListener(buttonListener);
        getContentPane().add(buttonPanel, "South");
        // TableLayout sizes: -2 means preferred size. The columns are label, a 10 px gap and a 200
        // px field; the rows are three preferred-height lines with 10 px gaps between them, so "2,
        // 4" is the field column of the third line.
        double fLay[][] = {
            {
                -2D, 10D, 200D
            }, {
                -2D, 10D, -2D, 10D, -2D
            }
        };
        formPanel.setLayout(new TableLayout(fLay));
        formPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Each key release in either field re-checks whether OK may be enabled.
        nameField.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent ke)
            {
                updateOkEnabled();
            }

        });
        descField.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent ke)
            {
                updateOkEnabled();
            }

        });
        Vector vTypeNames = UserParamTable.listPropertyTypeNames();
        // A blank first entry means no type is chosen; updateOkEnabled treats index 0 as invalid.
        vTypeNames.insertElementAt("", 0);
        typeCombo = new JComboBox(vTypeNames);
        typeCombo.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae)
            {
                updateOkEnabled();
            }

        });
        formPanel.add(new JLabel("Description"), "0, 0");
        formPanel.add(descField, "2, 0");
        formPanel.add(new JLabel("Variable Name"), "0, 2");
        formPanel.add(nameField, "2, 2");
        formPanel.add(new JLabel("Variable Type"), "0, 4");
        formPanel.add(typeCombo, "2, 4");
        getContentPane().add(formPanel, "Center");
    }

    private void updateOkEnabled()
    {
        boolean isEnabled = true;
        String name = nameField.getText().trim();
        // The trimmed name is matched against the name child of each Param in the container; for
        // example, typing "title" when a Param named title exists keeps OK disabled.
        if(name.length() == 0 || paramsElement.selectSingleNode("Param[name='" + name + "']") != null)
            isEnabled = false;
        if(typeCombo.getSelectedIndex() == 0)
            isEnabled = false;
        if(descField.getText().trim().length() == 0)
            isEnabled = false;
        okButton.setEnabled(isEnabled);
    }

    public void open(
        Element paramContainer)
    {
        paramsElement = paramContainer;
        // Resets every field and disables OK so a reused dialog starts empty.
        typeCombo.setSelectedIndex(0);
        nameField.setText("");
        descField.setText("");
        okButton.setEnabled(false);
        setLocationRelativeTo(BGalleryMain.frame);
        FileUtils.focusField(descField);
        super.setVisible(true);
    }

    private void handleAction(
        String command)
    {
        if(command.equals("OK"))
        {
            String name = nameField.getText();
            // The combo shows type names; the stored value is the matching id from the property
            // type list.
            String typeId = UserParamTable.findPropertyTypeId(typeCombo.getSelectedItem().toString());
            String desc = descField.getText();
            // The element has no parent yet; ParamsPanel adds it to the UserVars element. Its
            // value starts empty.
            newParam = DocumentHelper.createElement("Param");
            newParam.addElement("desc").setText(desc);
            newParam.addElement("name").setText(name);
            newParam.addElement("value").setText("");
            newParam.addElement("propertyTypeID").setText(typeId);
            setVisible(false);
        } else
        if(command.equals("Cancel"))
        {
            // Cancel clears the result so the caller adds nothing.
            newParam = null;
            setVisible(false);
        }
    }

    /**
     * The Param built by the last OK press, or null after Cancel.
     */
    public Element getNewParam()
    {
        return newParam;
    }

    private Element newParam;
    private JPanel formPanel;
    private JComboBox typeCombo;
    private AlbumIdField nameField;
    private JTextField descField;
    private ActionListener buttonListener;
    private Element paramsElement;
    private JButton okButton;
}
