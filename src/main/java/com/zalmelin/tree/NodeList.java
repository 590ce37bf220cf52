/*
 * Represents a category list in the entity tree, either as a parentless root or as a named child
 * of another node. On first expansion, getChildCount asks the project for the category's tree
 * structure and keeps the returned EntityNode. The request uses the model's filter, no-access
 * flag, conditions and bookmark setting, plus the global sort field and direction. Each child of
 * that structure is then wrapped through the model. clear() discards the wrapped children, so the
 * next expansion fetches again.
 */
package com.zalmelin.tree;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.filters.DFilter;
import com.zalmelin.log.Category;
import com.zalmelin.struct.Entity;
import com.zalmelin.struct.EntityNode;
import com.zalmelin.struct.Field;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.tree.TreeNode;

/**
 * Tree node representing a list: includes a sub tree.<br>
 * There is no constraint on parents.
 */
public final class NodeList extends Node {
    private static final Category LOG = Category.getInstance("com.zalmelin.tree.NodeList");
    private final String name;
    private final int type;
    private final int category;
    private EntityNode node;
    //------------------------------------------- CONSTRUCTORS -----------------
    public NodeList(final ModelTree model, final int category) {
        super(model, null);
        // A root list has type -1, so addOids with addFolders adds 1 for it.
        type = -1;
        name = "";
        this.category = category;
    }

    public NodeList(final ModelTree model, final TreeNode parent,
    final int category, final String name, final int type) {
        super(model, parent);
        this.type = type;
        this.name = name;
        this.category = category;
    }

    //---------------------------------------- PUBLIC METHODS ----------------
    public void addOids(final IntArray v, final boolean isLeaf, final boolean addFolders,
    final boolean includeAllChildren) {
        // A folder is recorded as its negated type: type 3 adds -3.
        if (addFolders)
            v.add(-type);
        // Children are visited only when includeAllChildren is set; getChildCount loads them first
        // if needed.
        if (includeAllChildren && 0 != getChildCount()) {
            for (Iterator it = children.iterator(); it.hasNext(); )
                ((Node) it.next()).addOids(v, isLeaf, addFolders, includeAllChildren);
        }
    }

    public void clear() {
        // Unlike NodeEntity, the parent and the last fetched EntityNode are kept; only the
        // children are rebuilt.
        children = null;
    }

    public int getChildCount() {
        if (null == children) {
            try {
                final Field sortType  = GlobalSort.getInstance().getSortType();
                final boolean asc   = GlobalSort.getInstance().getSortAscend();
                final DFilter[][] cf = getModel().getCondition();
                // Category 0 skips the fetch and leaves children null, so this check repeats on
                // every call.
                if (0 != getCategory()) {
                    node = getModel().getProject().getTreeStucture(
                    TransactionManager.getInstance().getId(),
                    getCategory(),
                    model.getFilter(),
                    model.isShowNoAccessInRed(),
                    sortType, asc,
                    cf, model.isFilteredByBookmarks() );

                    children = new ArrayList(node.getChildCount());
                    for (Iterator it = node.children(); it.hasNext(); ) {
                        final Node child = (Node) model.createNode(this, (EntityNode) it.next());
                        child.setParent(this);
                        children.add(child);
                    }
                }
            } catch (final Exception e) {
                // If the fetch throws before children is assigned, children stays null and the
                // next call fetches again.
                LOG.error(e);
            }
        }
        return size();
    }

    public final Entity getEntity() {
        return null;
    }

    // See TreeNode
    public final int getIndex(final TreeNode node) {
        // Identity scan from the last child down; -1 means not a child.
        for (int i = getChildCount()-1; i >= 0; i--)
            if (getChildAt(i) == node)
                return i;
        return -1;
    }

    /** Return the category id. */
    public final int getCategory() {
        return category;
    }

    public final EntityNode getNode() {
        return node;
    }

    public final int getType() {
        return type;
    }

    // See TreeNode
    public final boolean isLeaf() {
        return false;
    }

    public void setNode(final EntityNode node) {
        this.node = node;
    }

    public final String toString() {
        return name;
    }
}
