package com.zalmelin.widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * This class implements a border for a simple JComponent. It is possible for a component to own a border of one of the four types:<br>
 * - The BORDER_TOP<br>
 * - The BORDER_BOTTOM<br>
 * - The BORDER_LEFT<br>
 * - The BORDER_RIGHT<br>
 */
public final class MyBorder extends AbstractBorder {

	private static final long serialVersionUID = 520L; //$NON-NLS-1$
	
	/**
	 * Indicates a border placed on the top side
	 */
	public static final int BORDER_TOP    = 1;
	/**
	 * Indicates a border placed on the left side
	 */
	public static final int BORDER_LEFT   = 2;
	/**
	 * Indicates a border placed on the bottom side
	 */
	public static final int BORDER_BOTTOM = 4;
	/**
	 * Indicates a border placed on the right side
	 */
	public static final int BORDER_RIGHT  = 8;
	
	/**
	 * Bit flags that may be combined by adding or OR-ing the constants, e.g. BORDER_TOP +
	 * BORDER_LEFT = 3 draws the top and left sides. Bits other than 1, 2, 4 and 8 are ignored.
	 */
	private final int borderType;
	
	/**
	 * Builds a MyBorder object with the specified type of border to show. Use the borderType in order to define the parts to show.<br>
	 * You just have to use either of the following constants to create a type of border that will be used, or addition them in order
	 * to show a bigger border type.<br><br>
	 * @param borderType Determines which parts (of the border) will be drawn
	 * @see MyBorder#BORDER_TOP
	 * @see MyBorder#BORDER_LEFT
	 * @see MyBorder#BORDER_BOTTOM
	 * @see MyBorder#BORDER_RIGHT
	 */
	public MyBorder(int borderType) {
		this.borderType = borderType;
	}
	
	/**
	 * Returns the insets of this border.
	 * @param comp the component for which this border insets value applies
	 */
	public Insets getBorderInsets(Component comp) {
		return getBorderInsets(comp, new Insets(0, 0, 0, 0));
	}
	
	/**
	 * Every field of the given Insets is overwritten, so a reused object keeps no stale values.
	 * Each flagged side gets 2 pixels, matching the two lines painted per side; type 5 (top +
	 * bottom) gives top 2, bottom 2, left 0, right 0.
	 */
	@Override
	public Insets getBorderInsets(Component comp, Insets insets) {	
		
		if(0 != (getBorderType() & BORDER_LEFT))
			insets.left = 2;
		else
			insets.left = 0;
		
		if(0 != (getBorderType() & BORDER_TOP))
			insets.top = 2;
		else
			insets.top = 0;
		
		if(0 != (getBorderType() & BORDER_BOTTOM))
			insets.bottom = 2;
		else
			insets.bottom = 0;
		
		if(0 != (getBorderType() & BORDER_RIGHT))
			insets.right = 2;
		else
			insets.right = 0;
		
		return insets;
	}
	
	/**
	 * Returns the border type.<br> 
	 * @return int
	 * @see MyBorder#MyBorder(int)
	 */
	public int getBorderType() {	
		return this.borderType;
	}
	
	private Color getHighlightColor(Component comp) {	
		return comp.getBackground().brighter();
	}
	
	private Color getShadowColor(Component comp) {
		return comp.getBackground().darker();
	}
	
	@Override
	public boolean isBorderOpaque() {
		return true;
	}
	
	/**
	 * Draws all shadow lines first, then all highlight lines, giving a two-pixel etched edge per
	 * flagged side. The translation is undone at the end so the caller's Graphics origin is
	 * unchanged.
	 */
	@Override
	public void paintBorder(Component comp, Graphics g, int x, int y, int w, int h) {	
		
		g.translate(x, y);
		
		// Both colours are derived from the component's background on every paint, so the border
		// follows background changes.
		g.setColor(getShadowColor(comp));
		
		if(0 != (getBorderType() & BORDER_LEFT))
			g.drawLine(0, h - 2, 0, 0);
		
		if(0 != (getBorderType() & BORDER_TOP))
			g.drawLine(0, 0, w - 2, 0);
		
		if(0 != (getBorderType() & BORDER_BOTTOM))
			g.drawLine(0, h - 2, w - 2, h - 2);
		
		if(0 != (getBorderType() & BORDER_RIGHT))
			g.drawLine(w - 2, h - 2, w - 2, 0);
		
		g.setColor(getHighlightColor(comp));
		
		if(0 != (getBorderType() & BORDER_LEFT))
			g.drawLine(1, h - 3, 1, 1);
		
		if(0 != (getBorderType() & BORDER_TOP))
			g.drawLine(1, 1, w - 3, 1);
		
		// Bottom and right highlights sit outside their shadow line (at h - 1 and w - 1), while
		// left and top highlights sit inside theirs (at 1).
		if(0 != (getBorderType() & BORDER_BOTTOM))
			g.drawLine(0, h - 1, w - 1, h - 1);
		
		if(0 != (getBorderType() & BORDER_RIGHT))
			g.drawLine(w - 1, h - 1, w - 1, 0);
		
		g.translate(-x, -y);
	}
}
