package com.zalmelin.server;

import com.zalmelin.javaengine.InfoConflictGroup;
import com.zalmelin.struct.Project;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The callback a client exports when it logs on: the server tells it what happens, and asks it things.
 */
public interface Notifiable extends Remote {

    /** Checks the client is still there. */
    void ping() throws RemoteException;

    /** The calendar settings of the project changed. */
    void notifySettingsChange(int[] years, int[] monthYears, String[] weekNames, String[] dayNames, String[] slotNames,
            int granularity) throws RemoteException;

    void showMessage(String message) throws RemoteException;

    /** @param key the keyword of the message */
    void showAlert(String key) throws RemoteException;

    /** Shows the message, then ends the session. */
    void showMessageAndQuit(String message) throws RemoteException;

    /** The session was closed by the server. */
    void kick() throws RemoteException;

    void refreshActivities() throws RemoteException;

    void refreshResources() throws RemoteException;

    void refreshPlanning() throws RemoteException;

    void openProject(Project project) throws RemoteException;

    void showConflicts(InfoConflictGroup group, boolean newInfo, boolean showPanel) throws RemoteException;

    void openBrowser(String url, String param) throws RemoteException;

    /**
     * Asks the user for a text.
     *
     * @param timeout milliseconds after which the question is dropped
     * @return the text, or null if the user cancelled or did not answer in time
     */
    String showInputDialog(String message, int timeout) throws RemoteException;
}
