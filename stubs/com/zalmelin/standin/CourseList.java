/*
 * Stand-in for the ADE timetabling server (see StandInServer): the remote ListCourse, a selection of activities.
 */
package com.zalmelin.standin;

import com.zalmelin.errors.AdeError;
import com.zalmelin.info.InfoEvent;
import com.zalmelin.javaengine.InfoConflict;
import com.zalmelin.javaengine.InfoConflictGroup;
import com.zalmelin.proxy.ListCourse;
import com.zalmelin.proxy.ListCourseInfo;
import com.zalmelin.proxy.ListEntityInfo;
import com.zalmelin.struct.Action;
import com.zalmelin.struct.Course;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.FieldModification;
import com.zalmelin.struct.PlacedEvents;
import com.zalmelin.struct.configurations.Configuration;
import com.zalmelin.struct.copy.CopyCourseFlags;
import com.zalmelin.struct.selection.SelectionGrid;
import com.zalmelin.struct.selection.SelectionRights;
import com.zalmelin.struct.timeframes.FrameValues;
import com.zalmelin.triggers.AdeAction;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The activities of a selection, by their oids, for one connection. Other areas add their members of ListCourse
 * (links, placement) as parts; a part reaches the selection through {@link #session()} and {@link #activities()}.
 */
public final class CourseList implements Remotes.Parts {
    private final Session session;
    private final int[] oids;
    private final Object[] parts = {new CourseLinks(this)};

    CourseList(final Session session, final int[] oids) {
        this.session = session;
        this.oids = oids.clone();
    }

    public Object[] parts() {
        return parts;
    }

    ListCourse remote() {
        return Remotes.export(this, ListCourse.class);
    }

    Session session() {
        return session;
    }

    int size() {
        final ProjectStore project = session.project();
        synchronized (project) {
            return activities().size();
        }
    }

    /**
     * @return the activities of the selection that still exist (the caller holds the project's lock)
     */
    List activities() {
        final List activities = new ArrayList();
        for (final int oid : oids) {
            final Activity activity = session.project().data.item(oid, Activity.class);
            if (null != activity) {
                activities.add(activity);
            }
        }
        return activities;
    }

    /**
     * @return the activities, once the user is checked to have write access to each (the caller holds the lock)
     */
    List writable() {
        final List activities = activities();
        for (final Object each : activities) {
            Courses.check(session.project(), session.getId(), (Item) each);
        }
        return activities;
    }

    private String user() {
        return session.getUser().getName();
    }

    // ---- ListLockable ---------------------------------------------------------------------------

    public boolean beginTransaction() {
        return session.project().beginTransaction(session);
    }

    public Object getLockables() {
        return getObjects();
    }

    public int[] getOids() {
        final ProjectStore project = session.project();
        synchronized (project) {
            return activities().stream().mapToInt(a -> ((Activity) a).oid).toArray();
        }
    }

    public long storeIds() {
        return storeIds(session.project(), getOids());
    }

    /**
     * Keeps the oids under a new key, for a web page to find them.
     */
    static long storeIds(final ProjectStore project, final int[] oids) {
        synchronized (project) {
            project.data.storedIds.add(oids.clone());
            return project.data.storedIds.size() - 1;
        }
    }

    public ListCourseInfo getCourses() {
        return new ListCourseInfo(remote(), size());
    }

    public int getNbPlaced() {
        final ProjectStore project = session.project();
        synchronized (project) {
            int placed = 0;
            for (final Object each : activities()) {
                for (final Object event : Courses.events(project.data, (Activity) each)) {
                    placed += ((Event) event).isPlaced() ? 1 : 0;
                }
            }
            return placed;
        }
    }

    public boolean testAccess(final Action action) {
        return testAccess(new Action[] {action})[0];
    }

    public SelectionRights getSecurityInfo() {
        synchronized (session.project()) {
            return Courses.rights(session.project(), activities());
        }
    }

    // ---- ListLockable: time frames --------------------------------------------------------------

    public SelectionGrid getSelectionGrid(final boolean lunch) {
        final ProjectStore project = session.project();
        synchronized (project) {
            return project.data.frames.selection(project.data, getOids(), lunch, testAccess(Action.EDIT));
        }
    }

    /**
     * The activities use a standard grid, their own grid (-1), or (for -10 - oid) the placed events of that macro
     * activity.
     *
     * @return the placed events of the activities now outside their time frame, or null
     */
    public InfoConflictGroup setDefaultTimeFrame(final int timeFrameId, final boolean specific) {
        final ProjectStore project = session.project();
        synchronized (project) {
            final ProjectData data = project.data;
            final Activity macro = timeFrameId <= -10 ? data.item(-10 - timeFrameId, Activity.class) : null;
            if (timeFrameId <= -10 && null == macro) {
                throw new AdeError("MsgObjectDeleted", "No macro activity " + (-10 - timeFrameId));
            }
            for (final Object each : writable()) {
                final Activity activity = (Activity) each;
                if (null != macro) {
                    Courses.followMacro(data, activity, macro);
                }
                else {
                    data.frames.setUse(data, activity.oid, timeFrameId);
                    activity.macro = -1;
                }
                data.logs.add(user(), AdeAction.ACTIVITY_TIME_FRAME, activity, null);
            }
            return outsideTimeFrame();
        }
    }

    /**
     * @return a conflict for each placed event of the activities outside their time frame, or null
     */
    private InfoConflictGroup outsideTimeFrame() {
        final List selected = new ArrayList();
        for (final int oid : oids) {
            selected.add(Integer.valueOf(oid));
        }
        final InfoConflictGroup conflicts = session.project().data.frames.conflicts(session.project().data,
                key -> selected.contains(Integer.valueOf(key)));
        return null == conflicts || conflicts.isEmpty() ? null : conflicts;
    }

    // ---- ListCourse: the activities ---------------------------------------------------------------

    public Course[] getObjects() {
        final ProjectStore project = session.project();
        synchronized (project) {
            final List activities = activities();
            final Course[] courses = new Course[activities.size()];
            for (int i = 0; i < courses.length; i++) {
                courses[i] = CourseView.remote(project, ((Activity) activities.get(i)).oid);
            }
            return courses;
        }
    }

    public Course getFirst() {
        final Course[] courses = getObjects();
        return 0 == courses.length ? null : courses[0];
    }

    /**
     * @return for each action, whether the user may do it on every activity of the selection
     */
    public boolean[] testAccess(final Action[] actions) {
        final ProjectStore project = session.project();
        synchronized (project) {
            final boolean[] allowed = new boolean[actions.length];
            for (int i = 0; i < actions.length; i++) {
                allowed[i] = true;
                for (final Object each : activities()) {
                    allowed[i] &= Rights.can(project.getServer(), session.getId(), (Item) each,
                            Courses.level(actions[i]));
                }
            }
            return allowed;
        }
    }

    /**
     * Sets the fields of every activity. A duration (in hours or minutes, as the client shows it) goes to all
     * their events; a number of repetitions adds or removes the last repetitions.
     *
     * @return the placed events of the activities now outside their time frame, or null
     */
    public InfoConflictGroup updateCourses(final FieldModification[] modifications) {
        final ProjectStore project = session.project();
        synchronized (project) {
            final ProjectData data = project.data;
            for (final Object each : writable()) {
                final Activity activity = (Activity) each;
                for (final FieldModification modification : modifications) {
                    update(data, activity, modification.getField(), modification.getValue());
                }
                data.logs.add(user(), AdeAction.UPDATE_ACTIVITIES, activity, null);
            }
            return outsideTimeFrame();
        }
    }

    private void update(final ProjectData data, final Activity activity, final Field field, final Object value) {
        if (Field.DURATION == field) {
            final int slots = Courses.durationSlots(data, value.toString());
            for (final Object event : Courses.events(data, activity)) {
                ((Event) event).duration = slots;
            }
        }
        else if (Field.REPETITION == field) {
            setRepetitions(data, activity, CourseProxy.number(value));
        }
        else if (Field.OWNER == field || Field.PROFILE == field) {
            Courses.setRights(session.project(), session.getId(), activity, field, ((Number) value).intValue());
            for (final Object event : activity.events) {
                data.item(((Integer) event).intValue()).profile = activity.profile;
            }
        }
        else if (Field.TF == field) {
            data.frames.setSpecific(data, new int[] {activity.oid}, (FrameValues) value);
            activity.macro = -1;
        }
        else if (Field.NAME == field && 0 == value.toString().trim().length()) {
            throw new AdeError("MsgEmptyName", "An activity needs a name");
        }
        else if (Field.ACTIVE == field) {
            activity.set(field, Boolean.valueOf(value.toString()));
        }
        else if (Field.SIZE == field || Field.WEIGHT == field) {
            activity.set(field, Integer.valueOf(CourseProxy.number(value)));
        }
        else {
            activity.set(field, value instanceof Color ? new Color(((Color) value).getRGB()) : value);
        }
    }

    /**
     * Adds repetitions (each with the sessions of the first one) or removes the last ones, down to one.
     */
    private static void setRepetitions(final ProjectData data, final Activity activity, final int count) {
        if (count < 1) {
            throw new AdeError("MsgInvalidRepetitions", String.valueOf(count));
        }
        final List events = Courses.events(data, activity);
        final int current = Courses.nbRepetitions(data, activity);
        for (final Object each : events) {
            if (((Event) each).repetition > count) {
                Courses.deleteEvent(data, (Event) each);
            }
        }
        for (int repetition = current + 1; repetition <= count; repetition++) {
            for (final Object each : events) {
                if (1 == ((Event) each).repetition) {
                    Courses.addEvent(data, activity, ((Event) each).session, repetition, ((Event) each).duration);
                }
            }
        }
    }

    /**
     * Copies the activities; with the folder flag, the selected folders are copied with all they hold, and the
     * activities they hold go into the copies.
     *
     * @return the copies of the activities and of the folders
     */
    public List copyCourses(final List folders, final CopyCourseFlags flags) {
        return copyCourses(folders, flags, new HashMap());
    }

    /**
     * @param replaced oid of a resource (Integer) -> oid of the copy that takes its place in the copies, whatever its
     *                 category (the activities copied with their resources)
     */
    List copyCourses(final List folders, final CopyCourseFlags flags, final Map replaced) {
        final ProjectStore project = session.project();
        synchronized (project) {
            final ProjectData data = project.data;
            final User user = session.getUser();
            final Map folderCopies = new HashMap();
            final List copies = new ArrayList();
            if (flags.isCopyFolders() && null != folders) {
                for (final Object each : folders) {
                    final int oid = CourseProxy.oid(each);
                    if (oid != data.rootFolder && !folderCopies.containsKey(Integer.valueOf(oid))) {
                        copies.add(FolderView.remote(project, copyFolder(project, user, oid,
                                data.item(oid, Folder.class).father, folderCopies)));
                    }
                }
            }
            final Map activityCopies = new HashMap();
            for (final Object each : activities()) {
                final Activity source = (Activity) each;
                final Integer folder = (Integer) folderCopies.get(Integer.valueOf(source.folder));
                final Activity copy = Courses.copyActivity(project, user, source,
                        null == folder ? source.folder : folder.intValue(), flags.isCopyRights(),
                        flags.isCopyTF());
                Courses.copyEvents(data, source, copy);
                if (flags.isCopyResources()) {
                    copyParticipants(data, source, copy, flags.getType(), replaced);
                }
                activityCopies.put(Integer.valueOf(source.oid), Integer.valueOf(copy.oid));
                copies.add(CourseView.remote(project, copy.oid));
            }
            if (flags.isCopyLinks()) {
                copyLinks(data, activityCopies);
            }
            return copies;
        }
    }

    private static int copyFolder(final ProjectStore project, final User user, final int oid, final int father,
            final Map copies) {
        final ProjectData data = project.data;
        final Folder source = data.item(oid, Folder.class);
        final Folder copy = Courses.createFolder(project, user, father, source.name());
        copy.fields.putAll(source.fields);
        copies.put(Integer.valueOf(oid), Integer.valueOf(copy.oid));
        for (final Folder each : data.items(Folder.class)) {
            if (each.father == oid && each != copy) {
                copyFolder(project, user, each.oid, copy.oid, copies);
            }
        }
        return copy.oid;
    }

    /**
     * Copies the participants of the categories whose bit (1 &lt;&lt; category) is in the type (a dynamic list by
     * the category of its resources), and the replaced resources as their replacements (see copyCourses).
     */
    static void copyParticipants(final ProjectData data, final Activity source, final Activity copy,
            final int type, final Map replaced) {
        for (final Object each : source.groups) {
            final Activity.Group group = (Activity.Group) each;
            final Activity.Group added = new Activity.Group(data.newOid());
            added.quantity = group.quantity;
            added.imposed = group.imposed;
            added.continuous = group.continuous;
            for (final Object resource : group.resources) {
                final Object kept = replaced.containsKey(resource) ? replaced.get(resource)
                        : 0 != (type & 1 << data.item(((Integer) resource).intValue(), Resource.class).category)
                        ? resource : null;
                if (null != kept) {
                    added.resources.add(kept);
                    copyMember(data, group, added, Activity.Group.key(false, ((Integer) resource).intValue()),
                            Activity.Group.key(false, ((Integer) kept).intValue()));
                }
            }
            for (final Object list : group.lists) {
                final com.zalmelin.struct.configurations.Configuration configuration = data.configuration(
                        ((Integer) list).intValue());
                if (null != configuration && 0 != (type & 1 << configuration.getDynamicListEntityType())) {
                    added.lists.add(list);
                    copyMember(data, group, added, Activity.Group.key(true, ((Integer) list).intValue()),
                            Activity.Group.key(true, ((Integer) list).intValue()));
                }
            }
            if (!added.isEmpty() || !added.imposed) {
                copy.groups.add(added);
            }
        }
    }

    private static void copyMember(final ProjectData data, final Activity.Group from, final Activity.Group to,
            final String key, final String toKey) {
        final Activity.Member source = (Activity.Member) from.members.get(key);
        final Activity.Member member = new Activity.Member(to.imposed ? to.oid : data.newOid());
        if (null != source) {
            member.quantity = source.quantity;
            member.loadFactor = source.loadFactor;
            member.costs.putAll(source.costs);
        }
        to.members.put(toKey, member);
    }

    /**
     * Each link of a copied activity gets a copy, in which the copies stand for the copied activities.
     */
    private static void copyLinks(final ProjectData data, final Map copies) {
        for (final Link link : data.items(Link.class)) {
            final int[] activities = link.activities.clone();
            boolean copied = false;
            for (int i = 0; i < activities.length; i++) {
                final Integer copy = (Integer) copies.get(Integer.valueOf(activities[i]));
                if (null != copy) {
                    activities[i] = copy.intValue();
                    copied = true;
                }
            }
            if (copied) {
                data.add(link.copy(data.newOid(), activities));
            }
        }
    }

    public void deleteCourses() {
        final ProjectStore project = session.project();
        synchronized (project) {
            for (final Object each : writable()) {
                Courses.deleteActivity(project.data, user(), (Activity) each);
            }
        }
    }

    /**
     * Puts every placed event of the activities in the trash, but for the events locked in their position.
     *
     * @return the conflicts (one for each locked event), or null if all went in the trash
     */
    public InfoConflictGroup unscheduleCourses() {
        final ProjectStore project = session.project();
        synchronized (project) {
            final ProjectData data = project.data;
            final List conflicts = new ArrayList();
            for (final Object each : writable()) {
                for (final Object item : Courses.events(data, (Activity) each)) {
                    final Event event = (Event) item;
                    if (event.isPlaced() && event.positionLock) {
                        conflicts.add(Placement.conflict(data, 202, event, null, event.slot));
                    }
                    else {
                        Placement.unplace(data, user(), event);
                    }
                }
            }
            return conflicts.isEmpty() ? null : new InfoConflictGroup(null,
                    (InfoConflict[]) conflicts.toArray(new InfoConflict[conflicts.size()]));
        }
    }

    // ---- ListCourse: the events -------------------------------------------------------------------

    public InfoEvent[] allEvents() {
        return events(0);
    }

    public InfoEvent[] placedEvents() {
        return events(1);
    }

    public InfoEvent[] trashEvents() {
        return events(2);
    }

    /**
     * @param which 0 all the events, 1 the placed ones, 2 the others
     */
    private InfoEvent[] events(final int which) {
        final ProjectStore project = session.project();
        synchronized (project) {
            final List infos = new ArrayList();
            for (final Object each : activities()) {
                for (final Object item : Courses.events(project.data, (Activity) each)) {
                    final Event event = (Event) item;
                    if (0 == which || (1 == which) == event.isPlaced()) {
                        infos.add(info(project, event));
                    }
                }
            }
            return (InfoEvent[]) infos.toArray(new InfoEvent[infos.size()]);
        }
    }

    static InfoEvent info(final ProjectStore project, final Event event) {
        return new InfoEvent(event.oid, event.activity, EventView.remote(project, event.oid), event.session,
                event.repetition, event.isPlaced());
    }

    /**
     * @return the events of the activities sorted on the field, and the minutes placed and not placed
     */
    public PlacedEvents getAllEvents(final Field sortField, final boolean ascend) {
        final ProjectStore project = session.project();
        synchronized (project) {
            final ProjectData data = project.data;
            final List events = new ArrayList();
            int placed = 0;
            int trash = 0;
            for (final Object each : activities()) {
                for (final Object item : Courses.events(data, (Activity) each)) {
                    final Event event = (Event) item;
                    events.add(event);
                    if (event.isPlaced()) {
                        placed += event.duration * data.calendar.getGranularity();
                    }
                    else {
                        trash += event.duration * data.calendar.getGranularity();
                    }
                }
            }
            if (null != sortField) {
                final Comparator order = (a, b) -> compare(project, (Event) a, (Event) b, sortField);
                events.sort(ascend ? order : order.reversed());
            }
            final InfoEvent[] infos = new InfoEvent[events.size()];
            for (int i = 0; i < infos.length; i++) {
                infos[i] = info(project, (Event) events.get(i));
            }
            return new PlacedEvents(infos, placed, trash);
        }
    }

    private static int compare(final ProjectStore project, final Event a, final Event b, final Field field) {
        if (Field.WEEK_ID == field || Field.ABSOLUTE_SLOT == field || Field.WEEK == field || Field.DAY == field) {
            return Integer.compare(a.slot, b.slot);
        }
        final Object x = Courses.value(project, a, field);
        final Object y = Courses.value(project, b, field);
        return CourseProxy.text(x).compareToIgnoreCase(CourseProxy.text(y));
    }

    // ---- ListCourse: the participants -------------------------------------------------------------

    /**
     * @return the resources taking part in the activities
     */
    public ListEntityInfo participants() {
        final Set oids = new LinkedHashSet();
        synchronized (session.project()) {
            for (final Object each : activities()) {
                for (final Object group : ((Activity) each).groups) {
                    oids.addAll(((Activity.Group) group).resources);
                }
            }
        }
        return EntityList.info(session, oids.stream().mapToInt(i -> ((Integer) i).intValue()).toArray());
    }

    /**
     * Sets the quantity of the participant node of this oid (a group, an imposed participant or a member of a
     * group): at least 1, at most what it offers.
     */
    public void setMultipleQuantity(final int nodeId, final int quantity) {
        final ProjectStore project = session.project();
        synchronized (project) {
            boolean found = false;
            for (final Object each : writable()) {
                final Activity activity = (Activity) each;
                for (final Object item : activity.groups) {
                    final Activity.Group group = (Activity.Group) item;
                    final boolean node = group.oid == nodeId;
                    Activity.Member member = null;
                    for (final Object value : group.members.values()) {
                        member = ((Activity.Member) value).oid == nodeId && !group.imposed ? (Activity.Member) value
                                : member;
                    }
                    if (node || null != member) {
                        if (quantity < 1 || quantity > CourseParticipants.maxQuantity(project.data, activity, nodeId)) {
                            throw new AdeError("MsgInvalidQuantity", String.valueOf(quantity));
                        }
                        if (node) {
                            group.quantity = quantity;
                        }
                        else {
                            member.quantity = quantity;
                        }
                        found = true;
                        project.data.logs.add(user(), AdeAction.UPDATE_ACTIVITIES, activity, null);
                    }
                }
            }
            if (!found) {
                throw new AdeError("MsgObjectDeleted", "No participant " + nodeId);
            }
        }
    }

    /**
     * Sets whether the resources chosen in the group to choose from of this index stay the same for all the
     * events of each activity.
     */
    public void setContinuousByIndex(final int nodeIndex, final boolean continuous) {
        final ProjectStore project = session.project();
        synchronized (project) {
            for (final Object each : writable()) {
                final Activity.Group group = ((Activity) each).chooseGroup(nodeIndex);
                if (null != group) {
                    group.continuous = continuous;
                    project.data.logs.add(user(), AdeAction.UPDATE_ACTIVITIES, (Activity) each, null);
                }
            }
        }
    }

    public void setCost(final int entityId, final int costIndex, final double multiplier) {
        setMember(false, entityId, costIndex, multiplier);
    }

    public void setCost(final Configuration list, final int costIndex, final double multiplier) {
        setMember(true, list.getId(), costIndex, multiplier);
    }

    public void setLoadFactor(final int entityId, final double loadFactor) {
        setMember(false, entityId, -1, loadFactor);
    }

    public void setLoadFactor(final Configuration list, final double loadFactor) {
        setMember(true, list.getId(), -1, loadFactor);
    }

    /**
     * Sets the multiplier of the cost of this id (or the load factor for cost -1) of the participant (a resource or
     * a dynamic list) in each activity it takes part in.
     */
    private void setMember(final boolean list, final int id, final int cost, final double value) {
        final ProjectStore project = session.project();
        synchronized (project) {
            if (value < 0 || -1 != cost && null == project.data.costs.get(cost)) {
                throw new AdeError("MsgInvalidQuantity", String.valueOf(value));
            }
            for (final Object each : writable()) {
                for (final Object group : ((Activity) each).groups) {
                    final Activity.Member member = (Activity.Member) ((Activity.Group) group).members.get(
                            Activity.Group.key(list, id));
                    if (null != member && -1 == cost) {
                        member.loadFactor = value;
                    }
                    else if (null != member) {
                        member.costs.put(Integer.valueOf(cost), Double.valueOf(value));
                    }
                }
                project.data.logs.add(user(), AdeAction.UPDATE_ACTIVITIES, (Activity) each, null);
            }
        }
    }

    // ---- ListCourse: weights and urls ---------------------------------------------------------------

    public boolean setWeightIncremental(final int value, final boolean relative, final boolean cumulative) {
        final ProjectStore project = session.project();
        synchronized (project) {
            return weights(writable(), value, relative, cumulative);
        }
    }

    /**
     * Sets the weights of the items: with cumulative, each one's weight moves by the value; else the first gets
     * the value (its weight plus the value when relative) and each next one the weight before it plus one. A
     * weight stays between 0 and 32767.
     *
     * @return true
     */
    static boolean weights(final List items, final int value, final boolean relative, final boolean cumulative) {
        int next = 0;
        for (int i = 0; i < items.size(); i++) {
            final Item item = (Item) items.get(i);
            final int weight = CourseProxy.number(item.get(Field.WEIGHT));
            final int set;
            if (cumulative) {
                set = weight + value;
            }
            else if (0 == i) {
                set = relative ? weight + value : value;
            }
            else {
                set = next + 1;
            }
            next = Math.max(0, Math.min(32767, set));
            item.set(Field.WEIGHT, Integer.valueOf(next));
        }
        return true;
    }

    public String[] getUrls() {
        final ProjectStore project = session.project();
        synchronized (project) {
            final List urls = new ArrayList();
            for (final Object each : activities()) {
                final String url = CourseProxy.text(((Item) each).get(Field.URL_ACTIVITY));
                if (0 != url.trim().length()) {
                    urls.add(url.trim());
                }
            }
            return (String[]) urls.toArray(new String[urls.size()]);
        }
    }

    public boolean hasNonEmptyUrl() {
        return 0 != getUrls().length;
    }

    public long storeFolderIds(final List folders) {
        final int[] ids = new int[folders.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = CourseProxy.oid(folders.get(i));
        }
        return storeIds(session.project(), ids);
    }
}
