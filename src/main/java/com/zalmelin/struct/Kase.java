package com.zalmelin.struct;

import com.zalmelin.struct.participants.NodeAndOr;

/**
 * A cell of the resource booking table: the quantity of a participant booked on a date, up to a maximum,
 * or the state of a group (a title, shown in red when the group is not filled for every date).
 */
public final class Kase implements CurrentMax {
    private final NodeAndOr node;
    private int selectedQuantity;
    private final int maxQuantity;
    private final boolean strikethrough;
    private final boolean wrong;
    private final String title;
    private boolean editable;

    /**
     * @param node the participant or the group of the row
     * @param selectedQuantity the quantity booked
     * @param maxQuantity the maximum quantity
     */
    public Kase(final NodeAndOr node, final int selectedQuantity, final int maxQuantity) {
        this(node, selectedQuantity, maxQuantity, false);
    }

    /**
     * @param strikethrough true to show the quantity struck through (not booked on every date)
     */
    public Kase(final NodeAndOr node, final int selectedQuantity, final int maxQuantity, final boolean strikethrough) {
        this.node = node;
        this.selectedQuantity = selectedQuantity;
        this.maxQuantity = maxQuantity;
        this.strikethrough = strikethrough;
        this.wrong = false;
        this.title = null;
    }

    /**
     * A cell showing the state of a group.
     * @param wrong true if the group is not filled
     * @param title the text of the cell
     */
    public Kase(final NodeAndOr node, final boolean wrong, final String title) {
        this.node = node;
        this.selectedQuantity = 0;
        this.maxQuantity = 0;
        this.strikethrough = false;
        this.wrong = wrong;
        this.title = title;
    }

    public NodeAndOr getNode() {
        return node;
    }

    public int getSelectedQuantity() {
        return selectedQuantity;
    }

    public void setSelectedQuantity(final int selectedQuantity) {
        this.selectedQuantity = selectedQuantity;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public boolean isStrikethrough() {
        return strikethrough;
    }

    public boolean isWrong() {
        return wrong;
    }

    /**
     * @return the text of a group cell, null for a quantity cell
     */
    public String getTitle() {
        return title;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(final boolean editable) {
        this.editable = editable;
    }

    @Override
    public String toString() {
        return null != title ? title : Integer.toString(selectedQuantity);
    }
}
