/*
 * Wraps a dynamic list configuration as a leaf participant of the and/or tree. It takes the shared
 * participant data from NodeOrChild and answers entity questions through the list instead of
 * through a single resource.
 */
package com.zalmelin.struct.participants;

import com.zalmelin.struct.Entity;
import com.zalmelin.struct.configurations.Configuration;

/**
 * A dynamic list of resources of the and/or tree.
 */
public class NodeOrList extends NodeOrChild {
    private static final long serialVersionUID = 520L;

    private final Configuration list;

    public NodeOrList(int id, Configuration list, int quantity, double loadFactor, boolean necessary,
            String recipient, String[] recipients, boolean manager, boolean workflow, boolean editable) {
        super(id, quantity, loadFactor, necessary, recipient, recipients, manager, workflow, editable);
        this.list = list;
    }

    public int getType() {
        return 4;
    }

    public Entity getEntity() {
        return null;
    }

    public Configuration getList() {
        return list;
    }

    /**
     * Delegates to the list, so list must not be null here or in toString.
     */
    public int getEntityType() {
        return list.getDynamicListEntityType();
    }

    public String toString() {
        return list.getName();
    }
}
