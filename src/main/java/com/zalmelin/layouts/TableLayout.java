/*
 * A grid layout whose columns and rows are sized from the double[][] given to the constructor.
 * Each component is mapped to an int[4] cell range parsed from its string constraint. Layout first
 * turns absolute and PREFERRED sizes into pixels (fixedSizes), then shares what is left among FILL
 * entries (offsets) and sets each component's bounds from the edge positions. Size queries run the
 * same fixed-size pass and add just enough FILL space for components spanning FILL entries to get
 * their size (axisLength). All passes run under the container's tree lock.
 */
package com.zalmelin.layouts;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * A grid layout with given column widths and row heights: <code>new TableLayout(new double[][] {columns, rows})</code>.
 * A size is a number of pixels (&gt;= 0), {@link #PREFERRED} (the largest preferred size of the components that lie in
 * that column/row alone) or {@link #FILL} (the space left, shared equally by the FILL columns/rows).
 * A component is added with the constraint "col, row" or "col1, row1, col2, row2" (a span) and fills its cells.
 */
public class TableLayout implements LayoutManager2 {

    /** Size: takes the space left. */
    public static final double FILL = -1.0;

    /** Size: the preferred size of the components in the column/row. */
    public static final double PREFERRED = -2.0;

    /**
     * X and Y index both the size array and the cell array: cell[axis] is the first index on that
     * axis and cell[axis + 2] the last.
     */
    private static final int X = 0;
    private static final int Y = 1;

    private final double[][] size;

    /** Component -> int[] {col1, row1, col2, row2} */
    private final Map cells = new HashMap();

    public TableLayout(double[][] size) {
        // The column and row arrays are copied, so later changes to the caller's arrays do not
        // change this layout.
        this.size = new double[][] { size[X].clone(), size[Y].clone() };
    }

    public void addLayoutComponent(Component comp, Object constraint) {
        // The constraint must be a String of two or four comma-separated integers. "2, 1" gives
        // {2, 1, 2, 1}, and "0, 1, 2, 3" spans columns 0 to 2 and rows 1 to 3. Three tokens, or
        // non-numeric text, make the parse throw.
        final StringTokenizer st = new StringTokenizer((String)constraint, ",");
        final int[] cell = new int[4];
        cell[0] = Integer.parseInt(st.nextToken().trim());
        cell[1] = Integer.parseInt(st.nextToken().trim());
        if (st.hasMoreTokens()) {
            cell[2] = Integer.parseInt(st.nextToken().trim());
            cell[3] = Integer.parseInt(st.nextToken().trim());
        } else {
            cell[2] = cell[0];
            cell[3] = cell[1];
        }
        cells.put(comp, cell);
    }

    public void addLayoutComponent(String name, Component comp) {
        // The name string serves as the cell constraint.
        addLayoutComponent(comp, name);
    }

    public void removeLayoutComponent(Component comp) {
        cells.remove(comp);
    }

    public Dimension preferredLayoutSize(Container parent) {
        return layoutSize(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return layoutSize(parent, false);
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
        synchronized (parent.getTreeLock()) {
            final Insets insets = parent.getInsets();
            // Each edge array holds one more value than there are columns (or rows), starting at
            // the inset.
            final int[] xs = offsets(parent, X, parent.getWidth() - insets.left - insets.right, insets.left);
            final int[] ys = offsets(parent, Y, parent.getHeight() - insets.top - insets.bottom, insets.top);

            for (int i = 0; i < parent.getComponentCount(); i++) {
                final Component c = parent.getComponent(i);
                final int[] cell = (int[])cells.get(c);
                // A component with no registered cell is not placed.
                if (null == cell) {
                    continue;
                }
                // Out-of-range indices are clamped to the grid, so column 7 in a 3-column layout
                // becomes column 2.
                final int c1 = clamp(cell[0], X);
                final int r1 = clamp(cell[1], Y);
                final int c2 = clamp(cell[2], X);
                final int r2 = clamp(cell[3], Y);
                // A spanned cell runs from the first index's left edge to the edge after the last
                // index.
                c.setBounds(xs[c1], ys[r1], xs[c2 + 1] - xs[c1], ys[r2 + 1] - ys[r1]);
            }
        }
    }

    private int clamp(int index, int axis) {
        return Math.max(0, Math.min(index, size[axis].length - 1));
    }

    private static int length(Dimension d, int axis) {
        return X == axis ? d.width : d.height;
    }

    /**
     * Pixel sizes of the fixed (absolute and PREFERRED) columns/rows of an axis; FILL ones are 0.
     */
    private int[] fixedSizes(Container parent, int axis, boolean preferred) {
        final double[] sizes = size[axis];
        final int[] result = new int[sizes.length];
        for (int i = 0; i < sizes.length; i++) {
            if (sizes[i] >= 0) {
                // Absolute sizes are rounded to the nearest pixel: 12.4 gives 12, and 12.5 gives
                // 13. FILL and PREFERRED stay 0 here.
                result[i] = (int)(sizes[i] + 0.5);
            }
        }
        for (int i = 0; i < parent.getComponentCount(); i++) {
            final Component c = parent.getComponent(i);
            final int[] cell = (int[])cells.get(c);
            if (null == cell || !c.isVisible()) {
                continue;
            }
            final int first = clamp(cell[axis], axis);
            // Only a component lying in a single PREFERRED column or row widens it. Spanning
            // components are left to axisLength.
            if (first == clamp(cell[axis + 2], axis) && PREFERRED == sizes[first]) {
                final Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                result[first] = Math.max(result[first], length(d, axis));
            }
        }
        return result;
    }

    private int countFill(int axis, int first, int last) {
        int n = 0;
        for (int i = first; i <= last; i++) {
            if (FILL == size[axis][i]) {
                n++;
            }
        }
        return n;
    }

    /**
     * Positions of the column/row edges for the available length: n + 1 values.
     */
    private int[] offsets(Container parent, int axis, int available, int start) {
        // Actual placement always uses preferred sizes, even when the parent is smaller than that.
        final int[] sizes = fixedSizes(parent, axis, true);
        final int nbFill = countFill(axis, 0, sizes.length - 1);
        int fixed = 0;
        for (int i = 0; i < sizes.length; i++) {
            fixed += sizes[i];
        }
        // If the fixed sizes exceed the available length, FILL entries get 0 and the grid runs
        // past the container.
        int left = Math.max(0, available - fixed);
        int fillsLeft = nbFill;
        final int[] result = new int[sizes.length + 1];
        result[0] = start;
        for (int i = 0; i < sizes.length; i++) {
            int s = sizes[i];
            if (FILL == size[axis][i]) {
                // Integer shares put the remainder on the last FILL entries. For example, 100
                // pixels over 3 FILL entries gives 33, 33 and 34.
                s = left / fillsLeft;
                left -= s;
                fillsLeft--;
            }
            result[i + 1] = result[i] + s;
        }
        return result;
    }

    /**
     * The length of an axis: the fixed sizes, plus the FILL space that lets every component spanning a FILL
     * column/row get its size.
     */
    private int axisLength(Container parent, int axis, boolean preferred) {
        final int[] sizes = fixedSizes(parent, axis, preferred);
        final int nbFill = countFill(axis, 0, sizes.length - 1);
        int total = 0;
        for (int i = 0; i < sizes.length; i++) {
            total += sizes[i];
        }
        int fill = 0;
        if (0 != nbFill) {
            for (int i = 0; i < parent.getComponentCount(); i++) {
                final Component c = parent.getComponent(i);
                final int[] cell = (int[])cells.get(c);
                if (null == cell || !c.isVisible()) {
                    continue;
                }
                final int first = clamp(cell[axis], axis);
                final int last = clamp(cell[axis + 2], axis);
                final int fillsIn = countFill(axis, first, last);
                if (0 == fillsIn) {
                    continue;
                }
                // need is how much the component lacks beyond the fixed sizes of the cells it
                // spans.
                int need = length(preferred ? c.getPreferredSize() : c.getMinimumSize(), axis);
                for (int j = first; j <= last; j++) {
                    need -= sizes[j];
                }
                if (need > 0) {
                    // The total FILL space is rounded up so that the span's share, fillsIn /
                    // nbFill of it, covers need. With need 50, nbFill 3 and fillsIn 2, fill is
                    // (150 + 1) / 2 = 75, so each entry gets 25 and the two spanned entries give
                    // 50.
                    fill = Math.max(fill, (need * nbFill + fillsIn - 1) / fillsIn);
                }
            }
        }
        return total + fill;
    }

    private Dimension layoutSize(Container parent, boolean preferred) {
        synchronized (parent.getTreeLock()) {
            final Insets insets = parent.getInsets();
            // Insets are added on each side, around the grid's own length on each axis.
            return new Dimension(insets.left + insets.right + axisLength(parent, X, preferred),
                                 insets.top + insets.bottom + axisLength(parent, Y, preferred));
        }
    }
}
