/*
 * Stand-in for the ADE timetabling server (see StandInServer): a project's members on searches and exports.
 */
package com.zalmelin.standin;

import com.zalmelin.filters.DFilter;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.filters.FilterCourses;
import com.zalmelin.proxy.ListCourseInfo;
import com.zalmelin.proxy.ListLockableInfo;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.AccessLevel;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.InfoEx;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The members of Project on searches and object information.
 */
final class SearchProject {
    private final ProjectStore project;

    SearchProject(final ProjectStore project) {
        this.project = project;
    }

    /**
     * Runs a search (a saved search, ACTION_SEARCH): the objects of the kind that pass the filters (see Filters) and
     * that the user may see, as a selection of the connection, for the window to select them.
     *
     * @param filter the window's criteria (its entity, sorting); the filters are those of the search
     * @param type   the kind of the objects, as HasFilter.getFilterEntityType gives it: 0 resources, 9 activities,
     *               10 links, 16 users, groups and profiles
     */
    public ListLockableInfo getObjectsWithCondition(final Identifier id, final FilterCourses filter,
            final DFilter[][] filters, final int type) {
        final Session session = project.getServer().session(id);
        if (16 == type) {
            final List found = new ArrayList();
            for (final Directory.Node node : project.getServer().directory().nodes(Directory.Node.class)) {
                if (!node.folder && Filters.matches(project, node, filters)) {
                    found.add(Integer.valueOf(node.oid));
                }
            }
            return project.getServer().directory().found(found);
        }
        synchronized (project) {
            if (0 == type) {
                return EntityList.info(session, visible(id, Filters.select(project, project.data.items(
                        Resource.class), filters)));
            }
            if (9 == type) {
                final CourseList list = new CourseList(session, visible(id, Filters.select(project, project.data
                        .items(Activity.class), filters)));
                return new ListCourseInfo(list.remote(), list.size());
            }
            if (10 == type) {
                return LinkList.info(session, visible(id, Filters.select(project, project.data.items(Link.class),
                        filters)));
            }
            throw new IllegalArgumentException("The server stand-in does not search objects of type " + type);
        }
    }

    /**
     * The values of some fields of objects, for a list exported as an HTML table (HtmlExport): object after object
     * (those the user may see), the value of each field, "" for none. A field id names a standard field, else a
     * cost or characteristic of the project.
     */
    public InfoEx getInfoEx(final Identifier id, final int[] oids, final int[] fieldIds) {
        synchronized (project) {
            final Field[] fields = new Field[fieldIds.length];
            for (int i = 0; i < fields.length; i++) {
                for (final Iterator<Field> it = Field.fields(); it.hasNext() && null == fields[i];) {
                    final Field field = it.next();
                    fields[i] = field.getId() == fieldIds[i] ? field : null;
                }
                fields[i] = null == fields[i] ? project.data.costs.field(fieldIds[i]) : fields[i];
            }
            final List values = new ArrayList();
            for (final int oid : oids) {
                final Item item = project.data.item(oid);
                if (null != item && Rights.can(project.getServer(), id, item, AccessLevel.READ)) {
                    for (final Field field : fields) {
                        final Object value = null == field ? null : Filters.value(project, item, field);
                        values.add(null == value ? "" : value);
                    }
                }
            }
            return new InfoEx(values.toArray());
        }
    }

    /**
     * @return the oids (Integer) of the resources the user bookmarked in the project (ACTION_ADD_BOOKMARKS): the
     *         client property RESOURCE_SELECTION he saved, ","-separated
     */
    static Set bookmarks(final ProjectStore project, final Identifier id) {
        final Object saved = project.getServer().properties().getProperties(id, id.getUserName(), project.getId())
                .get(ClientProperty.RESOURCE_SELECTION.getName());
        final Set oids = new HashSet();
        for (final String each : String.valueOf(null == saved ? "" : saved).split(",")) {
            try {
                oids.add(Integer.valueOf(each.trim()));
            }
            catch (NumberFormatException e) {
                // an empty list, or no oid
            }
        }
        return oids;
    }

    /**
     * @return the oids of the objects the user may see
     */
    private int[] visible(final Identifier id, final List<? extends Item> items) {
        final int[] oids = new int[items.size()];
        int n = 0;
        for (final Item item : items) {
            if (Rights.can(project.getServer(), id, item, AccessLevel.READ)) {
                oids[n++] = item.oid;
            }
        }
        final int[] result = new int[n];
        System.arraycopy(oids, 0, result, 0, n);
        return result;
    }
}
