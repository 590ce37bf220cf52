/*
 * Stand-in for the ADE timetabling server (see StandInServer): a project's members on costs, time frames, lunch time and logs.
 */
package com.zalmelin.standin;

import com.zalmelin.info.InfoCosts;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.AccessLevel;
import com.zalmelin.struct.Field;

import java.util.Date;

/**
 * The members of Project on costs, standard time frames, lunch time and logs.
 */
final class FrameProject {
    private final ProjectStore project;

    FrameProject(final ProjectStore project) {
        this.project = project;
    }

    // ---- costs ----------------------------------------------------------------------------------

    public InfoCosts getCostsInfo() {
        synchronized (project) {
            return project.data.costs.info();
        }
    }

    /**
     * @return the field of the cost or characteristic of this name, or null
     */
    public Field getFieldByName(final String name) {
        synchronized (project) {
            return project.data.costs.field(name);
        }
    }

    // ---- logs -----------------------------------------------------------------------------------

    /**
     * @return for a resource named in a log: [0] 0 if it is gone, 2 if the user may not see it, 1 otherwise;
     *         [1] its oid to link to, or -1
     */
    public int[] checkLoggedResource(final Identifier id, final int resource, final Date day) {
        synchronized (project) {
            final Resource item = project.data.item(resource, Resource.class);
            if (null == item) {
                return new int[] {0, -1};
            }
            if (!Rights.can(project.getServer(), id, item, AccessLevel.READ)) {
                return new int[] {2, -1};
            }
            return new int[] {1, resource};
        }
    }
}
