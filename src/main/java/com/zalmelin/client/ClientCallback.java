/*
 * Receives callbacks from the server over RMI. The constructor exports this object so the server
 * can call it, and delete unexports it. Most callbacks copy their arguments into a Runnable queued
 * with SwingUtilities.invokeLater. The remote thread then returns at once, and desktop windows and
 * dialogs are touched only on the event dispatch thread. The refresh and select callbacks address
 * desktop windows by fixed names. showInputDialog is the one callback that keeps the remote caller
 * waiting until the dialog task finishes.
 */
package com.zalmelin.client;

import com.zalmelin.clientmanager.ConflictShower;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.clientmanager.UrlManager;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.gui.CustomDialog;
import com.zalmelin.javaengine.InfoConflictGroup;
import com.zalmelin.misc.HttpUrlParam;
import com.zalmelin.panels.PanelConflicts;
import com.zalmelin.panels.PanelEt;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.properties.ServerProperty;
import com.zalmelin.proxy.ListCourseInfo;
import com.zalmelin.proxy.ListEntityInfo;
import com.zalmelin.proxy.ListEtEventInfo;
import com.zalmelin.proxy.ListLinkInfo;
import com.zalmelin.server.Notifiable;
import com.zalmelin.server.RemoteSelect;
import com.zalmelin.struct.Project;
import com.zalmelin.widgets.Context;
import com.zalmelin.workflow.MessageEvent;
import com.zalmelin.workflow.MessageListener;

