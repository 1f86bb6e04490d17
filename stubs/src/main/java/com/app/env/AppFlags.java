/*
 * Stand-in for the outside library's platform flags (imported by the program as com.app.env,
 * com.common.app, com.common.config and com.common.platform.AppFlags, and used as com.A.A.A_2.F):
 * static booleans derived from the os.name system property.
 */
package com.app.env;

public final class AppFlags {

	private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();

	/** running on Mac OS */
	public static final boolean IS_MAC = OS_NAME.startsWith("mac");

	/** running on Windows */
	private static final boolean IS_WINDOWS = OS_NAME.startsWith("windows");

	/** use the native AWT file dialogs instead of JFileChooser (Mac) */
	public static final boolean useAwtFileDialogs = IS_MAC;

	/** use the XP look and feel (Windows) */
	public static final boolean useXpLookAndFeel = IS_WINDOWS;

	/** use the system's folder icons in trees (Windows) */
	public static final boolean useSystemIcons = IS_WINDOWS;

	private AppFlags() {
	}
}
