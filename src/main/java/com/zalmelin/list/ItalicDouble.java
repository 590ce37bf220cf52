package com.zalmelin.list;

/**
 * <p>
 * Representation of a double in list
 * </p>
 */
public class ItalicDouble {
  private final double value;
  private final boolean isItalic;

  /**
   * @param value
   *          double
   * @param isItalic
   *          boolean
   */
  public ItalicDouble(double value, boolean isItalic) {
    this.value = value;
    this.isItalic = isItalic;
  }

  /**
   * <p>
   * Returns double
   * </p>
   * 
   * @return double
   */
  public double getValue() {
    return value;
  }

  /**
   * <p>
   * Returns boolean
   * </p>
   * 
   * @return boolean
   */
  public boolean isItalic() {
    return isItalic;
  }

  /**
   * <p>
   * Returns String
   * </p>
   * 
   * @return String
   */
  public String toString() {
    // The italic flag does not affect the text. For example, 2.5 gives "2.5" either way.
    return String.valueOf(value);
  }

}
