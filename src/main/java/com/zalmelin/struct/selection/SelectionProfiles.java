/*
 * Holds, for one selection of profiles, the permitted actions, the shared name with its italic
 * flag and the grants, all fixed by the constructor. Four flags are public final fields.
 * isFolderSelected and isRootCategorySelected are also exposed through methods of the same name,
 * which Java allows beside a field. The grants array is stored and returned by reference.
 */
package com.zalmelin.struct.selection;

import com.zalmelin.struct.GrantItalic;

import java.io.Serializable;

/**
 * What the selected profiles have in common, and what the user may do on them.
 * The "Italic" flags tell that the value differs between the selected objects (the value
 * shown is then the first one).
 */
public class SelectionProfiles implements Serializable {
    private static final long serialVersionUID = 520L;

    public final boolean canCreate;
    public final boolean canMove;
    public final boolean isFolderSelected;
    public final boolean isRootCategorySelected;
    private final boolean canModify;
    private final boolean canDelete;
    private final boolean rootSelected;
    private final String name;
    private final boolean nameItalic;
    /**
     * Returned as stored, so an element changed by one reader is changed for all of them.
     */
    private final GrantItalic[] grants;

    /**
     * Ten positional arguments, seven of them boolean in a row, so their order must match the
     * fields; unlike SelectionGroups there is no count argument.
     */
    public SelectionProfiles(boolean canCreate, boolean canMove, boolean isFolderSelected,
            boolean isRootCategorySelected, boolean canModify, boolean canDelete, boolean rootSelected,
            String name, boolean nameItalic, GrantItalic[] grants) {
        this.canCreate = canCreate;
        this.canMove = canMove;
        this.isFolderSelected = isFolderSelected;
        this.isRootCategorySelected = isRootCategorySelected;
        this.canModify = canModify;
        this.canDelete = canDelete;
        this.rootSelected = rootSelected;
        this.name = name;
        this.nameItalic = nameItalic;
        this.grants = grants;
    }

    public boolean isFolderSelected() {
        return isFolderSelected;
    }

    public boolean isRootCategorySelected() {
        return isRootCategorySelected;
    }

    public boolean canModify() {
        return canModify;
    }

    public boolean canDelete() {
        return canDelete;
    }

    public boolean isRootSelected() {
        return rootSelected;
    }

    public String getName() {
        return name;
    }

    public boolean isNameItalic() {
        return nameItalic;
    }

    public GrantItalic[] getGrants() {
        return grants;
    }
}
