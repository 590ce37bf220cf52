/*
 * Stand-in for the ADE timetabling server (see StandInServer): what a connection asks of resources.
 */
package com.zalmelin.standin;

import com.zalmelin.errors.AdeError;
import com.zalmelin.info.InfoCost;
import com.zalmelin.info.InfoSite;
import com.zalmelin.proxy.ListEntityInfo;
import com.zalmelin.server.Permission;
import com.zalmelin.struct.AccessLevel;
import com.zalmelin.struct.Entity;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.Period;
import com.zalmelin.struct.ValueAndPeriods;
import com.zalmelin.struct.selection.SelectionEntities;
import com.zalmelin.struct.selection.SelectionEntitiesCosts;
import com.zalmelin.struct.selection.SelectionEntitiesCounters;
import com.zalmelin.struct.selection.SelectionEntitiesCountersMoving;
import com.zalmelin.struct.selection.SelectionEntitiesSet;
import com.zalmelin.struct.selection.SelectionEntitiesSites;
import com.zalmelin.triggers.AdeAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * The members of RMIProxy on resources, for one connection.
 */
final class ResourceProxy {
    /** the fields of a resource its writers may edit */
    private static final Field[] EDIT_FIELDS = {Field.NAME, Field.CODE_RESOURCE, Field.TYPE_RESOURCE, Field.EMAIL,
            Field.URL_RESOURCE, Field.INFO_RESOURCE, Field.JOBCATEGORY, Field.MANAGER, Field.ADDRESS1, Field.ADDRESS2,
            Field.ZIPCODE, Field.CITY, Field.STATE, Field.COUNTRY, Field.TIMEZONE_RESOURCE, Field.TELEPHONE, Field.FAX,
            Field.CODEX_RESOURCE, Field.CODEY_RESOURCE, Field.CODEZ_RESOURCE, Field.CAPACITY, Field.NUMBER,
            Field.QUALITY, Field.DISTRIBUTION, Field.CONSUMER, Field.COLOR, Field.SCHEDULE_SETMEMBERS,
            Field.USE_COUNTERS, Field.USE_COUNTERSMOVING, Field.COUNTER_DAY, Field.COUNTER_WEEK, Field.COUNTER_MONTH,
            Field.COUNTER_YEAR, Field.COUNTERMOVING_DAY, Field.COUNTERMOVING_WEEK, Field.COUNTERMOVING_MONTH,
            Field.COUNTERMOVING_YEAR, Field.TF, Field.LT, Field.PROFILE, Field.OWNER};

    private final Session session;

    ResourceProxy(final Session session) {
        this.session = session;
    }

    private void check(final Item item, final AccessLevel level) {
        Rights.check(session.getStandIn(), session.getId(), item, level);
    }

    /**
     * Creates a resource, or a group, in the group (or next to the resource) given, else at the top of the category.
     */
    public Entity createResource(final int type, final Entity father, final boolean folder) {
        final ProjectStore project = session.project();
        synchronized (project) {
            project.checkPermission(session.getId(), Permission.PROJECTS_CREATE_RESOURCE);
            Resource group = project.data.item(EntityView.oid(father), Resource.class);
            if (null != group && !group.group) {
                group = project.data.item(group.father, Resource.class);
            }
            if (type < 1 || type > 8 || (null != group && group.category != type)) {
                throw new AdeError("MsgCategoryInvalid", String.valueOf(type));
            }
            if (null != group) {
                check(group, AccessLevel.RW);
            }
            final Resource resource = new Resource(project.data.newOid(), session.getUser().getOid(), type, folder);
            resource.father = null == group ? -1 : group.oid;
            resource.profile = session.getStandIn().directory().defaultProfile(resource.owner, type);
            resource.set(Field.NAME, (folder ? "New group " : "New resource ") + resource.oid);
            resource.set(Field.NUMBER, Integer.valueOf(1));
            resource.set(Field.CAPACITY, Integer.valueOf(1));
            resource.set(Field.QUALITY, Integer.valueOf(100));
            resource.set(Field.DISTRIBUTION, Integer.valueOf(100));
            project.data.add(resource);
            project.data.logs.add(session.getId().getUserName(), AdeAction.CREATE_RESOURCE, resource, null);
            return EntityView.of(project, resource.oid);
        }
    }

