/*
 * Stand-in for the ADE timetabling server (see StandInServer): what a connection asks of costs, time frames and dates.
 */
package com.zalmelin.standin;

import com.zalmelin.info.InfoCost;
import com.zalmelin.server.Identifier;
import com.zalmelin.server.Permission;
import com.zalmelin.struct.Field;

import java.util.ArrayList;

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
