/*
 * Deletes a queue of target files and directories depth-first while showing a non-modal progress
 * dialog centered on the parent component's window. delete() opens the dialog and then runs
 * deleteCollected() on the calling thread. That method walks each target with collect() to build
 * one flat list in which children come before their directory, then deletes the entries in that
 * order. Labels are updated and paintImmediately forces a repaint after each step. The cancelled
 * flag is shared by the loop, the Cancel button and cancel(), and registered listeners get a
 * DELETED event as each whole target finishes.
 */
package app.delete;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.filechooser.FileSystemView;

import app.ui.file.event.DeleteEvent;
import app.ui.file.event.DeleteListener;

/**
 * Deletes files and directories recursively, showing a progress dialog.
 */
public class FileDeleter {

   /**
    * Files queued by addTarget; entries are removed from the front as each target is fully
    * deleted, so after an exception it holds only unfinished targets.
    */
   private List targets;
   /**
    * Deletion order, rebuilt on every run; a target directory A holding a.txt yields [A/a.txt, A].
    */
   private List collected = new ArrayList();
   /**
    * Reset at the start of each run, set by cancel() or a failed delete, and checked by collect()
    * and after every deletion.
    */
   private boolean cancelled = false;
   private Component parent;
   private FileSystemView fileSystemView;
   private ProgressDialog progressDialog;
   private EventListenerList listeners;

   public FileDeleter(Component parent) {
      this(parent, FileSystemView.getFileSystemView());
   }
   public FileDeleter(Component parent, FileSystemView fileSystemView) {
      targets = new ArrayList();
      this.parent = parent;
      this.fileSystemView = fileSystemView;
      listeners = new EventListenerList();
   }

   public void setFileSystemView(FileSystemView fsv) {
      this.fileSystemView = fsv;
   }

   public void addTarget(File f) {
      targets.add(f);
   }

   public void clearTargets() {
      targets.clear();
   }

   public boolean isCancelled() {
      return cancelled;
   }

   public void addListener(DeleteListener listener) {
      listeners.add(DeleteListener.class, listener);
   }
   public void removeListener(DeleteListener listener) {
      listeners.remove(DeleteListener.class, listener);
   }

   private void notifyDeleted(File deleted) {
      Object[] listenerList = listeners.getListenerList();
      DeleteEvent evt = null;
      // EventListenerList stores class/listener pairs, so the loop steps by two from the end,
      // calling the last-added listener first; one event is built lazily and shared.
      for (int i = listenerList.length-2; i >= 0; i-=2) {
         if (listenerList[i] == DeleteListener.class) {
            if (evt == null) {
               evt = new DeleteEvent(this, DeleteEvent.DELETED, deleted, null);
            }
            ((DeleteListener)listenerList[i+1]).fileDeleted(evt);
         }
      }
   }

   public void cancel() {
      cancelled = true;
      closeDialog();
   }

   /**
    * Delete list of targets, with progress indication
    */
   public void delete() throws IOException, SecurityException {

      Window frame = SwingUtilities.getWindowAncestor(this.parent);
      // The window ancestor must be a Frame, because the dialog constructor reads its size and
      // location to center itself.
      this.progressDialog = new ProgressDialog((Frame)frame, false);
      this.progressDialog.setProgressMinimum(0);
      this.progressDialog.setProgressValue(0);
      this.progressDialog.setFileNameText("Preparing...");
      this.progressDialog.setParentText("");
      // A non-modal dialog's show() returns at once, so deletion starts immediately.
      this.progressDialog.show();
      deleteCollected();
   }

