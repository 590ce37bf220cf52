package com.zalmelin.beans.settings;

import java.io.Serializable;

/**
 * A right a profile gives (see {@link ProfileSettings#addGrant(String, int, String)}).
 */
public class GrantSettings implements Serializable {

    private static final long serialVersionUID = 520L;

    private final String grantType;

    private int id;

    private final String level;

    /**
     * @param grantType who receives it: <code>user</code>, <code>group</code>, <code>others</code>,
     *            <code>owner</code> or <code>ownerGroups</code>
     * @param id the oid of the user or group, -1 for the others
     * @param level the level given: the keyword of an <code>AccessLevel</code> (e.g. <code>LevelRead</code>)
     */
    public GrantSettings(String grantType, int id, String level) {
        this.grantType = grantType;
        this.id = id;
        this.level = level;
    }

    public String getGrantType() {
        return grantType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLevel() {
        return level;
    }
}
