package com.zalmelin.list;

/**
 * <p>
 * Listens to drop events
 * </p>
 */
public interface DropListener {
  /**
   * @param x
   *          int
   * @param y
   *          int
   * @param outside
   *          boolean <code>true</code> if the event is outside of the table (the renderer)
   */
  public void doDrop(int x, int y, boolean outside);
}
