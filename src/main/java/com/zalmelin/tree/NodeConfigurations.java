/*
 * Abstract TreeNode base for configuration nodes, holding a parent link, the
 * ModelTreeConfigurations model and a child list that subclasses fill. Unlike Node its methods are
 * not final; NodeConfiguration overrides getIndex and adds its own getPath.
 */
package com.zalmelin.tree;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.struct.configurations.Configuration;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

public abstract class NodeConfigurations implements TreeNode {
    protected TreeNode parent;
    protected final ModelTreeConfigurations model;
    protected List children;

    public NodeConfigurations(ModelTreeConfigurations modeltreeconfigurations) {
        this(modeltreeconfigurations, null);
    }

    protected NodeConfigurations(ModelTreeConfigurations modeltreeconfigurations, TreeNode treenode) {
        model = modeltreeconfigurations;
        parent = treenode;
    }

    abstract public int getType();

    abstract public Configuration getConfiguration();

    abstract public void addOids(IntArray intarray, boolean recursive, boolean option1, boolean option2);

    public boolean getAllowsChildren() {
        return !isLeaf();
    }

    /**
     * children is null until a subclass builds it; this and getChildAt use the list directly, so
     * it must be built first, for example through getChildCount.
     */
    public Enumeration children() {
        return Collections.enumeration(children);
    }

    public TreeNode getParent() {
        return parent;
    }

    public void setParent(TreeNode treenode) {
        parent = treenode;
    }

    public TreeNode getChildAt(int i) {
        return (TreeNode) children.get(i);
    }

    /**
     * Gives -1 while children is still null.
     */
    public int getIndex(TreeNode treenode) {
        return null != children ? children.indexOf(treenode) : -1;
    }

    public ModelTreeConfigurations getModel() {
        return model;
    }

    protected int size() {
        return null == children ? 0 : children.size();
    }
}
