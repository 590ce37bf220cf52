package com.zalmelin.timetable;

import com.zalmelin.proxy.ListEntityInfo;

/**
 * The resources whose timetable is shown.
 */
public final class CurrentSelection {
    private ListEntityInfo participants;

    public CurrentSelection() {
    }

    /**
     * @return a selection of the same resources, unchanged when this one changes
     */
    public CurrentSelection getCopy() {
        CurrentSelection copy = new CurrentSelection();
        copy.setParticipants(participants);
        return copy;
    }

    public ListEntityInfo getParticipants() {
        return participants;
    }

    public void setParticipants(ListEntityInfo participants) {
        this.participants = participants;
    }
}
