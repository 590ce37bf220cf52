package com.zalmelin.info;

import java.io.Serializable;

/**
 * A site resources can be placed on, shown by name.
 */
public class InfoSite implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int id;

    private final String name;

    public InfoSite(final int id, final String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
