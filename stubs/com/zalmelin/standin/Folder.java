/*
 * Stand-in for the ADE timetabling server (see StandInServer): an activity folder of a project.
 */
package com.zalmelin.standin;

/**
 * A folder of activities (a "subject"): the root folder of a project has no father.
 */
final class Folder extends Item {
    private static final long serialVersionUID = 1L;

    /** the folder that holds it, -1 for the root folder */
    int father = -1;

    Folder(final int oid, final int owner) {
        super(oid, owner);
    }
}
