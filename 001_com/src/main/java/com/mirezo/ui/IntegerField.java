/*
 * Restricts a text field to integer input by installing a filtering document as its model. The
 * document reads the field's allowNegative and maxLength settings on every insert, and getIntValue
 * parses the resulting text.
 */
package com.mirezo.ui;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Text field that accepts only digits, optionally with a leading minus sign.
 */
public class IntegerField extends JTextField {

    private boolean allowNegative = false;
    
    private int maxLength = 0;	// when zero ignore length checking
    

    protected Document createDefaultModel() {
        return new DigitsDocument();
    }

    public boolean isAllowNegative() {
		return allowNegative;
	}

	public void setAllowNegative(boolean allowNegative) {
		this.allowNegative = allowNegative;
	}
	
	

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public int getIntValue() {
    	try {
    		// Returns 0 when parsing fails, for example for empty text, a lone "-", or a value
    		// beyond the int range.
    		return Integer.parseInt(this.getText());
    	} catch (Exception num) {
    		return 0;
    	}
    }

    /**
     * Document class for defining the digit fields
     *
     */
    protected class DigitsDocument extends PlainDocument {

        public void insertString(int offs,
        		String str,
        		AttributeSet a)
        throws BadLocationException {

            char[] source = str.toCharArray();
            char[] result = new char[source.length];
            int j = 0;
            
            // The limit is checked against the length before the insert, so a full field rejects
            // the whole insert with one beep.
            if(maxLength > 0 && this.getLength() >= maxLength){
                Toolkit.getDefaultToolkit().beep();
            	return;
            }

            for (int i = 0; i < result.length; i++) {
                // Keeps digits, plus a minus only as the first inserted character when
                // allowNegative is on. For example, pasting "a1-2" with negatives off inserts "12"
                // and beeps twice.
                if (Character.isDigit(source[i]) || (i == 0 && allowNegative && source[i] == '-')) {
                    result[j++] = source[i];
                } else {
                    Toolkit.getDefaultToolkit().beep();
                }
            }
            super.insertString(offs, new String(result, 0, j), a);
        }
    }
    
    
}
