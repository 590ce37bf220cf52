package com.zalmelin.struct;

import com.zalmelin.errors.InvalidContinuity;
import com.zalmelin.errors.NoFreeRoom;
import com.zalmelin.server.Identifier;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The events of a project, on the server.
 */
public interface EtEventList extends Remote {
    EtEvent getByOid(int oid) throws RemoteException;

    /**
     * Locks or unlocks the position and the resources of all the events, on these weeks and days.
     * @param position 1 to lock the positions, -1 to unlock them, 0 to leave them
     * @param resources 1 to lock the resources, -1 to unlock them, 0 to leave them
     * @param weeks the weeks, or null for all
     * @param days the days of the week, or null for all
     */
    void lock(Identifier id, int position, int resources, int[] weeks, int[] days) throws RemoteException;

    /**
     * Gives each event its resources.
     * @param affects for each event, the resources booked
     * @param check true to check the conflicts
     * @param checkTemp true to check the temporary constraints
     * @param workflow true when a workflow request books them
     */
    void setResources(Identifier id, EtEvent[] events, ResourceAffect[][] affects, boolean check, boolean checkTemp,
            boolean workflow) throws RemoteException, InvalidContinuity, NoFreeRoom;
}
