/*
 * Stand-in for the ADE timetabling server (see StandInServer): the users of the server.
 */
package com.zalmelin.standin;

import com.zalmelin.struct.AccessLevel;

import java.util.Map;
import java.util.TreeMap;

/**
 * The users of the server (and what they are given through their groups and profiles).
 */
public final class Directory {

    private final StandInServer server;

    /** user name -> User */
    private final Map users = new TreeMap();

    Directory(final StandInServer server) {
        this.server = server;
        addUser(new User(1, "root", "", true));
    }

    synchronized void addUser(final User user) {
        users.put(user.getName(), user);
    }

    synchronized User user(final String name) {
        return (User) users.get(name);
    }

    synchronized User user(final int oid) {
        for (final Object each : users.values()) {
            if (((User) each).getOid() == oid) {
                return (User) each;
            }
        }
        return null;
    }

    synchronized String userName(final int oid) {
        final User user = user(oid);
        return null == user ? "" : user.getName();
    }

    /**
     * @return the access level the profile gives the user
     */
    synchronized AccessLevel level(final User user, final int profile) {
        return profile < 0 ? AccessLevel.RW : AccessLevel.NONE;
    }
}
