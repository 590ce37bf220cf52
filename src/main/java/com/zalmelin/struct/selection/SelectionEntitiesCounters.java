/*
 * Pairs a current and a maximum counter value with an italic flag, as one entry of the counters
 * array on a resource selection.
 */
package com.zalmelin.struct.selection;

import java.io.Serializable;

/**
 * A counter of the selected resources (minutes used and allowed over a period).
 */
public class SelectionEntitiesCounters implements Serializable {
    private static final long serialVersionUID = 520L;

    /**
     * Doubles, unlike the int values of SelectionEntitiesCountersMoving; nothing checks
     * currentValue against maxValue.
     */
    private final double currentValue;
    private final double maxValue;
    private final boolean italic;

    public SelectionEntitiesCounters(double currentValue, double maxValue, boolean italic) {
        this.currentValue = currentValue;
        this.maxValue = maxValue;
        this.italic = italic;
    }

    public double getCurrentValue() {
        return currentValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public boolean isItalic() {
        return italic;
    }
}
