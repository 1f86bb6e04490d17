package com.valtanor.bgallery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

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

	@Test
	void newGalleryIsWrittenAndOpensAgainFromTheRecentList() throws Exception {
		MainFrame frame = AppFixture.start();
		File dir = new File(AppFixture.home(), "galleries/first");

		// File > New Gallery...: the wizard as the user fills it in
		JMenuItem item = AppFixture.find(frame.getJMenuBar(), JMenuItem.class, m -> "New Gallery...".equals(m.getText()));
		SwingUtilities.invokeLater(item::doClick);
		JDialog wizard = AppFixture.waitForDialog("New Gallery Wizard");
		AppFixture.onEdt(() -> {
			named(wizard, JTextComponent.class, "TITLE").setText("Holidays");
			AppFixture.find(wizard, JButton.class, b -> "next".equals(b.getName())).doClick();
			AppFixture.find(wizard, JButton.class, b -> "next".equals(b.getName())).doClick();
			named(wizard, JTextComponent.class, "PATH").setText(dir.getPath());
			AppFixture.find(wizard, JButton.class, b -> "next".equals(b.getName())).doClick();
			named(wizard, JList.class, "THEME_LIST").setSelectedIndex(0);
			AppFixture.find(wizard, JButton.class, b -> "next".equals(b.getName())).doClick();
			AppFixture.find(wizard, JButton.class, b -> "finish".equals(b.getName())).doClick();
			return null;
		});
		AppFixture.settle();

		Document def = new SAXReader().read(new File(dir, "gallerydef.xml"));
		assertEquals("Holidays", def.valueOf("//Header/title"));
		assertEquals(dir.getAbsolutePath(), ConfigManager.getInstance().getDocument().valueOf("//RecentGalleries/directory[last()]"));

		// open it again through File > Recent Galleries: it lands in the Organize tab
		JMenuItem recent = AppFixture.find(frame.getJMenuBar(), JMenuItem.class, m -> dir.getAbsolutePath().equals(m.getText()));
		AppFixture.onEdt(() -> {
			recent.doClick();
			return null;
		});
		AppFixture.settle();
		assertTrue(AppFixture.find(frame, JToggleButton.class, b -> "Organize".equals(b.getText())).isSelected());
		assertEquals("Holidays", AppFixture.onEdt(() -> AppFixture.find(frame, com.valtanor.bgallery.album.GalleryWorkspace.class, w -> true).getGallery().getTitle()));
	}

	private static <T extends java.awt.Component> T named(java.awt.Container c, Class<T> type, String name) {
		return AppFixture.find(c, type, x -> name.equals(x.getName()));
	}
}
