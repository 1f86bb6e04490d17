package com.mirezo.ui;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JFrame;

import com.valtanor.bgallery.ConfigManager;
import com.valtanor.bgallery.Refreshable;

/**
 * This class forms the foundation for windows that persist their geometry to storage.
 */
public abstract class PersistentFrame
		extends JFrame
		implements Refreshable
{
	// Minimum window size.
	int minWidth = 100;
	int minHeight = 100;

	// Number of pixels that must be visible on the right and bottom of the window.
	private static int horizontalMargin = 100;
	/**
	 * Shared by all frames. The checked window edge must lie at least this many pixels inside the
	 * usable screen area.
	 */
	private static int verticalMargin = 100;

	// The application settings.
	protected ConfigManager settings = ConfigManager.getInstance();

	// The prefix for settings created by this class.
	private String settingsPrefix = null;

	/**
	 * Constructor.
	 */
	public PersistentFrame(String inSettingsPrefix)
	{
		this.settingsPrefix = inSettingsPrefix;
		// Registers for settings updates; refresh() then writes the current geometry back under
		// this prefix.
		this.settings.addListener(this);
	}

	/**
	 * Restore the bounds of the window.  If the window has not been set yet, set it to 85% of the screen size
	 * and center it on the screen.
	 */
	protected void restoreWindowBounds()
	{
		// Get the size and location of the window from the settings.
		int windowW = this.settings.getPropertyIntDefault(this.settingsPrefix + ".windowWidth", 0);
		int windowH = this.settings.getPropertyIntDefault(this.settingsPrefix + ".windowHeight", 0);
		int windowX = this.settings.getPropertyIntDefault(this.settingsPrefix + ".windowX", 0);
		int windowY = this.settings.getPropertyIntDefault(this.settingsPrefix + ".windowY", 0);

		// Constrain to the screen bounds, make sure the window is visible!
		if ((windowW > 0) && this.isBoundsOnScreen(windowX, windowY, windowW, windowH))
		{
			// Size and place the window.
			this.setSize(windowW, windowH);
			this.setLocation(windowX, windowY);
		}
		else
		{
			// First time or error, make the window 85% of the screen size.
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			// Used when no width is stored, since missing keys read as 0, or when the stored
			// bounds fail isBoundsOnScreen. For example, a 1920x1080 screen gives 1632x918,
			// centred.
			this.setSize((int) (0.85 * screenSize.width), (int) (0.85 * screenSize.height));
			// A null argument centres the window on the screen.
			this.setLocationRelativeTo(null);
		}
	}

	/**
	 * The app settings have been updated.  Save changes to the window geometry.
	 */
	public void refresh()
	{
		// The keys are the prefix plus .windowWidth, .windowHeight, .windowX and .windowY,
		// matching those read in restoreWindowBounds.
		Dimension windowSize = this.getSize();
		Point windowLocation = this.getLocation();
		this.settings.setPropertyInt(this.settingsPrefix + ".windowWidth", windowSize.width);
		this.settings.setPropertyInt(this.settingsPrefix + ".windowHeight", windowSize.height);
		this.settings.setPropertyInt(this.settingsPrefix + ".windowX", windowLocation.x);
		this.settings.setPropertyInt(this.settingsPrefix + ".windowY", windowLocation.y);
	}

	/**
	 * Validate the given size and location.  Return false if not enough of the window would be on a screen.
	 * horizontalMargin and verticalMargin pixels must be visible.
	 *
	 * @param inWinX  left side of window
	 * @param inWinY  top side of window
	 * @param inWinW  width of window
	 * @param inWinH  height of window
	 * @return boolean  true if saved bounds are on the screen
	 */
	private boolean isBoundsOnScreen(int inWinX, int inWinY, int inWinW, int inWinH)
	{
		// Validate size.
		if ((inWinW < this.minWidth) || (inWinH < this.minHeight))
		{
			// Invalid size.
			return false;
		}

		// Examine each graphics device (screen).
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();

		GraphicsDevice[] gs = ge.getScreenDevices();
		// The bounds are accepted if they pass on any one screen, so positions on a second monitor
		// are kept.
		for (GraphicsDevice screenDevice : gs)
		{
			// Get the insets (space consumed by screen elements like the Windows task bar and the bottom dock).
			GraphicsConfiguration gc = screenDevice.getDefaultConfiguration();
			Rectangle screenBounds = gc.getBounds();
			Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(gc);

			// The usable area excludes the insets. For example, a 1920x1080 screen at 0,0 with a
			// 40 pixel bottom inset gives validBottom 1040.
			int validLeft = screenBounds.x + screenInsets.left;
			int validRight = screenBounds.x + screenBounds.width - screenInsets.right;
			int validTop = screenBounds.y + screenInsets.top;
			// Either the left edge or the right edge must then lie inside this area, with the top
			// edge at least verticalMargin above the bottom. For example, validRight 1920 accepts
			// a left edge up to 1819.
			int validBottom = screenBounds.y + screenBounds.height - screenInsets.bottom;

			// Ensure we have enough of the window visible horizontally.
			if ((inWinX >= validLeft) && (inWinX < (validRight - PersistentFrame.horizontalMargin)))
			{
				// Ensure we have enough of the window visible vertically.
				if ((inWinY >= validTop) && (inWinY < (validBottom - PersistentFrame.verticalMargin)))
				{
					// Bounds of the window are valid on this screen.
					return true;
				}
			}

			// Ensure we have enough of the window visible horizontally.
			if (((inWinX + inWinW) > (validLeft + PersistentFrame.horizontalMargin)) && (inWinX + inWinW) < validRight)
			{
				// Ensure we have enough of the window visible vertically.
				if ((inWinY > validTop) && (inWinY < (validBottom - PersistentFrame.verticalMargin)))
				{
					// Bounds of the window are valid on this screen.
					return true;
				}
			}
		}
		// Reached when no screen passes either the left-edge test or the right-edge test.
		return false;
	}
}
