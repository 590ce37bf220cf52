/*
 * Change listener whose stateChanged does nothing, so every tab change is ignored.
 */
package com.zalmelin.widgets;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TabPaneChangeAdapter implements ChangeListener
{
    @Override
    public void stateChanged(ChangeEvent e)
    {
    }
}
