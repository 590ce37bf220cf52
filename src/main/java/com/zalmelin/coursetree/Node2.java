/*
 * Base of the course tree nodes, implementing Swing's TreeNode over a parent link and an array of
 * children that subclasses and the model fill in. ModelCourseTree reuses node instances per oid,
 * so getIndex compares children by identity. Subclasses supply clear, addOids, getOid,
 * getChildCount and isLeaf. getPath rebuilds a TreePath by following parent links up to a node
 * whose parent is null.
 */
package com.zalmelin.coursetree;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.collections.ObjectIterator;

import java.util.Enumeration;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Abstract node of the course tree.
 */
public abstract class Node2
    implements TreeNode
{
    protected TreeNode parent;

    /** Model the node belongs to */
    protected final ModelCourseTree model;

    /** All the children nodes of this node */
    protected Node2[] children;

    /**
     * Constructor
     */
    public Node2(ModelCourseTree model)
    {
        this(model, null);
    }

    /**
     * Constructor
     */
    protected Node2(ModelCourseTree model, TreeNode parent)
    {
        this.model = model;
        this.parent = parent;
    }

    public abstract void clear();

    public abstract void addOids(IntArray oids);

    public abstract int getOid();

    /**
     * Enumerates the first size() entries, which is empty when children is null.
     */
    public final Enumeration children()
    {
        return new ObjectIterator(children, size());
    }

    public final boolean getAllowsChildren()
    {
        return !isLeaf();
    }

    /**
     * No null check: with children null this throws, so callers must keep index below
     * getChildCount.
     */
    public final TreeNode getChildAt(int index)
    {
        return children[index];
    }

    /**
     * Compares by identity, not equals, scanning from the end; returns -1 when the node is absent
     * or there are no children, which update uses to drop stale selections.
     */
    public int getIndex(TreeNode node)
    {
        if(null != children)
        {
            for(int i = children.length - 1; i >= 0; --i)
            {
                if(children[i] == node)
                {
                    return i;
                }
            }
        }
        
        return -1;
    }

    public ModelCourseTree getModel()
    {
        return model;
    }

    public final TreeNode getParent()
    {
        return parent;
    }

    /**
     * Build the path to root node from this node
     * @return the complete path of the node to his root.
     */
    public TreePath getPath()
    {
        // Two passes: the first counts the depth, the second fills the array from its end. A
        // course under a folder under the root gives len 3 and the path [root, folder, course].
        int len = 1;
        
        TreeNode nextParent;
        TreeNode currentNode;
        
        for(nextParent = getParent();
            null != nextParent;
            nextParent = nextParent.getParent())
        {
            len++;
        }

        TreeNode[] pathToRoot = new TreeNode[len];
        
        for(currentNode = this;
            null != currentNode;
            currentNode = currentNode.getParent())
        {
            pathToRoot[--len] = currentNode;
        }

        return new TreePath(pathToRoot);
    }

    /**
     * Set the parent node
     */
    public void setParent(TreeNode parent)
    {
        this.parent = parent;
    }

    protected int size()
    {
        // Treats a null children array as having no children.
        return null == children ? 0 : children.length;
    }
}
