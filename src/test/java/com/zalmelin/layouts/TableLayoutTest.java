/*
 * Places four components in a four-by-four TableLayout whose rows and columns mix absolute,
 * PREFERRED and FILL sizes. One component spans columns 1 to 3. Constraints are written as
 * "column, row" or "column1, row1, column2, row2", with or without spaces. The test checks the
 * preferred size and the bounds after resizing the panel to 400 by 100.
 */
package com.zalmelin.layouts;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.junit.Test;

public class TableLayoutTest {

    private static JComponent box(int w, int h) {
        final JPanel c = new JPanel();
        c.setPreferredSize(new Dimension(w, h));
        return c;
    }

    @Test
    public void absolutePreferredAndFillSizesWithSpans() {
        final JPanel panel = new JPanel(new TableLayout(new double[][] {
            { 12, TableLayout.PREFERRED, 5, TableLayout.FILL },
            { TableLayout.PREFERRED, 10, 25, TableLayout.FILL } }));
        final JComponent label = box(40, 15);
        final JComponent wideLabel = box(70, 12);
        final JComponent field = box(100, 20);
        final JComponent title = box(300, 30);
        panel.add(label, "1, 0");
        panel.add(wideLabel, "1,2");
        panel.add(field, "3, 2");
        panel.add(title, "1, 3, 3, 3");

        // columns 12 + 70 + 5 + fill; the span 1..3 needs 300 -> fill 225; rows 15 + 10 + 25 + fill 30
        assertEquals(new Dimension(312, 80), panel.getPreferredSize());

        panel.setSize(400, 100);
        panel.doLayout();
        // At width 400 the fill column takes 400 - 12 - 70 - 5 = 313, which puts field at x = 87
        // and gives the spanning title a width of 70 + 5 + 313 = 388. At height 100 the fill row
        // takes 100 - 15 - 10 - 25 = 50.
        assertEquals(new Rectangle(12, 0, 70, 15), label.getBounds());
        assertEquals(new Rectangle(12, 25, 70, 25), wideLabel.getBounds());
        assertEquals(new Rectangle(87, 25, 313, 25), field.getBounds());
        assertEquals(new Rectangle(12, 50, 388, 50), title.getBounds());
    }
}
