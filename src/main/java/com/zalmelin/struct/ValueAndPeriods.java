package com.zalmelin.struct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The value of a cost or a characteristic of a resource, and the periods over which it holds.
 */
public final class ValueAndPeriods implements Serializable {
    private static final long serialVersionUID = 520L;

    private double value;
    private List<Period> periods = new ArrayList<Period>();

    public ValueAndPeriods() {
        super();
    }

    public double getValue() {
        return value;
    }

    /**
     * @param value the value; -1 removes the characteristic
     */
    public void setValue(final double value) {
        this.value = value;
    }

    public List<Period> getPeriods() {
        return periods;
    }

    public void setPeriods(final List<Period> periods) {
        this.periods = new ArrayList<Period>(periods);
    }
}
