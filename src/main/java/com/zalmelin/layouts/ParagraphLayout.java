package com.zalmelin.layouts;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * A layout for "label: fields" forms. The container is a list of paragraphs: a component added with
 * {@link #NEW_PARAGRAPH} (and the first component) starts a paragraph and goes into the label column,
 * right-aligned; the components added after it without constraint follow it in the field column, left to
 * right. Every component gets its preferred size and is centred vertically in its paragraph.
 */
public class ParagraphLayout implements LayoutManager2 {

    /** Constraint: the component starts a new paragraph (it is the label). */
    public static final Integer NEW_PARAGRAPH = Integer.valueOf(1);

    private final int hMargin;
    private final int vMargin;
    private final int hGapMajor;
    private final int vGapMajor;
    private final int hGapMinor;

    private final Map constraints = new HashMap();

    public ParagraphLayout() {
        this(10, 10, 12, 11, 4, 4);
    }

    /**
     * @param hMargin   left and right margin
     * @param vMargin   top and bottom margin
     * @param hGapMajor gap between the label column and the field column
     * @param vGapMajor gap between paragraphs
     * @param hGapMinor gap between the fields of a paragraph
     * @param vGapMinor gap between lines of a paragraph (a paragraph here is always one line)
     */
    public ParagraphLayout(int hMargin, int vMargin, int hGapMajor, int vGapMajor, int hGapMinor, int vGapMinor) {
        this.hMargin = hMargin;
        this.vMargin = vMargin;
        this.hGapMajor = hGapMajor;
        this.vGapMajor = vGapMajor;
        this.hGapMinor = hGapMinor;
    }

    public void addLayoutComponent(Component comp, Object constraint) {
        if (null == constraint) {
            constraints.remove(comp);
        } else {
            constraints.put(comp, constraint);
        }
    }

    public void addLayoutComponent(String name, Component comp) {
        constraints.remove(comp);
    }

    public void removeLayoutComponent(Component comp) {
        constraints.remove(comp);
    }

    public Dimension preferredLayoutSize(Container parent) {
        return measure(parent, true, false);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return measure(parent, false, false);
    }

    public Dimension maximumLayoutSize(Container parent) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public float getLayoutAlignmentX(Container parent) {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container parent) {
        return 0.5f;
    }

    public void invalidateLayout(Container parent) {
    }

    public void layoutContainer(Container parent) {
        measure(parent, true, true);
    }

    private boolean isParagraphStart(Component c, boolean first) {
        return first || NEW_PARAGRAPH.equals(constraints.get(c));
    }

    /**
     * Two passes over the visible components: the first finds the label column width, the paragraph heights
     * and the widest field row; the second (if <code>place</code>) sets the bounds.
     */
    private Dimension measure(Container parent, boolean preferred, boolean place) {
        synchronized (parent.getTreeLock()) {
            final Insets insets = parent.getInsets();
            final int count = parent.getComponentCount();
            final Dimension[] sizes = new Dimension[count];
            final int[] rowHeights = new int[count];

            int labelWidth = 0;
            int fieldsWidth = 0;
            int rows = 0;
            int rowWidth = 0;
            boolean hasFields = false;

            for (int i = 0; i < count; i++) {
                final Component c = parent.getComponent(i);
                if (!c.isVisible()) {
                    continue;
                }
                final Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                sizes[i] = d;
                if (isParagraphStart(c, 0 == rows)) {
                    rows++;
                    labelWidth = Math.max(labelWidth, d.width);
                    rowWidth = 0;
                } else {
                    rowWidth += (0 == rowWidth ? 0 : hGapMinor) + d.width;
                    fieldsWidth = Math.max(fieldsWidth, rowWidth);
                    hasFields = true;
                }
                rowHeights[rows - 1] = Math.max(rowHeights[rows - 1], d.height);
            }

            int height = 0;
            for (int r = 0; r < rows; r++) {
                height += (0 == r ? 0 : vGapMajor) + rowHeights[r];
            }
            final Dimension result = new Dimension(
                insets.left + insets.right + 2 * hMargin + labelWidth + (hasFields ? hGapMajor + fieldsWidth : 0),
                insets.top + insets.bottom + 2 * vMargin + height);

            if (place) {
                final int left = insets.left + hMargin;
                final int fieldsLeft = left + labelWidth + hGapMajor;
                int y = insets.top + vMargin;
                int x = fieldsLeft;
                int row = -1;
                for (int i = 0; i < count; i++) {
                    final Component c = parent.getComponent(i);
                    if (null == sizes[i]) {
                        continue;
                    }
                    final Dimension d = sizes[i];
                    if (isParagraphStart(c, -1 == row)) {
                        if (-1 != row) {
                            y += rowHeights[row] + vGapMajor;
                        }
                        row++;
                        c.setBounds(left + labelWidth - d.width, y + (rowHeights[row] - d.height) / 2, d.width, d.height);
                        x = fieldsLeft;
                    } else {
                        c.setBounds(x, y + (rowHeights[row] - d.height) / 2, d.width, d.height);
                        x += d.width + hGapMinor;
                    }
                }
            }
            return result;
        }
    }
}
