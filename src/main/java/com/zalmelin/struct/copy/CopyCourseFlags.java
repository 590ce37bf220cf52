/*
 * Carries the choices of what goes along with copied activities as an immutable serializable
 * value: a category bit mask and five yes/no options. The only constructor sets every field once,
 * so the value read back after serialization is the one it was built with.
 */
package com.zalmelin.struct.copy;

import java.io.Serializable;

/**
 * What is copied with activities.
 */
public class CopyCourseFlags implements Serializable {
    private static final long serialVersionUID = 520L;

    /**
     * Several categories can be set together in this mask.
     */
    private final int type;
    private final boolean copyRights;
    private final boolean copyLinks;
    private final boolean copyTF;
    private final boolean copyResources;
    private final boolean copyFolders;

    /**
     * @param type the categories of the resources copied (one bit a category)
     */
    public CopyCourseFlags(int type, boolean copyRights, boolean copyLinks, boolean copyTF, boolean copyResources,
            boolean copyFolders) {
        this.type = type;
        this.copyRights = copyRights;
        this.copyLinks = copyLinks;
        this.copyTF = copyTF;
        this.copyResources = copyResources;
        this.copyFolders = copyFolders;
    }

    public int getType() {
        return type;
    }

    public boolean isCopyRights() {
        return copyRights;
    }

    public boolean isCopyLinks() {
        return copyLinks;
    }

    public boolean isCopyTF() {
        return copyTF;
    }

    public boolean isCopyResources() {
        return copyResources;
    }

    public boolean isCopyFolders() {
        return copyFolders;
    }
}
