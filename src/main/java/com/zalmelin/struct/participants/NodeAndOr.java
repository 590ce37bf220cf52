package com.zalmelin.struct.participants;

import com.zalmelin.struct.Entity;
import com.zalmelin.struct.configurations.Configuration;

/**
 * A node of the and/or tree of an activity's participants. Types: 1 AND group (imposed
 * participants), 2 OR group (participants to choose among), 3 resource, 4 dynamic list.
 */
public interface NodeAndOr {
    int getType();

    int getId();

    NodeAndOr getParent();

    /**
     * @return the AND or OR group holding this node
     */
    NodeAndOr getAndOrParent();

    int getChildCount();

    NodeAndOr getChildAt(int index);

    /**
     * Appends a child; this node becomes its parent.
     */
    void add(NodeAndOr node);

    void remove(NodeAndOr node);

    /**
     * @return <code>true</code> for a resource or a list, <code>false</code> for a group
     */
    boolean isLeaf();

    int getQuantity();

    void setQuantity(int quantity);

    /**
     * @return the category of the resources (1 to 8), -1 if any
     */
    int getEntityType();

    /**
     * @return the resource of a resource node, <code>null</code> otherwise
     */
    Entity getEntity();

    /**
     * @return the dynamic list of a list node, <code>null</code> otherwise
     */
    Configuration getList();

    /**
     * @return <code>true</code> if the node belongs to a workflow request
     */
    boolean isWorkflow();

    /**
     * @return <code>true</code> for an OR group that is a workflow request
     */
    boolean isWorkflowOR();

    boolean isEditable();
}
