/*
 * Holds an array of texts and joins them into one line for display.
 */
package com.zalmelin.fields;

import java.io.Serializable;

/**
 * Value of a field holding several texts (shown separated by commas).
 */
public class StringArrayField implements Serializable {
    private static final long serialVersionUID = 520L;

    private final String[] values;

    public StringArrayField(String[] values) {
        this.values = values;
    }

    /**
     * Returns the stored array itself, so a caller's changes also show in toString.
     */
    public String[] getValues() {
        return values;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // Puts ", " before every element but the first: {"a", "b"} gives "a, b", and an empty
        // array gives "".
        for (int i = 0; i < values.length; i++) {
            if (0 != i) {
                buffer.append(", ");
            }
            buffer.append(values[i]);
        }
        return buffer.toString();
    }
}
