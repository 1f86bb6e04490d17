/*
 * Runs the e-mail gateway end to end against a GreenMail server with SMTP and IMAPS and an FTP
 * server rooted in a temporary folder, all started once for the class. Every record logged to the
 * WatchThread logger is captured into a shared list. The tests use that list both as the signal
 * that work has finished and to find errors. The first test mails two JPEG attachments over SMTP,
 * writes the gateway's settings file and starts EmailGatewayMain; the second starts MailWatcher
 * threads itself, with a wrong folder and with a wrong password. Method-name order runs aMailed
 * before aMissing.
 */
package com.valtanor.bgallery.mailer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.imageio.ImageIO;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.ftpserver.impl.DefaultFtpServer;
import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.valtanor.bgallery.Album;
import com.valtanor.bgallery.AppFixture;
import com.valtanor.bgallery.ConfigManager;
import com.valtanor.bgallery.Gallery;
import com.valtanor.bgallery.JobSteps;
import com.valtanor.bgallery.ftp.FtpLocation;

/**
 * The e-mail gateway against a real IMAPS server (GreenMail) and FTP server (Apache FtpServer) on 127.0.0.1:
 * a mailed photo ends up in the album, its pages and on the FTP site; a missing folder and a refused login
 * are logged and retried one poll later.
 * The error cases run last: their watchers keep polling (and logging) until the JVM ends.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class EmailGatewayTest {

	static GreenMail mail;
	static DefaultFtpServer ftp;
	static File home, ftpRoot;
	/**
	 * Synchronized because records arrive on the watcher threads while the test reads them;
	 * iterating still needs the lock, which severe takes.
	 */
	static final List<LogRecord> log = Collections.synchronizedList(new ArrayList<LogRecord>());
	static final Logger watchLog = Logger.getLogger("WatchThread"); // held, so that the handler stays on it

	@BeforeAll
	static void servers() throws Exception {
		home = AppFixture.home();
		// Initialised only after home is known, so that the configuration is written beneath it.
		ConfigManager.getInstance().init();
		watchLog.addHandler(new Handler() {
			public void publish(LogRecord record) {
				log.add(record);
			}
			public void flush() {
			}
			public void close() {
			}
		});

		// the JVM trusts the mail server's certificate through its trust store, as a user would set it
		KeyStore serverKeys = KeyStore.getInstance("PKCS12");
		// The certificate that GreenMail's IMAPS server presents comes from this keystore on its
		// class path, and it is copied into a new trust store below.
		try (InputStream in = GreenMail.class.getClassLoader().getResourceAsStream("greenmail.p12")) {
			serverKeys.load(in, "changeit".toCharArray());
		}
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		// The first alias in that keystore holds the server's certificate.
		trust.setCertificateEntry("mailserver", serverKeys.getCertificate(serverKeys.aliases().nextElement()));
		File trustFile = new File(home, "trust.p12");
		try (FileOutputStream out = new FileOutputStream(trustFile)) {
			trust.store(out, "changeit".toCharArray());
		}
		// These properties take effect when the default SSL context is first built, so they are
		// set before any secure connection is opened.
		System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

		// Port 0 with dynamicPort lets each server take a free port; settings reads the IMAPS port
		// back from the running server.
		mail = new GreenMail(new ServerSetup[] { new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort(),
				new ServerSetup(0, "127.0.0.1", "imaps").dynamicPort() });
		mail.start();
		// The login is photos, matching mail.user in settings.
		mail.setUser("photos@localhost", "photos", "mailsecret");

		ftpRoot = new File(home, "ftproot");
		ftpRoot.mkdir();
		ftp = JobSteps.ftpServer(ftpRoot, "ftpsecret");
	}

	@AfterAll
	static void stop() {
		// The null checks let teardown run even when setup failed before a server started.
		if (ftp != null)
			ftp.stop();
		if (mail != null)
			mail.stop();
	}

	/** a gallery with album "1" of the Classic theme, publishing to the FTP server; the password saved as the GUI saves it */
	static Gallery gallery(String name) throws Exception {
		Gallery gallery = new Gallery(new File(home, name));
		gallery.getOutputDirectory().mkdirs();
		gallery.setTheme(JobSteps.CLASSIC);
		gallery.setTitle("Mailed photos");
		// Album id 1 is the album that the gateway settings point at through gallery.albumID.
		Album album = new Album(gallery.getOutputDirectory(), "1", "Inbox");
		gallery.addAlbum(album, "Mail");
		gallery.saveAlbum(album);

		FtpLocation location = JobSteps.ftpLocation(gallery, ftp);
		location.savePassword("ftpsecret", true);
		location.setRetainPass(true);
		gallery.save();
		// the gateway is another process: nothing of the GUI's password cache is left
		new FtpLocation(DocumentHelper.createElement("PublishLocations"), "another gallery");
		return gallery;
	}

	static Properties settings(Gallery gallery, String folder, String password, int frequency) {
		Properties props = new Properties();
		props.setProperty("mail.host", "127.0.0.1");
		props.setProperty("mail.port", "" + mail.getImaps().getPort());
		props.setProperty("mail.user", "photos");
		props.setProperty("mail.pass", password);
		props.setProperty("mail.folder", folder);
		props.setProperty("gallery.albumID", "1");
		props.setProperty("gallery.path", gallery.getDirectory());
		// process.frequency is the pause between polls in milliseconds: the error test uses 500
		// and expects at least 400 ms between errors, while 600000 puts any second poll well after
		// the main test's checks.
		props.setProperty("process.frequency", "" + frequency);
		return props;
	}

	static List<LogRecord> severe(Thread thread) {
		List<LogRecord> found = new ArrayList<LogRecord>();
		synchronized (log) {
			for (LogRecord r : log)
				if (r.getThrown() != null && r.getLongThreadID() == thread.getId())
					found.add(r);
		}
		return found;
	}

	/** the sorted names of the files (not folders) in the folder */
	static List<String> files(File folder) {
		List<String> names = new ArrayList<String>();
		// Subfolders such as images and thmnails are skipped, so a folder's own files can be
		// compared with the FTP copy.
		for (File f : folder.listFiles())
			if (f.isFile())
				names.add(f.getName());
		Collections.sort(names);
		return names;
	}

	@Test
	void aMailedPhotoPairIsAddedToTheAlbumRegeneratedAndPublished() throws Exception {
		Gallery gallery = gallery("gallery");
		// Written where EmailGatewayMain, started without arguments, picks up its settings.
		try (FileWriter out = new FileWriter(new File(home, "bgallery3/gatewaydef.prp"))) {
			settings(gallery, "INBOX", "mailsecret", 600000).store(out, null);
		}

		File wide = new File(home, "wide.jpg"), tall = new File(home, "tall.jpg");
		JobSteps.jpeg(home, "wide.jpg", 800, 600, Color.BLACK);
		JobSteps.jpeg(home, "tall.jpg", 300, 400, Color.BLACK);
		Properties smtp = new Properties();
		smtp.setProperty("mail.smtp.host", "127.0.0.1");
		smtp.setProperty("mail.smtp.port", "" + mail.getSmtp().getPort());
		MimeMessage message = new MimeMessage(Session.getInstance(smtp));
		message.setFrom(new InternetAddress("friend@localhost"));
		message.setRecipient(MimeMessage.RecipientType.TO, new InternetAddress("photos@localhost"));
		message.setSubject("two photos");
		MimeMultipart parts = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setText("Here they are");
		parts.addBodyPart(text);
		for (File photo : new File[] { wide, tall }) {
			MimeBodyPart attachment = new MimeBodyPart();
			attachment.setDataHandler(new DataHandler(new FileDataSource(photo)));
			attachment.setFileName(photo.getName());
			attachment.setHeader("Content-Type", "image/jpeg");
			parts.addBodyPart(attachment);
		}
		message.setContent(parts);
		Transport.send(message);
		// Waits up to 10 s for the message to reach the mailbox, so the gateway's first poll finds
		// it.
		assertTrue(mail.waitForIncomingEmail(10000, 1));

		// Marks where this run's records start, for the SEVERE check at the end.
		int logged = log.size();
		EmailGatewayMain.main(new String[0]);
		// main returns before the work is done, so the publish complete record is the sign to go
		// on.
		AppFixture.waitFor(() -> log.stream().anyMatch(r -> "publish complete".equals(r.getMessage())), "the publish");

		// two photos in the album, sized by the theme, and counted in the gallery
		Album album = new Album(new File(gallery.getOutputDirectory(), "1"));
		assertEquals(2, album.getPhotoCount());
		// A Gallery loaded afresh from disk counts the two photos as well, so the gallery's saved
		// totals were updated.
		assertEquals(2, new Gallery(gallery.getOutputDirectory()).getPhotoCount());
		// 800x600 scales by 0.8 to 640x480, and 300x400 already fits the portrait bounds of
		// 480x640 and is kept as is; both thumbnails are 115 on the long side.
		List<String> sizes = new ArrayList<String>();
		for (String name : files(album.getImagesFolder())) {
			BufferedImage image = ImageIO.read(new File(album.getImagesFolder(), name));
			BufferedImage thumb = ImageIO.read(new File(album.getThumbnailsFolder(), name));
			sizes.add(image.getWidth() + "x" + image.getHeight() + "/" + thumb.getWidth() + "x" + thumb.getHeight());
		}
		Collections.sort(sizes);
		assertEquals(List.of("300x400/86x115", "640x480/115x86"), sizes); // portraits flip the bounds (Classic)

		// the album's pages, the mail gone, and the album on the FTP site
		assertTrue(new File(album.getFolder(), "index.html").exists());
		assertTrue(new File(album.getFolder(), "image1.html").exists() && new File(album.getFolder(), "image2.html").exists());
		// The processed mail has been removed from the mailbox.
		assertEquals(0, mail.getReceivedMessages().length);
		// Album 1 is published to folder 1 under the FTP root, and the gallery's index.html to the
		// root itself.
		File remote = new File(ftpRoot, "1");
		for (String folder : new String[] { ".", "images", "thmnails" })
			assertEquals(files(new File(album.getFolder(), folder)), files(new File(remote, folder)), folder);
		assertTrue(new File(ftpRoot, "index.html").exists());
		assertTrue(log.subList(logged, log.size()).stream().noneMatch(r -> r.getLevel() == Level.SEVERE));
	}

	@Test
	void aMissingFolderOrARefusedLoginIsLoggedAndTriedAgainNextPoll() throws Exception {
		Gallery gallery = gallery("gallery-errors");
		// Each case gives the mail folder, the password, and the text expected in each logged
		// exception.
		String[][] cases = { { "NoSuchFolder", "mailsecret", "Mail folder does not exist" },
				{ "INBOX", "wrong", "AuthenticationFailedException" } };
		for (String[] c : cases) {
			MailWatcher watcher = new MailWatcher(settings(gallery, c[0], c[1], 500));
			// Daemon, since the watcher keeps polling and must not hold the JVM open after the
			// tests.
			watcher.setDaemon(true);
			watcher.start();
			// Two errors show the failure was retried on the next poll instead of ending the
			// watcher.
			AppFixture.waitFor(() -> severe(watcher).size() >= 2, "two polls");
			List<LogRecord> errors = severe(watcher);
			for (LogRecord error : errors.subList(0, 2))
				assertTrue(String.valueOf(error.getThrown()).contains(c[2]), c[0] + "/" + c[1] + ": " + error.getThrown());
			// With a frequency of 500, requiring a gap of at least 400 ms leaves 100 ms of slack
			// for timing.
			assertTrue(errors.get(1).getMillis() - errors.get(0).getMillis() >= 400, "no pause between polls");
		}
		// Neither failing watcher added anything to the album.
		assertEquals(0, new Album(new File(gallery.getOutputDirectory(), "1")).getPhotoCount());
	}
}
