/*
 * Stand-in for the ADE timetabling server (see StandInServer): what the timetable asks of a selection of events.
 */
package com.zalmelin.standin;

import com.zalmelin.info.InfoDispo;
import com.zalmelin.info.InfoUsed;
import com.zalmelin.javaengine.InfoConflict;
import com.zalmelin.proxy.ListEntityInfo;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.AccessLevel;
import com.zalmelin.struct.CostWeights;
import com.zalmelin.struct.EtEvent;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.WizardTFData;
import com.zalmelin.struct.timeframes.Available;
import com.zalmelin.timetable.ColumnCoord;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * The members of ListEtEvent on the timetable (a part of EventList): moving the selected events (each by as much
 * as the dragged one), the availabilities shown while they are dragged, their information, their participants,
 * putting them in the trash, and mailing them. Placement finds the resources and the conflicts.
 */
final class EventMoves {
    private final EventList list;

    EventMoves(final EventList list) {
        this.list = list;
    }

    private ProjectStore project() {
        return list.session().project();
    }

    // ---- moves --------------------------------------------------------------------------------------

    /**
     * Moves the events, each by as much as the dragged one moves to the slot (an event not placed goes to the
     * slot), with the resources Placement chooses (the wanted ones first, with keep their own next). Nothing moves
     * if something conflicts (see Placement.place for force).
     *
     * @return the conflicts, or null if they moved
     */
    static InfoConflict[] move(final ProjectStore project, final Identifier id, final List<Event> events,
            final Event dragged, final int slot, final int[] wanted, final boolean keep, final boolean force) {
        final ProjectData data = project.data;
        final List<Event> moved = new ArrayList<Event>(events);
        if (!moved.contains(dragged)) {
            moved.add(0, dragged);
        }
        final int delta = dragged.isPlaced() ? slot - dragged.slot : 0;
        final int[] slots = new int[moved.size()];
        final int[][] resources = new int[moved.size()][];
        for (int i = 0; i < slots.length; i++) {
            final Event event = moved.get(i);
            Courses.check(project, id, event);
            slots[i] = event.slot;
            resources[i] = event.resources;
        }
        final List<InfoConflict> conflicts = new ArrayList<InfoConflict>();
        for (int i = 0; i < slots.length; i++) {
            final Event event = moved.get(i);
            if (event.isPlaced() && event.positionLock && 0 != (event == dragged ? slot - slots[i] : delta)) {
                conflicts.add(Placement.conflict(data, 202, event, null, event.slot));
            }
        }
        for (final Event event : moved) {
            event.slot = -1;
        }
        boolean accepted = conflicts.isEmpty();
        for (int i = 0; i < slots.length && accepted; i++) {
            final Event event = moved.get(i);
            final int to = event == dragged || -1 == slots[i] ? slot : slots[i] + delta;
            event.resources = resources[i];
            final int[] chosen = event.resourcesLock && 0 != resources[i].length ? resources[i]
                    : Placement.choose(project, event, to, wanted, keep);
            conflicts.addAll(Placement.place(project, id.getUserName(), event, to, chosen, force, -1 != slots[i]));
            accepted = -1 != event.slot;
        }
        if (!accepted) {
            for (int i = 0; i < slots.length; i++) {
                moved.get(i).slot = slots[i];
                moved.get(i).resources = resources[i];
            }
        }
        return accepted ? null : conflicts.toArray(new InfoConflict[conflicts.size()]);
    }

    private Event event(final EtEvent remote) {
        return project().data.item(((EventView) Remotes.handler(remote)).getOid(), Event.class);
    }

    public InfoConflict[] moveAndGetConflicts(final EtEvent dragged, final int absoluteSlot, final int[] entityOids,
            final boolean keepResources, final CostWeights weights, final boolean checkTemp) {
        synchronized (project()) {
            return move(project(), list.session().getId(), list.events(), event(dragged), absoluteSlot, entityOids,
                    keepResources, false);
        }
    }

