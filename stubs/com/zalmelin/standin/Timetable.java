/*
 * Stand-in for the ADE timetabling server (see StandInServer): the timetable of a selection of resources.
 */
package com.zalmelin.standin;

import com.zalmelin.fastxml.XmlWriter;
import com.zalmelin.filters.DFilter;
import com.zalmelin.info.InfoCost;
import com.zalmelin.info.InfoTrash;
import com.zalmelin.javaengine.InfoConflict;
import com.zalmelin.javaengine.InfoConflictGroup;
import com.zalmelin.struct.AccessLevel;
import com.zalmelin.struct.CostWeights;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.PatternFields;
import com.zalmelin.struct.TrashOptions;
import com.zalmelin.struct.WizardTFData;
import com.zalmelin.struct.timeframes.FrameValues;
import com.zalmelin.timetable.AxisCategory;
import com.zalmelin.timetable.Preferences;
import com.zalmelin.timetable.TimetableSelection;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * The members of ListEntity on the timetable of the selected resources (a part of EntityList): the timetable
 * itself, as the gzipped XML com.zalmelin.timetable.XmlReaderTimetable reads (its comment gives the format), the
 * first and last weeks they are used, their events in the trash, the locks and the unscheduling of their events,
 * and when they are free.
 */
final class Timetable {
    private final EntityList list;

    Timetable(final EntityList list) {
        this.list = list;
    }

    private ProjectStore project() {
        return list.project();
    }

    /**
     * @return the placed events that use one of the resources (or a group that holds it, or one it holds)
     */
    private List<Event> events(final List<Resource> resources) {
        final List<Event> events = new ArrayList<Event>();
        for (final Event event : project().data.items(Event.class)) {
            for (final Resource resource : resources) {
                if (event.isPlaced() && Placement.uses(project().data, event, resource.oid)) {
                    events.add(event);
                    break;
                }
            }
        }
        return events;
    }

    // ---- the timetable ------------------------------------------------------------------------------

    public byte[] getSchedule(final Preferences preferences, final DFilter[][] filters, final CostWeights weights,
            final TimetableSelection selection) {
        final StringBuilder xml = new StringBuilder();
        synchronized (project()) {
            final ProjectData data = project().data;
            final List<Resource> resources = list.resources();
            final List<Event> events = new ArrayList<Event>();
            for (final Event event : events(resources)) {
                if (Filters.matches(project(), event, filters)) {
                    events.add(event);
                }
            }
            xml.append("<timetable slots=\"").append(Placement.daySize(data)).append("\">");
            for (final int id : preferences.getCostsIds()) {
                final InfoCost cost = data.costs.get(id);
                xml.append("<cost id=\"").append(id).append("\" name=\"").append(escape(null == cost ? ""
                        : cost.getName())).append("\"/>");
            }
            final int[] entities = resources.stream().mapToInt(r -> r.oid).toArray();
            final List<int[][]> rows = cells(preferences, preferences.getYAxis(), entities, selection);
            final List<int[][]> columns = cells(preferences, preferences.getXAxis(), entities, selection);
            for (final int[][] row : rows) {
                xml.append("<row>");
                for (final int[][] column : columns) {
                    final int[][] cell = new int[3][];
                    for (int i = 0; i < 3; i++) {
                        cell[i] = null != row[i] ? row[i] : null != column[i] ? column[i] : new int[0];
                    }
                    column(xml, preferences, events, cell);
                }
                xml.append("</row>");
            }
            xml.append("</timetable>");
        }
        return gzip(xml.toString());
    }

