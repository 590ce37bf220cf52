/*
 * Stand-in for the ADE timetabling server (see StandInServer): what a connection asks of activities and their folders.
 */
package com.zalmelin.standin;

/**
 * The members of RMIProxy on activities and activity folders, for one connection.
 */
final class CourseProxy {
    private final Session session;

    CourseProxy(final Session session) {
        this.session = session;
    }
}
