package com.zalmelin.list;

import com.zalmelin.log.Category;
import com.zalmelin.treetable.JTreeTable;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Manage jtable column
 */
public final class ColumnSorter implements MouseListener, MouseMotionListener {
  private final static Category LOG = Category.getInstance("com.zalmelin.list.ColumnSorter");
  private final SortableModel model;
  private final MyTable list;
  private boolean dragColumn = false;
  private int sortedColumn = -1;
  /**
   * Set on press and compared on release, so a click sorts only when the mouse did not move in
   * between.
   */
  private Point lastMousePressedPosition = null;

  /**
   * Constructor
   * @param list           
   * @param model
   */
  public ColumnSorter(final com.zalmelin.list.MyTable list, final SortableModel model) {
    this.list = list;
    this.model = model;
  }

  /**
   * Used to assume the column is deplaced
   * @param evt
   */
  public void mouseDragged(final MouseEvent evt) {
    // Any drag clears the pressed column, so the following release does not sort.
    if (!dragColumn) {
      sortedColumn = -1;

      // On regarde si c'est le curseur par défaut
      if (!list.getTableHeader().getCursor().equals(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR))) {
        sortedColumn = -1; // dragged column
        dragColumn = true;
      }
    }
  }

  /**
   * Used to save the column number on clicking
   * @param evt
   */
  public void mousePressed(final MouseEvent evt) {
    int vIndex = list.getTableHeader().columnAtPoint(evt.getPoint());

    // Position dans le modèle à partir de la vue
    vIndex = list.convertColumnIndexToModel(vIndex);
    sortedColumn = vIndex;
    lastMousePressedPosition = evt.getPoint();
  }

  /**
   * Method implementing the Mouse events
   * @param evt
   */
  public void mouseClicked(final MouseEvent evt) {
  }

  // Method below are mandatory yet they are not used
  /**
   * @param evt
   */
  public void mouseMoved(final MouseEvent evt) {
  }

  /**
   * @param evt
   */
  public void mouseEntered(final MouseEvent evt) {
  }

  /**
   * @param evt
   */
  public void mouseExited(final MouseEvent evt) {
  }

  /**
   * @param evt
   */
  public void mouseReleased(final MouseEvent evt) {
    Point currentMousePosition;

    currentMousePosition = evt.getPoint();
    // The points must be exactly equal, so a one-pixel move between press and release suppresses
    // the sort.
    if ((lastMousePressedPosition.getX() == currentMousePosition.getX())
        && (lastMousePressedPosition.getY() == currentMousePosition.getY())) {
      sortColumn();
    }
  }

  private void sortColumn() {
    if (sortedColumn >= 0) {
      LOG.debug("Sort column : " + sortedColumn);
      if (list instanceof JTreeTable) {
        model.sort(sortedColumn);
      } else {
        list.clearSelection(); // WorkAround
        model.sort(sortedColumn);
      }
      // Reset after sorting, so a later release without a new press does nothing.
      sortedColumn = -1;
      list.refresh();
    }
  }
}
