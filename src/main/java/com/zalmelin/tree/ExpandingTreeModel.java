package com.zalmelin.tree;

/**
 * Tree model that knows when its tree is expanding or collapsing.<br>
 * The selection events sent meanwhile (a collapse removes the hidden selected paths) are to be ignored by the panels.
 */
public interface ExpandingTreeModel {
    public abstract boolean isExpanding();

    public abstract void setIsExpanding(final boolean isExpanding);
}
