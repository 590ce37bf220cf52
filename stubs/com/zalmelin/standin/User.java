/*
 * Stand-in for the ADE timetabling server (see StandInServer): a user account.
 */
package com.zalmelin.standin;

import com.zalmelin.server.Permission;

import java.util.HashSet;
import java.util.Set;

final class User {
    private final int oid;
    private String name;
    private String password;
    private final boolean root;
    private final Set permissions = new HashSet();

    User(final int oid, final String name, final String password, final boolean root) {
        this.oid = oid;
        this.name = name;
        this.password = password;
        this.root = root;
    }

    int getOid() {
        return oid;
    }

    String getName() {
        return name;
    }

    String getPassword() {
        return password;
    }

    void setPassword(final String password) {
        this.password = password;
    }

    boolean isRoot() {
        return root;
    }

    boolean hasPermission(final Permission permission) {
        return permissions.contains(permission);
    }
}
