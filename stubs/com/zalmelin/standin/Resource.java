/*
 * Stand-in for the ADE timetabling server (see StandInServer): a resource (a participant) of a project.
 */
package com.zalmelin.standin;

import com.zalmelin.struct.Field;
import com.zalmelin.struct.WizardTFData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * A resource of a category (1 to 8), or a group of them, in the tree of its category. Its plain fields (name,
 * code, counters, ...) are kept by field name, as the client sends them.
 */
final class Resource extends Item {
    private static final long serialVersionUID = 1L;

    private static final Field[] IS_CATEGORY = {null, Field.IS_STUDENT, Field.IS_TEACHER, Field.IS_CLASSROOM,
            Field.IS_RESOURCE, Field.IS_CATEGORY5, Field.IS_CATEGORY6, Field.IS_CATEGORY7, Field.IS_CATEGORY8};

    /** the category whose groups at the top of its tree are the sites (buildings of rooms) */
    static final int SITES = 3;

    /** 1 to 8 */
    final int category;

    /** the group that holds it, -1 at the top of its category */
    int father = -1;

    final boolean group;

    /** the members of the set it is: member oid (Integer) -> the quantity of it the set counts (Integer) */
    final Map members = new LinkedHashMap();

    /** the oids of its sites (Integer), 0 for the virtual "reachable" site */
    final List sites = new ArrayList();

    /** its values of the costs and characteristics: id (Integer) -> ValueAndPeriods */
    final Map costs = new HashMap();

    /** its setup times with other resources: oid (Integer) -> {before unit, before, after unit, after, during} */
    final Map setups = new LinkedHashMap();

    Resource(final int oid, final int owner, final int category, final boolean group) {
        super(oid, owner);
        this.category = category;
        this.group = group;
    }

    /**
     * @return the value of a field computed from the resource, else the stored one
     */
    Object value(final Field field, final Object stored, final ProjectData data) {
        if (Field.CATEGORY.equals(field)) {
            return String.valueOf(category);
        }
        if (Field.PATH.equals(field)) {
            final StringBuilder path = new StringBuilder();
            for (Resource each = data.item(father, Resource.class); null != each; each = data.item(each.father,
                    Resource.class)) {
                path.insert(0, each.name() + "/");
            }
            return path.toString();
        }
        for (int i = 1; i < IS_CATEGORY.length; i++) {
            if (IS_CATEGORY[i].equals(field)) {
                return Boolean.valueOf(i == category);
            }
        }
        return stored;
    }

    /**
     * @return for each period (day, week, month, year), the most minutes its placed events take in one such period
     */
    double[] usage(final ProjectData data) {
        final Map amounts = new HashMap();
        for (final Event event : placed(data)) {
            amounts.put(event, Integer.valueOf(event.duration * data.calendar.getGranularity()));
        }
        return most(data, amounts);
    }

    /**
     * @return for each period (day, week, month, year), the most moves it makes in one such period: from one placed
     *         event to the next of the same day at another site
     */
    double[] moves(final ProjectData data) {
        final Map amounts = new HashMap();
        final int day = Frames.daySize(data.calendar);
        Event previous = null;
        for (final Event event : placed(data)) {
            if (null != previous && previous.slot / day == event.slot / day) {
                final int from = site(data, previous);
                final int to = site(data, event);
                if (-1 != from && -1 != to && from != to) {
                    amounts.put(event, Integer.valueOf(1));
                }
            }
            previous = event;
        }
        return most(data, amounts);
    }

    /**
     * @return its placed events, in the order of their slots
     */
    private List<Event> placed(final ProjectData data) {
        final List<Event> events = new ArrayList<Event>();
        for (final Event event : data.items(Event.class)) {
            if (event.isPlaced() && uses(event)) {
                events.add(event);
            }
        }
        events.sort((one, other) -> one.slot - other.slot);
        return events;
    }

