/*
 * Supplies the state and accessors shared by nodes of the and/or tree: an id, a quantity, the
 * workflow and editable flags, and a parent link. Only quantity has a setter. The parent field is
 * package-visible so that NodeGroup.add and remove can set and clear it.
 */
package com.zalmelin.struct.participants;

import java.io.Serializable;

/**
 * What every node of the and/or tree holds.
 */
abstract class AbstractNodeAndOr implements NodeAndOr, Serializable {
    private static final long serialVersionUID = 520L;

    private final int id;
    private int quantity;
    private final boolean workflow;
    private final boolean editable;
    NodeAndOr parent;

    AbstractNodeAndOr(int id, int quantity, boolean workflow, boolean editable) {
        this.id = id;
        this.quantity = quantity;
        this.workflow = workflow;
        this.editable = editable;
    }

    public int getId() {
        return id;
    }

    public NodeAndOr getParent() {
        return parent;
    }

    public NodeAndOr getAndOrParent() {
        return parent;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isWorkflow() {
        return workflow;
    }

    /**
     * Defaults to false; NodeOr overrides it to return its workflow flag.
     */
    public boolean isWorkflowOR() {
        return false;
    }

    public boolean isEditable() {
        return editable;
    }
}
