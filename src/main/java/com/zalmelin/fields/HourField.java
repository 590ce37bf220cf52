package com.zalmelin.fields;

import java.util.Date;

/**
 * Value of a time of day field.
 * <code>new HourField()</code> is the empty value (time -1).
 */
public class HourField extends Date {
    private static final long serialVersionUID = 520L;

    public HourField() {
        super(-1);
    }

    public HourField(long time) {
        super(time);
    }
}
