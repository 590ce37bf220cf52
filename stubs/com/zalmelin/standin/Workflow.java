/*
 * Stand-in for the ADE timetabling server (see StandInServer): the workflow of requests for resources, its
 * WorkflowCenter.
 */
package com.zalmelin.standin;

import com.zalmelin.errors.AdeError;
import com.zalmelin.info.InfoUser;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.AccessLevel;
import com.zalmelin.struct.Course;
import com.zalmelin.struct.LogStruct;
import com.zalmelin.struct.ProcessesSubjectBody;
import com.zalmelin.struct.configurations.Configuration;
import com.zalmelin.struct.Project;
import com.zalmelin.triggers.AdeAction;
import com.zalmelin.workflow.AddOptions;
import com.zalmelin.workflow.MessageEvent;
import com.zalmelin.workflow.MessageListener;
import com.zalmelin.workflow.Process;
import com.zalmelin.workflow.ProcessOptionsWorkflow;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The requests (processes) of the projects, one at most on an activity (see Request); the state of each user's
 * messages, which the connected clients of the project are told when it changes (MessageListener).
 */
public final class Workflow {

    // ---- WorkflowCenter -------------------------------------------------------------------------

    /**
     * @return whether the user has news in the project's requests he has not listed yet (their states computed
     *         anew: see {@link #update})
     */
    public MessageEvent getMessageState(final Project project, final Identifier id) {
        final ProjectStore store = (ProjectStore) Remotes.handler(project);
        synchronized (store) {
            update(store);
            return state(store.data, id.getUserId());
        }
    }

    /**
     * @return the subject, text and copy by mail of the request of the activity (empty if it has none)
     */
    public ProcessOptionsWorkflow getProcessOptions(final Identifier id, final Project project, final Course course) {
        final CourseView view = (CourseView) Remotes.handler(course);
        synchronized (view.project()) {
            final Request request = request(view.project().data, view.oid());
            return null == request ? new ProcessOptionsWorkflow("", "", false) : new ProcessOptionsWorkflow(
                    request.subject, request.body, 0 != (request.options & AddOptions.COPY_MAIL));
        }
    }

    /**
     * @return the request of the activity, made if it has none, once the user is checked to have write access to
     *         the activity; a request asked for takes the subject, text and options, and the recipients named
     */
    public Process buildModifyProcess(final Identifier id, final Project project, final Course course,
            final AddOptions options) {
        final CourseView view = (CourseView) Remotes.handler(course);
        final ProjectStore store = view.project();
        synchronized (store) {
            Courses.check(store, id, view.activity());
            Request request = request(store.data, view.oid());
            if (null == request) {
                request = new Request(store.data.newOid(), view.oid(), id.getUserId());
                store.data.requests.add(request);
            }
            if (options.isAskPermission()) {
                request.subject = options.getSubject();
                request.body = options.getBody();
                request.options = options.getOptions();
            }
            for (final int user : null == options.getRecipients() ? new int[0] : options.getRecipients()) {
                if (null != store.getServer().directory().user(user)) {
                    request.recipients.add(Integer.valueOf(user));
                }
            }
            return RequestView.remote(store, request.oid);
        }
    }

    /**
     * @return the request of the activity (made, by the owner of the activity, if it has none and create), or
     *         null
     */
    public Process getProcess(final Project project, final Course course, final boolean create) {
        final CourseView view = (CourseView) Remotes.handler(course);
        final ProjectStore store = view.project();
        synchronized (store) {
            Request request = request(store.data, view.oid());
            if (null == request && create) {
                request = new Request(store.data.newOid(), view.oid(), view.activity().owner);
                store.data.requests.add(request);
            }
            return null == request ? null : RequestView.remote(store, request.oid);
        }
    }

    /**
     * Removes the request (its sender, a recipient or a user who may change the activity): the groups it asked for
     * go with it unless it was accepted (they stay then as groups to choose from).
     */
    public void removeProcess(final Identifier id, final Process process) {
        final RequestView view = (RequestView) Remotes.handler(process);
        final ProjectStore store = view.project();
        synchronized (store) {
            final Request request = view.request();
            final Activity activity = store.data.item(request.activity, Activity.class);
            final Integer user = Integer.valueOf(id.getUserId());
            if (request.sender != id.getUserId() && !request.recipients.contains(user)) {
                Courses.check(store, id, activity);
            }
            store.data.requests.remove(request);
            if (Request.ACCEPTED != request.state) {
                activity.groups.removeAll(groups(activity));
            }
            for (final Activity.Group group : groups(activity)) {
                group.requested = false;
            }
            log(store, id, activity);
        }
        tell(store);
    }

