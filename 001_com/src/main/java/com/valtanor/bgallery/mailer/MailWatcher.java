package com.valtanor.bgallery.mailer;

import com.valtanor.bgallery.Album;
import com.valtanor.bgallery.ConfigManager;
import com.valtanor.bgallery.EmptyListener;
import com.valtanor.bgallery.Gallery;
import com.valtanor.bgallery.ftp.FtpLocation;
import com.valtanor.bgallery.ftp.FtpPublisher;
import com.valtanor.bgallery.html.SiteGenerator;
import com.valtanor.bgallery.html.ThemeDef;
import com.valtanor.bgallery.html.ThemeManager;
import com.valtanor.bgallery.image.ImageHelper;
import com.valtanor.bgallery.image.SiteBuilder;
import com.enterprisedt.net.ftp.FTPException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.DataHandler;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeMultipart;
import javax.swing.SwingUtilities;

import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * Periodically checks a mail folder for image attachments, building the images into an
 * existing bgallery album and publishing the gallery periodically.
 *
 */
public class MailWatcher extends Thread {
    
    private String mailHost;
    private String mailUser;
    private String mailPassword;
    private String mailFolder;
    private String albumId;
    private String galleryPath;
    private int pollInterval;
    private int mailPort;
    /**
     * Written by the task queued on the Swing event thread and read by the watcher thread's loop
     * in run.
     */
    private boolean busy = false;
    /**
     * Set after images are added and cleared only after a successful publish, so a failed upload
     * is retried on a later task.
     */
    private boolean needsPublish = false;
    private ArrayList<String> albumIds = null;
    
    private Gallery gallery = null;
    private Album album = null;
    
    private ThemeManager themeManager = ThemeManager.getInstance();
    private ConfigManager settings = ConfigManager.getInstance();
    
    private SiteBuilder imageProcessor = new SiteBuilder();
    private SiteGenerator htmlGenerator = null;
    
    private Store mailStore = null;
    
