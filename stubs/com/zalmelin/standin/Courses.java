/*
 * Stand-in for the ADE timetabling server (see StandInServer): what the handlers of activities, activity folders
 * and events share: making and numbering events, durations, paths, values of fields, deletion and copies.
 */
package com.zalmelin.standin;

import com.zalmelin.errors.AccesException;
import com.zalmelin.errors.AdeError;
import com.zalmelin.fields.DoubleField;
import com.zalmelin.fields.IntegerField;
import com.zalmelin.fields.StringField;
import com.zalmelin.info.InfoProfile;
import com.zalmelin.info.InfoUser;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.AccessLevel;
import com.zalmelin.struct.Action;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.WizardTFData;
import com.zalmelin.struct.timeframes.FrameValues;
import com.zalmelin.struct.selection.SelectionRights;
import com.zalmelin.triggers.AdeAction;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Activities, their folders and their events in the data of a project. The callers hold the project's lock.
 */
final class Courses {

    private Courses() {
    }

    // ---- making activities, folders and events --------------------------------------------------

    /**
     * @return a new activity of the folder, with one event of one hour (one session, one repetition), of the
     *         user's default profile for activities
     */
    static Activity createActivity(final ProjectStore project, final User user, final int folder) {
        final ProjectData data = project.data;
        final Activity activity = new Activity(data.newOid(), user.getOid(), folder);
        activity.set(Field.NAME, "New activity");
        activity.set(Field.ACTIVE, Boolean.TRUE);
        activity.set(Field.WEIGHT, Integer.valueOf(0));
        activity.set(Field.COLOR, Color.white);
        activity.profile = project.getServer().directory().defaultProfile(user.getOid(), Directory.ACTIVITIES);
        data.add(activity);
        addEvent(data, activity, 1, 1, Math.max(1, 60 / data.calendar.getGranularity()));
        data.logs.add(user.getName(), AdeAction.CREATE_ACTIVITY, activity, null);
        return activity;
    }

    /**
     * @return a new folder in the father, of the user's default profile for activities
     */
    static Folder createFolder(final ProjectStore project, final User user, final int father, final String name) {
        final ProjectData data = project.data;
        final Folder folder = new Folder(data.newOid(), user.getOid());
        folder.father = father;
        folder.profile = project.getServer().directory().defaultProfile(user.getOid(), Directory.ACTIVITIES);
        folder.set(Field.NAME, null == name || 0 == name.length() ? "New folder" : name);
        folder.set(Field.WEIGHT, Integer.valueOf(0));
        data.add(folder);
        return folder;
    }

    /**
     * Adds an unplaced event to the activity: events are numbered by their session and repetition, from 1.
     */
    static Event addEvent(final ProjectData data, final Activity activity, final int session, final int repetition,
            final int duration) {
        final Event event = new Event(data.newOid(), activity.owner, activity.oid);
        event.session = session;
        event.repetition = repetition;
        event.duration = duration;
        event.profile = activity.profile;
        data.add(event);
        activity.events.add(Integer.valueOf(event.oid));
        return event;
    }

    /**
     * @return the events of the activity, sorted on their session then their repetition
     */
    static List events(final ProjectData data, final Activity activity) {
        final List events = new ArrayList();
        for (final Object oid : activity.events) {
            events.add(data.item(((Integer) oid).intValue(), Event.class));
        }
        events.sort((a, b) -> ((Event) a).session != ((Event) b).session
                ? ((Event) a).session - ((Event) b).session : ((Event) a).repetition - ((Event) b).repetition);
        return events;
    }

    static Event event(final ProjectData data, final Activity activity, final int session, final int repetition) {
        for (final Object each : events(data, activity)) {
            if (((Event) each).session == session && ((Event) each).repetition == repetition) {
                return (Event) each;
            }
        }
        return null;
    }

    static int nbSessions(final ProjectData data, final Activity activity) {
        int n = 0;
        for (final Object each : events(data, activity)) {
            n = Math.max(n, ((Event) each).session);
        }
        return n;
    }

