package com.zalmelin.list;

import java.awt.Point;

import javax.swing.JComponent;

/**
 * <p>
 * Listens to double clicks
 * </p>
 */
public interface DoubleClickListener {
  /**
   * @param list
   *          Component
   */
  public void doubleClick(JComponent list);

  /**
   * @param list
   *          Component
   * @param p
   *          Point
   */
  public void popupActivated(JComponent list, Point p);
}
