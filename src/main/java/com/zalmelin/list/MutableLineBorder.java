package com.zalmelin.list;

import java.awt.Color;

import javax.swing.border.LineBorder;

/**
 * <p>
 * Allows to change the color of the border
 * </p>
 */
public final class MutableLineBorder extends LineBorder {
  private static final long serialVersionUID = 520L;

  /**
   * The only constructor
   * 
   * @param c
   *          Color
   */
  public MutableLineBorder(final Color c) {
    super(c);
  }

  /**
   * @param col
   *          Color
   */
  public void setLineColor(final Color col) {
    // lineColor is LineBorder's protected field. The border does not repaint itself, so the new
    // colour shows at the next paint.
    lineColor = col;
  }
}
