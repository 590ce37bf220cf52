/*
 * Represents one profile as a leaf tree node keyed by an integer oid, taken from an InfoProfile or
 * given directly; hashing uses the oid and the label comes from the model's NAME field.
 */
package com.zalmelin.tree.admin;

import com.zalmelin.info.InfoProfile;
import com.zalmelin.struct.Field;

import javax.swing.tree.TreeNode;

public final class NodeAdminProfile extends NodeAdmin {
	private InfoProfile info;
	private int oid;

	public NodeAdminProfile(ModelAdmin modelAdmin, TreeNode parent,
			InfoProfile info) {
		super(modelAdmin, parent);
		this.info = info;
		oid = info.getOid();
	}

	/**
	 * Leaves info null until setInfo is called.
	 */
	public NodeAdminProfile(ModelAdmin model, TreeNode parent, int oid) {
		super(model, parent);
		this.oid = oid;
	}

	public void setInfo(InfoProfile info) {
		// Also drops the parent and children references before storing the new info.
		clear();
		this.info = info;
	}

	@Override
	public void clear() {
		children = null;
		parent = null;
		info = null;
	}

	@Override
	public int getChildCount() {
		return 0;
	}

	@Override
	public int getIndex(TreeNode node) {
		// The loop never runs because getChildCount is zero, so this always returns -1.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			if (getChildAt(i) == node)
				return i;
		}
		return -1;
	}

	public InfoProfile getInfo() {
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
		Object s = getModel().getField(Field.NAME, this);
		// A missing name gives an empty label rather than null.
		if (null == s)
			return "";
		return s.toString();
	}
}
