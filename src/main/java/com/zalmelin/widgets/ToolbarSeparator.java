/*
 * Transparent panel that paints a vertical groove as a toolbar separator: a darker line, then a
 * brighter line beside it, both near the middle of its width.
 */
package com.zalmelin.widgets;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

public final class ToolbarSeparator extends JPanel
{
    private static final long serialVersionUID = 520L;
    
    public ToolbarSeparator()
    {
        super();
        setAlignmentY(0.5f);
        setMinimumSize(new Dimension(10, 26));
        setPreferredSize(new Dimension(10, 26));
        // The width stays 10 pixels at every size, while the height may grow up to 1000.
        setMaximumSize(new Dimension(10, 1000));
    }

    /** Transparent */
    @Override
    public boolean isOpaque()
    {
        return false;
    }

    @Override
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        // At width 10 this gives 5, so the dark line is drawn at x 4 and the light line at x 5.
        int width = getSize().width / 2;

        g.setColor(getBackground().darker());
        g.drawLine(width - 1, 0, width - 1, getSize().height);

        g.setColor(getBackground().brighter());
        g.drawLine(width, 0, width, getSize().height);
    }    
}
