package com.mirezo.ui;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Text field that accepts only characters that are safe in an id, which is
 * used in file and folder names: ASCII letters, digits, '_' and '-'.
 */
public class AlbumIdField extends JTextField {

    protected Document createDefaultModel() {
        return new IdDocument();
    }

    /**
     * Document class for defining the id fields
     *
     */
    protected class IdDocument extends PlainDocument {

        public void insertString(int offs,
        		String str,
        		AttributeSet a)
        throws BadLocationException {

            if (str == null) {
                return;
            }
            char[] source = str.toCharArray();
            char[] result = new char[source.length];
            int j = 0;

            for (int i = 0; i < result.length; i++) {
                char c = source[i];
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                        || c == '_' || c == '-') {
                    result[j++] = c;
                } else {
                    Toolkit.getDefaultToolkit().beep();
                }
            }
            super.insertString(offs, new String(result, 0, j), a);
        }
    }
}
