/*
 * Renders list entries that are GrantItalic values with one reused label. The text joins the
 * localized keyword of the grant's level with a localized phrase chosen by grant type. The font
 * turns italic when the entry is flagged. Swing calls getListCellRendererComponent for each cell
 * and paints the returned label, so text, font, enabled state and colors are set again on every
 * call.
 */
package com.zalmelin.panels.users;

import com.zalmelin.struct.GrantItalic;
import com.zalmelin.widgets.Context;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public final class RendererGrant extends JLabel implements ListCellRenderer{

  private static final long serialVersionUID = 0x208L;
  /**
   * Both fonts are built once per renderer and compared by reference below, so setFont runs only
   * when the style changes between cells.
   */
  private final Font     specialFont = new Font("sansserif",
                                                Font.ITALIC,
                                                12);
  private final Font     plainFont   = new Font("sansserif",
                                                Font.PLAIN,
                                                12);

  public RendererGrant(){
    super();
    // A JLabel is transparent by default; without this the background colors set for selected and
    // plain cells would not show.
    setOpaque(true);
  }

  public Component getListCellRendererComponent(final JList list,
                                                final Object value,
                                                final int index,
                                                final boolean isSelected,
                                                final boolean cellHasFocus){
    // The cast expects the list model to hold only GrantItalic values; any other value throws
    // ClassCastException.
    final GrantItalic gi = (GrantItalic)value;
    final Context ctx = Context.getContext();

    // Grant types: 2 = others, 3 = owner, 4 = owner groups, 1 = group
    if (gi.getGrant().getType() == 2)
      setText(ctx.get(gi.getGrant().getLevel().getKeyword())+" "+ctx.get("LabelTheOthers"));
    else if (gi.getGrant().getType() == 3)
      setText(ctx.get(gi.getGrant().getLevel().getKeyword())+" "+ctx.get("LabelTheOwner"));
    else if (gi.getGrant().getType() == 4)
      setText(ctx.get(gi.getGrant().getLevel().getKeyword())+" "+
          ctx.get("LabelTheOwnerGroups"));
    else if (gi.getGrant().getType() == 1)
      setText(ctx.get(gi.getGrant().getLevel().getKeyword())+" "+ctx.get("LabelTheGroup")+
          " "+gi.getName());
    else
      setText(ctx.get(gi.getGrant().getLevel().getKeyword())+" "+gi.getName());

    final Font font = gi.isItalic()?specialFont:plainFont;
    if (getFont() != font)
      setFont(font);

    // Follows the list's enabled state so a disabled list draws its cells greyed.
    if (isEnabled() != list.isEnabled())
      setEnabled(list.isEnabled());

    // Colors come from the list itself, so the cells match its selection highlight.
    if (isSelected){
      setBackground(list.getSelectionBackground());
      setForeground(list.getSelectionForeground());
    }else{
      setBackground(list.getBackground());
      setForeground(list.getForeground());
    }

    return this;
  }
}
