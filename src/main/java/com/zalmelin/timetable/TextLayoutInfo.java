/*
 * Wraps an AWT TextLayout, caching its advance once at construction, while ascent and height are
 * read from the layout on each call; height sums ascent, descent and leading.
 */
package com.zalmelin.timetable;

import java.awt.font.TextLayout;

/**
 * A text layout and its width (its advance), measured once.
 */
public final class TextLayoutInfo {
    private final TextLayout layout;
    private final double width;

    public TextLayoutInfo(TextLayout layout) {
        this.layout = layout;
        // The advance counts trailing whitespace, so this is the pen movement, not the visible ink
        // width.
        this.width = layout.getAdvance();
    }

    public TextLayout getLayout() {
        return layout;
    }

    public double getWidth() {
        return width;
    }

    public double getAscent() {
        return layout.getAscent();
    }

    public double getHeight() {
        return layout.getAscent() + layout.getDescent() + layout.getLeading();
    }
}
