package com.zalmelin.struct;

import com.zalmelin.struct.participants.NodeAndOr;

import java.io.Serializable;

/**
 * The participants of an activity (or of an event) and, for each of its dates, the resources booked.
 */
public final class Affectation implements Serializable {
    private static final long serialVersionUID = 520L;

    private final NodeAndOr root;
    private final DateQuantity[] quantities;

    public Affectation(final NodeAndOr root, final DateQuantity[] quantities) {
        this.root = root;
        this.quantities = quantities;
    }

    /**
     * @return the tree of the participants: AND and OR groups, resources and dynamic lists
     */
    public NodeAndOr getRoot() {
        return root;
    }

    public DateQuantity[] getQuantities() {
        return quantities;
    }
}
