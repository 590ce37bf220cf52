package com.zalmelin.filters;

import java.io.Serializable;

/**
 * The filter of a configuration: groups of conditions. The groups are joined by AND,
 * the conditions of a group by OR.
 */
public class DFilterList implements Serializable {
    private static final long serialVersionUID = 520L;

    private DFilter[][] filters;

    public DFilterList() {
        this(null);
    }

    public DFilterList(DFilter[][] filters) {
        this.filters = filters;
    }

    public DFilter[][] getFilters() {
        return filters;
    }

    public void setFilters(DFilter[][] filters) {
        this.filters = filters;
    }

    /**
     * The filter of a new configuration: no condition.
     */
    public void setDefaultValues() {
        filters = new DFilter[0][];
    }
}
