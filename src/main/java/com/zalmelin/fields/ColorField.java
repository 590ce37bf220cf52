package com.zalmelin.fields;

import java.awt.Color;

/**
 * Value of a color field.
 */
public class ColorField extends Color {
    private static final long serialVersionUID = 520L;

    public ColorField(int rgb) {
        super(rgb);
    }
}
