/*
 * Keeps an ordered child list for AND and OR group nodes and updates each child's parent link as
 * children are added and removed.
 */
package com.zalmelin.struct.participants;

import com.zalmelin.struct.Entity;
import com.zalmelin.struct.configurations.Configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * An AND or OR group of the and/or tree.
 */
public abstract class NodeGroup extends AbstractNodeAndOr {
    private static final long serialVersionUID = 520L;

    private final int entityType;
    private final List<NodeAndOr> children = new ArrayList<NodeAndOr>();

    NodeGroup(int id, int quantity, int entityType, boolean workflow, boolean editable) {
        super(id, quantity, workflow, editable);
        this.entityType = entityType;
    }

    public int getChildCount() {
        return children.size();
    }

    public NodeAndOr getChildAt(int index) {
        return children.get(index);
    }

    /**
     * The node must extend AbstractNodeAndOr for the cast. Adding does not take it out of any
     * earlier group's list; its parent simply becomes this group.
     */
    public void add(NodeAndOr node) {
        children.add(node);
        ((AbstractNodeAndOr) node).parent = this;
    }

    /**
     * Clears the parent only if the node was in this list and this group is still its parent.
     * Removing a node from a group it has since left therefore keeps its current parent.
     */
    public void remove(NodeAndOr node) {
        if (children.remove(node) && this == node.getParent()) {
            ((AbstractNodeAndOr) node).parent = null;
        }
    }

    public boolean isLeaf() {
        return false;
    }

    public int getEntityType() {
        return entityType;
    }

    public Entity getEntity() {
        return null;
    }

    public Configuration getList() {
        return null;
    }
}
