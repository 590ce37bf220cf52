package com.zalmelin.struct;

import com.zalmelin.server.Identifier;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The calendar of a project, on the server: it turns dates into weeks, days and slots and back.
 */
public interface Settings extends Remote {
    /**
     * @param time a time in milliseconds (UTC)
     * @return the week and the day of the project closest to it (hour 0)
     */
    AdeDate getClosestWeekAndDay(long time) throws RemoteException;

    /**
     * @return the index of the month (in the months of the project) of this day
     */
    int getClosestMonthYear(int week, int day) throws RemoteException;

    /**
     * @return the index of the year (in the years of the project) of this day
     */
    int getClosestYear(int week, int day) throws RemoteException;

    /**
     * @return the time in milliseconds (UTC) of the start of the slot of the day of the week
     */
    long getUTCDate(int week, int day, int slot) throws RemoteException;

    /**
     * @param period 1 for months, 2 for years
     * @param periods the indexes of the months or years
     * @param days the days of the week, or null for all
     * @return the weeks of these months or years
     */
    int[] getWeeksForPeriod(int period, int[] periods, int[] days) throws RemoteException;

    /**
     * @param duration a duration typed by the user, in hours ("1.5", "1,5", "1h30", ...)
     * @return the duration rounded to the granularity, in hours, or null if it is not one
     */
    String getGoodDurationFrom(String duration) throws RemoteException;

    /**
     * @return the calendar, for the calendar wizard
     */
    WizardTFData getValues(Identifier id) throws RemoteException;

    void setValues(Identifier id, WizardTFData data) throws RemoteException;
}
