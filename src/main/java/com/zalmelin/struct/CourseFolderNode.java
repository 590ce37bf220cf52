/*
 * Holds one folder of the activity tree as a plain value: its oid, its sub-folders as nodes of the
 * same type, and the oids of its activities. Callers read the sub-folders and activity oids by
 * index, below their counts.
 */
package com.zalmelin.struct;

import java.io.Serializable;

/**
 * A folder of the tree of the activities, with its sub-folders and the oids of its activities.
 */
public final class CourseFolderNode implements Serializable {
    private static final long serialVersionUID = 520L;

    private final int oid;
    private final CourseFolderNode[] children;
    private final int[] courseOids;

    /**
     * Keeps both arrays as given, without copying them. A null array makes the matching count and
     * get methods throw NullPointerException.
     */
    public CourseFolderNode(final int oid, final CourseFolderNode[] children, final int[] courseOids) {
        this.oid = oid;
        this.children = children;
        this.courseOids = courseOids;
    }

    public int getOid() {
        return oid;
    }

    public int getChildCount() {
        return children.length;
    }

    public CourseFolderNode getChild(final int index) {
        return children[index];
    }

    public int getCourseCount() {
        return courseOids.length;
    }

    public int getCourseOid(final int index) {
        return courseOids[index];
    }
}
