/*
 * Edits the selected groups through three tabs: a name field with a member list, a permissions
 * view and a default-profiles view. select merges the chosen folders and groups into one OID
 * array, and updateFields reloads every widget from the server for that array while editMode makes
 * the listeners ignore events. Name edits are gathered in modifiedFields by the document listener
 * and written only by updateDb. Member, permission and profile changes go to the server as soon as
 * their events fire. Member changes call updateDb first so pending name edits are sent before the
 * reload.
 */
package com.zalmelin.panels.users;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.clientmanager.ClientUsersManager;
import com.zalmelin.errors.AdeException;
import com.zalmelin.errors.PermissionException;
import com.zalmelin.gui.CustomDialog;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.layouts.ParagraphLayout;
import com.zalmelin.list.renderers.RendererListObject;
import com.zalmelin.log.Category;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.FieldModification;
import com.zalmelin.struct.UserItalic;
import com.zalmelin.struct.selection.SelectionGroups;
import com.zalmelin.struct.selection.SelectionUsers;
import com.zalmelin.tree.admin.SelectionAdmin;
import com.zalmelin.widgets.DefaultFonts;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.pushingpixels.substance.api.DecorationAreaType;
import org.pushingpixels.substance.api.SubstanceLookAndFeel;

public final class PanelGroupData extends PanelAde implements DocumentListener, PanelAdminData,
        ActionListener, ItemListener {
  private static final long           serialVersionUID = 520L;

  private static final Category       LOG              = Category
                                                               .getInstance("com.zalmelin.panels.users.PanelGroupData");

  /**
   * Holds the fields whose text changed since the last updateDb; because it is a set, repeated
   * edits to the same field produce one modification.
   */
  private final Set/* Field */        modifiedFields   = new HashSet();

  /**
   * Holds folder OIDs followed by group OIDs, as built by select; every server call in this class
   * targets this array.
   */
  private int[]                       selection;

  private PanelListAddRemove          panelAddRemove;
  private JTabbedPane                 tab;
  private PanelAdmin                  panelAdmin;

  /**
   * Starts true, so document, action and item events are ignored until the first select has loaded
   * data; updateFields also sets it while refreshing, so its own text changes are not taken as
   * user edits.
   */
  private boolean                     editMode         = true;
  /**
   * Filled by createField; maps each Field to its editor so getField and updateDb can read the
   * text.
   */
  private final Map/* Field, JComponent */fieldsByType     = new HashMap();
  /**
   * Reverse lookup used by insertUpdate to find which Field a changed document belongs to.
   */
  private final Map/* Document, Field */textDocuments    = new HashMap();

  private PanelProfiles               panelProfiles;
  private PanelChoosePermissions      panelChoosePermissions;

  public PanelGroupData(PanelAdmin mainpanel) {
    super();
    this.panelAdmin = mainpanel;
    initialize();
  }

  private PanelAdmin getMainPanel() {
    return panelAdmin;
  }

  private void initialize() {
    try {
      LOG.debug("Loading the groups data panel...");

      setLayout(new java.awt.BorderLayout(10, 10));
      setBorder(GuiUtil.getNewBorder());

      add(getTab(), java.awt.BorderLayout.CENTER);
      // getTab has already built the info tab, whose createField registered the NAME field; run
      // before it, getField would return null here.
      buildTabChain();
      // Listeners are attached last, once every sub-panel exists.
      makeConnections();

      LOG.debug("Completed");
    } catch (Exception ex) {
      handleException(ex);
    }
  }

  private void buildTabChain() {
    List newOrder = new ArrayList();
    newOrder.add(getField(Field.NAME));

    setTabChain(newOrder);
  }

  private void makeConnections() {
    getPanelAddRemove().addActionListener(this);
    getPanelChoosePermissions().addActionListener(this);
    getPanelProfiles().addItemListener(this);
  }

  public JComponent getField(Field type) {
    return (JComponent) fieldsByType.get(type);
  }

  public JTextComponent getDefaultField() {
    return (JTextComponent) getField(Field.NAME);
  }

  /**
   * Panel main fields
   * 
   * @return The panel
   */
  private JPanel getPanelFields() {
    JPanel panel = new JPanel();
    panel.setBorder(BorderFactory.createTitledBorder(get("PanelInformation")));
    // Fields
    panel.setLayout(new ParagraphLayout(0, 0, 10,
            5, 10, 5));
    // The height is fixed at 68 in maximum, minimum and preferred size so the vertical BoxLayout
    // of the info tab cannot stretch it, while the width may grow freely.
    panel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 68));
    panel.setMinimumSize(new Dimension(0, 68));
    panel.setPreferredSize(new Dimension(0, 68));
    panel.add(createLabel(Field.NAME.getLabel()), ParagraphLayout.NEW_PARAGRAPH);
    panel.add(createField(Field.NAME, 215));
    return panel;
  }

  private JTabbedPane getTab() {
    if (null == tab) {
      tab = new JTabbedPane();
      // Tabs and their contents are created only on the first call and reused afterwards.
      SubstanceLookAndFeel.setDecorationType(tab,
              DecorationAreaType.SECONDARY_TITLE_PANE);
      tab.add(get("PanelInformation"), getTabInfo());
      tab.add(get("PanelPermissions"), getTabPermissions());
      tab.add(get("type.DefaultProfiles"), getTabProfiles());
    }
    return tab;
  }

  private JPanel getTabPermissions() {
    JPanel panel = new JPanel();
    SubstanceLookAndFeel.setDecorationType(panel, DecorationAreaType.GENERAL);
    panel.setBorder(GuiUtil.getNewBorder());
    panel.setLayout(new BorderLayout(5, 5));
    panel.add(getPanelPermissions(), BorderLayout.CENTER);
    return panel;
  }

  private JPanel getTabProfiles() {
    JPanel panel = new JPanel();
    SubstanceLookAndFeel.setDecorationType(panel, DecorationAreaType.GENERAL);
    panel.setBorder(GuiUtil.getNewBorder());
    panel.setLayout(new BorderLayout(5, 5));
    panel.add(getPanelProfiles(), BorderLayout.CENTER);
    return panel;
  }

  private JPanel getTabInfo() {
    JPanel panel = new JPanel();
    SubstanceLookAndFeel.setDecorationType(panel, DecorationAreaType.GENERAL);
    panel.setBorder(GuiUtil.getNewBorder());
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(getPanelFields());
    panel.add(Box.createVerticalStrut(5));
    panel.add(getPanelAddRemove());
    panel.add(Box.createVerticalGlue());
    return panel;
  }

  private JPanel getPanelPermissions() {
    JPanel panel = new JPanel();
    panel.setBorder(GuiUtil.getNewBorder(get("PanelPermissions")));
    panel.setLayout(new BorderLayout(5, 5));
    panel.add(getPanelChoosePermissions().getScroll(), BorderLayout.CENTER);
    panel.add(getPanelChoosePermissions().getLinks(), BorderLayout.SOUTH);
    return panel;
  }

  private PanelChoosePermissions getPanelChoosePermissions() {
    if (null == panelChoosePermissions) {
      panelChoosePermissions = new PanelChoosePermissions();
    }
    return panelChoosePermissions;
  }

  private PanelProfiles getPanelProfiles() {
    if (null == panelProfiles) {
      panelProfiles = new PanelProfiles();
    }
    return panelProfiles;
  }

  private PanelListAddRemove getPanelAddRemove() {
    if (null == panelAddRemove) {
      panelAddRemove = new PanelListAddRemove();
      panelAddRemove.setCellRenderer(new RendererListObject());
      panelAddRemove.setBorder(GuiUtil.getNewBorder(get("PanelGroupMembers")));
    }
    return panelAddRemove;
  }

  private JTextComponent createField(Field type, int width) {
    JTextComponent field = GuiUtil.createField(type, width, type.getMaxSize());
    // Each document reports edits to this panel, and both maps are filled so the Field and its
    // document can be found from each other.
    field.getDocument().addDocumentListener(this);
    fieldsByType.put(type, field);
    textDocuments.put(field.getDocument(), type);
    return field;
  }

  private JLabel createLabel(String fieldLabel) {
    JLabel toReturn = new JLabel();
    // A fixed 85x16 size keeps every label the same width so the fields line up.
    toReturn.setMinimumSize(new java.awt.Dimension(85, 16));
    toReturn.setPreferredSize(new java.awt.Dimension(85, 16));
    toReturn.setMaximumSize(new java.awt.Dimension(85, 16));
    toReturn.setHorizontalAlignment(SwingConstants.RIGHT);
    toReturn.setText(get(fieldLabel) + get("LabelFieldSep"));

    return toReturn;
  }

  public void changedUpdate(DocumentEvent e) {
    // not possible for JTextField
  }

  public void removeUpdate(DocumentEvent e) {
    // Deletions are handled like insertions: either one marks the field as modified.
    insertUpdate(e);
  }

  public void insertUpdate(DocumentEvent e) {
    // Ignored while editMode is set, so text written by updateFields is not recorded as an edit.
    if (editMode) {
      return;
    }
    try {
      Document doc = e.getDocument();
      modify((Field) textDocuments.get(doc));
    } catch (Exception ex) {
      handleException(ex);
    }
  }

  private void modify(Field field) {
    // Besides recording the field, resets its font to plain and passes the new text to the main
    // panel at once.
    modifiedFields.add(field);
    JTextComponent comp = (JTextComponent) getField(field);
    comp.setFont(DefaultFonts.plainFont);
    getMainPanel().updateField(field, comp.getText());
  }

  private int[] getSelection() {
    return selection;
  }

  /**
   * Update the informations of a group.
   * 
   * @param selection
   *          The new selection
   * @throws RemoteException
   *           If a RMI problem arise
   */
  public void select(SelectionAdmin selection) throws RemoteException {
    int[] folders = selection.getFolderGroups();
    int[] groups = selection.getGroups();
    // Create one array with all elements
    this.selection = new int[groups.length + folders.length];
    // Example: folders [4, 9] and groups [12] give selection [4, 9, 12]; folders always come
    // first.
    for (int i = 0; i < folders.length; i++) {
      this.selection[i] = folders[i];
    }
    for (int i = 0; i < groups.length; i++) {
      this.selection[i + folders.length] = groups[i];
    }

    updateFields();
  }

  /**
   * Collects the OID of each user in the group selection, in the order given.
   */
  private int[] getUserOids(SelectionGroups selectionGroups) {
    UserItalic[] users = selectionGroups.getUsers();
    int[] oids = new int[users.length];
    for (int i = 0; i < users.length; i++) {
      oids[i] = users[i].getOid();
    }
    return oids;
  }

  private void updateFields() throws RemoteException {
    // Set before any widget is touched; the finally block clears it even when a server call
    // throws, so the listeners resume.
    editMode = true;
    try {
      // The member users of the selected groups are fetched as a second selection, which drives
      // the permissions and profiles tabs.
      SelectionGroups selectionGroups = ClientUsersManager.getInstance().getSelectionGroups(getSelection());
      int[] userOids = getUserOids(selectionGroups);
      SelectionUsers selectionUsers = ClientUsersManager.getInstance().getSelectionUsers(userOids);

      int nb = selectionGroups.getNb();
      boolean canModify = selectionGroups.canModify();
      boolean canDelete = selectionGroups.canDelete();
      updateField(getField(Field.NAME), selectionGroups.isNameItalic(), selectionGroups.getName());
      // Permissions are editable only when the groups may be modified and the root user is not
      // among the members.
      getPanelChoosePermissions().select(getClient().getServer().getAllPermissions(),
              userOids, canModify && !selectionUsers.isRootSelected());
      getPanelProfiles().select(selectionUsers, canModify);
      UserItalic[] users = selectionGroups.getUsers();
      // Sort users
      Arrays.sort(users);
      getPanelAddRemove().setCanModify(canModify);
      getPanelAddRemove().setListData(users);

      // The name is editable only for a single modifiable group that is neither the root nor the
      // root category; selecting two groups (nb = 2) disables it.
      enable(getField(Field.NAME), canModify && 1 == nb && !selectionGroups.isRootSelected() &&
              !selectionGroups.isRootCategorySelected());

      // The second flag allows creating a sub-group only when creation is permitted and neither a
      // folder nor the root category is selected.
      getMainPanel().updateButtons(selectionGroups.canCreate,
              selectionGroups.canCreate && !selectionGroups.isFolderSelected
                      && !selectionGroups.isRootCategorySelected, canDelete,
              "CreateGroup", "CreateGroupGroup", "DeleteGroup", "CopyGroup");

    } finally {
      editMode = false;
    }
  }

  public boolean updateDb() throws RemoteException, SQLException, AdeException {
    try {
      // Returns false without a server call when nothing was edited.
      if (modifiedFields.isEmpty()) {
        return false;
      }
      // Prepare the modifications
      FieldModification[] modifs = new FieldModification[modifiedFields.size()];
      Iterator i = modifiedFields.iterator();
      int j = 0;
      while (i.hasNext()) {
        Field type = (Field) i.next();
        JComponent comp = getField(type);
        if (null != comp) {
          modifs[j] = new FieldModification(type, ((JTextComponent) comp).getText());
        }
        j++;
      }

      // All modifications are applied at once to every group in the current selection.
      ClientUsersManager.getInstance().updateGroups(getSelection(), modifs);
      return true;
    } finally {
      // The set is cleared even when the update throws, so the next call starts empty.
      modifiedFields.clear();
    }
  }

  /**
   * Saves pending name edits first because updateFields reloads the fields from the server
   * afterwards, then lets the user pick users in a chooser without an all-users entry.
   */
  private void addUsers() throws RemoteException, SQLException, AdeException {
    // Save pending modifications
    updateDb();

    PanelChooseUser choosePanel = new PanelChooseUser(true, false);
    choosePanel.getTreeUsers().getTreeTable().enableDefaultDoubleClick();

    CustomDialog dlg = new CustomDialog();
    // Cancelling the dialog returns without any change.
    if (!dlg.showDialog(this, choosePanel, false, true, get("MsgAddUsers"))) {
      return;
    }

    int[] toAdd = choosePanel.getSelection();
    // A null or empty choice sends nothing and skips the reload.
    if ((null != toAdd) && (0 != toAdd.length)) {
      ClientUsersManager.getInstance().addUsers(getSelection(), toAdd);
      updateFields();
    }
  }

  public void removeUsers() throws RemoteException, SQLException, AdeException {
    updateDb();
    // Nothing is removed when the remove button is disabled, though pending edits have still been
    // saved.
    if (!getPanelAddRemove().getButtonRemove().isEnabled()) {
      return;
    }
    IntArray array = new IntArray();

    Object[] toRemove = getPanelAddRemove().getSelection();
    if ((null != toRemove) && (0 != toRemove.length)) {
      for (int i = 0; i < toRemove.length; i++) {
        UserItalic item = (UserItalic) toRemove[i];
        // Null entries in the list selection are skipped.
        if (null != item) {
          array.add(item.getOid());
        }
      }
    }

    int[] toRemoveArray = array.getValues();
    if ((null != toRemoveArray) && (0 != toRemoveArray.length)) {
      ClientUsersManager.getInstance().removeUsers(getSelection(), toRemoveArray);
      updateFields();
    }
  }

  public void actionPerformed(ActionEvent e) {
    // Button events are ignored while the panel is loading data.
    if (editMode) {
      return;
    }

    try {
      // The wait cursor is restored in the finally block whatever the outcome.
      showWaitCursor();

      String action = e.getActionCommand();

      if ("ACTION_ADD" == action) {
        addUsers();
      } else if ("ACTION_REMOVE" == action) {
        removeUsers();
      } else if ("ACTION_CHANGE_PERMISSION" == action) {
        updatePermissions();
      }
    } catch (Throwable err) {
      handleException(err);
    } finally {
      showDefaultCursor();
    }
  }

  public void itemStateChanged(ItemEvent e) {
    if (editMode) {
      return;
    }
    try {
      showWaitCursor();
      // A select event commits the chosen profile to all users of the selected groups; any other
      // state change is passed to saveLastComboSelection.
      if (e.getStateChange() == ItemEvent.SELECTED) {

        int[] userOids = getUserOids(ClientUsersManager.getInstance().getSelectionGroups(getSelection()));
        SelectionUsers selectionUsers = ClientUsersManager.getInstance().getSelectionUsers(userOids);
        getPanelProfiles().commit(selectionUsers.getAllUsersOids(), e.getSource());

      } else {
        getPanelProfiles().saveLastComboSelection(e);
      }
    } catch (Throwable ex) {
      handleException(ex);
    } finally {
      showDefaultCursor();
    }
  }

  private void updatePermissions() throws RemoteException, SQLException, PermissionException {
    // Pending edits in the permissions view are committed first so that getAllPermissions includes
    // them.
    getPanelChoosePermissions().commitLastChanges();
    getClient().getServer().setAllPermissions(getId(), getPanelChoosePermissions().getAllPermissions());
  }
}
