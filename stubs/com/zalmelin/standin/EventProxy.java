/*
 * Stand-in for the ADE timetabling server (see StandInServer): what a connection asks of events.
 */
package com.zalmelin.standin;

/**
 * The members of RMIProxy on events and conflicts, for one connection.
 */
final class EventProxy {
    private final Session session;

    EventProxy(final Session session) {
        this.session = session;
    }
}
