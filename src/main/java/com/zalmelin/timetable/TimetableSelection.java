package com.zalmelin.timetable;

/**
 * The weeks and days a timetable shows.
 */
public interface TimetableSelection {

    /**
     * @return a copy that can be sent to the server
     */
    TimetableSelection getCopy();

    /**
     * @return the indexes of the selected days of the week
     */
    int[] getDays();

    /**
     * @return the indexes of the selected weeks
     */
    int[] getWeeks();

    /**
     * @return the type of the selected periods: 0 weeks, 1 months, 2 years
     */
    int getSelectedPeriodType();

    /**
     * @return the indexes of the selected periods (weeks, months or years)
     */
    int[] getSelectedPeriods();
}
