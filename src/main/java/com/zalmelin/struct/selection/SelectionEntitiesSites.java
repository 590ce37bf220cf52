/*
 * Holds one site of a resource selection, with an id, a display name and an italic flag, and can
 * order sites by name.
 */
package com.zalmelin.struct.selection;

import java.io.Serializable;

/**
 * A site of the selected resources.
 */
public class SelectionEntitiesSites implements Serializable {
    private static final long serialVersionUID = 520L;

    private final int id;
    private final String name;
    private final boolean italic;

    public SelectionEntitiesSites(int id, String name, boolean italic) {
        this.id = id;
        this.name = name;
        this.italic = italic;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isItalic() {
        return italic;
    }

    /**
     * Compares the names, ignoring the case.
     */
    public int compareByName(Object other) {
        // Casts other, so an argument that is not a site throws ClassCastException; because case
        // is ignored, Paris and paris compare as 0.
        return getName().compareToIgnoreCase(((SelectionEntitiesSites) other).getName());
    }
}
