/*
 * Declares one accessor through which an implementor returns the JComponent it designates as its
 * default.
 */
package com.zalmelin.widgets;

import javax.swing.JComponent;

public interface FocusManageable
{
    JComponent getDefaultComponent();
}
