/*
 * Stand-in for the ADE timetabling server (see StandInServer): the participants of an activity.
 */
package com.zalmelin.standin;

import com.zalmelin.errors.AdeError;
import com.zalmelin.errors.ConflictException;
import com.zalmelin.javaengine.InfoConflict;
import com.zalmelin.javaengine.InfoConflictGroup;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.AccessLevel;
import com.zalmelin.struct.Entity;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.configurations.Configuration;
import com.zalmelin.struct.participants.NodeAnd;
import com.zalmelin.struct.participants.NodeOr;
import com.zalmelin.struct.participants.NodeOrChild;
import com.zalmelin.struct.participants.NodeOrEntity;
import com.zalmelin.struct.participants.NodeOrList;
import com.zalmelin.triggers.AdeAction;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The members of Course on the participants of the activity: its imposed resources and dynamic lists, and its
 * groups to choose from (an OR node of the client's tree, under the activity's AND node).
 */
final class CourseParticipants {
    private final CourseView view;

    CourseParticipants(final CourseView view) {
        this.view = view;
    }

    // ---- the tree the client shows --------------------------------------------------------------

    /**
     * @return the participants of the activity: an AND node holding its imposed participants and its groups to
     *         choose from, those a workflow request asks for marked so (see Request)
     * @param editable whether the nodes may be changed
     * @param id the user who books resources for the events (the resources editor), or null: a resource a request
     *        asks for may be booked by those who may use it, whatever editable says
     */
    static NodeAnd tree(final ProjectStore project, final Activity activity, final boolean editable,
            final Identifier id) {
        final NodeAnd and = new NodeAnd(activity.oid, 1, false, editable);
        for (final Object each : activity.groups) {
            final Activity.Group group = (Activity.Group) each;
            if (group.imposed) {
                for (final NodeOrChild node : members(project, group, editable, null)) {
                    and.add(node);
                }
                continue;
            }
            final List members = members(project, group, editable, group.requested ? id : null);
            final NodeOr or = new NodeOr(group.oid, group.quantity, members.isEmpty() ? -1
                    : ((NodeOrChild) members.get(0)).getEntityType(), group.continuous, group.requested, editable);
            for (final Object member : members) {
                or.add((NodeOrChild) member);
            }
            and.add(or);
        }
        return and;
    }

    /**
     * @param booker the user who books the members of a requested group, or null
     */
    private static List<NodeOrChild> members(final ProjectStore project, final Activity.Group group,
            final boolean editable, final Identifier booker) {
        final ProjectData data = project.data;
        final List<NodeOrChild> nodes = new ArrayList<NodeOrChild>();
        for (final Object each : group.resources) {
            final Resource resource = data.item(((Integer) each).intValue(), Resource.class);
            final Activity.Member member = group.member(false, resource.oid, group.imposed ? group.oid
                    : data.newOid());
            nodes.add(costs(member, new NodeOrEntity(member.oid, EntityView.of(project, resource.oid), resource.oid,
                    resource.name(), (String) resource.value(Field.PATH, null, data), resource.category,
                    group.imposed ? group.quantity : member.quantity, member.loadFactor, false, "", new String[0],
                    false, group.requested, null == booker ? editable : Rights.can(project.getServer(), booker,
                            resource, AccessLevel.USE))));
        }
        for (final Object each : group.lists) {
            final Configuration list = data.configuration(((Integer) each).intValue());
            final Activity.Member member = group.member(true, list.getId(), group.imposed ? group.oid
                    : data.newOid());
            nodes.add(costs(member, new NodeOrList(member.oid, list, group.imposed ? group.quantity
                    : member.quantity, member.loadFactor, false, "", new String[0], false, group.requested,
                    editable)));
        }
        return nodes;
    }

    private static NodeOrChild costs(final Activity.Member member, final NodeOrChild node) {
        for (final Iterator i = member.costs.entrySet().iterator(); i.hasNext();) {
            final Map.Entry cost = (Map.Entry) i.next();
            node.setCostMultiplier(((Integer) cost.getKey()).intValue(), ((Double) cost.getValue()).doubleValue());
        }
        return node;
    }

    // ---- Course: adding participants --------------------------------------------------------------

    /**
     * Adds the resource to the group to choose from of this oid; with orOid -1, as an imposed participant, or a
     * new empty group to choose from for a null resource.
     *
     * @return the oid of the group
     */
    public int associateEntity(final Identifier id, final int orOid, final Entity entity) throws RemoteException {
        final int resource = null == entity ? -1 : entity.getOid();
        final ProjectStore project = view.project();
        synchronized (project) {
            final Activity activity = view.writable(id);
            final ProjectData data = project.data;
            if (-1 == orOid) {
                final Activity.Group group = new Activity.Group(data.newOid());
                group.imposed = -1 != resource;
                if (group.imposed) {
                    group.resources.add(Integer.valueOf(usable(id, resource).oid));
                    group.member(false, resource, group.oid);
                }
                activity.groups.add(group);
                log(id, activity);
                return group.oid;
            }
            add(id, activity, group(activity, orOid), false, resource);
            return orOid;
        }
    }

