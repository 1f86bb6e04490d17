/*
 * Provides the form for FTP publishing settings: host, port, connect mode, user, password with a
 * save option, remote gallery home and web address. loadLocation reads an FtpLocation from the
 * gallery's PublishLocations node into the fields. saveLocation writes the fields back into that
 * same object, so loadLocation must run first. Edits to the four required fields call
 * notifyListener, which hands the list of missing fields to the owning PublishSettingsPanel and
 * enables the test button only when that list is empty. The test button saves the fields,
 * notifies, then tries a real FTP login and reports the result in dialogs.
 */
package com.valtanor.bgallery.ftp;

import com.valtanor.util.FileUtils;
import com.valtanor.bgallery.BGalleryMain;
import com.valtanor.bgallery.Gallery;
import com.mirezo.ui.IntegerField;
import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPConnectMode;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.dom4j.Element;

/**
 * Custom panel class for FTP publishing settings.
 */
public class FtpSettingsPanel  extends JPanel implements ActionListener, DocumentListener
{
	private JTextField hostnameField = new JTextField();
	private JTextField usernameField = new JTextField();
	private JPasswordField passwordField = new JPasswordField();
	private JRadioButton 
		activeButton = new JRadioButton("Active"),
		passiveButton = new JRadioButton("Passive");
	
	private IntegerField portField = new IntegerField();
	
	private JTextField remoteHomeField = new JTextField();
	private JTextField webAddressField = new JTextField();
	private JButton testButton = new JButton("Test Connection");
	private JCheckBox saveCheckBox = new JCheckBox("Save", true);
	/**
	 * Null until loadLocation runs; saveLocation, getFtpLocation and the connection test all work
	 * on this one shared object.
	 */
	private FtpLocation location = null;
	private PublishSettingsPanel listener = null;

	public FtpSettingsPanel(PublishSettingsPanel listener) {
		this.listener = listener;
		layoutComponents();
	}
	
	private void layoutComponents() {
		setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		testButton.addActionListener(this);
		
		// Three columns (175-pixel labels, an 8-pixel gap, then the inputs) and eight content rows
		// at even indexes 0 to 14, separated by 10-pixel gap rows; constraints read column, row,
		// horizontal and vertical alignment.
		double [][] spec = {
				{175, 8, TableLayout.PREFERRED},
				{TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, 
					TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, 
					TableLayout.PREFERRED, 10, TableLayout.PREFERRED}};
		setLayout(new TableLayout(spec));
		
		add(new JLabel("Remote Hostname"), 	"0, 0, r, c");
		add(new JLabel("Port"), "0, 2, r, c");
		add(new JLabel("Connect Mode"), "0, 4, r, c");
		add(new JLabel("Username"), "0, 6, r, c");
		add(new JLabel("Password"), "0, 8, r, c");
		add(new JLabel("Remote Gallery Home"), "0, 10, r, c");
		add(new JLabel("Web Address"), "0, 12, r, c");
			
		hostnameField.setColumns(40);
		usernameField.setColumns(30);
		passwordField.setColumns(30);
		portField.setColumns(5);
		remoteHomeField.setColumns(40);
		webAddressField.setColumns(40);
		
		// Only these four fields are checked by getMissingFields, so only their edits trigger
		// revalidation; remote home and web address are not watched.
		hostnameField.getDocument().addDocumentListener(this);
		usernameField.getDocument().addDocumentListener(this);
		passwordField.getDocument().addDocumentListener(this);
		portField.getDocument().addDocumentListener(this);
		
		webAddressField.setToolTipText("Optional, used for previewing");
		
		add(hostnameField, "2, 0, l, c");
		add(portField, "2, 2, l, c");
		
		ButtonGroup group = new ButtonGroup();
		group.add(activeButton);
		group.add(passiveButton);
		
		JPanel modePanel = new JPanel(new BorderLayout());
		modePanel.add(activeButton, BorderLayout.WEST);
		modePanel.add(passiveButton, BorderLayout.CENTER);
		add(modePanel, "2, 4");
		add(usernameField, "2, 6, l, c");
		
		JPanel passwordPanel = new JPanel(new TableLayout(new double[][] {{TableLayout.PREFERRED, 5, TableLayout.PREFERRED}, {TableLayout.PREFERRED}}));
		passwordPanel.add(passwordField, "0, 0");
		passwordPanel.add(saveCheckBox, "2, 0");
		add(passwordPanel, "2, 8, l, c");

		add(remoteHomeField, "2, 10, l, c");
		add(webAddressField, "2, 12, l, c");
		add(testButton, "2, 14, l, c");
	}
	
