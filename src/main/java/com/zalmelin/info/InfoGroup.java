/*
 * Ordering and display use the group's name, while equality and hashing use only its oid.
 */
package com.zalmelin.info;

import java.io.Serializable;

/**
 * A group of users: equal by oid, sorted and shown by name.
 */
public class InfoGroup implements Serializable, Comparable<InfoGroup> {

    private static final long serialVersionUID = 1L;

    private final int oid;

    private final String name;

    private final InfoUser[] users;

    public InfoGroup(final int oid, final String name, final InfoUser[] users) {
        this.oid = oid;
        this.name = name;
        this.users = users;
    }

    public int getOid() {
        return oid;
    }

    public InfoUser[] getUsers() {
        return users;
    }

    /**
     * Two groups with the same name but different oids compare as 0 yet are not equal, so a sorted
     * set keyed on this order keeps only one of them.
     */
    public int compareTo(final InfoGroup other) {
        return Values.compare(name, other.name);
    }

    @Override
    public boolean equals(final Object o) {
        return (o instanceof InfoGroup) && (oid == ((InfoGroup) o).oid);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: groups with the same oid have the same hash.
        return oid;
    }

    @Override
    public String toString() {
        return name;
    }
}
