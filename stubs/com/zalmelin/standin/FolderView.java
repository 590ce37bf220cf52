/*
 * Stand-in for the ADE timetabling server (see StandInServer): the remote CourseFolder of an activity folder.
 */
package com.zalmelin.standin;

import com.zalmelin.errors.AdeError;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.Course;
import com.zalmelin.struct.CourseFolder;
import com.zalmelin.struct.Field;
import com.zalmelin.triggers.AdeAction;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of activities, looked up by its oid in the project's data on each call.
 */
public final class FolderView {
    private final ProjectStore project;
    private final int oid;

    FolderView(final ProjectStore project, final int oid) {
        this.project = project;
        this.oid = oid;
    }

    static CourseFolder remote(final ProjectStore project, final int oid) {
        return project.remote(oid, CourseFolder.class, () -> new FolderView(project, oid));
    }

    private Folder folder() {
        final Folder folder = project.data.item(oid, Folder.class);
        if (null == folder) {
            throw new AdeError("MsgObjectDeleted", "The folder " + oid + " does not exist any more");
        }
        return folder;
    }

    private Folder writable(final Identifier id) {
        final Folder folder = folder();
        Courses.check(project, id, folder);
        return folder;
    }

    public int getOid() {
        return oid;
    }

    public String getName() {
        synchronized (project) {
            return folder().name();
        }
    }

    public void setName(final Identifier id, final String name) {
        synchronized (project) {
            writable(id).set(Field.NAME, name);
        }
    }

    public String getCode() {
        synchronized (project) {
            final Object code = folder().get(Field.CODE_ACTIVITY);
            return null == code ? "" : code.toString();
        }
    }

    public void setCode(final Identifier id, final String code) {
        synchronized (project) {
            writable(id).set(Field.CODE_ACTIVITY, code);
        }
    }

    public int getWeight() {
        synchronized (project) {
            final Object weight = folder().get(Field.WEIGHT);
            return null == weight ? 0 : ((Integer) weight).intValue();
        }
    }

    public void setWeight(final Identifier id, final int weight) {
        synchronized (project) {
            writable(id).set(Field.WEIGHT, Integer.valueOf(weight));
        }
    }

    public void setOwner(final Identifier id, final int owner) {
        synchronized (project) {
            Courses.setRights(project, id, folder(), Field.OWNER, owner);
        }
    }

    public void setProfile(final Identifier id, final int profile) {
        synchronized (project) {
            Courses.setRights(project, id, folder(), Field.PROFILE, profile);
        }
    }

    /**
     * Moves the activities and folders of these oids into this folder; a folder does not go into itself or one of
     * its sub-folders.
     */
    public void setFather(final Identifier id, final int[] oids) {
        synchronized (project) {
            final ProjectData data = project.data;
            writable(id);
            for (final int each : oids) {
                final Item item = data.item(each);
                if (item instanceof Activity) {
                    Courses.check(project, id, item);
                    ((Activity) item).folder = oid;
                    data.logs.add(id.getUserName(), AdeAction.MOVE_ACTIVITIES, item, null);
                }
                else if (item instanceof Folder && each != data.rootFolder) {
                    Courses.check(project, id, item);
                    if (Courses.isInFolder(data, oid, each)) {
                        throw new AdeError("MsgMoveFolderIntoItself", "A folder cannot go into itself");
                    }
                    ((Folder) item).father = oid;
                }
            }
        }
    }

    public List getPathToRoot() {
        synchronized (project) {
            final List path = new ArrayList();
            for (final Object each : Courses.folderPath(project.data, folder().oid)) {
                path.add(remote(project, ((Integer) each).intValue()));
            }
            return path;
        }
    }

    public Course createActivity(final Identifier id) {
        synchronized (project) {
            return CourseProxy.create(project, id, folder().oid);
        }
    }

    public CourseFolder createChild(final Identifier id, final String name) {
        synchronized (project) {
            final Folder folder = writable(id);
            return remote(project, Courses.createFolder(project,
                    project.getServer().user(id.getUserName()), folder.oid, name).oid);
        }
    }
}
