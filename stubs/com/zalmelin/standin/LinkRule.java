/*
 * Stand-in for the ADE timetabling server (see StandInServer): whether placed events keep the links between their
 * activities.
 */
package com.zalmelin.standin;

import com.zalmelin.errors.ConflictException;
import com.zalmelin.info.Info;
import com.zalmelin.javaengine.InfoConflict;
import com.zalmelin.javaengine.InfoConflictGroup;
import com.zalmelin.struct.WizardTFData;
import com.zalmelin.struct.links.ConsecutiveInfo;
import com.zalmelin.struct.links.NsdInfo;
import com.zalmelin.struct.links.SequenceInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * The rule of the links: an active link binds pairs of events of its activities (see {@link #pairs(ProjectData,
 * Link)}), and each pair of placed events must keep its definition:
 * <ul>
 * <li>NSD (mode 1 same, 0 different; unit 0 slot, 1 day, 2 week, 3 time of the day, 4 day of the week): the same
 * start, day, week, time or week day, or a different one; a different slot or time means that the two do not
 * overlap;</li>
 * <li>sequence (mode 0 before and 3 in sequence: the first event ends before the second begins; 1 after: the other
 * way; 2 apart: in any order, not overlapping): the gap from the end of the earlier to the start of the later is at
 * least atLeast and, when atMost is not 0, at most atMost, each in its unit (0 slots, 1 days, 2 weeks, 3 minutes,
 * 4 hours);</li>
 * <li>consecutive: the second begins exactly gap units (as above) after the beginning (mode 0) or the end (mode 1)
 * of the first.</li>
 * </ul>
 * Days and weeks are those of the calendar, vacations included. The API, for the caller holding the project's lock:
 * <ul>
 * <li>{@link #check(ProjectStore, Event, int, int[], List)}: the rule of a placement (Placement.RULES), the
 * conflicts of placing one event at a slot;</li>
 * <li>{@link #conflicts(ProjectData, Collection)}: the conflicts the placed events make with the active links that
 * bind one of these events, as they are placed;</li>
 * <li>{@link #broken(ProjectData, Link)}: the conflicts of one link with the events as they are placed;</li>
 * <li>{@link #refuse(List)}: throws the ConflictException of those conflicts that are no warnings.</li>
 * </ul>
 * A conflict has type 203 (its activity, event and link, the day and time of the event), and is a warning (the
 * placement is done anyway) for an overridable link.
 */
final class LinkRule {

    private LinkRule() {
    }

    /**
     * @param events the events placed (Event), that the caller checks
     * @return the conflicts (InfoConflict) of the active links binding one of the events
     */
    static List conflicts(final ProjectData data, final Collection events) {
        final Set oids = new HashSet();
        final Set activities = new HashSet();
        for (final Object each : events) {
            oids.add(Integer.valueOf(((Event) each).oid));
            activities.add(Integer.valueOf(((Event) each).activity));
        }
        final List conflicts = new ArrayList();
        for (final Link link : data.items(Link.class)) {
            if (!link.active || Collections.disjoint(activities, asSet(link.activities))) {
                continue;
            }
            for (final Event[] pair : pairs(data, link)) {
                if ((oids.contains(Integer.valueOf(pair[0].oid)) || oids.contains(Integer.valueOf(pair[1].oid)))
                        && breaks(data, link, pair[0], pair[1])) {
                    conflicts.add(conflict(data, link, oids.contains(Integer.valueOf(pair[1].oid)) ? pair[1]
                            : pair[0]));
                }
            }
        }
        return conflicts;
    }

    /**
     * The rule of the links for the timetable's check of a placement (Placement.RULES): adds the conflicts of
     * the active links that placing the event at the slot breaks, the other events where they are (an overridable
     * link, whose conflict is a warning, lets the placement be).
     */
    static void check(final ProjectStore project, final Event event, final int slot, final int[] resources,
            final List<InfoConflict> conflicts) {
        final int was = event.slot;
        event.slot = slot;
        try {
            for (final Object each : conflicts(project.data, Collections.singletonList(event))) {
                if (!((InfoConflict) each).isWarning()) {
                    conflicts.add((InfoConflict) each);
                }
            }
        }
        finally {
            event.slot = was;
        }
    }

    /**
     * @return the conflicts (InfoConflict) of the link with the events placed now, none when it is not active
     */
    static List broken(final ProjectData data, final Link link) {
        final List conflicts = new ArrayList();
        if (link.active) {
            for (final Event[] pair : pairs(data, link)) {
                if (breaks(data, link, pair[0], pair[1])) {
                    conflicts.add(conflict(data, link, pair[1]));
                }
            }
        }
        return conflicts;
    }

    /**
     * @throws ConflictException with the conflicts that are no warnings, if there are some
     */
    static void refuse(final List conflicts) throws ConflictException {
        final List errors = new ArrayList();
        for (final Object each : conflicts) {
            if (!((InfoConflict) each).isWarning()) {
                errors.add(each);
            }
        }
        if (!errors.isEmpty()) {
            throw new ConflictException(new InfoConflictGroup(null, (InfoConflict[]) errors.toArray(
                    new InfoConflict[errors.size()])));
        }
    }

    private static Set asSet(final int[] oids) {
        final Set set = new HashSet();
        for (final int oid : oids) {
            set.add(Integer.valueOf(oid));
        }
        return set;
    }

    // ---- the events a link binds ------------------------------------------------------------------

    /**
     * The pairs (first, second) of events the link binds, by its {@link Link#between}:
     * <ul>
     * <li>between the activities: the events of each repetition of an activity with those of the same repetition
     * of the next activity (for an NSD link, of every other activity);</li>
     * <li>between the repetitions (sessions) of each activity: each event with the one of the same session
     * (repetition) in the next repetition (session), or in every other one for an NSD link; the next and previous
     * repetition (session) bind an event with the next one only, the previous one taken first.</li>
     * </ul>
     *
     * @return the pairs (Event[2]), placed or not
     */
    static List<Event[]> pairs(final ProjectData data, final Link link) {
        final List<List<List<Event>>> chains = new ArrayList<List<List<Event>>>();
        final short between = link.between;
        if (Link.BETWEEN_ACTIVITIES == between) {
            final TreeMap<Integer, List<List<Event>>> byRepetition = new TreeMap<Integer, List<List<Event>>>();
            for (final int oid : link.activities) {
                final Activity activity = data.item(oid, Activity.class);
                final TreeMap<Integer, List<Event>> groups = new TreeMap<Integer, List<Event>>();
                for (final Object each : null == activity ? new ArrayList() : Courses.events(data, activity)) {
                    groups.computeIfAbsent(Integer.valueOf(((Event) each).repetition), r -> new ArrayList<Event>())
                            .add((Event) each);
                }
                for (final Integer repetition : groups.keySet()) {
                    byRepetition.computeIfAbsent(repetition, r -> new ArrayList<List<Event>>()).add(groups.get(
                            repetition));
                }
            }
            chains.addAll(byRepetition.values());
        }
        else {
            final boolean repetitions = Link.BETWEEN_REPETITIONS == between || Link.NEXT_REPETITION == between
                    || Link.PREVIOUS_REPETITION == between;
            for (final int oid : link.activities) {
                final Activity activity = data.item(oid, Activity.class);
                final TreeMap<Integer, TreeMap<Integer, List<Event>>> byKey =
                        new TreeMap<Integer, TreeMap<Integer, List<Event>>>();
                for (final Object each : null == activity ? new ArrayList() : Courses.events(data, activity)) {
                    final Event event = (Event) each;
                    byKey.computeIfAbsent(Integer.valueOf(repetitions ? event.session : event.repetition),
                            k -> new TreeMap<Integer, List<Event>>()).put(Integer.valueOf(repetitions
                                    ? event.repetition : event.session), Collections.singletonList(event));
                }
                for (final TreeMap<Integer, List<Event>> chain : byKey.values()) {
                    chains.add(new ArrayList<List<Event>>(chain.values()));
                }
            }
        }
        final boolean every = Link.NSD == link.type && (Link.BETWEEN_ACTIVITIES == between
                || Link.BETWEEN_REPETITIONS == between || Link.BETWEEN_SESSIONS == between);
        final boolean previous = Link.PREVIOUS_REPETITION == between || Link.PREVIOUS_SESSION == between;
        final List<Event[]> pairs = new ArrayList<Event[]>();
        for (final List<List<Event>> chain : chains) {
            if (previous) {
                Collections.reverse(chain);
            }
            for (int i = 0; i < chain.size(); i++) {
                for (int j = i + 1; j < (every ? chain.size() : Math.min(i + 2, chain.size())); j++) {
                    for (final Event first : chain.get(i)) {
                        for (final Event second : chain.get(j)) {
                            pairs.add(new Event[] {first, second});
                        }
                    }
                }
            }
        }
        return pairs;
    }

    // ---- the definitions --------------------------------------------------------------------------

    /**
     * @return whether the two events, both placed, break the link's definition (false if one is not placed)
     */
    static boolean breaks(final ProjectData data, final Link link, final Event first, final Event second) {
        if (!first.isPlaced() || !second.isPlaced()) {
            return false;
        }
        if (null != link.nsd) {
            return !keeps(data.calendar, link.nsd, first, second);
        }
        if (null != link.sequence) {
            return !keeps(data.calendar, link.sequence, first, second);
        }
        return null != link.consecutive && !keeps(data.calendar, link.consecutive, first, second);
    }

    private static boolean keeps(final WizardTFData calendar, final NsdInfo nsd, final Event a, final Event b) {
        final int daySize = Frames.daySize(calendar);
        final boolean same = 1 == nsd.getMode();
        switch (nsd.getUnit()) {
            case 0:
                return same ? a.slot == b.slot : !overlap(a.slot, a.duration, b.slot, b.duration);
            case 3:
                return same ? a.slot % daySize == b.slot % daySize
                        : !overlap(a.slot % daySize, a.duration, b.slot % daySize, b.duration);
            default:
                return same == (unitOf(calendar, a.slot, nsd.getUnit()) == unitOf(calendar, b.slot, nsd.getUnit()));
        }
    }

    private static boolean keeps(final WizardTFData calendar, final SequenceInfo sequence, final Event a,
            final Event b) {
        final Event earlier;
        final Event later;
        if (1 == sequence.getMode() || (2 == sequence.getMode() && b.slot < a.slot)) {
            earlier = b;
            later = a;
        }
        else {
            earlier = a;
            later = b;
        }
        final int end = earlier.slot + earlier.duration;
        if (later.slot < end) {
            return false;
        }
        return gap(calendar, end, true, later.slot, sequence.getAtLeastUnit()) >= sequence.getAtLeast()
                && (0 == sequence.getAtMost()
                        || gap(calendar, end, true, later.slot, sequence.getAtMostUnit()) <= sequence.getAtMost());
    }

    private static boolean keeps(final WizardTFData calendar, final ConsecutiveInfo consecutive, final Event a,
            final Event b) {
        final boolean end = 1 == consecutive.getMode();
        final int from = end ? a.slot + a.duration : a.slot;
        return b.slot >= from && gap(calendar, from, end, b.slot, consecutive.getUnit()) == consecutive.getGap()
                && (4 != consecutive.getUnit() || 0 == (b.slot - from) * calendar.getGranularity() % 60);
    }

    private static boolean overlap(final int a, final int lengthA, final int b, final int lengthB) {
        return a < b + lengthB && b < a + lengthA;
    }

    /**
     * @param unit 1 day, 2 week, 4 day of the week
     * @return the day, week or day of the week of the absolute slot
     */
    private static int unitOf(final WizardTFData calendar, final int slot, final int unit) {
        final int day = slot / Frames.daySize(calendar);
        return 2 == unit ? day / WizardTFData.getNbDays() : 4 == unit ? day % WizardTFData.getNbDays() : day;
    }

    /**
     * @param from the slot the gap starts at: the start of an event, or its end (the slot after it)
     * @param end whether it is an end (whole days and weeks are then counted from the day of the slot before)
     * @param unit 0 slots, 1 days, 2 weeks, 3 minutes, 4 hours
     * @return the gap from the slot to a later one, in the unit
     */
    private static int gap(final WizardTFData calendar, final int from, final boolean end, final int to,
            final int unit) {
        final int minutes = (to - from) * calendar.getGranularity();
        final int day = end ? Math.max(0, from - 1) : from;
        switch (unit) {
            case 1:
            case 2:
                return unitOf(calendar, to, unit) - unitOf(calendar, day, unit);
            case 3:
                return minutes;
            case 4:
                return minutes / 60;
            default:
                return to - from;
        }
    }

    // ---- the conflicts ----------------------------------------------------------------------------

    private static InfoConflict conflict(final ProjectData data, final Link link, final Event event) {
        final Activity activity = data.item(event.activity, Activity.class);
        return new InfoConflict(203, new Info(activity.name(), activity.oid, 9, activity.oid), new Info(
                activity.name(), event.oid, 9, event.oid), null, new Info(link.name(), link.oid, 10, link.oid), null,
                null, null, null, Placement.date(data, event.slot), Placement.time(data, event.slot), null, -1,
                link.overridable ? 1 : 0);
    }
}
