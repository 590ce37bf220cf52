/*
 * Stand-in for the ADE timetabling server (see StandInServer): the forced move of events (EtEvent.forceMove,
 * ListEtEvent.forceMove).
 */
package com.zalmelin.standin;

import com.zalmelin.engine.EngineOptions;
import com.zalmelin.javaengine.InfoConflict;
import com.zalmelin.server.Identifier;
import com.zalmelin.server.Permission;
import com.zalmelin.struct.AccessLevel;
import com.zalmelin.struct.EtEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Moves events where the user dropped them, on the site (the resource of the column) he dropped them on, and moves
 * away the events in the way (those that use a resource of theirs at once), each to the first slot of the weeks of
 * the engine options, from its own on, where it fits with no conflict (EngineRun.placeFree). It is all done on a
 * copy of the project that becomes the project only if every event found its place, in the time allowed.
 */
final class ForceMove {

    private ForceMove() {
    }

    /**
     * @param selection the other events that move along, by as many slots
     * @param delay the time allowed, in seconds
     * @return whether the events moved
     */
    static boolean move(final ProjectStore project, final Identifier id, final List<Event> selection,
            final Event dragged, final int slot, final int site, final EngineOptions options, final int delay) {
        final long end = System.currentTimeMillis() + Math.max(1, delay) * 1000L;
        synchronized (project) {
            project.checkPermission(id, Permission.PROJECTS_FORCE_SCHEDULING);
            final ProjectStore model = new ProjectStore(project.getServer(), -1, project.copyData());
            final ProjectData data = model.data;
            final List<Event> moving = new ArrayList<Event>();
            for (final Event event : selection) {
                moving.add(data.item(event.oid, Event.class));
            }
            final Event first = data.item(dragged.oid, Event.class);
            if (null != EventMoves.move(model, id, moving, first, slot, new int[] {site}, false, true)) {
                return false;
            }
            if (!moving.contains(first)) {
                moving.add(first);
            }
            final Map<Event, Integer> inTheWay = new LinkedHashMap<Event, Integer>();
            for (final Event event : moving) {
                for (final InfoConflict conflict : Placement.conflicts(model, event, event.slot, event.resources)) {
                    final Event other = data.item(conflict.getEvent().getOid(), Event.class);
                    if (253 != conflict.getType() || moving.contains(other) || other.positionLock
                            || !Rights.can(project.getServer(), id, other, AccessLevel.RW)) {
                        return false;
                    }
                    inTheWay.put(other, Integer.valueOf(other.slot));
                }
            }
            for (final Event other : inTheWay.keySet()) {
                Placement.unplace(data, id.getUserName(), other);
            }
            final int[] weeks = EngineRun.weeks(data, options);
            for (final Map.Entry<Event, Integer> other : inTheWay.entrySet()) {
                if (System.currentTimeMillis() > end || !EngineRun.placeFree(model, id.getUserName(), other.getKey(),
                        other.getValue().intValue(), weeks)) {
                    return false;
                }
            }
            project.data = data;
            return true;
        }
    }

    /**
     * The member of EtEvent: the event moves alone.
     */
    static final class OfEvent {
        private final EventView view;

        OfEvent(final EventView view) {
            this.view = view;
        }

        public boolean forceMove(final Identifier id, final int site, final int absoluteSlot,
                final EngineOptions options, final int delay) {
            synchronized (view.project()) {
                return move(view.project(), id, new ArrayList<Event>(), view.event(), absoluteSlot, site, options,
                        delay);
            }
        }
    }

    /**
     * The member of ListEtEvent: the events of the selection move along with the one dragged.
     */
    static final class OfList {
        private final EventList list;

        OfList(final EventList list) {
            this.list = list;
        }

        public boolean forceMove(final EtEvent dragged, final int absoluteSlot, final int entityOid,
                final EngineOptions options, final int maxTime) {
            final ProjectStore project = list.session().project();
            synchronized (project) {
                return move(project, list.session().getId(), list.events(), project.data.item(((EventView) Remotes
                        .handler(dragged)).getOid(), Event.class), absoluteSlot, entityOid, options, maxTime);
            }
        }
    }
}
