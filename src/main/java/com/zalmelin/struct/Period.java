package com.zalmelin.struct;

import java.io.Serializable;
import java.util.Date;

/**
 * A period of time over which a cost or a characteristic holds. A missing bound leaves the period open on
 * that side: <code>new Period()</code> is the whole project.
 */
public final class Period implements Serializable {
    private static final long serialVersionUID = 520L;

    private final Date start;
    private final Date end;

    public Period() {
        this(null, null);
    }

    /**
     * @param start the first day, or null
     * @param end the last day, or null
     */
    public Period(final Date start, final Date end) {
        this.start = start;
        this.end = end;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }
}
