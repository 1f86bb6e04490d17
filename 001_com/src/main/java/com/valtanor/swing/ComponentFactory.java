/*
 * Static helpers that wrap components in Swing containers: a scroll pane with an empty border, or
 * a split pane with a set resize weight.
 */
package com.valtanor.swing;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public final class ComponentFactory {
	
	private static final Insets margin = new Insets(1, 1, 1, 1);
	
	/**
	 * Builds a borderless scroll pane.
	 */
	public static JScrollPane borderlessScrollPane(Component comp) {
		JScrollPane scroll = new JScrollPane(comp);
		scroll.setBorder(BorderFactory.createEmptyBorder());
		
		return scroll;
	}
	
	public static JSplitPane weightedSplitPane(int orientation, Component left, Component right, double weight) {

		JSplitPane pane = SplitPaneBuilder.build(orientation, left, right);
		// The weight is the share of extra space the left or top component gets as the pane grows;
		// 0.7 gives it 70%.
		pane.setResizeWeight(weight);
		return pane;
	}
}
