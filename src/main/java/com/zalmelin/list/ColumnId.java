package com.zalmelin.list;

import com.zalmelin.struct.Field;

/**
 * <p>
 * Represents a Column in the Tree
 * </p>
 */
public final class ColumnId {
  private final String label;
  private final Class classType;
  private final Field type;
  private final String toolTipText;
  private final int minSize;
  private final int maxSize;
  /**
   * Starts false and is flipped by invertSortingOrder on each sort request for this column.
   */
  private boolean sortingOrder;

  /**
   * <p>
   * Constructor
   * </p>
   * 
   * @param s
   *          String
   * @param toolTipText
   *          String
   * @param ct
   *          Class
   * @param t
   *          Field
   * @param mi
   *          int
   * @param ma
   *          int
   */
  public ColumnId(final String s, final String toolTipText, final Class ct, final Field t, final int mi, final int ma) {
    // A null or empty label is stored as a single space, so getLabel never returns null or an
    // empty string.
    label = (null == s || 0 == s.length()) ? " " : s;
    classType = ct;
    type = t;
    minSize = mi;
    maxSize = ma;
    this.toolTipText = toolTipText;
  }

  /**
   * <p>
   * Returns Class
   * </p>
   * 
   * @return Class
   */
  public Class getClassType() {
    return classType;
  }

  /**
   * <p>
   * Returns String
   * </p>
   * 
   * @return String
   */
  public String getLabel() {
    return label;
  }

  /**
   * <p>
   * Returns int
   * </p>
   * 
   * @return int
   */
  public int getMaxSize() {
    return maxSize;
  }

  /**
   * <p>
   * Returns int
   * </p>
   * 
   * @return int
   */
  public int getMinSize() {
    return minSize;
  }

  /**
   * <p>
   * Returns String
   * </p>
   * 
   * @return String
   */
  public String getToolTipText() {
    return toolTipText;
  }

  /**
   * <p>
   * Returns Field
   * </p>
   * 
   * @return Field
   */
  public Field getType() {
    return type;
  }

  /**
   * <p>
   * Returns boolean
   * </p>
   * 
   * @return boolean
   */
  public boolean getSortingOrder() {
    return sortingOrder;
  }

  /**
   * @param sortingOrder
   *          boolean
   */
  public void setSortingOrder(final boolean sortingOrder) {
    this.sortingOrder = sortingOrder;
  }

  /**
   * @return boolean the new sorting order
   */
  public boolean invertSortingOrder() {
    // The flip happens before the return, so the first call on a new column returns true.
    sortingOrder = !sortingOrder;
    return sortingOrder;
  }
}
