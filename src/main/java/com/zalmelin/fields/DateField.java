package com.zalmelin.fields;

import java.util.Date;

/**
 * Value of a date field (a day, shown without the time).
 * <code>new DateField()</code> is the empty date (time -1, as the client writes "no date").
 */
public class DateField extends Date {
    private static final long serialVersionUID = 520L;

    public DateField() {
        super(-1);
    }

    public DateField(long time) {
        super(time);
    }
}
