/*
 * Leaf row for one group in the admin tree: it keeps the group oid, taken from an InfoGroup or
 * given directly, and labels itself with the model's NAME field for this node, or an empty string
 * when that is null.
 */
package com.zalmelin.tree.admin;

import com.zalmelin.info.InfoGroup;
import com.zalmelin.struct.Field;

import javax.swing.tree.TreeNode;

public final class NodeAdminGroup extends NodeAdmin {
	private InfoGroup info;
	private int oid;

	public NodeAdminGroup(ModelAdmin m, TreeNode parent, InfoGroup group) {
		super(m, parent);
		info = group;
		oid = info.getOid();
	}

	public NodeAdminGroup(ModelAdmin m, TreeNode parent, int oid) {
		super(m, parent);
		this.oid = oid;
	}

	public void setInfo(InfoGroup info) {
		// clear() runs first, dropping children and the old info; the parent link is kept.
		clear();
		this.info = info;
	}

	public InfoGroup getInfo() {
		return info;
	}

	@Override
	public void clear() {
		children = null;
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

	@Override
	public boolean isLeaf() {
		return true;
	}

	@Override
	public String toString() {
		Object s = getModel().getField(Field.NAME, this);
		if (null == s)
			return "";
		return s.toString();
	}

	@Override
	public int getOid() {
		return oid;
	}
}
