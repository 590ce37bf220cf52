/*
 * Stand-in for the ADE timetabling server (see StandInServer): the change log of a project.
 */
package com.zalmelin.standin;

import com.zalmelin.struct.LogStruct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Who did which action (an AdeAction code) on which object, and when. Every area logs its changes here and
 * answers the log members of its selections by one call:
 * <ul>
 * <li><tt>data.logs.add(user, AdeAction.X, item, xmlOrNull)</tt> logs a change of an object (the XML details take
 * the forms LogDataParser describes; an Event's session and repetition are kept);</li>
 * <li><tt>ListLockable.getLogs(id, max)</tt>: <tt>return data.logs.of(oids, max);</tt> the entries of the
 * objects of these oids, newest first, at most max, without their details;</li>
 * <li><tt>ListLockable.getLogData(log)</tt>: <tt>return data.logs.data(log);</tt> the entry with its details;</li>
 * <li><tt>RMIProxy.getLogs(id, max)</tt> (the global log): {@link #all(int)}.</li>
 * </ul>
 */
final class Logs implements Serializable {
    private static final long serialVersionUID = 1L;

    /** LogStruct, with their details, oldest first */
    final List entries = new ArrayList();

    /**
     * Logs an action on an object, with its details as XML (or null).
     */
    void add(final String user, final int action, final Item object, final String data) {
        final int session = object instanceof Event ? ((Event) object).session : -1;
        final int repetition = object instanceof Event ? ((Event) object).repetition : -1;
        entries.add(new LogStruct(entries.size() + 1, action, new Date(), user, object.name(), object.oid, session,
                repetition, data));
    }

    /**
     * Logs an action on the project that is no object of it (a standard grid, the calendar), under that id and name.
     */
    void add(final String user, final int action, final int id, final String name, final String data) {
        entries.add(new LogStruct(entries.size() + 1, action, new Date(), user, name, id, -1, -1, data));
    }

    /**
     * @return the entries on the objects of these oids, newest first, at most max, without their details
     */
    ArrayList of(final int[] oids, final int max) {
        final ArrayList list = new ArrayList();
        for (int i = entries.size() - 1; i >= 0 && list.size() < max; i--) {
            final LogStruct log = (LogStruct) entries.get(i);
            for (final int oid : oids) {
                if (oid == log.getObjectId()) {
                    list.add(light(log));
                    break;
                }
            }
        }
        return list;
    }

    /**
     * @return every entry of the project, newest first, at most max, without their details
     */
    ArrayList all(final int max) {
        final ArrayList list = new ArrayList();
        for (int i = entries.size() - 1; i >= 0 && list.size() < max; i--) {
            list.add(light((LogStruct) entries.get(i)));
        }
        return list;
    }

    /**
     * @return the entry of the log's id with its details, or the log itself if the project has no such entry
     */
    LogStruct data(final LogStruct log) {
        final int index = log.getId() - 1;
        return index >= 0 && index < entries.size() ? (LogStruct) entries.get(index) : log;
    }

    private static LogStruct light(final LogStruct log) {
        return new LogStruct(log.getId(), log.getActionId(), log.getDate(), log.getUserName(), log.getObjectName(),
                log.getObjectId(), log.getSession(), log.getRepetition(), null);
    }
}
