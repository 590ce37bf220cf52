package com.zalmelin.info;

import com.zalmelin.struct.Entity;

import java.io.Serializable;

/**
 * An entity crossed with the selected resources (for instance by a setup time), as listed in their panels.
 */
public class InfoCrossedObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Entity entity;

    private final String name;

    private final String path;

    private final boolean editable;

    public InfoCrossedObject(final Entity entity, final String name, final String path, final boolean editable) {
        this.entity = entity;
        this.name = name;
        this.path = path;
        this.editable = editable;
    }

    public Entity getEntity() {
        return entity;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isEditable() {
        return editable;
    }
}
