package com.zalmelin.panels;

/**
 * Item of a combo box: an id shown by its name.
 */
public final class IdName {
    private final int id;
    private final String name;

    public IdName(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return this.id;
    }

    public String toString() {
        return this.name;
    }
}