    /**
     * @return the cells of an axis, each as {resources, weeks, days} (null for a category not on the axis), the
     *         first category varying slowest; a grouped category has one value that holds all
     */
    private static List<int[][]> cells(final Preferences preferences, final AxisCategory[] axis,
            final int[] entities, final TimetableSelection selection) {
        List<int[][]> cells = new ArrayList<int[][]>();
        cells.add(new int[3][]);
        for (final AxisCategory category : axis) {
            final int index = AxisCategory.ENTITY == category ? 0 : AxisCategory.WEEK == category ? 1
                    : AxisCategory.DAY == category ? 2 : -1;
            if (-1 == index) {
                continue;
            }
            final int[] values = 0 == index ? entities : 1 == index ? selection.getWeeks() : selection.getDays();
            final List<int[][]> next = new ArrayList<int[][]>();
            for (final int[][] cell : cells) {
                if (preferences.isGroupedCategory(category)) {
                    final int[][] copy = cell.clone();
                    copy[index] = values;
                    next.add(copy);
                    continue;
                }
                for (final int value : values) {
                    final int[][] copy = cell.clone();
                    copy[index] = new int[] {value};
                    next.add(copy);
                }
            }
            cells = next;
        }
        return cells;
    }

    /**
     * Writes a cell of resources, weeks and days and the blocks of its events.
     */
    private void column(final StringBuilder xml, final Preferences preferences, final List<Event> events,
            final int[][] cell) {
        final ProjectData data = project().data;
        final int[] entities = cell[0];
        final int[] weeks = cell[1];
        final int[] days = cell[2];
        final int mode = (weeks.length > 1 ? 1 : 0) + (days.length > 1 ? 2 : 0) + (entities.length > 1 ? 4 : 0);
        xml.append("<column entities=\"").append(join(entities)).append("\" week=\"").append(first(weeks))
                .append("\" day=\"").append(first(days)).append("\" mode=\"").append(mode).append("\" entityName=\"");
        final List<String> names = new ArrayList<String>();
        for (final int oid : entities) {
            final Item resource = data.item(oid);
            final Object value = null == preferences.getLegendField() ? null : ValueCache.value(project(), resource,
                    preferences.getLegendField());
            names.add(null == value || 0 == value.toString().length() ? resource.name() : value.toString());
        }
        xml.append(escape(String.join(", ", names))).append("\" weekName=\"");
        names.clear();
        for (final int week : weeks) {
            names.add(data.calendar.getWeekNames()[week]);
        }
        xml.append(escape(String.join(", ", names))).append("\" dayName=\"");
        names.clear();
        for (final int day : days) {
            names.add(data.calendar.getDayNames()[day]);
        }
        xml.append(escape(String.join(", ", names))).append("\" unavailable=\"");
        final List<String> unavailable = new ArrayList<String>();
        for (int slot = 0; 0 != weeks.length && 0 != days.length && slot < Placement.daySize(data); slot++) {
            for (final int oid : entities) {
                if (data.frames.level(data, oid, weeks[0], days[0], slot) >= FrameValues.CLOSED) {
                    unavailable.add(String.valueOf(slot));
                    break;
                }
            }
        }
        xml.append(String.join(",", unavailable)).append("\">");
        final Map<String, List<Event>> blocks = new LinkedHashMap<String, List<Event>>();
        for (final Event event : events) {
            if (!CalendarStore.contains(weeks, Placement.week(data, event.slot))
                    || !CalendarStore.contains(days, Placement.day(data, event.slot))) {
                continue;
            }
            boolean in = false;
            for (final int oid : entities) {
                in |= Placement.uses(data, event, oid);
            }
            if (in) {
                blocks.computeIfAbsent(event.activity + "/" + event.session + "/" + event.slot % Placement.daySize(data)
                        + "/" + event.duration, k -> new ArrayList<Event>()).add(event);
            }
        }
        for (final List<Event> block : blocks.values()) {
            block(xml, preferences, block);
        }
        xml.append("</column>");
    }

