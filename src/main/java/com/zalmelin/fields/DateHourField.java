package com.zalmelin.fields;

import java.util.Date;

/**
 * Value of a date and time field.
 * <code>new DateHourField()</code> is the empty value (time -1).
 */
public class DateHourField extends Date {
    private static final long serialVersionUID = 520L;

    public DateHourField() {
        super(-1);
    }

    public DateHourField(long time) {
        super(time);
    }
}
