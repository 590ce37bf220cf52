package com.zalmelin.struct;

import java.io.Serializable;
import java.util.Date;

/**
 * The calendar of a project as the calendar wizard edits it: the weeks (a start date and a name each),
 * the days of the week (an offset in days from the start of the week and a name each), the granularity of
 * the slots of a day, and the ranges of weeks, days and slots in use.
 * <p>
 * A day has 24 * 60 / granularity slots; slot i starts i * granularity minutes after midnight (UTC). A
 * change of granularity keeps the hours of the slot range and gives the slots their default names.
 */
public final class WizardTFData implements Serializable {
    private static final long serialVersionUID = 520L;

    private static final int NB_DAYS = 7;
    private static final int NB_WEEKS = 52;
    private static final int MINUTES_A_DAY = 24 * 60;

    private final boolean modifiable;
    private Date[] weekDates;
    private String[] weekNames;
    private int firstWeek;
    private int lastWeek;
    private int[] dayOffsets;
    private String[] dayNames;
    private int firstDay;
    private int lastDay;
    private int granularity;
    private String[] slotNames;
    private int firstSlot;
    private int lastSlot;

    /**
     * @param modifiable true if the user may change the calendar
     * @param weekDates the first day of each of the getNbWeeks() weeks
     * @param weekNames their names
     * @param firstWeek the first week in use
     * @param lastWeek the last week in use
     * @param dayOffsets for each of the getNbDays() days, its offset in days from the first day of the week
     * @param dayNames their names
     * @param firstDay the first day in use
     * @param lastDay the last day in use
     * @param granularity the length of a slot, in minutes
     * @param slotNames the names of the slots of a day
     * @param firstSlot the first slot in use
     * @param lastSlot the last slot in use
     */
    public WizardTFData(final boolean modifiable, final Date[] weekDates, final String[] weekNames,
            final int firstWeek, final int lastWeek, final int[] dayOffsets, final String[] dayNames, final int firstDay,
            final int lastDay, final int granularity, final String[] slotNames, final int firstSlot,
            final int lastSlot) {
        this.modifiable = modifiable;
        this.weekDates = weekDates;
        this.weekNames = weekNames;
        this.firstWeek = firstWeek;
        this.lastWeek = lastWeek;
        this.dayOffsets = dayOffsets;
        this.dayNames = dayNames;
        this.firstDay = firstDay;
        this.lastDay = lastDay;
        this.granularity = granularity;
        this.slotNames = slotNames;
        this.firstSlot = firstSlot;
        this.lastSlot = lastSlot;
    }

    /**
     * @return the number of days of a week
     */
    public static int getNbDays() {
        return NB_DAYS;
    }

    /**
     * @return the number of weeks of a project
     */
    public static int getNbWeeks() {
        return NB_WEEKS;
    }

    /**
     * @param granularity the length of a slot, in minutes
     * @return the names of the slots of a day, their start hours (HH:mm)
     */
    public static String[] getDefaultSlotNames(final int granularity) {
        final String[] names = new String[MINUTES_A_DAY / granularity];

        for (int i = 0; i < names.length; i++) {
            final int minutes = i * granularity;
            names[i] = String.format("%02d:%02d", minutes / 60, minutes % 60);
        }

        return names;
    }

    public boolean canModify() {
        return modifiable;
    }

    public Date[] getWeekDates() {
        return weekDates;
    }

    public void setWeekDates(final Date[] weekDates) {
        this.weekDates = weekDates;
    }

    public String[] getWeekNames() {
        return weekNames;
    }

    public void setWeekNames(final String[] weekNames) {
        this.weekNames = weekNames;
    }

    public int getFirstWeek() {
        return firstWeek;
    }

    public void setFirstWeek(final int firstWeek) {
        this.firstWeek = firstWeek;
    }

    public int getLastWeek() {
        return lastWeek;
    }

    public void setLastWeek(final int lastWeek) {
        this.lastWeek = lastWeek;
    }

    public int[] getDayOffsets() {
        return dayOffsets;
    }

    public void setDayOffsets(final int[] dayOffsets) {
        this.dayOffsets = dayOffsets;
    }

    public String[] getDayNames() {
        return dayNames;
    }

    public void setDayNames(final String[] dayNames) {
        this.dayNames = dayNames;
    }

    public int getFirstDay() {
        return firstDay;
    }

    public void setFirstDay(final int firstDay) {
        this.firstDay = firstDay;
    }

    public int getLastDay() {
        return lastDay;
    }

    public void setLastDay(final int lastDay) {
        this.lastDay = lastDay;
    }

    public int getGranularity() {
        return granularity;
    }

    /**
     * Changes the length of the slots: the slot range keeps its hours, the slots get their default names.
     */
    public void setGranularity(final int granularity) {
        if (granularity != this.granularity) {
            firstSlot = firstSlot * this.granularity / granularity;
            lastSlot = (lastSlot + 1) * this.granularity / granularity - 1;
            slotNames = getDefaultSlotNames(granularity);
            this.granularity = granularity;
        }
    }

    /**
     * @return the start time of each slot of a day, as a time of 1 January 1970 UTC
     */
    public Date[] getSlotTimes() {
        final Date[] times = new Date[MINUTES_A_DAY / granularity];

        for (int i = 0; i < times.length; i++) {
            times[i] = new Date(i * granularity * 60000L);
        }

        return times;
    }

    public String[] getSlotNames() {
        return slotNames;
    }

    public void setSlotNames(final String[] slotNames) {
        this.slotNames = slotNames;
    }

    public int getFirstSlot() {
        return firstSlot;
    }

    public void setFirstSlot(final int firstSlot) {
        this.firstSlot = firstSlot;
    }

    public int getLastSlot() {
        return lastSlot;
    }

    public void setLastSlot(final int lastSlot) {
        this.lastSlot = lastSlot;
    }
}
