/*
 * Stand-in for the ADE timetabling server (see StandInServer): the project files: import, export and backups.
 */
package com.zalmelin.standin;

/**
 * The members of Server on project files, imports, exports and backups.
 */
final class ProjectFiles {
    private final StandInServer server;

    ProjectFiles(final StandInServer server) {
        this.server = server;
    }
}
