/*
 * Holds a user's oid and name with a changeable italic flag; compareTo orders users by name
 * ignoring case, and toString gives the name.
 */
package com.zalmelin.struct;

import java.io.Serializable;

/**
 * A user of the selected groups, in italics when not in all of them. Sorted by name.
 */
public final class UserItalic implements Serializable, ItalicItem, Comparable {
    private static final long serialVersionUID = 520L;

    private final int oid;
    private final String name;
    private boolean italic;

    public UserItalic(final int oid, final String name, final boolean italic) {
        this.oid = oid;
        this.name = name;
        this.italic = italic;
    }

    public int getOid() {
        return oid;
    }

    public String getName() {
        return name;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(final boolean italic) {
        this.italic = italic;
    }

    /**
     * Case is ignored, so "alice" sorts before "Bob", and "bob" and "Bob" compare as equal.
     */
    public int compareTo(final Object o) {
        return name.compareToIgnoreCase(((UserItalic) o).name);
    }

    @Override
    public String toString() {
        return name;
    }
}
