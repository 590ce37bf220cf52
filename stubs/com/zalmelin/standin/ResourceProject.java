/*
 * Stand-in for the ADE timetabling server (see StandInServer): a project's members on resources.
 */
package com.zalmelin.standin;

/**
 * The members of Project on resources and categories.
 */
final class ResourceProject {
    private final ProjectStore project;

    ResourceProject(final ProjectStore project) {
        this.project = project;
    }
}
