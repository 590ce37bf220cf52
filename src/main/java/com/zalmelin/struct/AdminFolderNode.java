package com.zalmelin.struct;

import java.io.Serializable;

/**
 * A folder of the administration tree, with its sub-folders and the oids of the users, groups or profiles
 * it holds.
 */
public final class AdminFolderNode implements Serializable {
    private static final long serialVersionUID = 520L;

    private final int oid;
    private final int type;
    private final AdminFolderNode[] children;
    private final int[] adminOids;

    /**
     * @param oid the oid of the folder
     * @param type the type of what it holds: 0 = users, 1 = groups, 2 = profiles
     * @param children the sub-folders
     * @param adminOids the oids of the users, groups or profiles of the folder
     */
    public AdminFolderNode(final int oid, final int type, final AdminFolderNode[] children, final int[] adminOids) {
        this.oid = oid;
        this.type = type;
        this.children = children;
        this.adminOids = adminOids;
    }

    public int getOid() {
        return oid;
    }

    public int getType() {
        return type;
    }

    public int getChildCount() {
        return children.length;
    }

    public AdminFolderNode getChild(final int index) {
        return children[index];
    }

    public int getAdminCount() {
        return adminOids.length;
    }

    public int getAdminOid(final int index) {
        return adminOids[index];
    }
}
