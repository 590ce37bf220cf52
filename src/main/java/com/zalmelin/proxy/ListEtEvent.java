package com.zalmelin.proxy;

import com.zalmelin.engine.EngineOptions;
import com.zalmelin.errors.ConflictException;
import com.zalmelin.errors.LockedException;
import com.zalmelin.info.InfoDispo;
import com.zalmelin.info.InfoUsed;
import com.zalmelin.javaengine.InfoConflict;
import com.zalmelin.javaengine.InfoConflictGroup;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.CostWeights;
import com.zalmelin.struct.EtEvent;
import com.zalmelin.struct.ProcessesSubjectBody;
import com.zalmelin.timetable.ColumnCoord;

import java.rmi.RemoteException;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A selection of events.
 */
public interface ListEtEvent extends ListLockable {

    EtEvent getFirst() throws RemoteException;

    /** The activities of the events. */
    ListCourseInfo getListCourses() throws RemoteException;

    /** The weeks the events are on. */
    int[] getWeeks() throws RemoteException;

    /** The participants of the events. */
    ListEntityInfo getAllParticipants() throws RemoteException;

    /** The participants whose timetable shows the events. */
    ListEntityInfo getMainParticipants() throws RemoteException;

    /** Every participant of the events, with whether all the events use it. */
    InfoUsed[] getAllIntervenants() throws RemoteException;

    /** Describes the events, as the XML the client's event info parsers read. */
    byte[] getInfo() throws RemoteException;

    /** Where the dragged event may go, for each column of the timetable. */
    InfoDispo getInfoDispo(EtEvent event, ColumnCoord[] columns, boolean otherWeeks) throws RemoteException;

    /** Adds repetitions to the activities of the events. */
    void add(int type) throws RemoteException;

    /**
     * Adds events (0) or sessions (1) to the activities of the events.
     */
    void add(String type, int what, boolean events) throws RemoteException;

    /** Copies the events. */
    void copy() throws RemoteException;

    /**
     * Removes the events.
     *
     * @param what 0 the events, 1 their sessions, 2 their repetitions
     * @param fromTrash the events are those of the trash
     */
    void remove(int what, boolean fromTrash, boolean events) throws RemoteException;

    /** Removes the events; @return the conflicts it leaves. */
    InfoConflict[] remove() throws RemoteException;

    /**
     * Extracts the events, their sessions or their repetitions into a new activity, a copy of theirs, and numbers
     * them there in the order of time.
     *
     * @param what 0 events, 1 sessions, 2 repetitions
     */
    void extractAndSort(int what) throws RemoteException;

    /** @throws LockedException if an event is locked */
    InfoConflictGroup unschedule() throws RemoteException, LockedException;

    /** Moves the events with the dragged one; @return the conflicts, the move is undone if there are any. */
    InfoConflict[] moveAndGetConflicts(EtEvent dragged, int absoluteSlot, int[] entityOids, boolean keepResources,
            CostWeights weights, boolean checkTemp) throws RemoteException;

    /** Moves the events and relaunches their workflows with the message. */
    InfoConflict[] moveAndGetConflicts(EtEvent dragged, int absoluteSlot, int[] entityOids, boolean keepResources,
            CostWeights weights, boolean checkTemp, String message, boolean relaunch) throws RemoteException;

    boolean forceMove(EtEvent dragged, int absoluteSlot, int entityOid, EngineOptions options, int maxTime)
            throws RemoteException;

    /**
     * Changes the duration of the events (0) or of their sessions (1).
     *
     * @param force unschedule what conflicts rather than throw
     * @throws ConflictException if the new duration conflicts and force is false
     */
    void updateDuration(double duration, int what, boolean force, boolean events)
            throws RemoteException, ConflictException;

    InfoConflictGroup lock(boolean position, boolean lock) throws RemoteException;

    void setPositionLock(boolean lock, boolean all) throws RemoteException;

    void setResourcesLock(boolean lock) throws RemoteException;

    void setUnactiveKeepResourcesLock(boolean lock) throws RemoteException;

    boolean getLockPosition() throws RemoteException;

    /** -1 if all the events are so locked, 0 if none is, 1 if some are. */
    int isAllPositionLock() throws RemoteException;

    int isAllResourcesLock() throws RemoteException;

    int isAllUnactiveKeepResource() throws RemoteException;

    boolean isAllUsable() throws RemoteException;

    boolean isAllVirtual() throws RemoteException;

    /** The subject and body of the workflow message of the events. */
    ProcessesSubjectBody getSubjectBody() throws RemoteException;

    void relaunchWorkflow(String message) throws RemoteException;

    boolean canSendMail() throws RemoteException;

    /** Mails the events to their participants. */
    void sendMail(TimeZone zone, Locale locale, String comment, boolean copyToSender) throws RemoteException;

    /**
     * Mails the events; the null arguments take the server's defaults (the user as sender, the participants
     * as recipients).
     */
    void sendMail(Identifier id, TimeZone zone, String fromName, String fromAddress, String subject, String comment,
            String[] to, String[] cc, Locale locale, boolean copyToSender) throws RemoteException;

    /** Mails the events to the user as a vCalendar. */
    void sendVCalendar(TimeZone zone, Locale locale) throws RemoteException;
}