    static int nbRepetitions(final ProjectData data, final Activity activity) {
        int n = 0;
        for (final Object each : events(data, activity)) {
            n = Math.max(n, ((Event) each).repetition);
        }
        return n;
    }

    /**
     * Gives the copy of an activity a copy of each of its events, not placed.
     */
    static void copyEvents(final ProjectData data, final Activity source, final Activity copy) {
        for (final Object each : events(data, source)) {
            final Event event = addEvent(data, copy, ((Event) each).session, ((Event) each).repetition,
                    ((Event) each).duration);
            event.fields.putAll(((Event) each).fields);
        }
    }

    static void deleteEvent(final ProjectData data, final Event event) {
        final Activity activity = data.item(event.activity, Activity.class);
        activity.events.remove(Integer.valueOf(event.oid));
        data.items.remove(Integer.valueOf(event.oid));
    }

    // ---- durations --------------------------------------------------------------------------------

    /**
     * @return the duration as the client shows it: hours for slots of 30 or 60 minutes, else minutes
     */
    static String durationText(final ProjectData data, final int slots) {
        final int granularity = data.calendar.getGranularity();
        final int minutes = slots * granularity;
        if (30 == granularity || 60 == granularity) {
            return 0 == minutes % 60 ? String.valueOf(minutes / 60) : String.valueOf(minutes / 60.0);
        }
        return String.valueOf(minutes);
    }

    /**
     * @return the slots of a duration the client typed (see {@link #durationText})
     * @throws AdeError if it is no whole number of slots of at least one
     */
    static int durationSlots(final ProjectData data, final String text) {
        final int granularity = data.calendar.getGranularity();
        final double value;
        try {
            value = Double.parseDouble(text.trim().replace(',', '.'));
        }
        catch (NumberFormatException e) {
            throw new AdeError("MsgInvalidDurationGranularity", text);
        }
        final double minutes = 30 == granularity || 60 == granularity ? value * 60 : value;
        final long slots = Math.round(minutes / granularity);
        if (slots < 1 || Math.abs(slots * granularity - minutes) > 1e-6) {
            throw new AdeError("MsgInvalidDurationGranularity", text);
        }
        return (int) slots;
    }

    // ---- folders --------------------------------------------------------------------------------

    /**
     * @return the folders from this one up to the root, the root left out (empty for the root)
     */
    static List folderPath(final ProjectData data, final int folder) {
        final List path = new ArrayList();
        for (int each = folder; each != data.rootFolder && each >= 0; each = data.item(each, Folder.class).father) {
            path.add(Integer.valueOf(each));
        }
        return path;
    }

    static boolean isInFolder(final ProjectData data, final int folder, final int ancestor) {
        return folder == ancestor || folderPath(data, folder).contains(Integer.valueOf(ancestor));
    }

    /**
     * @return the activities of the folder and of its sub-folders
     */
    static List activitiesIn(final ProjectData data, final int folder) {
        final List activities = new ArrayList();
        for (final Activity each : data.items(Activity.class)) {
            if (isInFolder(data, each.folder, folder)) {
                activities.add(each);
            }
        }
        return activities;
    }

    // ---- time frames ----------------------------------------------------------------------------

    /**
     * Gives the activity its own time frame, of these levels ([week][day * daySize + slot]).
     */
    static void setLevels(final ProjectData data, final int oid, final byte[][] levels) {
        final boolean[][] shaded = new boolean[levels.length][];
        for (int week = 0; week < levels.length; week++) {
            shaded[week] = new boolean[levels[week].length];
        }
        data.frames.setSpecific(data, new int[] {oid}, new FrameValues(Frames.daySize(data.calendar), levels,
                shaded));
    }

