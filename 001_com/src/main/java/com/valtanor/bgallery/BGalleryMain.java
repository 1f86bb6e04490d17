package com.valtanor.bgallery;

import com.valtanor.bgallery.themes.params.UserParamTable;
import com.valtanor.bgallery.versioning.UpdateController;
import com.valtanor.util.AlertViewer;
import com.valtanor.util.FileUtils;
import com.mirezo.ui.GlyphLibrary;
import com.mirezo.ui.WaitDialog;
import com.valtanor.ui.table.CommonTable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.help.DefaultHelpBroker;
import javax.help.HelpSet;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Entry point of this program.  Initializes the configuration manager, logger,
 * look and feel and the mac os x handlers, then shows the main frame or, with the
 * "showhelp" argument, only the help window.
 */
public class BGalleryMain
{
	/**
	 * Created in initUi on the event thread. AutoRotateDialog uses it as its owner.
	 */
	public static MainFrame frame;

	public static String version30 = "3.0.0";
	public static String version31 = "3.1.0";
	public static String version32 = "3.2.0";
	public static String version321 = "3.2.1";
	
	public static String currentVersion = "3.2.1";

	public static DefaultHelpBroker helpBroker = null;
	
	public static HelpSet helpSet = null;

	public static String copyright = "Copyright (C) 2003-2008 Acme Imaging. ";

	public static UpdateController updateController = new UpdateController();

	private static ConfigManager prefs = null;

	private static AlertViewer appListener = null;
	
	private static Logger logger = Logger.getLogger("Main");


