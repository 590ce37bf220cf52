/*
 * Stand-in for the ADE timetabling server (see StandInServer): what a project holds. A transaction keeps a copy
 * of it to restore on cancel.
 */
package com.zalmelin.standin;

import com.zalmelin.errors.AdeError;
import com.zalmelin.struct.WizardTFData;
import com.zalmelin.struct.configurations.Configuration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

final class ProjectData implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final String[] DAY_NAMES = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday",
            "Sunday"};

    String name;
    int version = 1;
    int owner;
    int profile = -1;
    String uid;
    WizardTFData calendar;
    final List configurations = new ArrayList();
    int lastOid;

    /** every object of the project by its oid (Integer -> Item): resources, folders, activities, events, links */
    final Map items = new LinkedHashMap();

    /** the oid of the root activity folder */
    final int rootFolder;

    final Logs logs = new Logs();

    // ---- what each part of the work keeps for the whole project (each part adds its own lines here) ----

    // sessions and projects

    // resources

    /** the oids a selection stored for a web page (int[]), by key, the index */
    final List storedIds = new ArrayList();

    // activities

    // timetable

    // links

    // users, groups and profiles

    /** user oid (Integer) -> the permissions (Permission) he has on the project (AdminProject) */
    final Map permissions = new HashMap();

    // engine and workflow

    /** the workflow requests (Request), one at most on an activity */
    final List requests = new ArrayList();

    // filters, searches and lists

    /** the rights of each configuration: its id (Integer) -> {its profile (-1 for none), the oid of its owner} */
    final Map configurationRights = new HashMap();

    // costs, calendar, time frames and logs

    /** the catalogue of costs and characteristics */
    final Costs costs = new Costs();

    /** the standard grids, the time frames of the resources, activities and categories, the lunch times */
    final Frames frames = new Frames(defaultCalendar());

    ProjectData(final String name, final int owner) {
        this.name = name;
        this.owner = owner;
        calendar = defaultCalendar();
        final Folder root = new Folder(newOid(), owner);
        root.set(com.zalmelin.struct.Field.NAME, name);
        add(root);
        rootFolder = root.oid;
    }

    /**
     * @return a new object id of the project
     */
    int newOid() {
        return ++lastOid;
    }

    /**
     * @return the item, kept under its oid
     */
    Item add(final Item item) {
        items.put(Integer.valueOf(item.oid), item);
        return item;
    }

    /**
     * @return the object of this oid, or null
     */
    Item item(final int oid) {
        return (Item) items.get(Integer.valueOf(oid));
    }

    /**
     * @return the object of this oid and class, or null
     */
    <T extends Item> T item(final int oid, final Class<T> type) {
        final Item item = item(oid);
        return type.isInstance(item) ? type.cast(item) : null;
    }

    /**
     * @return the objects of this class, in the order of their creation
     */
    <T extends Item> List<T> items(final Class<T> type) {
        final List<T> list = new ArrayList<T>();
        for (final Object each : items.values()) {
            if (type.isInstance(each)) {
                list.add(type.cast(each));
            }
        }
        return list;
    }

    /**
     * The calendar of a new project: the weeks from the Monday of the first week of this year, Monday to Friday,
     * slots of 30 minutes from 8:00 to 18:00.
     */
    private static WizardTFData defaultCalendar() {
        final Calendar day = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        day.clear();
        day.set(Calendar.YEAR, new GregorianCalendar().get(Calendar.YEAR));
        day.set(Calendar.WEEK_OF_YEAR, 1);
        day.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        final int nbWeeks = WizardTFData.getNbWeeks();
        final Date[] weekDates = new Date[nbWeeks];
        final String[] weekNames = new String[nbWeeks];
        for (int i = 0; i < nbWeeks; i++) {
            weekDates[i] = day.getTime();
            weekNames[i] = "w" + (i + 1);
            day.add(Calendar.DATE, 7);
        }
        final int[] dayOffsets = new int[WizardTFData.getNbDays()];
        for (int i = 0; i < dayOffsets.length; i++) {
            dayOffsets[i] = i;
        }
        final int granularity = 30;
        return new WizardTFData(true, weekDates, weekNames, 0, nbWeeks - 1, dayOffsets, DAY_NAMES.clone(), 0, 4,
                granularity, WizardTFData.getDefaultSlotNames(granularity), 8 * 60 / granularity,
                18 * 60 / granularity - 1);
    }

    /**
     * @return a deep copy, as a transaction keeps it
     */
    ProjectData copy() {
        return read(serialize());
    }

    private byte[] serialize() {
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(this);
            out.close();
            return bytes.toByteArray();
        }
        catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ProjectData read(final byte[] serialized) {
        try {
            return (ProjectData) new ObjectInputStream(new ByteArrayInputStream(serialized)).readObject();
        }
        catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the project file of the stand-in (import, export, backups): one XML element, whose text is the
     *         project's data serialized, in Base64
     */
    byte[] toFile() {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<project>\n"
                + Base64.getMimeEncoder().encodeToString(serialize()) + "\n</project>\n").getBytes(
                        StandardCharsets.UTF_8);
    }

    /**
     * @return the project of a file written by {@link #toFile()}
     * @throws AdeError when the file is not one
     */
    static ProjectData fromFile(final InputStream file, final String name) {
        try {
            final org.w3c.dom.Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                    .getDocumentElement();
            if ("project".equals(root.getTagName())) {
                return read(Base64.getMimeDecoder().decode(root.getTextContent().trim()));
            }
        }
        catch (Exception e) {
            throw new AdeError("MsgXMLParseError", name + " (" + e + ")");
        }
        throw new AdeError("MsgXMLParseError", name);
    }

    Configuration configuration(final int id) {
        for (final Object each : configurations) {
            if (((Configuration) each).getId() == id) {
                return (Configuration) each;
            }
        }
        return null;
    }
}
