package com.zalmelin.struct;

import com.zalmelin.server.Identifier;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

/**
 * What the reservation wizard asks of the event it moves, or of the resources it books for a new activity.
 */
public interface CreateCourseInterface extends Remote {
    /**
     * @return for each date, true if it has a free slot
     */
    boolean[] getDatesAvailabilities(Identifier id, Date[] dates) throws RemoteException;

    /**
     * @return for each slot of the day, true if it is free
     */
    boolean[] getSlotsAvailabilities(Identifier id, int week, int day) throws RemoteException;

    /**
     * @return the longest duration, in slots, that the counters allow on this day
     */
    int getMaxDurationBecauseCounters(Identifier id, int week, int day) throws RemoteException;
}
