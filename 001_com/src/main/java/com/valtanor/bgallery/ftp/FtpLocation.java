/*
 * Keeps the FTP connection settings for one gallery as text children of an FtpLocation XML element
 * under a caller-supplied parent, and creates that element with defaults when the parent lacks it.
 * Getters and setters read and write those child texts directly. The password is kept apart from
 * the XML: it is stored through ConfigManager under the key passed to the constructor and the type
 * "ftp", with a static in-memory copy that every instance shares.
 */
package com.valtanor.bgallery.ftp;

import com.valtanor.bgallery.ConfigManager;

import java.net.URL;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class FtpLocation 
{
	private Element         element;
	private ConfigManager   settings;
	/**
	 * Shared by all instances; it holds the last password given to savePassword, and getPassword
	 * returns it whenever the stored value is empty.
	 */
	private static String   cachedPassword = "";
	private static String   cachedKey      = "";
	
	/**
	 * @param element The parent xml element holding the location
	 * @param key The key under which the password is stored.
	 */
	public FtpLocation(Element element, String key)
	{
		// sort out the cache stuff before anything else
		if (cachedKey.equals(key) == false) cachedPassword = "";
		// The key is static, so the most recently constructed instance decides which key every
		// instance reads and saves the password under; a change of key has already cleared the
		// cached password, so a password never carries over to another key.
		cachedKey = key;
		settings = ConfigManager.getInstance();
		
		// set up the element stuff
		Element location = element.element("FtpLocation");
		// Attaching a default child here means every getter below finds its child element, since
		// they call element(...) or elementText(...) without checking for null.
		if (location == null)
		{
			location = createDefaultElement();
			element.add(location);
		}
		this.element = location;
	}
	
	private Element createDefaultElement()
	{
		Element location = DocumentHelper.createElement("FtpLocation");
	
		location.addElement("host").setText("");
		// Port is stored as text; "21" keeps getPort parseable until the user changes it.
		location.addElement("port").setText("21");
		location.addElement("mode").setText("passive");
		location.addElement("remoteHome").setText("");
		location.addElement("webAddress").setText("http://");
		location.addElement("user").setText("");
		location.addElement("retainPass").setText("false");
		
		element = location;
		return location;
	}

	public String getHost() { return element.elementText("host"); }
	public void setHost(String host) { element.element("host").setText(host); };

	/**
	 * Throws NumberFormatException if the port text is not an integer, since setPort stores
	 * whatever string it is given.
	 */
	public int    getPort() {return Integer.parseInt(element.elementText("port")); }
	public void   setPort(String port) { element.element("port").setText(port); };

	public String getUser() { return element.elementText("user"); };
	public void   setUser(String user) { element.element("user").setText(user); };
	
	public String getMode() { return element.elementText("mode"); };
	public void   setMode(String mode) { element.element("mode").setText(mode); }
	
	public String getRemoteHome() { return element.elementText("remoteHome"); }
	public void setRemoteHome(String remoteHome) { element.element("remoteHome").setText(remoteHome); }
	
	public String getWebAddress() { return element.elementText("webAddress"); }
	public void   setWebAddress(String address) { element.element("webAddress").setText(address); }

	/**
	 * Boolean.parseBoolean yields true only for "true" in any case, so any other text reads as
	 * false.
	 */
	public boolean isRetainPass() { return Boolean.parseBoolean(element.elementText("retainPass")); }
	public void    setRetainPass(boolean retain) { element.element("retainPass").setText("" + retain); }
	
	public String getPassword()
	{
		// A non-empty stored password wins over the cached one.
		String pswd = settings.getConnectionData(cachedKey, "ftp");
		if (pswd.length() == 0) return cachedPassword;
		else                    return pswd;
	}
	
	public void  savePassword(String password, boolean retain)
	{
		// The cached copy is updated even when not retained, so the password still works for later
		// connections under the same key while the stored value is blank.
		cachedPassword = password;
		if (retain) settings.saveConnection(cachedKey, "ftp", password);
		else        settings.saveConnection(cachedKey, "ftp", "");
	}
	
	public String getValidWebAddress()
	{
		String webAddress = getWebAddress();
		// Blank text gives null, and so does any text java.net.URL rejects, such as an address
		// with no protocol.
		if (webAddress.trim().length() == 0) return null;
		try
		{
			new URL(webAddress);
			return webAddress;
		}
		catch (Exception e) { return null; }
	}
}