    /**
     * Makes the time frame of the activity that of the macro activity: the slots of the macro's placed events are
     * open, the others closed (as the macro's events are placed now).
     */
    static void followMacro(final ProjectData data, final Activity activity, final Activity macro) {
        if (activity.oid == macro.oid) {
            throw new AdeError("MsgNoSelfMacro", activity.name());
        }
        final byte[][] levels = data.frames.levels(data, activity.oid);
        final byte[][] macroLevels = new byte[levels.length][];
        final int week = WizardTFData.getNbDays() * Frames.daySize(data.calendar);
        for (int i = 0; i < levels.length; i++) {
            macroLevels[i] = new byte[levels[i].length];
            java.util.Arrays.fill(macroLevels[i], FrameValues.CLOSED);
        }
        for (final Object each : events(data, macro)) {
            final Event event = (Event) each;
            for (int slot = event.slot; event.isPlaced() && slot < event.slot + event.duration; slot++) {
                if (slot / week < macroLevels.length) {
                    macroLevels[slot / week][slot % week] = FrameValues.OPEN;
                }
            }
        }
        setLevels(data, activity.oid, macroLevels);
        activity.macro = macro.oid;
    }

    // ---- deletion and copies --------------------------------------------------------------------

    /**
     * Deletes the activity, its events, and its place in the links (a link left with less than two activities
     * goes too).
     */
    static void deleteActivity(final ProjectData data, final String user, final Activity activity) {
        for (final Object oid : new ArrayList(activity.events)) {
            data.items.remove(oid);
        }
        for (final Link link : data.items(Link.class)) {
            final List kept = new ArrayList();
            for (final int each : link.activities) {
                if (each != activity.oid) {
                    kept.add(Integer.valueOf(each));
                }
            }
            if (kept.size() < 2) {
                data.items.remove(Integer.valueOf(link.oid));
            }
            else if (kept.size() != link.activities.length) {
                link.activities = kept.stream().mapToInt(i -> ((Integer) i).intValue()).toArray();
            }
        }
        data.items.remove(Integer.valueOf(activity.oid));
        data.logs.add(user, AdeAction.DELETE_ACTIVITIES, activity, null);
    }

    /**
     * @return a copy of the activity with no event, in the folder: its fields, and as asked its rights (else the
     *         user's) and time frame
     */
    static Activity copyActivity(final ProjectStore project, final User user, final Activity source,
            final int folder, final boolean rights, final boolean timeFrame) {
        final ProjectData data = project.data;
        final Activity copy = new Activity(data.newOid(), rights ? source.owner : user.getOid(), folder);
        copy.fields.putAll(source.fields);
        copy.profile = rights ? source.profile
                : project.getServer().directory().defaultProfile(user.getOid(), Directory.ACTIVITIES);
        copy.macro = source.macro;
        if (timeFrame) {
            final int use = data.frames.use(data, source.oid);
            if (Frames.SPECIFIC == use) {
                setLevels(data, copy.oid, data.frames.levels(data, source.oid));
            }
            else {
                data.frames.setUse(data, copy.oid, use);
            }
        }
        data.add(copy);
        data.logs.add(user.getName(), AdeAction.COPY_ACTIVITIES, copy, null);
        return copy;
    }

    // ---- rights ---------------------------------------------------------------------------------

    /**
     * @return the access level an action on an activity, a folder or an event asks
     */
    static AccessLevel level(final Action action) {
        if (Action.ACCESS == action) {
            return AccessLevel.READ;
        }
        if (Action.USE == action) {
            return AccessLevel.USE;
        }
        return AccessLevel.RW;
    }

    /**
     * Checks the user may write the item, before he changes it: the change outdates the values the clients hold
     * (the version of the project goes up, as it does at the end of a transaction).
     */
    static void check(final ProjectStore project, final Identifier id, final Item item) {
        Rights.check(project.getServer(), id, item, AccessLevel.RW);
        project.data.version++;
    }

    /**
     * @return what the security tab shows of the items: the profile and the owner of the first one, and whether
     *         they all have the same (null for no item)
     */
    static SelectionRights rights(final ProjectStore project, final List items) {
        if (items.isEmpty()) {
            return null;
        }
        final Item first = (Item) items.get(0);
        final Directory directory = project.getServer().directory();
        final Directory.Profile profile = directory.node(first.profile, Directory.Profile.class);
        final User owner = directory.user(first.owner);
        return new SelectionRights(null == profile ? new InfoProfile(-1, -1, "")
                : new InfoProfile(profile.oid, profile.oid, profile.name),
                items.stream().allMatch(i -> ((Item) i).profile == first.profile), null == owner ? null
                        : new InfoUser(owner.getOid(), owner.getOid(), owner.getName(), owner.email),
                items.stream().allMatch(i -> ((Item) i).owner == first.owner));
    }

