package com.zalmelin.struct;

import java.io.Serializable;

/**
 * What the trash shows: the kinds of events, how many, and in which order.
 */
public final class TrashOptions implements Serializable {
    private static final long serialVersionUID = 520L;

    private final int events;
    private final int size;
    private final boolean filtered;
    private final boolean noAttendances;
    private final boolean noExams;
    private final boolean classRooms;
    private final int[] types;
    private Field sortField;
    private boolean sortAscend;

    /**
     * @param events bit set of the kinds of events shown
     * @param size the maximum number of events
     * @param filtered true to show only the events of the selected resources
     * @param noAttendances true to leave out attendances
     * @param noExams true to leave out exams
     * @param classRooms true to show the events that need a classroom
     * @param types the categories of resources considered
     */
    public TrashOptions(final int events, final int size, final boolean filtered, final boolean noAttendances,
            final boolean noExams, final boolean classRooms, final int[] types) {
        this.events = events;
        this.size = size;
        this.filtered = filtered;
        this.noAttendances = noAttendances;
        this.noExams = noExams;
        this.classRooms = classRooms;
        this.types = types;
    }

    public int getEvents() {
        return events;
    }

    public int getSize() {
        return size;
    }

    public boolean isFiltered() {
        return filtered;
    }

    public boolean isNoAttendances() {
        return noAttendances;
    }

    public boolean isNoExams() {
        return noExams;
    }

    public boolean isClassRooms() {
        return classRooms;
    }

    public int[] getTypes() {
        return types;
    }

    public void setSortOptions(final Field sortField, final boolean sortAscend) {
        this.sortField = sortField;
        this.sortAscend = sortAscend;
    }

    public Field getSortField() {
        return sortField;
    }

    public boolean isSortAscend() {
        return sortAscend;
    }
}
