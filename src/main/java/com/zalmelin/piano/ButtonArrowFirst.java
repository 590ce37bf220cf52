/*
 * Arrow button that adds a vertical bar beside the triangle. paintComponent first runs the
 * parent's painting, which draws the triangle, then draws the bar with the same size, centering
 * and pressed offset. Only EAST and WEST directions get a bar; other directions show just the
 * triangle. Disabled bars get the same one-pixel highlight copy under a shadow-colored line as the
 * parent's arrows.
 */
package com.zalmelin.piano;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.UIManager;

public class ButtonArrowFirst extends ButtonArrow{

  private static final long serialVersionUID = 0x208L;

  public ButtonArrowFirst(final int width,final int height,final int direction){
    super(width,height,direction);
  }

  public void paintBar(final Graphics g,
                       final int x,
                       final int y,
                       final int size,
                       final int direction,
                       final boolean isEnabled){
    int mid;

    final Color oldColor = g.getColor();
    final int tsize = Math.max(size,2);
    mid = (tsize/2);
    g.translate(x,
                y);
    g.setColor(isEnabled?Color.black:UIManager.getColor("controlDkShadow"));

    switch (direction){
    case EAST:
      if (!isEnabled){
        g.translate(1,1);
        g.setColor(UIManager.getColor("controlLtHighlight"));
        // The east bar sits at x = tsize, one column past the triangle's apex at size-1. It spans
        // mid-tsize to mid+tsize, one pixel beyond the triangle's base at each end; size 4 gives a
        // line at x = 4 from y = -2 to 6.
        g.drawLine(tsize,
                   mid-tsize,
                   tsize,
                   mid+tsize);
        g.translate(-1,-1);
        g.setColor(UIManager.getColor("controlShadow"));
      }
      g.drawLine(tsize,
                 mid-tsize,
                 tsize,
                 mid+tsize);
      break;
    case WEST: 
      if (!isEnabled){
        g.translate(1,1);
        g.setColor(UIManager.getColor("controlLtHighlight"));
        // The west bar sits at x = -2, leaving one clear column before the apex at x = 0.
        g.drawLine(-2,
                   mid-tsize,
                   -2,
                   mid+tsize);
        g.translate(-1,-1);
        g.setColor(UIManager.getColor("controlShadow"));
      }
      g.drawLine(-2,
                 mid-tsize,
                 -2,
                 mid+tsize);
      break;
    }

    g.translate(-x,-y);
    g.setColor(oldColor);
  }

  public void paintComponent(final Graphics g){
    super.paintComponent(g);

    final int w = getSize().width;
    final int h = getSize().height;

    /** Don't paint if there isn't enough space to draw the arrow image. */
    if ((h < 5) || (w < 5))
      return;

    final boolean isPressed = getModel().isPressed();
    final boolean isEnabled = isEnabled();

    if (isPressed)
      g.translate(1,1);

    // Same size and origin as the parent computes, so the bar lines up with the triangle already
    // painted.
    final int size = Math.max(Math.min(((h-2)/3),((w-2)/3)),2);
    paintBar(g,(w-size)/2,(h-size)/2,size,getDirection(),isEnabled);

    if (isPressed)
      g.translate(-1,-1);
  }
}
