/*
 * Serializable holder of one double fixed at construction; toString uses Double.toString, so 2.5
 * prints as "2.5" and 3 as "3.0".
 */
package com.zalmelin.fields;

import java.io.Serializable;

/**
 * Value of a decimal field.
 */
public class DoubleField implements Serializable {
    private static final long serialVersionUID = 520L;

    private final double value;

    public DoubleField(double value) {
        this.value = value;
    }

    public double doubleValue() {
        return value;
    }

    public String toString() {
        return Double.toString(value);
    }
}
