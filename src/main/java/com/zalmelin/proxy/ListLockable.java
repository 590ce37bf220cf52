package com.zalmelin.proxy;

import com.zalmelin.javaengine.InfoConflictGroup;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.Action;
import com.zalmelin.struct.LogStruct;
import com.zalmelin.struct.selection.SelectionGrid;
import com.zalmelin.struct.selection.SelectionRights;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;

/**
 * A selection of project objects (activities, resources, events or links) held by the server for a session.
 * Its objects are locked while a transaction started on it runs.
 */
public interface ListLockable extends Remote {

    /** Starts a transaction that locks the objects; @return false if one of them is locked by another session. */
    boolean beginTransaction() throws RemoteException;

    /** The objects, as an array of their own type (Course[], Entity[], EtEvent[] ...). */
    Object getLockables() throws RemoteException;

    int[] getOids() throws RemoteException;

    /** Stores the oids on the server, for a web page to find them; @return the key to them. */
    long storeIds() throws RemoteException;

    /** The activities of the objects. */
    ListCourseInfo getCourses() throws RemoteException;

    int getNbPlaced() throws RemoteException;

    boolean testAccess(Action action) throws RemoteException;

    SelectionRights getSecurityInfo() throws RemoteException;

    SelectionGrid getSelectionGrid(boolean inherited) throws RemoteException;

    InfoConflictGroup setDefaultTimeFrame(int timeFrameId, boolean unschedule) throws RemoteException;

    ArrayList getLogs(Identifier id, int max) throws RemoteException;

    LogStruct getLogData(LogStruct log) throws RemoteException;
}
