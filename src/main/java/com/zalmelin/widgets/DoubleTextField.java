/*
 * A text field for a bounded double, backed by a NumericDocumentDouble that holds the minimum,
 * maximum and current value. setText parses input through the document and, only if the value
 * changed, writes it back while the document's checking is switched off, showing whole numbers
 * without a fractional part. The Up and keypad-plus keys step the value by +1, and Down and
 * keypad-minus by -1, through ValueDelta, which clamps to the document's range and then calls
 * setText.
 */
package com.zalmelin.widgets;

import java.awt.Cursor;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class DoubleTextField extends JTextField
{
    private static final long serialVersionUID = 520L;

    /**
     * Creates a DoubleTextField with the given minimum, maximum and value.
     */
    public DoubleTextField(double min, double max, double val)
    {
        super(new NumericDocumentDouble(min, max), val + "", Label.LEFT);

        this.installKeyboardActions();

        setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
    }

    public double getDoubleValue()
    {
        return ((NumericDocumentDouble) getDocument()).getDoubleValue();
    }

    // Returns the number of value entered 10 10.1 10.11 ... (ie. 10, 100 or 1000)
    public static double getLen(double y)
    {
        double x = 1;

        // Boucle jusqu'a 10, 100 ou 1000d
        while (Math.abs((x * y) - (int) (x * y)) / Math.max(x * y, ((int) y) * x) >= 0.00001)
        {
            x *= 10;
        }

        return x;
    }

    protected void installKeyboardActions()
    {
        // The +1 action is bound to keypad-plus and Up; the -1 action below is bound to
        // keypad-minus and Down, and both apply only while this field has focus.
        ValueDelta keyDown = new ValueDelta(1.0d);

        registerKeyboardAction(keyDown, KeyStroke.getKeyStroke(KeyEvent.VK_ADD, 0), JComponent.WHEN_FOCUSED);
        registerKeyboardAction(keyDown, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), JComponent.WHEN_FOCUSED);

        ValueDelta keyUp = new ValueDelta(-1.0d);

        registerKeyboardAction(keyUp, KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, 0), JComponent.WHEN_FOCUSED);
        registerKeyboardAction(keyUp, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), JComponent.WHEN_FOCUSED);
    }

    public void setMinimum(double min)
    {
        ((NumericDocumentDouble) getDocument()).setMinimum(min);
    }

    /**
     * Sets the value of the field, parsing <code>value</code> to make sure it will be handled as a double (fails
     * otherwise)
     * 
     * @param value
     */
    public void setText(String value)
    {
        NumericDocumentDouble doc = (NumericDocumentDouble) getDocument();

        // Kept so the text is rewritten only when the parsed value differs; a new value equal to
        // the stored one leaves the displayed text as is.
        double old = doc.currentVal;

        try
        {
            double newVal = doc.parse(value);
            doc.currentVal = newVal;
        }
        catch (Exception e)
        {
            // An unparsable value beeps and leaves both the stored value and the text unchanged.
            Toolkit.getDefaultToolkit().beep();

            return;
        }

        if (old != doc.currentVal)
        {
            doc.checkingEnabled = false;

            double newVal = doc.currentVal;

            // Whole values are shown without decimals, e.g. 4.0 becomes "4", while 4.5 stays
            // "4.5".
            if (newVal == Math.floor(newVal))
            {
                super.setText(Integer.toString((int) newVal));
            }
            else
            {
                super.setText(Double.toString(newVal));
            }

            doc.checkingEnabled = true;
        }
    }

    /**
     * Keyboard step action; it reads the range from the document each time, so a later setMinimum
     * takes effect.
     */
    class ValueDelta implements ActionListener
    {
        private double delta;

        public ValueDelta(double d)
        {
            delta = d;
        }

        public void actionPerformed(ActionEvent ae)
        {
            NumericDocumentDouble doc = (NumericDocumentDouble) getDocument();
            double min = doc.min;
            double max = doc.max;
            double localValue = getDoubleValue();
            double toSet;

            if (delta >= 0)
            {
                // Adds in fixed point at six decimal places, e.g. 2.5 + 1 gives 2500000 + 1000000
                // = 3500000, i.e. 3.5; digits beyond the sixth decimal are truncated.
                toSet = ((long) (localValue * 1000000) + (long) (delta * 1000000)) / 1000000d;
            }
            else
            {
                toSet = ((long) (localValue * 1000000) - (long) (-delta * 1000000)) / 1000000d;
            }

            // Clamps to the document's range, so stepping past a bound stops at that bound.
            if (toSet < min)
            {
                toSet = min;
            }
            else if (toSet > max)
            {
                toSet = max;
            }

            if (toSet == Math.floor(toSet))
            {
                setText(Integer.toString((int) toSet));
            }
            else
            {
                setText(Double.toString(toSet));
            }
        }
    } // end class ValueDelta
}
