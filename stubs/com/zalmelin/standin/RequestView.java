/*
 * Stand-in for the ADE timetabling server (see StandInServer): the remote Process of a workflow request.
 */
package com.zalmelin.standin;

import com.zalmelin.errors.AdeError;
import com.zalmelin.fields.Filterable;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.AccessLevel;
import com.zalmelin.struct.ChooseParticipant;
import com.zalmelin.struct.CourseListParticipant;
import com.zalmelin.struct.CourseParticipant;
import com.zalmelin.struct.Entity;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.configurations.Configuration;
import com.zalmelin.workflow.AddOptions;
import com.zalmelin.workflow.Process;

import java.util.List;

/**
 * A request (see Request), looked up by its id in the project's data on each call: the groups it adds to its
 * activity, and the values the messages list shows.
 */
final class RequestView {
    private final ProjectStore project;
    private final int oid;

    private RequestView(final ProjectStore project, final int oid) {
        this.project = project;
        this.oid = oid;
    }

    static Process remote(final ProjectStore project, final int oid) {
        return project.remote(oid, Process.class, () -> new RequestView(project, oid));
    }

    ProjectStore project() {
        return project;
    }

    /**
     * @return the request (the caller holds the project's lock)
     * @throws AdeError if it was removed
     */
    Request request() {
        for (final Object each : project.data.requests) {
            if (((Request) each).oid == oid) {
                return (Request) each;
            }
        }
        throw new AdeError("MsgObjectDeleted", "The request " + oid + " does not exist any more");
    }

    /**
     * @return the activity of the request, once the user is checked to have write access to it
     */
    private Activity writable(final Identifier id, final Request request) {
        final Activity activity = project.data.item(request.activity, Activity.class);
        Courses.check(project, id, activity);
        return activity;
    }

    private Activity activity(final Identifier id) {
        return writable(id, request());
    }

    /**
     * @return the group of the request of this oid
     */
    private static Activity.Group group(final Activity activity, final int group) {
        if (null == activity.group(group) || !activity.group(group).requested) {
            throw new AdeError("MsgObjectDeleted", "No group " + group + " in the request");
        }
        return activity.group(group);
    }

    /**
     * @return the member of a group of the request whose participant node has this oid
     */
    private static Activity.Member member(final Activity activity, final int node) {
        for (final Activity.Group group : Workflow.groups(activity)) {
            for (final Object each : group.members.values()) {
                if (((Activity.Member) each).oid == node) {
                    return (Activity.Member) each;
                }
            }
        }
        throw new AdeError("MsgObjectDeleted", "No participant " + node + " in the request");
    }

    // ---- Process --------------------------------------------------------------------------------

    /**
     * Adds to the activity an empty group to choose from that the request asks for.
     *
     * @return the oid of the group
     */
    public int createChoice(final Identifier id, final AddOptions options) {
        synchronized (project) {
            final Request request = request();
            final Activity.Group group = new Activity.Group(project.data.newOid());
            group.requested = true;
            writable(id, request).groups.add(group);
            return group.oid;
        }
    }

    /**
     * Asks for the resources (the user may request them: the WORKFLOW level) in the group of the request, and
     * sends the request to the recipients named and, if the options say so, to the managers of the resources.
     */
    public void associateEntities(final Identifier id, final int orId, final List<Entity> entities,
            final AddOptions options) {
        synchronized (project) {
            final Request request = request();
            final Activity activity = writable(id, request);
            for (final Entity entity : entities) {
                final Resource resource = project.data.item(EntityView.oid(entity), Resource.class);
                if (null == resource) {
                    throw new AdeError("MsgObjectDeleted", "No resource " + EntityView.oid(entity));
                }
                Rights.check(project.getServer(), id, resource, AccessLevel.WORKFLOW);
                add(request, group(activity, orId), false, resource.oid, resource.category);
                if (options.isManagers()) {
                    request.recipients.addAll(Workflow.managers(project.getServer(), resource));
                }
            }
            ask(id, request, entities.isEmpty());
        }
    }

    /**
     * Asks for the dynamic lists in the group of the request, as {@link #associateEntities} does for resources;
     * the managers of a list are those of its resources.
     */
    public void associateLists(final Identifier id, final int orId, final List<Configuration> lists,
            final AddOptions options) {
        synchronized (project) {
            final Request request = request();
            final Activity activity = writable(id, request);
            for (final Configuration list : lists) {
                final Configuration stored = project.data.configuration(list.getId());
                if (null == stored || Configuration.TYPE_DYNAMIC_LIST != stored.getType()) {
                    throw new AdeError("MsgObjectDeleted", "No dynamic list " + list.getId());
                }
                add(request, group(activity, orId), true, stored.getId(), stored.getDynamicListEntityType());
                for (final Resource resource : Configurations.members(project, stored.getId())) {
                    if (options.isManagers()) {
                        request.recipients.addAll(Workflow.managers(project.getServer(), resource));
                    }
                }
            }
            ask(id, request, lists.isEmpty());
        }
    }

    /**
     * Adds a member to a group of the request, once; the members of a group are of one category.
     */
    private void add(final Request request, final Activity.Group group, final boolean list, final int member,
            final int category) {
        final int groupCategory = CourseParticipants.category(project.data, group);
        if (-1 != groupCategory && groupCategory != category) {
            throw new AdeError("MsgOtherCategoryInGroup", "A group to choose from holds one category");
        }
        final List members = list ? group.lists : group.resources;
        if (!members.contains(Integer.valueOf(member))) {
            members.add(Integer.valueOf(member));
            group.member(list, member, project.data.newOid());
        }
    }

