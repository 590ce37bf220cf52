/*
 * Stand-in for the ADE timetabling server (see StandInServer): the events of a project (its EtEventList) and
 * its trash of unscheduled events.
 */
package com.zalmelin.standin;

import com.zalmelin.errors.AdeError;
import com.zalmelin.filters.DFilter;
import com.zalmelin.info.InfoTrash;
import com.zalmelin.javaengine.InfoConflict;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.AccessLevel;
import com.zalmelin.struct.EtEvent;
import com.zalmelin.struct.ResourceAffect;
import com.zalmelin.struct.TrashOptions;
import com.zalmelin.triggers.AdeAction;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The EtEventList of a project: its events by oid, the locks of all of them on some weeks and days, the resources
 * the client gives placed events. Its {@link TrashBin} is the Trash: the events not placed.
 */
public final class Schedule {
    private final ProjectStore project;
    private final TrashBin trash = new TrashBin();

    Schedule(final ProjectStore project) {
        this.project = project;
    }

    TrashBin trash() {
        return trash;
    }

    public EtEvent getByOid(final int oid) {
        synchronized (project) {
            return null == project.data.item(oid, Event.class) ? null : EventView.remote(project, oid);
        }
    }

    /**
     * Locks or unlocks every placed event the user may change, on the weeks and days (null for all).
     */
    public void lock(final Identifier id, final int position, final int resources, final int[] weeks,
            final int[] days) {
        synchronized (project) {
            lock(project, id, project.data.items(Event.class), position, resources, weeks, days);
        }
    }

    /**
     * Locks (1) or unlocks (-1) the position and the resources (0: left) of the placed events on the weeks and
     * days (null for all) that the user may change. Locked resources hold the position too: locking them locks
     * it, unlocking the position unlocks them.
     */
    static void lock(final ProjectStore project, final Identifier id, final List<Event> events, final int position,
            final int resources, final int[] weeks, final int[] days) {
        final ProjectData data = project.data;
        for (final Event event : events) {
            if (!event.isPlaced() || !in(Placement.week(data, event.slot), weeks)
                    || !in(Placement.day(data, event.slot), days)
                    || !Rights.can(project.getServer(), id, event, AccessLevel.RW)) {
                continue;
            }
            if (0 != position) {
                event.lock(true, position > 0);
            }
            if (0 != resources) {
                event.lock(false, resources > 0);
            }
            data.logs.add(id.getUserName(), AdeAction.UPDATE_EVENTS, event, null);
        }
        data.version++;
    }

    private static boolean in(final int value, final int[] values) {
        return null == values || CalendarStore.contains(values, value);
    }

    /**
     * Gives each placed event the resources booked for it (those of a quantity above 0): the resources of the
     * groups a workflow request asks for by the users who may use them, the others by those who may change the
     * event (see Workflow.checkBooking).
     *
     * @param check whether a conflict (see Placement) refuses the change
     * @param workflow whether the recipient of a request answers it (from the workflow messages window)
     */
    public void setResources(final Identifier id, final EtEvent[] events, final ResourceAffect[][] affects,
            final boolean check, final boolean checkTemp, final boolean workflow) {
        synchronized (project) {
            final ProjectData data = project.data;
            for (int i = 0; i < events.length; i++) {
                final Event event = data.item(((EventView) Remotes.handler(events[i])).getOid(), Event.class);
                if (null == event || !event.isPlaced()) {
                    throw new AdeError("MsgEventNotPlaced", null == event ? "" : data.item(event.activity).name());
                }
                final Set<Integer> resources = new LinkedHashSet<Integer>();
                for (final ResourceAffect affect : affects[i]) {
                    if (affect.getSelectedQuantity() > 0) {
                        resources.add(Integer.valueOf(affect.getEntityOid()));
                    }
                }
                final int[] oids = resources.stream().mapToInt(Integer::intValue).toArray();
                Workflow.checkBooking(project, id, event, oids, workflow);
                final List<InfoConflict> conflicts = Placement.conflicts(project, event, event.slot, oids);
                if (check && !conflicts.isEmpty()) {
                    throw new AdeError("MsgResourcesConflict", Placement.text(conflicts));
                }
                event.resources = oids;
                data.logs.add(id.getUserName(), AdeAction.UPDATE_EVENTS, event, null);
                data.version++;
            }
        }
    }

    /**
     * @return the events not placed that pass the filters and the options (among the given ones), sorted and cut
     *         as the options ask
     */
    static InfoTrash[] trash(final ProjectStore project, final List<Event> events, final TrashOptions options,
            final DFilter[][] filters) {
        final List<Event> kept = new ArrayList<Event>();
        for (final Event event : events) {
            if (!event.isPlaced() && Filters.matches(project, event, filters)) {
                kept.add(event);
            }
        }
        if (null != options.getSortField()) {
            kept.sort((a, b) -> {
                final int order = String.valueOf(ValueCache.value(project, a, options.getSortField())).compareTo(
                        String.valueOf(ValueCache.value(project, b, options.getSortField())));
                return options.isSortAscend() ? order : -order;
            });
        }
        final InfoTrash[] infos = new InfoTrash[Math.min(kept.size(), Math.max(0, options.getSize()))];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = new InfoTrash(kept.get(i).oid);
        }
        return infos;
    }

    /**
     * The Trash of the project: the events not placed.
     */
    public final class TrashBin {
        public InfoTrash[] events(final Identifier id, final TrashOptions options, final DFilter[][] filters) {
            synchronized (project) {
                return trash(project, project.data.items(Event.class), options, filters);
            }
        }
    }
}
