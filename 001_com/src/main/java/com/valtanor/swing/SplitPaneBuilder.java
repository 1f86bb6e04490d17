package com.valtanor.swing;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;

/**
 * Builds the flat split panes used by the workspaces.
 */
final class SplitPaneBuilder {

	private SplitPaneBuilder() {
	}

	static JSplitPane build(int orientation, Component left, Component right) {
		JSplitPane pane = new JSplitPane(orientation, left, right);
		pane.setBorder(BorderFactory.createEmptyBorder());
		pane.setContinuousLayout(true);
		return pane;
	}
}