   private void deleteCollected() throws IOException, SecurityException {

      cancelled = false;
      progressDialog.repaintPanel();
      collected.clear();
      for (int i = 0; i < targets.size(); i++) {
         collect((File)targets.get(i));
      }
      // Values run from 0 to size-1 against this maximum; with 3 entries the bar shows 0, 1 and 2
      // of 3.
      progressDialog.setProgressMaximum(collected.size());
      for (int i = 0; i < collected.size(); i++) {
         File f = (File)collected.get(i);
         File p = fileSystemView.getParentDirectory(f);
         this.progressDialog.setFileNameText(
               fileSystemView.getSystemDisplayName(f));
         // A file with no parent directory, such as a filesystem root, gets an empty second label.
         if (p != null) {
            String s = "From " + fileSystemView.getSystemDisplayName(p);
            this.progressDialog.setParentText(s);
         } else {
            this.progressDialog.setParentText("");
         }
         this.progressDialog.setProgressValue(i);
         this.progressDialog.repaintPanel();
         // A failed delete marks the run cancelled and throws, leaving later entries and their
         // targets undeleted.
         if (!f.delete()) {
            cancelled = true;
            throw new IOException("Unable to delete " + f);
         }
         // Checked after the delete, so at most the current entry is removed once cancel is
         // requested.
         if (cancelled) {
            break;
         }
         // Each target is collected last within its own subtree and targets are processed in
         // order, so matching the head of the queue means that target is completely gone.
         if (f.equals((File)targets.get(0))) {
            targets.remove(0);
            this.notifyDeleted(f);
         }
      }
      this.closeDialog();
   }

   private void collect(File f) {

      if (cancelled) {
         return;
      }
      if (f.isDirectory()) {
         // Passing false turns off file hiding, so hidden children are collected too.
         File[] files = fileSystemView.getFiles(f, false);
         for (int i = 0; i < files.length; i++) {
            collect(files[i]);
         }
      }
      collected.add(f);
   }

   /**
    * The null check makes repeated calls harmless, for example cancel() followed by a window
    * close.
    */
   private void closeDialog() {
      if (this.progressDialog != null) {
         this.progressDialog.setVisible(false);
         this.progressDialog.dispose();
         this.progressDialog = null;
      }
   }

   /**
    * Inner class, so its button and window handlers can reach the enclosing deleter.
    */
   public class ProgressDialog extends JDialog {

      private JLabel fileNameLabel;
      private JLabel parentLabel;
      private JButton cancelButton;
      private JProgressBar progressBar;
      private JPanel panel;

      public ProgressDialog(Frame frame, boolean modal) {

         super(frame, modal);
         this.buildLayout();

         // Size is read after pack(); a 400x180 dialog over an 800x600 frame at (100,50) lands at
         // (300,260).
         Dimension myDim = this.getSize();
         Dimension frameDim = frame.getSize();
         Point framePos = frame.getLocation();
         this.setLocation(
            (frameDim.width - myDim.width) / 2 + framePos.x,
            (frameDim.height - myDim.height) / 2 + framePos.y
         );
      }   

      private void buildLayout() {

         this.setTitle("Deleting...");
         this.setResizable(false);

         panel = new JPanel();
         // Null layout: every child is placed by setBounds inside the 380x140 panel.
         panel.setLayout(null);
         panel.setPreferredSize(new Dimension(380, 140));
         getContentPane().add(panel, BorderLayout.CENTER);

         fileNameLabel = new JLabel("");
         fileNameLabel.setBounds(15, 60, 350, 15);
         panel.add(fileNameLabel);

         parentLabel = new JLabel("");
         parentLabel.setBounds(15, 80, 350, 15);
         panel.add(parentLabel);

         progressBar = new JProgressBar();
         progressBar.setBounds(15, 100, 250, 14);
         panel.add(progressBar);

         JButton cancelButton = new JButton("Cancel");
         cancelButton.setBounds(280, 100, 75, 25);
         cancelButton.setActionCommand("cancel");
         cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               FileDeleter.this.cancel();
            }
         });
         cancelButton.requestFocus();
         panel.add(cancelButton);
         this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
               // Closing the window only disposes the dialog; unlike Cancel, it does not set the
               // cancelled flag.
               FileDeleter.this.closeDialog();
            }
         });

         this.pack();
      }

      public void repaintPanel() {
         // Paints the panel synchronously over the dialog's preferred-size area instead of
         // queueing a repaint.
         Dimension d = this.getPreferredSize();
         panel.paintImmediately(0, 0, (int)d.getWidth(), (int)d.getHeight());
      }

      public void setProgressMinimum(int min) {
         progressBar.setMinimum(min);
      }

      public void setProgressMaximum(int max) {
         progressBar.setMaximum(max);
      }

      public void setProgressValue(int value) {
         progressBar.setValue(value);
      }

      public void setParentText(String s) {
         parentLabel.setText(s);
      }

      public void setFileNameText(String s) {
         fileNameLabel.setText(s);
      }
   }
}
