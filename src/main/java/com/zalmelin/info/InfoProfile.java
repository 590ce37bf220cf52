/*
 * Describes a profile: the oid gives identity, the id is carried along, and the name gives display
 * and ordering.
 */
package com.zalmelin.info;

import java.io.Serializable;

/**
 * A profile: equal by oid, sorted and shown by name.
 */
public class InfoProfile implements Serializable, Comparable<InfoProfile> {

    private static final long serialVersionUID = 1L;

    private final int oid;

    private final int id;

    private final String name;

    public InfoProfile(final int oid, final int id, final String name) {
        this.oid = oid;
        this.id = id;
        this.name = name;
    }

    public int getOid() {
        return oid;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int compareTo(final InfoProfile other) {
        return Values.compare(name, other.name);
    }

    @Override
    public boolean equals(final Object o) {
        // Only oid decides equality and id and name are ignored, so profiles with the same oid and
        // different names are equal while compareTo may still rank them apart.
        return (o instanceof InfoProfile) && (oid == ((InfoProfile) o).oid);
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
