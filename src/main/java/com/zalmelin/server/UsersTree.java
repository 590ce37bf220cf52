/*
 * Holds the groups with their users and the users of no group as one serializable value; the
 * constructor keeps the two arrays it is given, and the getters return those same arrays.
 */
package com.zalmelin.server;

import com.zalmelin.info.InfoGroup;
import com.zalmelin.info.InfoUser;

import java.io.Serializable;

/**
 * The groups with their users, and the users of no group.
 */
public class UsersTree implements Serializable {

    private static final long serialVersionUID = 1L;

    private final InfoGroup[] groups;

    private final InfoUser[] users;

    public UsersTree(final InfoGroup[] groups, final InfoUser[] users) {
        this.groups = groups;
        this.users = users;
    }

    public InfoGroup[] getGroups() {
        return groups;
    }

    public InfoUser[] getUsers() {
        return users;
    }
}
