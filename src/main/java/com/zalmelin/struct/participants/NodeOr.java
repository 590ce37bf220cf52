package com.zalmelin.struct.participants;

/**
 * Group of participants among which <code>quantity</code> are chosen. The virtual OR node
 * is the row used to add a new group.
 */
public class NodeOr extends NodeGroup {
    private static final long serialVersionUID = 520L;

    private boolean continuous;
    private final boolean virtual;

    /**
     * @param entityType the category to choose (1 to 8), -1 if any
     * @param continuous the same participants are kept for all the events
     */
    public NodeOr(int id, int quantity, int entityType, boolean continuous, boolean workflow, boolean editable) {
        this(id, quantity, entityType, continuous, workflow, editable, false);
    }

    private NodeOr(int id, int quantity, int entityType, boolean continuous, boolean workflow, boolean editable,
            boolean virtual) {
        super(id, quantity, entityType, workflow, editable);
        this.continuous = continuous;
        this.virtual = virtual;
    }

    public static NodeOr createVirtualNode() {
        return new NodeOr(-1, 0, -1, false, false, true, true);
    }

    public int getType() {
        return 2;
    }

    public boolean isVirtual() {
        return virtual;
    }

    public boolean isContinuous() {
        return continuous;
    }

    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }

    public boolean isWorkflowOR() {
        return isWorkflow();
    }
}