    /**
     * Writes the block of events of one activity and session at one time of the day.
     */
    private void block(final StringBuilder xml, final Preferences preferences, final List<Event> block) {
        final ProjectData data = project().data;
        final Event first = block.get(0);
        final Activity activity = data.item(first.activity, Activity.class);
        boolean positionLock = false;
        boolean resourcesLock = false;
        boolean forbidden = false;
        boolean notes = null != activity.get(Field.INFO_ACTIVITY) && 0 != activity.get(Field.INFO_ACTIVITY)
                .toString().length();
        boolean conflict = false;
        for (final Event event : block) {
            positionLock |= event.positionLock;
            resourcesLock |= event.resourcesLock;
            forbidden |= !Rights.can(project().getServer(), list.session().getId(), event, AccessLevel.RW);
            notes |= null != event.get(Field.INFO_ACTIVITY) && 0 != event.get(Field.INFO_ACTIVITY).toString().length();
            for (final InfoConflict each : Placement.conflicts(project(), event, event.slot, event.resources)) {
                conflict |= 202 != each.getType();
            }
        }
        boolean links = false;
        for (final Link link : data.items(Link.class)) {
            for (final int oid : link.activities) {
                links |= oid == activity.oid;
            }
        }
        final Color color = null == activity.get(Field.COLOR) ? Color.white : (Color) activity.get(Field.COLOR);
        xml.append("<case events=\"").append(join(block.stream().mapToInt(e -> e.oid).toArray()))
                .append("\" slot=\"").append(first.slot % Placement.daySize(data)).append("\" duration=\"")
                .append(first.duration).append("\" color=\"").append(color.getRed()).append(',')
                .append(color.getGreen()).append(',').append(color.getBlue()).append("\" positionLock=\"")
                .append(positionLock).append("\" resourcesLock=\"").append(resourcesLock).append("\" forbidden=\"")
                .append(forbidden).append("\" notes=\"").append(notes).append("\" conflict=\"").append(conflict)
                .append("\" links=\"").append(links).append("\">");
        final List<String> lines = lines(preferences, first);
        for (final String line : lines.isEmpty() ? Arrays.asList(activity.name()) : lines) {
            xml.append("<line text=\"").append(escape(line)).append("\"/>");
        }
        xml.append("</case>");
    }

    /**
     * @return the lines the display fields ask: the values of the fields of the activity (type 9) or of the
     *         resources of a category (1 to 8) the event uses, a null field breaking the line
     */
    private List<String> lines(final Preferences preferences, final Event event) {
        final ProjectData data = project().data;
        final List<String> lines = new ArrayList<String>();
        for (final Object each : preferences.getDisplayFields()) {
            final PatternFields pattern = (PatternFields) each;
            final List<Item> items = new ArrayList<Item>();
            if (9 == pattern.getType()) {
                items.add(data.item(event.activity));
            }
            for (final int oid : event.resources) {
                final Resource resource = data.item(oid, Resource.class);
                if (null != resource && resource.category == pattern.getType()) {
                    items.add(resource);
                }
            }
            for (final Item item : items) {
                final StringBuilder line = new StringBuilder();
                for (final Object field : pattern.getFields()) {
                    final Object value = null == field ? null : ValueCache.value(project(), item, (Field) field);
                    if (null == field && 0 != line.length()) {
                        lines.add(line.toString());
                        line.setLength(0);
                    }
                    else if (null != value && 0 != value.toString().length()) {
                        line.append(0 == line.length() ? "" : " ").append(value);
                    }
                }
                if (0 != line.length()) {
                    lines.add(line.toString());
                }
            }
        }
        return lines;
    }

    private static int first(final int[] values) {
        return 0 == values.length ? 0 : values[0];
    }

    static String join(final int[] values) {
        final StringBuilder text = new StringBuilder();
        for (final int each : values) {
            text.append(0 == text.length() ? "" : ",").append(each);
        }
        return text.toString();
    }

    static String escape(final String text) {
        return XmlWriter.escape(null == text ? "" : text);
    }

