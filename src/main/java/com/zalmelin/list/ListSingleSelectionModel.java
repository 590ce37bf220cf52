package com.zalmelin.list;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

/**
 * <p>
 * Remove the ctrl & shift modifiers
 * </p>
 */
public final class ListSingleSelectionModel extends DefaultListSelectionModel {
  private static final long serialVersionUID = 520L;

  /**
   * <p>
   * Constructor
   * </p>
   */
  public ListSingleSelectionModel() {
    super();
    // Single selection, together with the empty removeSelectionInterval below, means a ctrl-click
    // cannot deselect the current row.
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  }

  /**
   * @param a
   *          int
   * @param b
   *          int
   */
  public void removeSelectionInterval(final int a, final int b) {
  }
}
