/*
 * Exercises ConfigManager against a temporary user.home. One test checks that stored FTP
 * connection passwords read back per host and user while the file on disk holds neither a password
 * nor a host name in plain form. The other checks that an older config.xml is upgraded and
 * rewritten by init. Each test swaps the user.home property before init and restores it in
 * finally, since ConfigManager is a singleton shared by every test in the JVM.
 */
package com.valtanor.bgallery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigManagerTest {

	@TempDir
	File home;

	@Test
	void storedFtpPasswordReadsBackAndIsNotPlainText() throws Exception {
		// Kept so the finally block can put the real home back for later tests in the same JVM.
		String oldHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getPath());
		try {
			ConfigManager config = ConfigManager.getInstance();
			config.init();
			config.saveConnection("ftp.example.com", "joe", "s3cret-pw");
			config.saveConnection("ftp.example.org", "ann", "other-pw");

			assertEquals("s3cret-pw", config.getConnectionData("ftp.example.com", "joe"));
			assertEquals("other-pw", config.getConnectionData("ftp.example.org", "ann"));
			// A user never saved on a known host yields an empty string.
			assertEquals("", config.getConnectionData("ftp.example.com", "nobody"));
			// ISO-8859-1 maps every byte to one char, so the raw file can be searched whatever its
			// encoding.
			String stored = new String(Files.readAllBytes(new File(home, "bgallery3/connectiondef.prp").toPath()),
					StandardCharsets.ISO_8859_1);
			assertFalse(stored.contains("s3cret-pw") || stored.contains("ftp.example"));
		} finally {
			System.setProperty("user.home", oldHome);
		}
	}

	@Test
	void settingsOfAnOlderVersionAreUpgradedAndTheirFileTypesLoaded() throws Exception {
		String oldHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getPath());
		try {
			File configFile = new File(home, "bgallery3/config.xml");
			configFile.getParentFile().mkdirs();
			// Only the root element carries the older version attribute; init must still load the
			// file types and rewrite the file at the current version.
			Files.writeString(configFile.toPath(), "<Config version-compatible=\"3.0.0\"/>");
			ConfigManager config = ConfigManager.getInstance();
			config.init();

			assertTrue(config.isImageFile(new File("photo.jpg")));
			assertTrue(Files.readString(configFile.toPath()).contains("version-compatible=\"3.2.0\""));
		} finally {
			System.setProperty("user.home", oldHome);
		}
	}
}
