/*
 * Stand-in for the ADE timetabling server (see StandInServer): where events go, and what conflicts with them.
 */
package com.zalmelin.standin;

import com.zalmelin.info.Info;
import com.zalmelin.javaengine.InfoConflict;
import com.zalmelin.struct.WizardTFData;
import com.zalmelin.triggers.AdeAction;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The one place that places events and finds their conflicts. Every area that places, moves or checks an event
 * calls it (the caller holds the project's lock):
 * <ul>
 * <li>{@link #choose(ProjectStore, Event, int, int[], boolean)}: the resources the event uses at an absolute slot
 * ((week x WizardTFData.getNbDays() + day) x daySize + slot, see Frames): each imposed participant of its activity,
 * and from each group to choose from as many of its members as it asks, the wanted ones first (the resources of
 * the cell it is dropped on), then with keep its own, then those free at the slot, then the others (their
 * conflicts name the events in the way); none from a group a workflow request asks for (its recipients book them,
 * see Workflow);</li>
 * <li>{@link #conflicts(ProjectStore, Event, int, int[])}: what placing it there with these resources breaks, each
 * rule of {@link #RULES} adding its conflicts (InfoConflict, the types of the keywords MsgConflict&lt;type&gt;):
 * 202 its position (or its resources) is locked, 201 a slot out of the day or of the time frame of its activity or
 * of a resource (Frames), 253 a resource (or a group that holds it, or one it holds) used by another placed event
 * at once (the conflict names that other event, which the client may put in the trash), 209 a group to choose
 * from (not requested) without enough members;</li>
 * <li>{@link #place(ProjectStore, String, Event, int, int[], boolean)}: places it there when nothing conflicts (or
 * with force, when nothing but the other events conflicts), logged; {@link #unplace(ProjectData, String, Event)}
 * puts it in the trash;</li>
 * <li>{@link #firstFree(ProjectStore, Event, int)}: the first slot from which it fits with no conflict (the engine
 * places unplaced events through it);</li>
 * <li>{@link #conflict(ProjectData, int, Event, Item, int)}, {@link #date(ProjectData, int)},
 * {@link #time(ProjectData, int)}: a conflict as the client shows it.</li>
 * </ul>
 * The links area adds its rule (203, a placement that breaks an active link) to {@link #RULES}.
 */
final class Placement {

    /**
     * A rule a placement must keep.
     */
    interface Rule {
        /**
         * Adds to the list the conflicts of placing the event at the slot with the resources.
         */
        void check(ProjectStore project, Event event, int slot, int[] resources, List<InfoConflict> conflicts);
    }

    /** the rules every placement is checked against, in this order */
    static final Rule[] RULES = {Placement::locked, Placement::frames, Placement::busy, Placement::filled,
            LinkRule::check};

    private Placement() {
    }

    // ---- the calendar -------------------------------------------------------------------------------

    static int daySize(final ProjectData data) {
        return Frames.daySize(data.calendar);
    }

    static int week(final ProjectData data, final int slot) {
        return slot / (WizardTFData.getNbDays() * daySize(data));
    }

    static int day(final ProjectData data, final int slot) {
        return slot / daySize(data) % WizardTFData.getNbDays();
    }

    /**
     * @return the week and day of an absolute slot, as the conflicts show them
     */
    static String date(final ProjectData data, final int slot) {
        final int week = week(data, slot);
        return (week < data.calendar.getWeekNames().length ? data.calendar.getWeekNames()[week] : "") + " "
                + data.calendar.getDayNames()[day(data, slot)];
    }

    /**
     * @return the time an absolute slot begins at
     */
    static String time(final ProjectData data, final int slot) {
        return data.calendar.getSlotNames()[slot % daySize(data)];
    }

    /**
     * @return the time a placed event ends at
     */
    static String end(final ProjectData data, final Event event) {
        return data.calendar.getSlotNames()[Math.min(event.slot % daySize(data) + event.duration, daySize(data))];
    }

    // ---- resources ----------------------------------------------------------------------------------

    /**
     * @return the resources the event uses at the slot (see the class comment)
     * @param wanted the resources to use first (or null)
     * @param keep whether its own resources come next
     */
    static int[] choose(final ProjectStore project, final Event event, final int slot, final int[] wanted,
            final boolean keep) {
        final ProjectData data = project.data;
        final Activity activity = data.item(event.activity, Activity.class);
        final Set<Integer> chosen = new LinkedHashSet<Integer>();
        for (final Object each : activity.groups) {
            final Activity.Group group = (Activity.Group) each;
            final List<Integer> members = members(project, group);
            if (group.imposed) {
                chosen.addAll(members);
                continue;
            }
            if (group.requested) {
                continue;
            }
            final List<Integer> order = new ArrayList<Integer>();
            for (final int oid : null == wanted ? new int[0] : wanted) {
                for (final Integer member : members) {
                    if (related(data, oid, member.intValue()) && !order.contains(member)) {
                        order.add(member);
                    }
                }
            }
            for (final int oid : keep ? event.resources : new int[0]) {
                if (members.contains(Integer.valueOf(oid)) && !order.contains(Integer.valueOf(oid))) {
                    order.add(Integer.valueOf(oid));
                }
            }
            for (final Integer member : members) {
                if (!order.contains(member) && free(data, member.intValue(), slot, event.duration, event)) {
                    order.add(member);
                }
            }
            for (final Integer member : members) {
                if (!order.contains(member)) {
                    order.add(member);
                }
            }
            int taken = 0;
            for (final Integer member : order) {
                if (taken < group.quantity && chosen.add(member)) {
                    taken++;
                }
            }
        }
        return chosen.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * @return the oids of the resources a group of participants holds, its dynamic lists' included
     */
    static List<Integer> members(final ProjectStore project, final Activity.Group group) {
        final ProjectData data = project.data;
        final List<Integer> members = new ArrayList<Integer>();
        for (final Object each : group.resources) {
            if (null != data.item(((Integer) each).intValue(), Resource.class)) {
                members.add((Integer) each);
            }
        }
        for (final Object each : group.lists) {
            for (final Resource resource : Configurations.members(project, ((Integer) each).intValue())) {
                if (!members.contains(Integer.valueOf(resource.oid))) {
                    members.add(Integer.valueOf(resource.oid));
                }
            }
        }
        return members;
    }

    /**
     * @return whether the resource is free for that many slots from the slot: its time frame is open, and no placed
     *         event but the one left out (or null) uses it then
     */
    static boolean free(final ProjectData data, final int resource, final int slot, final int length,
            final Event except) {
        if (!data.frames.isAvailable(data, resource, slot, length)) {
            return false;
        }
        for (final Event other : data.items(Event.class)) {
            if (other != except && other.isPlaced() && other.slot < slot + length && slot < other.slot + other.duration
                    && uses(data, other, resource)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return whether the two resources are one, or one is a group that holds the other
     */
    static boolean related(final ProjectData data, final int one, final int other) {
        if (one == other) {
            return true;
        }
        final Resource a = data.item(one, Resource.class);
        final Resource b = data.item(other, Resource.class);
        return null != a && null != b && (a.isIn(other, data) || b.isIn(one, data));
    }

    /**
     * @return whether the event uses the resource, a group that holds it or one it holds
     */
    static boolean uses(final ProjectData data, final Event event, final int resource) {
        for (final int each : event.resources) {
            if (related(data, each, resource)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return whether the other event is placed and meets the event placed at the slot
     */
    private static boolean overlaps(final Event other, final Event event, final int slot) {
        return other != event && other.isPlaced() && other.slot < slot + event.duration
                && slot < other.slot + other.duration;
    }

    // ---- rules --------------------------------------------------------------------------------------

    /**
     * @return the conflicts of placing the event at the slot with the resources, by every rule
     */
    static List<InfoConflict> conflicts(final ProjectStore project, final Event event, final int slot,
            final int[] resources) {
        final List<InfoConflict> conflicts = new ArrayList<InfoConflict>();
        for (final Rule rule : RULES) {
            rule.check(project, event, slot, resources, conflicts);
        }
        return conflicts;
    }

    /** 202: a placed event locked in its position moves not, one whose resources are locked keeps them */
    private static void locked(final ProjectStore project, final Event event, final int slot, final int[] resources,
            final List<InfoConflict> conflicts) {
        final ProjectData data = project.data;
        if (event.isPlaced() && (event.positionLock && slot != event.slot
                || event.resourcesLock && !same(resources, event.resources))) {
            conflicts.add(conflict(data, 202, event, null, event.slot));
        }
    }

    /**
     * 201: every slot in one day, in the time frame of each resource and of the activity (named as the resource of
     * its conflict)
     */
    private static void frames(final ProjectStore project, final Event event, final int slot, final int[] resources,
            final List<InfoConflict> conflicts) {
        final ProjectData data = project.data;
        if (slot < 0 || slot % daySize(data) + event.duration > daySize(data)
                || week(data, slot) >= data.calendar.getWeekNames().length) {
            conflicts.add(conflict(data, 201, event, data.item(event.activity), Math.max(0, slot)));
            return;
        }
        final int before = conflicts.size();
        for (final int oid : resources) {
            if (!data.frames.isAvailable(data, oid, slot, event.duration)) {
                conflicts.add(conflict(data, 201, event, data.item(oid), slot));
            }
        }
        if (before == conflicts.size() && !data.frames.isAvailable(data, event.activity, slot, event.duration)) {
            conflicts.add(conflict(data, 201, event, data.item(event.activity), slot));
        }
    }

    /** 253: each other placed event that uses one of the resources at once */
    private static void busy(final ProjectStore project, final Event event, final int slot, final int[] resources,
            final List<InfoConflict> conflicts) {
        final ProjectData data = project.data;
        for (final Event other : data.items(Event.class)) {
            if (!overlaps(other, event, slot)) {
                continue;
            }
            for (final int oid : resources) {
                if (uses(data, other, oid)) {
                    conflicts.add(conflict(data, 253, other, data.item(oid), Math.max(slot, other.slot)));
                    break;
                }
            }
        }
    }

    /**
     * 209: each group to choose from with fewer of its members among the resources than it asks (but for the
     * groups a request asks for: they are filled when it is answered)
     */
    private static void filled(final ProjectStore project, final Event event, final int slot, final int[] resources,
            final List<InfoConflict> conflicts) {
        final ProjectData data = project.data;
        for (final Object each : data.item(event.activity, Activity.class).groups) {
            final Activity.Group group = (Activity.Group) each;
            final List<Integer> members = members(project, group);
            if (group.imposed || group.requested || members.isEmpty()) {
                continue;
            }
            int found = 0;
            for (final int oid : resources) {
                found += members.contains(Integer.valueOf(oid)) ? 1 : 0;
            }
            if (found < group.quantity) {
                conflicts.add(conflict(data, 209, event, null, slot));
            }
        }
    }

    private static boolean same(final int[] one, final int[] other) {
        final Set<Integer> a = new LinkedHashSet<Integer>();
        final Set<Integer> b = new LinkedHashSet<Integer>();
        for (final int each : one) {
            a.add(Integer.valueOf(each));
        }
        for (final int each : other) {
            b.add(Integer.valueOf(each));
        }
        return a.equals(b);
    }

    /**
     * @return a conflict of the type on the event (its activity and itself), about the resource (or null), at the
     *         date and time of the slot
     */
    static InfoConflict conflict(final ProjectData data, final int type, final Event event, final Item resource,
            final int slot) {
        final Item activity = data.item(event.activity);
        return new InfoConflict(type, new Info(activity.name(), activity.oid, 9, activity.oid), new Info(
                activity.name(), event.oid, 10, event.oid), null == resource ? null : new Info(resource.name(),
                        resource.oid, resource instanceof Resource ? ((Resource) resource).category : 0,
                        resource.oid), null, null, null, null, null, slot < 0 ? null : date(data, slot),
                slot < 0 ? null : time(data, slot), null, -1, 0);
    }

    /**
     * @return the conflicts as one text (for the message of an AdeError)
     */
    static String text(final List<InfoConflict> conflicts) {
        final StringBuilder text = new StringBuilder();
        for (final InfoConflict conflict : conflicts) {
            text.append(0 == text.length() ? "" : "; ").append(conflict);
        }
        return text.toString();
    }

    // ---- placing ------------------------------------------------------------------------------------

    /**
     * Places the event at the slot with the resources, unless something conflicts; with force, the conflicts with
     * other events (253) and the missing members (209) are accepted.
     *
     * @return the conflicts; the event was placed if none, or if force accepted them all
     */
    static List<InfoConflict> place(final ProjectStore project, final String user, final Event event, final int slot,
            final int[] resources, final boolean force) {
        return place(project, user, event, slot, resources, force, event.isPlaced());
    }

    /**
     * @param placed whether the event was placed before (a caller that takes it out while it moves it says so)
     */
    static List<InfoConflict> place(final ProjectStore project, final String user, final Event event, final int slot,
            final int[] resources, final boolean force, final boolean placed) {
        final ProjectData data = project.data;
        final List<InfoConflict> conflicts = conflicts(project, event, slot, resources);
        boolean accepted = force;
        for (final InfoConflict conflict : conflicts) {
            accepted &= 253 == conflict.getType() || 209 == conflict.getType();
        }
        if (conflicts.isEmpty() || accepted) {
            event.slot = slot;
            event.resources = resources.clone();
            data.logs.add(user, !placed ? AdeAction.SCHEDULE_FROM_TRASH : AdeAction.SCHEDULE_EVENT, event, null);
        }
        return conflicts;
    }

    /**
     * Puts the event in the trash: no slot, no resources.
     */
    static void unplace(final ProjectData data, final String user, final Event event) {
        if (event.isPlaced()) {
            event.slot = -1;
            event.resources = new int[0];
            data.logs.add(user, AdeAction.PUT_IN_TRASH, event, null);
        }
    }

    /**
     * @return the first slot from this one on where the event fits, with the resources it would choose, with no
     *         conflict; -1 if there is none
     */
    static int firstFree(final ProjectStore project, final Event event, final int from) {
        final ProjectData data = project.data;
        final int end = data.calendar.getWeekNames().length * WizardTFData.getNbDays() * daySize(data);
        for (int slot = Math.max(0, from); slot < end; slot++) {
            if (conflicts(project, event, slot, choose(project, event, slot, null, false)).isEmpty()) {
                return slot;
            }
        }
        return -1;
    }
}
