/*
 * A horizontal panel holding an hour IntegerTextField, a colon label and a minute
 * IntegerTextField, in that order. Each field is created once by its lazy getter, which initialize
 * calls when the constructor runs.
 */
package com.zalmelin.widgets;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings(value = { "SE_BAD_FIELD" })
public final class FieldHour extends JPanel
{
    private static final long serialVersionUID = 520L;
    private IntegerTextField fieldHour;
    private IntegerTextField fieldMinutes;

    public FieldHour()
    {
        initialize();
    }

    private IntegerTextField getFieldHour()
    {
        if (null == fieldHour)
        {
            // Built with arguments 0, 24, 0; the minute field below uses 0, 55, 0.
            fieldHour = new IntegerTextField(0, 24, 0);
        }

        return fieldHour;
    }

    private IntegerTextField getFieldMinutes()
    {
        if (null == fieldMinutes)
        {
            fieldMinutes = new IntegerTextField(0, 55, 0);
        }

        return fieldMinutes;
    }

    private JLabel getLabelSeparator()
    {
        // Returns a new label on each call; initialize calls it once.
        return new JLabel(":");
    }

    private void initialize()
    {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(getFieldHour());
        add(getLabelSeparator());
        add(getFieldMinutes());
    }
}
