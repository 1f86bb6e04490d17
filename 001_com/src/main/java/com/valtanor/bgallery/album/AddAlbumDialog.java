/*
 * Collects a name, a category and optionally an explicit ID for a new album in a modal dialog over
 * the main frame. Each edit to the name or ID field and each toggle of the ID checkbox runs
 * validation again, which enables or disables OK and fills the error label. Pressing OK fixes the
 * album ID, taking the typed one or asking the gallery for its next one, and marks the dialog
 * confirmed; either button then hides and disposes the dialog. Callers read the results through
 * the getters once the modal call returns.
 */
package com.valtanor.bgallery.album;

import com.valtanor.util.FileUtils;
import com.valtanor.bgallery.BGalleryMain;
import com.valtanor.bgallery.Gallery;
import com.mirezo.ui.AlbumIdField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 *  Displays a dialog that allows the user to name a new album 
 * and specify the album category.
 */
public class AddAlbumDialog extends JDialog implements ActionListener
{
    /**
     * When ticked, the ID typed in idField is validated and used instead of a generated one.
     */
    private JCheckBox specifyIdBox = new JCheckBox("Specify ID: ");

    private JComboBox albumCombo = null;

    private AlbumIdField idField = new AlbumIdField();

    private JTextField nameField = new JTextField();

    private JButton okButton = new JButton("OK");

    private JButton cancelButton = new JButton("Cancel");

    /**
     * Gallery that supplies the category list, checks typed IDs for availability and issues
     * generated IDs.
     */
    private Gallery album = null;

    private String initialCategory = "";

    /**
     * Set only when OK is pressed; stays false for Cancel or for closing the window.
     */
    private boolean confirmed = false;

    /**
     * Null until OK is pressed; then holds either the typed ID or the gallery's next ID.
     */
    private String albumId = null;

    /**
     * Shows the current validation message, or empty text when the input is acceptable.
     */
    private JLabel errorLabel = new JLabel();

    /**
     * Creates a dialog for adding a new album.
     * 
     * @param aman the gallery that supplies the categories and album IDs
     * @param iCat the initial category to display, may be null
     */
    public AddAlbumDialog(Gallery aman, String iCat)
    {
        super(BGalleryMain.frame, "Add Album", true);
        album = aman;
        initialCategory = iCat;
        // The layout must exist before pack() so the dialog is sized to its components, and
        // centring needs that final size.
        buildLayout();
        pack();
        this.setLocationRelativeTo(BGalleryMain.frame);
    }

