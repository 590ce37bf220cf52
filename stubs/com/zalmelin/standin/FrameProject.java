/*
 * Stand-in for the ADE timetabling server (see StandInServer): a project's members on costs, time frames, lunch time and logs.
 */
package com.zalmelin.standin;

/**
 * The members of Project on costs, standard time frames, lunch time and logs.
 */
final class FrameProject {
    private final ProjectStore project;

    FrameProject(final ProjectStore project) {
        this.project = project;
    }
}
