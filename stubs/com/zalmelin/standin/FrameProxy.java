/*
 * Stand-in for the ADE timetabling server (see StandInServer): what a connection asks of costs, time frames and dates.
 */
package com.zalmelin.standin;

import com.zalmelin.server.Identifier;

import java.util.ArrayList;

/**
 * The members of RMIProxy on costs, characteristics, time frames, dates and the global log, for one connection.
 */
final class FrameProxy {
    private final Session session;

    FrameProxy(final Session session) {
        this.session = session;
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
