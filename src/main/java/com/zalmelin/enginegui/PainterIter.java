/*
 * Draws the values of a GraphValues as a line graph over a grid, with a marker for the current
 * maximum, an optional cross and two legends. getCoord, getIteration, getYpos and getYposByValue
 * map iterations to x and values to y, leaving the top TOPSPACE pixels free. In compress mode the
 * graph is squeezed into the given width; the other mode also draws the cross and reports its
 * absolute iteration to a PanelScrollIter. paintGraph fills pX and pY and draws them as one
 * polyline.
 */
package com.zalmelin.enginegui;

import com.zalmelin.gui.PanelScrollIter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.TextLayout;

/**
 * Paints the iterations graph.
 */
public final class PainterIter
{
	public static final Color COLOR_BACK   = Color.BLACK;
	public static final Color COLOR_LINES  = Color.GREEN;
	public static final Color COLOR_GRID   = new Color(0, 130, 66);
	public static final Color COLOR_LEGEND = Color.RED;
    public static final Color COLOR_CROSS  = Color.ORANGE;

	/**
	 * Pixel spacing of the vertical grid lines.
	 */
	private static final int STEP     = 20;
	/**
	 * Pixels left above the maximum value; the value range is drawn over the height minus this
	 * amount.
	 */
	private static final int TOPSPACE = 20;

    private final boolean   compress;
    private final GraphValues values;
    private boolean showLegends = true;
    private boolean showMaximum = true;
    private long    crossIter   = -1;

    /**
     * Point buffers reused by drawPolyline, sized for one point per stored value.
     */
    private final int[]      pX;
	private final int[]      pY;

    private PanelScrollIter _panelScrollIter;
    private String          legendX;
	private String          legendY;
    private TextLayout      layoutLegendX;
    private TextLayout      layoutLegendY;
    private Font            boldFont;

	/**
	 * Constructor.
	 */
	public PainterIter(GraphValues values)
	{
		this.values = values;
		compress    = true;
		pX          = new int[GraphValues.MAX_ITER + 1];
		pY          = new int[GraphValues.MAX_ITER + 1];
	}

	/**
	 * Constructor.
	 */
	public PainterIter(GraphValues values, PanelScrollIter panelAdeScrollIter)
	{
		this.values       = values;
		compress         = false;
		_panelScrollIter = panelAdeScrollIter;
		pX               = new int[GraphValues.MAX_ITER + 1];
		pY               = new int[GraphValues.MAX_ITER + 1];
	}

	public boolean isCompress()
	{
		return compress;
	}

	public GraphValues getValues()
	{
		return values;
	}

	private String getLegendX()
	{
		return legendX;
	}

	private String getLegendY()
	{
		return legendY;
	}

	/**
	 * Return the iteration from the X position.
	 * If the Y iterations equals the width, same value, otherwise compute.
	 */
	public long getIteration(int x, int width)
	{
		long iter = getValues().size();

		// One iteration per pixel
		if (iter == width)
		{
			return x;
		}

		// Example: with 201 values and width 100, x 50 gives round(50 * 200 / 100) = 100.
		return Math.round((x * (iter - 1)) / (double) width);
	}

	/**
	 * Return the X position corresponding to the iteration.
	 */
	public int getCoord(long iteration, int width)
	{
		int iter = getValues().size();

		// One iteration per pixel
		if (iter == width)
		{
			return (int) iteration;
		}

		if (iter == 1)
		{
			return (int) (iteration * width);
		}

		// Inverse of getIteration: with 201 values and width 100, iteration 100 gives 100 * 100 /
		// 200 = 50.
		return (int) ((iteration * width) / (iter - 1));
	}

	/**
	 * Return the Y position corresponding to the iteration.
	 */
	public int getYpos(long iteration, int height)
	{
		int size = getValues().getMaximum();
		int min  = getValues().getMinimum();

		// The value is clipped to the maximum and scaled over the height minus TOPSPACE: with
		// height 220 and range 0 to 100, value 50 gives 220 - 50 * 200 / 100 = 120.
		return height - ((Math.min(getValues().get(iteration), size) - min) * (height - TOPSPACE)) / (size - min);
	}

	/**
	 * Return the Y position corresponding to the value.
	 */
	public int getYposByValue(int value, int height)
	{
		int size = getValues().getMaximum();
		int min  = getValues().getMinimum();

		return height - ((Math.min(value, size) - min) * (height - TOPSPACE)) / (size - min);
	}

	/**
	 * Set the cross iteration.
	 * If equals -1 => invisible.
	 */
	public void setCrossIteration(long crossIteration)
	{
		// The cross is clamped to the number of values, and -1 hides it.
		crossIter = Math.min(crossIteration, getValues().size());
	}

	/**
	 * Return the iteration of the cross.
	 */
	public long getCrossIteration()
	{
		return crossIter;
	}

	/**
	 * Build the grid.
	 */
	private void drawGrid(Graphics2D g, int width, int height) throws Exception
	{
		g.setColor(COLOR_BACK);
		g.fillRect(0, 0, width + 1, height + 1);
		g.setColor(COLOR_GRID);
		
		for (int x = 0; x < width; x += STEP)
		{
			g.drawLine(x, 0, x, height);
		}
		
		int spaceY = height - TOPSPACE;

		// Horizontal lines, ten steps of the value range
		for (int i = 0; i <= 10; i++)
		{
			// Eleven lines run from the bottom up to TOPSPACE; height 220 gives y = 220, 200, ...,
			// 20, which matches the scale of getYpos.
			int y = height - (i * spaceY) / 10;
			
			g.drawLine(0, y, width, y);
		}
	}

