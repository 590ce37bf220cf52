package com.zalmelin.struct;

import java.io.Serializable;

/**
 * A position in the calendar of a project: a week, a day of the week and an hour (a slot of the day),
 * all counted from 0. The server converts dates to and from this form (<code>Settings</code>).
 */
public final class AdeDate implements Serializable {
    private static final long serialVersionUID = 520L;

    private final int week;
    private final int day;
    private final int hour;

    public AdeDate(final int week, final int day, final int hour) {
        this.week = week;
        this.day = day;
        this.hour = hour;
    }

    public int getWeek() {
        return week;
    }

    public int getDay() {
        return day;
    }

    /**
     * @return the slot in the day
     */
    public int getHour() {
        return hour;
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof AdeDate)) {
            return false;
        }

        final AdeDate date = (AdeDate) o;
        return week == date.week && day == date.day && hour == date.hour;
    }

    @Override
    public int hashCode() {
        return (week * 31 + day) * 31 + hour;
    }

    @Override
    public String toString() {
        return "week:" + week + " day:" + day + " hour:" + hour;
    }
}
