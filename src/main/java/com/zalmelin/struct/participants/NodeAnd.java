/*
 * An AND group node of type 1 that passes -1, meaning any category, as its entity type to
 * NodeGroup.
 */
package com.zalmelin.struct.participants;

/**
 * Group of the imposed participants.
 */
public class NodeAnd extends NodeGroup {
    private static final long serialVersionUID = 520L;

    public NodeAnd(int id, int quantity) {
        this(id, quantity, false, true);
    }

    public NodeAnd(int id, int quantity, boolean workflow, boolean editable) {
        super(id, quantity, -1, workflow, editable);
    }

    public int getType() {
        return 1;
    }
}
