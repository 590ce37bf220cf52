package com.zalmelin.struct;

import java.io.Serializable;

/**
 * A folder of users, groups or profiles in the administration tree.
 */
public final class AdminFolder implements Serializable {
    private static final long serialVersionUID = 520L;

    private final int oid;
    private final String name;
    private final int type;

    /**
     * @param oid the oid of the folder
     * @param name its name
     * @param type 0 = users, 1 = groups, 2 = profiles
     */
    public AdminFolder(final int oid, final String name, final int type) {
        this.oid = oid;
        this.name = name;
        this.type = type;
    }

    public int getOid() {
        return oid;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return name;
    }
}
