/*
 * Stand-in for the ADE timetabling server (see StandInServer): the mail it sends, written to a folder.
 */
package com.zalmelin.standin;

import com.zalmelin.errors.AdeError;
import com.zalmelin.log.LogMode;
import com.zalmelin.struct.Field;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * The mail of the stand-in: it has no mail server; each message is a file of the mail folder (start option
 * <tt>-mail FOLDER</tt>, see StandInServer), named by its number, holding its headers (From, To, Cc, Subject) and
 * text as a mail file does. Without the folder, the connections say there is no mail server and a message is an
 * AdeError (MsgNoSmtpServer). Every area sends its mail through {@link #write(File, String, String[], String[],
 * String, String)} (Server.sendMail does); the timetable mails events:
 * <ul>
 * <li>{@link #notify}: the events (activity, date, time, resources) with the user's comment, to the addresses given
 * or else to the e-mail addresses (Field.EMAIL) of the resources they use, a copy to the sender when asked (with
 * no address at all, nothing is sent: the server's log says so);</li>
 * <li>{@link #vCalendar}: the events as a vCalendar (text/x-vcalendar), to the user himself.</li>
 * </ul>
 */
final class Mail {
    private static int sent;

    private Mail() {
    }

    /**
     * Writes a message to the folder.
     *
     * @return the file written
     * @throws AdeError (MsgNoSmtpServer) without a folder
     */
    static synchronized File write(final File folder, final String from, final String[] to, final String[] cc,
            final String subject, final String text) {
        if (null == folder) {
            throw new AdeError("MsgNoSmtpServer", subject);
        }
        final StringBuilder mail = new StringBuilder();
        mail.append("From: ").append(null == from ? "" : from).append("\r\nTo: ").append(String.join(", ", to));
        if (null != cc && 0 != cc.length) {
            mail.append("\r\nCc: ").append(String.join(", ", cc));
        }
        mail.append("\r\nSubject: ").append(null == subject ? "" : subject).append("\r\n\r\n").append(text);
        try {
            folder.mkdirs();
            File file;
            do {
                file = new File(folder, String.format("%05d.eml", ++sent));
            }
            while (file.exists());
            Files.write(file.toPath(), mail.toString().getBytes(StandardCharsets.UTF_8));
            return file;
        }
        catch (IOException e) {
            throw new AdeError("MsgNoSmtpServer", e.toString());
        }
    }

    /**
     * @return the address of the user (his name when he has none)
     */
    static String address(final User user) {
        return null == user.email || 0 == user.email.trim().length() ? user.getName() : user.email.trim();
    }

    /**
     * Mails the events to the addresses (null: to the e-mail addresses of the resources they use) with the
     * comment; the caller holds the project's lock.
     */
    static void notify(final ProjectStore project, final Session session, final List<Event> events,
            final String fromName, final String subject, final String comment, final String[] to,
            final String[] cc, final boolean copyToSender) {
        final ProjectData data = project.data;
        final Set<String> addresses = new LinkedHashSet<String>();
        if (null != to) {
            addresses.addAll(java.util.Arrays.asList(to));
        }
        final StringBuilder text = new StringBuilder();
        final Set<String> names = new LinkedHashSet<String>();
        for (final Event event : events) {
            final String name = data.item(event.activity).name();
            names.add(name);
            text.append(name).append(": ").append(event.isPlaced() ? Placement.date(data, event.slot) + " "
                    + Placement.time(data, event.slot) + "-" + Placement.end(data, event)
                    : "-");
            final List<String> used = new ArrayList<String>();
            for (final int oid : event.resources) {
                final Resource resource = data.item(oid, Resource.class);
                if (null == resource) {
                    continue;
                }
                used.add(resource.name());
                final Object email = resource.get(Field.EMAIL);
                if (null == to && null != email && 0 != email.toString().trim().length()) {
                    addresses.add(email.toString().trim());
                }
            }
            text.append(" (").append(String.join(", ", used)).append(")\r\n");
        }
        if (copyToSender) {
            addresses.add(address(session.getUser()));
        }
        if (addresses.isEmpty()) {
            project.getServer().log(LogMode.INFO, "No address to mail " + String.join(", ", names) + " to");
            return;
        }
        if (null != comment && 0 != comment.length()) {
            text.append("\r\n").append(comment).append("\r\n");
        }
        write(project.getServer().mailFolder(), null == fromName ? session.getUser().getName() : fromName,
                addresses.toArray(new String[addresses.size()]), cc, null == subject ? String.join(", ", names)
                        : subject, text.toString());
    }

    /**
     * Mails the placed events to the user as a vCalendar, at the times of the zone; the caller holds the lock.
     */
    static void vCalendar(final ProjectStore project, final Session session, final List<Event> events,
            final TimeZone zone) {
        final ProjectData data = project.data;
        final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        final StringBuilder text = new StringBuilder("BEGIN:VCALENDAR\r\nVERSION:1.0\r\n");
        final List<String> names = new ArrayList<String>();
        for (final Event event : events) {
            if (!event.isPlaced()) {
                continue;
            }
            final String name = data.item(event.activity).name();
            names.add(name);
            final List<String> used = new ArrayList<String>();
            for (final int oid : event.resources) {
                if (null != data.item(oid)) {
                    used.add(data.item(oid).name());
                }
            }
            text.append("BEGIN:VEVENT\r\nSUMMARY:").append(name).append("\r\nDTSTART:").append(format.format(
                    date(data, event.slot, zone))).append("\r\nDTEND:").append(format.format(new Date(date(data,
                            event.slot, zone).getTime() + 60000L * event.duration * data.calendar.getGranularity()))).append("\r\nLOCATION:").append(String.join(", ", used))
                    .append("\r\nEND:VEVENT\r\n");
        }
        text.append("END:VCALENDAR\r\n");
        if (names.isEmpty()) {
            throw new AdeError("MsgEventNotPlaced", "");
        }
        write(project.getServer().mailFolder(), session.getUser().getName(), new String[] {address(
                session.getUser())}, null, String.join(", ", names), text.toString());
    }

    /**
     * @return the time an absolute slot begins at: its week's date, its day, its minutes, in the zone
     */
    static Date date(final ProjectData data, final int slot, final TimeZone zone) {
        final int size = Placement.daySize(data);
        final Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.setTime(data.calendar.getWeekDates()[Placement.week(data, slot)]);
        final Calendar local = new GregorianCalendar(zone);
        local.clear();
        local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DATE));
        local.add(Calendar.DATE, data.calendar.getDayOffsets()[Placement.day(data, slot)]);
        local.add(Calendar.MINUTE, slot % size * data.calendar.getGranularity());
        return local.getTime();
    }
}
