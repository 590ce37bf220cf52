/*
 * Stand-in for the ADE timetabling server (see StandInServer): the durations of events as the users type them.
 */
package com.zalmelin.standin;

/**
 * The member of Settings that reads a duration typed by a user, a part of the project's CalendarStore.
 */
final class EventDurations {
    private final ProjectStore project;

    EventDurations(final ProjectStore project) {
        this.project = project;
    }

    /**
     * @param duration a duration typed by the user: hours ("1.5", "1,5", "1h30") for slots of 30 or 60 minutes,
     *        else minutes
     * @return the duration as the client shows durations, or null if it is no duration or no whole number of
     *         slots
     */
    public String getGoodDurationFrom(final String duration) {
        synchronized (project) {
            final ProjectData data = project.data;
            final int granularity = data.calendar.getGranularity();
            final String text = null == duration ? "" : duration.trim().toLowerCase().replace(',', '.');
            final double minutes;
            try {
                final int h = text.indexOf('h');
                if (h >= 0) {
                    minutes = Double.parseDouble(text.substring(0, h)) * 60
                            + (h + 1 == text.length() ? 0 : Double.parseDouble(text.substring(h + 1)));
                }
                else {
                    minutes = Double.parseDouble(text) * (30 == granularity || 60 == granularity ? 60 : 1);
                }
            }
            catch (NumberFormatException e) {
                return null;
            }
            final long slots = Math.round(minutes / granularity);
            return slots < 1 || Math.abs(slots * granularity - minutes) > 1e-6 ? null
                    : Courses.durationText(data, (int) slots);
        }
    }
}
