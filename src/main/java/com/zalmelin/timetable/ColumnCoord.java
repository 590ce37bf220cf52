package com.zalmelin.timetable;

import java.io.Serializable;

/**
 * A cell of the timetable as the server knows it: its resources, week, day and mode
 * (the values of its <code>column</code> element in the schedule XML, see {@link XmlReaderTimetable}).
 */
public final class ColumnCoord implements Serializable {
    private static final long serialVersionUID = 520L;

    private final int[] entityOids;
    private final int week;
    private final int day;
    private final int mode;

    public ColumnCoord(int[] entityOids, int week, int day, int mode) {
        this.entityOids = entityOids;
        this.week = week;
        this.day = day;
        this.mode = mode;
    }

    public int[] getEntityOids() {
        return entityOids;
    }

    public int getWeek() {
        return week;
    }

    public int getDay() {
        return day;
    }

    public int getMode() {
        return mode;
    }
}
