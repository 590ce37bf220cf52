package com.zalmelin.coursetree;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.struct.Field;

import javax.swing.tree.TreeNode;

/**
 * Node of the tree representing a course
 */
public final class NodeCourse
    extends Node2
{
    /** Id of the course represented by this node */
    private final int oid;

    /**
     * Constructor
     */
    public NodeCourse(ModelCourseTree model, Node2 parent, int oid)
    {
        super(model, parent);

        this.oid = oid;
    }

    public void clear()
    {
        // Detaches the node. createNode hands this same object out again for its oid.
        children = null;
        parent = null;
    }

    public int getChildCount()
    {
        // A course is always a leaf, so the getIndex loop below never runs and returns -1.
        return 0;
    }

    public int getIndex(TreeNode node)
    {
        for(int i = getChildCount() - 1; i >= 0; --i)
        {
            if(getChildAt(i) == node)
            {
                return i;
            }
        }
        
        return -1;
    }

    public int getOid()
    {
        return oid;
    }

    public int hashCode()
    {
        // Hash is the course oid. equals is not overridden, so nodes are still equal only by
        // identity.
        return oid;
    }

    public boolean isLeaf()
    {
        return true;
    }

    /**
     * Return the human readable name of the course represented by this node.
     */
    public String toString()
    {
        Object o = getModel().getField(Field.NAME, this);
        
        // Empty string when the name is not in the cache after the refresh attempt.
        return null == o ? "" : o.toString();
    }

    public void addOids(IntArray oids)
    {
        oids.add(getOid());
    }
}