    public void associate(final Identifier id, final int orOid, final int configurationId) {
        final ProjectStore project = view.project();
        synchronized (project) {
            final Activity activity = view.writable(id);
            add(id, activity, group(activity, orOid), true, configurationId);
        }
    }

    public void associateByIndex(final Identifier id, final int orIndex, final Entity entity)
            throws RemoteException {
        final int resource = entity.getOid();
        final ProjectStore project = view.project();
        synchronized (project) {
            final Activity activity = view.writable(id);
            add(id, activity, chooseGroup(activity, orIndex), false, resource);
        }
    }

    public void associateByIndex(final Identifier id, final int orIndex, final int configurationId) {
        final ProjectStore project = view.project();
        synchronized (project) {
            final Activity activity = view.writable(id);
            add(id, activity, chooseGroup(activity, orIndex), true, configurationId);
        }
    }

    /**
     * Adds a resource or a dynamic list to a group to choose from, once; all the members of a group are of one
     * category.
     */
    private void add(final Identifier id, final Activity activity, final Activity.Group group, final boolean list,
            final int member) {
        final ProjectData data = view.project().data;
        final int category;
        if (list) {
            final Configuration configuration = data.configuration(member);
            if (null == configuration || Configuration.TYPE_DYNAMIC_LIST != configuration.getType()) {
                throw new AdeError("MsgObjectDeleted", "No dynamic list " + member);
            }
            category = configuration.getDynamicListEntityType();
        }
        else {
            category = usable(id, member).category;
        }
        final int groupCategory = category(data, group);
        if (-1 != groupCategory && groupCategory != category) {
            throw new AdeError("MsgOtherCategoryInGroup", "A group to choose from holds one category");
        }
        final List members = list ? group.lists : group.resources;
        if (!members.contains(Integer.valueOf(member))) {
            members.add(Integer.valueOf(member));
            group.member(list, member, data.newOid());
        }
        log(id, activity);
    }

    /**
     * @return the resource, once the user is checked to be allowed to use it
     */
    private Resource usable(final Identifier id, final int oid) {
        final Resource resource = view.project().data.item(oid, Resource.class);
        if (null == resource) {
            throw new AdeError("MsgObjectDeleted", "No resource " + oid);
        }
        Rights.check(view.project().getServer(), id, resource, AccessLevel.USE);
        return resource;
    }

    /**
     * @return the category of the members of the group, -1 for an empty group
     */
    static int category(final ProjectData data, final Activity.Group group) {
        if (!group.resources.isEmpty()) {
            return data.item(((Integer) group.resources.get(0)).intValue(), Resource.class).category;
        }
        return group.lists.isEmpty() ? -1
                : data.configuration(((Integer) group.lists.get(0)).intValue()).getDynamicListEntityType();
    }

    private static Activity.Group group(final Activity activity, final int oid) {
        final Activity.Group group = activity.group(oid);
        if (null == group || group.imposed) {
            throw new AdeError("MsgObjectDeleted", "No group to choose from " + oid);
        }
        return group;
    }

    private static Activity.Group chooseGroup(final Activity activity, final int index) {
        final Activity.Group group = activity.chooseGroup(index);
        if (null == group) {
            throw new AdeError("MsgObjectDeleted", "No group to choose from at " + index);
        }
        return group;
    }

    private void log(final Identifier id, final Activity activity) {
        view.project().data.logs.add(id.getUserName(), AdeAction.UPDATE_ACTIVITIES, activity, null);
    }

    // ---- Course: removing participants ------------------------------------------------------------

    /**
     * Removes the participant node of this oid: a group to choose from, or an imposed participant.
     */
    public void removeEntity(final Identifier id, final int oid) {
        final ProjectStore project = view.project();
        synchronized (project) {
            final Activity activity = view.writable(id);
            if (!activity.groups.remove(activity.group(oid))) {
                throw new AdeError("MsgObjectDeleted", "No participant " + oid);
            }
            log(id, activity);
        }
    }

    /**
     * Removes the resource from the imposed participants (orIndex -1) or from the group to choose from of this
     * index; a group emptied goes, one left with fewer members than it asks asks no more than they offer.
     *
     * @throws ConflictException when placed events used the resource: it is removed anyway, and the events keep
     *         it until they are placed again (the client then cancels, or unschedules them)
     */
    public void removeEntity(final Identifier id, final Entity entity, final int orIndex) throws RemoteException,
            ConflictException {
        final int resource = entity.getOid();
        remove(id, false, resource, orIndex);
    }

