package com.zalmelin.layouts;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Helpers for containers laid out by a {@link SpringLayout}.
 */
public final class SpringUtilities {

    private SpringUtilities() {
    }

    /**
     * Lays the first rows * cols components of <code>parent</code> (whose layout is a SpringLayout) out in a grid,
     * row by row: each column is as wide as its widest component, each row as high as its highest one.
     *
     * @param initialX x of the first column
     * @param initialY y of the first row
     * @param xPad     gap between columns (and after the last one)
     * @param yPad     gap between rows (and after the last one)
     */
    public static void makeCompactGrid(Container parent, int rows, int cols,
                                       int initialX, int initialY, int xPad, int yPad) {
        final SpringLayout layout = (SpringLayout)parent.getLayout();

        Spring x = Spring.constant(initialX);
        for (int c = 0; c < cols; c++) {
            Spring width = Spring.constant(0);
            for (int r = 0; r < rows; r++) {
                width = Spring.max(width, getConstraints(layout, parent, r, c, cols).getWidth());
            }
            for (int r = 0; r < rows; r++) {
                final SpringLayout.Constraints constraints = getConstraints(layout, parent, r, c, cols);
                constraints.setX(x);
                constraints.setWidth(width);
            }
            x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
        }

        Spring y = Spring.constant(initialY);
        for (int r = 0; r < rows; r++) {
            Spring height = Spring.constant(0);
            for (int c = 0; c < cols; c++) {
                height = Spring.max(height, getConstraints(layout, parent, r, c, cols).getHeight());
            }
            for (int c = 0; c < cols; c++) {
                final SpringLayout.Constraints constraints = getConstraints(layout, parent, r, c, cols);
                constraints.setY(y);
                constraints.setHeight(height);
            }
            y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
        }

        final SpringLayout.Constraints parentConstraints = layout.getConstraints(parent);
        parentConstraints.setConstraint(SpringLayout.SOUTH, y);
        parentConstraints.setConstraint(SpringLayout.EAST, x);
    }

    private static SpringLayout.Constraints getConstraints(SpringLayout layout, Container parent,
                                                           int row, int col, int cols) {
        final Component c = parent.getComponent(row * cols + col);
        return layout.getConstraints(c);
    }
}
