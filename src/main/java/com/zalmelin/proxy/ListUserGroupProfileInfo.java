/*
 * Holds a selection of users, groups and profiles on the client, along with the root nodes of
 * their three admin trees, which are set at construction and returned unchanged.
 */
package com.zalmelin.proxy;

import com.zalmelin.struct.AdminFolderNode;

/**
 * A selection of users, groups and profiles, with the root nodes of the three trees that hold them.
 */
public class ListUserGroupProfileInfo extends ListLockableInfo {

    private static final long serialVersionUID = 1L;

    private final AdminFolderNode userRootNode;

    private final AdminFolderNode groupRootNode;

    private final AdminFolderNode profileRootNode;

    public ListUserGroupProfileInfo(final ListLockable list, final int size, final AdminFolderNode userRootNode,
            final AdminFolderNode groupRootNode, final AdminFolderNode profileRootNode) {
        // The list and size go to the base class, whose getSelection returns an empty list when
        // the list is null.
        super(list, size);
        this.userRootNode = userRootNode;
        this.groupRootNode = groupRootNode;
        this.profileRootNode = profileRootNode;
    }

    public AdminFolderNode getUserRootNode() {
        return userRootNode;
    }

    public AdminFolderNode getGroupRootNode() {
        return groupRootNode;
    }

    public AdminFolderNode getProfileRootNode() {
        return profileRootNode;
    }
}
