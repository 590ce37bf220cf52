/*
 * Stand-in for the ADE timetabling server (see StandInServer): a project's members on costs, time frames, lunch time and logs.
 */
package com.zalmelin.standin;

import com.zalmelin.info.InfoCosts;
import com.zalmelin.javaengine.InfoConflictGroup;
import com.zalmelin.server.Identifier;
import com.zalmelin.server.Permission;
import com.zalmelin.struct.AccessLevel;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.timeframes.FrameValues;
import com.zalmelin.struct.timeframes.StdTimeFramesManager;
import com.zalmelin.triggers.AdeAction;

import java.util.Date;

/**
 * The members of Project on costs, standard time frames, lunch time and logs.
 */
final class FrameProject {
    private final ProjectStore project;

    private final StdFrames standards;

    FrameProject(final ProjectStore project) {
        this.project = project;
        standards = new StdFrames(project);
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

    // ---- time frames ----------------------------------------------------------------------------

    public StdTimeFramesManager getStdTimeFramesManager() {
        return Remotes.export(standards, StdTimeFramesManager.class);
    }

    /**
     * @return the standard grid each category uses
     */
    public int[] getCategoryTimeFrame(final int[] categories) {
        synchronized (project) {
            final int[] ids = new int[categories.length];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = project.data.frames.use(project.data, Frames.category(categories[i]));
            }
            return ids;
        }
    }

    /**
     * Gives a category a standard grid.
     *
     * @return the placed events of its resources now out of their time frames
     */
    public InfoConflictGroup setCategoryTimeFrame(final Identifier id, final int category, final int timeFrame) {
        project.checkPermission(id, Permission.PROJECTS_EDIT_GRID);
        synchronized (project) {
            final ProjectData data = project.data;
            data.frames.setUse(data, Frames.category(category), timeFrame);
            data.logs.add(id.getUserName(), AdeAction.CATEGORY_TIME_FRAME, Frames.category(category), String.valueOf(
                    category), null);
            return data.frames.conflicts(data, key -> data.frames.uses(data, key, timeFrame));
        }
    }

    /**
     * Sets the levels of a standard grid to the values the client edited.
     *
     * @return the placed events now out of the time frame of a resource or activity that uses it
     */
    public InfoConflictGroup setStandardTimeframe(final Identifier id, final int timeFrame, final FrameValues values) {
        project.checkPermission(id, Permission.PROJECTS_EDIT_GRID);
        synchronized (project) {
            final ProjectData data = project.data;
            data.frames.setStandard(new int[] {timeFrame}, values);
            data.logs.add(id.getUserName(), AdeAction.UPDATE_STANDARD_GRID, timeFrame, data.frames.name(timeFrame),
                    null);
            return data.frames.conflicts(data, key -> data.frames.uses(data, key, timeFrame));
        }
    }

    public void setLunchtime(final Identifier id, final FrameValues values) {
        project.checkPermission(id, Permission.PROJECTS_EDIT_GRID);
        synchronized (project) {
            project.data.frames.setLunch(project.data, new int[] {Frames.PROJECT}, values);
        }
    }

    /**
     * @param duration the length of the standard lunch, in slots
     */
    public void setLunchDuration(final Identifier id, final int duration) {
        project.checkPermission(id, Permission.PROJECTS_EDIT_GRID);
        synchronized (project) {
            project.data.frames.setLunchDuration(Frames.PROJECT, duration);
        }
    }

    /**
     * @return the dates (UTC) of the days of the week
     */
    public Date[] getDates(final int week) {
        final CalendarStore calendar = new CalendarStore(project);
        final Date[] dates = new Date[com.zalmelin.struct.WizardTFData.getNbDays()];
        for (int day = 0; day < dates.length; day++) {
            dates[day] = new Date(calendar.getUTCDate(week, day, 0));
        }
        return dates;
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
