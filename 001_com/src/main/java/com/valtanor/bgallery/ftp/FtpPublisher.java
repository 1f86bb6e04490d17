/*
 * Uploads a generated gallery from its output directory to an FTP server described by an
 * FtpLocation. The constructor only configures the client; open() connects and records the login
 * directory, scanRemote() can then compare remote album directories with the gallery's albums, and
 * publish() queues top-level files, shared images, resources and each album's files before sending
 * them in order. The queue survives connection failures: publish reconnects and retries up to 50
 * times, and progress is reported through the FTPProgressMonitor callback against the total size
 * of everything queued. A logger must be set before publish or pruneOrphans, which call it
 * unchecked, and close() ends the session.
 */
package com.valtanor.bgallery.ftp;

import com.valtanor.util.FileUtils;
import com.valtanor.bgallery.Gallery;
import com.valtanor.bgallery.ProgressMonitor2;
import com.mirezo.ui.NamedColor;
import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPConnectMode;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPFile;
import com.enterprisedt.net.ftp.FTPProgressMonitor;
import com.enterprisedt.net.ftp.FTPTransferType;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class FtpPublisher implements FTPProgressMonitor
{
	private Gallery       gallery;
	private File          albumDir;
	private File          albumDefFile;
	
	private FTPClient        client;
	private ProgressMonitor2 logger;
	/**
	 * Set by scanRemote when the remote home lists an images directory.
	 */
	private boolean          hasImagesFolder;
	private boolean          cancelled  = false;
	/**
	 * True when the gallery is not set to overwrite; uploadAlbum then skips files already listed
	 * on the server for albums that already exist there.
	 */
	private boolean          skipExisting = false;
	private boolean          publishExtras = true;
	private FtpLocation      location = null;
	private ArrayList<UploadItem> uploadQueue = new ArrayList<UploadItem>();

	/**
	 * Sum of the sizes of every enqueued file, the denominator for progress.
	 */
	private long totalBytes = 0;
	/**
	 * Bytes reported so far across all files; lastBytes holds the current file's running count so
	 * each callback adds only its increase.
	 */
	private long bytesDone  = 0;
	private long lastBytes  = 0;
	private String label = "";
	
	public final static NamedColor logTransfer  = new NamedColor("TRANSFER: ", new Color(0x00, 0x80, 0x00));
	public final static NamedColor logMakeDir   = new NamedColor("MAKE DIR: ", new Color(0x00, 0x80, 0x00));
	public final static NamedColor logRemoveDir = new NamedColor("REMOVE DIR: ", new Color(0x00, 0x80, 0x00));
	public final static NamedColor logDelete    = new NamedColor("DELETE: ", Color.RED);
	
	/**
	 * Login directory from open(); every return to the remote home starts here, so the home path
	 * is always resolved relative to the login directory whatever the current directory is.
	 */
	private String remoteRoot;
	private ArrayList<String> orphans = null;
	private Document siteDocument = null;

	public FtpPublisher(Gallery site, FtpLocation loc) throws IOException, FTPException
	{
		this.gallery = site;
		this.location = loc;
		this.label = location.getUser() + "@" + location.getHost();
		
		// Settings only; no connection is made until open().
		skipExisting = !site.isOverwrite();
		client = new FTPClient();
		client.setProgressMonitor(this);
		client.setRemoteHost(loc.getHost());
		client.setRemotePort(loc.getPort());
		client.setTimeout(15000);
		// Any mode text other than "active" gives passive mode.
		if (loc.getMode().equals("active")) client.setConnectMode(FTPConnectMode.ACTIVE);
		else                                client.setConnectMode(FTPConnectMode.PASV);
	}
	
	public void open() throws IOException, FTPException
	{
		connect();
		// open() must run before publish or scanRemote, because the root is recorded here and the
		// remote home is entered relative to it.
		remoteRoot = client.pwd();
		if (location.getRemoteHome().length() > 0) client.chdir(location.getRemoteHome());
	}
	
	private void connect() throws IOException, FTPException
	{
		// Used by open() and by each reconnection in publish, so every login fetches the password
		// again from the location.
		client.connect();
		client.login(location.getUser(), location.getPassword());
		if (logger != null) logger.log(ProgressMonitor2.INFO, "Connection made to host '" + location.getHost() + "'");
	}
	
	public void pruneOrphans(ArrayList<String> orphans)
	{
		logger.setStatus("Pruning orphans from " + label);
		// Names are removed relative to the current remote directory, which scanRemote listed; a
		// failed removal is logged and the loop moves to the next orphan.
		if (orphans == null || orphans.size() == 0 || cancelled) return;
		for (String orphan:orphans)
		{
			if (cancelled) break; 
			try
			{
				logger.log(logRemoveDir, orphan);
				deleteRemoteDir(orphan);
			}
			catch (Exception e)
			{
				logger.log(ProgressMonitor2.ERROR, "Unable to remove orphan '" + orphan + "': " + e.getMessage());
			}
		}
	}
	
	public void publish(ArrayList albums) throws IOException, FTPException, DocumentException
	{
		// Everything is queued before any transfer starts, so totalBytes is complete by the time
		// the first byte is reported.
		logger.start();
		logger.setStatus("Publishing site to " + label);
		logger.log(ProgressMonitor2.INFO, "Determining files to transmit");
		// Binary mode keeps image bytes unchanged by ASCII line-ending conversion.
		client.setType(FTPTransferType.BINARY);
		changeToRemoteHome();

		// top-level site files
		File[] files = gallery.getOutputDirectory().listFiles();
		for (int i=0; i<files.length; i++)
		{
			File file = files[i];
			if (file.isDirectory()) continue;
			if (file.getName().startsWith(".")) continue; // ignore hidden files
			enqueue(new UploadItem(file, file.getName(), "."));
		}
		
		// shared images
		if (publishExtras)
		{
			// The chdir only proves the folder exists, creating it if not; the queued items name
			// it relative to the remote home, which flushQueue returns to.
			try { client.chdir("images"); } catch (FTPException e) { client.mkdir("images"); client.chdir("images"); }
			files = new File(gallery.getOutputDirectory(), "images").listFiles();
			for (int i=0; i<files.length; i++)
			{
				File file = files[i];
				if (file.isDirectory()) continue;
				if (file.getName().startsWith(".")) continue; // ignore hidden files
				enqueue(new UploadItem(file, file.getName(), "images"));
			}
			
			// resources
			changeToRemoteHome();
			// images and resources are siblings under the remote home, hence the return to home
			// just before this.
			try { client.chdir("resources"); } catch (Exception e) { client.mkdir("resources"); client.chdir("resources"); }
			files = new File(gallery.getOutputDirectory(), "resources").listFiles();
			for (int i=0; i<files.length; i++)
			{
				File file = files[i];
				if (file.isDirectory()) continue;
				if (file.getName().startsWith(".")) continue; // ignore hidden files
				enqueue(new UploadItem(file, file.getName(), "resources"));
			}
		}
		
		// publish the albums!
		for (Iterator i = albums.iterator(); i.hasNext() && !cancelled;) uploadAlbum((String) i.next());

		// allow a number of reconnection attempts before giving up
		int attempts = 0, maxAttempts = 50;
		// Each pass counts as an attempt even if the client was not connected; any pass that
		// leaves items queued waits 5 seconds, quits and logs in again, so two dropped connections
		// mean the third pass finishes the queue.
		logger.log(ProgressMonitor2.INFO, FileUtils.formatSize(totalBytes) + " in transfer queue");
		while (uploadQueue.size() > 0 && attempts < maxAttempts && !cancelled)
		{
			attempts++;
			
			try
			{
				if (client.connected()) flushQueue();
			}
			catch (IOException e)
			{
				// Only IOException is caught; an FTPException from a transfer leaves publish at
				// once.
				logger.log(ProgressMonitor2.ERROR, "Connection failure: " + e.getMessage());
			}
			// The failed item is still at the head of the queue and will be resent from its start,
			// so its partial count is taken back; for example 40 KB reported of a 100 KB file is
			// subtracted so it is not counted twice.
			bytesDone -= lastBytes;
			
			if (uploadQueue.size() > 0 && !cancelled)
			{
				pause(5000);
				try { if (client.connected()) client.quit(); } catch (Exception e) { logger.log(ProgressMonitor2.ERROR, "Problem disconnecting from FTP server"); }
				// A failed login here throws out of publish, ending the remaining attempts.
				connect();
			}
		}
		
		// Items left over mean the attempts ran out or the run was cancelled; finish() is called
		// only when the queue emptied.
		if (uploadQueue.size() > 0) logger.setStatus("Publish failed");
		else
		{
			logger.finish();
			logger.setStatus("Publish complete");
		}
	}
	
	/**
	 * The album id is a folder name under the output directory holding albumdef.xml, whose Content
	 * element lists one child per photo or video with a filename child.
	 */
	private void uploadAlbum(String album) throws IOException, FTPException, DocumentException
	{
		ArrayList remote = new ArrayList();
		boolean isNewAlbum = false;
		albumDir = new File(gallery.getOutputDirectory(), album);
		albumDefFile = new File(albumDir, "albumdef.xml");

		// load album document
		SAXReader reader = new SAXReader();
		Document d = reader.read(albumDefFile);
		Element content = (Element) d.selectSingleNode("//Content");
		
		// sub dirs
		File thumbsDir = new File(albumDir, "thmnails");
		File imagesDir = new File(albumDir, "images");
		File originalsDir = new File(albumDir, "originals");
		
		// create album on remote site if required
		client.chdir(remoteRoot);
		String remoteHome = location.getRemoteHome();
		try
		{
			// Joined with the remote home because the client is back at the login directory; a
			// failure means the album folder is missing and it is created with all three
			// subfolders.
			if (remoteHome.length() > 0) client.chdir(location.getRemoteHome() + "/" + album);
			else client.chdir(album);
		}
		catch (Exception e)
		{
			if (remoteHome.length() > 0) client.chdir(location.getRemoteHome());
			logger.log(logMakeDir, album);
			client.mkdir(album);
			client.chdir(album); // always make sub dirs
			logger.log(logMakeDir, album + "/thmnails");
			client.mkdir("thmnails");
			logger.log(logMakeDir, album + "/images");
			client.mkdir("images");
			logger.log(logMakeDir, album + "/originals");
			client.mkdir("originals");
			isNewAlbum = true;
		}

		// transfer album def and html files
		File[] files = albumDir.listFiles();
		// These items use the album folder, so names like "index.html" land in the album directory
		// under the remote home.
		for (int i=0; i<files.length; i++)
		{
			File file = files[i];
			if (file.isDirectory()) continue;
			if (file.getName().startsWith(".")) continue; // ignore hidden files
			enqueue(new UploadItem(file, file.getName(), album));
		}
		
		// transfer images
		if (!isNewAlbum && skipExisting) remote = listRemoteFiles();
		// The listing from the line above runs only for an existing album when skipping is on;
		// otherwise remote stays empty and every local file that exists is queued.
		Iterator i = content.elements().iterator();
		while (i.hasNext())
		{
			Element element  = (Element) i.next();
			String filename  = element.elementText("filename");
			String videoThmb = null;
			String name      = element.getName();
			
			// A Video item's thumbnail uses the name FileUtils.getThumbnailName gives, both in
			// thmnails and as an extra file in originals.
			if (name.equals("Video")) videoThmb = FileUtils.getThumbnailName(filename);
			
			// thmnails - BUG: doesn't check size here
			File f = null;
			String thmName = null;
			if (videoThmb == null)
			{
				thmName = "thmnails/" + filename;
				f = new File(thumbsDir, filename);
			}
			else
			{
				thmName = "thmnails/" + videoThmb;
				f = new File(thumbsDir, videoThmb);
			}
			
			// The names match the "thmnails/…" form listRemoteFiles produces, so contains()
			// detects files already on the server.
			if (!remote.contains(thmName) && f.exists()) enqueue(new UploadItem(f, thmName, album));
			
			// images
			String imgName = "images/" + filename;
			if (!remote.contains(imgName))
			{
				File f2 = new File(imagesDir, filename);
				if (f2.exists()) enqueue(new UploadItem(f2, imgName, album));
			}
			
			// originals images and video
			String originalName = "originals/" + filename;
			// Photos go to originals only when the gallery includes originals; any other item
			// type, such as Video, is always considered.
			if ((gallery.isIncludeOriginals() || !name.equals("Photo")) && !remote.contains(originalName))
			{
				File f2 = new File(originalsDir, filename);
				if (f2.exists()) enqueue(new UploadItem(f2, originalName, album));
			}
			
			// video thumbs
			if (videoThmb != null)
			{
				// The video thumbnail copy in originals is queued without checking the remote
				// listing.
				File f2 = new File(originalsDir, videoThmb);
				if (f2.exists()) enqueue(new UploadItem(f2, "originals/" + videoThmb, album));
			}
		}
	}

	// lists the files already present in the remote album's sub folders
	private ArrayList<String> listRemoteFiles() throws IOException, FTPException
	{
		ArrayList<String> r = new ArrayList<String>();		
		String[] files;
		
		// Must start in the album directory; thmnails and images must exist there or the exception
		// leaves uploadAlbum, and the final chdir("..") returns to the album directory.
		client.chdir("thmnails");
		files = client.dir();
		for (int i=0; i<files.length; i++) r.add("thmnails/" + files[i]);

		client.chdir("..");
		client.chdir("images");
		files = client.dir();
		for (int i=0; i<files.length; i++) r.add("images/" + files[i]);
		
		try
		{
			client.chdir("..");
			client.chdir("originals");
			files = client.dir();
			for (int i=0; i<files.length; i++) r.add("originals/" + files[i]);
		}
		catch (Exception e) {} // we may not have an originals folder on the server
		
		client.chdir("..");
		return r;
	}

	/**
	 * The head item is removed only after put() returns, so an item whose transfer fails stays
	 * first and is resent after reconnecting.
	 */
	private void flushQueue() throws IOException, FTPException
	{
		changeToRemoteHome();
		while (uploadQueue.size() > 0 && !cancelled)
		{
			UploadItem item = uploadQueue.get(0);

			// Paths are relative to the remote home: folder "a1" and name "images/p.jpg" give
			// "a1/images/p.jpg", and top-level files use ".", giving "./index.html".
			String name = item.folder + "/" + item.name;
			logger.log(logTransfer, name);
			// Resets the per-file baseline so bytesTransferred measures increases within this
			// transfer only.
			lastBytes = 0;
			client.put(item.file.getAbsolutePath(), name);
			uploadQueue.remove(0);
		}
	}
	
	/**
	 * Lists the current remote directory, the remote home after open(), and marks albums in a
	 * cloned site document: an album id with no matching remote directory gets generate="true",
	 * others keep "false". For local ids a and b and remote directories a, images and x, album b
	 * is marked, x becomes an orphan and hasImagesFolder is set.
	 */
	public void scanRemote() throws Exception
	{
		orphans = new ArrayList<String>();
		siteDocument = (Document) gallery.getDocument().clone(); // also before the site is first generated (Generate and Publish)
		
		ArrayList <String> albums = new ArrayList<String>(); // album ids not yet found on the remote site
		for (Element a:(List <Element>)(List) siteDocument.selectNodes("//Album"))
		{
			String id = a.valueOf("Properties/id");
			albums.add(id);
			a.addAttribute("generate", "false");
		}
		
		FTPFile[] files = client.dirDetails(".");
		for (FTPFile file:files)
		{
			String fname = file.getName();
			if      (file.isLink())                                fname = null;
			else if (fname.equals("..") || fname.equals("."))      fname = null;
			else if (file.isDir() && fname.equals("images" ))      { hasImagesFolder = true; fname = null; }
			else if (file.isDir() && fname.equals("resources"))    { fname = null; }
			else if (file.isDir() && albums.remove(fname))         { /* album already exists remotely */ }
			else if (file.isDir() && albums.contains(fname) == false)                     orphans.add(fname);
		}
		
		for (String id:albums)
		{
			Element album = (Element) siteDocument.selectSingleNode("//Album[./Properties/id='" + id + "']");
			album.addAttribute("generate", "true");
		}
	}
	
	boolean hasImagesFolder() { return hasImagesFolder; }
	
	/**
	 * Returns the document built by scanRemote if there is one, otherwise caches a clone of the
	 * site document with every album marked generate="false"; any exception is rethrown unwrapped.
	 */
	public Document getDocument()
	{
		try 
		{
			if (siteDocument != null) return siteDocument;
			siteDocument = (Document) gallery.getSiteDocument().clone();
			for (Element a:(List <Element>)(List) siteDocument.selectNodes("//Album")) a.addAttribute("generate", "false");
			return siteDocument;
		} 
		catch (Throwable e) 
		{
			throw sneakyThrow(e);
		}
	}
	
	public ArrayList<String> getOrphans() { return orphans; }

	public void close()
	{
		// Disconnect errors are printed and not thrown, so close() can be called in cleanup.
		try { if (client.connected()) client.quit(); } catch (Exception e) { System.out.println("FTPHandler.close() error:"+ e.getMessage());}
	}
	
	public void cancel()  { this.cancelled = true; }
	public boolean isCancelled() { return cancelled; }
	public void setLogger(ProgressMonitor2 logger) { this.logger = logger; }

	public void enqueue(UploadItem item)
	{
		// The size is counted at queue time, so a resent item adds to bytesDone twice only if its
		// partial count were not taken back in publish.
		totalBytes += item.file.length();
		uploadQueue.add(item);
	}
	
	/**
	 * name may include a subfolder such as "images/x.jpg"; folder is the directory under the
	 * remote home the name is relative to.
	 */
	class UploadItem
	{
		String name;
		File file;
		String folder;

		UploadItem(File file, String name, String folder) 
		{
			this.file = file;
			this.name = name;
			this.folder = folder;
		}
	}
	
	// we can't removedir directly - a recursive delete is required
	private void deleteRemoteDir(String dirName) throws IOException, FTPException, ParseException
	{
		// Depth first: enters the directory, deletes its files, recurses into subdirectories, then
		// steps back up and removes it, so dirName must be relative to the current directory.
		client.chdir(dirName);
		FTPFile[] list = client.dirDetails(".");
		for (FTPFile entry:list)
		{
			if      (entry.getName().equals("."))  { /* do nothing */ }
			else if (entry.getName().equals("..")) { /* do nothing */ }
			else if (entry.isDir() == false)       client.delete(entry.getName());
			else                                   deleteRemoteDir(entry.getName());
		}
		client.cdup();
		client.rmdir(dirName);
	}
	
	public String getWebAddress() { return location.getValidWebAddress(); }

	private void pause(long time)
	{
		// An interrupt only ends the wait early; the retry loop carries on.
		try { Thread.sleep(time); } catch (InterruptedException e) { }
	}

	private void changeToRemoteHome() throws IOException, FTPException
	{
		// Root first, then the relative home, so this works from whatever directory the client is
		// in.
		client.chdir(remoteRoot);
		if (location.getRemoteHome().length() > 0) client.chdir(location.getRemoteHome());
	}
	
	@Override
	public void bytesTransferred(long totalTransferred)
	{
		// The callback gives a running count for the current file; with calls of 8192 and 16384,
		// each call adds 8192 to bytesDone, and the percentage is rounded down.
		long currentBytes = totalTransferred - lastBytes;
		bytesDone += currentBytes;
		double progress = 100.0 * ((double) bytesDone / totalBytes);
		logger.setProgress((int) Math.floor(progress));
		lastBytes = totalTransferred;
	}

	// rethrows the given throwable without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The erasure of T makes this cast unchecked, so the original throwable is thrown as is; T
		// is inferred as RuntimeException at the call site, so callers need not declare it and can
		// write throw before the call.
		throw (T) thrown;
	}
}
