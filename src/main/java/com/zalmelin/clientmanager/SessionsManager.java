package com.zalmelin.clientmanager;

import com.zalmelin.errors.AdeException;
import com.zalmelin.errors.ConflictException;
import com.zalmelin.errors.InvalidContinuity;
import com.zalmelin.errors.NoFreeRoom;
import com.zalmelin.info.Info;
import com.zalmelin.info.InfoEvent;
import com.zalmelin.javaengine.InfoConflict;
import com.zalmelin.log.Category;
import com.zalmelin.proxy.ListLink;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.Action;
import com.zalmelin.struct.CostWeights;
import com.zalmelin.struct.Course;
import com.zalmelin.struct.EtEvent;
import com.zalmelin.struct.EtEventList;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.FieldModification;
import com.zalmelin.struct.ResourceAffect;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * session manager which handles several session in the same course. Manages the virtual events for several session.
 */
final class SessionsManager {
    private static final Category LOG = Category.getInstance("com.zalmelin.clientmanager.SessionsManager");
    /**
     * Keyed by course; each value is that course's list of VirtualEvent. getTable creates it on
     * first use, and setTable can replace it wholesale.
     */
    private Hashtable _table;
    // contains n elements (one for each session per course). Each element is the number of
    // repetitions for a session
    private ArrayList _NbPerSessions;

    public SessionsManager() {
    }

    private final Identifier getId() {
        return TransactionManager.getInstance().getId();
    }

    /**
     * This method returns the total for the idSession session.
     * <p/>
     * Data are summed in one.
     *
     * @param idSession the session id
     * @param i         data to put in
     * @return the total for the idSession session
     */
    public int addToIdSession(final int idSession, final int i) {

        // ensureCapacity does not change the size, so get below still throws when idSession is
        // past the end, and the catch grows the list.
        getSessionsCounterList().ensureCapacity(idSession + 1);
        Integer curValue = null;
        try {
            curValue = (Integer) getSessionsCounterList().get(idSession);
        } catch (final Exception e) {
            // Pads the missing positions with zeros so the new counter lands exactly at idSession.
            // Example: with size 2 and idSession 4, zeros go to 2 and 3, then to 4, and the method
            // returns i. A negative idSession escapes from add as IndexOutOfBoundsException.
            for (int j = getSessionsCounterList().size(); j < idSession; j++) {
                getSessionsCounterList().add(new Integer(0));
            }
            getSessionsCounterList().add(idSession, (new Integer(0)));
            curValue = (Integer) getSessionsCounterList().get(idSession);
        }
        final Integer newValue = new Integer(curValue.intValue() + i);
        getSessionsCounterList().set(idSession, newValue);
        return newValue.intValue();
    }

