/*
 * Swing table cell editor that edits each cell as text in one reused text field, starting on a
 * single click and returning the trimmed text.
 */
package com.valtanor.ui.table;

import java.awt.Component;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.JTextField;

public class TextEditor extends DefaultCellEditor {
   private static final long serialVersionUID = 402229026781557918L;
   /**
    * One field serves every cell, so each edit overwrites the previous cell's text.
    */
   private JTextField field = new JTextField();


   public TextEditor()
   {
      super(new JCheckBox()); // Never used
      setClickCountToStart(1);
      field.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
   }


   /**
    * Both arguments are ignored, so this behaves like the no-argument constructor.
    */
   public TextEditor(AbstractTable jtbl, Properties properties)
   {
      this();
   }


   /**
    * For example, "  ab " comes back as "ab".
    */
   public Object getCellEditorValue()
   {
      // Return the edited text, trimmed
      return field.getText().trim();
   }


   public Component getTableCellEditorComponent(JTable jtbl, Object value,
      boolean isSelected, int row, int column)
   {
      // Return the text field for this cell
      field.setFont(jtbl.getFont());
      String val = value == null ? null : value.toString();

      // A null cell value is shown as an empty field rather than stale text.
      if (val == null) {
         val = "";
      }

      field.setText(val);

      return field;
   }
}
