package com.zalmelin.beans.settings;

import java.io.Serializable;

/**
 * A group to create (<code>AdeApi.createGroup</code>).
 */
public class GroupSettings implements Serializable {

    private static final long serialVersionUID = 520L;

    private final String name;

    private int folderId = -1;

    public GroupSettings(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The folder to create it in, -1 for the root folder of the groups. */
    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }
}
