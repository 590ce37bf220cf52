/*
 * Leaf entry standing for all other users in the users tree. It has the fixed oid -1, which is
 * also its hash code, adds no ids to any selection array, and is labelled with the context's
 * LabelAllOtherUsers text.
 */
package com.zalmelin.tree.users;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.widgets.Context;

import javax.swing.tree.TreeNode;

public final class NodeAllUsers extends NodeTreeUsers {
	public NodeAllUsers(ModelUsers model, TreeNode parent) {
		super(model, parent);
	}

	@Override
	public void clear() {
		children = null;
		parent = null;
	}

	@Override
	public int getChildCount() {
		return 0;
	}

	@Override
	public int getIndex(TreeNode node) {
		// getChildCount() is 0 in this final class, so this always returns -1.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			if (getChildAt(i) == node)
				return i;
		}
		return -1;
	}

	@Override
	public int getOid() {
		// getSelectedOids adds this -1 like any other oid; only -2 is handled specially.
		return -1;
	}

	public int getUserId() {
		return -1;
	}

	@Override
	public void addUserId(IntArray array) {}

	@Override
	public void addUserOidNotRecursive(IntArray array) {}

	@Override
	public void addUserOid(IntArray array) {}

	@Override
	public void addGroupOid(IntArray array) {}

	@Override
	public int hashCode() {
		return getOid();
	}

	@Override
	public boolean isLeaf() {
		return true;
	}

	@Override
	public String toString() {
		return Context.getContext().get("LabelAllOtherUsers");
	}
}
