/*
 * Stand-in for the ADE timetabling server (see StandInServer): the remote ListEtEvent, a selection of events.
 */
package com.zalmelin.standin;

import com.zalmelin.errors.AdeError;
import com.zalmelin.errors.ConflictException;
import com.zalmelin.javaengine.InfoConflict;
import com.zalmelin.javaengine.InfoConflictGroup;
import com.zalmelin.proxy.ListCourseInfo;
import com.zalmelin.proxy.ListEtEvent;
import com.zalmelin.struct.Action;
import com.zalmelin.struct.EtEvent;
import com.zalmelin.triggers.AdeAction;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The events of a selection, by their oids, for one connection. Their sessions, repetitions and durations are
 * changed here. The timetable adds its members of ListEtEvent (moves, schedules, mail) as parts; a part reaches
 * the selection through {@link #session()} and {@link #events()}.
 */
public final class EventList implements Remotes.Parts {
    private final Session session;
    private final int[] oids;
    private final Object[] parts = {new Workflow.EventsPart(this), new EventMoves(this), new ForceMove.OfList(this)};

    EventList(final Session session, final int[] oids) {
        this.session = session;
        this.oids = oids.clone();
    }

    public Object[] parts() {
        return parts;
    }

    ListEtEvent remote() {
        return Remotes.export(this, ListEtEvent.class);
    }

    Session session() {
        return session;
    }

    int size() {
        synchronized (session.project()) {
            return events().size();
        }
    }

    /**
     * @return the events of the selection that still exist (the caller holds the project's lock)
     */
    List<Event> events() {
        final List<Event> events = new ArrayList<Event>();
        for (final int oid : oids) {
            final Event event = session.project().data.item(oid, Event.class);
            if (null != event) {
                events.add(event);
            }
        }
        return events;
    }

    /**
     * @return the activities of the events, once the user is checked to have write access to each
     */
    private List activities() {
        final Set activities = new LinkedHashSet();
        for (final Object each : events()) {
            final Activity activity = session.project().data.item(((Event) each).activity, Activity.class);
            Courses.check(session.project(), session.getId(), activity);
            activities.add(activity);
        }
        return new ArrayList(activities);
    }

    private String user() {
        return session.getUser().getName();
    }

    // ---- ListLockable ---------------------------------------------------------------------------

    public boolean beginTransaction() {
        return session.project().beginTransaction(session);
    }

    public Object getLockables() {
        final ProjectStore project = session.project();
        synchronized (project) {
            final List events = events();
            final EtEvent[] remotes = new EtEvent[events.size()];
            for (int i = 0; i < remotes.length; i++) {
                remotes[i] = EventView.remote(project, ((Event) events.get(i)).oid);
            }
            return remotes;
        }
    }

    public int[] getOids() {
        synchronized (session.project()) {
            return events().stream().mapToInt(e -> e.oid).toArray();
        }
    }

    public long storeIds() {
        return CourseList.storeIds(session.project(), getOids());
    }

    public ListCourseInfo getCourses() {
        return getListCourses();
    }

    public int getNbPlaced() {
        synchronized (session.project()) {
            return (int) events().stream().filter(e -> e.isPlaced()).count();
        }
    }

    public boolean testAccess(final Action action) {
        final ProjectStore project = session.project();
        synchronized (project) {
            for (final Object each : events()) {
                if (!Rights.can(project.getServer(), session.getId(), (Item) each, Courses.level(action))) {
                    return false;
                }
            }
            return true;
        }
    }

    // ---- ListEtEvent ----------------------------------------------------------------------------

    public EtEvent getFirst() {
        final EtEvent[] events = (EtEvent[]) getLockables();
        return 0 == events.length ? null : events[0];
    }

    public ListCourseInfo getListCourses() {
        final Set activities = new LinkedHashSet();
        synchronized (session.project()) {
            for (final Object each : events()) {
                activities.add(Integer.valueOf(((Event) each).activity));
            }
        }
        final CourseList list = new CourseList(session, activities.stream().mapToInt(i -> ((Integer) i).intValue())
                .toArray());
        return new ListCourseInfo(list.remote(), list.size());
    }

    /**
     * Adds repetitions to the activities of the events: each session gets new events, of the duration of its
     * first one.
     */
    public void add(final int repetitions) {
        if (repetitions < 1) {
            throw new AdeError("MsgInvalidRepetitions", String.valueOf(repetitions));
        }
        final ProjectStore project = session.project();
        synchronized (project) {
            final ProjectData data = project.data;
            for (final Object each : activities()) {
                final Activity activity = (Activity) each;
                final int last = Courses.nbRepetitions(data, activity);
                for (int session = 1; session <= Courses.nbSessions(data, activity); session++) {
                    final Event first = first(data, activity, session);
                    for (int i = 1; null != first && i <= repetitions; i++) {
                        log(data, Courses.addEvent(data, activity, session, last + i, first.duration));
                    }
                }
            }
        }
    }

    /**
     * Adds, to the activities of the events, one event (what 0) to the session of the first of their selected
     * events, or a session (what 1) with an event for each repetition, of the duration given as the client shows
     * durations.
     */
    public void add(final String duration, final int what, final boolean events) {
        final ProjectStore project = session.project();
        synchronized (project) {
            final ProjectData data = project.data;
            final int slots = Courses.durationSlots(data, duration);
            for (final Object each : activities()) {
                final Activity activity = (Activity) each;
                if (0 == what) {
                    final int session = firstSelected(activity).session;
                    log(data, Courses.addEvent(data, activity, session, lastRepetition(data, activity, session) + 1,
                            slots));
                }
                else {
                    final int session = Courses.nbSessions(data, activity) + 1;
                    for (int r = 1; r <= Math.max(1, Courses.nbRepetitions(data, activity)); r++) {
                        log(data, Courses.addEvent(data, activity, session, r, slots));
                    }
                }
            }
        }
    }

    private Event firstSelected(final Activity activity) {
        for (final Object each : events()) {
            if (((Event) each).activity == activity.oid) {
                return (Event) each;
            }
        }
        return null;
    }

    private static Event first(final ProjectData data, final Activity activity, final int session) {
        for (final Object each : Courses.events(data, activity)) {
            if (((Event) each).session == session) {
                return (Event) each;
            }
        }
        return null;
    }

    /**
     * @return the highest repetition of the session of the activity, 0 if it has none
     */
    private static int lastRepetition(final ProjectData data, final Activity activity, final int session) {
        int repetition = 0;
        for (final Object each : Courses.events(data, activity)) {
            if (((Event) each).session == session) {
                repetition = Math.max(repetition, ((Event) each).repetition);
            }
        }
        return repetition;
    }

    private void log(final ProjectData data, final Event event) {
        data.logs.add(user(), AdeAction.CREATE_EVENT, event, null);
    }

    /**
     * Copies each event into a new repetition of its session, unplaced.
     */
    public void copy() {
        final ProjectStore project = session.project();
        synchronized (project) {
            final ProjectData data = project.data;
            activities();
            for (final Object each : events()) {
                final Event event = (Event) each;
                final Activity activity = data.item(event.activity, Activity.class);
                final Event copy = Courses.addEvent(data, activity, event.session, lastRepetition(data, activity,
                        event.session) + 1, event.duration);
                copy.fields.putAll(event.fields);
                log(data, copy);
            }
        }
    }

    /**
     * Removes the events (what 0), their sessions (1) or their repetitions (2), placed or not. An event locked in
     * its position stays, and an activity keeps at least one event.
     */
    public void remove(final int what, final boolean fromTrash, final boolean events) {
        final ProjectStore project = session.project();
        synchronized (project) {
            final ProjectData data = project.data;
            final List removed = related(data, what);
            for (final Object each : removed) {
                if (((Event) each).isPlaced() && ((Event) each).positionLock) {
                    throw new AdeError("MsgEventLocked", data.item(((Event) each).activity).name());
                }
            }
            for (final Object each : activities()) {
                final Activity activity = (Activity) each;
                if (activity.events.stream().allMatch(e -> removed.contains(data.item(((Integer) e).intValue())))) {
                    throw new AdeError("MsgLastEvent", activity.name());
                }
            }
            for (final Object each : removed) {
                Courses.deleteEvent(data, (Event) each);
                data.logs.add(user(), AdeAction.DELETE_EVENT, (Event) each, null);
            }
        }
    }

    /**
     * @return the selected events (what 0), or all the events of their sessions (1), of their repetitions (2) or
     *         of their activities (3)
     */
    private List related(final ProjectData data, final int what) {
        final List events = events();
        final List related = new ArrayList();
        for (final Activity activity : data.items(Activity.class)) {
            for (final Object each : Courses.events(data, activity)) {
                final Event event = (Event) each;
                boolean in = false;
                for (final Object selected : events) {
                    final Event s = (Event) selected;
                    in |= s.activity == event.activity && (0 == what ? s == event : 1 == what
                            ? s.session == event.session : 2 == what ? s.repetition == event.repetition : 3 == what);
                }
                if (in) {
                    related.add(event);
                }
            }
        }
        return related;
    }

    /**
     * Extracts the events (what 0), their sessions (1) or their repetitions (2) into a new activity, a copy of
     * theirs, and numbers them there in the order of time (placed ones first, by their slot); the events left in
     * the activity are numbered again from 1.
     */
    public void extractAndSort(final int what) {
        final ProjectStore project = session.project();
        synchronized (project) {
            final ProjectData data = project.data;
            final List extracted = related(data, what);
            for (final Object each : activities()) {
                final Activity source = (Activity) each;
                final List moved = new ArrayList();
                for (final Object event : extracted) {
                    if (((Event) event).activity == source.oid) {
                        moved.add(event);
                    }
                }
                if (moved.size() == source.events.size()) {
                    throw new AdeError("MsgLastEvent", source.name());
                }
                final Activity copy = Courses.copyActivity(project, session.getUser(), source, source.folder, true,
                        true);
                CourseList.copyParticipants(data, source, copy, ~0, java.util.Collections.emptyMap());
                for (final Object event : moved) {
                    source.events.remove(Integer.valueOf(((Event) event).oid));
                    final Event kept = new Event(((Event) event).oid, ((Event) event).owner, copy.oid);
                    copyState((Event) event, kept);
                    data.add(kept);
                    copy.events.add(Integer.valueOf(kept.oid));
                }
                renumber(data, copy, what);
                renumber(data, source, what);
            }
        }
    }

    private static void copyState(final Event from, final Event to) {
        to.session = from.session;
        to.repetition = from.repetition;
        to.slot = from.slot;
        to.duration = from.duration;
        to.resources = from.resources;
        to.positionLock = from.positionLock;
        to.resourcesLock = from.resourcesLock;
        to.keepResourcesUnactive = from.keepResourcesUnactive;
        to.profile = from.profile;
        to.fields.putAll(from.fields);
    }

    /**
     * Numbers the sessions (what 1) or the repetitions (2) of the activity from 1 in the order of time (a session
     * or repetition comes at the time of its first placed event, unplaced ones last), and the other numbers from 1
     * in their order; for events (0), the repetitions of each session in the order of time.
     */
    private static void renumber(final ProjectData data, final Activity activity, final int what) {
        final List events = Courses.events(data, activity);
        if (1 == what || 2 == what) {
            final List keys = new ArrayList(new TreeSet(events.stream().map(e -> Integer.valueOf(number(
                    (Event) e, 1 == what))).toList()));
            keys.sort((a, b) -> Long.compare(time(events, what, ((Integer) a).intValue()),
                    time(events, what, ((Integer) b).intValue())));
            for (final Object each : events) {
                final int number = keys.indexOf(Integer.valueOf(number((Event) each, 1 == what))) + 1;
                if (1 == what) {
                    ((Event) each).session = number;
                }
                else {
                    ((Event) each).repetition = number;
                }
            }
        }
        final List sessions = new ArrayList(new TreeSet(events.stream().map(e -> Integer.valueOf(((Event) e)
                .session)).toList()));
        for (final Object each : events) {
            ((Event) each).session = sessions.indexOf(Integer.valueOf(((Event) each).session)) + 1;
        }
        if (2 != what) {
            events.sort((a, b) -> ((Event) a).session != ((Event) b).session
                    ? ((Event) a).session - ((Event) b).session : 0 == what
                            ? Long.compare(time((Event) a), time((Event) b))
                            : ((Event) a).repetition - ((Event) b).repetition);
            int session = 0;
            int repetition = 0;
            for (final Object each : events) {
                repetition = ((Event) each).session == session ? repetition + 1 : 1;
                session = ((Event) each).session;
                ((Event) each).repetition = repetition;
            }
        }
    }

    private static int number(final Event event, final boolean session) {
        return session ? event.session : event.repetition;
    }

    private static long time(final Event event) {
        return event.isPlaced() ? event.slot : Integer.MAX_VALUE + (long) event.session * 1000 + event.repetition;
    }

    private static long time(final List events, final int what, final int key) {
        long time = Long.MAX_VALUE;
        for (final Object each : events) {
            final Event event = (Event) each;
            if (number(event, 1 == what) == key) {
                time = Math.min(time, time(event));
            }
        }
        return time;
    }

    /**
     * Puts the placed events in the trash, but for those locked in their position.
     *
     * @return the conflicts (one for each locked event), or null if all went in the trash
     */
    public InfoConflictGroup unschedule() {
        final ProjectStore project = session.project();
        synchronized (project) {
            final ProjectData data = project.data;
            activities();
            final List conflicts = new ArrayList();
            for (final Object each : events()) {
                final Event event = (Event) each;
                if (event.isPlaced() && event.positionLock) {
                    conflicts.add(Placement.conflict(data, 202, event, null, event.slot));
                }
                else {
                    Placement.unplace(data, user(), event);
                }
            }
            return group(conflicts);
        }
    }

    private static InfoConflictGroup group(final List conflicts) {
        return conflicts.isEmpty() ? null : new InfoConflictGroup(null, (InfoConflict[]) conflicts.toArray(
                new InfoConflict[conflicts.size()]));
    }

    /**
     * Sets the duration (as the client shows durations) of the events (what 0) or of all the events of their
     * sessions (1). A placed event keeps its place only if nothing conflicts there with its new duration (see
     * Placement); else the conflicts are thrown, or with force the event goes to the trash. A placed event locked in
     * its position keeps its duration (a conflict 202).
     */
    public void updateDuration(final double duration, final int what, final boolean force, final boolean events)
            throws ConflictException {
        final ProjectStore project = session.project();
        synchronized (project) {
            final ProjectData data = project.data;
            final int slots = Courses.durationSlots(data, String.valueOf(duration));
            final List changed = related(data, 0 == what ? 0 : 1);
            activities();
            final List conflicts = new ArrayList();
            final List conflicting = new ArrayList();
            for (final Object each : changed) {
                final Event event = (Event) each;
                if (event.isPlaced() && event.positionLock) {
                    conflicts.add(Placement.conflict(data, 202, event, null, event.slot));
                }
                else if (event.isPlaced()) {
                    final int old = event.duration;
                    event.duration = slots;
                    final List found = Placement.conflicts(project, event, event.slot, event.resources);
                    event.duration = old;
                    conflicts.addAll(found);
                    if (!found.isEmpty()) {
                        conflicting.add(event);
                    }
                }
            }
            if (!conflicts.isEmpty() && !force) {
                throw new ConflictException(group(conflicts));
            }
            for (final Object each : changed) {
                final Event event = (Event) each;
                if (!event.isPlaced() || !event.positionLock) {
                    if (conflicting.contains(event)) {
                        Placement.unplace(data, user(), event);
                    }
                    event.duration = slots;
                    data.logs.add(user(), AdeAction.UPDATE_EVENTS, event, null);
                }
            }
        }
    }

    // ---- locks ----------------------------------------------------------------------------------

    /**
     * Locks or unlocks the position or the resources of the placed events; locked resources hold the position
     * too (locking them locks it, unlocking it unlocks them).
     *
     * @return null: a lock conflicts with nothing
     */
    public InfoConflictGroup lock(final boolean position, final boolean lock) {
        final ProjectStore project = session.project();
        synchronized (project) {
            activities();
            for (final Object each : events()) {
                final Event event = (Event) each;
                if (event.isPlaced()) {
                    event.lock(position, lock);
                    project.data.logs.add(user(), AdeAction.UPDATE_EVENTS, event, null);
                }
            }
            return null;
        }
    }

    /**
     * Locks or unlocks the position of the events, or with all of every event of their activities (unlocking it
     * unlocks their resources too).
     */
    public void setPositionLock(final boolean lock, final boolean all) {
        final ProjectStore project = session.project();
        synchronized (project) {
            final List events = all ? related(project.data, 3) : events();
            activities();
            for (final Object each : events) {
                ((Event) each).lock(true, lock);
            }
        }
    }

    public void setResourcesLock(final boolean lock) {
        lock(false, lock);
    }

    /**
     * Makes the lock of the resources of the placed events soft (the engine may change them) or hard again.
     */
    public void setUnactiveKeepResourcesLock(final boolean lock) {
        final ProjectStore project = session.project();
        synchronized (project) {
            activities();
            for (final Object each : events()) {
                if (((Event) each).isPlaced()) {
                    ((Event) each).keepResourcesUnactive = lock;
                    project.data.logs.add(user(), AdeAction.UPDATE_EVENTS, (Event) each, null);
                }
            }
        }
    }

    public boolean getLockPosition() {
        return -1 == isAllPositionLock();
    }

    /**
     * @return -1 if all the events are locked in their position, 0 if none is, 1 if some are
     */
    public int isAllPositionLock() {
        synchronized (session.project()) {
            return all(events().stream().filter(e -> e.positionLock).count());
        }
    }

    public int isAllResourcesLock() {
        synchronized (session.project()) {
            return all(events().stream().filter(e -> e.resourcesLock).count());
        }
    }

    public int isAllUnactiveKeepResource() {
        synchronized (session.project()) {
            return all(events().stream().filter(e -> e.keepResourcesUnactive).count());
        }
    }

    private int all(final long count) {
        return 0 == count ? 0 : count == events().size() ? -1 : 1;
    }

    /**
     * @return whether none of the events is placed
     */
    public boolean isAllVirtual() {
        synchronized (session.project()) {
            return events().stream().noneMatch(e -> e.isPlaced());
        }
    }
}
