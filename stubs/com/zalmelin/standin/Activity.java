/*
 * Stand-in for the ADE timetabling server (see StandInServer): an activity (a course) of a project.
 */
package com.zalmelin.standin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An activity in its folder: its groups of participants and its events (one for each session and repetition).
 */
final class Activity extends Item {
    private static final long serialVersionUID = 1L;

    /** the folder that holds it */
    int folder;

    /** its groups of participants (Group) */
    final List groups = new ArrayList();

    /** the oids of its events (Integer) */
    final List events = new ArrayList();

    Activity(final int oid, final int owner, final int folder) {
        super(oid, owner);
        this.folder = folder;
    }

    /**
     * A group of participants: quantity of its members (resources or dynamic lists) take part in each event.
     */
    static final class Group implements Serializable {
        private static final long serialVersionUID = 1L;

        final int oid;

        int quantity = 1;

        /** the oids of its resources (Integer) */
        final List resources = new ArrayList();

        /** the ids of its dynamic lists (Integer configurations) */
        final List lists = new ArrayList();

        Group(final int oid) {
            this.oid = oid;
        }
    }
}
