package com.zalmelin.widgets;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * A text field that holds only integers within a range, stepped by the up and down arrow keys.
 * Every method casts its document to NumericDocument, so the document must stay of that type.
 */
public class IntegerTextField extends JTextField
{
    private static final long serialVersionUID=520;

    public IntegerTextField(final int min,final int max,final int defaultValue)
    {
        setDocument(new NumericDocument(this,min,max));

        /* Display the default value */
        setText(Integer.toString(defaultValue));

        /* Install hooks to increment/decrement numbers */
        installKeyboardActions();

        setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
    }

    public void setMaximumValue(final int max)
    {
        NumericDocument doc=(NumericDocument)getDocument();
        int min=doc.getMinimumValue();
        String text=getText();

        // Changing the maximum means replacing the document, which keeps the minimum. If the old
        // text is rejected by the new document, setText beeps and the text is not restored.
        setDocument(new NumericDocument(this,min,max));
        setText(text);
    }

    public int getIntegerValue()
    {
        NumericDocument doc=(NumericDocument)getDocument();
        return doc.getIntegerValue();
    }

    protected void installKeyboardActions()
    {
        // The arrow keys act only while this field has focus.
        registerKeyboardAction(new ValueDelta(+1),KeyStroke.getKeyStroke(KeyEvent.VK_UP,0),JComponent.WHEN_FOCUSED);
        registerKeyboardAction(new ValueDelta(-1),KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,0),JComponent.WHEN_FOCUSED);
    }

    public void setText(String s)
    {
        /* This prevents us from ever getting into an illegal state.
         * If s is a bad value, parsing fails, we beep
         * and do not call super.setText().
         */
        NumericDocument doc=(NumericDocument)getDocument();

        try
        {
            // The parsed value is stored before the text is shown. On failure the method returns
            // early, so both the stored value and the visible text stay as they were.
            doc.currentVal=doc.parse(s);
        }
        catch (Exception e)
        {
            Toolkit.getDefaultToolkit().beep();
            return;
        }

        super.setText(s);
    }

    public boolean isCorrectValue()
    {
        NumericDocument doc=(NumericDocument)getDocument();

        return doc.isCorrectValue();
    }

    /**
     * An action that increments the field by a specified amount. This class will be used for both up and down movements.
     */
    class ValueDelta implements ActionListener
    {
        private int delta;

        public ValueDelta(final int i)
        {
            delta=i;
        }

        public void actionPerformed(final ActionEvent e)
        {
            NumericDocument doc=(NumericDocument)getDocument();
            int min=doc.getMinimumValue();
            int max=doc.getMaximumValue();

            // The stepped value is clamped to the document's range. Example: max 10, value 10, up
            // arrow gives 11, then 10.
            int val=getIntegerValue();
            val+=delta;
            if (val<min)
            {
                val=min;
            }
            else
            {
                if (val>max)
                {
                    val=max;
                }
            }

            setText(String.valueOf(val));
        }
    }
}
