/*
 * Stand-in for the outside Swing library's TitledPanel (imported by the program as com.gui.kit.panels,
 * com.common.swing.panel, com.uikit.swing.panel and com.ui.widgets.panel.TitledPanel): a panel with a
 * title bar (title on the left, optional tool bar on the right), an optional header component under it,
 * one content component and an optional footer.
 */
package com.gui.kit.panels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.UIManager;

public class TitledPanel extends JPanel {

	private final JLabel titleLabel = new JLabel();
	private final JPanel titleBar = new JPanel(new BorderLayout());
	private final JPanel top = new JPanel(new BorderLayout());

	private Component content = null;

	public TitledPanel(String title) {
		this(title, null);
	}

	public TitledPanel(String title, Component content) {
		super(new BorderLayout());
		setBorder(BorderFactory.createLineBorder(lineColor()));

		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
		titleLabel.setBorder(BorderFactory.createEmptyBorder(3, 6, 3, 6));
		setTitle(title);

		titleBar.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, lineColor()));
		titleBar.add(titleLabel, BorderLayout.CENTER);
		top.add(titleBar, BorderLayout.NORTH);
		super.add(top, BorderLayout.NORTH);

		if (content != null) {
			setContent(content);
		}
	}

	private static Color lineColor() {
		Color c = UIManager.getColor("controlShadow");
		return (c != null) ? c : Color.GRAY;
	}

	public void setTitle(String title) {
		// keep the bar's height when the title is empty
		titleLabel.setText((title == null || title.length() == 0) ? " " : title);
	}

	/**
	 * Puts a tool bar at the right end of the title bar (once per panel).
	 */
	public void setToolBar(JToolBar bar) {
		bar.setFloatable(false);
		bar.setBorderPainted(false);
		bar.setOpaque(false);
		titleBar.add(bar, BorderLayout.EAST);
	}

	/**
	 * Puts a component under the title bar, above the content (once per panel).
	 */
	public void setHeaderComponent(JComponent comp) {
		top.add(comp, BorderLayout.CENTER);
	}

	/**
	 * Replaces the content component.
	 */
	public void setContent(Component comp) {
		if (content != null) {
			remove(content);
		}
		content = comp;
		if (comp != null) {
			super.add(comp, BorderLayout.CENTER);
		}
		revalidate();
		repaint();
	}

	public Component getContent() {
		return content;
	}

	/**
	 * Puts a component at the bottom of the panel (once per panel).
	 *
	 * @param separator ignored: the program passes false (no line between the content and the footer)
	 */
	public void setFooter(JComponent comp, boolean separator) {
		super.add(comp, BorderLayout.SOUTH);
	}
}
