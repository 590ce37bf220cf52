/*
 * Pairs a permission with its display label and an italic flag. The flag is the only field that
 * can change after construction.
 */
package com.zalmelin.info;

import com.zalmelin.server.Permission;

import java.io.Serializable;

/**
 * A line of the permissions list: the permission, its label, and italic when only some of the selected users have it.
 */
public class InfoPermission implements Serializable, Comparable<InfoPermission> {

    private static final long serialVersionUID = 1L;

    private final String label;

    private final Permission permission;

    private boolean italic;

    public InfoPermission(final String label, final Permission permission, final boolean italic) {
        this.label = label;
        this.permission = permission;
        this.italic = italic;
    }

    public Permission getPermission() {
        return permission;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(final boolean italic) {
        this.italic = italic;
    }

    public int compareTo(final InfoPermission other) {
        return Values.compare(label, other.label);
    }

    @Override
    public boolean equals(final Object o) {
        // Equality uses the identity of the Permission object, not the label or the italic flag,
        // so toggling italic never changes equality or hash. Lines with different labels for one
        // permission are equal.
        return (o instanceof InfoPermission) && (permission == ((InfoPermission) o).permission);
    }

    @Override
    public int hashCode() {
        // A null permission hashes to 0, and two lines whose permission is null are equal under
        // the == test.
        return (null == permission) ? 0 : permission.hashCode();
    }

    @Override
    public String toString() {
        return label;
    }
}
