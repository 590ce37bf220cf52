/*
 * Stand-in for the ADE timetabling server (see StandInServer): a project's members on costs, time frames, lunch time and logs.
 */
package com.zalmelin.standin;

import com.zalmelin.info.InfoCosts;
import com.zalmelin.javaengine.InfoConflictGroup;
import com.zalmelin.log.LogMode;
import com.zalmelin.server.Identifier;
import com.zalmelin.server.Permission;
import com.zalmelin.struct.AccessLevel;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.timeframes.FrameValues;
import com.zalmelin.struct.timeframes.StdTimeFramesManager;
import com.zalmelin.triggers.AdeAction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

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

    // ---- debugging (the DEBUG menu) -------------------------------------------------------------

    private void log(final String line) {
        project.getServer().log(LogMode.INFO, line);
    }

    /**
     * Writes to the server's log, for each resource placed events use, the slots they use it, by week.
     */
    public void dumpCounters() {
        final List lines = new ArrayList();
        synchronized (project) {
            final ProjectData data = project.data;
            final int week = com.zalmelin.struct.WizardTFData.getNbDays() * Frames.daySize(data.calendar);
            for (final Resource resource : data.items(Resource.class)) {
                final Map weeks = new TreeMap();
                int total = 0;
                for (final Event event : data.items(Event.class)) {
                    if (event.isPlaced() && CalendarStore.contains(event.resources, resource.oid)) {
                        final Integer key = Integer.valueOf(event.slot / week + 1);
                        final Integer slots = (Integer) weeks.get(key);
                        weeks.put(key, Integer.valueOf((null == slots ? 0 : slots.intValue()) + event.duration));
                        total += event.duration;
                    }
                }
                lines.add("Counters: " + resource.name() + ": " + total + " slots " + weeks);
            }
            lines.add(0, "Counters of " + data.name + ": " + lines.size() + " resource(s)");
        }
        for (final Object line : lines) {
            log((String) line);
        }
    }

    /**
     * Checks each event: its activity, and once placed, its slots in the calendar and its resources in the project.
     *
     * @param repair unplace an event out of the calendar, and drop the resources that are gone
     * @param verbose write each fault to the server's log, not only their number
     */
    public void verifyAllEvents(final boolean repair, final boolean verbose) {
        final List faults = new ArrayList();
        synchronized (project) {
            final ProjectData data = project.data;
            final int end = data.calendar.getWeekNames().length * com.zalmelin.struct.WizardTFData.getNbDays()
                    * Frames.daySize(data.calendar);
            for (final Event event : data.items(Event.class)) {
                if (null == data.item(event.activity, Activity.class)) {
                    faults.add("event " + event.oid + ": no activity " + event.activity);
                }
                if (event.isPlaced() && (event.slot + event.duration > end || event.duration < 1)) {
                    faults.add("event " + event.oid + ": slots " + event.slot + "+" + event.duration
                            + " out of the calendar");
                    if (repair) {
                        event.slot = -1;
                    }
                }
                final List kept = new ArrayList();
                for (final int oid : event.resources) {
                    if (null == data.item(oid, Resource.class)) {
                        faults.add("event " + event.oid + ": no resource " + oid);
                    } else {
                        kept.add(Integer.valueOf(oid));
                    }
                }
                if (repair && kept.size() != event.resources.length) {
                    event.resources = ResourceProxy.toArray(kept);
                }
            }
        }
        report("Events", faults, verbose);
    }

    /**
     * Checks that every object names only objects of the project: the folders of activities and of folders, the
     * events of the activities (both ways), the groups of resources, the activities of links.
     */
    public void testIntegrity() {
        final List faults = new ArrayList();
        synchronized (project) {
            final ProjectData data = project.data;
            for (final Activity activity : data.items(Activity.class)) {
                if (null == data.item(activity.folder, Folder.class)) {
                    faults.add("activity " + activity.oid + ": no folder " + activity.folder);
                }
                for (final Object oid : activity.events) {
                    final Event event = data.item(((Integer) oid).intValue(), Event.class);
                    if (null == event || event.activity != activity.oid) {
                        faults.add("activity " + activity.oid + ": event " + oid + " not its own");
                    }
                }
            }
            for (final Event event : data.items(Event.class)) {
                final Activity activity = data.item(event.activity, Activity.class);
                if (null != activity && !activity.events.contains(Integer.valueOf(event.oid))) {
                    faults.add("event " + event.oid + ": not among the events of " + activity.oid);
                }
            }
            for (final Folder folder : data.items(Folder.class)) {
                if (-1 != folder.father && null == data.item(folder.father, Folder.class)) {
                    faults.add("folder " + folder.oid + ": no folder " + folder.father);
                }
            }
            for (final Resource resource : data.items(Resource.class)) {
                if (-1 != resource.father && null == data.item(resource.father, Resource.class)) {
                    faults.add("resource " + resource.oid + ": no group " + resource.father);
                }
            }
            for (final Link link : data.items(Link.class)) {
                for (final int oid : link.activities) {
                    if (null == data.item(oid, Activity.class)) {
                        faults.add("link " + link.oid + ": no activity " + oid);
                    }
                }
            }
        }
        report("Integrity", faults, true);
    }

    private void report(final String check, final List faults, final boolean verbose) {
        if (verbose) {
            for (final Object fault : faults) {
                log(check + ": " + fault);
            }
        }
        log(check + " of " + project.getName() + ": " + faults.size() + " fault(s)");
    }
}
