package com.zalmelin.panels;

import com.zalmelin.clientmanager.CategoriesManager;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Choice of the types of objects whose fields are displayed: the categories shown, the activities,
 * and the line break. The names are the ones PanelDisplayFields reads back.
 */
public final class PanelTypes extends PanelAde {
  private static final long serialVersionUID = 520L;

  private JList list;

  public PanelTypes() {
    super();
    setLayout(new BorderLayout());
    setBorder(GuiUtil.getNewBorder());
    setPreferredSize(new Dimension(200, 250));
    add(new JScrollPane(getList()), BorderLayout.CENTER);
  }

  private JList getList() {
    if (null == list) {
      final Vector types = new Vector();
      for (int i = 1; i <= 8; i++) {
        if (CategoriesManager.getInstance().isShow(i)) {
          types.add(get("type.Category" + i));
        }
      }
      types.add(get("type.ACourse"));
      types.add("---- " + get("JumpLine"));

      list = new JList(types);
      list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }
    return list;
  }

  /**
   * The names of the chosen types
   */
  public String[] getSelection() {
    final List selected = getList().getSelectedValuesList();
    final String[] result = new String[selected.size()];
    selected.toArray(result);
    return result;
  }
}
