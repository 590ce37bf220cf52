package com.zalmelin.panels.users;

import com.zalmelin.clientmanager.FieldsManager;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.panels.PanelColumns;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.configurations.ConfigurationsManager;
import com.zalmelin.tree.users.ModelUsers;
import com.zalmelin.tree.users.TreeUsers;
import com.zalmelin.treetable.TreeTableModelAdapter;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TreeSelectionListener;

/**
 * Panel containing the tree for choosing users/groups.<br>
 * It uses <code>TreeUsers</code>.
 */
public final class PanelChooseUser extends PanelAde implements ActionListener {
  private static final long serialVersionUID = 520L;

  private final boolean     showUsers;
  private final boolean     showAllUsersEntry;
  private List/* ModelNode */entities;
  private List              dynamicLists;
  private ConfigurationsManager configManager;

  private TreeUsers         treeUsers;
  private JButton           buttonExpert;

  /**
   * Creates the panel without entities, dynamic lists or configuration manager.
   * 
   * @param showUsers
   *          <code>false</code> to display only groups
   * @param showAllUsersEntry
   *          Adds an entry "for all users"
   */
  public PanelChooseUser(boolean showUsers, boolean showAllUsersEntry) {
    // Delegates with no entities, dynamic lists or configuration manager; TreeUsers receives these
    // nulls as they are.
    this(showUsers, showAllUsersEntry, null, null, null);
  }

  public PanelChooseUser(boolean showUsers, boolean showAllUsersEntry,
      List entities, List dynamicLists, ConfigurationsManager configManager) {
    // All fields must be set before initialize(), because it builds the tree through
    // getTreeUsers(), which reads them at that moment.
    this.showUsers = showUsers;
    this.showAllUsersEntry = showAllUsersEntry;
    this.entities  = entities;
    this.dynamicLists = dynamicLists;
    this.configManager = configManager;
    
    initialize();
    makeConnections();
  }

  public boolean isShowUsers() {
    return showUsers;
  }

  public boolean isShowAllUsersEntry() {
    return showAllUsersEntry;
  }

  private void initialize() {
    setBorder(GuiUtil.getNewBorder());
    setLayout(new BorderLayout());
    add(getTreeUsers(), BorderLayout.CENTER);

    // The expert button sits in the scroll pane's upper-right corner, which only shows beside a
    // vertical scrollbar, so the scrollbar policy below is set to always.
    getTreeUsers().getScroll().setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER,
            getButtonExpert());
    getTreeUsers().getScroll().setVerticalScrollBarPolicy(
            ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
  }

  private void makeConnections() {
    getButtonExpert().addActionListener(this);
  }

  public TreeUsers getTreeUsers() {
    // Built once, on first call, from the values stored by the constructor.
    if (null == treeUsers) {
      treeUsers = new TreeUsers(isShowUsers(), isShowAllUsersEntry(), entities, dynamicLists, configManager);
    }

    return treeUsers;
  }

  /**
   * Event launched by the expert button.<br>
   * Show the columns configuration panel.<br>
   * See <code>setExpertMode()</code> for more information.
   * 
   * @param e
   *          The action event
   */
  public void actionPerformed(ActionEvent e) {
    try {
      // The command is matched by reference, so it must stay the same string literal that
      // getButtonExpert() sets on the button.
      if ("ACTION_EDIT_COLUMNS" == e.getActionCommand()) {
        setExpertMode();
      }
    } catch (Throwable ex) {
      handleException(ex);
    }
  }

  /**
   * Shows the panel for managing visible columns.<br>
   * 
   * @see #actionPerformed(ActionEvent)
   * 
   * @throws RemoteException
   *           If a RMI problem arise
   * @throws SQLException
   *           If a SQL problem arise
   */
  private void setExpertMode() throws RemoteException, SQLException {
    // Recovers all field's informations
    Field[] fields = new FieldsManager().getUserFields();

    // Expects the tree table model to be a TreeTableModelAdapter wrapping a ModelUsers; any other
    // model fails with a ClassCastException. The user fields are fetched again on every click.
    PanelColumns.setExpertMode(this,
            (ModelUsers) ((TreeTableModelAdapter) getTreeUsers().getTreeTable()
                    .getModel()).getModel(), fields,
                    ClientProperty.COLUMNS_WORKFLOW_USERS);
  }

  public int[] getSelection() {
    return getTreeUsers().getSelection();
  }

  public boolean hasGestionnaires() {
    return getTreeUsers().hasGestionnaires();
  }

  public int[] getSelectedUserIds() {
    return getTreeUsers().getSelectedUserIds();
  }

  public int[] getUserNotRecursiveOids() {
    return getTreeUsers().getUserNotRecursiveOids();
  }

  /**
   * @return the OIDs of all the selected users
   */
  public int[] getSelectedUserOids() {
    return getTreeUsers().getSelectedUserOids();
  }

  /**
   * @return the OIDs of the selected groups
   * @see #isAllEntrySelected()
   * @see #isOwnerEntrySelected()
   * @see #isOwnerGroupsEntrySelected()
   */
  public int[] getSelectedGroupOids() {
    return getTreeUsers().getSelectedGroupOids();
  }

  public boolean isAllEntrySelected() {
    return getTreeUsers().isAllEntrySelected();
  }

  public boolean isOwnerEntrySelected() {
    return getTreeUsers().isOwnerEntrySelected();
  }

  public boolean isOwnerGroupsEntrySelected() {
    return getTreeUsers().isOwnerGroupsEntrySelected();
  }

  /**
   * Getter for the expert (columns) button.<br>
   * Created if <code>null</code>.
   * 
   * @return The button
   */
  private JButton getButtonExpert() {
    if (null == buttonExpert) {
      buttonExpert = new JButton();
      buttonExpert.setActionCommand("ACTION_EDIT_COLUMNS");
      buttonExpert.setBorderPainted(false);
      setTip(buttonExpert, "Expert");
      setIcon(buttonExpert, "columns.gif");
    }

    return buttonExpert;
  }

  public void setSelectionMode(int selectionMode) {
    getTreeUsers().setSelectionMode(selectionMode);
  }

  public void addTreeSelectionListener(TreeSelectionListener l) {
    getTreeUsers().addTreeSelectionListener(l);
  }

  public boolean refreshCache() {
    return getTreeUsers().getModel().refreshCache();
  }

  public void saveColumnsIfNecessary(ClientProperty prop)
          throws RemoteException, SQLException {
    getTreeUsers().saveColumnsIfNecessary(prop);
  }

  public void refresh() {
    getTreeUsers().getTreeTable().refresh();
  }

  public void update(boolean saveReopen) {
    getTreeUsers().getModel().update(saveReopen);
  }

  public boolean select(int[] selection) {
    return getTreeUsers().getModel().select(selection);
  }

  public void showLastSelected() {
    getTreeUsers().getTreeTable().showLastSelected();
  }
}
