/*
 * Swing panel for administering users, groups and profiles: a button row and a tree table on the
 * left, and on the right a card area that switches between four detail panels depending on the
 * tree selection. When the selection changes, updateControls runs. It saves pending edits through
 * the current card, refreshes the tree cache and then, under the shared semaphore, reads the
 * selection, picks the card and passes the selection to it. Buttons, the Delete key and
 * drag-and-drop create, copy, delete or move entities through ClientUsersManager and then reload
 * the tree. Import reads an XML file and recreates profiles, groups, users and grants through an
 * AdeApi, mapping each file id to its new server id through three id tables. Export writes the
 * profile, group and user trees in the layout that import reads first.
 */
package com.zalmelin.panels.users;

import com.zalmelin.beans.AdeApi;
import com.zalmelin.beans.settings.GrantSettings;
import com.zalmelin.beans.settings.GroupSettings;
import com.zalmelin.beans.settings.ProfileSettings;
import com.zalmelin.beans.settings.UserSettings;
import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.ClientUsersManager;
import com.zalmelin.collections.HashKeyEnum;
import com.zalmelin.collections.IntIntTable;
import com.zalmelin.collections.MyHashTable;
import com.zalmelin.errors.AccesException;
import com.zalmelin.errors.AdeException;
import com.zalmelin.errors.AllreadyUsedException;
import com.zalmelin.fastxml.XmlWriter;
import com.zalmelin.info.InfoGroup;
import com.zalmelin.info.InfoProfile;
import com.zalmelin.info.InfoUser;
import com.zalmelin.list.DoubleClickListener;
import com.zalmelin.list.DropListener;
import com.zalmelin.log.Category;
import com.zalmelin.panel.filters.HasFilter;
import com.zalmelin.panels.PanelCommon;
import com.zalmelin.panels.PanelConfigurations;
import com.zalmelin.panels.XmlFileFilter;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.proxy.ListLockableInfo;
import com.zalmelin.proxy.ListUserGroupProfileInfo;
import com.zalmelin.struct.AdminFolder;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.Lockable;
import com.zalmelin.thread.Semaphore;
import com.zalmelin.tree.admin.NodeAdmin;
import com.zalmelin.tree.admin.NodeAdminFolder;
import com.zalmelin.tree.admin.SelectionAdmin;
import com.zalmelin.tree.admin.TreeAdmin;
import com.zalmelin.widgets.ButtonFixed;
import com.zalmelin.widgets.CardPanel;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public final class PanelAdmin
  extends PanelCommon
  implements DoubleClickListener, TreeSelectionListener, KeyListener, DropListener, HasFilter
{
  private static final long serialVersionUID = 520L;
  private static final Category LOG = Category.getInstance("com.zalmelin.panels.PanelAdmin");

  /**
   * Card names. getPanelData registers the four detail panels under these same literals, and
   * updateFields assigns them to mode.
   */
  private static final String CARD_USERS = "CARD_USERS";
  private static final String CARD_GROUPS = "CARD_GROUPS";
  private static final String CARD_PROFILES = "CARD_PROFILES";
  private static final String CARD_MIXED = "CARD_MIXED";
  /**
   * Maps from ids found in an import file to the ids the server returned for the created or
   * already existing entity. They are filled while entities are created and read later in the same
   * import to rewrite references: group ids in user records, profile ids in users, and user or
   * group ids in grants.
   */
  IntIntTable userIds = new IntIntTable();
  IntIntTable groupIds = new IntIntTable();
  IntIntTable profileIds = new IntIntTable();

  /**
   * Static, so all instances share them; each one is the absolute path of the last file chosen and
   * becomes the starting location of the next chooser of that kind.
   */
  private static String lastImportPath = null;
  private static String lastExportPath = null;

  /**
   * Guards updateDb and updateFields. A failed p() makes those methods skip their work rather than
   * wait, and every successful p() is paired with v() in a finally block.
   */
  private final Semaphore semaphore = new Semaphore();
  /**
   * Starts as an empty selection with six empty id arrays. Until updateFields replaces it, create,
   * copy and delete match none of their branches.
   */
  private SelectionAdmin selection = new SelectionAdmin(new int[0], new int[0], new int[0], new int[0], new int[0], new int[0]);
  /**
   * Always one of the four card literals; getCurrentPanelData compares it by identity against
   * those same literals.
   */
  private String mode = CARD_MIXED;

  private JButton buttonCreate;
  private JButton buttonCreateGroup;
  private JButton buttonCopy;
  private JButton buttonDelete;
  private JButton buttonImport;
  private JButton buttonExport;
  private JButton buttonSearch;

  private PanelChooseAdmin treeAdmin;

  public static final int TAB_NONE = -1;
  public static final int TAB_DATA = 1;
  private PanelUserData panelUserData;
  private PanelGroupData panelGroupData;
  private PanelProfileData panelProfileData;
  private PanelMixedData panelMixedData;
  private CardPanel panelData;

  /**
   * The getters build components lazily, so initialize and makeConnections reach the same button
   * and tree instances whichever creates them first.
   */
  public PanelAdmin()
  {
    initialize();

    makeConnections();
  }

  /**
   * Dispatches button commands with a wait cursor; any Throwable is passed to handleException, and
   * the finally block always restores the normal cursor.
   */
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      showWaitCursor();

      String command = e.getActionCommand();

      // The comparison is by reference. It matches because each button's command was set from the
      // identical string literal, so a new command must be set and tested with the same literal.
      if ("ACTION_CREATE" == command)
        create();
      else if ("ACTION_CREATE_FOLDER_ADMIN" == command)
        createFolder();
      else if ("ACTION_COPY" == command)
        copy();
      else if ("ACTION_DELETE" == command)
        delete();
      else if ("ACTION_IMPORT" == command)
        importUsers();
      else if ("ACTION_EXPORT" == command)
        exportUsers();
      else if ("ACTION_SEARCH" == command)
        showConfigurationsPanel(getSearchType());
    }
    catch (Throwable exc1)
    {
      handleException(exc1);
    }
    finally {
      showDefaultCursor();
    }
  }

  public void fullUpdate() {
    getTreeAdmin().update(false);
  }

  /**
   * Builds the layout and wires drag-and-drop. Exceptions are passed to handleException instead of
   * escaping the constructor.
   */
  private void initialize() {
    try {
      LOG.debug("Loading the admin panel...");

      setLayout(new BorderLayout(10, 10));

      setPreferredSize(new Dimension(700, 450));
      setMinimumSize(new Dimension(700, 450));
      setMaximumSize(new Dimension(2147483647, 2147483647));

      add(getSplit(), "Center");

      buildTabChain();
      // Registers this panel as the drop listener of the tree table, so drops on it arrive in
      // doDrop.
      getTreeAdmin().getTreeAdmin().getTreeTable().enableDragAndDrop(this);

      LOG.debug("Completed.");
    } catch (Exception exc) {
      handleException(exc);
    }
  }

  private CardPanel getPanelData()
  {
    // Created once; the four cards are added under the names that mode can hold, so showCard(mode)
    // always finds a card.
    if (null == this.panelData) {
      this.panelData = new CardPanel();
      this.panelData.setMinimumSize(new Dimension(385, 0));

      this.panelData.add(getPanelUserData(), "CARD_USERS");
      this.panelData.add(getPanelGroupData(), "CARD_GROUPS");
      this.panelData.add(getPanelProfileData(), "CARD_PROFILES");
      this.panelData.add(getPanelMixedData(), "CARD_MIXED");
    }

    return this.panelData;
  }

  private PanelChooseAdmin getTreeAdmin() {
    if (null == this.treeAdmin) {
      this.treeAdmin = new PanelChooseAdmin();
      this.treeAdmin.setBorder(new EmptyBorder(5, 10, 11, 5));
    }

    return this.treeAdmin;
  }

  private JSplitPane getSplit() {
    return GuiUtil.getNewHorizontalSplit(getPanelLeft(), getPanelData(), "PanelAdmin", 245, 0.7D);
  }

  private JPanel getPanelButtons() {
    JPanel jPanelButtons = new JPanel();
    // Axis 0 is BoxLayout.X_AXIS, so the buttons sit in one row. Struts of 2 separate buttons
    // within a block and struts of 20 separate the blocks.
    jPanelButtons.setLayout(new BoxLayout(jPanelButtons, 0));
    jPanelButtons.setBorder(new EmptyBorder(12, 12, 0, 0));

    jPanelButtons.add(getButtonCreate());
    jPanelButtons.add(Box.createHorizontalStrut(2));
    jPanelButtons.add(getButtonCreateGroup());
    jPanelButtons.add(Box.createHorizontalStrut(2));
    jPanelButtons.add(getButtonCopy());
    jPanelButtons.add(Box.createHorizontalStrut(2));
    jPanelButtons.add(getButtonDelete());
    jPanelButtons.add(Box.createHorizontalStrut(20));

    jPanelButtons.add(getButtonImport());
    jPanelButtons.add(Box.createHorizontalStrut(2));
    jPanelButtons.add(getButtonExport());
    jPanelButtons.add(Box.createHorizontalStrut(20));

    jPanelButtons.add(getButtonSearch());
    jPanelButtons.add(Box.createHorizontalGlue());

    return jPanelButtons;
  }

  private JPanel getPanelLeft() {
    JPanel panelLeft = new JPanel();
    panelLeft.setLayout(new BorderLayout());

    panelLeft.add(getPanelButtons(), "North");
    panelLeft.add(getTreeAdmin(), "Center");

    return panelLeft;
  }

  private JButton getButtonCreate()
  {
    if (null == this.buttonCreate) {
      this.buttonCreate = new ButtonFixed();
      this.buttonCreate.setActionCommand("ACTION_CREATE");

      setIcon(this.buttonCreate, "leaf.gif");
      setTip(this.buttonCreate, "CreateUser");
    }

    return this.buttonCreate;
  }

  private JButton getButtonCreateGroup() {
    if (null == this.buttonCreateGroup) {
      this.buttonCreateGroup = new ButtonFixed();
      this.buttonCreateGroup.setActionCommand("ACTION_CREATE_FOLDER_ADMIN");

      setIcon(this.buttonCreateGroup, "group.gif");
      setTip(this.buttonCreateGroup, "CreateGroup");
    }

    return this.buttonCreateGroup;
  }

  private JButton getButtonCopy() {
    if (null == this.buttonCopy) {
      this.buttonCopy = new ButtonFixed();
      this.buttonCopy.setActionCommand("ACTION_COPY");

      setIcon(this.buttonCopy, "duplicate.gif");
      setTip(this.buttonCopy, "CopyEntity");
    }

    return this.buttonCopy;
  }

  private JButton getButtonDelete() {
    if (null == this.buttonDelete) {
      this.buttonDelete = new ButtonFixed();
      this.buttonDelete.setActionCommand("ACTION_DELETE");

      setIcon(this.buttonDelete, "delete.gif");
      setTip(this.buttonDelete, "DeleteUser");
    }

    return this.buttonDelete;
  }

  private JButton getButtonImport() {
    if (null == this.buttonImport) {
      this.buttonImport = new ButtonFixed();
      this.buttonImport.setActionCommand("ACTION_IMPORT");

      setIcon(this.buttonImport, "import.gif");
      setTip(this.buttonImport, "ImportUsers");
    }

    return this.buttonImport;
  }

  private JButton getButtonExport() {
    if (null == this.buttonExport) {
      this.buttonExport = new ButtonFixed();
      this.buttonExport.setActionCommand("ACTION_EXPORT");

      setIcon(this.buttonExport, "export.gif");
      setTip(this.buttonExport, "ExportUsers");
    }

    return this.buttonExport;
  }

  private JButton getButtonSearch() {
    if (null == this.buttonSearch) {
      this.buttonSearch = new ButtonFixed();
      this.buttonSearch.setActionCommand("ACTION_SEARCH");

      setIcon(this.buttonSearch, "search.gif");
      setTip(this.buttonSearch, "FilterAndFind");
    }

    return this.buttonSearch;
  }

  private void makeConnections()
  {
    // The panel listens to tree selection for valueChanged, to every button for actionPerformed,
    // and to keys on the tree table for keyPressed.
    getTreeAdmin().addTreeSelectionListener(this);

    getButtonCreate().addActionListener(this);
    getButtonCreateGroup().addActionListener(this);
    getButtonCopy().addActionListener(this);
    getButtonDelete().addActionListener(this);
    getButtonImport().addActionListener(this);
    getButtonExport().addActionListener(this);
    getButtonSearch().addActionListener(this);

    getTreeAdmin().getTreeAdmin().getTreeTable().addKeyListener(this);
  }

  private void buildTabChain()
  {
    // Sets the keyboard focus order. The create-folder button is not in the chain, although it is
    // in the button row.
    List v = new ArrayList();

    v.add(getButtonCreate());
    v.add(getButtonCopy());
    v.add(getButtonDelete());
    v.add(getButtonImport());
    v.add(getButtonExport());
    v.add(getButtonSearch());

    setTabChain(v);
  }

  /**
   * Reacts only to double-clicks on a JTable; the body only switches the cursor to wait and back.
   */
  public void doubleClick(JComponent c)
  {
    if (!(c instanceof JTable)) {
      return;
    }
    try
    {
      showWaitCursor();
    }
    catch (Exception exc1)
    {
      handleException(exc1);
    }
    finally {
      showDefaultCursor();
    }
  }

  public void popupActivated(JComponent c, Point p)
  {
  }

  /**
   * Saves column preferences first, outside the semaphore, so they are stored even when another
   * update holds it. It then asks the current card to write its edits. On any failure it reports
   * the error, reloads the tree without a control refresh and returns false.
   */
  public boolean updateDb()
    throws RemoteException
  {
    savePreferencies();

    if (!this.semaphore.p()) {
      return false;
    }
    try
    {
      return getCurrentPanelData().updateDb();
    }
    catch (Throwable t) {
      doError(t);
      updateList(false);
      return false;
    }
    finally {
      this.semaphore.v();
    }
  }

  /**
   * Failures here are only logged, so a column-saving problem never stops the database update that
   * follows.
   */
  private void savePreferencies()
  {
    try
    {
      getTreeAdmin().saveColumnsIfNecessary(ClientProperty.COLUMNS_COURSES);
    }
    catch (Throwable t)
    {
      LOG.error("Error while saving courses columns : " + t);
    }
  }

  /**
   * Reloads and repaints the tree. With fordb true it also runs updateControls, which saves edits
   * again, refreshes the cache and reselects the detail card.
   */
  private void updateList(boolean fordb)
    throws RemoteException
  {
    getTreeAdmin().update(fordb);

    getTreeAdmin().refresh();

    if (fordb)
      updateControls();
  }

  /**
   * Order matters: pending edits are saved before the cache refresh and before the selection is
   * reread. Otherwise the old card could lose its edits when the card switches. If the semaphore
   * is busy, the field update is skipped, not queued.
   */
  public void updateControls()
    throws RemoteException
  {
    updateDb();

    if (getTreeAdmin().refreshCache()) {
      getTreeAdmin().refresh();
    }

    if (this.semaphore.p())
      try {
        updateFields();
      }
      finally {
        this.semaphore.v();
      }
  }

  private PanelAdminData getCurrentPanelData()
  {
    // Any mode that is not one of the first three literals falls through to the mixed card.
    return this.mode == "CARD_USERS" ? getPanelUserData() : 
      this.mode == "CARD_GROUPS" ? getPanelGroupData() : 
      this.mode == "CARD_PROFILES" ? getPanelProfileData() : getPanelMixedData();
  }

  /**
   * Picks the card from the new selection. Empty or mixed selections, and any selection that is
   * not purely users, groups or profiles, get the mixed card. For example, two users selected
   * gives CARD_USERS and shows the user card with those users.
   */
  private void updateFields()
    throws RemoteException
  {
    this.selection = getTreeAdmin().getSelection();

    if ((this.selection.isEmpty()) || (this.selection.isMixed()))
    {
      this.mode = "CARD_MIXED";
    }
    else if (this.selection.isUsers())
      this.mode = "CARD_USERS";
    else if (this.selection.isGroups())
      this.mode = "CARD_GROUPS";
    else if (this.selection.isProfiles()) {
      this.mode = "CARD_PROFILES";
    }
    else
    {
      this.mode = "CARD_MIXED";
    }

    getPanelData().showCard(this.mode);
    getCurrentPanelData().select(this.selection);
  }

  /**
   * Pushes one changed field value into every selected tree node, and only when that field is a
   * displayed column.
   */
  public void updateField(Field type, Object value)
  {
    if (!getTreeAdmin().isDisplay(type))
      return;

    TreePath[] tps = getTreeAdmin().getSelectionPaths();
    if (null == tps)
      return;
    // Walks the selection paths from last to first. With three paths, j takes 2, 1 and 0, and the
    // loop stops once the post-decrement test sees 0.
    int j = tps.length - 1; if (j >= 0) {
      while (true) {
        getTreeAdmin().refreshTree((TreeNode)tps[j].getLastPathComponent(), type, value);

        if (j-- <= 0) break; 
      }
    }

    getTreeAdmin().repaint();
  }

  private SelectionAdmin getSelection() {
    return this.selection;
  }

  /**
   * The four entity buttons follow the flags and tips passed in, with create-folder sharing the
   * create flag. Import, export and search are always re-enabled and keep their fixed tips.
   */
  public void updateButtons(boolean creation, boolean copy, boolean delete, String tipCreate, String tipCreateFolder, String tipDelete, String tipCopy)
  {
    enable(getButtonCreate(), creation);
    enable(getButtonCreateGroup(), creation);
    enable(getButtonCopy(), copy);
    enable(getButtonDelete(), delete);

    enable(getButtonImport(), true);
    enable(getButtonExport(), true);
    enable(getButtonSearch(), true);

    setTip(getButtonCreate(), tipCreate);
    setTip(getButtonCreateGroup(), tipCreateFolder);
    setTip(getButtonDelete(), tipDelete);
    setTip(getButtonCopy(), tipCopy);
    setTip(getButtonImport(), "ImportUsers");
    setTip(getButtonExport(), "ExportUsers");
    setTip(getButtonSearch(), "FilterAndFind");
  }

  private PanelUserData getPanelUserData() {
    if (null == this.panelUserData) {
      this.panelUserData = new PanelUserData(this);
    }

    return this.panelUserData;
  }

  private PanelGroupData getPanelGroupData() {
    if (null == this.panelGroupData) {
      this.panelGroupData = new PanelGroupData(this);
    }

    return this.panelGroupData;
  }

  private PanelProfileData getPanelProfileData() {
    if (null == this.panelProfileData) {
      this.panelProfileData = new PanelProfileData(this);
    }

    return this.panelProfileData;
  }

  private PanelMixedData getPanelMixedData() {
    if (null == this.panelMixedData) {
      this.panelMixedData = new PanelMixedData(this);
    }

    return this.panelMixedData;
  }

  /**
   * Skipped while the tree is updating or expanding, so selection events raised by those
   * operations do not start updateControls.
   */
  public void valueChanged(TreeSelectionEvent e)
  {
    if ((getTreeAdmin().isUpdating()) || (getTreeAdmin().isExpanding())) {
      return;
    }
    try
    {
      showWaitCursor();
      updateControls();
    }
    catch (Exception exc1)
    {
      handleException(exc1);
    }
    finally {
      showDefaultCursor();
    }
  }

  /**
   * Showing the panel reloads the whole tree and then the controls; hiding it only saves pending
   * edits.
   */
  protected void activate(boolean show)
    throws RemoteException
  {
    if (show) {
      fullUpdate();
      updateControls();
    }
    else {
      updateDb();
    }
  }

  /**
   * Does nothing when the import button is disabled, so the same guard also covers calls that do
   * not come from the button.
   */
  private void importUsers() throws RemoteException
  {
    if (!getButtonImport().isEnabled()) {
      return;
    }
    // Start location: the last imported file if there is one, otherwise the HOME client property,
    // otherwise "C:" plus the separator when that property is null or empty.
    String path = ClientProperties.getInstance().get(ClientProperty.HOME);

    if (null == lastImportPath) {
      if ((null == path) || (0 == path.length()))
        path = "C:" + File.separator;
      else
        LOG.debug(path);
    }
    else
    {
      path = lastImportPath;
    }
    // The current security manager is kept in old and set back in finally, whether or not the
    // dialog or the import fails.
    SecurityManager old = System.getSecurityManager();
    try
    {
      System.setSecurityManager(null);
      JFileChooser fileChooser = new JFileChooser(path);
      // Mode 0 is JFileChooser.FILES_ONLY. The accept-all filter is removed, so the XML filter is
      // the only choice offered.
      fileChooser.setFileSelectionMode(0);
      fileChooser.setMultiSelectionEnabled(false);

      if (null != fileChooser.getAcceptAllFileFilter())
        fileChooser.removeChoosableFileFilter(fileChooser.getAcceptAllFileFilter());
      fileChooser.setFileFilter(new XmlFileFilter());

      int retVal = fileChooser.showOpenDialog(this);
      // 0 is JFileChooser.APPROVE_OPTION; cancelling skips the import, but the tree is still
      // reloaded in finally.
      if (0 == retVal) {
        File selectedFile = fileChooser.getSelectedFile();
        lastImportPath = selectedFile.getAbsolutePath();
        doImport(selectedFile);
      }
    }
    catch (Throwable e)
    {
      // Import failures are logged, printed and shown; the finally block still reloads the tree,
      // so any entities created before the failure appear.
      LOG.error(e);
      e.printStackTrace();
      handleException(e);
    } finally {
      updateList(false);

      System.setSecurityManager(old);
    }
  }

  private void exportUsers() throws RemoteException, IOException {
    if (!getButtonExport().isEnabled()) {
      return;
    }
    String path = ClientProperties.getInstance().get(ClientProperty.HOME);

    // Start location follows the same rules as import but uses lastExportPath.
    if (null == lastExportPath) {
      if ((null == path) || (0 == path.length()))
        path = "C:" + File.separator;
      else
        LOG.debug(path);
    }
    else
    {
      path = lastExportPath;
    }

    SecurityManager old = System.getSecurityManager();
    try
    {
      System.setSecurityManager(null);
      JFileChooser fileChooser = new JFileChooser(path);
      fileChooser.setFileSelectionMode(0);
      fileChooser.setFileFilter(new XmlFileFilter());
      fileChooser.setMultiSelectionEnabled(false);
      int retVal = fileChooser.showSaveDialog(this);
      if (0 == retVal) {
        File selectedFile = fileChooser.getSelectedFile();
        // The remembered path is the name as typed, before any extension is added.
        lastExportPath = selectedFile.getAbsolutePath();
        String filename = selectedFile.getPath();
        // Appends .xml when the name lacks it, checked case-insensitively: "people" becomes
        // "people.xml", while "List.XML" is kept as is.
        if (!filename.toLowerCase().endsWith(".xml")) {
          filename = filename + ".xml";
        }
        boolean exist = false;
        // exist becomes true only when the file is already there and the user declines to
        // overwrite it; in that case nothing is written.
        if ((new File(filename).exists()) && (!ask(3, get("MsgSureOverwriteFile"), get("TitleExportXMLFile")))) {
          exist = true;
        }

        if (!exist) {
          doExport(new File(filename));
        }
      }
    }
    catch (Throwable e) {
      LOG.error(e);
      e.printStackTrace();
      handleException(e);
    } finally {
      updateList(false);

      System.setSecurityManager(old);
    }
  }

  /**
   * Creates one user, group or profile, depending on what kind of entity is selected, after asking
   * for a name. Cancelling the name dialog gives null and nothing is created.
   */
  private void create()
    throws RemoteException, SQLException, AccesException
  {
    if (!getButtonCreate().isEnabled()) {
      return;
    }
    if (getSelection().isUsers()) {
      String name = input(get("MsgAskUserName"), get("window.CreateUser"), get("MsgNewUser"));
      if (null != name) {
        // Parent id: the first selected folder, otherwise the first selected entity of that kind,
        // otherwise -1. With no folders and users [42], idFather is 42 and the new user is then
        // selected at path {42, newOid}.
        int idFather = -1;

        int[] folders = getSelection().getFolderUsers();
        int[] users = getSelection().getUsers();
        if ((null != folders) && (0 != folders.length))
          idFather = folders[0];
        else if ((null != users) && (0 != users.length)) {
          idFather = users[0];
        }

        InfoUser user = ClientUsersManager.getInstance().createUser(name, idFather);

        // Reloads with a control refresh before selecting, so the new node exists in the tree when
        // select runs.
        updateList(true);

        int[] path = { idFather, user.getOid() };

        getTreeAdmin().select(path);
        getTreeAdmin().showLastSelected();
      }

    }
    else if (getSelection().isGroups()) {
      String name = input(get("MsgAskGroupName"), get("window.CreateGroup"), get("MsgNewGroup"));
      if (null != name) {
        int idFather = -1;

        int[] folders = getSelection().getFolderGroups();
        int[] groups = getSelection().getGroups();
        if ((null != folders) && (0 != folders.length))
          idFather = folders[0];
        else if ((null != groups) && (0 != groups.length)) {
          idFather = groups[0];
        }

        InfoGroup group = ClientUsersManager.getInstance().createGroup(name, idFather);

        updateList(true);

        int[] path = { idFather, group.getOid() };

        getTreeAdmin().select(path);
        getTreeAdmin().showLastSelected();
      }
    } else if (getSelection().isProfiles()) {
      String name = input(get("MsgAskProfileName"), get("window.CreateProfile"), get("MsgNewProfile"));
      if (null != name) {
        int idFather = -1;

        int[] folders = getSelection().getFolderProfiles();
        int[] profiles = getSelection().getProfiles();
        if ((null != folders) && (0 != folders.length))
          idFather = folders[0];
        else if ((null != profiles) && (0 != profiles.length)) {
          idFather = profiles[0];
        }

        InfoProfile profile = ClientUsersManager.getInstance().createProfile(name, idFather);

        updateList(true);

        int[] path = { idFather, profile.getOid() };

        getTreeAdmin().select(path);
        getTreeAdmin().showLastSelected();
      }
    }
  }

  /**
   * Same flow as create, but makes a folder of the selected kind. The parent is chosen by the same
   * first-folder, then first-entity, then -1 rule.
   */
  private void createFolder()
    throws RemoteException, SQLException, AccesException
  {
    // Guarded by the create button's state, which updateButtons sets together with the
    // create-folder button.
    if (!getButtonCreate().isEnabled()) {
      return;
    }
    if (getSelection().isUsers()) {
      String name = input(get("MsgAskFolderUserName"), get("window.CreateFolderUser"), get("MsgNewFolderUser"));
      if (null != name) {
        int idFather = -1;

        int[] folders = getSelection().getFolderUsers();
        int[] users = getSelection().getUsers();
        if ((null != folders) && (0 != folders.length))
          idFather = folders[0];
        else if ((null != users) && (0 != users.length)) {
          idFather = users[0];
        }

        AdminFolder folderUser = ClientUsersManager.getInstance().createFolderUser(name, idFather);

        updateList(true);

        int[] path = { idFather, folderUser.getOid() };

        getTreeAdmin().select(path);
        getTreeAdmin().showLastSelected();
      }

    }
    else if (getSelection().isGroups()) {
      String name = input(get("MsgAskFolderGroupName"), get("window.CreateFolderGroup"), get("MsgNewFolderGroup"));
      if (null != name) {
        int idFather = -1;

        int[] folders = getSelection().getFolderGroups();
        int[] groups = getSelection().getGroups();
        if ((null != folders) && (0 != folders.length))
          idFather = folders[0];
        else if ((null != groups) && (0 != groups.length)) {
          idFather = groups[0];
        }

        AdminFolder folderGroup = ClientUsersManager.getInstance().createFolderGroup(name, idFather);

        updateList(true);

        int[] path = { idFather, folderGroup.getOid() };

        getTreeAdmin().select(path);
        getTreeAdmin().showLastSelected();
      }
    } else if (getSelection().isProfiles()) {
      String name = input(get("MsgAskFolderProfileName"), get("window.CreateFolderProfile"), get("MsgNewFolderProfile"));
      if (null != name) {
        int idFather = -1;

        int[] folders = getSelection().getFolderProfiles();
        int[] profiles = getSelection().getProfiles();
        if ((null != folders) && (0 != folders.length))
          idFather = folders[0];
        else if ((null != profiles) && (0 != profiles.length)) {
          idFather = profiles[0];
        }
        AdminFolder folderProfile = ClientUsersManager.getInstance().createFolderProfile(name, idFather);

        updateList(true);

        int[] path = { idFather, folderProfile.getOid() };

        getTreeAdmin().select(path);
        getTreeAdmin().showLastSelected();
      }
    }
  }

  /**
   * Copies every selected entity of the one kind present after confirmation, then reloads the tree
   * without a control refresh.
   */
  private void copy()
    throws RemoteException, SQLException, AccesException
  {
    if (!getButtonCopy().isEnabled()) {
      return;
    }
    if (getSelection().isUsers()) {
      if (ask(3, get("MsgCopyUsers"), get("MsgCopying"))) {
        ClientUsersManager.getInstance().copyUser(getSelection().getUsers());
        updateList(false);
      }
    }
    else if (getSelection().isGroups()) {
      if (ask(3, get("MsgCopyGroups"), get("MsgCopying"))) {
        ClientUsersManager.getInstance().copyGroup(getSelection().getGroups());
        updateList(false);
      }

    }
    else if ((getSelection().isProfiles()) && 
      (ask(3, get("MsgCopyProfiles"), get("MsgCopying")))) {
      ClientUsersManager.getInstance().copyProfile(getSelection().getProfiles());
      updateList(false);
    }
  }

  /**
   * After confirmation, deletes both the selected entities and the selected folders of that kind,
   * then reloads with a control refresh so the cards show the new selection.
   */
  private void delete()
    throws RemoteException, SQLException, AdeException
  {
    if (!getButtonDelete().isEnabled()) {
      return;
    }
    if (getSelection().isUsers()) {
      if (ask(3, get("MsgDeleteUsers"), get("MsgDeleting"))) {
        ClientUsersManager.getInstance().delete(getSelection().getUsers());
        ClientUsersManager.getInstance().delete(getSelection().getFolderUsers());
        updateList(true);
      }
    }
    else if (getSelection().isGroups()) {
      if (ask(3, get("MsgDeleteGroups"), get("MsgDeleting"))) {
        ClientUsersManager.getInstance().delete(getSelection().getGroups());
        ClientUsersManager.getInstance().delete(getSelection().getFolderGroups());
        updateList(true);
      }

    }
    else if ((getSelection().isProfiles()) && (ask(3, get("MsgDeleteProfiles"), get("MsgDeleting")))) {
      ClientUsersManager.getInstance().delete(getSelection().getProfiles());
      ClientUsersManager.getInstance().delete(getSelection().getFolderProfiles());
      updateList(true);
    }
  }

  /**
   * 127 is KeyEvent.VK_DELETE; the key runs the same delete as the button, including its enabled
   * check and confirmation.
   */
  public void keyPressed(KeyEvent e)
  {
    if (127 == e.getKeyCode())
      try {
        showWaitCursor();
        delete();
      } catch (Exception exc1) {
        handleException(exc1);
      } finally {
        showDefaultCursor();
      }
  }

  public void keyReleased(KeyEvent e)
  {
  }

  public void keyTyped(KeyEvent e)
  {
  }

  public void select(Object what, int which)
  {
  }

  private void setTargetIdBySourceId(IntIntTable table, int sourceId, int targetId)
  {
    table.put(sourceId, targetId);
  }

  private int getTargetIdFromSourceId(IntIntTable table, int sourceId) {
    return table.get(sourceId);
  }

  /**
   * Flat import format: every child of <groups> becomes a top-level group (folder -1).
   */
  private void importGroups(AdeApi api, Element root) throws RemoteException, AdeException {
    if (null != root.getChild("groups")) {
      Iterator it = root.getChild("groups").children();
      while (it.hasNext()) {
        Element e = (Element)it.next();
        String name = e.getString("name");
        importGroup(api, e.getInt("id"), name, -1);
      }
    }
  }

  /**
   * Creates the group and records file id to new id. If the name is already taken, the id of the
   * existing group with that name, compared case-insensitively, is recorded instead, so later
   * references still resolve.
   */
  private void importGroup(AdeApi api, int oid, String name, int idFather)
    throws RemoteException, AdeException
  {
    GroupSettings settings = new GroupSettings(name);
    settings.setFolderId(idFather);
    try {
      LOG.debug("Create group " + name);
      int gid = api.createGroup(settings);
      setTargetIdBySourceId(this.groupIds, oid, gid);
      LOG.debug("Group " + name + " created");
    }
    catch (AllreadyUsedException ex) {
      LOG.error("Group " + name + " allready exists");
      setTargetIdBySourceId(this.groupIds, oid, retrieveIdByName(api.getGroups().children(), name));
    }
  }

  /**
   * Picks the flat user layout from the version: ADE500 and ADE510 are matched case-insensitively.
   * Any other version imports no users.
   */
  private void importUsers(AdeApi api, Element root) throws RemoteException, SQLException, AdeException
  {
    if ("ADE500".equalsIgnoreCase(root.getString("version"))) {
      importUsers500(api, root);
    }
    else if ("ADE510".equalsIgnoreCase(root.getAttributeValue("version")))
      importUsers510(api, root);
  }

  /**
   * For each user, the file's groupId is mapped through groupIds, so groups must already be
   * imported. A duplicate name falls back to the existing user's id; group links and permissions
   * are then imported for the mapped id.
   */
  private void importUsers500(AdeApi api, Element root)
    throws RemoteException, SQLException, AdeException
  {
    if (null != root.getChild("users")) {
      Iterator it = root.getChild("users").children();
      while (it.hasNext()) {
        Element e = (Element)it.next();
        int oid = e.getInt("id");
        int gid = getTargetIdFromSourceId(this.groupIds, e.getInt("groupId"));
        String name = e.getString("name");
        String email = e.getString("email");
        UserSettings settings = new UserSettings();
        settings.setEmail(email);
        settings.setGroupId(gid);
        settings.setName(name);
        try {
          LOG.debug("Create user " + name);
          int uid = api.createUser(settings);
          setTargetIdBySourceId(this.userIds, oid, uid);
          LOG.debug("User " + name + " created");
        } catch (AllreadyUsedException ex) {
          LOG.error("User " + name + " allready exists");
          setTargetIdBySourceId(this.userIds, oid, retrieveIdByName(api.getUsers(2).children(), name));
        }
        importUserGroups(api, e);
        importUserPermissions(api, e, false);
      }
    }
  }

  /**
   * Each child of <users> is imported as a top-level user through importUser.
   */
  private void importUsers510(AdeApi api, Element root) throws RemoteException, SQLException, AdeException
  {
    if (null != root.getChild("users")) {
      Iterator it = root.getChild("users").children();
      while (it.hasNext()) {
        Element e = (Element)it.next();
        importUser(api, e, e.getInt("id"), e.getString("name"), -1);
      }
    }
  }

  /**
   * Tree format: each top-level element of <treeUsers> starts at parent -1, and folders nest below
   * it through importElementUser.
   */
  private void importTreeUsers(AdeApi api, Element root, int folderId) throws RemoteException, AdeException, SQLException
  {
    if (null != root.getChild("treeUsers")) {
      Iterator it = root.getChild("treeUsers").children();
      while (it.hasNext()) {
        Element e = (Element)it.next();
        importElementUser(api, e, -1);
      }
    }
  }

  /**
   * A "user" element is imported under the current folder. A "folderUser" element creates a folder
   * there and recurses into its children with the new folder id. Elements with any other name are
   * ignored.
   */
  private void importElementUser(AdeApi api, Element element, int folderFatherId) throws RemoteException, AdeException, SQLException {
    String name = element.getString("name");
    int oid = element.getInt("id");
    if (element.getName().equals("user")) {
      importUser(api, element, oid, name, folderFatherId);
    }
    else if (element.getName().equals("folderUser")) {
      int parentFolderId = api.createFolderUser(name, folderFatherId);
      Element[] children = element.getChildrenArray();
      for (int i = 0; i < children.length; i++)
        importElementUser(api, children[i], parentFolderId);
    }
  }

  /**
   * The eleven profile references are mapped through profileIds, so profiles must be imported
   * before users. The user is then created, or matched by name when it already exists. Its group
   * links and permissions use the mapped user id.
   */
  private void importUser(AdeApi api, Element e, int oid, String name, int folderId)
    throws RemoteException, AdeException, SQLException
  {
    int pc1 = getTargetIdFromSourceId(this.profileIds, e.getInt("profileCategory1"));
    int pc2 = getTargetIdFromSourceId(this.profileIds, e.getInt("profileCategory2"));
    int pc3 = getTargetIdFromSourceId(this.profileIds, e.getInt("profileCategory3"));
    int pc4 = getTargetIdFromSourceId(this.profileIds, e.getInt("profileCategory4"));
    int pc5 = getTargetIdFromSourceId(this.profileIds, e.getInt("profileCategory5"));
    int pc6 = getTargetIdFromSourceId(this.profileIds, e.getInt("profileCategory6"));
    int pc7 = getTargetIdFromSourceId(this.profileIds, e.getInt("profileCategory7"));
    int pc8 = getTargetIdFromSourceId(this.profileIds, e.getInt("profileCategory8"));
    int activities = getTargetIdFromSourceId(this.profileIds, e.getInt("profileActivities"));
    int links = getTargetIdFromSourceId(this.profileIds, e.getInt("profileLinks"));
    int config = getTargetIdFromSourceId(this.profileIds, e.getInt("profileConfig"));
    String email = e.getString("email");
    UserSettings settings = new UserSettings();
    settings.setProfileCategory1(pc1);
    settings.setProfileCategory2(pc2);
    settings.setProfileCategory3(pc3);
    settings.setProfileCategory4(pc4);
    settings.setProfileCategory5(pc5);
    settings.setProfileCategory6(pc6);
    settings.setProfileCategory7(pc7);
    settings.setProfileCategory8(pc8);
    settings.setProfileActivities(activities);
    settings.setProfileLinks(links);
    settings.setProfileConfig(config);
    settings.setEmail(email);
    settings.setName(name);
    settings.setFolderId(folderId);
    try {
      LOG.debug("Create user " + name);
      int uid = api.createUser(settings);
      setTargetIdBySourceId(this.userIds, oid, uid);
      LOG.debug("User " + name + " created");
    } catch (AllreadyUsedException ex) {
      LOG.error("User " + name + " allready exists");
      setTargetIdBySourceId(this.userIds, oid, retrieveIdByName(api.getUsers(2).children(), name));
    }
    importUserGroups(api, e);
    importUserPermissions(api, e, true);
  }

  /**
   * Runs after the user id is recorded, since uid comes from userIds. Each group id is mapped
   * through groupIds, and a failed link is logged and skipped, so one bad link never stops the
   * import.
   */
  private void importUserGroups(AdeApi api, Element e) {
    if (null != e.getChild("groups")) {
      String userName = e.getString("name");
      int uid = getTargetIdFromSourceId(this.userIds, e.getInt("id"));
      Iterator it = e.getChild("groups").children();
      while (it.hasNext()) {
        Element g = (Element)it.next();
        String groupName = g.getString("name");
        try {
          LOG.debug("Link user " + userName + " with group " + groupName);
          api.addUserGroup(uid, getTargetIdFromSourceId(this.groupIds, g.getInt("id")));
          LOG.debug("User " + userName + " linked with group " + groupName);
        } catch (Throwable ex) {
          LOG.error("Failed to link user " + userName + " with group " + groupName);
        }
      }
    }
  }

  /**
   * Only permission groups named "main", compared case-insensitively, are read. Each child's name
   * is set as a global permission, and failures are logged per permission.
   */
  private void importUserPermissions(AdeApi api, Element e, boolean fixed)
  {
    if (null != e.getChild("permissions")) {
      String name = e.getString("name");
      int uid = getTargetIdFromSourceId(this.userIds, e.getInt("id"));
      Iterator it = e.getChild("permissions").children();
      while (it.hasNext()) {
        Element pg = (Element)it.next();
        if ("main".equalsIgnoreCase(pg.getName())) {
          Iterator itp = pg.children();
          while (itp.hasNext()) {
            String permissionName = ((Element)itp.next()).getString("name");
            try {
              LOG.debug("Set global permission " + permissionName + " for user " + name);
              api.setGlobalPermission(uid, permissionName);
              LOG.debug("Globale permission " + permissionName + " set for user " + name);
            } catch (Throwable ex) {
              LOG.error("Failed to set global permission " + permissionName + " for user " + name);
            }
          }
        }
      }
    }
  }

  /**
   * Tree format for profiles: top-level entries start at parent -1. The returned table maps each
   * newly created profile id to its grants, for importGrants.
   */
  private MyHashTable importTreeProfiles(AdeApi api, Element root, int folderId) throws RemoteException, AdeException
  {
    MyHashTable profiles = new MyHashTable();
    if (null != root.getChild("treeProfiles")) {
      Iterator it = root.getChild("treeProfiles").children();
      while (it.hasNext()) {
        Element e = (Element)it.next();
        importElementProfile(api, e, -1, profiles);
      }
    }
    return profiles;
  }

  /**
   * "profile" elements are imported under the current folder. "folderProfile" creates a folder and
   * recurses into its children; other element names are ignored.
   */
  private void importElementProfile(AdeApi api, Element element, int folderFatherId, MyHashTable profiles) throws RemoteException, AdeException {
    String name = element.getString("name");
    int oid = element.getInt("id");
    if (element.getName().equals("profile")) {
      importProfile(api, oid, name, element, folderFatherId, profiles);
    }
    else if (element.getName().equals("folderProfile")) {
      int parentFolderId = api.createFolderProfile(name, folderFatherId);
      Element[] children = element.getChildrenArray();
      for (int i = 0; i < children.length; i++)
        importElementProfile(api, children[i], parentFolderId, profiles);
    }
  }

  /**
   * Creates the profile, records its id, then collects one grant per child element into a separate
   * ProfileSettings keyed by the new id. User and group grants keep their file ids here;
   * importGrants maps them after users and groups exist. If the profile already exists, only the
   * id mapping is recorded and none of its grants are collected.
   */
  private void importProfile(AdeApi api, int oid, String name, Element element, int folderId, MyHashTable profiles)
    throws RemoteException, AdeException
  {
    ProfileSettings settings = new ProfileSettings();
    settings.setName(name);
    settings.setFolderId(folderId);
    try {
      LOG.debug("Create profile " + name);
      int gid = api.createProfile(settings);
      setTargetIdBySourceId(this.profileIds, oid, gid);
      LOG.debug("Profile " + name + " created");
      ProfileSettings profileSettings = new ProfileSettings();
      Iterator it = element.children();
      while (it.hasNext()) {
        Element e = (Element)it.next();
        String level = e.getString("level");
        String grantType = e.getString("grantType");
        if ("user".equalsIgnoreCase(grantType))
          profileSettings.addGrant(grantType, e.getInt("userId"), level);
        else if ("group".equalsIgnoreCase(grantType))
          profileSettings.addGrant(grantType, e.getInt("groupId"), level);
        else if (("others".equalsIgnoreCase(grantType)) || ("owner".equalsIgnoreCase(grantType)) || ("ownerGroups".equalsIgnoreCase(grantType)))
        {
          profileSettings.addGrant(grantType, -1, level);
        }
      }
      profiles.put(gid, profileSettings);
    } catch (AllreadyUsedException ex) {
      LOG.error("Profile " + name + " allready exists");
      setTargetIdBySourceId(this.profileIds, oid, retrieveIdByName(api.getProfiles().children(), name));
    }
  }

  private void importTreeGroups(AdeApi api, Element root, int folderId) throws RemoteException, AdeException
  {
    if (null != root.getChild("treeGroups")) {
      Iterator it = root.getChild("treeGroups").children();
      while (it.hasNext()) {
        Element e = (Element)it.next();
        importElementGroup(api, e, -1);
      }
    }
  }

  /**
   * Same recursion as the user and profile trees: "group" elements are imported, "folderGroup"
   * creates a folder and recurses, and other names are ignored.
   */
  private void importElementGroup(AdeApi api, Element element, int folderFatherId) throws RemoteException, AdeException {
    String name = element.getString("name");
    int oid = element.getInt("id");
    if (element.getName().equals("group")) {
      importGroup(api, oid, name, folderFatherId);
    }
    else if (element.getName().equals("folderGroup")) {
      int parentFolderId = api.createFolderGroup(name, folderFatherId);

      Element[] children = element.getChildrenArray();
      for (int i = 0; i < children.length; i++)
        importElementGroup(api, children[i], parentFolderId);
    }
  }

  /**
   * Runs last, after groups and users are mapped. For example, a "group" grant holding file id 12
   * becomes id 305 when groupIds maps 12 to 305; it is then added to the profile. Grants of other
   * types are sent unchanged.
   */
  private void importGrants(AdeApi api, MyHashTable profiles)
    throws AdeException, RemoteException
  {
    HashKeyEnum keys = profiles.keys();
    while (keys.hasMoreKeys()) {
      int profileId = keys.nextKey();
      ProfileSettings profileSettings = (ProfileSettings)profiles.get(profileId);
      ArrayList grants = (ArrayList)profileSettings.getGrants();
      Iterator it = grants.iterator();
      while (it.hasNext()) {
        GrantSettings grantSettings = (GrantSettings)it.next();
        if (grantSettings.getGrantType().equals("group"))
          grantSettings.setId(getTargetIdFromSourceId(this.groupIds, grantSettings.getId()));
        else if (grantSettings.getGrantType().equals("user"))
          grantSettings.setId(getTargetIdFromSourceId(this.userIds, grantSettings.getId()));
        api.addGrantProfile(profileId, grantSettings);
      }
    }
  }

  /**
   * Flat format for profiles: every child of <profiles> is imported at top level, and the grants
   * table is returned as in the tree format.
   */
  private MyHashTable importProfiles(AdeApi api, Element root) throws RemoteException, AdeException
  {
    MyHashTable profiles = new MyHashTable();
    if (null != root.getChild("profiles")) {
      Iterator it = root.getChild("profiles").children();
      while (it.hasNext()) {
        Element e = (Element)it.next();
        String name = e.getString("name");
        importProfile(api, e.getInt("id"), name, e, -1, profiles);
      }
    }
    return profiles;
  }

  /**
   * Returns the id of the first element whose name matches, compared case-insensitively, and
   * throws a RuntimeException when none matches. Used only after a creation failed because the
   * name was already taken.
   */
  private int retrieveIdByName(Iterator it, String name) {
    while (it.hasNext()) {
      Element e = (Element)it.next();
      if (name.equalsIgnoreCase(e.getString("name"))) {
        return e.getInt("id");
      }
    }
    throw new RuntimeException("Should not happen!");
  }

  /**
   * Parses the file as UTF-8 XML and imports with the client's identifier. The order matters:
   * profiles first, because users reference them; then groups, because users link to them; then
   * users; then grants, which need all three id tables.
   */
  private void doImport(File file)
    throws JDOMException, RemoteException, SQLException, AdeException, FileNotFoundException, UnsupportedEncodingException
  {
    AdeApi api = new AdeApi();
    api.setIdentifier(getProxy().getIdentifier());

    SAXBuilder sb = new SAXBuilder();
    FileInputStream fis = new FileInputStream(file);

    Document document = sb.build(new InputStreamReader(fis, "UTF-8"));
    Element root = document.getRootElement();

    // ADE520 is the layout doExport writes; every other version takes the flat path, where
    // importUsers further checks for ADE500 or ADE510.
    if (root.getString("version").equals("ADE520")) {
      MyHashTable profiles = importTreeProfiles(api, root, -1);

      importTreeGroups(api, root, -1);

      importTreeUsers(api, root, -1);

      importGrants(api, profiles);
    } else {
      MyHashTable profiles = importProfiles(api, root);

      importGroups(api, root);

      importUsers(api, root);

      importGrants(api, profiles);
    }
  }

  /**
   * Writes an exportUsers root with version ADE520 and the current time in milliseconds. The
   * profile, group and user trees follow in the order doImport reads them back.
   */
  private void doExport(File file) throws IOException, RemoteException, SQLException, AdeException {
    AdeApi api = new AdeApi();
    api.setIdentifier(getProxy().getIdentifier());

    XmlWriter xml = new XmlWriter(new FileOutputStream(file, false), false);
    xml.createElement("exportUsers");
    xml.addAttribute("version", "ADE520");
    xml.addAttribute("date", System.currentTimeMillis());

    xml.outputXML(api.getTreeProfiles());
    xml.outputXML(api.getTreeGroups());
    xml.outputXML(api.getTreeUsers(0));
    xml.endElement("exportUsers");
    xml.close();
  }

  /**
   * Moves the dragged selection under the folder at the drop point. Edits are saved first. Drops
   * reported as coming from another window are ignored, as are drops with no tree path.
   */
  public void doDrop(int x, int y, boolean sameWindow)
  {
    try {
      updateDb();

      TreeAdmin tree = getTreeAdmin().getTreeAdmin();

      TreePath path = null;
      // Only drops that do not come from the same window look up a path; with sameWindow true,
      // path stays null and the method returns.
      if (!sameWindow)
        path = tree.getTree().getClosestPathForLocation(x, y);

      if (null == path) {
        return;
      }

      NodeAdminFolder father = null;

      // The target folder is taken only when the drop lands in the name column. Elsewhere,
      // idFather stays -1.
      int col = tree.getTreeTable().getColumnModel().getColumnIndexAtX(x);
      if ((col >= 0) && (Field.NAME == tree.getModel().getDisplayedTypes()[col])) {
        TreeNode node = (TreeNode)path.getLastPathComponent();

        // A folder node is itself the target; for any other admin node, its parent is used as the
        // folder.
        if ((node instanceof NodeAdminFolder))
          father = (NodeAdminFolder)node;
        else if ((node instanceof NodeAdmin))
          father = (NodeAdminFolder)((NodeAdmin)node).getParent();
      }

      int idFather = -1;
      if (null != father) {
        idFather = father.getOid();
      }

      SelectionAdmin selection = tree.getModel().getSelection();
      // An unmovable selection produces a warning, and the condition below then skips the move.
      if (!selection.canMove())
        showWarning(warningMsg(selection), confirmTitle(selection));

      // The move happens only for a selection that is not mixed and can move. A confirmation is
      // asked only when the CONFIRM_MOVE_ADMINS property is true. Each selected id then gets the
      // new parent, and the tree reloads with a control refresh.
      if ((!selection.isMixed()) && (selection.canMove()) && (
        (!ClientProperties.getInstance().getBoolean(ClientProperty.CONFIRM_MOVE_ADMINS)) || 
        (ask(3, confirmMsg(selection), confirmTitle(selection)))))
      {
        int[] oids = selection.getAll();
        for (int i = 0; i < oids.length; i++)
          ClientUsersManager.getInstance().setFather(oids[i], idFather);
        updateList(true);
      }
    } catch (AccesException e) {
      handleException(e);
    } catch (Throwable t) {
      LOG.debug(t);
    }
  }

  /**
   * Any selection that is neither users nor groups gets the profile text; warningMsg and
   * confirmMsg below follow the same rule.
   */
  private String confirmTitle(SelectionAdmin selection) { String title = selection.isUsers() ? get("TitleSureMoveUsers") : 
      selection.isGroups() ? get("TitleSureMoveGroups") : 
      get("TitleSureMoveProfiles");

    return title;
  }

  private String warningMsg(SelectionAdmin selection) {
    String msg = selection.isUsers() ? get("MsgCannotMoveUsers") : 
      selection.isGroups() ? get("MsgCannotMoveGroups") : 
      get("MsgCannotMoveProfiles");

    return msg;
  }

  private String confirmMsg(SelectionAdmin selection) {
    String msg = selection.isUsers() ? get("MsgSureMoveUsers") : 
      selection.isGroups() ? get("MsgSureMoveGroups") : 
      get("MsgSureMoveProfiles");

    return msg;
  }

  /**
   * Saves pending edits before opening the configurations panel for the given type.
   */
  private void showConfigurationsPanel(int type)
    throws RemoteException, SQLException
  {
    updateDb();

    new PanelConfigurations(type).showPanel(this);
  }

  /**
   * Only ListUserGroupProfileInfo is handled: its three root nodes are selected in the tree model.
   * Other list types are ignored.
   */
  public void updateList(ListLockableInfo loaded) {
    if ((loaded instanceof ListUserGroupProfileInfo)) {
      ListUserGroupProfileInfo info = (ListUserGroupProfileInfo)loaded;
      getTreeAdmin().getTreeAdmin().getModel().select(info.getUserRootNode(), info.getGroupRootNode(), info.getProfileRootNode());
    }
  }

  public Lockable getFilterEntity()
  {
    return null;
  }
  public int getFilterMode() {
    return -1;
  }
  public int getFilterEntityType() {
    return 16;
  }
  public int getFilterType() {
    return 72;
  }
  /**
   * Sorting field and direction come from the tree model, so the search panel uses the order shown
   * in the tree.
   */
  public Field getSortingField() {
    return getTreeAdmin().getTreeAdmin().getModel().getSortingField();
  }
  public boolean getSortingAscend() {
    return getTreeAdmin().getTreeAdmin().getModel().getSortingAscend();
  }
  /**
   * This value is passed to showConfigurationsPanel when the search button is pressed.
   */
  public int getSearchType() {
    return 136;
  }
}
