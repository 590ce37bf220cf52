package com.zalmelin.struct;

/**
 * A quantity chosen up to a maximum, in the resource booking table.
 */
public interface CurrentMax {
    int getSelectedQuantity();

    int getMaxQuantity();
}
