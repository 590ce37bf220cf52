package com.zalmelin.struct.selection;

import java.io.Serializable;

/**
 * A set the selected resources are members of, or a member of the selected sets, with its quantity
 * and the bounds of the quantity.
 */
public class SelectionEntitiesSet implements Serializable {
    private static final long serialVersionUID = 520L;

    private final int id;
    private final int oid;
    private final String name;
    private final int quantity;
    private final int min;
    private final int max;
    private final boolean italic;

    public SelectionEntitiesSet(int id, int oid, String name, int quantity, int min, int max, boolean italic) {
        this.id = id;
        this.oid = oid;
        this.name = name;
        this.quantity = quantity;
        this.min = min;
        this.max = max;
        this.italic = italic;
    }

    public int getId() {
        return id;
    }

    public int getOid() {
        return oid;
    }

    public String getName() {
        return name;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public boolean isItalic() {
        return italic;
    }

    /**
     * Compares the names, ignoring the case.
     */
    public int compareByName(Object other) {
        return getName().compareToIgnoreCase(((SelectionEntitiesSet) other).getName());
    }

    /**
     * Compares the quantities.
     */
    public int compareByValue(Object other) {
        return Integer.compare(getQuantity(), ((SelectionEntitiesSet) other).getQuantity());
    }
}
