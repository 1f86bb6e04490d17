package com.valtanor.ui.table;

import info.clearthought.layout.TableLayout;

import com.mirezo.ui.Glyph;
import com.mirezo.ui.GlyphLibrary;
import com.mirezo.ui.SizedButton;
import com.valtanor.ui.imageloader.ImageThumbnailLoader;
import com.valtanor.ui.imageloader.ThumbnailView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileSystemView;

/**
 * Cell editor that lists the plain files of one directory in a modal dialog and stores the picked
 * file's name. The directory is read once, from the table context under DIRECTORY.
 */
public class SingleDirFilePickEditor extends DefaultCellEditor {
   private JButton      jbChoose = new JButton();
   private FilePickDialog dlg;
   private String       result = "";
   private File         dir;
   private Vector       filesV = new Vector();
   public static String DIRECTORY = "IMAGE_DIR";
   private AbstractTable jtbl;
   private ThumbnailView thumbPanel;


   public SingleDirFilePickEditor(AbstractTable jtbl, Properties properties)
   {
      super(new JCheckBox()); // Never used
      this.jtbl = jtbl;
      dir = (File)this.jtbl.contextGet(DIRECTORY);
      setClickCountToStart(1);
      jbChoose.setBorderPainted(false);
      jbChoose.setFocusPainted(false);
      jbChoose.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ae)
         { // Called when the button is pressed
            if (dlg == null) {
               dlg = new FilePickDialog(SwingUtilities.getWindowAncestor(jtbl));
            }

            filesV = new Vector();
            filesV.addElement("<none>");
            File[] files = dir.listFiles();

            for (int i = 0; i < files.length; i++) {
               if (files[i].isFile()) { //i.e. Not a directory
                  filesV.addElement(files[i]);
               }
            }

            // result still holds the cell's current name, so the matching file is preselected.
            dlg.setSelectedFile(new File(dir, result));
            // The dialog is modal, so this blocks until OK or Cancel hides it. Only then is result
            // final for fireEditingStopped.
            dlg.show();
            fireEditingStopped();
         }
      });
      jbChoose.setBackground(jtbl.getBackground());
      jbChoose.setForeground(jtbl.getForeground());
      jbChoose.setHorizontalAlignment(SwingConstants.LEFT);
      jbChoose.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
   }


   public Object getCellEditorValue()
   {
      if (result.equals("<none>")) {
         return "none";
      }
      else {
         return result;
      }
   }


   public Component getTableCellEditorComponent(JTable jtbl0, Object value,
      boolean isSelected, int row, int column)
   {
      // Remember the current value so the dialog can preselect it. Cancel then leaves it
      // unchanged.
      result = value.toString();
      jbChoose.setText(result);

      return jbChoose;
   }


   class FilePickDialog extends JDialog
   {
      private Window       parent;

      private JList        list;

      private ActionListener listener = new ActionListener() {
         public void actionPerformed(ActionEvent ae) {
            // Only the "OK" command updates result. Any other command keeps the previous value.
            if (ae.getActionCommand().equals("OK")) {
               Object o = list.getSelectedValue();

               if (o instanceof File) {
                  result = ((File)o).getName();
               }
               else {
                  result = o.toString();
               }
            }

            FilePickDialog.this.setVisible(false);
         }
      };
      private ListSelectionListener selectionListener = new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent evt) {

            // Skip intermediate events while the selection is still moving, so the thumbnail loads
            // once per final choice.
            if (evt.getValueIsAdjusting()) {
               return;
            }

            Object o = list.getSelectedValue();

            if (o instanceof File) {
               thumbPanel.loadImage(new ImageThumbnailLoader((File) o));
            }
            else {
               thumbPanel.clearBuffer();
            }
         }
      };


      FilePickDialog(Window parent)
      {
         super((JFrame) parent, "Select a file", true);

         this.parent = parent;
         getContentPane().setLayout(new BorderLayout());

         JLabel label = new JLabel(dir.getAbsolutePath());
         label.setIcon(GlyphLibrary.getInstance().getGlyph("open").getIcon(Glyph.SMALL_SIZE, Glyph.NORMAL_SUFFIX));
         label.setBorder(BorderFactory.createEmptyBorder(8, 5, 8, 5));
         getContentPane().add(label, BorderLayout.NORTH);
         // This first model is replaced by setSelectedFile before every showing.
         list = new JList(filesV);
         list.addListSelectionListener(selectionListener);
         list.setCellRenderer(new ListRenderer());

         JScrollPane scp = new JScrollPane(list);
         scp.setPreferredSize(new Dimension(250, 200));
         getContentPane().add(scp, BorderLayout.CENTER);

         // Column and row sizes for the button panel layout
         double size[][] = {
            { 5, -2.0, 5 },
            {
               -2.0,
               -1.0,
               -2.0,
               5,
               -2.0,
               5 } };
         // In TableLayout, -2.0 is preferred size and -1.0 fills the leftover space. Rows:
         // thumbnail, stretch, OK, gap, Cancel, gap.
         JPanel p = new JPanel(new TableLayout(size));
         SizedButton cancelButton = new SizedButton("OK", 70);
         SizedButton closeButton = new SizedButton("Cancel", 70);
         thumbPanel = new ThumbnailView();
         thumbPanel.setPreferredSize(new Dimension(180, 135));
         thumbPanel.setForceScale(false);
         thumbPanel.setBorder(BorderFactory.createEtchedBorder());
         p.add(thumbPanel, "1, 0");
         p.add(cancelButton, "1, 2, c, c");
         p.add(closeButton, "1, 4, c, c");

         closeButton.addActionListener(listener);
         cancelButton.addActionListener(listener);

         getContentPane().add(p, BorderLayout.EAST);
         getContentPane().add(new JLabel(" "), BorderLayout.SOUTH);

         pack();
         // Keeps the dialog from being resized below its packed preferred size.
         addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
               JDialog d = (JDialog)e.getSource();
               Dimension p = d.getPreferredSize();

                if (d.getWidth() < p.getWidth() || d.getHeight() < p.getHeight()) { d.setSize((int) p.getWidth(), (int) p.getHeight()); }
            }
         });
      }


      void setSelectedFile(File file)
      { // Tell the dialog which file is selected
         // filesV is a new Vector after each button press, so the list model must be swapped in
         // here.
         list.setListData(filesV);
         list.setSelectedValue(file, true);

         if (list.getSelectedIndex() == -1) {
            list.setSelectedIndex(0);
            list.ensureIndexIsVisible(0);
         }
      }


      public void show()
      { // Override show method to center dialog over parent
         Dimension ds = getSize();
         Dimension ps = parent.getSize();
         Point pl = parent.getLocation();
         // Centres on the parent. With an 800x600 parent at (100,50) and a 430x250 dialog: x =
         // (800-430)/2+100 = 285, y = (600-250)/2+50 = 225.
         setLocation((ps.width - ds.width) / 2 + pl.x, (ps.height - ds.height) / 2 + pl.y);
         super.show();
      }


      class ListRenderer extends JLabel implements ListCellRenderer
      {
         FileSystemView fsv = FileSystemView.getFileSystemView();


         ListRenderer()
         {
            setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            setOpaque(true);
            setHorizontalAlignment(LEFT);
            setVerticalAlignment(CENTER);
         }


         public Component getListCellRendererComponent(JList jList, Object value,
            int index, boolean isSelected, boolean cellHasFocus)
         {
            // Set the coloured text. We must have a value
            if (isSelected) {
               setBackground(jList.getSelectionBackground());
               setForeground(jList.getSelectionForeground());
            }
            else {
               setBackground(jList.getBackground());
               setForeground(jList.getForeground());
            }

            // Files show only their name, not the full path.
            if (value instanceof File) {
               setText(((File)value).getName());
            }
            else {
               setText(value.toString());
            }

            // Lookup the icon. We might not have a value
            if (value instanceof File) {
               setIcon(fsv.getSystemIcon((File)value));
            }
            else {
               setIcon(GlyphLibrary.getInstance().getGlyph("delete").getIcon(Glyph.SMALL_SIZE, Glyph.NORMAL_SUFFIX));
            }

            return this;
         }
      }
   }
}
