/*
 * Stand-in for the ADE timetabling server (see StandInServer): a project's members on its users' permissions.
 */
package com.zalmelin.standin;

/**
 * The members of Project on the permissions its users have on it.
 */
final class AdminProject {
    private final ProjectStore project;

    AdminProject(final ProjectStore project) {
        this.project = project;
    }
}
