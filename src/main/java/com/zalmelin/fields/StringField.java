/*
 * Serializable holder of one text; toString returns the stored string unchanged, so a null value
 * gives null.
 */
package com.zalmelin.fields;

import java.io.Serializable;

/**
 * Value of a text field.
 */
public class StringField implements Serializable {
    private static final long serialVersionUID = 520L;

    private final String value;

    public StringField(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }
}
