package com.zalmelin.info;

import com.zalmelin.struct.Entity;

import java.io.Serializable;

/**
 * A participant of the selected events, and whether every one of them uses it: sorted and shown by name.
 */
public class InfoUsed implements Serializable, Comparable<InfoUsed> {

    private static final long serialVersionUID = 1L;

    private final Entity remote;

    private final String name;

    private final int entityType;

    private final boolean used;

    public InfoUsed(final Entity remote, final String name, final int entityType, final boolean used) {
        this.remote = remote;
        this.name = name;
        this.entityType = entityType;
        this.used = used;
    }

    public Entity getRemote() {
        return remote;
    }

    /** The category of the participant, 1 to 8. */
    public int getEntityType() {
        return entityType;
    }

    public boolean isUsed() {
        return used;
    }

    public int compareTo(final InfoUsed other) {
        return Values.compare(name, other.name);
    }

    @Override
    public String toString() {
        return name;
    }
}
