/*
 * Holds a snapshot of selected admin-tree oids in six arrays: users, groups and profiles, each
 * selected directly or through a folder. Queries report which kinds are present, flatten every oid
 * in a fixed order, and ask the users manager over RMI whether the direct selections may be moved.
 */
package com.zalmelin.tree.admin;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.clientmanager.ClientUsersManager;
import com.zalmelin.log.Category;

import java.rmi.RemoteException;

public final class SelectionAdmin {
	private static final Category LOG = Category
			.getInstance("com.zalmelin.tree.admin.SelectionAdmin");
	private final int[] users;
	private final int[] groups;
	private final int[] profiles;
	private final int[] folderUsers;
	private final int[] folderGroups;
	private final int[] folderProfiles;

	/**
	 * The arrays are stored as given, not copied; none may be null, because isEmpty and the is*
	 * checks read their lengths.
	 */
	public SelectionAdmin(final int[] users, final int[] groups,
			final int[] profiles, final int[] folderUsers,
			final int[] folderGroups, final int[] folderProfiles) {
		this.users = users;
		this.groups = groups;
		this.profiles = profiles;
		this.folderUsers = folderUsers;
		this.folderGroups = folderGroups;
		this.folderProfiles = folderProfiles;
	}

	public int[] getUsers() {
		return users;
	}

	public int[] getGroups() {
		return groups;
	}

	public int[] getProfiles() {
		return profiles;
	}

	public int[] getFolderUsers() {
		return folderUsers;
	}

	public int[] getFolderGroups() {
		return folderGroups;
	}

	public int[] getFolderProfiles() {
		return folderProfiles;
	}

	/**
	 * The order is users, folder users, groups, folder groups, profiles, then folder profiles.
	 */
	public int[] getAll() {
		IntArray array = new IntArray();
		addOids(getUsers(), array);
		addOids(getFolderUsers(), array);

		addOids(getGroups(), array);
		addOids(getFolderGroups(), array);

		addOids(getProfiles(), array);
		addOids(getFolderProfiles(), array);
		return array.getValues();
	}

	private void addOids(final int[] array, final IntArray ia) {
		for (int i = 0; i < array.length; i++)
			ia.add(array[i]);
	}

	public boolean isEmpty() {
		return 0 == users.length && 0 == groups.length && 0 == profiles.length
				&& 0 == folderUsers.length && 0 == folderGroups.length
				&& 0 == folderProfiles.length;
	}

	public boolean isUsers() {
		return 0 != users.length || 0 != folderUsers.length;
	}

	public boolean isGroups() {
		return 0 != groups.length || 0 != folderGroups.length;
	}

	public boolean isProfiles() {
		return 0 != profiles.length || 0 != folderProfiles.length;
	}

	/**
	 * @return <code>true</code> if more than one kind of element is selected.
	 */
	public boolean isMixed() {
		// Counts the kinds present; for example, users {3} plus one folder profile gives k = 2, so
		// the result is true.
		int k = 0;
		if (isUsers())
			k++;
		if (isGroups())
			k++;
		if (isProfiles())
			k++;
		return k > 1;
	}

	public boolean canMove() {
		// Only the direct arrays are sent to the server; the folder arrays only decide whether a
		// kind is checked. A remote failure is logged and gives false.
		try {
			if (isUsers()) {
				if (!ClientUsersManager.getInstance()
						.getSelectionUsers(getUsers()).canMove)
					return false;
			}

			if (isGroups()) {
				if (!ClientUsersManager.getInstance()
						.getSelectionGroups(getGroups()).canMove)
					return false;
			}

			if (isProfiles()) {
				if (!ClientUsersManager.getInstance()
						.getSelectionProfiles(getProfiles()).canMove)
					return false;
			}

			return true;
		} catch (RemoteException e) {
			LOG.debug(e);
		}
		return false;
	}
}
