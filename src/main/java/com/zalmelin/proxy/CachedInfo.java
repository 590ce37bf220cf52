/*
 * Bundles what the client holds for one opened project into a Serializable value that is built in
 * one constructor call and then only read through getters. Every field is final, but the arrays
 * and the list are stored and returned as given.
 */
package com.zalmelin.proxy;

import com.zalmelin.struct.EtEventList;
import com.zalmelin.struct.Settings;
import com.zalmelin.struct.Trash;

import java.io.Serializable;
import java.util.List;

/**
 * What the client keeps of an opened project: its events, trash and calendar settings, and the names of its
 * years, months, weeks, days and slots.
 */
public class CachedInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Serializing this object also serializes the referenced events, trash and settings, so each
     * of these must be Serializable or writing throws NotSerializableException.
     */
    private final EtEventList events;

    private final Trash trash;

    private final Settings settings;

    private final String[] slotNames;

    private final String[] dayNames;

    private final String[] weekNames;

    /** For each month, its year. */
    private final int[] monthYears;

    private final int[] years;

    /** Length of a slot, in minutes. */
    private final int granularity;

    /** The resource categories shown. */
    private final List<Integer> visibleCategories;

    /**
     * Takes the references as given, without copying or null checks, so a caller changing an array
     * or the list afterwards changes what this object returns.
     */
    public CachedInfo(final EtEventList events, final Trash trash, final Settings settings, final String[] slotNames,
            final String[] dayNames, final String[] weekNames, final int[] monthYears, final int[] years,
            final int granularity, final List<Integer> visibleCategories) {
        this.events = events;
        this.trash = trash;
        this.settings = settings;
        this.slotNames = slotNames;
        this.dayNames = dayNames;
        this.weekNames = weekNames;
        this.monthYears = monthYears;
        this.years = years;
        this.granularity = granularity;
        this.visibleCategories = visibleCategories;
    }

    public EtEventList getEvents() {
        return events;
    }

    public Trash getTrash() {
        return trash;
    }

    public Settings getSettings() {
        return settings;
    }

    public String[] getSlotNames() {
        return slotNames;
    }

    public String[] getDayNames() {
        return dayNames;
    }

    public String[] getWeekNames() {
        return weekNames;
    }

    /**
     * The stored array itself, indexed by month, with that month's year in each entry.
     */
    public int[] getMonthYears() {
        return monthYears;
    }

    public int[] getYears() {
        return years;
    }

    public int getGranularity() {
        return granularity;
    }

    public List<Integer> getVisibleCategories() {
        return visibleCategories;
    }
}
