/*
 * Tree node for one group. It keeps the group info and an optional array of its users, and the
 * model turns each user into a child node. A null users array means no children, so the node
 * reports itself as a leaf, and setInfo clears and rebuilds the node the same way. The add methods
 * let a selection walk collect this group's oid or its users' ids and oids.
 */
package com.zalmelin.tree.users;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.info.InfoGroup;
import com.zalmelin.info.InfoUser;
import com.zalmelin.struct.Field;
import com.zalmelin.widgets.Context;

import javax.swing.tree.TreeNode;

/** Noeud de groupe, avec ses utilisateurs eventuels */
public final class NodeGroup extends NodeTreeUsers
{
	private InfoGroup info;
	private InfoUser[] users;

	public NodeGroup(ModelUsers model, TreeNode parent, InfoGroup info, InfoUser[] users)
	{
		super(model, parent);
		this.info = info;
		this.users = users;

		// A null users array leaves children null, so size() is 0.
		loadChildren();
	}

	/** Ajoute les enfants, si besoin */
	private void loadChildren()
	{
		if (null != users)
		{
			children = new NodeUser[users.length];
			for (int i = 0; i < users.length; i++)
				children[i] = getModel().createUserNode(this, users[i]);
		}
	}

	/** Remplace les infos */
	public void setInfo(InfoGroup info, InfoUser[] users)
	{
		// Clearing first drops the old child nodes, so none survive when the new users array is
		// null.
		clear();
		this.info = info;
		this.users = users;

		loadChildren();
	}

	/** {@inheritDoc} */
	@Override
	public void addUserId(IntArray array)
	{
		if (null != users)
			for (int i = 0; i < users.length; i++)
			    array.add(users[i].getUserId());
	}

	/** {@inheritDoc} */
	@Override
	public void addUserOid(IntArray array)
	{
		if (null != users)
			for (int i = 0; i < users.length; i++)
			    array.add(users[i].getOid());
	}

	/** {@inheritDoc} */
	@Override
	public void addUserOidNotRecursive(IntArray array)
	{
		//nop
	}

	/** {@inheritDoc} */
	@Override
	public void addGroupOid(IntArray array)
	{
	    array.add(getOid());
	}

	/** {@inheritDoc} */
	@Override
	public void clear()
	{
		// enleve la connaissance des enfants
		children = null;
		// enleve la connaissance des objets metier
		info = null;
		users = null;

	}

	/** {@inheritDoc} */
	@Override
	public int getChildCount()
	{
		// users and children are set together and nulled together, so testing users gives the same
		// answer as size().
		return null == users ? 0 : size();
	}

	/** {@inheritDoc} */
	@Override
	public int getIndex(TreeNode node)
	{
		for (int i = getChildCount() - 1; i >= 0; i--)
			if (getChildAt(i) == node)
				return i;
		return -1;
	}


	/** {@inheritDoc} */
	@Override
	public boolean isLeaf()
	{
		return null == users;
	}

	/** {@inheritDoc} */
	@Override
	public String toString()
	{
		// -2 is the oid RootGroups passes when it builds its managers group, so that node gets a
		// fixed context label instead of the model's name field.
		if (getOid() == -2)
			return Context.getContext().get("LabelManagers");
		final Object field = getModel().getField(Field.NAME, this);
		return null == field ? "" : field.toString();
	}

	/** {@inheritDoc} */
	@Override
	public int getOid()
	{
		return info.getOid();
	}

}
