/*
 * AllPermissions keeps a permission set per user id, and this test checks adding, duplicate adds,
 * removal and unknown users. Adds and removes for one user leave other users' sets unchanged.
 */
package com.zalmelin.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Set;

import org.junit.Test;

public class AllPermissionsTest {
    @Test
    public void permissionsAreAddedAndRemovedPerUser() {
        final AllPermissions all = new AllPermissions(Permission.getProjectPermissions(),
                new HashMap<Integer, Set<Permission>>());

        // A user with no entry gives an empty array, not null.
        assertEquals(0, all.getPermissions(7).length);

        all.addPermission(Permission.PROJECTS_CREATE_LINK, 7);
        all.addPermission(Permission.PROJECTS_EDIT_GRID, 7);
        // Adding a permission the user already has changes nothing, so user 7 still ends with two.
        all.addPermission(Permission.PROJECTS_CREATE_LINK, 7);
        all.addPermission(Permission.PROJECTS_EDIT_GRID, 8);
        // assertArrayEquals compares in order, so getPermissions must return CREATE_LINK before
        // EDIT_GRID here.
        assertArrayEquals(new Permission[] {Permission.PROJECTS_CREATE_LINK, Permission.PROJECTS_EDIT_GRID},
                all.getPermissions(7));

        all.removePermission(Permission.PROJECTS_CREATE_LINK, 7);
        // Removing from user 9, who has no entry, does nothing and leaves user 8's set intact.
        all.removePermission(Permission.PROJECTS_CREATE_LINK, 9);
        assertArrayEquals(new Permission[] {Permission.PROJECTS_EDIT_GRID}, all.getPermissions(7));
        assertArrayEquals(new Permission[] {Permission.PROJECTS_EDIT_GRID}, all.getPermissions(8));
    }
}
