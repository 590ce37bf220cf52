/*
 * Stand-in for the ADE timetabling server (see StandInServer): what a connection asks of activities and their folders.
 */
package com.zalmelin.standin;

import com.zalmelin.errors.PermissionException;
import com.zalmelin.filters.FilterCourses;
import com.zalmelin.log.LogMode;
import com.zalmelin.proxy.ListCourseInfo;
import com.zalmelin.proxy.ListEtEventInfo;
import com.zalmelin.server.Identifier;
import com.zalmelin.server.Permission;
import com.zalmelin.struct.AccessLevel;
import com.zalmelin.struct.Course;
import com.zalmelin.struct.CourseFolder;
import com.zalmelin.struct.CourseFolderNode;
import com.zalmelin.struct.Entity;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.selection.SelectionCourses;
import com.zalmelin.struct.selection.SelectionRights;
import com.zalmelin.triggers.AdeAction;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The members of RMIProxy on activities and activity folders, for one connection.
 */
final class CourseProxy {
    /** the fields of activities the user may change when he may write them all */
    private static final Field[] ACTIVITY_FIELDS = {Field.NAME, Field.CODE_ACTIVITY, Field.TYPE_ACTIVITY,
            Field.URL_ACTIVITY, Field.INFO_ACTIVITY, Field.TIMEZONE_ACTIVITY, Field.CODEX_ACTIVITY,
            Field.CODEY_ACTIVITY, Field.CODEZ_ACTIVITY, Field.MAXSEATS, Field.SEATSLEFT, Field.SIZE, Field.COLOR,
            Field.ACTIVE, Field.WEIGHT, Field.DURATION, Field.REPETITION, Field.TF, Field.PROFILE, Field.OWNER};

    /** the fields of folders the user may change when he may write them all */
    private static final Field[] FOLDER_FIELDS = {Field.SUBJECT, Field.SUBJECT_CODE, Field.SUBJECT_WEIGHT,
            Field.WEIGHT, Field.PROFILE, Field.OWNER};

    /** the fields of activities, for the columns of the lists */
    private static final Field[] COURSE_COLUMNS = {Field.NAME, Field.CODE_ACTIVITY, Field.TYPE_ACTIVITY,
            Field.URL_ACTIVITY, Field.INFO_ACTIVITY, Field.TIMEZONE_ACTIVITY, Field.CODEX_ACTIVITY,
            Field.CODEY_ACTIVITY, Field.CODEZ_ACTIVITY, Field.MAXSEATS, Field.SEATSLEFT, Field.SIZE, Field.COLOR,
            Field.ACTIVE, Field.WEIGHT, Field.DURATION, Field.REPETITION, Field.NUMBER, Field.SUBJECT,
            Field.SUBJECT_CODE, Field.OWNER, Field.PROFILE};

    /** the fields of events, for the columns of the lists */
    private static final Field[] EVENT_COLUMNS = {Field.COURSENAME, Field.WEEK, Field.DAY, Field.BEGIN, Field.END,
            Field.EVENT_DURATION, Field.NUMBER, Field.REPETITION, Field.CODE_ACTIVITY, Field.TYPE_ACTIVITY,
            Field.OWNER};

    private final Session session;

    CourseProxy(final Session session) {
        this.session = session;
    }

    // ---- the tree of activities -----------------------------------------------------------------

    public CourseFolder getRoot() {
        final ProjectStore project = session.project();
        synchronized (project) {
            return FolderView.remote(project, project.data.rootFolder);
        }
    }

    /**
     * @return the folders and activities the user may see and the filter's conditions let pass (see Filters),
     *         sorted, and with a resource in the filter only the activities it takes part in (mode: 2 the resource,
     *         +1 its groups, +4 its members), in the folders that hold them (a folder left empty by them goes)
     */
    public CourseFolderNode getCoursesTree(final Identifier id, final FilterCourses filter) throws RemoteException {
        final int resource = null == filter.getEntity() ? -1 : ((Entity) filter.getEntity()).getOid();
        final ProjectStore project = session.project();
        synchronized (project) {
            final ProjectData data = project.data;
            final Set participants = -1 == resource ? null : related(data, resource, filter.getEntityMode());
            final List activities = new ArrayList();
            for (final Activity each : data.items(Activity.class)) {
                if (Rights.can(project.getServer(), id, each, AccessLevel.READ)
                        && (null == participants || takesPart(each, participants))
                        && Filters.matches(project, each, filter.getFilter())) {
                    activities.add(each);
                }
            }
            final Field sort = null == filter.getSortingField() ? Field.NAME : filter.getSortingField();
            final Comparator order = (a, b) -> compare(Courses.value(project, (Item) a, sort),
                    Courses.value(project, (Item) b, sort));
            Collections.sort(activities, filter.getSortingAscend() ? order : order.reversed());
            return node(project, data.rootFolder, activities, null != participants || null != filter.getFilter());
        }
    }

