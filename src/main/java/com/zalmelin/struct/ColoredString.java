package com.zalmelin.struct;

import java.awt.Color;
import java.io.Serializable;

/**
 * A text shown in a table cell with its color, in italics (a value not shared by the whole selection)
 * or in bold (a title).
 */
public final class ColoredString implements Serializable {
    private static final long serialVersionUID = 520L;

    private final Color color;
    private final String text;
    private final boolean italic;
    private final boolean bold;

    public ColoredString(final String text) {
        this(Color.black, text, false, false);
    }

    public ColoredString(final Color color, final String text) {
        this(color, text, false, false);
    }

    public ColoredString(final String text, final boolean italic, final boolean bold) {
        this(Color.black, text, italic, bold);
    }

    public ColoredString(final Color color, final String text, final boolean italic, final boolean bold) {
        this.color = color;
        this.text = text;
        this.italic = italic;
        this.bold = bold;
    }

    public Color getColor() {
        return color;
    }

    public String getText() {
        return text;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isBold() {
        return bold;
    }

    @Override
    public String toString() {
        return text;
    }
}
