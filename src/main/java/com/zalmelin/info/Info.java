package com.zalmelin.info;

import java.io.Serializable;

/**
 * Name and ids of a project object (activity, resource, event ...), as the engine and the conflicts report it.
 */
public class Info implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    private final int id;

    private final int entityType;

    private final int oid;

    public Info(final String name, final int id, final int entityType, final int oid) {
        this.name = name;
        this.id = id;
        this.entityType = entityType;
        this.oid = oid;
    }

    public String getName() {
        return name;
    }

    /** The short name shown in lists and messages: the object's name. */
    public String getShortName() {
        return name;
    }

    public int getEntityType() {
        return entityType;
    }

    public int getOid() {
        return oid;
    }
}