    // ---- the requests of a project ----------------------------------------------------------------

    /**
     * @return the request of the activity, or null
     */
    static Request request(final ProjectData data, final int activity) {
        for (final Object each : requests(data)) {
            if (((Request) each).activity == activity) {
                return (Request) each;
            }
        }
        return null;
    }

    /**
     * @return the requests of the project, once those of deleted activities are dropped
     */
    static List requests(final ProjectData data) {
        data.requests.removeIf(request -> null == data.item(((Request) request).activity, Activity.class));
        return data.requests;
    }

    /**
     * @return the groups of the activity that its request asks for
     */
    static List<Activity.Group> groups(final Activity activity) {
        final List<Activity.Group> groups = new ArrayList<Activity.Group>();
        for (final Object each : activity.groups) {
            if (((Activity.Group) each).requested) {
                groups.add((Activity.Group) each);
            }
        }
        return groups;
    }

    static MessageEvent state(final ProjectData data, final int user) {
        for (final Object each : requests(data)) {
            if (((Request) each).unread.contains(Integer.valueOf(user))) {
                return new MessageEvent(MessageEvent.UNREAD_MESSAGES);
            }
        }
        return new MessageEvent(MessageEvent.NO_UNREAD_MESSAGE);
    }

    /**
     * Sends the request again to its recipients, with a new text if one is given: it is pending again. With its
     * option COPY_MAIL, they get it by mail too, its sender a copy, when the server has a mail folder.
     */
    static void send(final ProjectStore project, final Identifier id, final Request request, final String body) {
        if (null != body) {
            request.body = body;
        }
        request.state = Request.PENDING;
        request.unread.clear();
        request.unread.addAll(request.recipients);
        final Activity activity = project.data.item(request.activity, Activity.class);
        log(project, id, activity);
        final StandInServer server = project.getServer();
        if (0 != (request.options & AddOptions.COPY_MAIL) && server.hasMail()) {
            final List to = new ArrayList();
            for (final Object recipient : request.recipients) {
                final User user = server.directory().user(((Integer) recipient).intValue());
                if (null != user) {
                    to.add(Mail.address(user));
                }
            }
            final User sender = server.directory().user(request.sender);
            Mail.write(server.mailFolder(), id.getUserName(), (String[]) to.toArray(new String[to.size()]),
                    null == sender ? null : new String[] {Mail.address(sender)}, request.subject, request.body
                            + "\r\n\r\n" + activity.name());
        }
    }

    /**
     * Logs a message of the workflow on each event of the activity (on the activity if it has none).
     */
    static void log(final ProjectStore project, final Identifier id, final Activity activity) {
        final List events = Courses.events(project.data, activity);
        for (final Object event : events.isEmpty() ? java.util.Collections.singletonList(activity) : events) {
            project.data.logs.add(id.getUserName(), AdeAction.WORKFLOW_MESSAGE, (Item) event, null);
        }
    }

    /**
     * @return the oids (Integer) of the users who manage the resource: its owner, and the users its profile lets
     *         use it (none but the owner for a resource open to all, with no profile)
     */
    static Set managers(final StandInServer server, final Item item) {
        final Set users = new HashSet();
        users.add(Integer.valueOf(item.owner));
        final Directory directory = server.directory();
        if (null != directory.node(item.profile, Directory.Profile.class)) {
            for (final User user : directory.nodes(User.class)) {
                if (!user.isRoot() && directory.level(user, item.profile, item.owner).compareTo(AccessLevel.USE) >= 0) {
                    users.add(Integer.valueOf(user.getOid()));
                }
            }
        }
        return users;
    }

