package com.zalmelin.info;

import java.io.Serializable;

/**
 * The counters of a project (per day, week, month, year ...), by name.
 */
public class InfoCounters implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String[] names;

    public InfoCounters(final String[] names) {
        this.names = names;
    }

    public int getCount() {
        return names.length;
    }
}