    private static Logger log = Logger.getLogger("WatchThread");
    
    
    /**
     * MailWatcher constructor.
     * option properties:
     * <ul>
     * <li><b>mail.host:</b> server from which to retrieve mail (example, "imap.gmail.com" )</li>
     * <li><b>mail.port:</b> port by which to connect (example, 993)</li>
     * <li><b>mail.user:</b> username for login</li>
     * <li><b>mail.pass:</b> password for login</li>
     * <li><b>mail.folder:</b> folder within the account from which mail should be read (example, "INBOX")</li>
     * <li><b>gallery.albumID:</b> the album to which the images should be added (example, "1")</li>
     * <li><b>gallery.path:</b> full path to the gallery's home directory</li>
     * <li><b>process.frequency</b>: how often, in milliseconds, the mail box should be checked
     * and images processed</li>
     * </ul>
     *
     * @param props gateway properties to use for processing.
     * @throws Exception if the mailer could not be properly initialized.
     */
    public MailWatcher(Properties props) throws Exception {
        //mail options
        mailHost = props.getProperty("mail.host");
        mailUser = props.getProperty("mail.user");
        mailPassword = props.getProperty("mail.pass");
        mailFolder = props.getProperty("mail.folder");
        
        //gallery options
        albumId = props.getProperty("gallery.albumID");
        galleryPath = props.getProperty("gallery.path");
        
        //polling/mail options
        mailPort = Integer.parseInt(props.getProperty("mail.port"));
        // Milliseconds. This value is the wait after each poll, the back-off after a failed poll,
        // and the recheck interval while busy. A missing property makes parseInt throw, so
        // construction fails.
        pollInterval = Integer.parseInt(props.getProperty("process.frequency"));
        
        //setup the gallery, theme, and gallery album
        albumIds = new ArrayList<String>();
        // Holds only this one album, so site generation and publishing touch just that album.
        albumIds.add(albumId);
        
        gallery = new Gallery(new File(galleryPath));
        album = gallery.getAlbum(albumId);
        ThemeDef theme =  themeManager.getTheme(gallery.getThemeName());
        
        //set the image processor
        imageProcessor.setSite(theme);
        float aspectFactor = (float)settings.getMaxStdAspectRatio();
        imageProcessor.setAspectFactor(aspectFactor);
        float quality = settings.getJpegQuality();
        imageProcessor.setQuality(quality);
        int scaleMode = ImageHelper.parseInterpolation(settings.getResizeMethod());
        imageProcessor.setScaleMode(scaleMode);
        imageProcessor.setCopyOriginals(gallery.isCopyOriginals());
        imageProcessor.setUniqueNames(true);
        imageProcessor.setProgressListener(new EmptyListener());
        
        htmlGenerator = new SiteGenerator(gallery, theme);

        //create the mail session/store
        Properties sessionProps = new Properties();
        // The IMAPS read timeout is 15000 milliseconds.
        sessionProps.put("mail.imaps.timeout", 15000);
        sessionProps.put("mail.imap.starttls.enable", true);
        sessionProps.put("mail.imaps.ssl.protocols", "TLSv1.2 TLSv1.3"); //javax.mail 1.4 offers only TLSv1, which Java 17 refuses
        
        final Session mailSession = Session.getInstance(sessionProps, null);
        // The store is created once and reused; each poll connects it and closes it again.
        mailStore = mailSession.getStore("imaps");
    }
    
    
    /**
     * Watches the destination folder and processes images as they become available.
     */
    @Override
    public void run() {

        // Never returns, so the thread runs until the process ends.
        while (true) {
            
            try {
                // On success poll already sleeps one interval; the catch below adds the same wait
                // for failures.
                poll(); //check for mail and process images
            } catch (Exception ex) {
                log.log(Level.SEVERE, "An error occured while processing: " + ex.getMessage(), ex);
                try {
                    Thread.sleep(pollInterval); //try again at the next poll, not at once
                } catch (Exception sleepEx) {
                    //do nothing here
                }
            }

            // Keeps a new fetch from overlapping the event-thread task. busy only becomes true
            // once that task starts running, not while it waits in the queue.
            while(busy) {
                log.info("still processing- waiting again");
                try {
                    Thread.sleep(pollInterval);
                } catch (Exception sleepEx) {
                    //do nothing here
                }
            }
        }
    }
    
    
    /**
     * Checks the mail folder for new images.
     *
     * @throws FileNotFoundException if a temp file to store the image could not be created.
     * @throws MessagingException if the mail could not be properly retrieved.
     * @throws IOException if the message content could not be fetched. 
     */
    private void poll() throws FileNotFoundException, MessagingException, IOException {
        //get the images
        final ArrayList<File> files = fetchImages(mailStore);
        
        //if there are images, process them on the Swing event thread,
        //then publish if needed.
        SwingUtilities.invokeLater(new Runnable() {
            @Override public void run() {
                // Image processing and publishing run here on the event thread, one queued task at
                // a time.
                busy = true;
                
                // With no new images nothing is added, but an earlier failed publish is still
                // retried.
                if (files.size() > 0) {
                    processImages(files);
                }
                
                if (needsPublish) {
                    try {
                        publish();
                        // Cleared only when publish returns normally.
                        needsPublish = false;
                    } catch (Exception pEx) {
                        log.log(Level.SEVERE, "An error occured during publish. Will try again later.", pEx);
                    }
                }
                busy = false;
            }
        });
        
        try {
            Thread.sleep(pollInterval);
        } catch (Exception e) {
            //nothing to do here
        }
    }
    

