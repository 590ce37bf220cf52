package com.zalmelin.struct;

import java.io.Serializable;

/**
 * A new value for a field of the selected objects, sent to the server.
 */
public final class FieldModification implements Serializable {
    private static final long serialVersionUID = 520L;

    private final Field field;
    private final Object value;

    /**
     * @param field the field to change
     * @param value its new value (a String, a Boolean, an Integer, a Color, a Date, a link edit, ...)
     */
    public FieldModification(final Field field, final Object value) {
        this.field = field;
        this.value = value;
    }

    public Field getField() {
        return field;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return field + "=" + value;
    }
}
