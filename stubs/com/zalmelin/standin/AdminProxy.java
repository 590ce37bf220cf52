/*
 * Stand-in for the ADE timetabling server (see StandInServer): what a connection asks of users, groups and profiles.
 */
package com.zalmelin.standin;

/**
 * The members of RMIProxy on users, groups and profiles, for one connection.
 */
final class AdminProxy {
    private final Session session;

    AdminProxy(final Session session) {
        this.session = session;
    }
}