    /**
     * @return the fields of the resources (the columns, the conditions of filters and searches): the standard ones,
     *         then the costs and characteristics of the project
     */
    public Field[] getEntityFields() {
        final ProjectStore project = session.project();
        synchronized (project) {
            final List fields = new ArrayList(java.util.Arrays.asList(Field.ID, Field.CATEGORY, Field.PATH,
                    Field.IS_STUDENT, Field.IS_TEACHER, Field.IS_CLASSROOM, Field.IS_RESOURCE, Field.IS_CATEGORY5,
                    Field.IS_CATEGORY6, Field.IS_CATEGORY7, Field.IS_CATEGORY8));
            fields.addAll(java.util.Arrays.asList(EDIT_FIELDS));
            fields.addAll(java.util.Arrays.asList(project.data.costs.fields(true)));
            fields.addAll(java.util.Arrays.asList(project.data.costs.fields(false)));
            return (Field[]) fields.toArray(new Field[fields.size()]);
        }
    }

    public ListEntityInfo getEntities(final int[] oids) {
        final ProjectStore project = session.project();
        synchronized (project) {
            final List kept = new ArrayList();
            for (final int oid : oids) {
                if (null != project.data.item(oid, Resource.class)) {
                    kept.add(Integer.valueOf(oid));
                }
            }
            return EntityList.info(session, toArray(kept));
        }
    }

    public SelectionEntities getSelectionEntities(final int[] oids, final boolean constraints, final boolean sites,
            final boolean counters, final boolean countersMoving, final boolean scheduleMembers,
            final boolean scheduleMemberships) {
        return getSelectionEntities(oids, constraints, sites, counters, countersMoving, scheduleMembers,
                scheduleMemberships, false);
    }

    /**
     * What the selected resources have in common (the negative oids, -category, stand for the roots of categories),
     * and what the user may do on them.
     *
     * @param wideSecurity the user must own them to change their rights
     * @return null for no selection
     */
    public SelectionEntities getSelectionEntities(final int[] oids, final boolean constraints, final boolean sites,
            final boolean counters, final boolean countersMoving, final boolean scheduleMembers,
            final boolean scheduleMemberships, final boolean wideSecurity) {
        final ProjectStore project = session.project();
        synchronized (project) {
            final List kept = new ArrayList();
            boolean category = false;
            for (final int oid : oids) {
                if (oid < 0) {
                    category = true;
                }
                else if (null != project.data.item(oid, Resource.class)) {
                    kept.add(Integer.valueOf(oid));
                }
            }
            if (kept.isEmpty() && !category) {
                return null;
            }
            final EntityList list = new EntityList(session, toArray(kept));
            final List<Resource> resources = list.resources();
            boolean group = false;
            boolean virtual = !resources.isEmpty();
            boolean edit = true;
            boolean wide = true;
            for (final Resource resource : resources) {
                group |= resource.group;
                virtual &= resource.sites.contains(Integer.valueOf(0));
                edit &= Rights.can(session.getStandIn(), session.getId(), resource, AccessLevel.RW);
                wide &= !wideSecurity || session.getUser().isRoot() || resource.owner == session.getUser().getOid();
            }
            for (final Resource each : list.leavesAndGroups()) {
                wide &= Rights.can(session.getStandIn(), session.getId(), each, AccessLevel.RW);
            }
            final Common c = new Common(resources);
            return new SelectionEntities(new ListEntityInfo(Remotes.export(list,
                    com.zalmelin.proxy.ListEntity.class), resources.size()), group, virtual, wide, edit,
                    project.hasAccess(session.getId(), Permission.PROJECTS_CREATE_RESOURCE), edit ? EDIT_FIELDS
                            : new Field[0], c.text(Field.NAME), c.italic, c.text(Field.CODE_RESOURCE), c.italic,
                    c.text(Field.TYPE_RESOURCE), c.italic, c.text(Field.EMAIL), c.italic, c.text(Field.URL_RESOURCE),
                    c.italic, c.text(Field.INFO_RESOURCE), c.italic, c.text(Field.JOBCATEGORY), c.italic,
                    c.text(Field.MANAGER), c.italic, c.text(Field.ADDRESS1), c.italic, c.text(Field.ADDRESS2), c.italic,
                    c.text(Field.ZIPCODE), c.italic, c.text(Field.CITY), c.italic, c.text(Field.STATE), c.italic,
                    c.text(Field.COUNTRY), c.italic, c.text(Field.TIMEZONE_RESOURCE), c.italic,
                    c.text(Field.TELEPHONE), c.italic, c.text(Field.FAX), c.italic, c.text(Field.CODEX_RESOURCE),
                    c.italic, c.text(Field.CODEY_RESOURCE), c.italic, c.text(Field.CODEZ_RESOURCE), c.italic,
                    c.number(Field.CAPACITY), c.italic, c.number(Field.NUMBER), c.italic, c.number(Field.QUALITY),
                    c.italic, c.number(Field.DISTRIBUTION), c.italic, c.flag(Field.CONSUMER), c.italic,
                    c.flag(Field.SCHEDULE_SETMEMBERS), c.italic, c.flag(Field.USE_COUNTERS), c.italic,
                    c.flag(Field.USE_COUNTERSMOVING), c.italic, sets(project.data, resources, scheduleMembers,
                            scheduleMemberships, false), sets(project.data, resources, scheduleMembers, false, true),
                    costs(project.data, resources, constraints, true), costs(project.data, resources, constraints,
                            false),
                    counters ? counters(project.data, resources, c) : new SelectionEntitiesCounters[0],
                    countersMoving ? moves(project.data, resources, c) : new SelectionEntitiesCountersMoving[0],
                    sites ? sites(project.data, resources) : new SelectionEntitiesSites[0]);
        }
    }

