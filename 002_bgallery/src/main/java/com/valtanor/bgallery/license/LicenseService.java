/*
 * Keeps one shared license state for the process. getInstance lazily builds the single instance,
 * whose LicenseManager is given parameter objects that supply a certificate keystore read from the
 * classpath, a cipher key password, the subject "B*Gallery 3" and the user preferences node for
 * BGalleryMain's package. load installs a license file and then verifies it, while reload only
 * verifies; both keep the returned LicenseContent. The three getters read from that stored
 * content, so a load or reload must have returned normally first; only getHolderName catches
 * failures and falls back to "unknown".
 */
package com.valtanor.bgallery.license;

import com.valtanor.bgallery.BGalleryMain;

import de.schlichtherle.license.CipherParam;
import de.schlichtherle.license.KeyStoreParam;
import de.schlichtherle.license.LicenseContent;
import com.valtanor.bgallery.license.LicenseManager;
import de.schlichtherle.license.LicenseParam;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.prefs.Preferences;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

public class LicenseService {

	/**
	 * Static, so every caller of getInstance shares one manager and one stored content.
	 */
	private static LicenseService instance = null;

    /**
     * Stays null until load or reload returns normally; getIssuedDate and getSubject throw while
     * it is null.
     */
    private LicenseContent licenseContent = null;
    private LicenseManager licenseManager = null;

	private KeyStoreParam keyStoreParam = new KeyStoreParam() {
		public InputStream getStream() throws IOException {
			String resourceName = "/publicCerts.store";
			InputStream resourceAsStream = this.getClass().
				getResourceAsStream(resourceName);
			// A missing resource is turned into a FileNotFoundException naming the path, so the
			// caller gets an exception instead of a null stream.
			if(resourceAsStream == null)
				throw new FileNotFoundException(resourceName);
			return resourceAsStream;
		}

		public String getAlias() {
			return "publiccert";
		}

		public String getStorePwd() {
	    	return new de.schlichtherle.util.ObfuscatedString(new long[] {
	    			4292083086236562008L,-2113683107338516603L,2984349482389616184L,
	    	}).toString();
		}

		public String getKeyPwd() {
			return null;
		}
	};

	CipherParam subjectParam = new CipherParam () {
		public String getKeyPwd() {
			return new de.schlichtherle.util.ObfuscatedString(new long[] {
					747589962304983609L,1744010578008673807L,-6835520489342687837L,
			}).toString();
		}
	};

	LicenseParam licenseParam = new LicenseParam () {

		public String getSubject() {
			return "B*Gallery 3";
		}

		public Preferences getPreferences() {
			return Preferences.userNodeForPackage(BGalleryMain.class);
		}

		public KeyStoreParam getKeyStoreParam() {
			return keyStoreParam;
		}

		public CipherParam getCipherParam() {
			return subjectParam;
		}
	};

	private LicenseService() {
		licenseManager = new LicenseManager(licenseParam);
	}

	/**
	 * Synchronized so two threads arriving first at the same time cannot each build an instance
	 * with its own manager.
	 */
	public static synchronized LicenseService getInstance() {
		if (instance == null) {
			instance = new LicenseService();
		}
		return instance;
	}

	public void load(File licenseFile) throws Exception {
		licenseManager.install(licenseFile);
		// Content is replaced only if both install and verify return; if either throws, the
		// previously stored content is kept.
		licenseContent = licenseManager.verify();

	}

	public void reload() throws Exception {
		licenseContent = this.licenseManager.verify();

	}

	public String getHolderName() {
		String name = "unknown";
		try {
			// Any exception here, including a null content or a malformed DN, leaves the result
			// "unknown".
			String dn = licenseContent.getHolder().getName();
			LdapName ldapDN = new LdapName(dn);
			List<Rdn> rdns = ldapDN.getRdns();
			// getRdns lists the rightmost RDN first, so for "CN=A,CN=B,O=Org" the loop sees O=Org,
			// CN=B, then CN=A, and the last match "A" is returned.
			for (Rdn rdn : rdns) {
				if (rdn.getType().equals("CN")) {
					name = rdn.getValue().toString();
				}
			}
		} catch (Exception ex) {
			// fall back to the default name
		}
		return name;
	}

	public String getIssuedDate() {
		Date d = licenseContent.getIssued();
		// A new formatter each call, giving two-digit month, two-digit day and four-digit year in
		// the default time zone.
		DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
		return df.format(d);
	}

	public String getSubject() {
		return licenseContent.getSubject();
	}
}
