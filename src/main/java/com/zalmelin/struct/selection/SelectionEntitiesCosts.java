package com.zalmelin.struct.selection;

import com.zalmelin.struct.ValueAndPeriods;

import java.io.Serializable;

/**
 * A cost or characteristic of the selected resources, with its value and the periods it applies on.
 */
public class SelectionEntitiesCosts implements Serializable {
    private static final long serialVersionUID = 520L;

    private final int id;
    private final String name;
    private final ValueAndPeriods valueAndPeriods;
    private final boolean italic;

    public SelectionEntitiesCosts(int id, String name, ValueAndPeriods valueAndPeriods, boolean italic) {
        this.id = id;
        this.name = name;
        this.valueAndPeriods = valueAndPeriods;
        this.italic = italic;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ValueAndPeriods getValueAndPeriods() {
        return valueAndPeriods;
    }

    public boolean isItalic() {
        return italic;
    }

    /**
     * Compares the names, ignoring the case.
     */
    public int compareByName(Object other) {
        return getName().compareToIgnoreCase(((SelectionEntitiesCosts) other).getName());
    }

    /**
     * Compares the values.
     */
    public int compareByValue(Object other) {
        return Double.compare(getValueAndPeriods().getValue(), ((SelectionEntitiesCosts) other).getValueAndPeriods()
                .getValue());
    }
}
