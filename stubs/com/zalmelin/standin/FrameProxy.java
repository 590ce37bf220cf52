/*
 * Stand-in for the ADE timetabling server (see StandInServer): what a connection asks of costs, time frames and dates.
 */
package com.zalmelin.standin;

import com.zalmelin.info.InfoCost;
import com.zalmelin.server.Identifier;
import com.zalmelin.server.Permission;
import com.zalmelin.struct.AdeDate;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.selection.SelectionGrid;

import java.util.ArrayList;
import java.util.Date;

/**
 * The members of RMIProxy on costs, characteristics, time frames, dates and the global log, for one connection.
 */
final class FrameProxy {
    private final Session session;

    FrameProxy(final Session session) {
        this.session = session;
    }

    // ---- costs and characteristics --------------------------------------------------------------

    public InfoCost[] getAllCosts() {
        return costs(null);
    }

    public InfoCost[] getCosts() {
        return costs(Boolean.TRUE);
    }

    public InfoCost[] getCaracteristics() {
        return costs(Boolean.FALSE);
    }

    private InfoCost[] costs(final Boolean costs) {
        final ProjectStore project = session.project();
        synchronized (project) {
            return project.data.costs.list(costs);
        }
    }

    public Field[] getCharacteristicsFields() {
        final ProjectStore project = session.project();
        synchronized (project) {
            return project.data.costs.fields(false);
        }
    }

    /**
     * Applies the changes of the costs panel, with the permission to edit the costs.
     */
    public void updateCosts(final InfoCost[] created, final InfoCost[] deleted, final InfoCost[] modified) {
        final ProjectStore project = session.project();
        project.checkPermission(session.getId(), Permission.PROJECTS_EDIT_COSTS);
        synchronized (project) {
            project.data.costs.update(project.data, created, deleted, modified);
        }
    }

    // ---- time frames ----------------------------------------------------------------------------

    private boolean canEditGrids() {
        return session.project().hasAccess(session.getId(), Permission.PROJECTS_EDIT_GRID);
    }

    public SelectionGrid getStandardTFSelectionGrid(final int[] ids) {
        final boolean canEdit = canEditGrids();
        final ProjectStore project = session.project();
        synchronized (project) {
            return project.data.frames.standardSelection(ids, canEdit);
        }
    }

    public SelectionGrid getStandardLTSelectionGrid() {
        final boolean canEdit = canEditGrids();
        final ProjectStore project = session.project();
        synchronized (project) {
            return project.data.frames.selection(project.data, new int[] {Frames.PROJECT}, true, canEdit);
        }
    }

    public SelectionGrid getCategoryTFSelectionGrid(final int category) {
        return updateSelectionGridWithCategorieTimeFrames(null, new int[] {category});
    }

    /**
     * @return the time frames of the categories, as the client edits them together
     */
    public SelectionGrid updateSelectionGridWithCategorieTimeFrames(final SelectionGrid grid, final int[] categories) {
        final boolean canEdit = canEditGrids();
        final int[] keys = new int[categories.length];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = Frames.category(categories[i]);
        }
        final ProjectStore project = session.project();
        synchronized (project) {
            return project.data.frames.selection(project.data, keys, false, canEdit);
        }
    }

    /**
     * Makes a standard grid of the time frame of each resource or activity, named after it.
     */
    public void importGridsByOids(final int[] oids) {
        final ProjectStore project = session.project();
        project.checkPermission(session.getId(), Permission.PROJECTS_CREATE_TIMEFRAME);
        synchronized (project) {
            final Frames frames = project.data.frames;
            for (final int oid : oids) {
                final Item item = project.data.item(oid);
                if (!(item instanceof Resource || item instanceof Activity)) {
                    throw new IllegalArgumentException("No resource or activity " + oid);
                }
                String name = item.name();
                for (int n = 2; contains(frames, name); n++) {
                    name = item.name() + " (" + n + ")";
                }
                frames.add(name, Frames.copy(frames.levels(project.data, oid)));
            }
        }
    }

    private static boolean contains(final Frames frames, final String name) {
        for (final com.zalmelin.struct.timeframes.StdTimeFrameInfo info : frames.infos()) {
            if (info.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    // ---- dates ----------------------------------------------------------------------------------

    /**
     * @return the time (UTC) at which the slot of the day of the week starts
     */
    public Date getDate(final AdeDate date) {
        return new Date(new CalendarStore(session.project()).getUTCDate(date.getWeek(), date.getDay(), date
                .getHour()));
    }

    /**
     * @param first the first slot of the day of the date, else its last one
     * @return the week and day of the project of the date (the closest one when it is out of the calendar)
     */
    public AdeDate getDate(final Date date, final boolean first) {
        final ProjectStore project = session.project();
        synchronized (project) {
            final AdeDate day = new CalendarStore(project).getClosestWeekAndDay(date.getTime());
            return new AdeDate(day.getWeek(), day.getDay(), first ? 0 : Frames.daySize(project.data.calendar) - 1);
        }
    }

    // ---- logs -----------------------------------------------------------------------------------

    /**
     * @return the global log of the project: its last max entries, newest first
     */
    public ArrayList getLogs(final Identifier id, final int max) {
        final ProjectStore project = session.project();
        synchronized (project) {
            return project.data.logs.all(max);
        }
    }
}
