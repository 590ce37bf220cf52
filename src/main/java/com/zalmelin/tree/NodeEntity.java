/*
 * Wraps one EntityNode as a lazily expanded Swing tree node. Children are built on the first
 * getChildCount call: for a group entity, the model creates one node per child entity, and the
 * list is cached until clear() drops it. getIndex and addOids go through getChildCount, so they
 * see loaded children. The node's type comes from its parent chain, and the entity oid serves as
 * its hash code.
 */
package com.zalmelin.tree;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.log.Category;
import com.zalmelin.struct.Entity;
import com.zalmelin.struct.EntityNode;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.tree.TreeNode;

/**
 * Tree node representing an entity.
 */
public final class NodeEntity extends com.zalmelin.tree.Node {
    private static final Category LOG = Category.getInstance("com.zalmelin.tree.NodeEntity");
    // containing node
    private EntityNode node;

    //------------------------------------------ CONSTRUCTORS ------------------

    public NodeEntity(final ModelTree model, final Node parent, final EntityNode node) {
        super(model, parent);
        this.node = node;
    }

    //----------------------------------------- PUBLIC METHODS -----------------
    public final void clear() {
        // Dropping children and parent makes the next getChildCount call rebuild the subtree from
        // the entity node.
        children = null;
        parent = null;
    }

    // See TreeNode
    @Override
    public final int getChildCount() {
        // Runs only while children is null. Afterwards children is non-null even for a non-group
        // entity or a failed load, so a failure is not retried until clear().
        if (null == children) {
            try {
                if (node.isAGroup()) {
                    if (null == children)
                        children = new ArrayList(node.getChildCount());
                    for (Iterator it = node.children(); it.hasNext(); ) {
                        final Node child = (Node) model.createNode(this, (EntityNode) it.next());
                        child.setParent(this);
                        children.add(child);
                    }
                }
            } catch (final Exception e) {
                LOG.error(e);
            }
            // nothing found
            if (null == children)
                children = new ArrayList(0);
        }
        return size();
    }

    public final Entity getEntity() {
        return (Entity) getModel().getObject(this);
    }

    /**
     * Compares by identity, scanning from the last child down, and returns -1 when the node is not
     * a child; getChildCount loads the children first.
     */
    public final int getIndex(final TreeNode node) {
        for (int i = getChildCount()-1; i >= 0; i--)
            if (getChildAt(i) == node)
                return i;
        return -1;
    }

    public final EntityNode getNode() {
        return node;
    }

    public final int getOid() {
        return node.getOid();
    }

    // Same type as the parent node
    @Override
    public final int getType() {
        // The node has no type of its own. The call walks up the parents until one, such as a
        // NodeList, answers with a stored type.
        return ((Node) getParent()).getType();
    }

    public final int hashCode() {
        return node.getOid();
    }

    // See TreeNode
    public final boolean isLeaf() {
        return !node.isAGroup();
    }

    public void setNode(final EntityNode node) {
        this.node = node;
    }

    public final boolean isSpecial() {
        return null != node
            ? node.isSpecial()
            : false;
    }

    public void addOids(final IntArray oids, final boolean isLeaf,
    final boolean addFolders, final boolean includeAllChildren) {
        // With isLeaf false, only this entity's oid is collected. With isLeaf true, the walk
        // descends into the children, and a childless node adds its oid only when it is not a
        // group.
        if (!isLeaf)
            oids.add(getOid());
        else if (0 != getChildCount()) {
            for (Iterator it = children.iterator(); it.hasNext(); )
                ((Node) it.next()).addOids(oids, isLeaf, addFolders, includeAllChildren);
        } else {
            if (!node.isAGroup())
                oids.add(getOid());
        }
    }
}
