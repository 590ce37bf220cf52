/*
 * Holds, for one selection of user groups, the permitted actions, the shared name with its italic
 * flag, the count nb and the member users, all fixed by the constructor. Four flags are public
 * final fields read directly and the rest go through getters; isRootCategorySelected can be read
 * both ways. The users array is stored and returned by reference, so a change to its elements is
 * seen by every reader.
 */
package com.zalmelin.struct.selection;

import com.zalmelin.struct.UserItalic;

import java.io.Serializable;

/**
 * What the selected groups of users have in common, and what the user may do on them.
 * The "Italic" flags tell that the value differs between the selected objects (the value
 * shown is then the first one).
 */
public class SelectionGroups implements Serializable {
    private static final long serialVersionUID = 520L;

    public final boolean canCreate;
    public final boolean canMove;
    public final boolean isFolderSelected;
    public final boolean isRootCategorySelected;
    private final boolean canModify;
    private final boolean canDelete;
    private final boolean rootSelected;
    private final int nb;
    private final String name;
    private final boolean nameItalic;
    private final UserItalic[] users;

    /**
     * The booleans are positional and in a row, so a swapped pair compiles silently and callers
     * must follow the field order; users is stored without being copied or checked.
     */
    public SelectionGroups(boolean canCreate, boolean canMove, boolean isFolderSelected,
            boolean isRootCategorySelected, boolean canModify, boolean canDelete, boolean rootSelected, int nb,
            String name, boolean nameItalic, UserItalic[] users) {
        this.canCreate = canCreate;
        this.canMove = canMove;
        this.isFolderSelected = isFolderSelected;
        this.isRootCategorySelected = isRootCategorySelected;
        this.canModify = canModify;
        this.canDelete = canDelete;
        this.rootSelected = rootSelected;
        this.nb = nb;
        this.name = name;
        this.nameItalic = nameItalic;
        this.users = users;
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

    public int getNb() {
        return nb;
    }

    public String getName() {
        return name;
    }

    public boolean isNameItalic() {
        return nameItalic;
    }

    public UserItalic[] getUsers() {
        return users;
    }
}
