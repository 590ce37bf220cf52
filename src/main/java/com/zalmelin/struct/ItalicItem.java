package com.zalmelin.struct;

/**
 * An item shown in italics when it does not hold for the whole selection.
 */
public interface ItalicItem {
    boolean isItalic();

    void setItalic(boolean italic);
}
