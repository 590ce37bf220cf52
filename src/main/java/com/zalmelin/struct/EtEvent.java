package com.zalmelin.struct;

import com.zalmelin.engine.EngineOptions;
import com.zalmelin.errors.InvalidContinuity;
import com.zalmelin.errors.NoFreeRoom;
import com.zalmelin.javaengine.InfoConflict;
import com.zalmelin.proxy.ListEtEventInfo;
import com.zalmelin.server.Identifier;

import java.rmi.RemoteException;
import java.util.Locale;
import java.util.TimeZone;

/**
 * An event of an activity (a session and a repetition), placed or not, on the server.
 */
public interface EtEvent extends CreateCourseInterface, Lockable {
    int getId() throws RemoteException;

    int getOid() throws RemoteException;

    String getName() throws RemoteException;

    Course getCourse() throws RemoteException;

    int getSession() throws RemoteException;

    int getRepetition() throws RemoteException;

    /**
     * @return its first slot, counted from the first slot of the project, or -1 if not placed
     */
    int getAbsoluteSlot() throws RemoteException;

    /**
     * @return its length, in slots
     */
    int getDuration() throws RemoteException;

    /**
     * @return its length, in hours
     */
    double getHourDuration() throws RemoteException;

    /**
     * @return true if changed
     */
    boolean setDuration(Identifier id, int duration) throws RemoteException;

    /**
     * @return true for an event that does not exist in the project yet
     */
    boolean isVirtual() throws RemoteException;

    boolean getPositionLock() throws RemoteException;

    void setPositionLock(Identifier id, boolean lock) throws RemoteException, InvalidContinuity, NoFreeRoom;

    boolean getResourcesLock() throws RemoteException;

    void setResourcesLock(Identifier id, boolean lock) throws RemoteException, InvalidContinuity, NoFreeRoom;

    boolean hasASesssionLocked() throws RemoteException;

    void lockEventsOfSession(Identifier id) throws RemoteException;

    /**
     * @return the events of the activity of this event
     */
    ListEtEventInfo getEventsList(Identifier id) throws RemoteException;

    /**
     * @see Course#getEntities
     */
    Affectation getEntities(Identifier id, Action action, boolean imposed, boolean chosen, int mode)
            throws RemoteException;

    /**
     * Moves the event to the slot.
     * @param resourceOids the resources to keep, or null
     * @param force true to move in spite of the conflicts
     * @param checkTemp true to check the temporary constraints
     * @return true if moved
     */
    boolean move(Identifier id, int absoluteSlot, int[] resourceOids, boolean force, CostWeights weights,
            boolean checkTemp) throws RemoteException;

    /**
     * Moves the event to the slot, if nothing conflicts.
     * @return the conflicts, or null if moved
     */
    InfoConflict[] moveAndGetConflicts(Identifier id, int absoluteSlot, int[] resourceOids, boolean force,
            CostWeights weights, boolean checkTemp) throws RemoteException;

    /**
     * @param keepResources true to keep the resources of the event
     */
    InfoConflict[] moveAndGetConflicts(Identifier id, int absoluteSlot, int[] resourceOids, boolean force,
            CostWeights weights, boolean checkTemp, boolean keepResources) throws RemoteException;

    /**
     * Moves the event to the slot on the site, the engine moving away the events in the way.
     * @param delay the time the engine may take, in seconds
     * @return true if moved
     */
    boolean forceMove(Identifier id, int site, int absoluteSlot, EngineOptions options, int delay)
            throws RemoteException;

    /**
     * Mails the change of the event to its participants.
     * @param comment the text the user added
     * @param copyToSender true to send a copy to the user
     */
    void sendMail(Identifier id, TimeZone timeZone, Locale locale, String comment, boolean copyToSender)
            throws RemoteException;
}
