/*
 * Serializable holder of one int fixed at construction; toString prints it in decimal, so -7 gives
 * "-7".
 */
package com.zalmelin.fields;

import java.io.Serializable;

/**
 * Value of an integer field.
 */
public class IntegerField implements Serializable {
    private static final long serialVersionUID = 520L;

    private final int value;

    public IntegerField(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    public String toString() {
        return Integer.toString(value);
    }
}
