package com.zalmelin.beans.settings;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A profile to create (<code>AdeApi.createProfile</code>), and the rights it gives.
 */
public class ProfileSettings implements Serializable {

    private static final long serialVersionUID = 520L;

    private String name;

    private int folderId = -1;

    private final ArrayList<GrantSettings> grants = new ArrayList<GrantSettings>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The folder to create it in, -1 for the root folder of the profiles. */
    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    /**
     * Adds a right (see {@link GrantSettings#GrantSettings(String, int, String)}).
     */
    public void addGrant(String grantType, int id, String level) {
        grants.add(new GrantSettings(grantType, id, level));
    }

    /** The rights ({@link GrantSettings}), in the order they were added. */
    public ArrayList<GrantSettings> getGrants() {
        return grants;
    }
}