	void loadLocation(Gallery gallery) {
		// Only the first PublishLocations element found anywhere in the document is read.
		Element loc = (Element)gallery.getDocument().selectSingleNode("//PublishLocations");
		location = new FtpLocation(loc, gallery.getDirectory());
		
		hostnameField.setText(location.getHost());
		portField.setText(location.getPort() + "");
		usernameField.setText(location.getUser());
		passwordField.setText(location.getPassword());
		// A stored mode other than "active" or "passive" leaves both buttons unselected.
		activeButton.setSelected(location.getMode().equals("active"));
		passiveButton.setSelected(location.getMode().equals("passive"));
		remoteHomeField.setText(location.getRemoteHome());
		webAddressField.setText(location.getWebAddress());
		saveCheckBox.setSelected(location.isRetainPass());
	}
	
	void saveLocation() {
		// Does nothing before loadLocation has created location.
		if (location != null) {
			location.setHost(hostnameField.getText());
			location.setPort(portField.getText());
			location.setUser(usernameField.getText());
			location.savePassword(new String(passwordField.getPassword()), saveCheckBox.isSelected());
			
			// With neither radio button selected, the mode is saved as "passive".
			location.setMode(activeButton.isSelected() ? "active" : "passive");
			location.setRemoteHome(remoteHomeField.getText());
			location.setWebAddress(webAddressField.getText());
			location.setRetainPass(saveCheckBox.isSelected());
		}
	}

	public void actionPerformed(ActionEvent evt) {
		// The on-screen values are pushed into location first, so the test uses what was typed
		// rather than the last saved settings.
		saveLocation();
		notifyListener();
		FTPClient client = null;
		

		boolean success = false;
		
		try {
			BGalleryMain.setGlassPaneVisible(true);
			// active or passive
			client = new FTPClient(location.getHost(), location.getPort());
			// The FTP library takes this timeout in milliseconds, so a connection that stalls
			// fails after 15 seconds.
			client.setTimeout(15000);
			// Any mode string other than "active" connects in passive mode.
			if (location.getMode().equals("active")) {
				client.setConnectMode(FTPConnectMode.ACTIVE);
			} else {
				client.setConnectMode(FTPConnectMode.PASV);
			}
			client.login(location.getUser(), location.getPassword());
			success = true;
		}
		catch (Exception e) {
			BGalleryMain.setGlassPaneVisible(false);
			FileUtils.showError(BGalleryMain.frame, "The connection failed: " + e.getMessage());
		}
		finally 
		{
			BGalleryMain.setGlassPaneVisible(false);			
		}
		
		if (success) {
			try {
				// An empty remote home skips chdir, and the message tells the user that uploads go
				// to the root of the login.
				if (location.getRemoteHome().length() > 0) {
					// chdir also checks that the remote home exists; if it fails, the catch below
					// reports that the login worked but the directory may be missing.
					client.chdir(location.getRemoteHome());
					JOptionPane.showMessageDialog(BGalleryMain.frame, "The connection test was successful.");
				}
				else {
					JOptionPane.showMessageDialog(BGalleryMain.frame, "The connection test was successful.  " +
							"No value was provided for the remote gallery home, \n" +
							"so content will be uploaded to the root of " + location.getUser() + "@" + location.getHost() + ".");
					
				}
				
			}
			catch (Exception e) {
				FileUtils.showError(BGalleryMain.frame, "The connection was successful, but the remote gallery home may not exist: \n" + 
						e.getMessage());
			}
			
			// Errors on quit are ignored because the test result has already been shown.
			if (client.connected()) {
				try {
					client.quit();
				}
				catch (Exception e) {
					//nothing
				}				
			}
		}
		

	}
	
	private ArrayList<String> getMissingFields() {
		ArrayList<String> fields = new ArrayList<String>();
		
		// The hostname is trimmed, so blanks count as missing. The username is not trimmed, so a
		// username of only spaces passes.
		if (hostnameField.getText().trim().length() == 0) {
			fields.add("Hostname");
		}
		
		if (usernameField.getText().length() == 0) {
			fields.add("Username");					
		}
		
		if (passwordField.getPassword().length == 0 ) {
			fields.add("Password");
		}
		
		// For example, an empty host and a port of 0 yield [Hostname, Port], which disables
		// testButton.
		if (portField.getIntValue() < 1) {
			fields.add("Port");
		}
		
		// This side effect keeps the test button disabled until all required fields are filled.
		testButton.setEnabled(fields.size() == 0);
		return fields;
	}

	/**
	 * @return the location
	 */
	public FtpLocation getFtpLocation()
	{
		// Returns location with the current field values copied in, or null if loadLocation has
		// not run.
		saveLocation();
		return location;
	}

	/**
	 * All three document callbacks revalidate on every insert, removal or attribute change.
	 */
	public void changedUpdate(DocumentEvent evt)
	{
		notifyListener();
	}

	public void insertUpdate(DocumentEvent evt)
	{
		notifyListener();
	}

	public void removeUpdate(DocumentEvent evt)
	{
		notifyListener();
	}
	
	public void notifyListener() {
		// Passes the missing-field names, possibly an empty list, to the PublishSettingsPanel
		// given to the constructor.
		this.listener.setAlbumList(getMissingFields());
	}
	
}
