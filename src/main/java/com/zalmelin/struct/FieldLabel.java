package com.zalmelin.struct;

/**
 * A field with the text shown for it, in the lists where the user chooses fields. Two field labels are
 * equal when they stand for the same field; they sort by their text.
 */
public final class FieldLabel implements Comparable {
    private final Field field;
    private final String label;

    /**
     * @param field the field, or null for a separator
     * @param label the text shown
     */
    public FieldLabel(final Field field, final String label) {
        this.field = field;
        this.label = label;
    }

    public Field getField() {
        return field;
    }

    public String getLabel() {
        return label;
    }

    public int compareTo(final Object o) {
        return label.compareToIgnoreCase(((FieldLabel) o).label);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof FieldLabel) || null == field) {
            return false;
        }

        return field.equals(((FieldLabel) o).field);
    }

    @Override
    public int hashCode() {
        return null == field ? 0 : field.hashCode();
    }

    @Override
    public String toString() {
        return label;
    }
}
