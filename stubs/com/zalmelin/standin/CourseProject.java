/*
 * Stand-in for the ADE timetabling server (see StandInServer): a project's members on activities and their folders.
 */
package com.zalmelin.standin;

import com.zalmelin.cache.RemoteCache;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.CourseFolder;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.Lockable;

import java.util.TreeSet;

/**
 * The members of Project on activities and activity folders, and on the objects of the project as a whole: their
 * remote objects, the values of their fields, the types in use.
 */
final class CourseProject {
    private final ProjectStore project;
    private final FieldCache cache;

    CourseProject(final ProjectStore project) {
        this.project = project;
        this.cache = new FieldCache(project);
    }

    public CourseFolder getFolderByOid(final int oid) {
        synchronized (project) {
            return null == project.data.item(oid, Folder.class) ? null : FolderView.remote(project, oid);
        }
    }

    /**
     * @param path the names of the folders from the root, each after a '/'
     * @return the oid of the folder, or -1
     */
    public int getCourseFolderByPath(final String path) {
        synchronized (project) {
            int folder = project.data.rootFolder;
            for (final String name : path.split("/")) {
                if (0 == name.length()) {
                    continue;
                }
                int found = -1;
                for (final Folder each : project.data.items(Folder.class)) {
                    if (each.father == folder && each.name().equals(name)) {
                        found = each.oid;
                    }
                }
                if (-1 == found) {
                    return -1;
                }
                folder = found;
            }
            return folder;
        }
    }

    /**
     * @return the remote objects of the activities, folders and events of these oids (null for another oid)
     */
    public Lockable[] getObjects(final int[] oids) {
        synchronized (project) {
            final Lockable[] objects = new Lockable[oids.length];
            for (int i = 0; i < oids.length; i++) {
                final Item item = project.data.item(oids[i]);
                if (item instanceof Activity) {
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

    public RemoteCache getCache(final Identifier id) {
        return Remotes.export(cache, RemoteCache.class);
    }

    /**
     * @param kind 9 for the activities, 1 to 8 for the resources of a category
     * @return the types their objects have, each once, sorted
     */
    public String[] getAllTypes(final int kind) {
        synchronized (project) {
            final TreeSet types = new TreeSet();
            for (final Object each : project.data.items.values()) {
                final Object type = 9 == kind && each instanceof Activity ? ((Item) each).get(Field.TYPE_ACTIVITY)
                        : each instanceof Resource && ((Resource) each).category == kind
                                ? ((Item) each).get(Field.TYPE_RESOURCE) : null;
                if (null != type && 0 != type.toString().length()) {
                    for (final String one : type.toString().split("&")) {
                        types.add(one.trim());
                    }
                }
            }
            return (String[]) types.toArray(new String[types.size()]);
        }
    }
}
