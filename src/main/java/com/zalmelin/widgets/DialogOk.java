/*
 * A JDialog that hides and disposes itself when it receives an action whose command equals "Ok" in
 * any letter case; other commands, null commands and null events are ignored, so it closes only
 * when it is registered on a source that fires that command.
 */
package com.zalmelin.widgets;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

public final class DialogOk extends JDialog implements ActionListener
{
    private static final long serialVersionUID = 520L;

    public DialogOk(Frame frame, String title, boolean modal)
    {
        super(frame, title, modal);
    }

    public void actionPerformed(ActionEvent e)
    {
        if (null != e)
        {
            String actionCommand = e.getActionCommand();
            if ((null != actionCommand) && (actionCommand.equalsIgnoreCase("Ok")))
            {
                this.setVisible(false);
                this.dispose();
            }
        }
    }
}
