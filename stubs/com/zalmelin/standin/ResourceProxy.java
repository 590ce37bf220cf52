/*
 * Stand-in for the ADE timetabling server (see StandInServer): what a connection asks of resources.
 */
package com.zalmelin.standin;

/**
 * The members of RMIProxy on resources, for one connection.
 */
final class ResourceProxy {
    private final Session session;

    ResourceProxy(final Session session) {
        this.session = session;
    }
}
