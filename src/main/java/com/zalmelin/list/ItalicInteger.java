package com.zalmelin.list;

/**
 * <p>
 * Representation of an integer in a list
 * </p>
 */
public class ItalicInteger {
  private final int value;
  private final boolean isItalic;

  /**
   * @param value
   *          int
   * @param isItalic
   *          boolean
   */
  public ItalicInteger(int value, boolean isItalic) {
    this.value = value;
    this.isItalic = isItalic;
  }

  /**
   * <p>
   * Returns int
   * </p>
   * 
   * @return int
   */
  public int getValue() {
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
    // The italic flag does not affect the text. For example, 7 gives "7" either way.
    return String.valueOf(value);
  }

}
