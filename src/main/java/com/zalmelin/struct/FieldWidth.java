package com.zalmelin.struct;

/**
 * A column of a table: its field and its width (-1 for the default width).
 */
public final class FieldWidth {
    private final Field field;
    private final int width;

    public FieldWidth(final Field field, final int width) {
        this.field = field;
        this.width = width;
    }

    public Field getField() {
        return field;
    }

    public int getWidth() {
        return width;
    }
}
