/*
 * Stand-in for the ADE timetabling server (see StandInServer): the server's own log and what the spy asks of it.
 */
package com.zalmelin.standin;

/**
 * The members of Server on the server's log, its log level and its shutdown.
 */
final class ServerLog {
    private final StandInServer server;

    ServerLog(final StandInServer server) {
        this.server = server;
    }
}
