package com.zalmelin.list;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * <p>
 * Renderer of a special string that supports bold and check boxes. It is a renderer, that means that it should not be
 * used to master the list entried.
 * </p>
 * 
 */
public final class ListRendererTypedString extends JCheckBox implements ListCellRenderer {
  private static final long serialVersionUID = 520L;
  private String text;
  private boolean special;
  private final Font specialFont;
  private final Font plainFont;
  private boolean checked;

  /**
   * <p>
   * Contructor
   * </p>
 * @param bold 
   * 
   */
  public ListRendererTypedString(final boolean bold) {
    super();
    // Special entries are bold or italic depending on the constructor flag, and all others are
    // plain. Both fonts are 12 pt sansserif.
    specialFont = new Font("sansserif", bold ? Font.BOLD : Font.ITALIC, 12);
    plainFont = new Font("sansserif", Font.PLAIN, 12);
  }

  /**
   * @param list
   *          The list being rendered.
   * @param value
   *          The object to be drawn.
   * @param index
   *          The index of the cell.
   * @param isSelected
   *          Does the value has the selection.
   * @param cellHasFocus
   *          True if drawn cell has focus.
   * @return The component to be shown
   */
  public Component getListCellRendererComponent(final JList list, final Object value, final int index,
      final boolean isSelected, final boolean cellHasFocus) {
    // Every value must be a TypedString. Any other type throws ClassCastException.
    final TypedString iC = (TypedString) value;

    text = iC.toString();
    special = iC.isSpecial();
    checked = iC.isChecked();
    
    setOpaque(true);

    if (isSelected) {
      setBackground(list.getSelectionBackground());
      setForeground(list.getSelectionForeground());
    } else {
      setBackground(list.getBackground());
      setForeground(list.getForeground());
    }
    
    setSelected(checked);
    
    // A null text keeps whatever font the previous cell set.
    if (null != text) {
      setFont(special ? specialFont : plainFont);
    }
    setText(text);
    return this;
  }

  /**
   * These overrides are empty. This one instance is stamped for every cell, so per-cell property
   * changes trigger no layout or repaint.
   */
  public void invalidate() {
  }

  public void repaint() {
  }
}
