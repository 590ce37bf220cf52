package com.zalmelin.fields;

import java.io.Serializable;

/**
 * Value of a slot field: the number of a slot of the day (-1 for none).
 */
public class SlotField implements Serializable {
    private static final long serialVersionUID = 520L;

    private final int slot;

    public SlotField(int slot) {
        this.slot = slot;
    }

    public int intValue() {
        return slot;
    }

    public String toString() {
        return Integer.toString(slot);
    }
}
