/*
 * Stand-in for the ADE timetabling server (see StandInServer): the events of a project (its EtEventList) and
 * its trash of unscheduled events.
 */
package com.zalmelin.standin;

public final class Schedule {
    private final ProjectStore project;
    private final TrashBin trash = new TrashBin();

    Schedule(final ProjectStore project) {
        this.project = project;
    }

    TrashBin trash() {
        return trash;
    }

    /** The Trash of the project. */
    public final class TrashBin {
    }
}
