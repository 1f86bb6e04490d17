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
        return new PlainDocument() {
            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                String id = str.replaceAll("[^A-Za-z0-9_-]", "");
                if (id.length() < str.length()) {
                    Toolkit.getDefaultToolkit().beep();
                }
                super.insertString(offs, id, a);
            }
        };
    }
}
