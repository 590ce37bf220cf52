/*
 * Stand-in for the ADE timetabling server (see StandInServer): the calendar of a project, its Settings.
 */
package com.zalmelin.standin;

import com.zalmelin.server.Identifier;
import com.zalmelin.server.Notifiable;
import com.zalmelin.struct.AdeDate;
import com.zalmelin.struct.WizardTFData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The weeks, days and slots of a project and the dates they stand for (UTC).
 */
public final class CalendarStore implements Remotes.Parts {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final ProjectStore project;

    CalendarStore(final ProjectStore project) {
        this.project = project;
    }

    public Object[] parts() {
        return new Object[] {new EventDurations(project)};
    }

    private WizardTFData values() {
        return project.data.calendar;
    }

    public WizardTFData getValues(final Identifier id) {
        synchronized (project) {
            final WizardTFData v = values();
            return new WizardTFData(id.isRoot() || id.getUserId() == project.getOwner(), v.getWeekDates().clone(),
                    v.getWeekNames().clone(), v.getFirstWeek(), v.getLastWeek(), v.getDayOffsets().clone(),
                    v.getDayNames().clone(), v.getFirstDay(), v.getLastDay(), v.getGranularity(),
                    v.getSlotNames().clone(), v.getFirstSlot(), v.getLastSlot());
        }
    }

    /**
     * Saves the calendar (the time frames follow its slots) and tells every connection on the project.
     */
    public void setValues(final Identifier id, final WizardTFData data) {
        synchronized (project) {
            if (!getValues(id).canModify()) {
                throw new com.zalmelin.errors.PermissionException("MsgNoPermission", project.getName(), null,
                        new com.zalmelin.server.Permission[0]);
            }
            project.data.frames.resize(project.data.calendar, data);
            project.data.calendar = data;
            project.data.logs.add(id.getUserName(), com.zalmelin.triggers.AdeAction.UPDATE_CALENDAR, -1,
                    project.getName(), null);
        }
        final com.zalmelin.proxy.CachedInfo info = project.getCachedInfo();
        for (final Object each : project.getServer().getSessions()) {
            final Session session = (Session) each;
            if (session.getProject() == project && null != session.getCallback()) {
                try {
                    session.getCallback().notifySettingsChange(info.getYears(), info.getMonthYears(),
                            info.getWeekNames(), info.getDayNames(), info.getSlotNames(), info.getGranularity());
                }
                catch (Exception e) {
                    // a client that is gone is dropped by its pinger
                }
            }
        }
    }

    /**
     * @return the time (UTC) at which the slot of the day of the week starts
     */
    public long getUTCDate(final int week, final int day, final int slot) {
        synchronized (project) {
            final WizardTFData v = values();
            return v.getWeekDates()[week].getTime() + v.getDayOffsets()[day] * DAY
                    + slot * v.getGranularity() * 60000L;
        }
    }

    /**
     * @return the week and day of the project closest to the time, and the slot of the time in that day
     */
    public AdeDate getClosestWeekAndDay(final long time) {
        synchronized (project) {
            final WizardTFData v = values();
            int week = 0;
            int day = 0;
            long best = Long.MAX_VALUE;
            for (int w = 0; w < v.getWeekDates().length; w++) {
                for (int d = 0; d < v.getDayOffsets().length; d++) {
                    final long start = getUTCDate(w, d, 0);
                    final long distance = time < start ? start - time : Math.max(0, time - start - DAY + 1);
                    if (distance < best) {
                        best = distance;
                        week = w;
                        day = d;
                    }
                }
            }
            final long inDay = Math.min(Math.max(0, time - getUTCDate(week, day, 0)), DAY - 1);
            return new AdeDate(week, day, (int) (inDay / (v.getGranularity() * 60000L)));
        }
    }

    /**
     * @return the index, in the months of the project, of the month of the day of the week
     */
    public int getClosestMonthYear(final int week, final int day) {
        final Calendar date = date(week, day);
        return indexOf(project.getCachedInfo().getMonthYears(), date.get(Calendar.YEAR) * 100
                + date.get(Calendar.MONTH));
    }

    /**
     * @return the index, in the years of the project, of the year of the day of the week
     */
    public int getClosestYear(final int week, final int day) {
        return indexOf(project.getCachedInfo().getYears(), date(week, day).get(Calendar.YEAR));
    }

    /**
     * @param period 1 for months, 2 for years
     * @param periods the indexes of the chosen months or years of the project
     * @param days the chosen days of the week
     * @return the weeks that have one of the days in one of the periods
     */
    public int[] getWeeksForPeriod(final int period, final int[] periods, final int[] days) {
        final com.zalmelin.proxy.CachedInfo info = project.getCachedInfo();
        final int[] all = 1 == period ? info.getMonthYears() : info.getYears();
        final List weeks = new ArrayList();
        for (int week = 0; week < info.getWeekNames().length; week++) {
            for (final int day : days) {
                final Calendar date = date(week, day);
                final int value = 1 == period ? date.get(Calendar.YEAR) * 100 + date.get(Calendar.MONTH)
                        : date.get(Calendar.YEAR);
                if (contains(periods, indexOf(all, value)) && !weeks.contains(Integer.valueOf(week))) {
                    weeks.add(Integer.valueOf(week));
                }
            }
        }
        return ResourceProxy.toArray(weeks);
    }

    private Calendar date(final int week, final int day) {
        final Calendar date = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        date.setTime(new Date(getUTCDate(week, day, 0)));
        return date;
    }

    private static int indexOf(final int[] values, final int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    static boolean contains(final int[] values, final int value) {
        return -1 != indexOf(values, value);
    }
}
