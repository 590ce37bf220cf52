package com.zalmelin.list;

import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.MouseEvent;
import java.util.Iterator;

/**
 * <p>
 * Simple drag source
 * </p>
 */
public final class DefaultDragSource implements DragSourceListener {
  /**
   * @param ev
   *          DragSourceDragEvent
   */
  private void updateCursor(final DragSourceDragEvent ev) {
    final DragSourceContext dsc = ev.getDragSourceContext();
    // Any drop action that includes move shows the copy-drop cursor. Every other action shows
    // no-drop.
    if (0 != (ev.getDropAction() & DnDConstants.ACTION_MOVE)) {
      dsc.setCursor(DragSource.DefaultCopyDrop);
    } else {
      dsc.setCursor(DragSource.DefaultCopyNoDrop);
    }
  }

  /**
   * @param ev
   *          DragSourceDragEvent
   */
  public void dragEnter(final DragSourceDragEvent ev) {
    updateCursor(ev);
  }

  /**
   * @param ev
   *          DragSourceDragEvent
   */
  public void dragOver(final DragSourceDragEvent ev) {
  }

  /**
   * @param ev
   *          DragSourceDragEvent
   */
  public void dropActionChanged(final DragSourceDragEvent ev) {
    updateCursor(ev);
  }

  /**
   * @param ev
   *          DragSourceEvent
   */
  public void dragExit(final DragSourceEvent ev) {
  }

  /**
   * @param ev
   *          DragSourceDropEvent
   */
  public void dragDropEnd(final DragSourceDropEvent ev) {
  }

  /**
   * <p>
   * Accepts a gesture that should have caused a drop. Relies on a rather heuristic approach to decide if it is really a
   * drag and drop.
   * </p>
   * 
   * @param evt
   *          The source drag event
   * @return <code>true</code> if the drop gesture was acceptable
   * @see java.awt.event.MouseEvent#MOUSE_DRAGGED
   */
  public static final boolean acceptDrag(final DragGestureEvent evt) {
    // A gesture is accepted if it has exactly one event, contains a MOUSE_DRAGGED event, or has
    // any event more than 5 pixels from the first one.
    int count = 0;
    Point pivot = null;
    boolean ok = false;

    for (final Iterator it = evt.iterator(); it.hasNext();) {
      final MouseEvent e = (MouseEvent) it.next();
      count++;

      if (null == pivot) {
        pivot = e.getPoint();
      }

      if (MouseEvent.MOUSE_DRAGGED == e.getID()) {
        ok = true;
        break;
      }

      // The pivot is always set by this point, and the first event is at distance 0. From (10,10),
      // a move to (14,13) is 5 and not enough, while (16,10) is 6 and accepted.
      if (null != pivot) {
        if (e.getPoint().distance(pivot) > 5) {
          ok = true;
          break;
        }
      }
    }

    // A single-event gesture is accepted unconditionally.
    return (1 == count) || ok;
  }
}
