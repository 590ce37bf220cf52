/*
 * Draws a button that cannot take focus and shows a filled triangle pointing in one of the four
 * compass directions, sized from the button's current bounds. paintComponent lets the superclass
 * draw the button face, then centers the triangle and shifts it one pixel down and right while
 * pressed. Disabled south, east and west arrows paint a highlight copy one pixel down and right
 * under a shadow-colored arrow. The modifiers of the most recent mouse event are stored so code
 * reacting to a click can read them.
 */
package com.zalmelin.piano;

import com.zalmelin.widgets.OutlookAdapter;
import com.zalmelin.widgets.VisualEffects;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class ButtonArrow extends JButton implements SwingConstants{

  private static final long serialVersionUID = 0x208L;
  /**
   * Zero margins leave the whole button area free for the painted arrow.
   */
  private static final Insets MARGINS        = new Insets(0,
                                                          0,
                                                          0,
                                                          0);
  private int                 direction;
  private int                 modifiers;

  public ButtonArrow(final int width,final int height,final int direction){
    super();

    setRequestFocusEnabled(false);
    setDirection(direction);
    setBackground(UIManager.getColor("control"));
    setMargin(MARGINS);
    setPreferredSize(new Dimension(width,height));
    // The style check runs only here, at construction time.
    if (VisualEffects.getInstance().isOutlookStyle())
      OutlookAdapter.modify(this);
  }

  public int getDirection(){
    return direction;
  }

  /**
   * Minimum and maximum both return the preferred size, so layouts cannot stretch or shrink the
   * button.
   */
  public Dimension getMaximumSize(){
    return getPreferredSize();
  }

  public Dimension getMinimumSize(){
    return getPreferredSize();
  }

  public int getModifiers(){
    return modifiers;
  }

  /**
   * Together with setRequestFocusEnabled(false), clicking or tabbing never moves focus onto this
   * button.
   */
  public boolean isFocusTraversable(){
    return false;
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

    // The pressed shift is undone after painting so the Graphics goes back with its origin
    // unchanged.
    if (isPressed)
      g.translate(1,
                  1);

    // Size is a third of the smaller inner dimension, at least 2; a 16x20 button gives min(14/3,
    // 18/3) = 4 and an origin of ((16-4)/2, (20-4)/2) = (6, 8).
    final int size = Math.max(Math.min(((h-2)/3),((w-2)/3)),2);
    paintTriangle(g,(w-size)/2,(h-size)/2,size,direction,isEnabled);

    if (isPressed)
      g.translate(-1,
                  -1);
  }

  public void paintTriangle(final Graphics g,
                            final int x,
                            final int y,
                            int size,
                            final int direction,
                            final boolean isEnabled){
    // The method translates to (x, y) and restores both origin and color at the end, so callers
    // get the Graphics back unchanged.
    Color oldColor = g.getColor();
    int mid, i, j;

    j = 0;
    size = Math.max(size,2);
    // mid is the apex position; each row or column reaches i pixels on either side of it.
    mid = (size/2);

    g.translate(x,
                y);
    g.setColor(isEnabled?Color.black:UIManager.getColor("controlDkShadow"));

    switch (direction){
    case NORTH: 
      if (!isEnabled)
        g.setColor(UIManager.getColor("controlShadow"));

      // Row i spans mid-i to mid+i, so rows widen downward from the apex; with size 4 the rows are
      // 1, 3, 5 and 7 pixels wide.
      for (i = 0; i < size; i++)
        g.drawLine(mid-i,
                   i,
                   mid+i,
                   i);

      // After the loop i equals size, so this highlight line lies one row below the base, starting
      // two pixels in from its left end.
      if (!isEnabled){
        g.setColor(UIManager.getColor("controlLtHighlight"));
        g.drawLine(mid-i+2,
                   i,
                   mid+i,
                   i);
      }
 
      break;

    case SOUTH:
      if (!isEnabled){
        g.translate(1,
                    1);
        g.setColor(UIManager.getColor("controlLtHighlight"));

        // The loop runs backwards so the widest row is at the top (j = 0) and the apex at row
        // size-1.
        for (i = size-1; i >= 0; i--){
          g.drawLine(mid-i,
                     j,
                     mid+i,
                     j);

          j++;
        }

        g.translate(-1,
                    -1);
        g.setColor(UIManager.getColor("controlShadow"));
      }

      // j is reset because the highlight pass above has already advanced it.
      j = 0;

      for (i = size-1; i >= 0; i--){
        g.drawLine(mid-i,
                   j,
                   mid+i,
                   j);
        j++;
      }

      break;

    case EAST: 
      if (!isEnabled){
        g.translate(1,
                    1);
        g.setColor(UIManager.getColor("controlLtHighlight"));

        for (i = size-1; i >= 0; i--){
          // Columns instead of rows: the widest column is at x = 0 and the apex at x = size-1.
          g.drawLine(j,
                     mid-i,
                     j,
                     mid+i);

          j++;
        }

        g.translate(-1,
                    -1);
        g.setColor(UIManager.getColor("controlShadow"));
      }

      j = 0;

      for (i = size-1; i >= 0; i--){
        g.drawLine(j,
                   mid-i,
                   j,
                   mid+i);
        j++;
      }
 
      break;

    case WEST: 
      if (!isEnabled){
        g.translate(1,
                    1);
        g.setColor(UIManager.getColor("controlLtHighlight"));

        // The apex is at x = 0 and columns widen to the right.
        for (i = 0; i < size; i++)
          g.drawLine(i,
                     mid-i,
                     i,
                     mid+i);

        g.translate(-1,
                    -1);
        g.setColor(UIManager.getColor("controlShadow"));
      }

      for (i = 0; i < size; i++)
        g.drawLine(i,
                   mid-i,
                   i,
                   mid+i);
 
      break;
    }

    g.translate(-x,
                -y);
    g.setColor(oldColor);
  }

  /**
   * Modifiers are stored before the superclass dispatches the event, so listeners run during that
   * dispatch already see this event's values.
   */
  protected void processMouseEvent(final MouseEvent e){
    if (null != e)
      modifiers = e.getModifiers();

    super.processMouseEvent(e);
  }

  public void setDirection(final int direction){
    this.direction = direction;
  }
}
