package com.zalmelin.panels;

import com.zalmelin.clientmanager.ClientUsersManager;
import com.zalmelin.errors.PermissionException;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.panels.users.PanelChoosePermissions;
import com.zalmelin.panels.users.PanelChooseUser;
import com.zalmelin.server.AllPermissions;
import com.zalmelin.server.RemotePermissionManager;
import com.zalmelin.struct.selection.SelectionUsers;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.swing.JSplitPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Panel to create a tree with users and to display/change their permissions
 */
public class PanelPermissions extends PanelAde implements TreeSelectionListener
{
  
  // ////////////////////////////////////////////////////////
  // Constants
  // ////////////////////////////////////////////////////////
  
  /**
   * Serialization version
   */
  private static final long           serialVersionUID = 520L;
  
  // ////////////////////////////////////////////////////////
  // Attributes
  // ////////////////////////////////////////////////////////
  
  /** The current remote manager of permissions */
  private final RemotePermissionManager        permissionManager;
  
  /** Permissions to be changed */
  private final AllPermissions        permissions;
  
  /** User/groups selection */
  private int[]                       userSelection;
  
  // ////////////////////////////////////////////////////////
  // All the components of the panel
  // ////////////////////////////////////////////////////////
  
  /** The tree of users/groups */
  private PanelChooseUser             treeUsers;
  
  /** The list of all permission for the current selection */
  private PanelChoosePermissions      listPermissions;
  
  // ////////////////////////////////////////////////////////
  // Builder and initializers
  // ////////////////////////////////////////////////////////
  
  /**
   * Builds a permissions panel and initialize it with user permissions.
   *
   * @throws RemoteException if an error occurred on the server side (network)
   */
  public PanelPermissions(RemotePermissionManager permissionManager) throws RemoteException
  {
    // Fetches the full permission set from the server once. This panel then edits that copy until
    // save.
    this(permissionManager.getAllPermissions(), permissionManager);
  }
  
  /**
   * Builds a new panel able to edit permissions to users
   *
   * @param permissions the permissions to be changed
   * @param permissionManager the permission manager to get all permissions
   */
  public PanelPermissions(AllPermissions permissions, RemotePermissionManager permissionManager)
  {
    super();
    this.permissionManager = permissionManager;
    // An empty array rather than null, so the selection is always safe to pass on before any tree
    // event.
    this.userSelection = new int[0];
    this.permissions = permissions;
    initialize();
    makeConnections();
  }
  
  private void initialize()
  {
    setPreferredSize(new Dimension(700, 500));
    setLayout(new BorderLayout());
    add(getSplit(), BorderLayout.CENTER);
  }
  
  private void makeConnections()
  {
    getTreeUsers().addTreeSelectionListener(this);
  }
  
  // ////////////////////////////////////////////////////////
  // Properties
  // ////////////////////////////////////////////////////////
  
  /**
   * Returns the permissions edited by this panel
   *
   * @return the permissions edited by this panel
   */
  public AllPermissions getAllPermissions()
  {
    return permissions;
  }
  
  // ////////////////////////////////////////////////////////
  // Components of the panel
  // ////////////////////////////////////////////////////////
  
  /**
   * Returns the split used to display the tree and the permissions lists
   *
   * @return the horizontal split
   */
  private JSplitPane getSplit()
  {
    return GuiUtil.getNewHorizontalSplit(getTreeUsers(), getListPermissions(), "PanelPermissions", -1, 0.5);
  }
  
  /**
   * Returns the tree of users/groups
   *
   * @return the tree of users/groups
   */
  private PanelChooseUser getTreeUsers()
  {
    if (null == treeUsers)
    {
      // Built once. getSplit and makeConnections must get the same tree, or the listener would
      // watch a tree that is not shown.
      treeUsers = new PanelChooseUser( true, false);
      treeUsers.setPreferredSize(new Dimension(300, 350));
    }
    return treeUsers;
  }
  
  /**
   * Returns the panel where user/group permissions are checked
   *
   * @return the panel where user/group permissions are checked
   */
  private PanelChoosePermissions getListPermissions()
  {
    if (null == listPermissions)
    {
      listPermissions = new PanelChoosePermissions();
    }
    return listPermissions;
  }
  
  // ////////////////////////////////////////////////////////
  // Public methods
  // ////////////////////////////////////////////////////////
  
  /**
   * Saves the modification this panel has made onto persistence storage
   *
   * @throws RemoteException if a network error occurred on server-side
   * @throws SQLException if the storage is a DB and a JDBC error occurred
   * @throws PermissionException if the user isn't allowed to change permissions
   */
  public void save() throws RemoteException, SQLException, PermissionException
  {
    // Reports the last list of modification to the right list
    getListPermissions().commitLastChanges();
    
    // With no manager, save only commits pending edits into the local permissions object and sends
    // nothing.
    if (null != permissionManager)
    {
      // The whole permission set is sent, not only the entries that changed.
      permissionManager.setAllPermissions(getId(), getAllPermissions());
    }
  }
  
  // ////////////////////////////////////////////////////////
  // Event listeners
  // ////////////////////////////////////////////////////////
  
  /*
   * (non-Javadoc)
   * @see javax.swing.event.TreeSelectionListener#valueChanged(javax.swing.event.TreeSelectionEvent)
   */
  @Override
  public void valueChanged(TreeSelectionEvent tree)
  {
    // Indicates the right list to report the last changes to
    try
    {
      // Changes list from old selection to new selection
      getListPermissions().commitLastChanges();
      
      // Read only after commitLastChanges, so edits pending in the list are stored against the
      // previous selection, not the new one.
      userSelection = getTreeUsers().getSelectedUserOids();
      
      // Used only to check whether the root is part of the selection. Selecting the root is passed
      // to select as false.
      SelectionUsers selectionUsers = ClientUsersManager.getInstance().getSelectionUsers(userSelection);
      // The current selection includes or not the root of the tree
      getListPermissions().select(getAllPermissions(), userSelection, !selectionUsers.isRootSelected());
    }
    catch (Throwable e)
    {
      // Every Throwable is caught so that no error escapes this listener into the Swing event
      // thread.
      handleException(e);
    }
  }
}
