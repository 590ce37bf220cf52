/*
 * Stand-in for the ADE timetabling server (see StandInServer): a project's members on activities and their folders.
 */
package com.zalmelin.standin;

/**
 * The members of Project on activities and activity folders.
 */
final class CourseProject {
    private final ProjectStore project;

    CourseProject(final ProjectStore project) {
        this.project = project;
    }
}