    /**
     * @param message the new text of the workflow requests of the activities (null: kept), which a move starts
     *        again with relaunch (see Workflow.EventsPart.relaunchMoved)
     */
    public InfoConflict[] moveAndGetConflicts(final EtEvent dragged, final int absoluteSlot, final int[] entityOids,
            final boolean keepResources, final CostWeights weights, final boolean checkTemp, final String message,
            final boolean relaunch) {
        final InfoConflict[] conflicts = moveAndGetConflicts(dragged, absoluteSlot, entityOids, keepResources,
                weights, checkTemp);
        if (null == conflicts && relaunch) {
            new Workflow.EventsPart(list).relaunchMoved(message);
        }
        return conflicts;
    }

    /**
     * @return for each column (its resources, week and day), the level of the time frames at each slot of the day
     *         where the event may start (with the other selected events moving along), -1 where it may not; and
     *         when asked and it may start nowhere there, the first week it may start in, else -1
     */
    public InfoDispo getInfoDispo(final EtEvent dragged, final ColumnCoord[] columns, final boolean otherWeeks) {
        synchronized (project()) {
            final ProjectData data = project().data;
            final Event event = event(dragged);
            final List<Event> moving = list.events();
            final int[] slots = new int[moving.size()];
            for (int i = 0; i < slots.length; i++) {
                slots[i] = moving.get(i).slot;
                moving.get(i).slot = -1;
            }
            final int size = Placement.daySize(data);
            final Available[] dispos = new Available[columns.length];
            int found = 0;
            try {
                for (int c = 0; c < columns.length; c++) {
                    final byte[] levels = new byte[size];
                    final int day = (columns[c].getWeek() * WizardTFData.getNbDays() + columns[c].getDay()) * size;
                    for (int slot = 0; slot < size; slot++) {
                        levels[slot] = level(project(), event, day + slot, columns[c].getEntityOids());
                        found += levels[slot] >= 0 ? 1 : 0;
                    }
                    dispos[c] = new Available(levels);
                }
                int firstWeek = -1;
                if (otherWeeks && 0 == found && 0 != columns.length) {
                    final int end = data.calendar.getWeekNames().length * WizardTFData.getNbDays() * size;
                    for (int slot = 0; slot < end && -1 == firstWeek; slot++) {
                        if (level(project(), event, slot, columns[0].getEntityOids()) >= 0) {
                            firstWeek = Placement.week(data, slot);
                        }
                    }
                }
                return new InfoDispo(dispos, firstWeek);
            }
            finally {
                for (int i = 0; i < slots.length; i++) {
                    moving.get(i).slot = slots[i];
                }
            }
        }
    }

    /**
     * @return -1 if the event cannot start at the slot with the resources it would choose there, else the highest
     *         level of the time frames of its activity and resources over its slots
     */
    private static byte level(final ProjectStore project, final Event event, final int slot, final int[] wanted) {
        final ProjectData data = project.data;
        final int[] resources = Placement.choose(project, event, slot, wanted, false);
        if (!Placement.conflicts(project, event, slot, resources).isEmpty()) {
            return -1;
        }
        final int size = Placement.daySize(data);
        byte level = 0;
        for (int each = slot; each < slot + event.duration; each++) {
            final int week = Placement.week(data, each);
            final int day = Placement.day(data, each);
            level = (byte) Math.max(level, data.frames.level(data, event.activity, week, day, each % size));
            for (final int oid : resources) {
                level = (byte) Math.max(level, data.frames.level(data, oid, week, day, each % size));
            }
        }
        return level;
    }

