package com.valtanor.bgallery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.swing.JToggleButton;

import org.junit.jupiter.api.Test;

/** The program's start path as a user starts it: config, log, glyphs, main window, its four workspaces. */
class MainFrameStartTest {

	@Test
	void startBuildsTheMainWindowWithoutErrors() throws Exception {
		MainFrame frame = AppFixture.start();
		AppFixture.settle();

		assertTrue(frame.isShowing());
		assertTrue(frame.getTitle().startsWith("B*Gallery 3.2.1"));
		assertTrue(frame.getTitle().endsWith(GalleryActions.PACKED_TEXT_TWO), "an unlicensed copy says so");
		for (String name : new String[] { "Import", "Organize", "Customize", "Publish" })
			assertNotNull(AppFixture.find(frame, JToggleButton.class, b -> name.equals(b.getText())), name);
		assertFalse(AppFixture.find(frame, JToggleButton.class, b -> "Organize".equals(b.getText())).isEnabled(),
				"Organize waits for a gallery");
		assertTrue(new File(AppFixture.home(), "bgallery3/config.xml").isFile());
		assertTrue(new File(AppFixture.home(), "bgallery3/log/bgallery.log").isFile());
		assertEquals("[]", AppFixture.problems.toString(), "nothing logged at WARNING or above");
	}
}
