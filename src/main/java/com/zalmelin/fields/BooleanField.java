/*
 * Immutable boolean holder that keeps two shared instances, TRUE and FALSE, handed out by get.
 */
package com.zalmelin.fields;

import java.io.Serializable;

/**
 * Value of a boolean field.
 */
public final class BooleanField implements Serializable {
    private static final long serialVersionUID = 520L;

    private static final BooleanField TRUE = new BooleanField(true);
    private static final BooleanField FALSE = new BooleanField(false);

    private final boolean value;

    /**
     * Private, so code outside the class gets a value only through get.
     */
    private BooleanField(boolean value) {
        this.value = value;
    }

    /**
     * Returns a shared instance and never builds a new one; get(true) gives TRUE.
     */
    public static BooleanField get(boolean value) {
        return value ? TRUE : FALSE;
    }

    public boolean booleanValue() {
        return value;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
