package com.valtanor.bgallery.license;

import com.valtanor.bgallery.BGalleryMain;

import de.schlichtherle.license.CipherParam;
import de.schlichtherle.license.KeyStoreParam;
import de.schlichtherle.license.LicenseContent;
import de.schlichtherle.license.LicenseParam;
import de.schlichtherle.util.ObfuscatedString;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.prefs.Preferences;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Singleton to manage the license information -- install, load, display.
 *
 */
public class LicenseManager {

	/** References to license manager. **/

	private static LicenseManager instance = null;

	/**
	 * Null until install() or load() succeeds, so the getters below throw NullPointerException
	 * before then.
	 */
	private LicenseContent licenseContent = null;

	private de.schlichtherle.license.LicenseManager licenseManager = null;

	/**
	 * Return the singleton
	 */
	public static synchronized LicenseManager getInstance() {

		// Created lazily on first call; the synchronized method makes sure every caller gets the
		// same single instance.
		if (instance == null) {
			instance = new LicenseManager();
		}
		return instance;
	}

	/**
	 * Constructor: instantiate the manager
	 */
	private LicenseManager() {
		// The constructor body runs after all field initializers, so licenseParam, defined further
		// down, is already set here.
		licenseManager = new de.schlichtherle.license.LicenseManager(licenseParam);
	}

	/**
	 * Install the license from the given license file
	 *
	 * @throws Exception
	 */
	public void install(File licenseFile) throws Exception {
		// If install throws, licenseContent keeps its earlier value and the exception goes to the
		// caller.
		licenseManager.install(licenseFile);
		licenseContent = licenseManager.verify();
	}

	/**
	 * load the license content after the license has been installed
	 *
	 * @throws Exception
	 */
	public void load() throws Exception {
		// Throws when no license is installed or it fails verification; licenseContent is then
		// left unchanged.
		licenseContent = licenseManager.verify();
	}

	/**
	 * Get the signature's holder for display
	 */
	@SuppressWarnings("unchecked")
	public String getHolderName() {

		// Returned when no license is loaded, the holder is missing, its name is not a valid DN,
		// or it has no CN.
		String name = "unknown";

		try {
			String holder = licenseContent.getHolder().getName();
			LdapName ldapName = new LdapName(holder);

			// getRdns() lists the rightmost RDN first, so with several CNs the leftmost one wins.
			// The "CN" match is case-sensitive.
			for (Rdn rdn : ldapName.getRdns()) {
				if (rdn.getType().equals("CN")) {
					name = rdn.getValue().toString();
				}
			}
		} catch (Exception e) {
		}

		return name;
	}

	/**
	 * Get the issued date string for display
	 */
	public String getIssuedDate() {
		Date startDate = licenseContent.getIssued();
		// A new formatter per call, because SimpleDateFormat must not be shared between threads.
		// Gives a two-digit month and day and a four-digit year.
		return new SimpleDateFormat("MM/dd/yyyy").format(startDate);
	}

	/**
	 * Get the subject of the signature for display
	 */
	public String getSubject() {
		return licenseContent.getSubject();
	}

	// ------------------------------------------ Parameterization ------------------------------------------ /

	/**
	 * Certificate Parameters
	 */
	private KeyStoreParam certificateParam = new KeyStoreParam() {

		public InputStream getStream() throws IOException {
			// Read from the classpath root. A missing resource fails with FileNotFoundException
			// instead of handing back a null stream.
			InputStream in = getClass().getResourceAsStream("/publicCerts.store");
			if (in == null) {
				throw new FileNotFoundException("/publicCerts.store");
			}
			return in;
		}

		public String getAlias() {
			return "publiccert";
		}

		public String getKeyPwd() {
			// Only the certificate under this alias is read, so no key password is given.
			return null;
		}

		public String getStorePwd() {
			return new ObfuscatedString(new long[] {  4292083086236562008L, -2113683107338516603L, 2984349482389616184L }).toString();
		}
	};

	/**
	 * Key Password Parameters
	 */
	CipherParam keyPasswordParam = new CipherParam() {

		public String getKeyPwd() {
			 return new ObfuscatedString(new long[] {  747589962304983609L, 1744010578008673807L, -6835520489342687837L }).toString();
		}
	};

	/**
	 * License Parameters
	 */
	LicenseParam licenseParam = new LicenseParam() {

		public KeyStoreParam getKeyStoreParam() {
			return certificateParam;
		}

		public CipherParam getCipherParam() {
			return keyPasswordParam;
		}

		public String getSubject() {
			// Must equal the subject stored in the license file, or verification rejects the
			// license.
			return "B*Gallery 3";
		}

		public Preferences getPreferences() {
			// The installed license is kept in this user preferences node, which is where load()
			// finds it on later runs.
			return Preferences.userNodeForPackage(BGalleryMain.class);
		}
	};

}
