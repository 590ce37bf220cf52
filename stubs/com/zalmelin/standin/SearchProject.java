/*
 * Stand-in for the ADE timetabling server (see StandInServer): a project's members on searches and exports.
 */
package com.zalmelin.standin;

/**
 * The members of Project on searches and object information.
 */
final class SearchProject {
    private final ProjectStore project;

    SearchProject(final ProjectStore project) {
        this.project = project;
    }
}