    /**
     * Computes the state of each request from the events of its activity: accepted when each event is placed
     * and uses, from each group asked, as many resources as the group asks; an accepted one that is not any more
     * is stopped. Its sender is told of a change.
     */
    static void update(final ProjectStore project) {
        for (final Object each : requests(project.data)) {
            final Request request = (Request) each;
            final boolean answered = answered(project, request);
            if (answered != (Request.ACCEPTED == request.state) && (answered || Request.ACCEPTED == request.state)) {
                request.state = answered ? Request.ACCEPTED : Request.STOPPED;
                request.unread.add(Integer.valueOf(request.sender));
            }
        }
    }

    private static boolean answered(final ProjectStore project, final Request request) {
        final ProjectData data = project.data;
        final Activity activity = data.item(request.activity, Activity.class);
        final List events = Courses.events(data, activity);
        for (final Object each : events) {
            if (!isBooked(project, activity, (Event) each)) {
                return false;
            }
        }
        return !events.isEmpty();
    }

    /**
     * @return whether the event is placed and uses, from each group the request of its activity asks for (one at
     *         least), as many resources as the group asks
     */
    static boolean isBooked(final ProjectStore project, final Activity activity, final Event event) {
        final List<Activity.Group> groups = groups(activity);
        for (final Activity.Group group : groups) {
            if (booked(project, group, event) < group.quantity) {
                return false;
            }
        }
        return event.isPlaced() && !groups.isEmpty();
    }

    /**
     * @return how many resources of the group (its own, or members of its dynamic lists) the event uses
     */
    private static int booked(final ProjectStore project, final Activity.Group group, final Event event) {
        final List<Integer> offered = Placement.members(project, group);
        int booked = 0;
        for (final int resource : event.resources) {
            booked += offered.contains(Integer.valueOf(resource)) ? 1 : 0;
        }
        return booked;
    }

    /**
     * Checks that the user may give the event these resources: a resource of a group the request of its activity
     * asks for is taken or left by the users who may use it (its recipients, see {@link #managers}); any other
     * change, and any change not made from the workflow, needs write access to the event.
     */
    static void checkBooking(final ProjectStore project, final Identifier id, final Event event,
            final int[] resources, final boolean fromWorkflow) {
        final ProjectData data = project.data;
        final Set requested = new HashSet();
        for (final Activity.Group group : groups(data.item(event.activity, Activity.class))) {
            requested.addAll(Placement.members(project, group));
        }
        final Set changed = new HashSet();
        for (final int oid : resources) {
            changed.add(Integer.valueOf(oid));
        }
        for (final int oid : event.resources) {
            if (!changed.remove(Integer.valueOf(oid))) {
                changed.add(Integer.valueOf(oid));
            }
        }
        boolean other = !fromWorkflow;
        for (final Object oid : changed) {
            if (requested.contains(oid)) {
                Rights.check(project.getServer(), id, data.item(((Integer) oid).intValue()), AccessLevel.USE);
            }
            else {
                other = true;
            }
        }
        if (other) {
            Courses.check(project, id, event);
        }
    }

    /**
     * Tells each client connected to the project the state of its user's messages.
     */
    static void tell(final ProjectStore project) {
        final Map states = new HashMap();
        final List listeners = new ArrayList();
        for (final Object each : project.getServer().getSessions()) {
            final Session session = (Session) each;
            if (project == session.getProject() && session.getCallback() instanceof MessageListener) {
                listeners.add(session);
            }
        }
        synchronized (project) {
            for (final Iterator i = listeners.iterator(); i.hasNext();) {
                final Session session = (Session) i.next();
                states.put(session, state(project.data, session.getId().getUserId()));
            }
        }
        for (final Object each : listeners) {
            try {
                ((MessageListener) ((Session) each).getCallback()).messageReceived((MessageEvent) states.get(each));
            }
            catch (RemoteException e) {
                // the client is gone: its pinger ends the session
            }
        }
    }

    // ---- the members of the workflow on the resources, the dynamic lists, the activities, the events ------

    /**
     * @return the users who manage the resources (see {@link #managers})
     */
    static InfoUser[] users(final StandInServer server, final List<Resource> resources) {
        final Set oids = new java.util.TreeSet();
        for (final Resource resource : resources) {
            oids.addAll(managers(server, resource));
        }
        final List users = new ArrayList();
        for (final Object oid : oids) {
            final User user = server.directory().user(((Integer) oid).intValue());
            if (null != user) {
                users.add(new InfoUser(user.oid, user.oid, user.name, user.email));
            }
        }
        return (InfoUser[]) users.toArray(new InfoUser[users.size()]);
    }