    private static CourseFolderNode node(final ProjectStore project, final int folder, final List activities,
            final boolean prune) {
        final List children = new ArrayList();
        for (final Folder each : project.data.items(Folder.class)) {
            if (each.father == folder) {
                final CourseFolderNode child = node(project, each.oid, activities, prune);
                if (!prune || 0 != child.getChildCount() || 0 != child.getCourseCount()) {
                    children.add(child);
                }
            }
        }
        children.sort((a, b) -> project.data.item(((CourseFolderNode) a).getOid()).name().compareToIgnoreCase(
                project.data.item(((CourseFolderNode) b).getOid()).name()));
        final List oids = new ArrayList();
        for (final Object each : activities) {
            if (((Activity) each).folder == folder) {
                oids.add(Integer.valueOf(((Activity) each).oid));
            }
        }
        return new CourseFolderNode(folder,
                (CourseFolderNode[]) children.toArray(new CourseFolderNode[children.size()]),
                oids.stream().mapToInt(i -> ((Integer) i).intValue()).toArray());
    }

    private static int compare(final Object a, final Object b) {
        if (null == a || null == b) {
            return null == a ? (null == b ? 0 : -1) : 1;
        }
        try {
            return Double.compare(Double.parseDouble(a.toString()), Double.parseDouble(b.toString()));
        }
        catch (NumberFormatException e) {
            return a.toString().compareToIgnoreCase(b.toString());
        }
    }

    /**
     * @return the oids of the resource and, as the mode asks, of the groups that hold it (1) and of its members (4)
     */
    static Set related(final ProjectData data, final int resource, final int mode) {
        final Set oids = new HashSet();
        oids.add(Integer.valueOf(resource));
        if (0 != (mode & 1)) {
            for (Resource each = data.item(resource, Resource.class); null != each && each.father >= 0;
                    each = data.item(each.father, Resource.class)) {
                oids.add(Integer.valueOf(each.father));
            }
        }
        if (0 != (mode & 4)) {
            boolean added = true;
            while (added) {
                added = false;
                for (final Resource each : data.items(Resource.class)) {
                    if (oids.contains(Integer.valueOf(each.father)) && oids.add(Integer.valueOf(each.oid))) {
                        added = true;
                    }
                }
            }
        }
        return oids;
    }

