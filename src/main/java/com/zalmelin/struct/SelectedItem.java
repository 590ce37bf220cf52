package com.zalmelin.struct;

/**
 * An item of a check list.
 */
public interface SelectedItem {
    boolean isSelected();

    void setSelected(boolean selected);
}
