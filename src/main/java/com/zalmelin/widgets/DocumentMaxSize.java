package com.zalmelin.widgets;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class DocumentMaxSize extends PlainDocument
{
    private static final long serialVersionUID = 520L;
    private final int nbCarac;

    // Limits the number of characters we can type in the text field
    // to a certain maximum (nbCarac).
    public DocumentMaxSize(int nbCarac)
    {
        super();
        this.nbCarac = nbCarac;
    }

    /**
     * An insertion that would exceed the maximum replaces the whole content with the merged text
     * cut to nbCarac characters, then beeps. With max 5, inserting "xyz" at 2 into "abcd" gives
     * "abxyzcd", kept as "abxyz". Null text is ignored. Failures beep instead of throwing.
     */
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
    {
        if (str == null)
        {
            return;
        }

        String newValue;

        // lets check if the textfield has already content
        // if not then it will be just an append
        if (0 == getLength())
        {
            newValue = str;
        }
        else
        {
            StringBuffer currentContent = new StringBuffer(getText(0, getLength()));
            // lets insert the actual string by taking into account the cursor
            // position
            currentContent.insert(offs, str);
            newValue = currentContent.toString();
        }
        try
        {
            if (newValue.length() > nbCarac)
            {
                // delete the complete existing content
                remove(0, getLength());
                // now fill in the new string, but chop off at max. chars
                super.insertString(0, newValue.substring(0, nbCarac), a);
                Toolkit.getDefaultToolkit().beep(); // make some noise
            }
            else
            {
                super.insertString(offs, str, a);
            }
        }
        catch (Throwable e)
        {
            Toolkit.getDefaultToolkit().beep();
        }
    }
}
