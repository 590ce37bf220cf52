/*
 * Mutable bundle of selection and sort settings: an entity with its mode, a sort field and
 * direction, and a two-level array of conditions. The no-argument constructor gives no entity,
 * mode 0, sorting by Field.NAME ascending, and a null condition array. Each setter replaces its
 * field directly, with no checks.
 */
package com.zalmelin.filters;

import com.zalmelin.struct.Entity;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.Lockable;

import java.io.Serializable;

/**
 * The criteria the server selects and sorts a tree of objects with: an entity and the
 * filter mode towards it, the conditions, and the sorting field and order.
 */
public class FilterCourses implements Serializable {
    private static final long serialVersionUID = 520L;

    private Lockable entity;
    private int entityMode;
    private Field sortingField;
    private boolean sortingAscend;
    private DFilter[][] filter;

    public FilterCourses() {
        this(null, 0, Field.NAME, true, null);
    }

    /**
     * Keeps the objects and arrays it is given as they are; filter may be null, as the default
     * constructor passes.
     */
    public FilterCourses(Lockable entity, int entityMode, Field sortingField, boolean sortingAscend, DFilter[][] filter) {
        this.entity = entity;
        this.entityMode = entityMode;
        this.sortingField = sortingField;
        this.sortingAscend = sortingAscend;
        this.filter = filter;
    }

    public Lockable getEntity() {
        return entity;
    }

    /**
     * Takes an Entity, which the Lockable field must accept, so getEntity can return either type.
     */
    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    public int getEntityMode() {
        return entityMode;
    }

    public void setEntityMode(int entityMode) {
        this.entityMode = entityMode;
    }

    public Field getSortingField() {
        return sortingField;
    }

    public void setSortingField(Field sortingField) {
        this.sortingField = sortingField;
    }

    public boolean getSortingAscend() {
        return sortingAscend;
    }

    public void setSortingAscend(boolean sortingAscend) {
        this.sortingAscend = sortingAscend;
    }

    public DFilter[][] getFilter() {
        return filter;
    }

    /**
     * Stores the caller's array, not a copy.
     */
    public void setFilter(DFilter[][] filter) {
        this.filter = filter;
    }
}
