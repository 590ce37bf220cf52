/*
 * Text field whose tooltip is its own current text; both constructors register it with the shared
 * ToolTipManager, which then asks getToolTipText each time.
 */
package com.zalmelin.widgets;

import javax.swing.JTextField;
import javax.swing.ToolTipManager;

public final class TipTextField extends JTextField
{
    private static final long serialVersionUID = 520L;

    public TipTextField()
    {
        super();
        // rend le tooltip disponible
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    public TipTextField(String text)
    {
        super(text);
        // rend le tooltip disponible
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    @Override
    public String getToolTipText()
    {
        String result = null;
        String text = getText();
        // Null text and empty text both give null, so an empty field shows no tooltip.
        if (null != text && 0 != text.length())
            result = text;
        return result;
    }
}
