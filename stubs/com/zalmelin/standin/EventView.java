/*
 * Stand-in for the ADE timetabling server (see StandInServer): the remote EtEvent of an event.
 */
package com.zalmelin.standin;

import com.zalmelin.errors.AdeError;
import com.zalmelin.proxy.ListEtEventInfo;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.Course;
import com.zalmelin.struct.EtEvent;
import com.zalmelin.triggers.AdeAction;

/**
 * An event, looked up by its oid in the project's data on each call. The timetable adds its members of EtEvent
 * (moves, availabilities, mail) as parts; a part reaches the event through {@link #project()} and {@link #event()}.
 */
public final class EventView implements Remotes.Parts {
    private final ProjectStore project;
    private final int oid;
    private final Object[] parts = {new EventPlace(this), new ForceMove.OfEvent(this)};

    EventView(final ProjectStore project, final int oid) {
        this.project = project;
        this.oid = oid;
    }

    static EtEvent remote(final ProjectStore project, final int oid) {
        return project.remote(oid, EtEvent.class, () -> new EventView(project, oid));
    }

    public Object[] parts() {
        return parts;
    }

    ProjectStore project() {
        return project;
    }

    /**
     * @return the event (the caller holds the project's lock)
     * @throws AdeError if it was deleted
     */
    Event event() {
        final Event event = project.data.item(oid, Event.class);
        if (null == event) {
            throw new AdeError("MsgObjectDeleted", "The event " + oid + " does not exist any more");
        }
        return event;
    }

    public int getId() {
        return oid;
    }

    public int getOid() {
        return oid;
    }

    public String getName() {
        synchronized (project) {
            return project.data.item(event().activity).name();
        }
    }

    public Course getCourse() {
        synchronized (project) {
            return CourseView.remote(project, event().activity);
        }
    }

    public int getSession() {
        synchronized (project) {
            return event().session;
        }
    }

    public int getRepetition() {
        synchronized (project) {
            return event().repetition;
        }
    }

    public int getAbsoluteSlot() {
        synchronized (project) {
            return event().slot;
        }
    }

    public int getDuration() {
        synchronized (project) {
            return event().duration;
        }
    }

    public double getHourDuration() {
        synchronized (project) {
            return event().duration * project.data.calendar.getGranularity() / 60.0;
        }
    }

    /**
     * @return true if changed; a placed event locked in its position, or that would conflict (Placement), keeps
     *         its duration
     */
    public boolean setDuration(final Identifier id, final int duration) {
        synchronized (project) {
            final Event event = event();
            Courses.check(project, id, event);
            if (duration < 1 || duration == event.duration || event.isPlaced() && event.positionLock) {
                return false;
            }
            final int before = event.duration;
            event.duration = duration;
            if (event.isPlaced() && !Placement.conflicts(project, event, event.slot, event.resources).isEmpty()) {
                event.duration = before;
                return false;
            }
            project.data.logs.add(id.getUserName(), AdeAction.UPDATE_EVENTS, event, null);
            return true;
        }
    }

    /**
     * @return whether it is not placed (or was deleted)
     */
    public boolean isVirtual() {
        synchronized (project) {
            final Event event = project.data.item(oid, Event.class);
            return null == event || !event.isPlaced();
        }
    }

    public boolean getPositionLock() {
        synchronized (project) {
            return event().positionLock;
        }
    }

    public void setPositionLock(final Identifier id, final boolean lock) {
        synchronized (project) {
            final Event event = event();
            Courses.check(project, id, event);
            event.positionLock = lock;
            project.data.logs.add(id.getUserName(), AdeAction.UPDATE_EVENTS, event, null);
        }
    }

    public boolean getResourcesLock() {
        synchronized (project) {
            return event().resourcesLock;
        }
    }

    public void setResourcesLock(final Identifier id, final boolean lock) {
        synchronized (project) {
            final Event event = event();
            Courses.check(project, id, event);
            event.resourcesLock = lock;
            project.data.logs.add(id.getUserName(), AdeAction.UPDATE_EVENTS, event, null);
        }
    }

    /**
     * @return the events of its activity
     */
    public ListEtEventInfo getEventsList(final Identifier id) {
        final Session session = project.getServer().session(id);
        final int[] oids;
        synchronized (project) {
            oids = project.data.item(event().activity, Activity.class).events.stream()
                    .mapToInt(i -> ((Integer) i).intValue()).toArray();
        }
        return CourseProxy.events(session, oids);
    }
}
