/*
 * Starts the mail-to-gallery gateway. It initializes the shared configuration and sends
 * root-logger output at INFO level to a log file under the home directory. It then loads gateway
 * properties from that same directory and starts a MailWatcher thread with them. If logging setup
 * fails, the error is reported on standard output and startup continues. If reading the properties
 * or building the watcher fails, the error is logged as severe and the process exits with status
 * 1.
 */
package com.valtanor.bgallery.mailer;

import com.valtanor.util.FileUtils;
import com.valtanor.bgallery.ConfigManager;

import java.io.File;
import java.io.FileReader;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Main class for the gateway program, which publishes images
 * received via e-mail.
 *
 */
public class EmailGatewayMain {

    private static Logger log =
        Logger.getLogger("GatewayMain");

    /**
     * Gallery gateway entry point.
     *
     * @param args command-line arguments. 
     */
    public static void main(String[] args) {

        //initialize and setup the environment
        ConfigManager cm = ConfigManager.getInstance();

        // Runs before getHomeDir is read, since both the log directory and the properties file are
        // resolved against it.
        cm.init();
        Logger.getLogger("").setLevel(Level.INFO);

        //setup file logging
        File logDir = new File(cm.getHomeDir(), "log");
        // The result is ignored: an existing directory is fine, and if it could not be made, the
        // FileHandler below throws into the catch.
        logDir.mkdir();

        try {
            Handler fHandler =
                new FileHandler((new File(logDir, "gateway.log")).getAbsolutePath());

            fHandler.setFormatter(
                new SimpleFormatter());

            Logger.getLogger("").addHandler(fHandler);
        } catch (Exception logEx) {
            System.out.println("Unable to set up logging: " + logEx.getMessage());
            logEx.printStackTrace();
        }
        
        
        log.info("Maximum heap size: " + FileUtils.getMemoryInfo()[1]);

        //start up the gateway (watch for mail)
        try {
            Properties gProps = new Properties();
            FileReader propsRdr = new FileReader(
                new File(cm.getHomeDir(), "gatewaydef.prp")
            );
            
            gProps.load(propsRdr);
            propsRdr.close();
            
            (new MailWatcher(gProps)).start();
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Unable to start process: " + ex.getMessage(), ex);
            System.exit(1);
        }
    }
    
}
