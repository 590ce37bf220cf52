/*
 * Places a user and group chooser tree, which shows users as well as groups plus an all-users
 * entry, above a level chooser, and exposes the chosen users, groups, special entries and access
 * level through plain getters. Both sub-panels are created lazily on first access, and every
 * getter delegates to them.
 */
package com.zalmelin.panels.users;

import com.zalmelin.struct.AccessLevel;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

public final class PanelGrantUser extends JPanel {
  private static final long serialVersionUID = 520L;

  private PanelChooseUser   panelGroups;
  private PanelChooseLevel  panelLevel;

  public PanelGrantUser() {
    initialize();
  }

  private void initialize() {
    setBorder(GuiUtil.getNewBorder());
    setLayout(new BorderLayout(5, 5));
    setPreferredSize(new Dimension(350, 500));
    add(getPanelGroups(), BorderLayout.CENTER);
    add(getPanelLevel(), BorderLayout.SOUTH);
  }

  private PanelChooseLevel getPanelLevel() {
    if (null == panelLevel) {
      panelLevel = new PanelChooseLevel();
    }
    return panelLevel;
  }

  private PanelChooseUser getPanelGroups() {
    if (null == panelGroups) {
      // The arguments true, true show users as well as groups and add the all-users entry reported
      // by isAllEntrySelected.
      panelGroups = new PanelChooseUser(true, true);
      panelGroups.getTreeUsers().getTreeTable()
              .enableDefaultDoubleClick();
      // The inner border is removed because this panel already draws its own border around both
      // children.
      panelGroups.setBorder(null);
    }
    return panelGroups;
  }

  public int[] getUserOids() {
    return getPanelGroups().getSelectedUserOids();
  }
  
  public int[] getUserNotRecursiveOids() {
    return getPanelGroups().getUserNotRecursiveOids();
  }

  public int[] getGroupOids() {
    return getPanelGroups().getSelectedGroupOids();
  }

  public boolean isAllEntrySelected() {
    return getPanelGroups().isAllEntrySelected();
  }

  public boolean isOwnerEntrySelected() {
    return getPanelGroups().isOwnerEntrySelected();
  }

  public boolean isOwnerGroupsEntrySelected() {
    return getPanelGroups().isOwnerGroupsEntrySelected();
  }

  public AccessLevel getLevel() {
    return getPanelLevel().getLevel();
  }

}
