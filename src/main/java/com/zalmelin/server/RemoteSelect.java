package com.zalmelin.server;

import com.zalmelin.proxy.ListCourseInfo;
import com.zalmelin.proxy.ListEntityInfo;
import com.zalmelin.proxy.ListEtEventInfo;
import com.zalmelin.proxy.ListLinkInfo;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The callback through which the server (or another application through it) shows objects in the client.
 */
public interface RemoteSelect extends Remote {

    void selectActivity(ListCourseInfo list) throws RemoteException;

    void selectParticipant(ListEntityInfo list) throws RemoteException;

    void selectPlanning(ListEntityInfo list) throws RemoteException;

    /** Shows the timetable of the participants on these weeks and days. */
    void selectPlanning(ListEntityInfo list, int[] weeks, int[] days) throws RemoteException;

    void selectLink(ListLinkInfo list) throws RemoteException;

    void selectEvents(ListEtEventInfo list) throws RemoteException;
}
