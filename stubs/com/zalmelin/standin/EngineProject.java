/*
 * Stand-in for the ADE timetabling server (see StandInServer): a project's members on the engine and the workflow.
 */
package com.zalmelin.standin;

/**
 * The members of Project on the engine and the workflow messages.
 */
final class EngineProject {
    private final ProjectStore project;

    EngineProject(final ProjectStore project) {
        this.project = project;
    }
}