    /**
     * Puts the placed events in the trash; nothing moves if one is locked in its position.
     *
     * @return a conflict (202) for each locked one, or null
     */
    public InfoConflict[] remove() {
        synchronized (project()) {
            final ProjectData data = project().data;
            final List<InfoConflict> conflicts = new ArrayList<InfoConflict>();
            for (final Event event : list.events()) {
                Courses.check(project(), list.session().getId(), event);
                if (event.isPlaced() && event.positionLock) {
                    conflicts.add(Placement.conflict(data, 202, event, null, event.slot));
                }
            }
            if (!conflicts.isEmpty()) {
                return conflicts.toArray(new InfoConflict[conflicts.size()]);
            }
            for (final Event event : list.events()) {
                Placement.unplace(data, list.session().getUser().getName(), event);
            }
            return null;
        }
    }

    public boolean isAllUsable() {
        synchronized (project()) {
            for (final Event event : list.events()) {
                if (!Rights.can(project().getServer(), list.session().getId(), event, AccessLevel.RW)) {
                    return false;
                }
            }
            return true;
        }
    }

    // ---- weeks and participants ---------------------------------------------------------------------

    public int[] getWeeks() {
        synchronized (project()) {
            final Set<Integer> weeks = new TreeSet<Integer>();
            for (final Event event : list.events()) {
                if (event.isPlaced()) {
                    weeks.add(Integer.valueOf(Placement.week(project().data, event.slot)));
                }
            }
            return weeks.stream().mapToInt(Integer::intValue).toArray();
        }
    }

    /**
     * @return the resources the placed events use, and the participants of their activities
     */
    public ListEntityInfo getAllParticipants() {
        synchronized (project()) {
            return EntityList.info(list.session(), allParticipants().stream().mapToInt(Integer::intValue).toArray());
        }
    }

    private Set<Integer> allParticipants() {
        final Set<Integer> oids = new LinkedHashSet<Integer>(used());
        for (final Event event : list.events()) {
            for (final Object group : project().data.item(event.activity, Activity.class).groups) {
                oids.addAll(Placement.members(project(), (Activity.Group) group));
            }
        }
        return oids;
    }

    /**
     * @return the resources the placed events use, or for events not placed the imposed participants
     */
    public ListEntityInfo getMainParticipants() {
        synchronized (project()) {
            final Set<Integer> oids = new LinkedHashSet<Integer>(used());
            for (final Event event : list.events()) {
                for (final Object group : event.isPlaced() ? new ArrayList() : project().data.item(event.activity,
                        Activity.class).groups) {
                    if (((Activity.Group) group).imposed) {
                        oids.addAll(Placement.members(project(), (Activity.Group) group));
                    }
                }
            }
            return EntityList.info(list.session(), oids.stream().mapToInt(Integer::intValue).toArray());
        }
    }

    private Set<Integer> used() {
        final Set<Integer> oids = new LinkedHashSet<Integer>();
        for (final Event event : list.events()) {
            for (final int oid : event.resources) {
                oids.add(Integer.valueOf(oid));
            }
        }
        return oids;
    }

    /**
     * @return each participant of the events (as getAllParticipants), and whether every event uses it
     */
    public InfoUsed[] getAllIntervenants() {
        synchronized (project()) {
            final ProjectData data = project().data;
            final List<Event> events = list.events();
            final List<InfoUsed> used = new ArrayList<InfoUsed>();
            for (final Integer oid : allParticipants()) {
                final Resource resource = data.item(oid.intValue(), Resource.class);
                if (null == resource) {
                    continue;
                }
                boolean every = !events.isEmpty();
                for (final Event event : events) {
                    every &= resource.uses(event);
                }
                used.add(new InfoUsed(EntityView.of(project(), oid.intValue()), resource.name(), resource.category,
                        every));
            }
            final InfoUsed[] result = used.toArray(new InfoUsed[used.size()]);
            Arrays.sort(result);
            return result;
        }
    }

    // ---- information --------------------------------------------------------------------------------

