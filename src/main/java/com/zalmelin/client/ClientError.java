/*
 * Shows one error as a dialog parented to the client. It is a Runnable so it can be queued on the
 * event thread. The type checks run in order and the first match wins. Login errors get warning
 * dialogs with fixed keywords, the two file errors get error dialogs, any other RuntimeException
 * shows its own message, and everything else is worded by ErrorParser.
 */
package com.zalmelin.client;

import com.zalmelin.errors.InvalidFileNoInterDays;
import com.zalmelin.errors.InvalidFileNoSites;
import com.zalmelin.errors.InvalidLogin;
import com.zalmelin.errors.InvalidLoginPermission;
import com.zalmelin.gui.ErrorParser;
import com.zalmelin.widgets.Context;

import javax.swing.JOptionPane;

public final class ClientError implements Runnable
{
    private final Client client;
    private final Throwable error;

    public ClientError(Client aClient,Throwable t)
    {
        super();
        client=aClient;
        error=t;
    }

    public void run()
    {
        // The specific error types are tested before the RuntimeException branch. Any of them that
        // is itself a RuntimeException would otherwise be shown with its raw message.
        if (error instanceof InvalidLogin) 
        {
            JOptionPane.showMessageDialog(client,Context.getContext().get("MsgInvalidLogin"),Context.getContext().get("MsgWarning"),JOptionPane.WARNING_MESSAGE);
        }
        else if (error instanceof InvalidLoginPermission)
        {
        	JOptionPane.showMessageDialog(client,Context.getContext().get("haveNotPermission"),Context.getContext().get("MsgWarning"),JOptionPane.WARNING_MESSAGE);
        }
        else if (error instanceof InvalidFileNoInterDays)
        {
        	JOptionPane.showMessageDialog(client, 
                    new ErrorParser(client,error).getMessage(),
                    Context.getContext().get("RuntimeError"),    
                    JOptionPane.ERROR_MESSAGE);
        }
        else if (error instanceof InvalidFileNoSites)
        {
            // This error carries its own keyword, and the dialog text is that keyword looked up in
            // Context.
            String x=Context.getContext().get(((InvalidFileNoSites)error).getMsg());
            JOptionPane.showMessageDialog(client, 
                                          x,
                                          Context.getContext().get("RuntimeError"),    
                                          JOptionPane.ERROR_MESSAGE);
            
        }
        else if (error instanceof RuntimeException) 
        {
            RuntimeException e=(RuntimeException) error;
            // The exception's own message is shown without any Context lookup.
            JOptionPane.showMessageDialog(client,e.getMessage(),Context.getContext().get("RuntimeError"),JOptionPane.ERROR_MESSAGE);
        }
        else 
        {
            JOptionPane.showMessageDialog(client,
                    new ErrorParser(client,error).getMessage(),
                    Context.getContext().get("RuntimeError"),    
                    JOptionPane.ERROR_MESSAGE);
        }
    }

}