    /**
     * @return the site where the event takes place: that of the first other resource it uses that has one, or -1
     */
    private int site(final ProjectData data, final Event event) {
        for (final int each : event.resources) {
            final Resource resource = data.item(each, Resource.class);
            if (null != resource && resource != this && -1 != resource.site(data)) {
                return resource.site(data);
            }
        }
        return -1;
    }

    /**
     * @return its site: its first one, or for a room the group at the top of its tree, or -1
     */
    int site(final ProjectData data) {
        for (final Object site : sites) {
            if (0 != ((Integer) site).intValue()) {
                return ((Integer) site).intValue();
            }
        }
        Resource top = this;
        while (-1 != top.father && null != data.item(top.father, Resource.class)) {
            top = data.item(top.father, Resource.class);
        }
        return SITES == category && top != this ? top.oid : -1;
    }

    /**
     * @param amounts the amount (Number) of each event
     * @return for each period (day, week, month, year), the most the events of one such period amount to
     */
    private static double[] most(final ProjectData data, final Map amounts) {
        final WizardTFData calendar = data.calendar;
        final int days = WizardTFData.getNbDays();
        final int slots = Frames.daySize(calendar);
        final Map[] sums = {new HashMap(), new HashMap(), new HashMap(), new HashMap()};
        final Calendar date = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        for (final Object each : amounts.keySet()) {
            final Event event = (Event) each;
            final int week = event.slot / (days * slots);
            final int day = event.slot / slots % days;
            date.setTime(calendar.getWeekDates()[week]);
            date.add(Calendar.DATE, calendar.getDayOffsets()[day]);
            final Object[] keys = {Integer.valueOf(week * days + day), Integer.valueOf(week),
                    Integer.valueOf(date.get(Calendar.YEAR) * 12 + date.get(Calendar.MONTH)),
                    Integer.valueOf(date.get(Calendar.YEAR))};
            for (int i = 0; i < keys.length; i++) {
                final Object sum = sums[i].get(keys[i]);
                sums[i].put(keys[i], Integer.valueOf((null == sum ? 0 : ((Integer) sum).intValue())
                        + ((Number) amounts.get(event)).intValue()));
            }
        }
        final double[] most = new double[sums.length];
        for (int i = 0; i < most.length; i++) {
            for (final Object sum : sums[i].values()) {
                most[i] = Math.max(most[i], ((Integer) sum).intValue());
            }
        }
        return most;
    }

    /**
     * @return whether the event uses the resource
     */
    boolean uses(final Event event) {
        for (final int each : event.resources) {
            if (each == oid) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return its number (of units, e.g. of students), at least 1
     */
    int number() {
        final Object number = get(Field.NUMBER);
        return number instanceof Number ? Math.max(1, ((Number) number).intValue()) : 1;
    }

    /**
     * @return the members of the set it is, and theirs, at any depth, each once
     */
    List<Resource> allMembers(final ProjectData data) {
        final List<Resource> all = new ArrayList<Resource>();
        for (int i = -1; i < all.size(); i++) {
            final Resource set = -1 == i ? this : all.get(i);
            for (final Object oid : set.members.keySet()) {
                final Resource member = data.item(((Integer) oid).intValue(), Resource.class);
                if (null != member && member != this && !all.contains(member)) {
                    all.add(member);
                }
            }
        }
        return all;
    }

    /**
     * @return the resources the group holds, at any depth (without the group)
     */
    List<Resource> descendants(final ProjectData data) {
        final List<Resource> result = new ArrayList<Resource>();
        for (final Resource each : data.items(Resource.class)) {
            if (each != this && each.isIn(oid, data)) {
                result.add(each);
            }
        }
        return result;
    }

    /**
     * @return whether the resource is the group of this oid or in it, at any depth
     */
    boolean isIn(final int groupOid, final ProjectData data) {
        for (Resource each = this; null != each; each = data.item(each.father, Resource.class)) {
            if (each.oid == groupOid) {
                return true;
            }
        }
        return false;
    }
}
