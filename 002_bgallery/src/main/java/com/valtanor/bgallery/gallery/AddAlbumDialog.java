package com.valtanor.bgallery.gallery;

import com.valtanor.bgallery.BGalleryMain;
import com.valtanor.bgallery.Gallery;
import com.valtanor.ui.IdTextField;
import com.valtanor.util.GalleryFiles;
import com.platform.os.Platform;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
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
 * Dialog responsible for gathering and validating user input for the creation
 * of a new album.
 */
public class AddAlbumDialog extends JDialog implements ActionListener {

	private JCheckBox specifyIdBox = new JCheckBox( "Specify ID: " );
	private JComboBox categoryBox = null;
	private IdTextField albumIdField = new IdTextField( );
	private JTextField nameField = new JTextField( );
	private JButton okButton = new JButton( "OK" );
	private JButton cancelButton = new JButton( "Cancel" );
	
	private Gallery gallery = null;
	private String initialCategory = "";
	
	private boolean confirmed  = false;
	private String resultId = null;
	private JLabel statusLabel = new JLabel( );
	
	/**
	 * Creates a new instance of the dialog.
	 * 
	 * @param gallery associated gallery
	 * @param initialCategory category to preselect
	 */
	
	public AddAlbumDialog( Gallery gallery, String initialCategory ) {
		// The dialog is modal, so setVisible(true) blocks until OK or Cancel closes it. Read
		// isConfirmed(), getResultId() and the other getters after that call returns.
		super( BGalleryMain.frame, "Add Album", true );
		this.gallery = gallery;
		this.initialCategory = initialCategory;
		buildUi( );
		this.pack( );
		this.setLocationRelativeTo( BGalleryMain.frame );
		
	}

	private void buildUi( ) {
		getContentPane( ).setLayout( new BorderLayout( ) );
		// Created here rather than at the field so that gallery is already set from the
		// constructor.
		categoryBox = new JComboBox( gallery.getCategoryNames( ) );
		
		// With a null category the combo box keeps its default first item. A name not in the list
		// leaves the selection unchanged.
		if ( initialCategory != null)  {
			categoryBox.setSelectedItem( initialCategory );
		}
		
		nameField.setColumns( 25 );
		
		// The ID field stays disabled until "Specify ID" is ticked. The checkbox listener below
		// keeps the two in step.
		albumIdField.setEnabled( false );		
		// One listener serves both text fields, so every keystroke in either field revalidates and
		// updates the OK button and status text.
		DocumentListener docListener = new DocumentListener( ) {

			
			public void changedUpdate( DocumentEvent e ) {
				updateOkState( );
			}

			
			public void insertUpdate( DocumentEvent e ) {
				updateOkState( );
			}

			
			public void removeUpdate( DocumentEvent e ) {
				updateOkState( );
			}

		};

		nameField.getDocument( ).addDocumentListener( docListener );
		albumIdField.getDocument( ).addDocumentListener( docListener );
		specifyIdBox.addActionListener( new ActionListener( ) {
			public void actionPerformed( ActionEvent e ) {
				albumIdField.setEnabled( specifyIdBox.isSelected( ) );
				if ( specifyIdBox.isSelected( ) ) {
					GalleryFiles.focusField( albumIdField );
				} else {
					GalleryFiles.focusField( nameField );
				}
				updateOkState( );
			}
		} );
		statusLabel.setForeground( Color.BLUE );
		statusLabel.setHorizontalAlignment( JLabel.CENTER );

		JPanel mainPanel = new JPanel( );
		mainPanel.setBorder( BorderFactory
				.createEmptyBorder( 10, 10, 5, 10 ) );
		double[][] groupSize2 = { { TableLayout.FILL },
				{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 10,
						TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 5,
						TableLayout.PREFERRED, 10, TableLayout.PREFERRED } };
		mainPanel.setLayout( new TableLayout( groupSize2 ) );
		double[][] groupSize3 = { { TableLayout.PREFERRED, 5,
				TableLayout.FILL }, { TableLayout.PREFERRED } };
		JPanel aipanel = new JPanel( new TableLayout( groupSize3 ) );
		aipanel.add( specifyIdBox, "0, 0" );
		aipanel.add( albumIdField, "2, 0" );

		mainPanel.add( new JLabel( "Enter an Album Name:" ), "0, 0" );
		mainPanel.add( nameField, "0, 2" );
		mainPanel.add( aipanel, "0, 4" );
		mainPanel.add( new JLabel( "Add to Category:" ), "0, 6" );
		mainPanel.add( categoryBox, "0, 8" );
		mainPanel.add( statusLabel, "0, 10" );
		
		//FOCUS NAME FIELD TO START
		GalleryFiles.focusField( nameField );
		// Runs once at build time so the dialog opens with OK disabled and "Please provide an
		// album name" shown, because the name field starts empty.
		updateOkState( );
		add( mainPanel, BorderLayout.CENTER );

		add( this.buildButtonPanel( ), BorderLayout.SOUTH );

	}