    public void removeDynamicList(final Identifier id, final Configuration dynList, final int orIndex)
            throws ConflictException {
        remove(id, true, dynList.getId(), orIndex);
    }

    private void remove(final Identifier id, final boolean list, final int member, final int orIndex)
            throws ConflictException {
        final ProjectStore project = view.project();
        synchronized (project) {
            final Activity activity = view.writable(id);
            final ProjectData data = project.data;
            Activity.Group found = null;
            for (final Object each : activity.groups) {
                final Activity.Group group = (Activity.Group) each;
                if ((-1 == orIndex ? group.imposed : group == activity.chooseGroup(orIndex))
                        && (list ? group.lists : group.resources).contains(Integer.valueOf(member))) {
                    found = group;
                }
            }
            if (null == found) {
                throw new AdeError("MsgObjectDeleted", "No participant " + member);
            }
            (list ? found.lists : found.resources).remove(Integer.valueOf(member));
            found.members.remove(Activity.Group.key(list, member));
            if (found.isEmpty()) {
                activity.groups.remove(found);
            }
            else {
                found.quantity = Math.min(found.quantity, Math.max(1, offer(data, found, null)));
            }
            log(id, activity);
            final List conflicts = new ArrayList();
            for (final Object each : Courses.events(data, activity)) {
                final Event event = (Event) each;
                for (final int used : event.resources) {
                    if (!list && used == member && event.isPlaced()) {
                        conflicts.add(Placement.conflict(data, 122, event, data.item(member), event.slot));
                    }
                }
            }
            if (!conflicts.isEmpty()) {
                throw new ConflictException(new InfoConflictGroup(null,
                        (InfoConflict[]) conflicts.toArray(new InfoConflict[conflicts.size()])));
            }
        }
    }

    // ---- Course: the groups -----------------------------------------------------------------------

    public void setContinuous(final Identifier id, final int orOid, final boolean continuous) {
        final ProjectStore project = view.project();
        synchronized (project) {
            final Activity activity = view.writable(id);
            group(activity, orOid).continuous = continuous;
            log(id, activity);
        }
    }

    /**
     * @return the largest quantity the node may ask: for a group to choose from, what its members offer; for a
     *         resource, the resources it holds (1 for a single one); for a dynamic list, the resources of its
     *         category; 0 for no participant (the client's own nodes)
     */
    public int getMaxQuantity(final Identifier id, final int nodeOid, final boolean workflow) {
        final ProjectStore project = view.project();
        synchronized (project) {
            return maxQuantity(project.data, view.activity(), nodeOid);
        }
    }

    static int maxQuantity(final ProjectData data, final Activity activity, final int nodeOid) {
        for (final Object each : activity.groups) {
            final Activity.Group group = (Activity.Group) each;
            if (group.oid == nodeOid) {
                return offer(data, group, null);
            }
            for (final Iterator i = group.members.entrySet().iterator(); i.hasNext();) {
                final Map.Entry member = (Map.Entry) i.next();
                if (((Activity.Member) member.getValue()).oid == nodeOid) {
                    return offer(data, group, (String) member.getKey());
                }
            }
        }
        return 0;
    }

    /**
     * @return what the members of the group (or the one of this key) offer
     */
    private static int offer(final ProjectData data, final Activity.Group group, final String key) {
        int offer = 0;
        for (final Object each : group.resources) {
            if (null == key || key.equals(Activity.Group.key(false, ((Integer) each).intValue()))) {
                final Resource resource = data.item(((Integer) each).intValue(), Resource.class);
                int members = 0;
                for (final Resource inside : resource.descendants(data)) {
                    members += inside.group ? 0 : 1;
                }
                offer += Math.max(1, members);
            }
        }
        for (final Object each : group.lists) {
            if (null == key || key.equals(Activity.Group.key(true, ((Integer) each).intValue()))) {
                final int category = data.configuration(((Integer) each).intValue()).getDynamicListEntityType();
                for (final Resource resource : data.items(Resource.class)) {
                    offer += resource.category == category && !resource.group ? 1 : 0;
                }
            }
        }
        return offer;
    }

    /**
     * @return the highest load factor of the participant: the capacity of a resource that has one, else 1
     */
    public double getLoadFactorMax(final NodeOrChild node) {
        final ProjectStore project = view.project();
        synchronized (project) {
            if (node instanceof NodeOrEntity) {
                final Resource resource = project.data.item(((NodeOrEntity) node).getOid(), Resource.class);
                final Object capacity = null == resource ? null : resource.get(Field.CAPACITY);
                if (capacity instanceof Number && ((Number) capacity).intValue() > 0) {
                    return ((Number) capacity).doubleValue();
                }
            }
            return 1;
        }
    }
}