    /**
     * @param members     the members of the selected sets
     * @param memberships else the sets that hold the selected resources
     * @param all         the members at any depth
     * @return the sets (or members), their quantities and their bounds (1 to a member's number); italic when not
     *         all the selected resources have it, or not with the same quantity
     */
    private static SelectionEntitiesSet[] sets(final ProjectData data, final List<Resource> resources,
            final boolean members, final boolean memberships, final boolean all) {
        final Map quantities = new LinkedHashMap();
        final Map counts = new HashMap();
        final Map same = new HashMap();
        for (final Resource resource : resources) {
            final Map each = new LinkedHashMap();
            if (members) {
                for (final Resource member : all ? resource.allMembers(data) : members(data, resource)) {
                    Integer quantity = (Integer) resource.members.get(Integer.valueOf(member.oid));
                    for (final Resource set : resource.allMembers(data)) {
                        if (null == quantity) {
                            quantity = (Integer) set.members.get(Integer.valueOf(member.oid));
                        }
                    }
                    each.put(Integer.valueOf(member.oid), quantity);
                }
            }
            else if (memberships) {
                for (final Resource set : data.items(Resource.class)) {
                    if (set.members.containsKey(Integer.valueOf(resource.oid))) {
                        each.put(Integer.valueOf(set.oid), set.members.get(Integer.valueOf(resource.oid)));
                    }
                }
            }
            for (final Object key : each.keySet()) {
                final Object first = quantities.get(key);
                if (null == first) {
                    quantities.put(key, each.get(key));
                    same.put(key, Boolean.TRUE);
                }
                else if (!first.equals(each.get(key))) {
                    same.put(key, Boolean.FALSE);
                }
                counts.put(key, Integer.valueOf(1 + (counts.containsKey(key) ? ((Integer) counts.get(key)).intValue()
                        : 0)));
            }
        }
        final List sets = new ArrayList();
        for (final Object key : quantities.keySet()) {
            final Resource set = data.item(((Integer) key).intValue(), Resource.class);
            sets.add(new SelectionEntitiesSet(set.oid, set.oid, set.name(), ((Integer) quantities.get(key))
                    .intValue(), 1, set.number(), ((Integer) counts.get(key)).intValue() != resources.size()
                            || !((Boolean) same.get(key)).booleanValue()));
        }
        return (SelectionEntitiesSet[]) sets.toArray(new SelectionEntitiesSet[sets.size()]);
    }

    /**
     * @param costs the costs (each of the catalogue, 0 when not given), else the characteristics the resources have
     * @return the values of the resources, italic when they differ (or not all have the characteristic)
     */
    private static SelectionEntitiesCosts[] costs(final ProjectData data, final List<Resource> resources,
            final boolean constraints, final boolean costs) {
        final List result = new ArrayList();
        for (final InfoCost cost : constraints ? data.costs.list(Boolean.valueOf(costs)) : new InfoCost[0]) {
            ValueAndPeriods first = null;
            boolean italic = false;
            boolean any = false;
            for (final Resource resource : resources) {
                ValueAndPeriods value = (ValueAndPeriods) resource.costs.get(Integer.valueOf(cost.getId()));
                any |= null != value;
                if (null == value && costs) {
                    value = new ValueAndPeriods();
                    value.setPeriods(java.util.Arrays.asList(new Period[] {new Period()}));
                }
                if (null == first) {
                    first = value;
                }
                italic |= null == value || value.getValue() != first.getValue() || value.getPeriods().size() != first
                        .getPeriods().size();
            }
            if (costs || any) {
                result.add(new SelectionEntitiesCosts(cost.getId(), cost.getName(), first, italic));
            }
        }
        return (SelectionEntitiesCosts[]) result.toArray(new SelectionEntitiesCosts[result.size()]);
    }

    private static List<Resource> members(final ProjectData data, final Resource set) {
        final List<Resource> members = new ArrayList<Resource>();
        for (final Object oid : set.members.keySet()) {
            final Resource member = data.item(((Integer) oid).intValue(), Resource.class);
            if (null != member) {
                members.add(member);
            }
        }
        return members;
    }

