package com.zalmelin.enginegui;

import com.zalmelin.engine.PauseListener;
import com.zalmelin.thread.Command;
import com.zalmelin.thread.ThreadPool;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Class defining <tt>PauseListener</tt> interface
 */

public class PauseListenerImpl implements PauseListener {

    /**
     * <tt>Command</tt> executed when pause event is received
     */
    private final Command pauseCommand;
    /**
     * <tt>Command</tt> executed when resume event is received
     */
    private final Command resumeCommand;
    /**
     * <tt>Command</tt> executed when refresh event is received
     */
    private final Command refreshCommand;

    /**
     * Constructor
     *
     * @param pause   <tt>Command</tt> executed when solving is paused
     * @param resume  <tt>Command</tt> executed when solving is resumed
     * @param refresh <tt>Command</tt> executed when solving is refreshed
     * @throws RemoteException Exception thrown when the listener cannot be exported
     */
    public PauseListenerImpl(Command pause, Command resume, Command refresh) throws RemoteException {
        pauseCommand = pause;
        resumeCommand = resume;
        refreshCommand = refresh;
        // Export happens after the commands are assigned, so a remote call never finds a null
        // command. Port 0 lets RMI choose the port.
        UnicastRemoteObject.exportObject(this, 0);
    }

    /**
     * Forced unexport (true) removes the listener even while calls are in progress. Any failure,
     * such as the object not being exported, is swallowed so cleanup never throws.
     */
    public void delete() {
        try {
            UnicastRemoteObject.unexportObject(this, true);
        } catch (Throwable e) {
            // Ignore
        }
    }

    /**
     * Notifies that solving is paused
     */
    public void pause() {
        // Runs on the thread pool so the remote caller returns without waiting for the command.
        ThreadPool.getInstance().execute(pauseCommand);
    }

    /**
     * Notifies that solving is resumed
     */
    public void resume() {
        ThreadPool.getInstance().execute(resumeCommand);
    }

    /**
     * Notifies that solving is refreshed
     */
    public void refresh() {
        // Unlike pause and resume, this runs on the calling thread and passes a null argument.
        refreshCommand.execute(null);
    }
}
