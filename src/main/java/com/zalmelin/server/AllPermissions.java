package com.zalmelin.server;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The permissions of every user (by user oid) among a set of reference permissions (the global ones, or those
 * of a project). The client edits a copy and sends it back whole.
 */
public class AllPermissions implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Permission[] refPermissions;

    private final Map<Integer, Set<Permission>> permissions;

    /**
     * @param refPermissions the permissions that may be granted here
     * @param permissions    the permissions of each user, by user oid
     */
    public AllPermissions(final Permission[] refPermissions, final Map<Integer, Set<Permission>> permissions) {
        this.refPermissions = refPermissions;
        this.permissions = permissions;
    }

    public Permission[] getRefPermissions() {
        return refPermissions;
    }

    /**
     * @return the permissions the user has, none if the user is unknown
     */
    public Permission[] getPermissions(final int userOid) {
        final Set<Permission> set = permissions.get(Integer.valueOf(userOid));
        return (null == set) ? new Permission[0] : set.toArray(new Permission[set.size()]);
    }

    public void addPermission(final Permission permission, final int userOid) {
        Set<Permission> set = permissions.get(Integer.valueOf(userOid));
        if (null == set) {
            set = new LinkedHashSet<Permission>();
            permissions.put(Integer.valueOf(userOid), set);
        }
        set.add(permission);
    }

    public void removePermission(final Permission permission, final int userOid) {
        final Set<Permission> set = permissions.get(Integer.valueOf(userOid));
        if (null != set) {
            set.remove(permission);
        }
    }
}
