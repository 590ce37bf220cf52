/*
 * Lays out two paragraphs with ParagraphLayout and checks both the preferred size and the bounds
 * at that size. Each label is right-aligned in a column as wide as the widest label, and the
 * fields follow after the gap. Each row is as tall as its tallest component, and shorter
 * components are centred vertically in it.
 */
package com.zalmelin.layouts;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.junit.Test;

public class ParagraphLayoutTest {

    private static JComponent box(int w, int h) {
        final JPanel c = new JPanel();
        c.setPreferredSize(new Dimension(w, h));
        return c;
    }

    @Test
    public void labelsRightAlignedFieldsInRowsParagraphsStacked() {
        final JPanel panel = new JPanel(new ParagraphLayout(1, 2, 10, 5, 3, 4));
        final JComponent label1 = box(40, 10);
        final JComponent field1 = box(100, 20);
        final JComponent button1 = box(15, 16);
        final JComponent label2 = box(60, 10);
        final JComponent field2 = box(80, 10);
        panel.add(label1, ParagraphLayout.NEW_PARAGRAPH);
        panel.add(field1);
        panel.add(button1);
        panel.add(label2, ParagraphLayout.NEW_PARAGRAPH);
        panel.add(field2);

        // width: margins 2*1 + label column 60 + gap 10 + widest row 100+3+15; height: 2*2 + 20 + 5 + 10
        assertEquals(new Dimension(190, 39), panel.getPreferredSize());

        panel.setSize(panel.getPreferredSize());
        panel.doLayout();
        // label1 is 40 wide in a 60 column, so x = 1 + 20 = 21, and it is centred in the 20-high
        // row at y = 2 + 5 = 7. button1 starts at x = 71 + 100 + 3 = 174 and sits at y = 2 + 2 =
        // 4. The second paragraph starts at y = 2 + 20 + 5 = 27.
        assertEquals(new Rectangle(21, 7, 40, 10), label1.getBounds());
        assertEquals(new Rectangle(71, 2, 100, 20), field1.getBounds());
        assertEquals(new Rectangle(174, 4, 15, 16), button1.getBounds());
        assertEquals(new Rectangle(1, 27, 60, 10), label2.getBounds());
        assertEquals(new Rectangle(71, 27, 80, 10), field2.getBounds());
    }
}
