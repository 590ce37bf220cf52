package com.zalmelin.timetable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What is selected with one click: all the blocks of the timetable that show the same events
 * (an event with two of the shown resources is drawn in two cells, both are selected together).
 * Two groups are equal when they hold the same events, so a selection survives a reload of the timetable.
 */
public final class EventsGroup {
    private final int[] eventOids;
    private final List<CaseEt> cells = new ArrayList<CaseEt>();

    /**
     * @param eventOids the events of the group, sorted
     */
    public EventsGroup(int[] eventOids) {
        this.eventOids = eventOids;
    }

    void add(CaseEt cell) {
        cells.add(cell);
        cell.setGroup(this);
    }

    public CaseEt[] getCells() {
        return cells.toArray(new CaseEt[cells.size()]);
    }

    public CaseEt getFirstCell() {
        return cells.isEmpty() ? null : cells.get(0);
    }

    public int[] getEventsOids() {
        return eventOids.clone();
    }

    public boolean contains(int eventOid) {
        return Arrays.binarySearch(eventOids, eventOid) >= 0;
    }

    /**
     * @return the number of events of the group
     */
    public int size() {
        return eventOids.length;
    }

    /**
     * @return true if the user may change all the events of the group
     */
    public boolean isUsable() {
        for (CaseEt cell : cells) {
            if (cell.isForbidden()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EventsGroup)) {
            return false;
        }
        final int[] other = ((EventsGroup) o).eventOids;
        // blocks without events (never the case of real events) are only equal to themselves
        return 0 != eventOids.length && Arrays.equals(eventOids, other);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(eventOids);
    }
}
