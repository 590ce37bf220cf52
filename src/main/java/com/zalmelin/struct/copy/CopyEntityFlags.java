/*
 * Carries the choices of what goes along with copied resources as an immutable serializable value:
 * a category bit mask and nine yes/no options covering rights, time frames, setup time, courses,
 * links, folders and sets. The only constructor sets every field once, in the order of its
 * parameters.
 */
package com.zalmelin.struct.copy;

import java.io.Serializable;

/**
 * What is copied with resources.
 */
public class CopyEntityFlags implements Serializable {
    private static final long serialVersionUID = 520L;

    /**
     * Category bit mask, as in CopyCourseFlags.
     */
    private final int type;
    private final boolean copyRights;
    private final boolean copyTF;
    private final boolean copySetupTime;
    private final boolean copyTF2;
    private final boolean copyCourses;
    /**
     * Separate from copyCourses: the constructor stores both exactly as given and ties neither to
     * the other.
     */
    private final boolean copyCoursesTF;
    private final boolean copyLinks;
    private final boolean copyFolders;
    private final boolean copySets;

    /**
     * @param copyTF2 a second time frames flag: the client sets it from the same check box as copyTF
     */
    public CopyEntityFlags(int type, boolean copyRights, boolean copyTF, boolean copySetupTime, boolean copyTF2,
            boolean copyCourses, boolean copyCoursesTF, boolean copyLinks, boolean copyFolders, boolean copySets) {
        this.type = type;
        this.copyRights = copyRights;
        this.copyTF = copyTF;
        this.copySetupTime = copySetupTime;
        this.copyTF2 = copyTF2;
        this.copyCourses = copyCourses;
        this.copyCoursesTF = copyCoursesTF;
        this.copyLinks = copyLinks;
        this.copyFolders = copyFolders;
        this.copySets = copySets;
    }

    public int getType() {
        return type;
    }

    public boolean isCopyRights() {
        return copyRights;
    }

    public boolean isCopyTF() {
        return copyTF;
    }

    public boolean isCopySetupTime() {
        return copySetupTime;
    }

    public boolean isCopyCourses() {
        return copyCourses;
    }

    public boolean isCopyCoursesTF() {
        return copyCoursesTF;
    }

    public boolean isCopyLinks() {
        return copyLinks;
    }

    public boolean isCopyFolders() {
        return copyFolders;
    }

    public boolean isCopySets() {
        return copySets;
    }
}
