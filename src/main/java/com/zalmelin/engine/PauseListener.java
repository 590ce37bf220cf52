package com.zalmelin.engine;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * What the engine tells the client while it runs; the client exports it (<code>PauseListenerImpl</code>) and
 * gives it to <code>Project.createEngine</code>.
 */
public interface PauseListener extends Remote {

    /** The engine has paused (after {@link Engine#pauseEngine()}). */
    void pause() throws RemoteException;

    /** The engine has resumed (after {@link Engine#resumeEngine()}). */
    void resume() throws RemoteException;

    /** The engine has news: the client shows the progress it has read. */
    void refresh() throws RemoteException;
}
