/*
 * Stand-in for the ADE timetabling server (see StandInServer): a link between activities.
 */
package com.zalmelin.standin;

/**
 * A link between activities (alternatives, a sequence, consecutive days), active or not.
 */
final class Link extends Item {
    private static final long serialVersionUID = 1L;

    final int type;

    /** the oids of the activities it links, in order */
    int[] activities;

    boolean active = true;

    Link(final int oid, final int owner, final int type, final int[] activities) {
        super(oid, owner);
        this.type = type;
        this.activities = activities;
    }
}
