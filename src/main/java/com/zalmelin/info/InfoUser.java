/*
 * An immutable user record: equality and hashing use the oid alone, while ordering and display use
 * the name. compareTo goes through Values.compare, so a null name sorts first and names compare
 * ignoring case. Equality ignores the name, and ordering ignores the oid.
 */
package com.zalmelin.info;

import java.io.Serializable;

/**
 * A user: equal by oid, sorted and shown by name.
 */
public class InfoUser implements Serializable, Comparable<InfoUser> {

    private static final long serialVersionUID = 1L;

    private final int oid;

    private final int userId;

    private final String name;

    private final String email;

    public InfoUser(final int oid, final int userId, final String name, final String email) {
        this.oid = oid;
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public int getOid() {
        return oid;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public int compareTo(final InfoUser other) {
        return Values.compare(name, other.name);
    }

    @Override
    public boolean equals(final Object o) {
        // Only the oid is compared, so userId, name and email may differ between equal users, and
        // an instance of a subclass with the same oid also counts as equal.
        return (o instanceof InfoUser) && (oid == ((InfoUser) o).oid);
    }

    @Override
    public int hashCode() {
        return oid;
    }

    @Override
    public String toString() {
        return name;
    }
}