    /**
     * Sends the request, unless nothing was added to it.
     */
    private void ask(final Identifier id, final Request request, final boolean nothing) {
        if (nothing) {
            return;
        }
        if (request.recipients.isEmpty()) {
            throw new AdeError("MsgNoRecipient", "The request has no recipient");
        }
        Workflow.send(project, id, request, null);
    }

    /**
     * Removes a group of the request from the activity.
     */
    public void removeEntity(final Identifier id, final int nodeId) {
        synchronized (project) {
            final Activity activity = activity(id);
            activity.groups.remove(group(activity, nodeId));
        }
    }

    /**
     * Removes the participants from the groups of the request (each of the index among those groups): a group
     * emptied goes, one left with fewer members than it asks asks no more than they offer.
     */
    public void removeParticipants(final Identifier id, final ChooseParticipant[] participants) {
        synchronized (project) {
            final Activity activity = activity(id);
            final List<Activity.Group> groups = Workflow.groups(activity);
            for (final ChooseParticipant participant : participants) {
                final boolean list = participant instanceof CourseListParticipant;
                final int member = list ? ((CourseListParticipant) participant).getDynList().getId() : EntityView
                        .oid(((CourseParticipant) participant).getEntity());
                final int index = participant.getOrIndex();
                final Activity.Group group = index >= 0 && index < groups.size() ? groups.get(index) : null;
                if (null == group || !(list ? group.lists : group.resources).remove(Integer.valueOf(member))) {
                    throw new AdeError("MsgObjectDeleted", "No participant " + member + " in the request");
                }
                group.members.remove(Activity.Group.key(list, member));
                if (group.isEmpty()) {
                    activity.groups.remove(group);
                }
                group.quantity = Math.min(group.quantity, Math.max(1, CourseParticipants.maxQuantity(project.data,
                        activity, group.oid)));
            }
        }
    }

    /**
     * @return whether no group of the request holds a participant any more
     */
    public boolean isEmptyParticipants() {
        synchronized (project) {
            for (final Activity.Group group : Workflow.groups(project.data.item(request().activity,
                    Activity.class))) {
                if (!group.isEmpty()) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Sets the quantity of a group of the request, or of one of its members: at least 1, at most what it offers.
     */
    public void setQuantity(final Identifier id, final int nodeId, final int quantity) {
        synchronized (project) {
            final Activity activity = activity(id);
            if (quantity < 1 || quantity > CourseParticipants.maxQuantity(project.data, activity, nodeId)) {
                throw new AdeError("MsgInvalidQuantity", String.valueOf(quantity));
            }
            if (null != activity.group(nodeId)) {
                group(activity, nodeId).quantity = quantity;
            }
            else {
                member(activity, nodeId).quantity = quantity;
            }
        }
    }

    public void setLoadFactor(final Identifier id, final int nodeId, final double loadFactor) {
        synchronized (project) {
            if (loadFactor < 0) {
                throw new AdeError("MsgInvalidQuantity", String.valueOf(loadFactor));
            }
            member(activity(id), nodeId).loadFactor = loadFactor;
        }
    }

    public void setCost(final Identifier id, final int nodeId, final int costId, final double multiplier) {
        synchronized (project) {
            if (multiplier < 0 || null == project.data.costs.get(costId)) {
                throw new AdeError("MsgInvalidQuantity", String.valueOf(multiplier));
            }
            member(activity(id), nodeId).costs.put(Integer.valueOf(costId), Double.valueOf(multiplier));
        }
    }

    /**
     * @return the value the messages list shows: the state, the copy by mail, the subject, the activity, the
     *         creation, the first event's start (0 if none is placed), the sender
     */
    public Filterable getField(final Identifier id, final Field field) {
        synchronized (project) {
            return new Filterable(value(project, request(), field));
        }
    }

    static Object value(final ProjectStore project, final Request request, final Field field) {
        final ProjectData data = project.data;
        if (Field.PROCESS_STATE == field) {
            return Request.STATES[request.state];
        }
        if (Field.PROCESS_MAIL == field) {
            return Boolean.valueOf(0 != (request.options & AddOptions.COPY_MAIL));
        }
        if (Field.PROCESS_SUBJECT == field) {
            return request.subject;
        }
        if (Field.PROCESS_ACTIVITY == field) {
            return data.item(request.activity).name();
        }
        if (Field.PROCESS_CREATION == field) {
            return Long.valueOf(request.creation);
        }
        if (Field.PROCESS_SENDER == field) {
            return project.getServer().directory().userName(request.sender);
        }
        if (Field.PROCESS_FIRST_SESSION == field) {
            int first = -1;
            for (final Object each : Courses.events(data, data.item(request.activity, Activity.class))) {
                final int slot = ((Event) each).slot;
                first = slot >= 0 && (first < 0 || slot < first) ? slot : first;
            }
            return Long.valueOf(first < 0 ? 0 : new CalendarStore(project).getUTCDate(Placement.week(data, first),
                    Placement.day(data, first), first % Placement.daySize(data)));
        }
        return "";
    }
}