    /**
     * The member of Entity on the workflow: who may be asked for the resource.
     */
    static final class EntityPart {
        private final ProjectStore project;
        private final int oid;

        EntityPart(final ProjectStore project, final int oid) {
            this.project = project;
            this.oid = oid;
        }

        public InfoUser[] getWorkflowUsers() {
            synchronized (project) {
                final Resource resource = project.data.item(oid, Resource.class);
                return users(project.getServer(), null == resource ? new ArrayList<Resource>() : java.util.Collections
                        .singletonList(resource));
            }
        }
    }

    /**
     * The member of ConfigurationsManager on the workflow: who may be asked for the resources of a dynamic list.
     */
    static final class ListsPart {
        private final ProjectStore project;

        ListsPart(final ProjectStore project) {
            this.project = project;
        }

        public InfoUser[] getWorkflowUsers(final Configuration configuration) {
            synchronized (project) {
                return users(project.getServer(), Configurations.members(project, configuration.getId()));
            }
        }
    }

    /**
     * The members of Course on its request.
     */
    static final class CoursePart {
        private final CourseView view;

        CoursePart(final CourseView view) {
            this.view = view;
        }

        public boolean hasProcess() {
            synchronized (view.project()) {
                return null != request(view.project().data, view.oid());
            }
        }

        /**
         * @return whether a request of the activity is pending
         */
        public boolean hasWorkflow() {
            synchronized (view.project()) {
                final Request request = request(view.project().data, view.oid());
                return null != request && Request.PENDING == request.state;
            }
        }
    }

    /**
     * The members of ListEtEvent on the requests of the activities of the events, and on their log (the workflow
     * messages window shows it).
     */
    static final class EventsPart {
        private final EventList list;

        EventsPart(final EventList list) {
            this.list = list;
        }

        private List requests() {
            final ProjectData data = list.session().project().data;
            final List requests = new ArrayList();
            for (final Object event : list.events()) {
                final Request request = request(data, ((Event) event).activity);
                if (null != request && !requests.contains(request)) {
                    requests.add(request);
                }
            }
            return requests;
        }

        public ArrayList getLogs(final Identifier id, final int max) {
            synchronized (list.session().project()) {
                return list.session().project().data.logs.of(list.getOids(), max);
            }
        }

        public LogStruct getLogData(final LogStruct log) {
            synchronized (list.session().project()) {
                return list.session().project().data.logs.data(log);
            }
        }

        /**
         * @return the subject and the text of the requests (those of the first one, in italics where they differ)
         */
        public ProcessesSubjectBody getSubjectBody() {
            synchronized (list.session().project()) {
                final List requests = requests();
                if (requests.isEmpty()) {
                    return new ProcessesSubjectBody();
                }
                final Request first = (Request) requests.get(0);
                boolean otherSubject = false;
                boolean otherBody = false;
                for (final Object each : requests) {
                    otherSubject |= !first.subject.equals(((Request) each).subject);
                    otherBody |= !first.body.equals(((Request) each).body);
                }
                return new ProcessesSubjectBody(first.subject, first.body, otherSubject, otherBody);
            }
        }

        /**
         * Once the events moved: sends their requests again, if they have any (see {@link #relaunchWorkflow}), as
         * the resources booked for them were left where they were.
         */
        void relaunchMoved(final String message) {
            final boolean any;
            synchronized (list.session().project()) {
                any = !requests().isEmpty();
            }
            if (any) {
                relaunchWorkflow(message);
            }
        }

        /**
         * Sends the requests again, with the new text if one is given (null: the text is kept), once the user is
         * checked to be their sender or to have write access to their activities.
         */
        public void relaunchWorkflow(final String message) {
            final ProjectStore project = list.session().project();
            final Identifier id = list.session().getId();
            synchronized (project) {
                final List requests = requests();
                if (requests.isEmpty()) {
                    throw new AdeError("MsgNoRequest", "No request on the selection");
                }
                for (final Object each : requests) {
                    final Request request = (Request) each;
                    if (request.sender != id.getUserId()) {
                        Courses.check(project, id, project.data.item(request.activity, Activity.class));
                    }
                    send(project, id, request, message);
                }
            }
            tell(project);
        }
    }
}
