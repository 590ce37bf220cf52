package com.zalmelin.struct.selection;

import java.io.Serializable;

/**
 * A moving counter of the selected resources (number of moves done and allowed over a period).
 */
public class SelectionEntitiesCountersMoving implements Serializable {
    private static final long serialVersionUID = 520L;

    private final int currentValue;
    private final int maxValue;
    private final boolean italic;

    public SelectionEntitiesCountersMoving(int currentValue, int maxValue, boolean italic) {
        this.currentValue = currentValue;
        this.maxValue = maxValue;
        this.italic = italic;
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public boolean isItalic() {
        return italic;
    }
}
