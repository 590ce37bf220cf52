/*
 * Stand-in for the ADE timetabling server (see StandInServer): a project's members on activities and their folders.
 */
package com.zalmelin.standin;

import com.zalmelin.struct.CourseFolder;

/**
 * The members of Project on activities and activity folders.
 */
final class CourseProject {
    private final ProjectStore project;

    CourseProject(final ProjectStore project) {
        this.project = project;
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
}
