/*
 * Stand-in for the ADE timetabling server (see StandInServer): a project's members on resources.
 */
package com.zalmelin.standin;

import com.zalmelin.cache.RemoteCache;
import com.zalmelin.filters.DFilter;
import com.zalmelin.info.InfoCounters;
import com.zalmelin.server.Identifier;
import com.zalmelin.server.Permission;
import com.zalmelin.struct.Action;
import com.zalmelin.struct.EntityNode;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.Lockable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

/**
 * The members of Project on resources and categories.
 */
final class ResourceProject {
    private final ProjectStore project;
    private final ValueCache cache;

    ResourceProject(final ProjectStore project) {
        this.project = project;
        this.cache = new ValueCache(project);
    }

    public RemoteCache getCache(final Identifier id) {
        return Remotes.export(cache, RemoteCache.class);
    }

    /**
     * @return the remote objects of these oids: a resource's Entity, an activity's Course, a folder's CourseFolder,
     *         an event's EtEvent; null for an oid of no such object
     */
    public Lockable[] getObjects(final int[] oids) {
        synchronized (project) {
            final Lockable[] objects = new Lockable[oids.length];
            for (int i = 0; i < oids.length; i++) {
                final Item item = project.data.item(oids[i]);
                if (item instanceof Resource) {
                    objects[i] = EntityView.of(project, oids[i]);
                }
                else if (item instanceof Activity) {
                    objects[i] = CourseView.remote(project, oids[i]);
                }
                else if (item instanceof Folder) {
                    objects[i] = FolderView.remote(project, oids[i]);
                }
                else if (item instanceof Event) {
                    objects[i] = EventView.remote(project, oids[i]);
                }
            }
            return objects;
        }
    }

    /**
     * @return the periods the counters of the resources count over
     */
    public InfoCounters getCountersInfo() {
        return new InfoCounters(new String[] {Field.COUNTER_DAY.getName(), Field.COUNTER_WEEK.getName(),
                Field.COUNTER_MONTH.getName(), Field.COUNTER_YEAR.getName()});
    }

    public boolean hasPermissionToCreateCategories(final Identifier id, final int types) {
        return project.hasAccess(id, Permission.PROJECTS_CREATE_RESOURCE);
    }

    /**
     * @param kind 4 for the types of the resources, 9 for those of the activities
     * @return the types the objects of this kind were given, each once
     */
    public String[] getAllTypes(final int kind) {
        synchronized (project) {
            final Field field = 9 == kind ? Field.TYPE_ACTIVITY : Field.TYPE_RESOURCE;
            final TreeSet types = new TreeSet();
            for (final Object each : project.data.items.values()) {
                final Object type = ((Item) each).get(field);
                if (null != type && 0 != type.toString().length()) {
                    types.add(type.toString());
                }
            }
            return (String[]) types.toArray(new String[types.size()]);
        }
    }

    /**
     * @param filter        the action the user must be allowed on a resource to see it
     * @param showNoAccess  show the others too, marked special
     * @param filters       the global filters of resources: the others are left out (see Filters)
     * @param bookmarksOnly only the resources the user marked (SearchProject.bookmarks)
     */
    public EntityNode getTreeStucture(final Identifier id, final int category, final Action filter,
            final boolean showNoAccess, final Field sortField, final boolean ascending, final DFilter[][] filters,
            final boolean bookmarksOnly) {
        final java.util.Set marked = bookmarksOnly ? SearchProject.bookmarks(project, id) : null;
        synchronized (project) {
            return node(id, -1, category, filter, showNoAccess, sortField, ascending, filters, marked);
        }
    }

    private EntityNode node(final Identifier id, final int oid, final int category, final Action filter,
            final boolean showNoAccess, final Field sortField, final boolean ascending, final DFilter[][] filters,
            final java.util.Set marked) {
        final List<Resource> children = new ArrayList<Resource>();
        for (final Resource each : project.data.items(Resource.class)) {
            if (each.father == oid && each.category == category) {
                children.add(each);
            }
        }
        sort(children, null == sortField ? Field.NAME : sortField, ascending);
        final List<EntityNode> nodes = new ArrayList<EntityNode>();
        for (final Resource child : children) {
            final boolean allowed = Rights.can(project.getServer(), id, child, EntityView.needed(filter));
            final EntityNode node = child.group ? node(id, child.oid, category, filter, showNoAccess, sortField,
                    ascending, filters, marked) : null;
            final List<EntityNode> grandChildren = new ArrayList<EntityNode>();
            if (null != node) {
                for (final java.util.Iterator it = node.children(); it.hasNext();) {
                    grandChildren.add((EntityNode) it.next());
                }
            }
            final boolean kept = Filters.matches(project, child, filters)
                    && (null == marked || marked.contains(Integer.valueOf(child.oid)));
            if ((allowed || showNoAccess) && kept || !grandChildren.isEmpty()) {
                nodes.add(new EntityNode(child.oid, child.group, !allowed, grandChildren));
            }
        }
        return new EntityNode(oid, true, false, nodes);
    }

    private void sort(final List<Resource> resources, final Field field, final boolean ascending) {
        Collections.sort(resources, new Comparator<Resource>() {
            public int compare(final Resource one, final Resource other) {
                final Object a = one.value(field, one.get(field), project.data);
                final Object b = other.value(field, other.get(field), project.data);
                int order;
                if (a instanceof Comparable && null != b && a.getClass() == b.getClass()) {
                    order = ((Comparable) a).compareTo(b);
                }
                else {
                    order = String.valueOf(null == a ? "" : a).compareToIgnoreCase(String.valueOf(null == b ? "" : b));
                }
                if (0 == order) {
                    order = one.name().compareToIgnoreCase(other.name());
                }
                return ascending ? order : -order;
            }
        });
    }
}
