/*
 * Starts the whole program through AppFixture and checks what a user sees first. That covers the
 * main window, its title, the four workspace buttons, and what start writes under the fixture's
 * home: config.xml, gatewaydef.prp and the log. The second test walks File > New Gallery, then
 * reopens the new gallery from File > Recent Galleries and checks that it lands in the Organize
 * tab.
 */
package com.valtanor.bgallery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.swing.JMenuItem;
import javax.swing.JToggleButton;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

import org.junit.jupiter.api.Test;

/** The program's start path as a user starts it: config, log, glyphs, main window, its four workspaces. */
class MainFrameStartTest {

	@Test
	void startBuildsTheMainWindowWithoutErrors() throws Exception {
		MainFrame frame = AppFixture.start();
		// Settles the UI before the window is inspected.
		AppFixture.settle();

		assertTrue(frame.isShowing());
		assertTrue(frame.getTitle().startsWith("B*Gallery 3.2.1"));
		// An unlicensed copy's title ends in GalleryActions.PACKED_TEXT_TWO.
		assertTrue(frame.getTitle().endsWith(GalleryActions.PACKED_TEXT_TWO), "an unlicensed copy says so");
		for (String name : new String[] { "Import", "Organize", "Customize", "Publish" })
			assertNotNull(AppFixture.find(frame, JToggleButton.class, b -> name.equals(b.getText())), name);
		// Organize stays disabled until a gallery is open.
		assertFalse(AppFixture.find(frame, JToggleButton.class, b -> "Organize".equals(b.getText())).isEnabled(),
				"Organize waits for a gallery");
		assertTrue(new File(AppFixture.home(), "bgallery3/config.xml").isFile());
		assertTrue(new File(AppFixture.home(), "bgallery3/gatewaydef.prp").isFile(), "the gateway's settings from their template");
		assertTrue(new File(AppFixture.home(), "bgallery3/log/bgallery.log").isFile());
		// The test expects AppFixture.problems to print as an empty [], meaning no record at
		// WARNING or above.
		assertEquals("[]", AppFixture.problems.toString(), "nothing logged at WARNING or above");
	}

	@Test
	void newGalleryIsWrittenAndOpensAgainFromTheRecentList() throws Exception {
		MainFrame frame = AppFixture.start();
		File dir = new File(AppFixture.home(), "galleries/first");

		// File > New Gallery...: the wizard as the user fills it in
		JobSteps.newGallery(frame, "Holidays", dir);

		Document def = new SAXReader().read(new File(dir, "gallerydef.xml"));
		assertEquals("Holidays", def.valueOf("//Header/title"));
		// The config keeps the newest recent gallery last, so the new gallery's absolute path is
		// the last entry.
		assertEquals(dir.getAbsolutePath(), ConfigManager.getInstance().getDocument().valueOf("//RecentGalleries/directory[last()]"));

		// open it again through File > Recent Galleries: it lands in the Organize tab
		JMenuItem recent = AppFixture.menuItem(frame, dir.getAbsolutePath());
		AppFixture.onEdt(() -> {
			recent.doClick();
			return null;
		});
		AppFixture.settle();
		// Reopening selects the Organize tab, and its workspace holds the gallery titled Holidays.
		assertTrue(AppFixture.find(frame, JToggleButton.class, b -> "Organize".equals(b.getText())).isSelected());
		assertEquals("Holidays", AppFixture.onEdt(() -> AppFixture.find(frame, com.valtanor.bgallery.album.GalleryWorkspace.class, w -> true).getGallery().getTitle()));
	}
}
