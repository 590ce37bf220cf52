/*
 * Stand-in for the ADE timetabling server (see StandInServer): a selection of resources, the remote ListEntity.
 */
package com.zalmelin.standin;

import com.zalmelin.errors.AdeError;
import com.zalmelin.info.InfoCost;
import com.zalmelin.info.InfoCrossedObject;
import com.zalmelin.info.InfoSetupTime;
import com.zalmelin.javaengine.InfoConflictGroup;
import com.zalmelin.proxy.ListCourseInfo;
import com.zalmelin.proxy.ListEntity;
import com.zalmelin.proxy.ListEntityInfo;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.AccessLevel;
import com.zalmelin.struct.Course;
import com.zalmelin.struct.Action;
import com.zalmelin.struct.Entity;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.FieldModification;
import com.zalmelin.struct.LogStruct;
import com.zalmelin.struct.ValueAndPeriods;
import com.zalmelin.struct.copy.CopyCourseFlags;
import com.zalmelin.struct.copy.CopyEntityFlags;
import com.zalmelin.struct.selection.SelectionGrid;
import com.zalmelin.struct.selection.SelectionRights;
import com.zalmelin.struct.timeframes.FrameValues;
import com.zalmelin.triggers.AdeAction;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The resources a connection selected, by oid: each call reads them again in the project's current data. Other
 * parts of the work answer their members of ListEntity through parts of their own, added to {@link #parts()}.
 */
final class EntityList implements Remotes.Parts {
    private final Session session;
    private final int[] oids;
    private final Object[] parts = {new Timetable(this)};

    EntityList(final Session session, final int[] oids) {
        this.session = session;
        this.oids = oids.clone();
    }

    /**
     * @return the remote selection of the resources of these oids
     */
    static ListEntityInfo info(final Session session, final int[] oids) {
        return new ListEntityInfo(Remotes.export(new EntityList(session, oids), ListEntity.class), oids.length);
    }

    public Object[] parts() {
        return parts;
    }

    Session session() {
        return session;
    }

    ProjectStore project() {
        return session.project();
    }

    /**
     * @return the selected resources still in the project
     */
    List<Resource> resources() {
        final List<Resource> resources = new ArrayList<Resource>();
        for (final int oid : oids) {
            final Resource resource = project().data.item(oid, Resource.class);
            if (null != resource) {
                resources.add(resource);
            }
        }
        return resources;
    }

    /**
     * @return the selected resources and those the selected groups hold, each once
     */
    List<Resource> leavesAndGroups() {
        final List<Resource> all = new ArrayList<Resource>();
        for (final Resource resource : resources()) {
            if (!all.contains(resource)) {
                all.add(resource);
            }
            for (final Resource each : resource.descendants(project().data)) {
                if (!all.contains(each)) {
                    all.add(each);
                }
            }
        }
        return all;
    }

    private void check(final Resource resource, final AccessLevel level) {
        Rights.check(session.getStandIn(), session.getId(), resource, level);
    }

    private void log(final int action, final Item item) {
        project().data.logs.add(session.getId().getUserName(), action, item, null);
    }

    // ---- ListLockable ---------------------------------------------------------------------------

    public boolean beginTransaction() {
        return project().beginTransaction(session);
    }

    public Object getLockables() {
        final ProjectStore project = project();
        synchronized (project) {
            final List<Resource> resources = resources();
            final Entity[] entities = new Entity[resources.size()];
            for (int i = 0; i < entities.length; i++) {
                entities[i] = EntityView.of(project, resources.get(i).oid);
            }
            return entities;
        }
    }

    public int[] getOids() {
        synchronized (project()) {
            final List<Resource> resources = resources();
            final int[] result = new int[resources.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = resources.get(i).oid;
            }
            return result;
        }
    }

    public long storeIds() {
        return CourseList.storeIds(project(), getOids());
    }

    public boolean testAccess(final Action action) {
        synchronized (project()) {
            for (final Resource resource : resources()) {
                if (!Rights.can(session.getStandIn(), session.getId(), resource, EntityView.needed(action))) {
                    return false;
                }
            }
            return true;
        }
    }

    public int getNbPlaced() {
        synchronized (project()) {
            final List<Resource> resources = leavesAndGroups();
            int placed = 0;
            for (final Event event : project().data.items(Event.class)) {
                if (event.isPlaced() && uses(event, resources)) {
                    placed++;
                }
            }
            return placed;
        }
    }

    private static boolean uses(final Event event, final List<Resource> resources) {
        for (final Resource resource : resources) {
            if (resource.uses(event)) {
                return true;
            }
        }
        return false;
    }

    public ArrayList getLogs(final Identifier id, final int max) {
        synchronized (project()) {
            return project().data.logs.of(getOids(), max);
        }
    }

    public LogStruct getLogData(final LogStruct log) {
        synchronized (project()) {
            return project().data.logs.data(log);
        }
    }

    /**
     * @return the profile and the owner of the first resource, and whether all the resources have the same
     */
    public SelectionRights getSecurityInfo() {
        synchronized (project()) {
            return Courses.rights(project(), resources());
        }
    }

    // ---- ListEntity -----------------------------------------------------------------------------

    public Entity getFirst() {
        final ProjectStore project = project();
        synchronized (project) {
            final List<Resource> resources = resources();
            return resources.isEmpty() ? null : EntityView.of(project, resources.get(0).oid);
        }
    }

    public Entity getFirstCommonEntity() {
        final ProjectStore project = project();
        synchronized (project) {
            final List<Resource> resources = resources();
            if (resources.isEmpty()) {
                return null;
            }
            for (Resource father = resources.get(0); null != father; father = project.data.item(father.father,
                    Resource.class)) {
                boolean common = true;
                for (final Resource resource : resources) {
                    common &= resource.isIn(father.oid, project.data);
                }
                if (common) {
                    return EntityView.of(project, father.oid);
                }
            }
            return null;
        }
    }

    public ListEntity subList(final int begin, final int end) {
        final int[] sub = new int[end - begin];
        System.arraycopy(oids, begin, sub, 0, sub.length);
        return Remotes.export(new EntityList(session, sub), ListEntity.class);
    }

    public int[] getTypes() {
        synchronized (project()) {
            final List<Resource> resources = resources();
            final int[] types = new int[resources.size()];
            for (int i = 0; i < types.length; i++) {
                types[i] = resources.get(i).category;
            }
            return types;
        }
    }

    /**
     * Sets the fields of the resources; a change of its time frame may make conflicts with its placed events.
     */
    public InfoConflictGroup updateEntities(final FieldModification[] modifications) {
        synchronized (project()) {
            final ProjectData data = project().data;
            boolean frame = false;
            for (final Resource resource : resources()) {
                check(resource, AccessLevel.RW);
                for (final FieldModification modification : modifications) {
                    if (Field.TF.equals(modification.getField()) || Field.LT.equals(modification.getField())) {
                        continue;
                    }
                    update(resource, modification.getField(), modification.getValue());
                }
                log(AdeAction.UPDATE_RESOURCES, resource);
            }
            for (final FieldModification modification : modifications) {
                if (Field.TF.equals(modification.getField())) {
                    data.frames.setSpecific(data, getOids(), (FrameValues) modification.getValue());
                    frame = true;
                }
                else if (Field.LT.equals(modification.getField())) {
                    data.frames.setLunch(data, getOids(), (FrameValues) modification.getValue());
                }
            }
            return frame ? conflicts() : null;
        }
    }

    /**
     * @return the placed events that use a selected resource outside its time frame
     */
    private InfoConflictGroup conflicts() {
        final int[] oids = getOids();
        return project().data.frames.conflicts(project().data, key -> {
            for (final int oid : oids) {
                if (oid == key) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Copies each selected resource (a group with what it holds) next to it.
     *
     * @return the copies of the selected resources
     */
    public List copyEntities(final CopyEntityFlags flags) {
        final ProjectStore project = project();
        synchronized (project) {
            project.checkPermission(session.getId(), com.zalmelin.server.Permission.PROJECTS_CREATE_RESOURCE);
            final List copies = new ArrayList();
            final Map replaced = new HashMap();
            for (final Resource resource : resources()) {
                check(resource, AccessLevel.READ);
                final Resource copy = copy(resource, resource.father, flags, true, replaced);
                copies.add(EntityView.of(project, copy.oid));
            }
            if (flags.isCopyCourses()) {
                copyActivities(replaced, flags);
            }
            return copies;
        }
    }

    /**
     * Deletes the resources, the groups with what they hold.
     *
     * @param deleteActivities also delete the activities only these resources take part in
     */
    public void deleteEntities(final boolean deleteActivities) {
        synchronized (project()) {
            final ProjectData data = project().data;
            final List<Resource> deleted = leavesAndGroups();
            for (final Resource resource : deleted) {
                check(resource, AccessLevel.RW);
            }
            for (final Resource resource : deleted) {
                log(AdeAction.DELETE_RESOURCES, resource);
                data.items.remove(Integer.valueOf(resource.oid));
            }
            for (final Resource resource : deleted) {
                forget(data, resource.oid, deleteActivities);
            }
        }
    }

    public String[] getUrls() {
        synchronized (project()) {
            final List<Resource> resources = resources();
            final String[] urls = new String[resources.size()];
            for (int i = 0; i < urls.length; i++) {
                final Object url = resources.get(i).get(Field.URL_RESOURCE);
                urls[i] = null == url ? "" : url.toString();
            }
            return urls;
        }
    }

    public boolean hasNonEmptyUrl() {
        for (final String url : getUrls()) {
            if (0 != url.trim().length()) {
                return true;
            }
        }
        return false;
    }

    // ---- costs and characteristics -----------------------------------------------------------------

    /**
     * Gives the resources the value of a cost or a characteristic over periods; a value of -1 takes a
     * characteristic off. A characteristic is for the resources of its category (or of every category).
     */
    public void setCost(final int costId, final ValueAndPeriods values) {
        synchronized (project()) {
            final InfoCost cost = project().data.costs.get(costId);
            if (null == cost) {
                throw new AdeError("MsgBadValue", String.valueOf(costId));
            }
            if (values.getValue() < 0 && (cost.isCost() || -1 != values.getValue())) {
                throw new AdeError("MsgBadValue", String.valueOf(values.getValue()));
            }
            for (final Resource resource : resources()) {
                check(resource, AccessLevel.RW);
                if (!cost.isCost() && 0 != cost.getEntityType() && resource.category != cost.getEntityType()) {
                    throw new AdeError("MsgCategoryNoCharacteristics", resource.name());
                }
                if (-1 == values.getValue()) {
                    resource.costs.remove(Integer.valueOf(costId));
                }
                else {
                    resource.costs.put(Integer.valueOf(costId), values);
                }
                log(AdeAction.UPDATE_RESOURCES, resource);
            }
        }
    }

    // ---- time frames and lunch times -------------------------------------------------------------

    /**
     * @param lunch the lunch times rather than the time frames
     */
    public SelectionGrid getSelectionGrid(final boolean lunch) {
        synchronized (project()) {
            return project().data.frames.selection(project().data, getOids(), lunch, testAccess(Action.EDIT));
        }
    }

    /**
     * The resources use a standard grid, their own grid (Frames.SPECIFIC, -1) or that of their category
     * (Frames.INHERITED, -2).
     *
     * @param specific whether they get their own grid
     * @return the placed events now outside the time frame of a resource
     */
    public InfoConflictGroup setDefaultTimeFrame(final int timeFrameId, final boolean specific) {
        synchronized (project()) {
            final ProjectData data = project().data;
            for (final Resource resource : resources()) {
                check(resource, AccessLevel.RW);
                data.frames.setUse(data, resource.oid, timeFrameId);
                log(AdeAction.RESOURCE_TIME_FRAME, resource);
            }
            return conflicts();
        }
    }

    /**
     * @param standard the resources take the project's lunch time, else each its own (a copy of the project's)
     * @param all      (the client always sends false)
     */
    public void setDefaultLunchTime(final boolean standard, final boolean all) {
        synchronized (project()) {
            for (final Resource resource : resources()) {
                check(resource, AccessLevel.RW);
                project().data.frames.setLunchUse(resource.oid, !standard);
                log(AdeAction.UPDATE_RESOURCES, resource);
            }
        }
    }

    /**
     * The resources get their own lunch time, of this duration in slots.
     */
    public void setDefaultLunchTime(final boolean standard, final boolean all, final int duration) {
        synchronized (project()) {
            for (final Resource resource : resources()) {
                check(resource, AccessLevel.RW);
                project().data.frames.setLunchDuration(resource.oid, duration);
                log(AdeAction.UPDATE_RESOURCES, resource);
            }
        }
    }

    // ---- activities and events --------------------------------------------------------------------

    /**
     * @return the activities the resources (or those the groups hold) take part in
     */
    public ListCourseInfo getCourses() {
        synchronized (project()) {
            final List<Resource> resources = leavesAndGroups();
            final List oids = new ArrayList();
            for (final Activity activity : project().data.items(Activity.class)) {
                for (final Object each : activity.groups) {
                    for (final Resource resource : resources) {
                        if (((Activity.Group) each).resources.contains(Integer.valueOf(resource.oid))
                                && !oids.contains(Integer.valueOf(activity.oid))) {
                            oids.add(Integer.valueOf(activity.oid));
                        }
                    }
                }
            }
            final CourseList list = new CourseList(session, ResourceProxy.toArray(oids));
            return new ListCourseInfo(list.remote(), oids.size());
        }
    }

    /**
     * Makes each resource an imposed participant of the activity, once.
     */
    public void associateTo(final Course course) throws RemoteException {
        final int oid = course.getOid();
        synchronized (project()) {
            final ProjectData data = project().data;
            final Activity activity = data.item(oid, Activity.class);
            if (null == activity) {
                throw new AdeError("MsgObjectDeleted", "No activity " + oid);
            }
            Courses.check(project(), session.getId(), activity);
            for (final Resource resource : resources()) {
                check(resource, AccessLevel.USE);
                boolean imposed = false;
                for (final Object each : activity.groups) {
                    imposed |= ((Activity.Group) each).imposed && ((Activity.Group) each).resources.contains(Integer
                            .valueOf(resource.oid));
                }
                if (!imposed) {
                    final Activity.Group group = new Activity.Group(data.newOid());
                    group.imposed = true;
                    group.resources.add(Integer.valueOf(resource.oid));
                    group.member(false, resource.oid, group.oid);
                    activity.groups.add(group);
                }
            }
            log(AdeAction.UPDATE_ACTIVITIES, activity);
        }
    }

    // ---- sets -----------------------------------------------------------------------------------

    /**
     * The selected resources (sets) get these resources as members; a set holds no set that holds it.
     */
    public void addSetMembers(final Identifier id, final int[] ids) {
        synchronized (project()) {
            final ProjectData data = project().data;
            for (final Resource set : resources()) {
                check(set, AccessLevel.RW);
                for (final int oid : ids) {
                    join(data, data.item(oid, Resource.class), set);
                }
                log(AdeAction.UPDATE_RESOURCES, set);
            }
        }
    }

    public void removeSetMembers(final int[] ids) {
        synchronized (project()) {
            for (final Resource set : resources()) {
                check(set, AccessLevel.RW);
                for (final int oid : ids) {
                    set.members.remove(Integer.valueOf(oid));
                }
                log(AdeAction.UPDATE_RESOURCES, set);
            }
        }
    }

    /**
     * Sets the quantity of a member the selected sets count, from 1 to the member's number.
     *
     * @param memberOid the member
     * @param quantity  its quantity
     */
    public void updateSetMembers(final int memberOid, final int quantity) {
        synchronized (project()) {
            final Resource member = project().data.item(memberOid, Resource.class);
            if (null == member || quantity < 1 || quantity > member.number()) {
                throw new AdeError("MsgBadValue", String.valueOf(quantity));
            }
            for (final Resource set : resources()) {
                check(set, AccessLevel.RW);
                if (set.members.containsKey(Integer.valueOf(memberOid))) {
                    set.members.put(Integer.valueOf(memberOid), Integer.valueOf(quantity));
                    log(AdeAction.UPDATE_RESOURCES, set);
                }
            }
        }
    }

    /**
     * The selected resources become members of these sets.
     */
    public void addSetMemberships(final int[] ids) {
        synchronized (project()) {
            final ProjectData data = project().data;
            for (final int oid : ids) {
                final Resource set = data.item(oid, Resource.class);
                if (null != set) {
                    check(set, AccessLevel.RW);
                    for (final Resource resource : resources()) {
                        join(data, resource, set);
                    }
                    log(AdeAction.UPDATE_RESOURCES, set);
                }
            }
        }
    }

    public void removeSetMemberships(final int[] ids) {
        synchronized (project()) {
            final ProjectData data = project().data;
            for (final int oid : ids) {
                final Resource set = data.item(oid, Resource.class);
                if (null != set) {
                    check(set, AccessLevel.RW);
                    for (final Resource resource : resources()) {
                        set.members.remove(Integer.valueOf(resource.oid));
                    }
                    log(AdeAction.UPDATE_RESOURCES, set);
                }
            }
        }
    }

    /**
     * Makes the resource a member of the set, once, unless it is the set or a set that holds it.
     */
    private void join(final ProjectData data, final Resource member, final Resource set) {
        if (null == member || set.members.containsKey(Integer.valueOf(member.oid))) {
            return;
        }
        check(member, AccessLevel.USE);
        if (member == set || member.allMembers(data).contains(set)) {
            throw new AdeError("MsgWarningBadAffectationCategory", member.name() + " / " + set.name());
        }
        set.members.put(Integer.valueOf(member.oid), Integer.valueOf(1));
    }

    // ---- sites ----------------------------------------------------------------------------------

    /**
     * Puts the resources on these sites (Integer oids of the sites, 0 for the virtual "reachable" one).
     */
    public void addSites(final List siteIds) {
        synchronized (project()) {
            final ProjectData data = project().data;
            for (final Object id : siteIds) {
                final Resource site = data.item(((Integer) id).intValue(), Resource.class);
                if (0 != ((Integer) id).intValue() && (null == site || !site.group || Resource.SITES != site.category
                        || -1 != site.father)) {
                    throw new AdeError("MsgBadValue", String.valueOf(id));
                }
            }
            for (final Resource resource : resources()) {
                check(resource, AccessLevel.RW);
                for (final Object id : siteIds) {
                    if (!resource.sites.contains(id)) {
                        resource.sites.add(id);
                    }
                }
                log(AdeAction.UPDATE_RESOURCES, resource);
            }
        }
    }

    public void removeSites(final List siteIds) {
        synchronized (project()) {
            for (final Resource resource : resources()) {
                check(resource, AccessLevel.RW);
                resource.sites.removeAll(siteIds);
                log(AdeAction.UPDATE_RESOURCES, resource);
            }
        }
    }

    // ---- setup times ----------------------------------------------------------------------------

    /**
     * @return the setup times of the selected resources with each resource one of them has one with
     */
    public InfoCrossedObject[] getInfoSetupTime() {
        final ProjectStore project = project();
        synchronized (project) {
            final List<Resource> resources = resources();
            final List<Integer> others = new ArrayList<Integer>();
            for (final Resource resource : resources) {
                for (final Object other : resource.setups.keySet()) {
                    if (!others.contains(other) && null != project.data.item(((Integer) other).intValue())) {
                        others.add((Integer) other);
                    }
                }
            }
            final InfoCrossedObject[] infos = new InfoSetupTime[others.size()];
            for (int i = 0; i < infos.length; i++) {
                final Resource other = project.data.item(others.get(i).intValue(), Resource.class);
                int[] first = null;
                boolean all = true;
                final boolean[] same = {true, true, true, true};
                for (final Resource resource : resources) {
                    final int[] values = (int[]) resource.setups.get(others.get(i));
                    all &= null != values;
                    if (null == first) {
                        first = values;
                    }
                    for (int v = 0; null != values && v < same.length; v++) {
                        same[v] &= values[v] == first[v];
                    }
                }
                infos[i] = new InfoSetupTime(EntityView.of(project, other.oid), other.name(), String.valueOf(
                        other.value(Field.PATH, null, project.data)), testAccess(Action.EDIT), all, first[0],
                        first[1], same[0], same[1], first[2], first[3], same[2], same[3], 1 == first[4]);
            }
            return infos;
        }
    }

    /**
     * Gives each selected resource a setup time (none yet) with each of these resources (Entity).
     */
    public void addSetupTime(final List entities) {
        synchronized (project()) {
            for (final Resource resource : resources()) {
                check(resource, AccessLevel.RW);
                for (final Object entity : entities) {
                    final Integer other = Integer.valueOf(EntityView.oid((Entity) entity));
                    if (other.intValue() != resource.oid && !resource.setups.containsKey(other)) {
                        resource.setups.put(other, new int[] {1, 0, 1, 0, 0});
                    }
                }
                log(AdeAction.UPDATE_RESOURCES, resource);
            }
        }
    }

    /**
     * Takes off the setup times (InfoCrossedObject) of the selected resources.
     */
    public void removeSetupTime(final List setupTimes) {
        synchronized (project()) {
            for (final Resource resource : resources()) {
                check(resource, AccessLevel.RW);
                for (final Object info : setupTimes) {
                    resource.setups.remove(Integer.valueOf(EntityView.oid(((InfoCrossedObject) info).getEntity())));
                }
                log(AdeAction.UPDATE_RESOURCES, resource);
            }
        }
    }

    /**
     * Sets the times of the setup times of the selected resources with these resources (Entity).
     */
    public void updateSetups(final List entities, final InfoSetupTime values) {
        if (values.getBeforeValue() < 0 || values.getAfterValue() < 0) {
            throw new AdeError("MsgBadValue", values.getBeforeValue() + " / " + values.getAfterValue());
        }
        synchronized (project()) {
            for (final Resource resource : resources()) {
                check(resource, AccessLevel.RW);
                for (final Object entity : entities) {
                    final Integer other = Integer.valueOf(EntityView.oid((Entity) entity));
                    if (resource.setups.containsKey(other)) {
                        resource.setups.put(other, new int[] {values.getBeforeUnit(), values.getBeforeValue(),
                                values.getAfterUnit(), values.getAfterValue(), values.getDuringState() ? 1 : 0});
                    }
                }
                log(AdeAction.UPDATE_RESOURCES, resource);
            }
        }
    }

    // ---- what the members above share ------------------------------------------------------------

    /**
     * Sets a field of a resource, as the client sends it.
     */
    private void update(final Resource resource, final Field field, final Object value) {
        if (Field.NAME.equals(field) && (null == value || 0 == value.toString().trim().length())) {
            throw new AdeError("MsgEmptyName", null);
        }
        if (Field.PROFILE.equals(field) || Field.OWNER.equals(field)) {
            final User user = session.getUser();
            if (!user.isRoot() && resource.owner != user.getOid()) {
                throw new com.zalmelin.errors.AccesException("MsgNoAccess", resource.oid, resource.name(), "");
            }
            final int oid = ((Number) value).intValue();
            final Directory directory = session.getStandIn().directory();
            if (Field.PROFILE.equals(field) ? -1 != oid && null == directory.node(oid, Directory.Profile.class)
                    : null == directory.user(oid)) {
                throw new AdeError("MsgObjectDeleted", field + " " + oid);
            }
            if (Field.PROFILE.equals(field)) {
                resource.profile = oid;
            }
            else {
                resource.owner = oid;
            }
            return;
        }
        resource.set(field, plain(value));
    }

    /**
     * @return the value as the resources keep it: a Boolean, an Integer, a String, a Color, ...
     */
    private static Object plain(final Object value) {
        if (value instanceof com.zalmelin.fields.BooleanField) {
            return Boolean.valueOf(((com.zalmelin.fields.BooleanField) value).booleanValue());
        }
        if (value instanceof com.zalmelin.fields.IntegerField) {
            return Integer.valueOf(((com.zalmelin.fields.IntegerField) value).intValue());
        }
        if (value instanceof Byte || value instanceof Short) {
            return Integer.valueOf(((Number) value).intValue());
        }
        return value instanceof com.zalmelin.fields.StringField ? value.toString() : value;
    }

    /**
     * Copies the resource into the group (a group with what it holds).
     *
     * @param first the copy of a selected resource, named apart from it
     */
    private Resource copy(final Resource resource, final int father, final CopyEntityFlags flags, final boolean first,
            final Map replaced) {
        final ProjectData data = project().data;
        final Resource copy = new Resource(data.newOid(), flags.isCopyRights() ? resource.owner : session.getUser()
                .getOid(), resource.category, resource.group);
        copy.fields.putAll(resource.fields);
        if (first) {
            copy.set(Field.NAME, "Copy of " + resource.name());
        }
        if (flags.isCopyRights()) {
            copy.profile = resource.profile;
        }
        copy.father = father;
        copy.sites.addAll(resource.sites);
        copy.costs.putAll(resource.costs);
        if (flags.isCopySetupTime()) {
            for (final Object other : resource.setups.keySet()) {
                copy.setups.put(other, ((int[]) resource.setups.get(other)).clone());
            }
        }
        if (flags.isCopySets()) {
            copy.members.putAll(resource.members);
            for (final Resource set : data.items(Resource.class)) {
                if (set.members.containsKey(Integer.valueOf(resource.oid))) {
                    set.members.put(Integer.valueOf(copy.oid), set.members.get(Integer.valueOf(resource.oid)));
                }
            }
        }
        data.add(copy);
        if (flags.isCopyTF()) {
            final Frames frames = data.frames;
            final int use = frames.use(data, resource.oid);
            frames.setUse(data, copy.oid, use);
            if (Frames.SPECIFIC == use) {
                frames.setSpecific(data, new int[] {copy.oid}, frames.selection(data, new int[] {resource.oid},
                        false, true).getFrameValues());
            }
            if (Frames.SPECIFIC == frames.lunchUse(resource.oid)) {
                frames.setLunch(data, new int[] {copy.oid}, frames.selection(data, new int[] {resource.oid}, true,
                        true).getFrameValues());
                frames.setLunchDuration(copy.oid, frames.lunchDuration(resource.oid));
            }
        }
        log(AdeAction.COPY_RESOURCES, copy);
        replaced.put(Integer.valueOf(resource.oid), Integer.valueOf(copy.oid));
        for (final Resource child : data.items(Resource.class)) {
            if (child.father == resource.oid && child != copy) {
                copy(child, copy.oid, flags, false, replaced);
            }
        }
        return copy;
    }

    /**
     * Copies the activities the copied resources take part in, by the activities' own copy: the copies of the
     * resources take their places, the other participants are kept by their category; with the folder flag, the
     * copies go into copies of their folders.
     *
     * @param replaced oid of a copied resource -> oid of its copy (Integer)
     */
    private void copyActivities(final Map replaced, final CopyEntityFlags flags) {
        final ProjectStore project = project();
        project.checkPermission(session.getId(), com.zalmelin.server.Permission.PROJECTS_CREATE_ACTIVITY);
        final List oids = new ArrayList();
        final Set folders = new HashSet();
        for (final Activity activity : project.data.items(Activity.class)) {
            boolean takesPart = false;
            for (final Object group : activity.groups) {
                takesPart |= !java.util.Collections.disjoint(((Activity.Group) group).resources, replaced.keySet());
            }
            if (takesPart && Rights.can(project.getServer(), session.getId(), activity, AccessLevel.READ)) {
                oids.add(Integer.valueOf(activity.oid));
                if (activity.folder != project.data.rootFolder) {
                    folders.add(Integer.valueOf(activity.folder));
                }
            }
        }
        // a folder is copied with the folders it holds: the outermost ones only
        final List outermost = new ArrayList();
        for (final Object oid : folders) {
            boolean inner = false;
            for (Folder folder = project.data.item(project.data.item((Integer) oid, Folder.class).father,
                    Folder.class); null != folder; folder = project.data.item(folder.father, Folder.class)) {
                inner |= folders.contains(Integer.valueOf(folder.oid));
            }
            if (!inner) {
                outermost.add(FolderView.remote(project, ((Integer) oid).intValue()));
            }
        }
        new CourseList(session, ResourceProxy.toArray(oids)).copyCourses(outermost, new CopyCourseFlags(flags
                .getType(), flags.isCopyRights(), flags.isCopyLinks(), flags.isCopyCoursesTF(), true, flags
                .isCopyFolders()), replaced);
    }

    /**
     * Takes a deleted resource out of the activities and events that used it.
     *
     * @param deleteActivities also delete the activities left without participants
     */
    private void forget(final ProjectData data, final int oid, final boolean deleteActivities) {
        for (final Resource resource : data.items(Resource.class)) {
            resource.setups.remove(Integer.valueOf(oid));
            resource.members.remove(Integer.valueOf(oid));
            resource.sites.remove(Integer.valueOf(oid));
        }
        for (final Event event : data.items(Event.class)) {
            event.resources = without(event.resources, oid);
        }
        for (final Activity activity : data.items(Activity.class)) {
            boolean had = false;
            boolean left = false;
            for (final Object each : activity.groups) {
                final Activity.Group group = (Activity.Group) each;
                had |= group.resources.remove(Integer.valueOf(oid));
                group.members.remove(Activity.Group.key(false, oid));
                left |= !group.isEmpty();
            }
            activity.groups.removeIf(each -> ((Activity.Group) each).imposed && ((Activity.Group) each).isEmpty());
            if (had && !left && deleteActivities) {
                Courses.deleteActivity(data, session.getId().getUserName(), activity);
            }
        }
    }

    private static int[] without(final int[] oids, final int oid) {
        int n = 0;
        final int[] kept = new int[oids.length];
        for (final int each : oids) {
            if (each != oid) {
                kept[n++] = each;
            }
        }
        final int[] result = new int[n];
        System.arraycopy(kept, 0, result, 0, n);
        return result;
    }
}
