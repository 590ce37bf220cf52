package com.zalmelin.struct;

import com.zalmelin.info.InfoEvent;

import java.io.Serializable;

/**
 * The events of the selected activities, with the time placed and the time left in the trash.
 */
public final class PlacedEvents implements Serializable {
    private static final long serialVersionUID = 520L;

    private final InfoEvent[] events;
    private final int minutePlaced;
    private final int minuteTrash;

    public PlacedEvents(final InfoEvent[] events, final int minutePlaced, final int minuteTrash) {
        this.events = events;
        this.minutePlaced = minutePlaced;
        this.minuteTrash = minuteTrash;
    }

    public InfoEvent[] getEvents() {
        return events;
    }

    /**
     * @return the minutes of the events placed in the timetable
     */
    public int getMinutePlaced() {
        return minutePlaced;
    }

    /**
     * @return the minutes of the events not placed (in the trash)
     */
    public int getMinuteTrash() {
        return minuteTrash;
    }
}
