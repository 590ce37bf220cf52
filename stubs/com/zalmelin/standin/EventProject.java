/*
 * Stand-in for the ADE timetabling server (see StandInServer): a project's members on events.
 */
package com.zalmelin.standin;

/**
 * The members of Project on events.
 */
final class EventProject {
    private final ProjectStore project;

    EventProject(final ProjectStore project) {
        this.project = project;
    }
}