	private void initUi() throws Exception
	{
		// preload available glyphs
		GlyphLibrary.initialize("/com/valtanor/ui/glyph");

		// load the table definitions and initialize the userParamTable
		UserParamTable.init(CommonTable.init("/com/valtanor/ui/table/tabledef.xml"));

		// bind menu handlers to apple's menu events for os/x 
		if (System.getProperty("os.name").toLowerCase().indexOf("mac") > -1)
			registerMacHandlers();

		// initialize and show the interface
		frame = new MainFrame();
		frame.setVisible(true);

		// initialize help.  if it fails to load, a warning is logged and startup continues
		initHelp(false);
		
		// load the previous gallery and show the startup dialog after the frame has been shown
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				frame.loadPreviousGallery();

				// show the startup window
				frame.showStartupDialog();

				setGlassPaneVisible(false);
			}
		});

	}


	public static void main(final String[] args)
	{
		try
		{
			// The config manager must be initialized first: the look and feel and the log
			// directory both come from it. Any failure in this block is logged and startup
			// continues.
			prefs = ConfigManager.getInstance();
			prefs.init();

			// set up look and feel
			String lnf = prefs.getLookAndFeel();
			
			// use the system l&f if none is configured
			UIManager.setLookAndFeel(lnf.length() == 0 ? UIManager.getSystemLookAndFeelClassName() : lnf);
			
			// custom colors
			UIManager.put("BGallery.background", Color.WHITE);
			UIManager.put("BGallery.foreground", Color.BLACK);
			UIManager.put("BGallery.lighterForeground", Color.GRAY);
			UIManager.put("BGallery.selectionBackground", UIManager.getColor("ComboBox.selectionBackground"));
			UIManager.put("BGallery.selectionForeground", UIManager.getColor("ComboBox.selectionForeground"));
			// The value is the string "FALSE", not a Boolean.
			UIManager.put("Tree.paintLines", "FALSE");
			
			// do not attempt to load native codecs
			System.setProperty("com.sun.media.imageio.disableCodecLib", "true");

			// OS/X specific options
			System.setProperty("apple.laf.useScreenMenuBar", "true");

			System.setProperty("com.apple.mrj.application.apple.menu.about.name", "B*Gallery");

			// hide the grow box on mac windows
			System.setProperty("apple.awt.showGrowBox", "false");
						
			// The handler goes on the root logger, so every named logger, "Main" included, writes
			// to log/bgallery.log in the home directory.
			Logger.getLogger("").setLevel(Level.INFO);
			
			File f = new File(prefs.getHomeDir(), "log");
			// The return value is ignored, so an existing directory is fine.
			f.mkdir();

			// This FileHandler constructor does not append, so each start replaces the previous
			// log.
			java.util.logging.Handler h = new FileHandler(new File(f, "bgallery.log").getAbsolutePath());
			h.setFormatter(new SimpleFormatter());
			Logger.getLogger("").addHandler(h);

			appListener = new AlertViewer();
			
			logger.info("Maximum heap size: " + FileUtils.getMemoryInfo()[1]);
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "An error occured in main() ", e);
		}

		// an instance is needed to register the mac handlers via reflection
		final BGalleryMain app = new BGalleryMain();

		// with the "showhelp" argument only the help window is shown
		if (args.length > 0 && args[0].equals("showhelp"))
		{
			// let the user know a help window is opening up; the app exits when help is closed
			WaitDialog dlg = new WaitDialog("Please wait while help loads...");
			dlg.showCentered();
			
			// In this mode help runs on the main thread, and closing the help window ends the
			// program.
			initHelp(true);
			showHelp();
			
			dlg.setVisible(false);
			dlg.dispose();
		}
		else
		{
			// The normal UI is built on the event dispatch thread.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					try 
					{
						app.initUi();
					}
					catch (Exception e)
					{
						logger.log(Level.SEVERE, "An error occured during init", e);
					}
				}
			});
		}
		
	}

	
	public static void updateTitle()
	{
		frame.setTitle("B*Gallery " + currentVersion);
	}
	


	/**
	 * initializes help files
	 */
	private static void initHelp(boolean exitOnClose)
	{
		try
		{
			// Find the HelpSet file and create the HelpSet object use classloader to get the resource
			URL helpURL = HelpSet.findHelpSet(BGalleryMain.class.getClassLoader(), "com/valtanor/bgallery/help/helpset.hs");
			helpSet = new HelpSet(null, helpURL);
		}
		catch (Exception ee)
		{
			logger.warning( "HelpSet not found");
			return;
		}

		URL imgURL = BGalleryMain.class.getResource("/com/valtanor/ui/image/help16.gif");
		Image icon = Toolkit.getDefaultToolkit().getImage(imgURL);

		// Create a HelpBroker object:
		helpBroker = (DefaultHelpBroker) helpSet.createHelpBroker();
		helpBroker.initPresentation();

		// set the help window icon
		Window window = helpBroker.getWindowPresentation().getHelpWindow();
		((Frame) window).setIconImage(icon);
		
		// size the help window to 70% of the screen and center it
		Dimension screenRes = Toolkit.getDefaultToolkit().getScreenSize();
		// For example, a 1280 x 800 screen gives a 896 x 560 window at (192, 120).
		int newWidth = (int) (0.7 * screenRes.width);
		int newHeight = (int) (0.7 * screenRes.height);
		int locX = (int) (screenRes.width - newWidth) / 2;
		int locY = (int) (screenRes.height - newHeight) / 2;

		helpBroker.getWindowPresentation().setSize(new Dimension(newWidth, newHeight));
		helpBroker.getWindowPresentation().setLocation(new Point(locX, locY));
		
		if (exitOnClose)
		{
			window.addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					System.exit(0);
				}

			});
		}
	}


	/** 
	 * shows the help broker
	 */
	public static void showHelp()
	{
		helpBroker.setDisplayed(true);
	}


	/**
	 * tells the app to show itself if not already showing, and raise itself to the top of zorder
	 */
	public static void bringToFront()
	{
		//  we are spawning GUI, so invokeLater
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				if (!appListener.isShowing())
					appListener.setVisible(true);
				else
					appListener.toFront();
			}
		});
	}

	
	/**
	 * registers the mac os x application menu handlers
	 */
	public void registerMacHandlers()
	{
		try
		{
			// Loaded by name so that no Apple class is referenced directly on other platforms. A
			// missing class is caught below.
			Class<?> osXAdapter = Class.forName("com.valtanor.bgallery.OSXAdapter");
			Class<?>[] dclass = new Class<?>[] { BGalleryMain.class };

			// register the application handlers
			Method registerMethod = osXAdapter.getDeclaredMethod("registerMacOSXApplication", dclass);
			if (registerMethod != null)
				registerMethod.invoke(osXAdapter, this);

			// disable the "Preferences" menu item
			dclass[0] = boolean.class;
			Method prefsEnableMethod = osXAdapter.getDeclaredMethod("enablePrefs", dclass);
			if (prefsEnableMethod != null)
				prefsEnableMethod.invoke(osXAdapter, Boolean.FALSE);
		}
		catch (NoClassDefFoundError e)
		{
			// thrown if the OSXAdapter cannot be loaded on a system without the EAWT
			logger.warning( "This version of Mac OS X does not support the Apple EAWT.  Application Menu handling has been disabled (" + e + ")");
		}
		catch (ClassNotFoundException e)
		{
			// thrown if the system doesn't support the Apple EAWT
			logger.warning( "This version of Mac OS X does not support the Apple EAWT.  Application Menu handling has been disabled (" + e + ")");
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, "Exception while loading the OSXAdapter", e);
		}
	}

	void about()
	{
		frame.showAboutBox();
	}


	/**
	 * Left empty because registerMacHandlers disables the Preferences menu item.
	 */
	void preferences()
	{
	}


	void quit()
	{
		frame.exitApplication();
	}
	
	
	public static void setGlassPaneVisible(boolean show)
	{
		// glasspane must be added as a component to this frame before it is used
		if (show)
		{
			// The glass pane is installed only when showing it. Hiding simply uses the existing
			// field.
			if (frame.getGlassPane() != frame.glassPane)
				frame.setGlassPane(frame.glassPane);
		}
		
		frame.glassPane.setVisible(show);
	}

}
