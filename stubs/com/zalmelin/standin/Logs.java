/*
 * Stand-in for the ADE timetabling server (see StandInServer): the change log of a project.
 */
package com.zalmelin.standin;

import com.zalmelin.fastxml.XmlWriter;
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
 * the forms LogDataParser describes; with none, a resource, a folder or an activity is logged with its fields as they
 * are; an Event's session and repetition are kept);</li>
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
     * Logs an action on an object, with its details as XML (null: the fields of a resource, folder or activity).
     */
    void add(final String user, final int action, final Item object, final String data) {
        final int session = object instanceof Event ? ((Event) object).session : -1;
        final int repetition = object instanceof Event ? ((Event) object).repetition : -1;
        entries.add(new LogStruct(nextId(), action, new Date(), user, object.name(), object.oid, session,
                repetition, null == data ? fields(object) : data));
    }

    /**
     * @return the details of a resource (its category), a folder or an activity (category 0): its fields as they are
     */
    private static String fields(final Item object) {
        if (object instanceof Event || object instanceof Link) {
            return null;
        }
        final StringBuffer xml = new StringBuffer("<data category=\"");
        xml.append(object instanceof Resource ? ((Resource) object).category : 0).append("\">");
        for (final Object each : new java.util.TreeMap(object.fields).entrySet()) {
            final java.util.Map.Entry field = (java.util.Map.Entry) each;
            xml.append("<field name=\"").append(XmlWriter.escape(String.valueOf(field.getKey())));
            xml.append("\" value=\"").append(XmlWriter.escape(String.valueOf(field.getValue()))).append("\"/>");
        }
        return xml.append("</data>").toString();
    }

    /**
     * Logs an action on the project that is no object of it (a standard grid, the calendar), under that id and name.
     */
    void add(final String user, final int action, final int id, final String name, final String data) {
        entries.add(new LogStruct(nextId(), action, new Date(), user, name, id, -1, -1, data));
    }

    /**
     * @return the entries on the objects of these oids, newest first, at most max, without their details
     */
    ArrayList of(final int[] oids, final int max) {
        final ArrayList list = new ArrayList();
        for (int i = entries.size() - 1; i >= 0 && list.size() < max; i--) {
            final LogStruct log = (LogStruct) entries.get(i);
            if (CalendarStore.contains(oids, log.getObjectId())) {
                list.add(light(log));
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
        for (final Object each : entries) {
            if (((LogStruct) each).getId() == log.getId()) {
                return (LogStruct) each;
            }
        }
        return log;
    }

    /**
     * Keeps the entries from the date on (all of them with no date), or none.
     */
    void keepFrom(final Date from, final boolean keep) {
        if (!keep) {
            entries.clear();
        } else if (null != from) {
            entries.removeIf(each -> ((LogStruct) each).getDate().before(from));
        }
    }

    private int nextId() {
        return entries.isEmpty() ? 1 : ((LogStruct) entries.get(entries.size() - 1)).getId() + 1;
    }

    private static LogStruct light(final LogStruct log) {
        return new LogStruct(log.getId(), log.getActionId(), log.getDate(), log.getUserName(), log.getObjectName(),
                log.getObjectId(), log.getSession(), log.getRepetition(), null);
    }
}
