/*
 * Stand-in for the ADE timetabling server (see StandInServer): a resource (a participant) of a project.
 */
package com.zalmelin.standin;

/**
 * A resource of a category (1 to 8), or a group of them, in the tree of its category.
 */
final class Resource extends Item {
    private static final long serialVersionUID = 1L;

    /** 1 to 8 */
    final int category;

    /** the group that holds it, -1 at the top of its category */
    int father = -1;

    final boolean group;

    Resource(final int oid, final int owner, final int category, final boolean group) {
        super(oid, owner);
        this.category = category;
        this.group = group;
    }
}
