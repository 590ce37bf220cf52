/*
 * A label that paints a filled triangle arrow centred over its normal content, pointing in the
 * direction given at construction as a SwingConstants NORTH, EAST, SOUTH or WEST value; any other
 * value draws no arrow. paintComponent sizes the arrow from the label's current size and passes
 * the drawing to paintTriangle. While the pressed flag is set, the arrow is shifted one pixel down
 * and right, and setPressed repaints straight away. Arrow colours come from UIManager keys, and a
 * disabled label adds a lighter offset copy.
 */
package com.zalmelin.widgets;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public final class LabelIcon extends JLabel {
    private static final long serialVersionUID = 520;

    private final int direction;
    private boolean pressed;

    public LabelIcon(final int _direction) {
        super();
        direction = _direction;
        pressed = false;
    }

    public boolean isPressed() {
        return pressed;
    }

    @Override
    public void paintComponent(final Graphics g1) {
        Graphics g = g1;
        super.paintComponent(g);

        final int w = getSize().width;
        final int h = getSize().height;

        // Below 5 pixels in either dimension no arrow is drawn, and only the label's own painting
        // remains.
        if (h < 5 || w < 5) {
            return;
        }

        if (isPressed()) {
            // The pressed offset is undone by the matching translate after drawing, so the
            // Graphics goes back as it came in.
            g.translate(1, 1);
        }

        // The arrow is a third of the smaller side less 2, with a floor of 2. For example, a 32x20
        // label gives min(10,6)=6, anchored at ((32-6)/2,(20-6)/2)=(13,7).
        final int size = Math.max(Math.min((h - 2) / 3, (w - 2) / 3), 2);

        paintTriangle(g, (w - size) / 2, (h - size) / 2, size, direction, isEnabled());

        if (isPressed()) {
            g.translate(-1, -1);
        }
    }

    /**
     * Renders a triangle on the specified graphics.
     * 
     * @param g
     *            the graphics
     * @param x
     * @param y
     *            the x,y location to anchor the triangle
     * @param s
     *            the size to render the triangle at (at least 2)
     * @param direction2
     *            the direction of the triangle (e.g. EAST/WEST etc.)
     * @param isEnabled
     *            whether to render the triangle in the enabled (true) or disabled (false) state
     */
    public void paintTriangle(final Graphics g, final int x, final int y, final int s, final int direction2, final boolean isEnabled) {
        final Color oldColor = g.getColor();
        int i, j;
        int column;
        final int size = Math.max(s, 2);

        // i is the middle of the triangle
        i = size / 2;

        // Drawing is done relative to the anchor; the final translate and setColor restore the
        // origin and colour of the shared Graphics.
        g.translate(x, y);

        if (isEnabled) {
            g.setColor(UIManager.getColor("controlDkShadow"));
        } else {
            g.setColor(UIManager.getColor("controlShadow"));
        }

        switch (direction2) {
        case SwingConstants.NORTH:
            // Row j runs from i-j to i+j, so the apex is at the top and each row is two pixels
            // wider than the one above.
            for (j = 0; j < size; j++) {
                g.drawLine(i - j, j, i + j, j);
            }

            if (!isEnabled) {
                g.setColor(UIManager.getColor("controlLtHighlight"));
                // After the loop j equals size, so this highlight line sits just below the widest
                // row.
                g.drawLine(i - j + 2, j, i + j, j);
            }
            break;

        case SwingConstants.EAST:
            if (!isEnabled) {
                // When disabled, a highlight copy shifted by (1,1) is painted first and the shadow
                // copy is drawn over it, giving an engraved look.
                g.translate(+1, +1);
                g.setColor(UIManager.getColor("controlLtHighlight"));
                for (j = size - 1, column = 0; j >= 0; --j, ++column) {
                    g.drawLine(column, i - j, column, i + j);
                }
                g.translate(-1, -1);
                g.setColor(UIManager.getColor("controlShadow"));
            }

            // Column 0 gets the widest span (j=size-1) and later columns narrow, so the point
            // faces east.
            for (j = size - 1, column = 0; j >= 0; --j, ++column) {
                g.drawLine(column, i - j, column, i + j);
            }
            break;

        case SwingConstants.SOUTH:
            if (!isEnabled) {
                g.translate(+1, +1);
                g.setColor(UIManager.getColor("controlLtHighlight"));
                for (j = size - 1, column = 0; j >= 0; --j, ++column) {
                    g.drawLine(i - j, column, i + j, column);
                }
                g.translate(-1, -1);
                g.setColor(UIManager.getColor("controlShadow"));
            }

            // Row 0 is the widest and the rows narrow going down, so the point faces south.
            for (j = size - 1, column = 0; j >= 0; --j, ++column) {
                g.drawLine(i - j, column, i + j, column);
            }
            break;

        case SwingConstants.WEST:
            // Columns widen from left to right, so the point faces west.
            for (j = 0; j < size; j++) {
                g.drawLine(j, i - j, j, i + j);
            }

            if (!isEnabled) {
                g.setColor(UIManager.getColor("controlLtHighlight"));
                g.drawLine(j, i - j + 2, j, i + j);
            }
            break;

        default:
            break;
        }

        g.translate(-x, -y);
        g.setColor(oldColor);
    }

    public void setPressed(final boolean _pressed) {
        pressed = _pressed;
        repaint();
    }
}