	private JPanel buildButtonPanel( ) {
		JPanel result = new JPanel( );
		okButton.addActionListener( this );
		cancelButton.addActionListener( this );
		result.setBorder( BorderFactory.createEmptyBorder( 10, 5, 10, 5 ) );
		// Pressing Enter anywhere in the dialog activates OK.
		getRootPane( ).setDefaultButton( okButton );
		// Button order follows the platform. Mac puts Cancel before OK, right-aligned. Elsewhere
		// OK comes first, centred.
		if ( Platform.IS_MAC ) {
			result.setLayout( new FlowLayout( FlowLayout.RIGHT ) );
			result.add( cancelButton );
			result.add( okButton );
		} else {
			result.setLayout( new FlowLayout( FlowLayout.CENTER ) );
			result.add( okButton );
			result.add( cancelButton );
		}
		return result;
	}

	private void updateOkState( ) {
		String errorMsg = getValidationError( );
		if ( errorMsg == null ) {
			okButton.setEnabled( true );
			statusLabel.setText( "" );
		} else {
			okButton.setEnabled( false );
			statusLabel.setText( errorMsg );
		}
	}

	/**
	 * Validates the user's input.
	 * 
	 * @return error message, or null if no errors were found
	 */
	private String getValidationError( ) {
		// make sure album name is not blank
		if ( nameField.getText( ).trim( ).length( ) == 0 ) {
			return "Please provide an album name";
		}

		if ( specifyIdBox.isSelected( ) ) {
			String albumId = albumIdField.getText( ).trim( );
			if ( albumId.length( ) == 0 ) {
				return "Please provide an album ID";
			} else {
				// Uniqueness is checked against the gallery on every edit while the box is ticked.
				if ( !gallery.isAlbumIdAvailable( albumId ) ) { 
					return "The album ID provided is already in use";
				}
			}
		}
		return null;
	} 

	 
	public void actionPerformed( ActionEvent e ) {
		// The action command defaults to the button label, so changing the "OK" text changes this
		// routing. Any other command closes the dialog without confirming.
		if ( e.getActionCommand( ).equals( "OK" ) ) {
			if ( specifyIdBox.isSelected( ) ) {
				resultId = albumIdField.getText( ).trim( );
			} else {
				// An ID is generated only on OK. After Cancel, resultId stays null.
				resultId = gallery.createAlbumId( );
			}
			confirmed = true;
		}
		setVisible( false );
		dispose( );
	}

	/**
	 * Returns the category that was selected by the user.
	 * 
	 * @return the selected album category
	 */
	public String getSelectedCategory( ) {
		// Category names are expected to be Strings. A different item type fails this cast.
		return (String) categoryBox.getSelectedItem( );
	}

	/**
	 * Returns the album name entered by the user.
	 * 
	 * @return the entered album name
	 */
	public String getAlbumName( ) {
		// Trimmed here, matching the blank-name check in validation.
		return this.nameField.getText( ).trim( );
	}

	/**
	 * Returns the album ID associated with the created album. If the user
	 * specified an album ID, then this method returns the album ID entered into
	 * the field. Otherwise, this method returns the default album ID as
	 * generated by the Gallery class associated with the dialog.
	 * 
	 * @return the resulting album's ID
	 */
	public String getResultId( ) {
		return resultId;
	}

	/**
	 * Returns true if the dialog resulted in the user pressing the OK button;
	 * false otherwise.
	 * 
	 * @return true if the OK button was pressed; false otherwise
	 */
	public boolean isConfirmed( ) {
		return confirmed;
	}
}
