package com.zalmelin.list;

import com.zalmelin.fields.BooleanField;
import com.zalmelin.fields.ColorField;
import com.zalmelin.fields.DoubleField;
import com.zalmelin.fields.IntegerField;
import com.zalmelin.struct.ColoredString;
import com.zalmelin.struct.Field;
import com.zalmelin.widgets.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * <p>
 * A list of columns in a tree, it simply encapsulates the list of ColumnId
 * </p>
 */
public final class ColumnList {
  private final ArrayList columns = new ArrayList(); // ArrayList<ColumnId>
  private Field[] types;

  /**
 * <p>
 * Constructor
 * </p>
 */
  public ColumnList() {
    refresh();
  }

  /**
   * <p>
   * Returns int
   * </p>
   * 
   * @return int
   */
  public int size() {
    return columns.size();
  }

  /**
 * <p>
 * Removes everything
 * </p>
 */
  public void clear() {
    columns.clear();
    refresh();
  }

  /**
   * @param id
   *          ColumnId
   */
  public void add(final ColumnId id) {
    if (null != id) {
      columns.add(id);
      refresh();
    }
  }

  /**
   * @param id
   *          ColumnId
   * @param indice
   *          int
   */
  public void add(final ColumnId id, int indice) {
    if (null != id) {
      if (indice > columns.size()) {
        indice = columns.size();
      }

      if (indice < 0) {
        indice = 0;
      }

      columns.add(indice, id);
      refresh();
    }
  }

  /**
   * <p>
   * Returns ColumnId
   * </p>
   * 
   * @param i
   *          int
   * @return ColumnId
   */
  public ColumnId get(final int i) {
    return (ColumnId) columns.get(i);
  }

  /**
   * <p>
   * Returns Field[]
   * </p>
   * 
   * @return Field[]
   */
  public Field[] getTypes() {
    return types;
  }

  /**
   * Retourne le premier ColumnId possédant le type fourni en paramètre
   * 
   * @param t
   *          Field
   * @return ColumnId
   */
  public final ColumnId get(final Field t) {
    ColumnId id;

    for (Iterator it = columns.iterator(); it.hasNext();) {
      id = (ColumnId) it.next();

      if (id.getType().equals(t))
        return id;
    }

    return null; // Not found
  }

  /**
   * <p>
   * Returns String[]
   * </p>
   * 
   * @return String[]
   */
  public String[] getToolTips() {
    final int s = size();
    final String ret[] = new String[s];

    for (int i = 0; i < s; i++) {
      ret[i] = get(i).getToolTipText();
    }

    return ret;
  }

  /**
   * <p>
   * Returns boolean[]
   * </p>
   * 
   * @return boolean[]
   */
  public boolean[] getSortingOrders() {
    final int s = size();
    final boolean ret[] = new boolean[s];

    for (int i = 0; i < s; i++) {
      ret[i] = get(i).getSortingOrder();
    }

    return ret;
  }

  /**
 * <p>
 * Sorts the columns by their label
 * </p>
 */
  public void sortByName() {
    Collections.sort(columns, Comparator.comparing(ColumnId::getLabel));
    refresh();
  }

  /**
   * @param t
   *          Field
   * @return ColumnId
   */
  public ColumnId add(final Field t) {
    final Class ct = t.getType();
    final String s = (t.isDynamic()) ? t.getLabel() : Context.getContext().get(
        t.getLabel());
    String label = s;
    final String toolTipText = Context.getContext().get("LabelSortBy") + " " + s;
    int mi = 16;
    int ma = -1;

    // Color and boolean columns are narrow and have no header label
    if (ct != IntegerField.class && ct != DoubleField.class && ct != ColoredString.class
        && (ct == ColorField.class || ct == Boolean.class || ct == BooleanField.class)) {
      ma = 16;
      label = "";
    }

    if (Field.COURSE_PARTICIPANTS_TITLE.equals(t)) {
      mi = 200;
    } else if (Field.DURING.equals(t)) {
      ma = 100;
      label = s;
    } else if (Field.PROCESS_MAIL.equals(t)) {
      mi = ma = 25;
      label = "";
    }

    final ColumnId id = new ColumnId(label, toolTipText, ct, t, mi, ma);
    add(id);
    return id;
  }

  /**
   * <p>
   * Adds a column without tool tip
   * </p>
   * 
   * @param s
   *          String
   * @param t
   *          Field
   * @param m1
   *          int
   * @param m2
   *          int
   * @return ColumnId
   */
  public ColumnId add(final String s, final Field t, final int m1, final int m2) {
    return add(s, null, t.getType(), t, m1, m2);
  }

  /**
   * <p>
   * Adds a column using the class of the field
   * </p>
   * 
   * @param s
   *          String
   * @param toolTipKey
   *          String
   * @param t
   *          Field
   * @param m1
   *          int
   * @param m2
   *          int
   * @return ColumnId
   */
  public ColumnId add(final String s, final String toolTipKey, final Field t, final int m1, final int m2) {
    return add(s, toolTipKey, t.getType(), t, m1, m2);
  }

  /**
   * @param s
   *          String
   * @param toolTipKey
   *          String
   * @param c
   *          Class
   * @param t
   *          Field
   * @param m1
   *          int
   * @param m2
   *          int
   * @return ColumnId
   */
  public ColumnId add(final String s, final String toolTipKey, final Class c, final Field t, final int m1, final int m2) {
    final String label = (null == s) ? null : Context.getContext().get(s);
    final String toolTipText = (null == toolTipKey) ? null : Context.getContext().get("LabelSortBy") + " " + label;
    final ColumnId id = new ColumnId(label, toolTipText, c, t, m1, m2);
    add(id);
    return id;
  }

  private void refresh() {
    final int s = size();
    final Field ret[] = new Field[s];

    for (int i = 0; i < s; i++) {
      ret[i] = get(i).getType();
    }

    types = ret;
  }
}