    /** the fields of the maximum time of a resource a day, a week, a month and a year */
    private static final Field[] COUNTERS = {Field.COUNTER_DAY, Field.COUNTER_WEEK, Field.COUNTER_MONTH,
            Field.COUNTER_YEAR};

    /** the fields of the most moves of a resource a day, a week, a month and a year */
    private static final Field[] MOVES = {Field.COUNTERMOVING_DAY, Field.COUNTERMOVING_WEEK,
            Field.COUNTERMOVING_MONTH, Field.COUNTERMOVING_YEAR};

    /**
     * @return for each period (day, week, month, year), the most minutes the resources are used in one such
     *         period (the least their maximum may be), and their maximum
     */
    private static SelectionEntitiesCounters[] counters(final ProjectData data, final List<Resource> resources,
            final Common common) {
        final double[] used = most(resources, resource -> resource.usage(data));
        final SelectionEntitiesCounters[] result = new SelectionEntitiesCounters[COUNTERS.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = new SelectionEntitiesCounters(used[i], common.number(COUNTERS[i]), common.italic);
        }
        return result;
    }

    /**
     * @return for each period (day, week, month, year), the most moves the resources make in one such period (the
     *         least their maximum may be), and their maximum
     */
    private static SelectionEntitiesCountersMoving[] moves(final ProjectData data, final List<Resource> resources,
            final Common common) {
        final double[] moves = most(resources, resource -> resource.moves(data));
        final SelectionEntitiesCountersMoving[] result = new SelectionEntitiesCountersMoving[MOVES.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = new SelectionEntitiesCountersMoving((int) moves[i], common.number(MOVES[i]), common.italic);
        }
        return result;
    }

    /**
     * @return for each period, the most of the resources' amounts
     */
    private static double[] most(final List<Resource> resources, final Function<Resource, double[]> amounts) {
        final double[] most = new double[COUNTERS.length];
        for (final Resource resource : resources) {
            final double[] each = amounts.apply(resource);
            for (int i = 0; i < most.length; i++) {
                most[i] = Math.max(most[i], each[i]);
            }
        }
        return most;
    }

    /**
     * @return the sites of the resources (not the virtual one), italic when not all of them have it
     */
    private static SelectionEntitiesSites[] sites(final ProjectData data, final List<Resource> resources) {
        final List sites = new ArrayList();
        for (final Resource resource : resources) {
            for (final Object oid : resource.sites) {
                final Resource site = data.item(((Integer) oid).intValue(), Resource.class);
                if (null != site && !sites.contains(site)) {
                    sites.add(site);
                }
            }
        }
        final SelectionEntitiesSites[] result = new SelectionEntitiesSites[sites.size()];
        for (int i = 0; i < result.length; i++) {
            final Resource site = (Resource) sites.get(i);
            boolean all = true;
            for (final Resource resource : resources) {
                all &= resource.sites.contains(Integer.valueOf(site.oid));
            }
            result[i] = new SelectionEntitiesSites(site.oid, site.name(), !all);
        }
        return result;
    }

    /**
     * @return the sites (the groups at the top of the rooms' tree) but those given
     */
    public InfoSite[] getAllSitesPopup(final SelectionEntitiesSites[] current) {
        final ProjectStore project = session.project();
        synchronized (project) {
            final List sites = new ArrayList();
            for (final Resource site : project.data.items(Resource.class)) {
                boolean shown = site.group && Resource.SITES == site.category && -1 == site.father;
                for (int i = 0; null != current && i < current.length; i++) {
                    shown &= current[i].getId() != site.oid;
                }
                if (shown) {
                    sites.add(new InfoSite(site.oid, site.name()));
                }
            }
            return (InfoSite[]) sites.toArray(new InfoSite[sites.size()]);
        }
    }

    static int[] toArray(final List integers) {
        final int[] values = new int[integers.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = ((Integer) integers.get(i)).intValue();
        }
        return values;
    }

    /**
     * The value of a field the selected resources share, the first one's if they differ (then {@link #italic}).
     */
    private static final class Common {
        private final List<Resource> resources;
        boolean italic;

        Common(final List<Resource> resources) {
            this.resources = resources;
        }

        private Object value(final Field field) {
            italic = false;
            Object first = null;
            for (int i = 0; i < resources.size(); i++) {
                final Object value = resources.get(i).get(field);
                if (0 == i) {
                    first = value;
                }
                else if (null == first ? null != value : !first.equals(value)) {
                    italic = true;
                }
            }
            return first;
        }

        String text(final Field field) {
            final Object value = value(field);
            return null == value ? "" : value.toString();
        }

        int number(final Field field) {
            final Object value = value(field);
            return value instanceof Number ? ((Number) value).intValue() : 0;
        }

        boolean flag(final Field field) {
            final Object value = value(field);
            return Boolean.TRUE.equals(value);
        }
    }
}
