/*
 * Stand-in for the ADE timetabling server (see StandInServer): an event of an activity.
 */
package com.zalmelin.standin;

/**
 * An event: one session and repetition of an activity, placed at an absolute slot of the calendar ((week x days +
 * day) x slots + slot) with the resources it uses, or unplaced (in the trash).
 */
final class Event extends Item {
    private static final long serialVersionUID = 1L;

    final int activity;

    int session;

    int repetition;

    /** the absolute slot of its start, -1 while it is not placed */
    int slot = -1;

    /** its length in slots */
    int duration = 1;

    /** the oids of the resources it uses while placed */
    int[] resources = new int[0];

    boolean positionLock;

    boolean resourcesLock;

    /** the lock of its resources is soft: the engine may change them */
    boolean keepResourcesUnactive;

    Event(final int oid, final int owner, final int activity) {
        super(oid, owner);
        this.activity = activity;
    }

    boolean isPlaced() {
        return slot >= 0;
    }

    /**
     * Locks or unlocks its position or its resources: locked resources hold the position too (locking them locks
     * it, unlocking it unlocks them).
     */
    void lock(final boolean position, final boolean lock) {
        if (position) {
            positionLock = lock;
            resourcesLock &= lock;
        }
        else {
            resourcesLock = lock;
            positionLock |= lock;
        }
    }
}
