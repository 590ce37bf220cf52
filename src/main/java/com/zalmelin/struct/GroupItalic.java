package com.zalmelin.struct;

import java.io.Serializable;

/**
 * A group in the check list of the groups of the selected users: checked if the users belong to it, in
 * italics when only some of them do. Sorted by name.
 */
public final class GroupItalic implements Serializable, SelectedItem, ItalicItem, Comparable {
    private static final long serialVersionUID = 520L;

    private final int oid;
    private final String name;
    private boolean selected;
    private boolean italic;
    private boolean changed;

    public GroupItalic(final int oid, final String name, final boolean selected, final boolean italic) {
        this.oid = oid;
        this.name = name;
        this.selected = selected;
        this.italic = italic;
    }

    public int getOid() {
        return oid;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Checks or unchecks the group; the group is then changed.
     */
    public void setSelected(final boolean selected) {
        if (this.selected != selected) {
            this.selected = selected;
            changed = true;
        }
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(final boolean italic) {
        this.italic = italic;
    }

    /**
     * @return true if the user checked or unchecked it
     */
    public boolean isChanged() {
        return changed;
    }

    public int compareTo(final Object o) {
        return name.compareToIgnoreCase(((GroupItalic) o).name);
    }

    @Override
    public String toString() {
        return name;
    }
}
