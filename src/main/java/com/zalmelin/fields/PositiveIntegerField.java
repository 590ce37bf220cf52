package com.zalmelin.fields;

/**
 * Value of an integer field that only takes positive values.
 */
public class PositiveIntegerField extends IntegerField {
    private static final long serialVersionUID = 520L;

    public PositiveIntegerField(int value) {
        super(value);
    }
}
