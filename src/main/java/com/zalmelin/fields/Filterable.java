package com.zalmelin.fields;

import java.io.Serializable;
import java.util.Date;

/**
 * A field value as the server sends it: a Boolean, a Number, a Date or a String.
 */
public class Filterable implements Serializable {
    private static final long serialVersionUID = 520L;

    private final Object value;

    public Filterable(Object value) {
        this.value = value;
    }

    public boolean booleanValue() {
        return ((Boolean) value).booleanValue();
    }

    public Integer intValue() {
        return Integer.valueOf(((Number) value).intValue());
    }

    /**
     * @return the time of a date value, or the value of a number.
     */
    public long longValue() {
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        return ((Number) value).longValue();
    }

    public String toString() {
        return null == value ? "" : value.toString();
    }
}