import java.awt.BorderLayout;
import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class ClientCallback implements Notifiable, RemoteSelect, MessageListener
{
    //=========================================================================
    // Members
    //=========================================================================

    private final Client client;

    public static final char NAME_SEPARATOR='$';

    //=========================================================================
    // Constructor
    //=========================================================================

    public ClientCallback(Client client) throws RemoteException
    {
        super();
        this.client=client;
        // Port 0 lets RMI choose any free port. From here on, the server can reach this object
        // until delete unexports it.
        UnicastRemoteObject.exportObject(this,0);
    }

    //=========================================================================
    // Public methods
    //=========================================================================

    public void delete() 
    {
        try 
        {
            // A force value of true unexports the object even while remote calls are still
            // running. Any failure is ignored so the caller's teardown continues.
            UnicastRemoteObject.unexportObject(this,true);
        }
        catch (Throwable ignored) 
        {
        }
    }

    //=========================================================================
    // Protected methods
    //=========================================================================

    protected Client getClient()
    {
        return client;
    }

    //=========================================================================
    // Implementation of Notifiable and RemoteSelect
    //=========================================================================

    public void ping()
    {
    }

    public void notifySettingsChange(int[] ids,int[] events,String[] fields,String[] values,String[] oldDurations,int identifierId)
    {
        // This runs on the RMI thread, not the event thread. The arguments go unchanged to the
        // shared RMICache.
        RMICache.getInstance().notifySettingsChange(ids,events,fields,values,oldDurations,identifierId);
    }

    public void showMessage(final String aMessage)
    {
        final ClientCallback callBack=this;

        SwingUtilities.invokeLater(
                new Runnable() 
                {
                    public void run() 
                    {
                        // The server's text is shown as given, under the localized server-message
                        // title.
                        CustomDialog.ask(
                                callBack.getClient(),
                                JOptionPane.INFORMATION_MESSAGE,
                                aMessage,
                                Context.getContext().get("MsgMessageFromServer"),
                            null);
                    }
                });
    }
    
    public void showAlert(final String aMessage)
    {
        final ClientCallback callBack=this;

        SwingUtilities.invokeLater(
                new Runnable() 
                {
                    public void run() 
                    {
                        // Unlike showMessage, the argument here is a keyword that is looked up in
                        // Context, and the dialog gets no title.
                        CustomDialog.ask(
                                callBack.getClient(),
                                JOptionPane.INFORMATION_MESSAGE,
                                Context.getContext().get(aMessage),
                                null,
                            null);
                    }
                });
    }

    public void kick()
    {
        final ClientCallback callBack=this;

        SwingUtilities.invokeLater(
                new Runnable() 
                {
                    public void run() 
                    {
                        // The server ends this client's session by making it log off, with the
                        // same false argument that showMessageAndQuit uses.
                        callBack.getClient().logoff(false);
                    }
                });
    }

    public void refreshActivities()
    {
        final ClientCallback callBack=this;

        SwingUtilities.invokeLater(
                new Runnable() 
                {
                    public void run() 
                    {
                        // Only a visible courses window is fully updated; a hidden one is left as
                        // it is. refreshResources and refreshPlanning follow the same pattern for
                        // their own windows.
                        if (callBack.getClient().getDesktop().isVisible("PANEL_COURSES")) 
                        {
                            callBack.getClient().getDesktop().getWindow("PANEL_COURSES").getContent().fullUpdate();
                        }
                    }
                });
    }

    public void refreshResources()
    {
        final ClientCallback callBack=this;

        SwingUtilities.invokeLater(
                new Runnable() 
                {
                    public void run() 
                    {
                        if (callBack.getClient().getDesktop().isVisible("PANEL_RESOURCES")) 
                        {
                            callBack.getClient().getDesktop().getWindow("PANEL_RESOURCES").getContent().fullUpdate();
                        }
                    }
                });
    }

    public void refreshPlanning()
    {
        final ClientCallback callBack=this;

        SwingUtilities.invokeLater(
                new Runnable() 
                {
                    public void run() 
                    {
                        if (callBack.getClient().getDesktop().isVisible("PANEL_ET")) 
                        {
                            callBack.getClient().getDesktop().getWindow("PANEL_ET").getContent().fullUpdate();
                        }
                    }
                });
    }
    
    
    public void selectActivity(final ListCourseInfo aList)
    {
        final ClientCallback callBack=this;

        SwingUtilities.invokeLater(
                new Runnable() 
                {
                    public void run() 
                    {
                        // The desktop's showWindow receives the courses window name together with
                        // the list to select.
                        callBack.getClient().getDesktop().showWindow("PANEL_COURSES",aList);
                    }
                });
    }

    public void selectParticipant(final ListEntityInfo aList)
    {
        final ClientCallback callBack=this;

        SwingUtilities.invokeLater(
                new Runnable() 
                {
                    public void run() 
                    {
                        callBack.getClient().getDesktop().showWindow("PANEL_RESOURCES",aList);
                    }
                });
    }
    
    public void selectPlanning(final ListEntityInfo aList)
    {
        final ClientCallback callBack=this;

        SwingUtilities.invokeLater(
                new Runnable() 
                {
                    public void run() 
                    {
                        callBack.getClient().getDesktop().showWindow("PANEL_ET",aList);
                    }
                });
    }

    public void selectPlanning(final ListEntityInfo aList, final int[] aWeeks, final int[] aDays)
    {
        final ClientCallback callBack=this;

        SwingUtilities.invokeLater(
                new Runnable() 
                {
                    public void run() 
                    {
                        // The planning window is shown first. Its content is then cast to PanelEt
                        // and given the weeks and days. That extra selection is skipped if either
                        // array is null, and the cast throws if the content is not a PanelEt.
                        callBack.getClient().getDesktop().showWindow("PANEL_ET",aList);
                        if (null != aWeeks && null != aDays) 
                        {
                            ((PanelEt)callBack.getClient().getDesktop().getWindow("PANEL_ET").getContent()).selectPiano(aWeeks,aDays);
                        }
                    }
                });
    }
    
    public void selectLink(final ListLinkInfo aList)
    {
        final ClientCallback callBack=this;

        SwingUtilities.invokeLater(
                new Runnable() 
                {
                    public void run() 
                    {
                        // 64: links mode of the courses panel
                        callBack.getClient().getDesktop().showWindow("PANEL_COURSES",aList,64);
                    }
                });
    }

    public void openProject(final Project aProject)
    {
        final ClientCallback callBack=this;

        SwingUtilities.invokeLater(
                new Runnable() 
                {
                    public void run() 
                    {
                        callBack.getClient().openProject(aProject);
                    }
                });
    }
    
    public void selectEvents(final ListEtEventInfo aList)
    {
        final ClientCallback callBack=this;

        SwingUtilities.invokeLater(
                new Runnable() 
                {
                    public void run() 
                    {
                        // Event lists go to the planning window through the same showWindow call
                        // that selectPlanning uses.
                        callBack.getClient().getDesktop().showWindow("PANEL_ET",aList);
                    }
                });
    }

    //=========================================================================
    // Implementation of MessageListener
    //=========================================================================

    public void messageReceived(MessageEvent event)
    {
        // Unlike the server callbacks, this is handed to the client directly on the calling
        // thread.
        getClient().messageReceived(event);
    }

    
    public void showMessageAndQuit(final String aMessage)
    {
        final ClientCallback callBack=this;

        SwingUtilities.invokeLater(
                new Runnable() 
                {
                    public void run() 
                    {
                        // Inside one queued task, the message dialog is called first and logoff
                        // runs only after it returns.
                        CustomDialog.ask(
                                callBack.getClient(),
                                JOptionPane.INFORMATION_MESSAGE,
                                aMessage,
                                Context.getContext().get("MsgMessageFromServer"),null);

                        callBack.getClient().logoff(false);
                    }
                });
    }

    public final void showConflicts(InfoConflictGroup aGroup,final boolean newInfo,final boolean showPanel)
    {
        // The panel lookup, the property read and the ConflictShower are all done on the calling
        // thread. Only displaying the conflicts, and opening the conflicts window when showPanel
        // is true, is queued on the event thread.
        final PanelConflicts pc=(PanelConflicts)getClient().getDesktop().getWindow("PANEL_CONFLICTS").getContent();

        // The flag is read on every call, so a change to SHOW_CONFLICT_BOX takes effect with the
        // next conflicts sent.
        boolean doShowConflictBox = ClientProperties.getInstance().getBoolean(ClientProperty.SHOW_CONFLICT_BOX);
        
        final ConflictShower jeToLeShow=new ConflictShower(null, aGroup, pc.getConflictsField(), doShowConflictBox);
        
        // show the conflict windows using the Swing AWT Dispatch Thread
        SwingUtilities.invokeLater(
                new Runnable() 
                {
                    public void run() 
                    {
                        jeToLeShow.showConflicts(false,newInfo);

                        if (showPanel) 
                        {
                            getClient().getDesktop().showWindow("PANEL_CONFLICTS");
                        }
                    }
                });
    };

             
    
    public final void openBrowser(final String anUrl,final String aParam)
    {
        SwingUtilities.invokeLater(
                new Runnable() 
                {
                    public void run() 
                    {
                        String url=anUrl;

                        // The current milliseconds are appended so that each request differs. For
                        // example, aParam "id=5" becomes "id=5&time=" followed by the clock value.
                        // A null aParam is appended as the text "null".
                        StringBuffer complement=new StringBuffer();

                        complement.append(aParam);
                        complement.append("&time=");
                        complement.append(System.currentTimeMillis());

                        // This test also matches "https". Any other URL is treated as relative and
                        // gets the configured web-server address in front of it.
                        if (!url.startsWith("http")) 
                        {
                            url=ConfigManager.getInstance().getProperty(ServerProperty.WEB_SERVER)+url;
                        }

                        HttpUrlParam hpu=new HttpUrlParam(
                                url,
                                complement.toString());

                        try 
                        {
                            // The URL and parameters read back from HttpUrlParam are joined with
                            // "?". An IOException from opening the browser is caught and not
                            // reported.
                            UrlManager.getInstance().openBrowser(hpu.getUrl()+"?"+hpu.getParameters());
                        }
                        catch (IOException e) 
                        {
                        }
                    }
                });
    }
    
    /**
     * This call keeps the RMI thread waiting. The dialog is built and shown on the event thread
     * while this thread polls a flag. When showDialog returns, its result goes into ok and stop is
     * set. The typed text is returned only if ok is true; otherwise the method returns null.
     */
    @Override
	public String showInputDialog(final String message,final int timeout) throws RemoteException 
    {
    	final CustomDialog customDialog = new CustomDialog();
    	final JTextArea text = new JTextArea();
    	// Atomic flags carry the dialog result and the finished state from the event thread to the
    	// waiting RMI thread.
    	final AtomicBoolean stop = new AtomicBoolean(false);
    	final AtomicBoolean ok = new AtomicBoolean(false);
    	
    	//Check to see when dialog is accepted by the user
		SwingUtilities.invokeLater(new Runnable() 
		{
			public void run() 
			{
				JPanel dialogContent = new JPanel(new BorderLayout());
				dialogContent.add(new JLabel(message),BorderLayout.NORTH);
				dialogContent.add(text,BorderLayout.CENTER);

				boolean ret = customDialog.showDialog(getClient(), 
						dialogContent,
						"Input Dialog");
				ok.set(ret);
				stop.set(true);
			}
		});

    	//Make sure that the dialog doesn't stay indefinitly.
    	long expiration = System.currentTimeMillis()+timeout;
    	// timeout is in milliseconds counted from now, and it is checked only once per second. For
    	// example, with 5000 the first check past the deadline comes roughly 5 to 6 seconds after
    	// the call. From then on, setState(false) is applied on every poll. The loop itself ends
    	// only when the dialog task sets stop.
    	while(!stop.get())
    	{
			// An interrupt is swallowed, so the thread keeps polling.
			try {Thread.sleep(1000);}catch (InterruptedException e) {}
    		if(System.currentTimeMillis()>=expiration)
    		{  
    			customDialog.setState(false);
    		}
    	}
		// The text is read on this thread only after the dialog task has finished.
		return (ok.get())?text.getText():null;
	}
}
