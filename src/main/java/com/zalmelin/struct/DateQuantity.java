package com.zalmelin.struct;

import java.io.Serializable;

/**
 * A date of an activity (the slots of one of its events) with the resources booked then.
 */
public final class DateQuantity implements Serializable {
    private static final long serialVersionUID = 520L;

    private final EtEvent event;
    private final int week;
    private final int absoluteDay;
    private final String date;
    private final int startSlot;
    private final int duration;
    private final boolean booked;
    private final boolean resourcesLocked;
    private ResourceAffect[] resourceAffect;

    /**
     * @param event the event
     * @param week its week
     * @param absoluteDay its day, counted from the first day of the project
     * @param date the date as shown
     * @param startSlot its first slot in the day
     * @param duration its number of slots
     * @param booked true if a workflow request booked its resources
     * @param resourcesLocked true if its resources are locked
     * @param resourceAffect the resources booked
     */
    public DateQuantity(final EtEvent event, final int week, final int absoluteDay, final String date,
            final int startSlot, final int duration, final boolean booked, final boolean resourcesLocked,
            final ResourceAffect[] resourceAffect) {
        this.event = event;
        this.week = week;
        this.absoluteDay = absoluteDay;
        this.date = date;
        this.startSlot = startSlot;
        this.duration = duration;
        this.booked = booked;
        this.resourcesLocked = resourcesLocked;
        this.resourceAffect = resourceAffect;
    }

    public EtEvent getEvent() {
        return event;
    }

    public int getWeek() {
        return week;
    }

    public int getAbsoluteDay() {
        return absoluteDay;
    }

    public String getDate() {
        return date;
    }

    public int getStartSlot() {
        return startSlot;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isBooked() {
        return booked;
    }

    public boolean isResourcesLocked() {
        return resourcesLocked;
    }

    public ResourceAffect[] getResourceAffect() {
        return resourceAffect;
    }

    public void setResourceAffect(final ResourceAffect[] resourceAffect) {
        this.resourceAffect = resourceAffect;
    }
}
