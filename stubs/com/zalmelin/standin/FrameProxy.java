/*
 * Stand-in for the ADE timetabling server (see StandInServer): what a connection asks of costs, time frames and dates.
 */
package com.zalmelin.standin;

/**
 * The members of RMIProxy on costs, characteristics, time frames and dates, for one connection.
 */
final class FrameProxy {
    private final Session session;

    FrameProxy(final Session session) {
        this.session = session;
    }
}
