package com.zalmelin.list;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.dnd.DragSource;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * <p>
 * Simplify the implementation of drop behavior <br>
 * <br>
 */
public class DropListenerAdapter implements MouseListener, MouseMotionListener {
  private final MyTable table;
  private final DropListener listener;
  private boolean drag;
  private long timer;
  private Point point;

  /**
   * @param table
   *          MyTable
   * @param l
   *          DropListener
   */
  public DropListenerAdapter(final MyTable table, final DropListener l) {
    this.table = table;
    listener = l;
  }

  /*
   * Returns the table
   * 
   * @return the table
   */
  private MyTable getTable() {
    return table;
  }

  /*
   * Returns the drop listener
   * 
   * @return the drop listener
   */
  private DropListener getDropListener() {
    return listener;
  }

  /**
   * To be used to scroll the table vertically when needed.
   * 
   * @param table
   *          The table
   * @param point
   *          the current position of the mouse
   */
  public final static void autoScroll(final MyTable table, final Point point) {
    final JScrollPane scroll = table.getScroll();
    final JScrollBar v = scroll.getVerticalScrollBar();

    if (null != v) {
      final int y = point.y;
      final int min = scroll.getViewport().getViewPosition().y;
      final int max = min + scroll.getViewport().getHeight() - 1;
      final int top = v.getMinimum();
      final int bottom = v.getMaximum();
      final int value = v.getValue();
      // Steps by twice the downward unit increment, in either direction.
      final int unit = v.getUnitIncrement(1) * 2;

      // Scrolls only when the point is on or past the first or last visible pixel row. With the
      // view at y=100 and height 300, y<=100 scrolls up and y>=399 scrolls down.
      if ((y <= min) && (value > top)) {
        v.setValue(value - unit);
      } else if ((y >= max) && (value < bottom)) {
        v.setValue(value + unit);
      }
    }
  }

  /**
   * @param ev
   */
  public void mouseClicked(final MouseEvent ev) {
  }

  /**
   * @param evt
   */
  public void mouseDragged(final MouseEvent evt) {
    if (SwingUtilities.isLeftMouseButton(evt)) {
      // A drag starts only after the button has been held for over 500 ms and the mouse has moved
      // more than 10 pixels from the press point.
      if (!drag && ((System.currentTimeMillis() - timer) > 500) && point.distance(evt.getPoint()) > 10) {
        getTable().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        drag = true;
      } else if (drag) {
        // Once dragging, each further motion event auto-scrolls the table.
        autoScroll(getTable(), evt.getPoint());
      }
    }
  }

  /**
   * @param ev
   */
  public void mouseEntered(final MouseEvent ev) {
    if (drag) {
      getTable().setCursor(DragSource.DefaultMoveDrop);
    }
  }

  /**
   * @param ev
   *          the MouseEvent
   */
  // Mandatory method
  public void mouseExited(final MouseEvent ev) {
  }

  /**
   * @param ev
   */
  public void mouseMoved(final MouseEvent ev) {
  }

  /**
   * @param evt
   */
  public void mousePressed(final MouseEvent evt) {
    if (SwingUtilities.isLeftMouseButton(evt)) {
      timer = System.currentTimeMillis();
      point = evt.getPoint();
    }
  }

  /**
   * @param evt
   */
  public void mouseReleased(final MouseEvent evt) {
    // Only a started drag ends in a drop, so plain clicks never reach the listener.
    if (drag) {
      getTable().setCursor(Cursor.getDefaultCursor());
      drag = false;

      // Stays 0 when the table is not inside a viewport, so drops below the rows are then ignored.
      int maxHeight = 0;
      if (getTable().getParent() instanceof JViewport) {
        final JViewport viewport = (JViewport) getTable().getParent();
        maxHeight = viewport.getHeight();
      }

      final int x = evt.getX();
      final int y = evt.getY();
      // Drops to the left of, above or to the right of the table are discarded.
      if ((x >= 0) && (y >= 0) && (x <= getTable().getWidth())) {
        if (y <= getTable().getHeight()) {
          getDropListener().doDrop(x, y, false);
        }
        // Dropped below the last row but still inside the viewport
        else if (y <= maxHeight) {
          getDropListener().doDrop(x, y, true);
        }
      }
    }
  }
}