    /**
     * Retrieve any JPEG images from the mail folder.
     *
     * @param session mail store from which images should be retrieved.
     *
     * @return images in this mail folder.
     *
     * @throws FileNotFoundException if a temp file to store the image could not be created.
     * @throws MessagingException if the mail could not be properly retrieved.
     * @throws IOException if the message content could not be fetched.
     */
    private ArrayList<File> fetchImages(Store session)
        throws FileNotFoundException, MessagingException, IOException {
        
        ArrayList<File> retImages = new ArrayList<File>();
        
        //connect to the mail server and open the folder
        session.connect(mailHost, mailPort, mailUser, mailPassword);
        try {
        Folder folder = session.getFolder(mailFolder);
        
        if (folder != null && folder.exists()) {
            // Write access is needed to flag messages deleted and expunge them.
            folder.open(Folder.READ_WRITE);
            
            int msgCount = folder.getMessageCount();
            if (msgCount > 0) {
                log.info(msgCount + " messages detected for retrieval");
            }
            
            Message[] msgs = folder.getMessages();
            
            for (int i = 0; i < msgs.length; i++) {
                Message currMsg = msgs[i];
                
                //check if packaged content and parse, if possible
                Object msgContent = currMsg.getContent();
                
                // Only multipart messages are examined and flagged for deletion. Other messages
                // stay in the folder and are read again on every poll.
                if (msgContent instanceof MimeMultipart) {
                    MimeMultipart msgAttachments = (MimeMultipart)msgContent;
                    int attachCount = msgAttachments.getCount();
                    
                    for (int a = 0; a < attachCount; a++) {
                        BodyPart currEntry = msgAttachments.getBodyPart(a);
                        
                        // A case-insensitive substring match, so "image/jpeg" and "image/JPEG;
                        // name=x.jpg" both match. Other image types are skipped.
                        if (currEntry.getContentType().toUpperCase().indexOf("JPEG")
                            > -1) {
                            //we have an image.  Put it in the array.
                            //first, create a temp copy of the image on the file system.
                            DataHandler dh = currEntry.getDataHandler();
                            
                            BufferedInputStream bis =
                                new BufferedInputStream(dh.getInputStream());
                            
                            // Each attachment gets its own file in the default temp directory,
                            // named like ~bgtmp-12345.jpg.
                            File retImageFile =
                               File.createTempFile("~bgtmp-", ".jpg");
                            
                            log.info("created temp file: " + retImageFile.getAbsolutePath());
                            
                            BufferedOutputStream bos = new BufferedOutputStream(
                                (new FileOutputStream(retImageFile)));
                            
                            //read the image and write to the temp copy
                            byte[] buffer = new byte[1024];
                            int bytesRead;
                            
                            while ((bytesRead = bis.read(buffer)) != -1) {
                                bos.write(buffer, 0, bytesRead);
                            }
                            
                            bos.close();
                            
                            retImages.add(retImageFile); //save the image!
                        }
                    }
                    
                    //now, flag the mail message for deletion
                    currMsg.setFlag(Flags.Flag.DELETED, true);
                }
            }
            
            folder.expunge(); //remove the messages flagged for deletion
            session.close(); //clean up
            
            return retImages;
        } else {
            log.severe("invalid mail folder specified");
            // This ends the poll. run logs the error and waits one interval before trying again.
            throw new MessagingException("Mail folder does not exist");
        }
        } finally {
            if (session.isConnected()) {
                session.close(); //so that the next poll can connect again
            }
        }
    }
    
    
    /**
     * Adds the images to the album, saves the album and regenerates
     * the album's HTML.
     *
     * @param files images to process.
     */
    private void processImages(ArrayList<File> files) {

        // The order matters: files are added, then the album is saved, the HTML is regenerated,
        // and only then is a publish requested.
        imageProcessor.addFiles(files, album);
        gallery.saveAlbum(album);
        htmlGenerator.generateSite(albumIds);
        needsPublish = true;
    }
    
    
    /**
     * Perform an upload to the gallery's publish destination.
     *
     * @throws IOException exceptions with writing files transiently.
     * @throws FTPException for errors uploading via ftp.
     * @throws DocumentException errors reading the gallery XML.
     */
    private void publish() throws IOException, FTPException, DocumentException {
        log.info("beginning publish");
        
        // The upload destination comes from the PublishLocations element of the gallery document.
        Element locElem = (Element)gallery.getDocument().selectSingleNode("//PublishLocations");
        FtpLocation pubDest = new FtpLocation(locElem, gallery.getDirectory());
        FtpPublisher pub = new FtpPublisher(gallery, pubDest);
        
        pub.setLogger(new EmptyListener());
        pub.open();
        pub.publish(albumIds);
        pub.close();

        log.info("publish complete");
    }
}
