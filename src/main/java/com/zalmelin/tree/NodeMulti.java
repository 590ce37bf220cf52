/*
 * Parentless root that groups one sub-tree per managed category of the entity tree. The
 * constructor turns the bits of flags into NodeList children, optionally preceded by a plain
 * labelled node for category -1. Each child is recorded under its category so that getNode can
 * find it. The child list never changes after construction.
 */
package com.zalmelin.tree;

import com.zalmelin.collections.MyHashTable;
import com.zalmelin.struct.Project;
import com.zalmelin.widgets.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Tree node representing a set of tree nodes.<br>
 */
public final class NodeMulti implements TreeNode {
    // associate category to subnode
    private final MyHashTable hash;
    // model which contains this object
    private final ModelTree model;
    // children
    private final List children;
    //------------------------------------------- CONSTRUCTORS -----------------

    public NodeMulti(final ModelTree model,
                     final Project project, final Context context,
                     final int flags,
                     final boolean showOther) {
        // Bits 1 to 8 of flags select categories and bit 0 is ignored. For example, flags 10
        // (binary 1010) adds categories 1 and 3, after the -1 entry when showOther is set.
        hash = new MyHashTable();
        this.model = model;
        children   = new ArrayList();
        // category of files?
        if (showOther) addChild(null, -1, model.getRootName(-1));
        // add categories when managed
        for (int i = 1; i <= 8; i++)
            if (0 != (flags & (1 << i)))
                addChild(project, i, model.getRootName(i));
    }

    /**
     * Without a project, the entry is a DefaultMutableTreeNode holding only the name. With a
     * project, it is a NodeList whose type equals its category.
     */
    private void  addChild(final Project project, final int category, final String name) {
        final Object node;
        if (null != project)
            node = new NodeList(model, this, category, name, category);
        else
            node = new DefaultMutableTreeNode(name);
        children.add(node);
        hash.put(category, node);
    }

    public final Enumeration children() {
        return Collections.enumeration(children);
    }

    public final void clear() {
        // Each NodeList child drops its loaded children; DefaultMutableTreeNode entries are left
        // as they are.
        for (Enumeration e = children(); e.hasMoreElements(); ) {
            final Object child = e.nextElement();
            if (child instanceof NodeEntity)
                ((NodeEntity) child).clear();
            else if (child instanceof NodeList)
                ((NodeList) child).clear();
        }
    }

    public final boolean getAllowsChildren() {
        return true;
    }

    public final TreeNode getChildAt(final int childIndex) {
        return (TreeNode) children.get(childIndex);
    }

    public final int getChildCount() {
        return children.size();
    }

    public final int getIndex(final TreeNode node) {
        for (int i = getChildCount()-1; i >= 0; i--)
            if (node == getChildAt(i))
                return i;
        return -1;
    }

    public final TreeNode getNode(final int category) {
        return (TreeNode) hash.get(category);
    }

    public final TreeNode getParent() {
        return null;
    }
    // See TreeNode

    public final boolean isLeaf() {
        return false;
    }
}
