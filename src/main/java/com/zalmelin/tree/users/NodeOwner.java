/*
 * Fixed leaf entry standing for the owner choice. It wraps no data, has no children, reports -1 as
 * both oid and user id, and adds nothing to any id array. Its label comes from the context under
 * its own key.
 */
package com.zalmelin.tree.users;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.widgets.Context;

import javax.swing.tree.TreeNode;

/** Noeud pour la selection du proprietaire */
public final class NodeOwner extends NodeTreeUsers
{

	public NodeOwner(ModelUsers sharedModel, TreeNode parent)
	{
		super(sharedModel, parent);
	}

    /** {@inheritDoc} */
	@Override
	public void addGroupOid(IntArray array)
	{
		// nop
	}

    /** {@inheritDoc} */
	@Override
	public void addUserId(IntArray array)
	{
		// nop
	}

    /** {@inheritDoc} */
	@Override
	public void addUserOidNotRecursive(IntArray array)
	{
		// nop
	}

    /** {@inheritDoc} */
	@Override
	public void addUserOid(IntArray array)
	{
		// nop
	}

	/** {@inheritDoc} */
	@Override
	public void clear()
	{
		children = null;
		// Unlike NodeGroup.clear, this also drops the parent link, so getParent returns null
		// afterwards.
		parent = null;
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
		return -1;
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode()
	{
		// Every instance hashes to -1, the same value NodeOwnerGroups uses.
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
        return -1;
    }

	/** {@inheritDoc} */
    @Override
	public String toString()
    {
    	return Context.getContext().get("LabelTheOwner");
    }
}
