package com.zalmelin.struct;

import java.io.Serializable;
import java.util.Map;

/**
 * The values of the fields of one object.
 */
public final class Fields implements Serializable {
    private static final long serialVersionUID = 520L;

    private final Map<Field, Object> values;

    public Fields(final Map<Field, Object> values) {
        this.values = values;
    }

    /**
     * @return the value of the field, or null
     */
    public Object get(final Field field) {
        return values.get(field);
    }
}
