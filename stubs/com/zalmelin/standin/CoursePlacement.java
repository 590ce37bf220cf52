/*
 * Stand-in for the ADE timetabling server (see StandInServer): what the timetable asks of an activity.
 */
package com.zalmelin.standin;

import com.zalmelin.server.Identifier;
import com.zalmelin.struct.Action;
import com.zalmelin.struct.Affectation;
import com.zalmelin.struct.CostWeights;
import com.zalmelin.struct.EtEvent;

/**
 * The members of Course on the placement of its events (a part of CourseView), through Placement.
 */
final class CoursePlacement {
    private final CourseView view;

    CoursePlacement(final CourseView view) {
        this.view = view;
    }

    /**
     * Places its event of this session and repetition (counted from 0) at the slot, with the resources Placement
     * chooses, if nothing conflicts.
     *
     * @return the event placed, or null
     */
    public EtEvent placeEvent(final Identifier id, final int session, final int repetition, final int absoluteSlot,
            final CostWeights weights) {
        final ProjectStore project = view.project();
        synchronized (project) {
            final Event event = Courses.event(project.data, view.writable(id), session + 1, repetition + 1);
            if (null == event || !Placement.place(project, id.getUserName(), event, absoluteSlot, Placement.choose(
                    project, event, absoluteSlot, null, false), false).isEmpty()) {
                return null;
            }
            return EventView.remote(project, event.oid);
        }
    }

    /**
     * Puts its placed events in the trash, but for those locked in their position.
     */
    public void unscheduleEvents(final Identifier id) {
        final ProjectStore project = view.project();
        synchronized (project) {
            for (final Object each : Courses.events(project.data, view.writable(id))) {
                if (!((Event) each).positionLock) {
                    Placement.unplace(project.data, id.getUserName(), (Event) each);
                }
            }
        }
    }

    public Affectation getEntities(final Identifier id, final Action action, final boolean imposed,
            final boolean chosen, final boolean dynamic, final boolean byDay) {
        synchronized (view.project()) {
            return EventPlace.affectation(view.project(), view.activity(), id);
        }
    }
}
