/*
 * Leaf node for one user. It hands out its user id or its oid to the collecting methods: the
 * recursive and the non-recursive oid methods both add the same single oid, and no group oid is
 * ever added. Its label is the model's name field for this node.
 */
package com.zalmelin.tree.users;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.info.InfoUser;
import com.zalmelin.struct.Field;

import javax.swing.tree.TreeNode;

/** Un utilisateur */
public final class NodeUser extends NodeTreeUsers
{
	private InfoUser info;

	public NodeUser(ModelUsers sharedModel, TreeNode parent, InfoUser info)
	{
		super(sharedModel, parent);

        this.info = info;
	}

	/** Remplace les info */
	public void setInfo(InfoUser info)
	{
		// clear also nulls the parent, so after setInfo the node is detached until setParent is
		// called.
		clear();
		this.info = info;
	}

	/** {@inheritDoc} */
	@Override
	public void addUserId(IntArray array)
	{
	    array.add(getUserId());
	}

	/** {@inheritDoc} */
	@Override
	public void addUserOid(IntArray array)
	{
	    array.add(getOid());
	}

	/** {@inheritDoc} */
	@Override
	public void addUserOidNotRecursive(IntArray array)
	{
	    array.add(getOid());
	}

	/** {@inheritDoc} */
	@Override
	public void addGroupOid(IntArray array)
	{
		// nop
	}


	/** {@inheritDoc} */
	@Override
	public void clear()
	{
		// enleve la connaissance des enfants
		children = null;
        parent = null;
		// enleve la connaissance des objets metier
		info = null;
	}

	/** {@inheritDoc} */
	@Override
	public int getChildCount()
	{
		return 0;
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
	public int getOid()
	{
		// Needs info to be set, so after clear, getOid, getUserId and hashCode cannot be used
		// until setInfo runs.
		return info.getOid();
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode()
	{
		return getOid();
	}

	/** {@inheritDoc} */
	@Override
	public boolean isLeaf()
	{
		return true;
	}

    public int getUserId()
    {
        return info.getUserId();
    }

	/** {@inheritDoc} */
	@Override
	public String toString()
	{
	    final Object field = getModel().getField(Field.NAME, this);
		return null == field ? "" : field.toString();
	}

}
