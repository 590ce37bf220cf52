/*
 * A Swing panel that hosts a PainterIter and forwards its settings and paint calls. The
 * one-argument constructor makes a compressed graph with no mouse handling. The other constructor
 * reports a preferred width that grows with the number of values and moves the cross with the
 * mouse. Mouse and key events convert to an iteration, update the painter's cross and repaint.
 */
package com.zalmelin.enginegui;

import com.zalmelin.gui.PanelAde;
import com.zalmelin.gui.PanelScrollIter;
import com.zalmelin.log.Category;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Panel to paint the iterations.
 */
public final class PanelIter extends PanelAde implements MouseMotionListener, MouseListener, KeyListener
{
    private static final long serialVersionUID = 520L;
    private static final Category LOG = Category.getInstance("com.zalmelin.enginegui.PanelIter"); // $JL-LOG$

    private final        PainterIter painter;

    // Whether the cross follows the mouse
    private              boolean _crossMove         = true;

    public PanelIter(GraphValues values)
    {
        super();

		painter = new PainterIter(values);

        setBackground(PainterIter.COLOR_BACK);
        setForeground(PainterIter.COLOR_LINES);
        clear();
    }

    public PanelIter(GraphValues values, PanelScrollIter panelScrollIter)
    {
        super();

		painter = new PainterIter(values, panelScrollIter);

        setBackground(PainterIter.COLOR_BACK);
        setForeground(PainterIter.COLOR_LINES);
		addMouseMotionListener(this);
		addMouseListener(this);
        clear();
	}

	public Dimension getPreferredSize()
	{
		// In non-compressed mode the preferred width equals the number of values, while the height
		// keeps the inherited preference.
		return painter.isCompress() ? super.getPreferredSize() : new Dimension(painter.getValues().size(), (int) super.getPreferredSize().getHeight());
	}

    public void clear()
    {
        painter.clear();
    }

    /**
     * Set the X legend.
     */
    public void setLegendX(String txt)
    {
        painter.setLegendX(txt);
    }

    /**
     * Set the Y legend.
     */
    public void setLegendY(String txt)
    {
        painter.setLegendY(txt);
    }

    /**
     * Return 'true' if the max is shown.
     */
    public boolean showMaximum()
    {
        return painter.showMaximum();
    }

    public void setShowLegends(boolean show)
    {
        painter.setShowLegends(show);
    }

    /**
     * Set the show/hide maximum.
     */
    public void setShowMaximum(boolean show)
    {
        painter.setShowMaximum(show);
    }

    /*
     *@see com.zalmelin.gui.PanelAde#paint(java.awt.Graphics)
     */
    public void paint(Graphics g)
    {
        super.paint(g);

        try
        {
            // The drawing area is the panel size minus one pixel; any Throwable is logged so a
            // failed paint does not propagate out of paint.
            painter.paintGraph((Graphics2D)g, getSize().width - 1, getSize().height - 1);
        }
        catch(Throwable e)
        {
            LOG.error(e);
        }
    }

    public void mouseDragged(MouseEvent e)
    {
    }

    public void mouseMoved(MouseEvent e)
    {
        if(_crossMove)
        {
            // Uses the same width as paint, so the cross lands on the iteration drawn under the
            // mouse.
            long iteration = painter.getIteration(e.getX(), getSize().width - 1);

            painter.setCrossIteration(iteration);
            repaint();
        }
    }

    public void mouseClicked(MouseEvent e)
    {
        // A click freezes the cross where it is or, if it is already frozen, resumes tracking and
        // jumps to the mouse.
        if(!_crossMove)
        {
            _crossMove = true;
            mouseMoved(e);
        }
        else
        {
            _crossMove = false;
        }
    }

    public void mouseEntered(MouseEvent e)
    {
        // Shows the cross as soon as the mouse enters, when tracking.
        mouseMoved(e);
    }

    public void mouseExited(MouseEvent e)
    {
        if(_crossMove)
        {
            // Hides the cross when the mouse leaves, unless a click has frozen it.
            painter.setCrossIteration(-1);
            repaint();
        }
    }

	public void mousePressed(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	public void keyPressed(KeyEvent e)
	{
        // 'right' key
		if (39 == e.getKeyCode())
		{
			// Moves the cross one iteration; the painter clamps the upper end to the number of
			// values.
			painter.setCrossIteration(painter.getCrossIteration() + 1);
			repaint();

        // 'left' key
        }
        else if(37 == e.getKeyCode())
        {
            painter.setCrossIteration(painter.getCrossIteration() - 1);
            repaint();
        }
    }

    public void keyReleased(KeyEvent e)
	{
    }

    public void keyTyped(KeyEvent e)
	{
	}
}