    private static boolean takesPart(final Activity activity, final Set resources) {
        for (final Object group : activity.groups) {
            for (final Object each : ((Activity.Group) group).resources) {
                if (resources.contains(each)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- creation and deletion ------------------------------------------------------------------

    public Course createActivity() {
        final ProjectStore project = session.project();
        synchronized (project) {
            return create(project, session.getId(), project.data.rootFolder);
        }
    }

    /**
     * @param folderId the folder, or a negative one (-1, -2) for the root, as the reservation wizard gives it
     */
    public Course createActivity(final int folderId) {
        final ProjectStore project = session.project();
        synchronized (project) {
            return create(project, session.getId(), folderId < 0 ? project.data.rootFolder : folderId);
        }
    }

    /**
     * @return a new activity in the folder, once the user is checked to have the permission to create it there
     */
    static Course create(final ProjectStore project, final Identifier id, final int folder) {
        final ProjectData data = project.data;
        final Permission permission = folder == data.rootFolder ? Permission.PROJECTS_CREATE_ROOT_ACTIVITY
                : Permission.PROJECTS_CREATE_ACTIVITY;
        if (!project.hasAccess(id, permission) || null == data.item(folder, Folder.class)) {
            throw new PermissionException("MsgNoPermission", data.name, permission, new Permission[] {permission});
        }
        return CourseView.remote(project,
                Courses.createActivity(project, project.getServer().user(id.getUserName()), folder).oid);
    }

    /**
     * Deletes the folders, with their sub-folders and the activities they hold.
     */
    public void deleteCourseFolders(final List folders) {
        final ProjectStore project = session.project();
        synchronized (project) {
            final ProjectData data = project.data;
            for (final Object each : folders) {
                final Folder folder = data.item(oid(each), Folder.class);
                if (null == folder || folder.oid == data.rootFolder) {
                    continue;
                }
                Courses.check(project, session.getId(), folder);
                for (final Object activity : Courses.activitiesIn(data, folder.oid)) {
                    Courses.check(project, session.getId(), (Item) activity);
                    Courses.deleteActivity(data, session.getUser().getName(), (Activity) activity);
                }
                for (final Folder sub : data.items(Folder.class)) {
                    if (Courses.isInFolder(data, sub.oid, folder.oid)) {
                        data.items.remove(Integer.valueOf(sub.oid));
                    }
                }
            }
        }
    }

    /**
     * @return the oid of a remote activity or folder of the stand-in
     */
    static int oid(final Object remote) {
        final Object handler = Remotes.handler(remote);
        return handler instanceof FolderView ? ((FolderView) handler).getOid() : ((CourseView) handler).getOid();
    }

    // ---- selections -----------------------------------------------------------------------------

    public ListCourseInfo getCourses(final int[] oids) {
        final CourseList list = new CourseList(session, oids);
        return new ListCourseInfo(list.remote(), list.size());
    }

    public ListEtEventInfo getEtEvents(final int[] oids) {
        return events(session, oids);
    }

    /**
     * @return a new selection of the events of these oids, for the connection
     */
    static ListEtEventInfo events(final Session session, final int[] oids) {
        final EventList list = new EventList(session, oids);
        return new ListEtEventInfo(list.remote(), list.size());
    }

    public SelectionCourses getSelectionCourses(final int[] oids, final boolean participants) throws RemoteException {
        final CourseList list = new CourseList(session, oids);
        final ProjectStore project = session.project();
        synchronized (project) {
            return selection(project, list, new ArrayList(), participants);
        }
    }

    /**
     * @return the folders as a selection: the activities they hold, what the user may do on the folders, and the
     *         fields of the first one
     */
    public SelectionCourses getSelectionCourseFolders(final List folders) {
        final ProjectStore project = session.project();
        synchronized (project) {
            final List oids = new ArrayList();
            final List items = new ArrayList();
            for (final Object each : folders) {
                final Folder folder = project.data.item(oid(each), Folder.class);
                if (null != folder) {
                    items.add(folder);
                    for (final Object activity : Courses.activitiesIn(project.data, folder.oid)) {
                        oids.add(Integer.valueOf(((Activity) activity).oid));
                    }
                }
            }
            final CourseList list = new CourseList(session, oids.stream().mapToInt(i -> ((Integer) i).intValue())
                    .toArray());
            return selection(project, list, items, false);
        }
    }

    private SelectionCourses selection(final ProjectStore project, final CourseList list, final List folders,
            final boolean participants) {
        final ProjectData data = project.data;
        final Identifier id = session.getId();
        final List activities = list.activities();
        boolean write = true;
        boolean use = true;
        boolean placed = false;
        for (final Object each : activities) {
            write &= Rights.can(project.getServer(), id, (Item) each, AccessLevel.RW);
            use &= Rights.can(project.getServer(), id, (Item) each, AccessLevel.USE);
            for (final Object event : Courses.events(data, (Activity) each)) {
                placed |= ((Event) event).isPlaced();
            }
        }
        for (final Object each : folders) {
            write &= Rights.can(project.getServer(), id, (Item) each, AccessLevel.RW);
        }
        final Field[] edit = !write ? new Field[0] : folders.isEmpty() ? ACTIVITY_FIELDS : FOLDER_FIELDS;
        final Common c = new Common(project, activities);
        final Folder folder = folders.isEmpty() ? null : (Folder) folders.get(0);
        final Common f = null == folder ? new Common(project, foldersOf(data, activities)) : null;
        return new SelectionCourses(new ListCourseInfo(list.remote(), activities.size()), write, use,
                project.hasAccess(id, Permission.PROJECTS_CREATE_ACTIVITY),
                project.hasAccess(id, Permission.PROJECTS_CREATE_ROOT_ACTIVITY), placed, edit,
                participants && !activities.isEmpty() ? CourseParticipants.tree(project,
                        (Activity) activities.get(0), write, null) : null,
                c.text(Field.NAME), c.italic, c.text(Field.CODE_ACTIVITY), c.italic, c.text(Field.TYPE_ACTIVITY),
                c.italic, c.text(Field.URL_ACTIVITY), c.italic, c.text(Field.DURATION), c.italic,
                c.text(Field.INFO_ACTIVITY), c.italic,
                null == folder ? f.text(Field.NAME) : folder.name(), null == folder && f.italic,
                null == folder ? f.text(Field.CODE_ACTIVITY) : text(folder.get(Field.CODE_ACTIVITY)),
                null == folder && f.italic, c.text(Field.TIMEZONE_ACTIVITY), c.italic, c.text(Field.CODEX_ACTIVITY),
                c.italic, c.text(Field.CODEY_ACTIVITY), c.italic, c.text(Field.CODEZ_ACTIVITY), c.italic,
                c.text(Field.MAXSEATS), c.italic, c.text(Field.SEATSLEFT), c.italic,
                c.number(Field.REPETITION), c.italic, c.number(Field.SIZE), c.italic,
                null == folder ? c.number(Field.WEIGHT) : number(folder.get(Field.WEIGHT)), null == folder && c.italic,
                !"false".equals(c.text(Field.ACTIVE)), c.italic);
    }

    private static List foldersOf(final ProjectData data, final List activities) {
        final List folders = new ArrayList();
        for (final Object each : activities) {
            folders.add(data.item(((Activity) each).folder));
        }
        return folders;
    }

    static String text(final Object value) {
        return null == value ? "" : value.toString();
    }

    static int number(final Object value) {
        return null == value || 0 == value.toString().length() ? 0
                : (int) Double.parseDouble(value.toString());
    }

    /**
     * The value of a field the items share (the first item's); italic tells it differs between them.
     */
    private static final class Common {
        private final ProjectStore project;
        private final List items;
        private boolean italic;

        Common(final ProjectStore project, final List items) {
            this.project = project;
            this.items = items;
        }

        String text(final Field field) {
            italic = false;
            String first = null;
            for (final Object each : items) {
                final String value = CourseProxy.text(Courses.value(project, (Item) each, field));
                if (null == first) {
                    first = value;
                }
                italic |= !first.equals(value);
            }
            return null == first ? "" : first;
        }

        int number(final Field field) {
            return CourseProxy.number(text(field));
        }
    }

    /**
     * @return the profile and owner of the folders, as the security tab shows them
     */
    public SelectionRights getCourseFoldersSecurityInfo(final List folders) {
        final ProjectStore project = session.project();
        synchronized (project) {
            final List items = new ArrayList();
            for (final Object each : folders) {
                items.add(project.data.item(oid(each), Folder.class));
            }
            return Courses.rights(project, items);
        }
    }

    // ---- weights --------------------------------------------------------------------------------

    /**
     * Sets the weights of the folders: with cumulative, each one's weight moves by the value; else the first one
     * gets the value (or its weight plus the value when relative), and each next one the weight before it plus one.
     */
    public boolean setWeightIncremental(final List folders, final int value, final boolean relative,
            final boolean cumulative) {
        final ProjectStore project = session.project();
        synchronized (project) {
            final List items = new ArrayList();
            for (final Object each : folders) {
                final Folder folder = project.data.item(oid(each), Folder.class);
                Courses.check(project, session.getId(), folder);
                items.add(folder);
            }
            return CourseList.weights(items, value, relative, cumulative);
        }
    }

    // ---- triggers -------------------------------------------------------------------------------

    /**
     * Runs the triggers set on the action the user did (see AdeAction): the stand-in has none to run, so it writes
     * the action to the server's log (level DEBUG). After the action, tells the other connections on the project
     * to show again what it changed: the activities (actions on activities and links), the resources (on resources
     * and their time frames) or the timetable (on events, activities' events, grids and the calendar).
     */
    public void triggerAction(final byte code, final boolean after, final Object object) throws RemoteException {
        session.getStandIn().log(LogMode.DEBUG, session.getUser().getName() + ": " + AdeAction.getActionLabel(code,
                after) + " " + (object instanceof Long || object instanceof Integer ? object
                        : null == object ? "" : object.getClass().getSimpleName()));
        if (!after) {
            return;
        }
        final boolean activities = code <= AdeAction.ACTIVITY_TIME_FRAME
                || code >= AdeAction.CREATE_LINK && code <= AdeAction.UPDATE_LINKS;
        final boolean resources = code >= AdeAction.COPY_RESOURCES && code <= AdeAction.MOVE_RESOURCES
                || code >= AdeAction.RESOURCE_TIME_FRAME;
        for (final Object each : session.getStandIn().getSessions()) {
            final Session other = (Session) each;
            if (other == session || other.getProject() != session.getProject() || null == other.getCallback()) {
                continue;
            }
            try {
                if (activities) {
                    other.getCallback().refreshActivities();
                }
                if (resources) {
                    other.getCallback().refreshResources();
                }
                if (!resources || AdeAction.DELETE_RESOURCES == code) {
                    other.getCallback().refreshPlanning();
                }
            }
            catch (RemoteException e) {
                // that client is gone: its session ends with its pings
            }
        }
    }

    // ---- fields ---------------------------------------------------------------------------------

    public Field[] getCourseFields() {
        return COURSE_COLUMNS.clone();
    }

    public Field[] getEventFields() {
        return EVENT_COLUMNS.clone();
    }
}