    /**
     * Separates the events by course and session
     *
     * @param infoEvents
     * @return the result
     */
    public Hashtable buildListsForRestore(final InfoEvent[] infoEvents) {
        // Maps each course to a list indexed by repetition. Each entry is a list indexed by
        // session. Slots start as Integer 1 placeholders and are replaced by the InfoEvent with
        // that repetition and session.
        Hashtable hashtable;
        try {
            hashtable = new Hashtable();
            for (int j = 0; j < infoEvents.length; j++) {
                final InfoEvent infoEvent = infoEvents[j];
                final EtEvent etEvent = infoEvent.getEvent();
                final Course course = etEvent.getCourse();
                final short nbSessions = course.getNbSessions();
                final short nbRepetitionsMax = course.getNbRepetitions();
                // The grid is sized once, from the first event of a course. A repetition or
                // session beyond nbRepetitions or nbSessions throws, and the catch below discards
                // the whole table.
                if (hashtable.get(course) == null) {
                    final List repetitionList = new ArrayList();
                    for (int i = 0; i < nbRepetitionsMax; i++) {
                        final List sessionList = new ArrayList();
                        for (int k = 0; k < nbSessions; k++) {
                            sessionList.add(new Integer(1));
                        }
                        repetitionList.add(sessionList);
                    }
                    hashtable.put(course, repetitionList);
                }
                ((List) ((List) hashtable.get(course)).get(etEvent.getRepetition())).set(etEvent.getSession(),
                        infoEvent);
            }
            final Comparator c = InfoEvent.getComparatorBySession();
            final Collection coll = hashtable.values();
            final Iterator iterator = coll.iterator();
            while (iterator.hasNext()) {
                final List list = (List) iterator.next();
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        final List repetitionList = (List) list.get(i);
                        // A repetition that still holds an Integer placeholder is left unsorted,
                        // in session-index order.
                        if (repetitionList != null && repetitionList.size() > 0
                                && !repetitionList.contains(new Integer(1))) {
                            Collections.sort(repetitionList, c);
                        }
                    }
                }
            }
        } catch (final Throwable t) {
            // Any failure yields an empty table, so callers restore nothing rather than part of
            // the events.
            LOG.error(t);
            hashtable = new Hashtable();
        }
        return hashtable;
    }

    /**
     * reset the number of repetition for each sessions
     */
    public void clearSessionsCounters() {
        // Afterwards getSessionsCount is 0 and getCountForSession returns 0 for every session.
        getSessionsCounterList().clear();

    }

    protected void createListOrderedBySession(final List c) {
    }

    /**
     * Logs the number of repetitions of each session.
     *
     * @param header text put before the dump
     */
    public void dumpRepetitionForSession(final String header) {
        LOG.debug(header + "Dumping :");
        for (int i = 0; i < getSessionsCount(); i++) {
            LOG.debug("* Session " + i + " Repetition " + getCountForSession(i));
        }
        LOG.debug("Dump Completed");
    }

    /**
     * Extracts the virtual events of the given session.
     *
     * @param course         the course
     * @param session        the session number
     * @param andRemove      removes the extracted events from the course list
     * @param bUpdateSession decrements the session number of the following sessions
     * @return the events of the session, or null if the course has no virtual event
     */
    public List extractVirtualEventsForSession2(final Course course, final int session,
            final boolean andRemove, final boolean bUpdateSession) {
        // getList stores an empty list for an unknown course, so this call registers the course in
        // the table.
        final List l = getList(course);
        // Null only for an empty course list; a course whose events lie in other sessions gives an
        // empty list.
        if (l.size() == 0) {
            return null;
        }
        int max = l.size();
        final ArrayList retour = new ArrayList();
        for (int i = 0; i < max; i++) {
            final VirtualEvent ev = (VirtualEvent) l.get(i);
            if (ev.getSession() == session) {
                if (andRemove) {
                    // Stepping i back and shrinking max keeps the element shifted into position i
                    // from being skipped.
                    l.remove(i);
                    max = max - 1;
                    i--;
                }
                retour.add(ev);
            } else if (ev.getSession() > session) {
                if (bUpdateSession) {
                    // Runs whether or not events are removed. With sessions 1, 2, 3 and session 2
                    // extracted, session 3 becomes 2.
                    ev.setSession(ev.getSession() - 1);
                }
            }
        }
        return retour;
    }

    /**
     * Marks each repetition that has at least one virtual event. Every repetition must be below
     * nbRepetitionsMax, or ArrayIndexOutOfBoundsException is thrown.
     */
    public boolean[] getArrayOfExistingRepetitions(final Course course, final int nbRepetitionsMax) {
        final boolean returnedBoolean[] = new boolean[nbRepetitionsMax];
        Arrays.fill(returnedBoolean, false);
        final List l = getList(course);
        final Iterator iterator = l.iterator();
        while (iterator.hasNext()) {
            final VirtualEvent event = (VirtualEvent) iterator.next();
            returnedBoolean[event.getRepetition()] = true;
        }
        return returnedBoolean;
    }

    /**
     * Holds each session's hour duration. With several events in one session, the last in list
     * order wins. Sessions must be below nbSessions.
     */
    public double[] getArrayOfExistingSessions(final Course course, final int nbSessions) {
        final double returnedDouble[] = new double[nbSessions];
        Arrays.fill(returnedDouble, 0.0);
        final List l = getList(course);
        final Iterator iterator = l.iterator();
        while (iterator.hasNext()) {
            final VirtualEvent event = (VirtualEvent) iterator.next();
            returnedDouble[event.getSession()] = event.getHourDuration();
        }
        return returnedDouble;
    }

    /**
     * Returns 0 instead of throwing, for a session past the end or a non-Integer entry.
     */
    public int getCountForSession(final int session) {
        Object countUncasted = new Integer(0);
        try {
            countUncasted = getSessionsCounterList().get(session);
            return ((Integer) countUncasted).intValue();
        } catch (final IndexOutOfBoundsException e) {
            return 0;
        } catch (final Exception exc) {
            return 0;
        }
    }

    /**
     * On an empty list get(-1) throws, which gives null; any other failure also gives null.
     * Removal happens only for a non-null last event.
     */
    public VirtualEvent getLastVirtualEvent(final Course course, final boolean remove) {
        VirtualEvent ev = null;
        try {
            final List list = getList(course);
            final int last = list.size() - 1;
            ev = (VirtualEvent) list.get(last);
            if (ev != null && remove) {
                list.remove(last);
            }
        } catch (final Throwable t) {
            return null;
        }
        return ev;
    }

    /**
     * Never returns null. An absent course gets an empty list stored, and later calls share that
     * list.
     */
    public List getList(final Course course) {
        List l = (List) getTable().get(course);
        if (null == l) {
            getTable().put(course, new ArrayList());
            l = (List) getTable().get(course);
        }
        return l;
    }

    /**
     * Counts positions, including the zero-padded ones added by addToIdSession.
     */
    public int getSessionsCount() {
        return getSessionsCounterList().size();
    }

    /**
     * Returns the list of repetition counters, one position per session.
     *
     * @return the counters list
     */
    public ArrayList getSessionsCounterList() {
        if (null == _NbPerSessions) {
            _NbPerSessions = new ArrayList();
        }
        return _NbPerSessions;
    }

    /**
     * @return -1 if not same repetition 0 if undefined (empty) rep the number of repetition
     */
    public int getSessionsSameRepetition() {
        // Zero means no common value yet. Leading zero counters are skipped, but a zero after a
        // nonzero count breaks equality. Examples: [0,2,2] gives 2, [2,0] gives -1, [2,2,3] gives
        // -1, empty gives 0.
        int rep = 0;
        for (int i = 0; i < getSessionsCount() && rep != -1; i++) {
            switch (rep) {
                case 0:
                    rep = getCountForSession(i);
                    break;
                default:
                    if (getCountForSession(i) != rep) {
                        rep = -1;
                    }
                    break;
            }
        }
        return rep;
    }

    public Hashtable getTable() {
        if (null == _table) {
            _table = new Hashtable();
        }
        return _table;
    }

    public VirtualEvent getVirtualEvent(final Course course, final double hourDuration,
            final boolean andRemove) {
        final List l = getList(course);
        for (int i = 0; i < l.size(); i++) {
            final VirtualEvent event = (VirtualEvent) l.get(i);
            // Exact double comparison. Returns the first event in list order with that duration.
            if (event.getHourDuration() == hourDuration) {
                if (andRemove) {
                    l.remove(i);
                }
                return event;
            }
        }
        return null;
    }

    public VirtualEvent getVirtualEvent(final Course course, final int session, final int attempt,
            final boolean andRemove) {
        // Always true, so both repetition and session must match. Returns the first match in list
        // order, or null.
        final boolean checkSession = true;
        final List l = getList(course);
        for (int i = 0; i < l.size(); i++) {
            final VirtualEvent ev = (VirtualEvent) l.get(i);
            if (ev.getRepetition() == attempt) {
                if ((checkSession && ev.getSession() == session) || !checkSession) {
                    if (andRemove) {
                        l.remove(i);
                    }
                    return ev;
                }
            }
        }
        return null;
    }

    public boolean isSessionPresent(final Course course, final int session) {
        final List l = getList(course);
        for (int i = 0; i < l.size(); i++) {
            if (((VirtualEvent) l.get(i)).getSession() == session) {
                return true;
            }
        }
        return false;
    }

    /**
     * Remove a virtual event
     *
     * @param course    the course
     * @param attempt   attempt number
     * @param session   session number
     * @param nAttempt  next attempt number
     * @param nSession  next session number
     * @param bRecomptez
     * @return
     */
    public List removeEvent(final Course course, final int attempt, final int session, final int nAttempt,
            final int nSession, final boolean bRecomptez) {
        final List l = getList(course);
        final ArrayList retour = new ArrayList();
        // Only the first event matching repetition and session is handled, so the result holds
        // zero or one event. With bRecomptez the removed event itself is renumbered to nAttempt
        // and nSession.
        for (int i = 0; i < l.size(); i++) {
            final VirtualEvent ev = (VirtualEvent) l.get(i);
            if (ev.getRepetition() == attempt && ev.getSession() == session) {
                if (bRecomptez) {
                    ev.setRepetition(nAttempt);
                    ev.setSession(nSession);
                }
                retour.add(ev);
                l.remove(i);
                return retour;
            }
        }
        return retour;
    }

    /**
     * Used to remove all existing virtual events of the given repetition and propagate the given next number to.
     *
     * @param course      the course
     * @param attempt     the attempt number to remove
     * @param nextAttempt the next number
     * @param map         temporary map which holds each change
     * @return list of removed events
     */
    public List removeRepetition(final Course course, final int attempt, final int nextAttempt,
            final HashMap<int[], int[]> map) throws RemoteException {
        final List l = getList(course);
        final ArrayList removedEvents = new ArrayList();
        // i advances only when nothing was removed, because remove shifts the next event into
        // position i. Example with attempt 1: repetition 0 is kept, 1 is removed and set to
        // nextAttempt, 2 is decremented to 1.
        for (int i = 0; i < l.size();) {
            final VirtualEvent event = (VirtualEvent) l.get(i);
            final int[] before = new int[] {course.getId(), event.getSession(), event.getRepetition()};
            int[] after = new int[] {-1, -1, -1};
            if (event.getRepetition() == attempt) {
                // set repetition and session next id
                event.setRepetition(nextAttempt);
                removedEvents.add(event);
                // we remove it
                l.remove(i);
            } else if (event.getRepetition() > attempt) {
                // just set the repetition to decrement it
                event.setRepetition(event.getRepetition() - 1);
                after = new int[] {course.getId(), event.getSession(), event.getRepetition()};
                i++;
            } else {
                i++;
                after = new int[] {course.getId(), event.getSession(), event.getRepetition()};
            }
            // Every event gets an entry. A kept event maps to {courseId, session, new repetition}.
            // A removed event maps to {-1, session, nextAttempt}.
            after = new int[] {after[0], event.getSession(), event.getRepetition()};
            // int[] keys hash by identity, so entries are reached by iterating the map, not by get
            // with a newly built array.
            map.put(before, after);
        }
        return removedEvents;
    }

    /**
     * Used to remove all existing virtual event of the given session and propagate the given next number to.
     *
     * @param course      the course
     * @param session     the session number to remove
     * @param nextSession the next number
     * @param map         temporary hashmap which holds each change
     * @return list of removed events
     */
    public List removeSession(final Course course, final int session, final int nextSession,
            final HashMap<int[], int[]> map) throws RemoteException {
        final List l = getList(course);
        final ArrayList removedEvents = new ArrayList();
        // Same pattern as removeRepetition, on sessions. Removing session 2 of 1, 2, 3 keeps 1,
        // removes 2 and turns 3 into 2. A removed event maps to {-1, nextSession, repetition}.
        for (int i = 0; i < l.size();) {
            final VirtualEvent event = (VirtualEvent) l.get(i);
            final int[] before = new int[] {course.getId(), event.getSession(), event.getRepetition()};
            int[] after = new int[] {-1, -1, -1};
            if (event.getSession() == session) {
                // set session and session next id
                event.setSession(nextSession);
                removedEvents.add(event);
                // we remove it
                l.remove(i);
            } else if (event.getSession() > session) {
                // just set the session to decrement it
                event.setSession(event.getSession() - 1);
                after = new int[] {course.getId(), event.getSession(), event.getRepetition()};
                i++;
            } else {
                after = new int[] {course.getId(), event.getSession(), event.getRepetition()};
                i++;
            }
            after = new int[] {after[0], event.getSession(), event.getRepetition()};
            map.put(before, after);
        }
        return removedEvents;
    }

    /**
     * Reactivate links
     *
     * @param listLink
     * @param conflictList
     */
    private void reactiveLinks(final ListLink listLink, final ArrayList conflictList) throws RemoteException,
        SQLException, AdeException {
        // A null listLink skips both the update and the commit.
        if (null != listLink) {
            try {
                final FieldModification fm = new FieldModification(Field.ACTIVE, true);
                listLink.updateLinks(new FieldModification[] {fm});
                // Commits without ending the transaction, so the pending flag stays set. Throws
                // RuntimeException when no transaction is pending.
                TransactionManager.getInstance().commitTransactionNoUnlock();
            } catch (final ConflictException ce) {
                final InfoConflict[] infoConflict = ce.getConflicts().getInfoConflicts();
                for (final InfoConflict element : infoConflict) {
                    conflictList.add(element);
                }
            }
        }
    }

    /**
     * Restore all positions of all events which are saved into the virtual events hashmap.
     * Normally, haschmap key are course. Each key stored a list of virtual events to restore.
     *
     * @param tabEvents          list of InfoEvent to restore
     * @param andRemove          indicates if virtual events list must be cleared or not.
     * @param checkTempA
     * @return the conflits that occur
     */
    public InfoConflict[] restoreAllPositions(final InfoEvent[] tabEvents, final boolean andRemove, final boolean checkTempA)
            throws RemoteException, SQLException, AdeException {
        return restoreAllPositions(tabEvents, (ListLink) null, andRemove, checkTempA);
    }

    /**
     * Restore all positions of all events which are saved into the virtual events hashmap.
     * Normally, haschmap key are course. Each key stored a list of virtual events to restore.
     *
     * @param tabEvents          list of InfoEvent to restore
     * @param linklistlink       links to reactivate afterwards
     * @param andRemove          indicates if virtual events list must be cleared or not.
     * @param checkTempA
     * @return the conflits that occur
     */
    public InfoConflict[] restoreAllPositions(final InfoEvent[] tabEvents, final ListLink linklistlink,
            final boolean andRemove, final boolean checkTempA) throws RemoteException,
        SQLException, AdeException {
        final HashSet notrestore = new HashSet();
        // Empty when buildListsForRestore failed, in which case nothing is restored.
        final Hashtable hashtable = buildListsForRestore(tabEvents);
        final Iterator iterator = hashtable.values().iterator();
        final ArrayList conflictList = new ArrayList();
        while (iterator.hasNext()) {
            final List lisT = (List) iterator.next();
            if (null != lisT) {
                final Iterator iterator1 = lisT.iterator();
                while (iterator1.hasNext()) {
                    final List list = (List) iterator1.next();
                    final InfoConflict conflicts[] = restorePositionsOf(list, andRemove, checkTempA);
                    if (null != conflicts) {
                        for (final InfoConflict conflict : conflicts) {
                            conflictList.add(conflict);
                        }
                    }
                }
            }
        }
        // Links are reactivated only after every course is restored, and their conflicts follow
        // the position conflicts.
        reactiveLinks(linklistlink, conflictList);
        final InfoConflict conflicts1[] = new InfoConflict[conflictList.size()];
        conflictList.toArray(conflicts1);
        return conflicts1;
    }

    public InfoConflict[] restoreAllPositions(final InfoEvent[] infoEvents, final boolean removeevent,
            final Hashtable etmpmap, final boolean checkTempAry) throws RemoteException, SQLException, AdeException {
        // A null or empty etmpmap keeps the current table. Otherwise virtual events are looked up
        // in etmpmap from now on. No links are reactivated in this variant.
        final boolean bOK = setTable(etmpmap);
        final Hashtable hashtable = buildListsForRestore(infoEvents);
        final Iterator iterator = hashtable.values().iterator();
        final ArrayList conflictList = new ArrayList();
        while (iterator.hasNext()) {
            final List lisT = (List) iterator.next();
            if (null != lisT && lisT.size() > 0) {
                for (int jj = 0; jj < lisT.size(); jj++) {
                    final List tabEventSession = (List) lisT.get(jj);
                    final InfoConflict[] infoConflict = restorePositionsOf(tabEventSession, removeevent, checkTempAry);
                    if (null != infoConflict) {
                        for (int i = 0; i < infoConflict.length; i++) {
                            conflictList.add(infoConflict[i]);
                        }
                    }
                }
            }
        }
        final InfoConflict conflicts[] = new InfoConflict[conflictList.size()];
        conflictList.toArray(conflicts);
        return conflicts;
    }

    /**
     * Restores the saved positions of the given events.
     *
     * @param infoEvents events to restore
     * @param andRemove  removes the used virtual events
     * @param checkTempA
     * @return the conflicts that occur
     */
    private InfoConflict[] restorePositionsOf(final List infoEvents, final boolean andRemove, final boolean checkTempA)
            throws RemoteException, SQLException, AdeException {

        EtEvent etEvent = null;
        InfoEvent infoEvent = null;
        VirtualEvent virtualEvent = null;
        final ArrayList infoConflients = new ArrayList();

        // Integer placeholders left by buildListsForRestore are skipped.
        for (int j = 0; j < infoEvents.size(); j++) {
            if (!(infoEvents.get(j) instanceof InfoEvent)) {
                continue;
            }
            infoEvent = (InfoEvent) infoEvents.get(j);
            etEvent = infoEvent.getEvent();
            // With andRemove, the matched virtual event leaves the course list and cannot be used
            // twice.
            virtualEvent = getVirtualEvent(etEvent.getCourse(), etEvent.getSession(),
                    etEvent.getRepetition(), andRemove);

            if (null != virtualEvent) {
                if (etEvent.isVirtual()) {
                    // Moved back only when the saved id is above -1. Resources and locks are
                    // restored only after a move without conflicts; on conflict, the conflicts are
                    // collected instead.
                    if (virtualEvent.getId() > -1) {
                        // try to create the event at the specified slot
                        final ResourceAffect[] resourcesAbstract = virtualEvent.getResourcesAffect();

                        final int[] tabIdResources = new int[resourcesAbstract.length];
                        for (int i = 0; i < resourcesAbstract.length; i++) {
                            tabIdResources[i] = resourcesAbstract[i].getEntity().getOid();
                        }
                        final InfoConflict[] conflicts = etEvent.moveAndGetConflicts(getId(), virtualEvent
                                .getAbsoluteSlot(), tabIdResources, true, getWeights(), checkTempA);
                        if (null == conflicts) {
                            restoreResourcesAndLocks(infoEvent, virtualEvent, infoConflients, checkTempA);
                        } else {
                            for (int i = 0; i < conflicts.length; i++) {
                                infoConflients.add(conflicts[i]);
                            }
                        }
                    }
                } else {
                    // A non-virtual event is not moved; only its resources and locks are restored.
                    restoreResourcesAndLocks(infoEvent, virtualEvent, infoConflients, checkTempA);
                }
            }
        }
        // Never null; empty when every event was restored without conflict.
        final InfoConflict conflicts[] = new InfoConflict[infoConflients.size()];
        infoConflients.toArray(conflicts);
        return conflicts;
    }

    /**
     * restore resources and locks
     *
     * @param infoEvent    the info event
     * @param virtualEvent virtual event
     * @param list         conflict list
     */
    private void restoreResourcesAndLocks(final InfoEvent infoEvent, final VirtualEvent virtualEvent,
            final ArrayList list, final boolean checkTempA) throws RemoteException {
        // restore resources and locks
        final EtEvent event = infoEvent.getEvent();
        // Locks are set after resources, so a failing setResources leaves both locks unchanged.
        // InvalidContinuity and NoFreeRoom become conflict entries carrying the course name and
        // ids; any other failure is only logged.
        try {
            final EtEventList listEvents = RMICache.getInstance().getEvents();
            listEvents.setResources(getId(), new EtEvent[] {event},
                    new ResourceAffect[][] {virtualEvent.getResourcesAffect()}, true, checkTempA, false);
            event.setPositionLock(getId(), virtualEvent.isPositionLocked());
            event.setResourcesLock(getId(), virtualEvent.isResourcesLocked());
        } catch (final InvalidContinuity ic) {
            final Info info = new Info(event.getCourse().getName(), event.getCourse().getId(), -1, event
                    .getCourse().getOid());
            final InfoConflict infoConflict = new InfoConflict(251, info, null,
                    null, null, null, null, null, null, null, null, null, -1, 0);
            list.add(infoConflict);
        } catch (final NoFreeRoom rc) {
            final Info info = new Info(event.getCourse().getName(), event.getCourse().getId(), -1, event
                    .getCourse().getOid());
            final InfoConflict infoConflict = new InfoConflict(209, info, null, null, null,
                    null, null, null, null, null, null, null, -1, 0);
            list.add(infoConflict);
        } catch (final Throwable t) {
            LOG.error(t);
        }
    }

    /**
     * Stores the positions and resources of the given events as virtual events of their course.
     *
     * @param infoEvents events which contain positions
     */
    public void savePositions(final InfoEvent[] infoEvents) throws RemoteException {
        // Null events are skipped. Each call appends, so saving one event twice stores two virtual
        // events, and restore uses the first one found.
        for (int i = 0; i < infoEvents.length; i++) {
            final EtEvent event = infoEvents[i].getEvent();
            if (null != event) {
                ResourceAffect[] resources = null;
                if (-1 != event.getId()) {
                    // Only the resource assignments of the first quantity are kept.
                    resources = event.getEntities(null, Action.ACCESS, true, true, 0).getQuantities()[0]
                            .getResourceAffect();
                } else {
                    // si l'ID = -1 c'est q l'event n'existe pas en base
                    resources = null;
                }
                final VirtualEvent virtualEvent = new VirtualEvent(event, resources);
                getList(event.getCourse()).add(virtualEvent);
            }
        }
    }

    public void savePositions(final Course course, final List l) throws RemoteException {
        // Stores l itself, so later changes through either reference are seen by both.
        getTable().put(course, l);
    }

    /**
     * Returns number of locked position events
     *
     * @param course considered course
     * @return number of locked positions in a course
     */
    public int getNbLockedEvents(final Course course) {
        // Counts position locks only; resource locks do not count.
        VirtualEvent veltEvents;
        int count = 0;
        final List l = getList(course);
        if (null != l) {
            final Iterator iterator = l.iterator();
            while (iterator.hasNext()) {
                veltEvents=(VirtualEvent) iterator.next();
                if (veltEvents.isPositionLocked()) {
                    count++;
                }
            }
        }
        return count;
    }

    private boolean setTable(final Hashtable etmpmap) {
        if (null == etmpmap) {
            return false;
        }
        if (etmpmap.size() == 0) {
            return false;
        }
        // Uses the given table itself, so changes are shared with the caller.
        _table = etmpmap;
        return true;
    }

    /**
     * Sorts the virtual events list of every course.
     *
     * @return the number of courses that could not be sorted
     */
    public int sortAll(final int iMinMaxSorted, final int iComparator) {
        // A course whose sort throws is counted, and the remaining courses are still sorted.
        Course course = null;
        int cpt = 0;
        final Iterator iterator = getTable().keySet().iterator();
        while (iterator.hasNext()) {
            try {
                course = (Course) iterator.next();
                sortCourse(course, iMinMaxSorted, iComparator);
            } catch (final Exception exc) {
                cpt++;
            }
        }
        return cpt;
    }

    public void sortCourse(final Course course, final int iMinMaxSorted, final int iComparator) {
        // Sorts in place the list stored in the table for this course.
        final VirtualEventsComparator comparator =  new VirtualEventsComparator();
        comparator.setSortCriteria(iMinMaxSorted);
        comparator.setAscendingDescending(iComparator);
        Collections.sort(getList(course),comparator);
    }

    private CostWeights getWeights() {
        return WeightsManager.getInstance().getWeights();
    }
}