    /**
     * Gives the item a profile (-1 for none) or an owner: only root and its owner may, and the profile or user must
     * exist.
     */
    static void setRights(final ProjectStore project, final Identifier id, final Item item, final Field field,
            final int value) {
        final Directory directory = project.getServer().directory();
        final User user = directory.user(id.getUserId());
        if (!user.isRoot() && item.owner != user.getOid()) {
            throw new AccesException("MsgNoAccess", item.oid, item.name(), "");
        }
        if (Field.PROFILE == field ? -1 != value && null == directory.node(value, Directory.Profile.class)
                : null == directory.user(value)) {
            throw new AdeError("MsgObjectDeleted", "No " + field + " " + value);
        }
        if (Field.PROFILE == field) {
            item.profile = value;
        }
        else {
            item.owner = value;
        }
        project.data.version++;
    }

    // ---- values of fields -----------------------------------------------------------------------

    /**
     * @return the value of a field of an activity, a folder or an event, as the lists show it (of the class of
     *         the field's values), or null
     */
    static Object value(final ProjectStore project, final Item item, final Field field) {
        final ProjectData data = project.data;
        if (Field.OWNER == field) {
            return new StringField(project.getServer().userName(item.owner));
        }
        if (item instanceof Event) {
            return eventValue(project, (Event) item, field);
        }
        if (item instanceof Activity) {
            final Activity activity = (Activity) item;
            if (Field.DURATION == field) {
                final List events = events(data, activity);
                return events.isEmpty() ? null
                        : new DoubleField(Double.parseDouble(durationText(data, ((Event) events.get(0)).duration)));
            }
            if (Field.REPETITION == field) {
                return new IntegerField(nbRepetitions(data, activity));
            }
            if (Field.NUMBER == field) {
                return new IntegerField(activity.events.size());
            }
            if (Field.SUBJECT == field || Field.SUBJECT_CODE == field) {
                return ValueCache.show(Field.SUBJECT == field ? Field.NAME : Field.CODE_ACTIVITY,
                        data.item(activity.folder).get(Field.SUBJECT == field ? Field.NAME : Field.CODE_ACTIVITY));
            }
        }
        return ValueCache.show(field, item.get(field));
    }

    private static Object eventValue(final ProjectStore project, final Event event, final Field field) {
        final ProjectData data = project.data;
        final Activity activity = data.item(event.activity, Activity.class);
        if (Field.COURSENAME == field || Field.NAME == field) {
            return new StringField(activity.name());
        }
        if (Field.EVENT_DURATION == field) {
            return new DoubleField(Double.parseDouble(durationText(data, event.duration)));
        }
        if (Field.ABSOLUTE_SLOT == field) {
            return new IntegerField(event.slot);
        }
        if (Field.REPETITION == field) {
            return new IntegerField(event.repetition);
        }
        if (Field.NUMBER == field) {
            return new IntegerField(event.session);
        }
        final int week = event.isPlaced() ? Placement.week(data, event.slot) : -1;
        if (Field.WEEK_ID == field) {
            return new IntegerField(week);
        }
        if (Field.WEEK == field || Field.DAY == field || Field.BEGIN == field || Field.END == field) {
            if (!event.isPlaced()) {
                return new StringField("");
            }
            if (Field.WEEK == field) {
                return new StringField(data.calendar.getWeekNames()[week]);
            }
            if (Field.DAY == field) {
                return new StringField(data.calendar.getDayNames()[Placement.day(data, event.slot)]);
            }
            final int slot = event.slot % Placement.daySize(data) + (Field.END == field ? event.duration : 0);
            final int minutes = slot * data.calendar.getGranularity();
            return new StringField(String.format(Locale.ENGLISH, "%02d:%02d", minutes / 60, minutes % 60));
        }
        return ValueCache.show(field, activity.get(field));
    }
}