    /**
     * @return the XML text, gzipped
     */
    static byte[] gzip(final String xml) {
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
                out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
            }
            return bytes.toByteArray();
        }
        catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- weeks, trash, locks ------------------------------------------------------------------------

    public int getFirstScheduledWeek(final DFilter[][] filters) {
        return scheduledWeek(filters, true);
    }

    public int getLastScheduledWeek(final DFilter[][] filters) {
        return scheduledWeek(filters, false);
    }

    /**
     * @return the first (or last) week one of the resources is used in by a placed event that passes the filters,
     *         -1 if none
     */
    private int scheduledWeek(final DFilter[][] filters, final boolean first) {
        synchronized (project()) {
            int week = -1;
            for (final Event event : events(list.resources())) {
                final int each = Placement.week(project().data, event.slot);
                if (Filters.matches(project(), event, filters) && (-1 == week || first == each < week)) {
                    week = each;
                }
            }
            return week;
        }
    }

    /**
     * @return the events in the trash of the activities the resources take part in (or a group that holds them, or
     *         one they hold)
     */
    public InfoTrash[] trashEvents(final TrashOptions options, final DFilter[][] filters) {
        synchronized (project()) {
            final ProjectData data = project().data;
            final List<Resource> resources = list.resources();
            final List<Event> events = new ArrayList<Event>();
            for (final Activity activity : data.items(Activity.class)) {
                boolean takesPart = false;
                for (final Object group : activity.groups) {
                    for (final Integer member : Placement.members(project(), (Activity.Group) group)) {
                        for (final Resource resource : resources) {
                            takesPart |= Placement.related(data, member.intValue(), resource.oid);
                        }
                    }
                }
                for (final Object oid : takesPart ? activity.events : new ArrayList()) {
                    events.add(data.item(((Integer) oid).intValue(), Event.class));
                }
            }
            return Schedule.trash(project(), events, options, filters);
        }
    }

    /**
     * Locks or unlocks the placed events of the resources on the weeks and days (null for all).
     */
    public void lock(final int position, final int locations, final int[] weeks, final int[] days) {
        synchronized (project()) {
            Schedule.lock(project(), list.session().getId(), events(list.resources()), position, locations, weeks,
                    days);
        }
    }

    /**
     * Puts the placed events of the resources in the trash, but for those locked in their position.
     *
     * @return a conflict (202) for each of those, or null
     */
    public InfoConflictGroup unschedule() {
        synchronized (project()) {
            final ProjectData data = project().data;
            final List<InfoConflict> conflicts = new ArrayList<InfoConflict>();
            for (final Event event : events(list.resources())) {
                Courses.check(project(), list.session().getId(), event);
                if (event.positionLock) {
                    conflicts.add(Placement.conflict(data, 202, event, null, event.slot));
                }
                else {
                    Placement.unplace(data, list.session().getUser().getName(), event);
                }
            }
            return conflicts.isEmpty() ? null : new InfoConflictGroup(null, conflicts.toArray(
                    new InfoConflict[conflicts.size()]));
        }
    }

    // ---- free resources -----------------------------------------------------------------------------

    /**
     * @return for each slot of the day, the oids of the resources that no placed event uses then and whose time
     *         frame is open
     */
    public List<Integer>[] getAvailableEntitiesBySlots(final com.zalmelin.server.Identifier id, final int week,
            final int day) {
        synchronized (project()) {
            return free(week * WizardTFData.getNbDays() + day, week * WizardTFData.getNbDays() + day, false);
        }
    }

    /**
     * @return for each slot of the first day, the resources free from it to the end of the day and on each day
     *         until the last one; for each slot of the last day, those free from its start on until that slot
     */
    public List<Integer>[][] getAvailableEntitiesConsecutiveBySlots(final com.zalmelin.server.Identifier id,
            final int week1, final int day1, final int week2, final int day2) {
        synchronized (project()) {
            final int first = week1 * WizardTFData.getNbDays() + day1;
            final int last = week2 * WizardTFData.getNbDays() + day2;
            return new List[][] {free(first, last, true), free(last, last, false)};
        }
    }

    /**
     * @return for each slot of the first day and of the last day, the resources free at that slot on every day
     *         from the first to the last
     */
    public List<Integer>[][] getAvailableEntitiesRegularBySlots(final com.zalmelin.server.Identifier id,
            final int week1, final int day1, final int week2, final int day2) {
        synchronized (project()) {
            final List<Integer>[] free = free(week1 * WizardTFData.getNbDays() + day1, week2
                    * WizardTFData.getNbDays() + day2, false);
            return new List[][] {free, free};
        }
    }

    /**
     * @param toEnd whether a resource must also be free to the end of each day
     * @return for each slot of a day, the resources free at that slot on each day from the first to the last
     *         (days counted from the first day of the project)
     */
    private List<Integer>[] free(final int firstDay, final int lastDay, final boolean toEnd) {
        final ProjectData data = project().data;
        final int size = Placement.daySize(data);
        final List<Integer>[] free = new List[size];
        for (int slot = 0; slot < size; slot++) {
            free[slot] = new ArrayList<Integer>();
            for (final Resource resource : list.resources()) {
                boolean ok = true;
                for (int day = firstDay; ok && day <= lastDay; day++) {
                    final int from = day * size + slot;
                    ok = Placement.free(data, resource.oid, from, toEnd ? size - slot : 1, null);
                }
                if (ok) {
                    free[slot].add(Integer.valueOf(resource.oid));
                }
            }
        }
        return free;
    }

    // ---- the reservation wizard (CreateCourseInterface) ---------------------------------------------

    /**
     * @return for each date (none for null), whether the resources are all free at some slot of it
     */
    public boolean[] getDatesAvailabilities(final com.zalmelin.server.Identifier id, final java.util.Date[] dates) {
        synchronized (project()) {
            final boolean[] free = new boolean[dates.length];
            for (int i = 0; i < dates.length; i++) {
                if (null == dates[i]) {
                    continue;
                }
                final com.zalmelin.struct.AdeDate date = new CalendarStore(project()).getClosestWeekAndDay(
                        dates[i].getTime());
                for (final boolean each : getSlotsAvailabilities(id, date.getWeek(), date.getDay())) {
                    free[i] |= each;
                }
            }
            return free;
        }
    }

    /**
     * @return for each slot of the day, whether every resource is free then
     */
    public boolean[] getSlotsAvailabilities(final com.zalmelin.server.Identifier id, final int week, final int day) {
        synchronized (project()) {
            final ProjectData data = project().data;
            final int size = Placement.daySize(data);
            final boolean[] free = new boolean[size];
            for (int slot = 0; slot < size; slot++) {
                free[slot] = true;
                for (final Resource resource : list.resources()) {
                    free[slot] &= Placement.free(data, resource.oid, (week * WizardTFData.getNbDays() + day) * size
                            + slot, 1, null);
                }
            }
            return free;
        }
    }

    /**
     * @return the longest a new event may last on the day by the counters of the resources
     */
    public int getMaxDurationBecauseCounters(final com.zalmelin.server.Identifier id, final int week, final int day) {
        synchronized (project()) {
            return maxDuration(project().data, list.resources().stream().mapToInt(r -> r.oid).toArray(), week, day,
                    null);
        }
    }

    /**
     * @param event the event whose own time is left out, or null
     * @return the slots of a day, or fewer as the resources that use counters (Field.USE_COUNTERS) leave: their
     *         most minutes a day (Field.COUNTER_DAY) less the minutes their other placed events take that day
     */
    static int maxDuration(final ProjectData data, final int[] resources, final int week, final int day,
            final Event event) {
        final int size = Placement.daySize(data);
        int max = size;
        final int absoluteDay = week * WizardTFData.getNbDays() + day;
        for (final int oid : resources) {
            final Resource resource = data.item(oid, Resource.class);
            if (null == resource || !Boolean.TRUE.equals(resource.get(Field.USE_COUNTERS))
                    || !(resource.get(Field.COUNTER_DAY) instanceof Number)) {
                continue;
            }
            int minutes = ((Number) resource.get(Field.COUNTER_DAY)).intValue();
            for (final Event other : data.items(Event.class)) {
                if (other != event && other.isPlaced() && other.slot / size == absoluteDay
                        && Placement.uses(data, other, oid)) {
                    minutes -= other.duration * data.calendar.getGranularity();
                }
            }
            max = Math.min(max, Math.max(0, minutes / data.calendar.getGranularity()));
        }
        return max;
    }
}
