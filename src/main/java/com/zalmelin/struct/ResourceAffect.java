package com.zalmelin.struct;

import java.io.Serializable;

/**
 * A resource booked for an event, with the quantity booked.
 */
public final class ResourceAffect implements Serializable {
    private static final long serialVersionUID = 520L;

    private final Entity entity;
    private final int entityOid;
    private int selectedQuantity;

    /**
     * @param entity the resource
     * @param entityOid its oid
     * @param selectedQuantity the quantity booked (0 if none)
     */
    public ResourceAffect(final Entity entity, final int entityOid, final int selectedQuantity) {
        this.entity = entity;
        this.entityOid = entityOid;
        this.selectedQuantity = selectedQuantity;
    }

    public Entity getEntity() {
        return entity;
    }

    public int getEntityOid() {
        return entityOid;
    }

    public int getSelectedQuantity() {
        return selectedQuantity;
    }

    public void setSelectedQuantity(final int selectedQuantity) {
        this.selectedQuantity = selectedQuantity;
    }
}
