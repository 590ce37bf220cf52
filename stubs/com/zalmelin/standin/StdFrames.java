/*
 * Stand-in for the ADE timetabling server (see StandInServer): the StdTimeFramesManager of a project.
 */
package com.zalmelin.standin;

import com.zalmelin.server.Identifier;
import com.zalmelin.server.Permission;
import com.zalmelin.struct.timeframes.StdTimeFrameInfo;

/**
 * The standard grids of a project (Frames), as the grids panel manages them.
 */
final class StdFrames {
    private final ProjectStore project;

    StdFrames(final ProjectStore project) {
        this.project = project;
    }

    private Frames frames() {
        return project.data.frames;
    }

    public StdTimeFrameInfo[] getAllStdTimeFrameInfo() {
        synchronized (project) {
            return frames().infos();
        }
    }

    public int getFirstDefaultTFId() {
        return Frames.DEFAULT;
    }

    public String getNameById(final int id) {
        synchronized (project) {
            return frames().name(id);
        }
    }

    public boolean isStandard(final int id) {
        synchronized (project) {
            return frames().isStandard(id);
        }
    }

    public int create(final Identifier identifier, final String name) {
        project.checkPermission(identifier, Permission.PROJECTS_CREATE_TIMEFRAME);
        synchronized (project) {
            return frames().create(project.data.calendar, name);
        }
    }

    public int copy(final Identifier identifier, final int id, final String name) {
        project.checkPermission(identifier, Permission.PROJECTS_CREATE_TIMEFRAME);
        synchronized (project) {
            return frames().copy(id, name);
        }
    }

    /**
     * Renames a grid; no name (the question cancelled) leaves it as it is.
     */
    public void rename(final Identifier identifier, final int id, final String name) {
        project.checkPermission(identifier, Permission.PROJECTS_EDIT_GRID);
        synchronized (project) {
            if (null != name) {
                frames().rename(id, name);
            }
        }
    }

    /**
     * @return for each id, whether the grid was removed: the project's own one and the ones in use stay
     */
    public boolean[] remove(final Identifier identifier, final int[] ids) {
        project.checkPermission(identifier, Permission.PROJECTS_EDIT_GRID);
        synchronized (project) {
            final boolean[] removed = new boolean[ids.length];
            for (int i = 0; i < ids.length; i++) {
                removed[i] = frames().remove(ids[i]);
            }
            return removed;
        }
    }
}