    private void buildLayout()
    {
        Container cp = getContentPane();
        cp.setLayout(new BorderLayout());

        albumCombo = new JComboBox(album.getCategories());
        // A null category keeps the combo's default selection; a value not in the list leaves the
        // selection unchanged because the combo is not editable.
        if (null != initialCategory) albumCombo.setSelectedItem(initialCategory);

        nameField.setColumns(25);
        // Stays disabled until the Specify ID box is ticked.
        idField.setEnabled(false);

        // update the state of the OK button
        DocumentListener dl = new DocumentListener()
        {
            public void changedUpdate(DocumentEvent e)
            {
                updateOkState();
            }

            public void insertUpdate(DocumentEvent e)
            {
                updateOkState();
            }

            public void removeUpdate(DocumentEvent e)
            {
                updateOkState();
            }
        };

        // Shared listener: any insert, removal or attribute change in either field runs validation
        // again.
        nameField.getDocument().addDocumentListener(dl);
        idField.getDocument().addDocumentListener(dl);

        specifyIdBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                // Toggling the box also decides whether the ID rules apply, so validation runs
                // again afterwards and focus moves to whichever field now matters.
                idField.setEnabled(specifyIdBox.isSelected());

                if (specifyIdBox.isSelected() == true)
                    FileUtils.focusField(idField);
                else
                    FileUtils.focusField(nameField);

                updateOkState();
            }
        });

        errorLabel.setForeground(Color.BLUE);
        errorLabel.setHorizontalAlignment(JLabel.CENTER);

        /*
        ---------------------
        |Enter an album name|
        |[_________________]|
        |Specify ID:[______]|
        |Add to category    |
        |[_______v]         |
        |Error Message      |
        |              OK   |
        ---------------------
         */
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));

        // -1.0 fills the remaining space, -2.0 takes the preferred size
        double[][] panelS = { { -1.0 },
                { -2.0, 5, -2.0, 10, -2.0, 
                  10, -2.0, 5, -2.0, 10, -2.0 }};

        // Components sit in the even rows 0 to 10; the odd rows are fixed gaps of 5 or 10 pixels
        // between them.
        panel.setLayout(new info.clearthought.layout.TableLayout(panelS));

        // A single row holds the checkbox at its preferred width, a 5-pixel gap, then the ID field
        // filling the rest.
        double[][] idPanelS = { { -2.0, 5, -1.0 }, { -2.0 }};
        JPanel idPanel = new JPanel(new info.clearthought.layout.TableLayout(idPanelS));
        idPanel.add(specifyIdBox, "0, 0");
        idPanel.add(idField, "2, 0");

        panel.add(new JLabel("Enter an Album Name:"), "0, 0");
        panel.add(nameField, "0, 2");
        panel.add(idPanel, "0, 4");
        panel.add(new JLabel("Add to Category:"), "0, 6");
        panel.add(albumCombo, "0, 8");
        panel.add(errorLabel, "0, 10");

        FileUtils.focusField(nameField);

        // Runs once before display, so OK starts disabled with the name-required message while the
        // name field is empty.
        updateOkState();

        add(panel, BorderLayout.CENTER);
        add(buildButtons(), BorderLayout.SOUTH);
    }

    private JPanel buildButtons()
    {
        JPanel buttonBox = new JPanel();
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        buttonBox.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));

        // set the default button
        getRootPane().setDefaultButton(okButton);

        // On Mac, Cancel comes before OK at the right edge; other platforms centre OK followed by
        // Cancel.
        if (com.app.env.AppFlags.IS_MAC)
        {
            buttonBox.setLayout(new FlowLayout(FlowLayout.RIGHT));
            buttonBox.add(cancelButton);
            buttonBox.add(okButton);
        }
        else
        {
            buttonBox.setLayout(new FlowLayout(FlowLayout.CENTER));
            buttonBox.add(okButton);
            buttonBox.add(cancelButton);
        }

        return buttonBox;
    }

    private void updateOkState()
    {
        // A null result means every rule passed.
        String error = validationError();

        if (error == null)
        {
            okButton.setEnabled(true);
            errorLabel.setText("");
        }
        else
        {
            okButton.setEnabled(false);
            errorLabel.setText(error);
        }
    }

    /**
     * Returns the first failing rule's message, or null. The checks run in order: a name, then,
     * only while the box is ticked, a non-blank ID that the gallery reports as available. For
     * example, a blank name reports the name message even when the ID is also blank.
     */
    private String validationError()
    {
        // a valid album name is always required
        if (nameField.getText().trim().length() == 0) return "Please provide an album name";

        // if the user has specified an ID, validate it
        if (specifyIdBox.isSelected() == true)
        {
            String id = idField.getText().trim();

            if (id.length() == 0) return "Please provide an album ID";
            // Queried on each keystroke in either field while the box is ticked.
            if (album.isIdAvailable(id) == false) return "The album ID provided is already in use";
        }

        return null;
    }

    public void actionPerformed(ActionEvent event)
    {
        // Matches the OK button's text, which is its default action command; Cancel or any other
        // command only closes the dialog.
        if (event.getActionCommand().equals("OK"))
        {
            // The ID is fixed here at confirmation, so a generated ID is requested from the
            // gallery only when the user presses OK.
            if (specifyIdBox.isSelected() == true)
                albumId = idField.getText().trim();
            else
                albumId = album.nextAlbumId();

            confirmed = true;
        }

        setVisible(false);
        dispose();
    }

    /**
     *  Gets the category for the new album.
     */
    public String getCategory()
    {
        // Read from the combo when called, so it reflects the selection at that moment.
        return (String)albumCombo.getSelectedItem();
    }

    /**
     *  Gets the name of the new album.
     */
    public String getAlbumName()
    {
        // Trimmed in the same way as the check in validationError, so it matches the text that
        // validation accepted.
        return nameField.getText().trim();
    }

    /**
     * Gets the id of the new album.
     */
    public String getAlbumId()
    {
        // Null unless the dialog was confirmed.
        return albumId;
    }

    /**
     * True if user confirmed the dialog (by hitting the OK button). False if user
     * cancel the dialog.
     */
    public boolean isConfirmed()
    {
        return confirmed;
    }
}
