/*
 * Window listener that runs the given action when a window is closing. If the action is null, it
 * exits the JVM with status 0.
 */
package com.zalmelin.client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public final class Closer extends WindowAdapter
{
    private final Runnable action;

    private Closer()
    {
        super();
        action=null;
    }

    public Closer(Runnable anAction)
    {
        super();
        action=anAction;
    }

    public void windowClosing(WindowEvent e)
    {
        if (null!=action) 
        {
            action.run();
        }
        else 
        {
            System.exit(0);
        }
    }

}
