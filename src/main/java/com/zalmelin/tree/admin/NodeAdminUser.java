/*
 * Leaf row for one user in the admin tree, holding an InfoUser and the user's oid, which is also
 * its hash code; its label is the model's NAME field for this node, or an empty string when that
 * is null.
 */
package com.zalmelin.tree.admin;

import com.zalmelin.info.InfoUser;
import com.zalmelin.struct.Field;

import javax.swing.tree.TreeNode;

public final class NodeAdminUser extends NodeAdmin {
	private InfoUser info;
	private int oid;

	public NodeAdminUser(ModelAdmin m, TreeNode parent, InfoUser user) {
		super(m, parent);
		this.info = user;
		// The user must be non-null, since its oid is read here.
		oid = info.getOid();
	}

	public NodeAdminUser(ModelAdmin model, TreeNode parent, int oid) {
		super(model, parent);
		this.oid = oid;
	}

	public void setInfo(InfoUser info) {
		clear();
		this.info = info;
	}

	@Override
	public void clear() {
		children = null;
		// clear() also detaches the node from its parent, not only from its children and info.
		parent = null;
		info = null;
	}

	@Override
	public int getChildCount() {
		return 0;
	}

	@Override
	public int getIndex(TreeNode node) {
		return -1;
	}

	public InfoUser getInfo() {
		return info;
	}

	@Override
	public int getOid() {
		return oid;
	}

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
		Object oo = getModel().getField(Field.NAME, this);
		if (null == oo)
			return "";
		return oo.toString();
	}
}
