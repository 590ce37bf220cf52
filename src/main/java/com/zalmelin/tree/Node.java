/*
 * Abstract TreeNode base holding a parent link, the owning ModelTree and a child list that
 * subclasses fill. It provides the shared navigation and path building. Node type, entity, leaf
 * status, child count and oid collection are left to subclasses.
 */
package com.zalmelin.tree;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.struct.Entity;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public abstract class Node implements TreeNode {
    protected TreeNode parent;
    protected final ModelTree model;
    protected List children;

    public Node(ModelTree modeltree) {
        this(modeltree, null);
    }

    protected Node(ModelTree modeltree, TreeNode treenode) {
        model = modeltree;
        parent = treenode;
    }

    abstract public int getType();

    abstract public Entity getEntity();

    abstract public void addOids(IntArray intarray, boolean recursive, boolean option1, boolean option2);

    public final boolean getAllowsChildren() {
        return !isLeaf();
    }

    /**
     * The list is used directly, so it must have been built by a subclass first.
     */
    public final Enumeration children() {
        return Collections.enumeration(children);
    }

    public final TreeNode getChildAt(int i) {
        return (TreeNode) children.get(i);
    }

    /**
     * Gives -1 while children is still null, before any list has been built.
     */
    public int getIndex(TreeNode treenode) {
        return null != children ? children.indexOf(treenode) : -1;
    }

    public ModelTree getModel() {
        return model;
    }
    
    public final TreeNode getParent() {
        return parent;
    }
    
    /**
     * Uses two passes: the first counts the depth including this node, and the second fills the
     * array from the end so the root comes first. Example: this, parent, root gives i = 3 and
     * [root, parent, this].
     */
    public TreePath getPath() {
        int i;
        TreeNode treenode;

        for (i = 1, treenode = getParent(); null != treenode; treenode = treenode.getParent())
            i++;
        TreeNode pathNodes[] = new TreeNode[i];
        for (treenode = this; null != treenode; treenode = treenode.getParent()) {
            pathNodes[--i] = treenode;
        }
        return new TreePath(pathNodes);
    }
    
    public void setParent(TreeNode treenode) {
        parent = treenode;
    }

    protected int size() {
        return null == children ? 0 : children.size();
    }
}
