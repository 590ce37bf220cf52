package com.zalmelin.info;

import java.io.Serializable;
import java.util.Comparator;

/**
 * A cost or a characteristic of the project, as edited in the costs panel.
 * The setters mark it modified, so that only the changed ones are sent back.
 */
public class InfoCost implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Sorts on the name. */
    public static final Comparator<InfoCost> COMPAREBYNAME = new Comparator<InfoCost>() {
        public int compare(final InfoCost a, final InfoCost b) {
            return Values.compare(a.getName(), b.getName());
        }
    };

    /** Sorts characteristics before costs. */
    public static final Comparator<InfoCost> COMPAREBYTYPE = new Comparator<InfoCost>() {
        public int compare(final InfoCost a, final InfoCost b) {
            return Boolean.compare(a.isCost(), b.isCost());
        }
    };

    /** Sorts on the family: the resource category (entity type). */
    public static final Comparator<InfoCost> COMPAREBYFAMILY = new Comparator<InfoCost>() {
        public int compare(final InfoCost a, final InfoCost b) {
            return Integer.compare(a.getEntityType(), b.getEntityType());
        }
    };

    /** -1 for a cost not created on the server yet. */
    private final int id;

    private String name;

    private boolean cost;

    private int entityType;

    private boolean modified;

    public InfoCost(final int id, final String name, final boolean cost, final int entityType) {
        this.id = id;
        this.name = name;
        this.cost = cost;
        this.entityType = entityType;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
        modified = true;
    }

    public boolean isCost() {
        return cost;
    }

    public void setIsCost(final boolean cost) {
        this.cost = cost;
        modified = true;
    }

    public int getEntityType() {
        return entityType;
    }

    public void setEntityType(final int entityType) {
        this.entityType = entityType;
        modified = true;
    }

    public boolean isModified() {
        return modified;
    }

    public String toString() {
        return name;
    }
}
