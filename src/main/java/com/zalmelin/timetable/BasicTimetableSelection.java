/*
 * Holds a fixed snapshot of weeks, days, periods and period type. Its arrays are cloned both when
 * stored and when returned, so neither the source nor a caller can change it afterwards.
 */
package com.zalmelin.timetable;

import java.io.Serializable;

/**
 * A fixed selection of weeks and days, as sent to the server.
 */
public final class BasicTimetableSelection implements TimetableSelection, Serializable {
    private static final long serialVersionUID = 520L;

    private final int[] days;
    private final int[] weeks;
    private final int[] periods;
    private final int periodType;

    /**
     * Copies the current selection of a selector (the pianos).
     */
    public BasicTimetableSelection(TimetableSelection source) {
        // The other constructor clones what the source returns, so later changes to the source's
        // selection do not reach this copy.
        this(source.getDays(), source.getWeeks(), source.getSelectedPeriods(), source.getSelectedPeriodType());
    }

    public BasicTimetableSelection(int[] days, int[] weeks, int[] periods, int periodType) {
        // A null array fails here with a NullPointerException.
        this.days = days.clone();
        this.weeks = weeks.clone();
        this.periods = periods.clone();
        this.periodType = periodType;
    }

    public TimetableSelection getCopy() {
        return new BasicTimetableSelection(this);
    }

    public int[] getDays() {
        return days.clone();
    }

    public int[] getWeeks() {
        return weeks.clone();
    }

    public int getSelectedPeriodType() {
        return periodType;
    }

    public int[] getSelectedPeriods() {
        return periods.clone();
    }
}
