/*
 * Stand-in for the ADE timetabling server (see StandInServer): what the timetable asks of one event.
 */
package com.zalmelin.standin;

import com.zalmelin.javaengine.InfoConflict;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.Action;
import com.zalmelin.struct.Affectation;
import com.zalmelin.struct.CostWeights;
import com.zalmelin.struct.DateQuantity;
import com.zalmelin.struct.ResourceAffect;

import com.zalmelin.struct.AdeDate;
import com.zalmelin.struct.WizardTFData;

import java.util.ArrayList;
import java.util.Date;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The members of EtEvent on its placement (a part of EventView): moves (through EventMoves and Placement), the
 * locks of its session, its resources as the resources editor shows them, and its mail.
 */
final class EventPlace {
    private final EventView view;

    EventPlace(final EventView view) {
        this.view = view;
    }

    private Session session(final Identifier id) {
        return view.project().getServer().session(id);
    }

    /**
     * Moves the event to the slot, the resources given (or null) used first, then its own.
     *
     * @param force to move in spite of the conflicts with other events
     * @return true if it moved
     */
    public boolean move(final Identifier id, final int absoluteSlot, final int[] resourceOids, final boolean force,
            final CostWeights weights, final boolean checkTemp) {
        return null == moveAndGetConflicts(id, absoluteSlot, resourceOids, force, weights, checkTemp, true);
    }

    public InfoConflict[] moveAndGetConflicts(final Identifier id, final int absoluteSlot, final int[] resourceOids,
            final boolean force, final CostWeights weights, final boolean checkTemp) {
        return moveAndGetConflicts(id, absoluteSlot, resourceOids, force, weights, checkTemp, true);
    }

    /**
     * @param keepResources whether its own resources come before the free ones
     * @return the conflicts, or null if it moved
     */
    public InfoConflict[] moveAndGetConflicts(final Identifier id, final int absoluteSlot, final int[] resourceOids,
            final boolean force, final CostWeights weights, final boolean checkTemp, final boolean keepResources) {
        synchronized (view.project()) {
            return EventMoves.move(view.project(), id, new ArrayList<Event>(), view.event(), absoluteSlot,
                    resourceOids, keepResources, force);
        }
    }

    /**
     * @return whether an event of its session is locked in its position
     */
    public boolean hasASesssionLocked() {
        synchronized (view.project()) {
            for (final Event event : session()) {
                if (event.positionLock) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Takes the events of its session for a change: the user must be allowed to change each (the transaction the
     * client holds keeps them from others).
     */
    public void lockEventsOfSession(final Identifier id) {
        synchronized (view.project()) {
            for (final Event event : session()) {
                Rights.check(view.project().getServer(), id, event, com.zalmelin.struct.AccessLevel.RW);
            }
        }
    }

    private List<Event> session() {
        final Event event = view.event();
        final List<Event> events = new ArrayList<Event>();
        for (final Object each : Courses.events(view.project().data, view.project().data.item(event.activity,
                Activity.class))) {
            if (((Event) each).session == event.session) {
                events.add((Event) each);
            }
        }
        return events;
    }

    /**
     * @return the participants of its activity, and the resources each placed event of it uses
     */
    public Affectation getEntities(final Identifier id, final Action action, final boolean imposed,
            final boolean chosen, final int mode) {
        synchronized (view.project()) {
            return affectation(view.project(), view.project().data.item(view.event().activity, Activity.class), id);
        }
    }

    /**
     * @return the participants of the activity (CourseParticipants' tree: the user chooses among them if he may
     *         change the activity, and among the resources a request asks for that he may use) and, for each of its
     *         placed events, its date with the resources it uses and whether they answer the request
     */
    static Affectation affectation(final ProjectStore project, final Activity activity, final Identifier id) {
        final ProjectData data = project.data;
        final List<DateQuantity> dates = new ArrayList<DateQuantity>();
        for (final Object each : Courses.events(data, activity)) {
            final Event event = (Event) each;
            if (!event.isPlaced()) {
                continue;
            }
            final ResourceAffect[] affects = new ResourceAffect[event.resources.length];
            for (int i = 0; i < affects.length; i++) {
                affects[i] = new ResourceAffect(EntityView.of(project, event.resources[i]), event.resources[i], 1);
            }
            final int week = Placement.week(data, event.slot);
            dates.add(new DateQuantity(EventView.remote(project, event.oid), week, event.slot / Placement.daySize(
                    data), Placement.date(data, event.slot) + " " + Placement.time(data, event.slot), event.slot
                            % Placement.daySize(data), event.duration, Workflow.isBooked(project, activity, event),
                    event.resourcesLock, affects));
        }
        return new Affectation(CourseParticipants.tree(project, activity, null != id && Rights.can(project
                .getServer(), id, activity, com.zalmelin.struct.AccessLevel.RW), id), dates.toArray(
                        new DateQuantity[dates.size()]));
    }

    public void sendMail(final Identifier id, final TimeZone timeZone, final Locale locale, final String comment,
            final boolean copyToSender) {
        synchronized (view.project()) {
            Mail.notify(view.project(), session(id), Arrays.asList(view.event()), null, null, comment, null, null,
                    copyToSender);
        }
    }

    // ---- the reservation wizard (CreateCourseInterface) ---------------------------------------------

    /**
     * @return for each date (none for null), whether the event may start at some slot of it
     */
    public boolean[] getDatesAvailabilities(final Identifier id, final Date[] dates) {
        final ProjectStore project = view.project();
        synchronized (project) {
            final boolean[] free = new boolean[dates.length];
            for (int i = 0; i < dates.length; i++) {
                if (null == dates[i]) {
                    continue;
                }
                final AdeDate date = new CalendarStore(project).getClosestWeekAndDay(dates[i].getTime());
                final boolean[] slots = slots(date.getWeek(), date.getDay(), view.event().duration);
                for (final boolean each : slots) {
                    free[i] |= each;
                }
            }
            return free;
        }
    }

    /**
     * @return for each slot of the day, whether the event may take it (the resources it would use free then, in
     *         their time frames)
     */
    public boolean[] getSlotsAvailabilities(final Identifier id, final int week, final int day) {
        synchronized (view.project()) {
            return slots(week, day, 1);
        }
    }

    /**
     * @return for each slot of the day, whether the event, that long, may start there with no conflict
     */
    private boolean[] slots(final int week, final int day, final int duration) {
        final ProjectStore project = view.project();
        final Event event = view.event();
        final int size = Placement.daySize(project.data);
        final boolean[] free = new boolean[size];
        final int slot = event.slot;
        final int length = event.duration;
        event.slot = -1;
        event.duration = duration;
        try {
            for (int each = 0; each + duration <= size; each++) {
                final int at = (week * WizardTFData.getNbDays() + day) * size + each;
                free[each] = Placement.conflicts(project, event, at, Placement.choose(project, event, at, null,
                        true)).isEmpty();
            }
        }
        finally {
            event.slot = slot;
            event.duration = length;
        }
        return free;
    }

    /**
     * @return the duration the event keeps when it moves to the day, or less if the counters of the resources it
     *         uses leave less
     */
    public int getMaxDurationBecauseCounters(final Identifier id, final int week, final int day) {
        synchronized (view.project()) {
            final Event event = view.event();
            return Math.min(event.duration, Timetable.maxDuration(view.project().data, event.resources, week, day,
                    event));
        }
    }
}