    /**
     * @return the information of the events, as the gzipped XML EventInfoParser (one event) and
     *         MultipleEventInfoParser read: an <tt>info</tt> element for each event, then its <tt>activity</tt>
     *         and the <tt>link</tt>s of its activity
     */
    public byte[] getInfo() {
        synchronized (project()) {
            final ProjectData data = project().data;
            final StringBuilder xml = new StringBuilder("<events>");
            final String[] categories = {"trainees", "teachers", "classrooms", "resources", "category5",
                    "category6", "category7", "category8"};
            for (final Event event : list.events()) {
                final Activity activity = data.item(event.activity, Activity.class);
                final Color color = null == activity.get(Field.COLOR) ? Color.white : (Color) activity.get(
                        Field.COLOR);
                xml.append("<info scheduled=\"").append(event.isPlaced()).append("\" isLunch=\"false\" name=\"")
                        .append(Timetable.escape(activity.name())).append("\" color=\"").append(color.getRed())
                        .append(',').append(color.getGreen()).append(',').append(color.getBlue())
                        .append("\" subject=\"").append(Timetable.escape(data.rootFolder == activity.folder ? ""
                                : data.item(activity.folder).name()))
                        .append("\" type=\"").append(Timetable.escape(CourseProxy.text(activity.get(
                                Field.TYPE_ACTIVITY)))).append('"');
                final Set<Integer> oids = new LinkedHashSet<Integer>();
                for (final int oid : event.resources) {
                    oids.add(Integer.valueOf(oid));
                }
                for (final Object group : event.isPlaced() ? new ArrayList() : activity.groups) {
                    oids.addAll(Placement.members(project(), (Activity.Group) group));
                }
                for (int category = 1; category <= categories.length; category++) {
                    final List<String> names = new ArrayList<String>();
                    for (final Integer oid : oids) {
                        final Resource resource = data.item(oid.intValue(), Resource.class);
                        if (null != resource && resource.category == category) {
                            names.add(resource.name());
                        }
                    }
                    xml.append(' ').append(categories[category - 1]).append("=\"").append(Timetable.escape(
                            String.join(", ", names))).append('"');
                }
                if (event.isPlaced()) {
                    xml.append(" date=\"").append(Timetable.escape(Placement.date(data, event.slot) + " "
                            + Placement.time(data, event.slot) + "-" + Placement.end(data, event))).append('"');
                }
                xml.append(" durationInMinutes=\"").append(event.duration * data.calendar.getGranularity())
                        .append("\" repetition=\"").append(event.repetition - 1).append("\" nbRepetitions=\"")
                        .append(Courses.nbRepetitions(data, activity)).append("\" weight=\"").append(
                                CourseProxy.text(activity.get(Field.WEIGHT))).append("\" profile=\"").append(
                                        activity.profile).append("\"/>");
                xml.append("<activity name=\"").append(Timetable.escape(activity.name())).append("\" oid=\"")
                        .append(activity.oid).append("\"/>");
                for (final Link link : data.items(Link.class)) {
                    if (Arrays.stream(link.activities).anyMatch(a -> a == activity.oid)) {
                        xml.append("<link name=\"").append(Timetable.escape(link.name())).append("\" oid=\"")
                                .append(link.oid).append("\"/>");
                    }
                }
            }
            return Timetable.gzip(xml.append("</events>").toString());
        }
    }

    // ---- mail ---------------------------------------------------------------------------------------

    public boolean canSendMail() {
        return project().getServer().hasMail();
    }

    public void sendMail(final TimeZone zone, final Locale locale, final String comment,
            final boolean copyToSender) {
        sendMail(list.session().getId(), zone, null, null, null, comment, null, null, locale, copyToSender);
    }

    public void sendMail(final Identifier id, final TimeZone zone, final String fromName, final String fromAddress,
            final String subject, final String comment, final String[] to, final String[] cc, final Locale locale,
            final boolean copyToSender) {
        synchronized (project()) {
            Mail.notify(project(), list.session(), list.events(), fromName, subject, comment, to, cc, copyToSender);
        }
    }

    public void sendVCalendar(final TimeZone zone, final Locale locale) {
        synchronized (project()) {
            Mail.vCalendar(project(), list.session(), list.events(), zone);
        }
    }
}
