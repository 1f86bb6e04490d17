/*
 * Starts ProgramChild in a JVM of its own, with a prepared user.home and a mode argument, and
 * waits for it to exit. It then checks the child's console output and the files the child wrote.
 * exitSaves seeds config.xml from the shipped template with one recent gallery before the run.
 * Afterwards it reads config.xml and that gallery's gallerydef.xml for the window width, the tip
 * index and the publish flag. run hands back the merged output and requires exit status 0.
 */
package com.valtanor.bgallery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valtanor.util.FileUtils;

/**
 * File > Exit, closing the main window, and "BGalleryMain showhelp": each ends the program with System.exit, so
 * each runs in a JVM of its own (ProgramChild); the test reads what the program saved.
 */
class ExitAndShowHelpTest {

	@TempDir
	File work;

	@Test
	void exitSavesConfigGalleryAndPublishSettingsAndEnds() throws Exception {
		exitSaves("exit");
	}

	@Test
	void closingTheWindowSavesAndEnds() throws Exception {
		exitSaves("close");
	}

	@Test
	void showhelpOpensOnlyTheHelpWindowAndEndsWhenItCloses() throws Exception {
		String out = run(new File(work, "home"), "showhelp");
		assertTrue(out.contains("ONLY_HELP"), out);
	}

	private void exitSaves(String how) throws Exception {
		File gallery = JobSteps.gallery(new File(work, "gallery"), "Exit", 0);
		File home = new File(work, "home");
		File config = new File(home, "bgallery3/config.xml");
		config.getParentFile().mkdirs();
		Document template = ConfigManager.loadTemplate();
		// The gallery is listed as recent; the later check of its gallerydef.xml relies on the
		// child having reached it.
		template.getRootElement().element("RecentGalleries").addElement("directory").setText(gallery.getPath());
		FileUtils.saveDocument(config, template);

		String out = run(home, how);
		assertTrue(out.contains("CHANGED"), out);

		Document saved = new SAXReader().read(config);
		assertEquals("900", saved.valueOf("//Property[name='BGalleryFrame.windowWidth']/value"), "window size saved");
		assertEquals("1", saved.valueOf("//DailyTip/index"), "the tip shown at start was counted");
		assertEquals("true", new SAXReader().read(new File(gallery, "gallerydef.xml")).valueOf("//publishOriginals"),
				"publish setting saved with the gallery");
	}

	/** runs ProgramChild with that user home and mode; it must end by itself with status 0 */
	private String run(File home, String mode) throws Exception {
		// Under Maven Surefire the test classpath is in surefire.test.class.path; java.class.path
		// is the fallback elsewhere.
		String classpath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		File log = new File(work, mode + ".out");
		// The -D option makes the child resolve its bgallery3 folder under the temp home;
		// --add-opens lets it reach java.awt members reflectively.
		Process child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"--add-opens", "java.desktop/java.awt=ALL-UNNAMED", "-Duser.home=" + home.getPath(),
				"-cp", classpath, ProgramChild.class.getName(), mode)
				.redirectErrorStream(true).redirectOutput(log).start();
		// A child that does not end within 90 seconds is killed, so the test never waits
		// indefinitely; the status check below then fails.
		if (!child.waitFor(90, TimeUnit.SECONDS))
			child.destroyForcibly();
		String out = Files.readString(log.toPath(), StandardCharsets.UTF_8);
		// The child's log is the failure message, so a crash in the child shows its output.
		assertEquals(0, child.exitValue(), out);
		return out;
	}
}