	/**
	 * Paint the graph.
	 */
	public void paintGraph(Graphics2D g, int width, int height) throws Exception
	{
		if (null == boldFont)
		{
			boldFont = g.getFont().deriveFont(Font.BOLD);
		}

		drawGrid(g, width, height);

		long nb   = getValues().size();
        int max   = getValues().getMaximum();
        int min   = getValues().getMinimum();
        
		if ((nb > 0) && (max > 0))
		{
			// At most one point is built per pixel; with fewer values than pixels, one point is
			// built per value.
			long minimum = Math.min(width, nb);
			
			for (int i = 0; i < minimum; i++)
			{
				if (nb == width)
				{
					// One iteration per pixel
					pX[i] = i;
					pY[i] = getYpos(i, height);

				}
				else if (nb == 1)
				{
					// Draw a line
					pX[i] = i * width;
					pY[i] = getYpos(i, height);
				}
				else if (nb <= width)
				{
					// With fewer values than pixels, the points are spread so that the last value
					// reaches x = width.
					pX[i] = (int) ((i * width) / (nb - 1));
					pY[i] = getYpos(i, height);
				}
				else
				{
					// With more values than pixels, each pixel samples one value; for example,
					// 1000 values over 200 pixels puts index 50 at x 10.
					int idx = (int) ((i * nb) / width);
					
					pX[i] = i;
					pY[i] = getYpos(idx, height);
				}
			}

			// Iteration offset
            // Non-zero once older values have been dropped from the buffer
            int offset = 0;            
            
			if(values.size() == GraphValues.MAX_ITER)
			{
				// Once the buffer is full, realIteration minus MAX_ITER is the number of values no
				// longer stored; it turns buffer positions into absolute iterations.
				offset = (int)(getValues().getRealIteration() - GraphValues.MAX_ITER);
			}

			g.setColor(COLOR_LINES);
			g.drawPolyline(pX, pY, (int) minimum);

			// Maximum lines, only when the value range is not empty
			if (showMaximum && (0 != max - min))
			{
				g.setColor(COLOR_LEGEND);

				// X
				int maxIter = (int) (getValues().getMaxIter() - offset);
				int iterX   = 0;
				
				// The vertical maximum line is skipped when the shifted iteration is negative.
				if(maxIter >= 0)
				{
					iterX = getCoord(maxIter, width);
					
					g.drawLine(iterX, 0, iterX, height);
				}

				int iterY = getYposByValue(getValues().getCurrentMax(), height);

				g.drawLine(0, iterY, width, iterY);

				if (max > 0)
				{
					// The current maximum as a percentage of max; for example, 45 of 90 gives
					// "50%".
					int    value = (100 * getValues().getCurrentMax()) / max;
					String s     = value + "%";

					TextLayout layout = new TextLayout(s, boldFont, g.getFontRenderContext());
					double     advance  = layout.getAdvance();

					// The label sits left of the vertical line, or right of it when it would pass
					// the left edge.
					if(iterX - advance - 2 < 0)
					{
						layout.draw(g, iterX + 2, iterY - 2);
					}
					else
					{
						layout.draw(g, (float) (iterX - advance - 2), iterY - 2);
					}
				}
			}

			// Cross is visible
			if (!compress && (-1L != crossIter))
			{
				int x = getCoord(crossIter, width);
				int y = getYpos(crossIter, height);

				g.setColor(COLOR_CROSS);
				g.drawLine(x, 0, x, height);
				g.drawLine(0, y, width, y);
				
				// Reports the absolute iteration under the cross.
				_panelScrollIter.setInfos((int) (offset + crossIter));
			}
		}

		if (showLegends)
		{
			g.setColor(COLOR_LEGEND);

			if (null != getLegendY())
			{
				// Legend layouts are cached and rebuilt only after setLegendX or setLegendY resets
				// them.
				if (null == layoutLegendY)
				{
					layoutLegendY = new TextLayout(getLegendY(), boldFont, g.getFontRenderContext());
				}

				layoutLegendY.draw(g, 5, (float) (layoutLegendY.getBounds().getHeight() + 5));
			
        }
			
			if (null != getLegendX())
			{
				if (null == layoutLegendX)
				{
					layoutLegendX = new TextLayout(getLegendX(), boldFont, g.getFontRenderContext());
				}

				layoutLegendX.draw(g, (int) (width - layoutLegendX.getAdvance() - 5), height - 5 + TOPSPACE);
			}
		}
	}

	public void clear()
	{
		crossIter   = -1;
	}

	/**
	 * Set the X legend.
	 */
	public void setLegendX(String legendX)
	{
		this.legendX  = legendX;
        // Forces paintGraph to rebuild the cached layout for the new text.
        layoutLegendX = null;
	}

	/**
	 * Set the Y legend.
	 */
	public void setLegendY(String legendY)
	{
		this.legendY  = legendY;
        layoutLegendY = null;
	}

    public void setShowLegends(boolean show)
    {
        showLegends = show;
    }

    /**
     * Set the show/hide maximum.
     */
    public void setShowMaximum(boolean show)
    {
        showMaximum = show;
    }

    /**
     * Return 'true' if the max is shown.
     */
    public boolean showMaximum()
    {
        return showMaximum;
    }
}
