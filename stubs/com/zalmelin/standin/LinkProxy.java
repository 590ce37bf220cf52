/*
 * Stand-in for the ADE timetabling server (see StandInServer): what a connection asks of links.
 */
package com.zalmelin.standin;

/**
 * The members of RMIProxy on links, for one connection.
 */
final class LinkProxy {
    private final Session session;

    LinkProxy(final Session session) {
        this.session = session;
    }
}
