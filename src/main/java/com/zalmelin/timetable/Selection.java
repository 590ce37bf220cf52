package com.zalmelin.timetable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The selected groups of events of a timetable, plus events asked for by oid
 * ({@link #setMoreSelectedOids(int[])}) whose groups are taken in when the timetable showing them is painted.
 */
public final class Selection implements Cloneable {
    private List<EventsGroup> groups = new ArrayList<EventsGroup>();
    private Set<Integer> moreOids = new LinkedHashSet<Integer>();

    public Selection() {
    }

    public void add(EventsGroup group) {
        if (null != group && !groups.contains(group)) {
            groups.add(group);
        }
    }

    public void addAll(EventsGroup[] all) {
        for (int i = 0; i < all.length; i++) {
            add(all[i]);
        }
    }

    public void remove(EventsGroup group) {
        if (null == group) {
            return;
        }
        groups.remove(group);
        final int[] oids = group.getEventsOids();
        for (int i = 0; i < oids.length; i++) {
            moreOids.remove(Integer.valueOf(oids[i]));
        }
    }

    public void clear() {
        groups.clear();
        moreOids.clear();
    }

    /**
     * @return true if the group is selected, or holds an event selected by oid
     */
    public boolean contains(EventsGroup group) {
        return null != group && (groups.contains(group) || isSelectedByOid(group));
    }

    /**
     * @return true if the group holds an event selected by oid
     */
    public boolean isSelectedByOid(EventsGroup group) {
        final int[] oids = group.getEventsOids();
        for (int i = 0; i < oids.length; i++) {
            if (moreOids.contains(Integer.valueOf(oids[i]))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Selects events by oid, in addition to the selected groups.
     */
    public void setMoreSelectedOids(int[] oids) {
        moreOids.clear();
        if (null != oids) {
            for (int i = 0; i < oids.length; i++) {
                moreOids.add(Integer.valueOf(oids[i]));
            }
        }
    }

    public EventsGroup get(int index) {
        return groups.get(index);
    }

    /**
     * @return the selected events, each once: those of the groups, then those selected by oid
     */
    public int[] getEventOids() {
        final Set<Integer> all = new LinkedHashSet<Integer>();
        for (EventsGroup group : groups) {
            final int[] oids = group.getEventsOids();
            for (int i = 0; i < oids.length; i++) {
                all.add(Integer.valueOf(oids[i]));
            }
        }
        all.addAll(moreOids);
        final int[] result = new int[all.size()];
        int i = 0;
        for (Integer oid : all) {
            result[i++] = oid.intValue();
        }
        return result;
    }

    /**
     * @return true if the user may change all the selected groups
     */
    public boolean isAllUsable() {
        for (EventsGroup group : groups) {
            if (!group.isUsable()) {
                return false;
            }
        }
        return true;
    }

    public boolean isEmpty() {
        return groups.isEmpty() && moreOids.isEmpty();
    }

    /**
     * @return an iterator over the selected groups
     */
    public Iterator<EventsGroup> iterator() {
        return groups.iterator();
    }

    /**
     * @return the number of selected groups
     */
    public int size() {
        return groups.size();
    }

    @Override
    public Object clone() {
        try {
            final Selection copy = (Selection) super.clone();
            copy.groups = new ArrayList<EventsGroup>(groups);
            copy.moreOids = new LinkedHashSet<Integer>(moreOids);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}
