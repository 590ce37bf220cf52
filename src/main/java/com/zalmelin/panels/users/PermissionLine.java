/*
 * Wraps an InfoPermission as a list entry that keeps its own selection flag but hands italic
 * state, text, equality, hash and ordering to the wrapped info. Italic changes are written to the
 * info object itself, so two lines wrapping the same info share italic state. Two lines are equal,
 * and sort together, exactly when their infos are.
 */
package com.zalmelin.panels.users;

import com.zalmelin.info.InfoPermission;
import com.zalmelin.struct.ItalicItem;
import com.zalmelin.struct.SelectedItem;

public final class PermissionLine implements SelectedItem,ItalicItem,Comparable{

  private final InfoPermission info;
  private boolean              selected = false;

  public PermissionLine(final InfoPermission info,final boolean selected){
    super();
    this.info = info;
    this.selected = selected;
  }

  public InfoPermission getInfo(){
    return info;
  }

  public boolean isSelected(){
    return selected;
  }

  public void setSelected(final boolean b){
    selected = b;
  }

  public boolean isItalic(){
    return getInfo().isItalic();
  }

  public void setItalic(final boolean italic){
    getInfo().setItalic(italic);
  }

  public String toString(){
    return getInfo().toString();
  }

  public boolean equals(final Object o){
    if (o instanceof PermissionLine)
      return getInfo().equals(((PermissionLine)o).getInfo());
    return false;
  }

  public int hashCode(){
    return getInfo().hashCode();
  }

  /**
   * The cast has no type check, so comparing against anything other than a PermissionLine throws
   * ClassCastException.
   */
  public int compareTo(final Object o){
    return getInfo().compareTo(((PermissionLine)o).getInfo());
  }
}
