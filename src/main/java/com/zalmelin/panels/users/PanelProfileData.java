/*
 * Edits the selected profiles and profile folders through one name field and a list of grants.
 * select merges the folder and profile oids into one array, and updateFields loads a
 * SelectionProfiles for it from ClientUsersManager, fills the name and the sorted grants, and sets
 * the enable states and the main-panel buttons. Typing in the name field marks it modified and
 * forwards the text to the main panel, and updateDb sends every modified field for the whole
 * selection. Add and Remove clicks from the grants panel first save pending edits, then ask the
 * user, call the server and reload. The editMode flag mutes document and action handling while
 * fields are filled by code.
 */
package com.zalmelin.panels.users;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.ClientUsersManager;
import com.zalmelin.errors.AdeException;
import com.zalmelin.gui.CustomDialog;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.layouts.ParagraphLayout;
import com.zalmelin.log.Category;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.struct.AccessLevel;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.FieldModification;
import com.zalmelin.struct.GrantItalic;
import com.zalmelin.struct.selection.SelectionProfiles;
import com.zalmelin.tree.admin.SelectionAdmin;
import com.zalmelin.widgets.DefaultFonts;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

public final class PanelProfileData       extends PanelAde
                                       implements DocumentListener,
                                                  PanelAdminData,
                                                  ActionListener {

   private static final    long serialVersionUID = 520L;

   private static final Category LOG = Category.getInstance(PanelProfileData.class.getName());

   /**
    * Holds the Field values edited since the last updateDb; updateDb empties it in its finally
    * block.
    */
   private           Set                  modifiedFields;
   /**
    * Holds folder oids first, then profile oids, as built by select; it is null until the first
    * select.
    */
   private           int[]                selection;
   private           PanelListAddRemove   panelGrants;
   private           JTabbedPane          tab;
   private           PanelAdmin           panelAdmin;
   private           boolean              editMode;
   /**
    * fieldsByType maps Field to component, and textDocuments maps the reverse Document to Field,
    * so document events can find which field changed.
    */
   private           Map                  fieldsByType;
   private           Map                  textDocuments;

   public PanelProfileData(final PanelAdmin panelAdmin) {
      super();

      // Starts true, so Add, Remove and document events are ignored until the first updateFields
      // finishes and sets it to false.
      this.editMode      = true;

      this.modifiedFields = new HashSet();
      this.fieldsByType   = new HashMap();
      this.textDocuments  = new HashMap();
      this.panelAdmin     = panelAdmin;

      initialize();
   }


   private PanelAdmin getMainPanel() {

      return panelAdmin;
   }

   public void actionPerformed(final ActionEvent e) {

      // Clicks are ignored while updateFields is filling the panel or before any selection has
      // been loaded.
      if (editMode) {

         return;
      }

      try {

         showWaitCursor();

         final String actionCommand = e.getActionCommand();

         // Dispatches on the command strings set by PanelListAddRemove.
         if ("ACTION_ADD" == actionCommand) {

            addGrants();

         } else if ("ACTION_REMOVE" == actionCommand) {

            removeGrants();
         }

      } catch (Throwable ex) {

         handleException(ex);

      } finally {

         showDefaultCursor();
      }

   }

   private void addGrants() throws RemoteException,
                                   SQLException,
                                   AdeException {

      // Pending name edits are saved first, because updateFields at the end reloads the name from
      // the server and would otherwise discard them.
      updateDb();

      final PanelGrantUser panelUser  = new PanelGrantUser();

      // If the dialog is cancelled, nothing is sent.
      if (!new CustomDialog().showDialog(this, panelUser, false, true, get("MsgAddUserGrants"))) {

         return;
      }

      boolean madeModification = false;
      final AccessLevel accessLevel = panelUser.getLevel();

      // A WORKFLOW permission cannot be granted to every user:

      if (accessLevel.equals(AccessLevel.WORKFLOW) && panelUser.isAllEntrySelected()) {
        
         showError(get("MsgNoAllUserWorkflow"), get("MsgNoCreateGrant"));
         
         return;
      }
      
      // Null or empty oid arrays are skipped, so no server call is made for them.
      final int[] userOids = panelUser.getUserNotRecursiveOids();

      if ((null != userOids) && (0 != userOids.length)) {

         ClientUsersManager.getInstance().addUserGrants(getSelection(), userOids, accessLevel);

         madeModification = true;
      }

      final int[] groupUserOids = panelUser.getGroupOids();

      if((null != groupUserOids) && (0 != groupUserOids.length)) {

         ClientUsersManager.getInstance().addGroupGrants(getSelection(), groupUserOids, accessLevel);

         madeModification = true;
      }

      // 2: all users, 3: owner, 4: owner groups

      if (panelUser.isAllEntrySelected()) {

         // Each selected special entry is sent in its own call, so picking all three makes three
         // calls.
         ClientUsersManager.getInstance().addOtherGrants(getSelection(), 2, accessLevel);

         madeModification = true;
      }

      if (panelUser.isOwnerEntrySelected()) {

         ClientUsersManager.getInstance().addOtherGrants(getSelection(), 3, accessLevel);

         madeModification = true;
      }

      if (panelUser.isOwnerGroupsEntrySelected()) {

         ClientUsersManager.getInstance().addOtherGrants(getSelection(), 4, accessLevel);

         madeModification = true;
      }

      // refresh fields after a db update:

      if (madeModification) {

         // Reloads only if at least one of the five branches sent something. Example: with only
         // the owner entry chosen, one call is made, the flag becomes true, and the panel reloads.
         updateFields();
      }
   }

   private void removeGrants() throws RemoteException,
                                      SQLException,
                                      AdeException {

      // If Remove is disabled, for example with no grant selected or modification not allowed, the
      // method returns before saving or asking.
      if (!getPanelGrants().getButtonRemove().isEnabled()) {

         return;

      }

      updateDb();

      // Asks for confirmation only when the CONFIRM_REMOVE_GRANT property is true; otherwise the
      // short-circuit skips the question and removes at once.
      if (!ClientProperties.getInstance().getBoolean(ClientProperty.CONFIRM_REMOVE_GRANT) ||
          ask(3, get("MsgRemoveGrant"), get("MsgRemoving"))) {

         final IntArray array = new IntArray();

         final Object[] objects = getPanelGrants().getSelection();

         for (int i=0;i<objects.length;i++) {

            // The list values are the GrantItalic objects set by updateFields, and their ids are
            // collected.
            array.add(((GrantItalic)objects[i]).getId());

         }

         // Removes the selected grant ids from every oid in the current selection with one call.
         ClientUsersManager.getInstance().removeGrants(getSelection(), array.getValues());

         // refresh fields after a db update:

         updateFields();
      }
   }

   private void initialize()  {

      try  {

         LOG.debug("Loading the profiles data panel...");

         setLayout(new BorderLayout(10, 10));
         setBorder(GuiUtil.getNewBorder());
         add(getTab(), BorderLayout.CENTER);

         // Must run after add(getTab()): the name field is created and put in fieldsByType only
         // while getTab builds getPanelFields, and before that getField returns null.
         buildTabChain();

         makeConnections();

         LOG.debug("Completed");

      } catch (Exception e) {

         handleException(e);

      }

   }

   private void buildTabChain() {

      final List chain = new ArrayList();

      chain.add(getField(Field.NAME));

      setTabChain(chain);
   }

   private void makeConnections() {

      // Routes ACTION_ADD and ACTION_REMOVE from the grants panel to actionPerformed here.
      getPanelGrants().addActionListener(this);
   }

   public JComponent getField(final Field type) {

      return (JComponent) fieldsByType.get(type);

   }

   public JTextComponent getDefaultField() {

      return (JTextComponent)getField(Field.NAME);
   }

   private PanelListAddRemove getPanelGrants() {

      if (null == panelGrants) {

         panelGrants = new PanelListAddRemove();

         panelGrants.setBorder(GuiUtil.getNewBorder(get("PanelGrants")));
         panelGrants.setCellRenderer(new RendererGrant());
      }

      return panelGrants;
   }

   private JPanel  getPanelFields(){

      final JPanel panelFields = new JPanel();

      panelFields.setBorder(BorderFactory.createTitledBorder(get("PanelInformation")));
      panelFields.setLayout(new ParagraphLayout(0, 0, 10, 5, 10, 5));

      // The height is fixed at 68 pixels in all three sizes, so in the NORTH slot the panel
      // stretches only in width.
      panelFields.setMaximumSize(new Dimension(Integer.MAX_VALUE, 68));
      panelFields.setMinimumSize(new Dimension(0, 68));
      panelFields.setPreferredSize(new Dimension(0, 68));

      panelFields.add(createLabel(Field.NAME.getLabel()), ParagraphLayout.NEW_PARAGRAPH);
      panelFields.add(createField(Field.NAME, 215));

      return panelFields;
   }

   private JPanel getTabInfo() {

      final JPanel panelTabInfo  = new JPanel();

      SubstanceLookAndFeel.setDecorationType(panelTabInfo, DecorationAreaType.GENERAL);

      panelTabInfo.setBorder(GuiUtil.getNewBorder());
      panelTabInfo.setLayout(new BorderLayout(10, 10));
      panelTabInfo.add(getPanelFields(),           BorderLayout.NORTH);
      panelTabInfo.add(getPanelGrants(),           BorderLayout.CENTER);

      return panelTabInfo;
   }

   private JTabbedPane getTab() {

      if(null == tab) {

         tab = new JTabbedPane();

         SubstanceLookAndFeel.setDecorationType(tab, DecorationAreaType.SECONDARY_TITLE_PANE);

         tab.add(get("PanelInformation"),  getTabInfo());

      }

      return tab;
   }

   private JTextComponent createField(final Field field, final int width) {


      final JTextComponent  textComp = GuiUtil.createField(field, width, field.getMaxSize());


      // The listener and both map entries are registered together, so every edit in this component
      // can be traced back to its Field.
      textComp.getDocument().addDocumentListener(this);

      fieldsByType.put(field, textComp);

      textDocuments.put(textComp.getDocument(), field);


      return textComp;

   }

   private JLabel createLabel(final String name) {

      final JLabel label  = new JLabel();

      label.setMinimumSize(new Dimension(85, 16));
      label.setPreferredSize(new Dimension(85, 16));
      label.setMaximumSize(new Dimension(85, 16));
      label.setHorizontalAlignment(SwingConstants.RIGHT);
      // The label shows the localized field name followed by the localized separator.
      label.setText(get(name) + get("LabelFieldSep"));

      return label;
   }

   public void changedUpdate(final DocumentEvent e) {}

   /**
    * Removals are handled like insertions; attribute-only changes (changedUpdate) are ignored.
    */
   public void removeUpdate(final DocumentEvent e) {

      insertUpdate(e);
   }

   public void insertUpdate(final DocumentEvent e) {

      if(editMode) {

         return;
      }

      try {

         final Document doc  = e.getDocument();

         // Because of the editMode guard above, text set by updateFields is not counted as a user
         // edit.
         modify((Field) textDocuments.get(doc));

      } catch (final Exception ex) {

         handleException(ex);
      }
   }

   private void modify(final Field type) {

      modifiedFields.add(type);

      final JTextComponent textComp = (JTextComponent)getField(type);

      // Switches to the plain font, replacing whatever style updateField applied from
      // isNameItalic.
      textComp.setFont(DefaultFonts.plainFont);

      getMainPanel().updateField(type, textComp.getText());

   }

   private int [] getSelection() {

      return selection;
   }

   private void updateFields() throws RemoteException {

      // Set to true during loading so that setting the name text does not mark it modified. The
      // finally block clears it even when the server call throws.
      editMode = true;

      try {

         final SelectionProfiles sp = ClientUsersManager.getInstance().getSelectionProfiles(getSelection());

         final boolean canModify = sp.canModify();
         final boolean canDelete = sp.canDelete();


         updateField(getField(Field.NAME),
                     sp.isNameItalic(),
                     sp.getName());

         // The name is editable only if modification is allowed and neither the root nor the root
         // category is selected.
         enable(getField(Field.NAME),
                (canModify && !sp.isRootSelected() && !sp.isRootCategorySelected()));

         final GrantItalic[] grants  = sp.getGrants();

         // The grants array is sorted in place with GrantsComparator before it is shown.
         Arrays.sort(grants, new GrantsComparator());

         getPanelGrants().setListData(grants);
         // Grant editing is blocked under the same conditions as the name, and also when a folder
         // is selected.
         getPanelGrants().setCanModify(canModify &&
                                       !sp.isRootSelected() &&
                                       !sp.isRootCategorySelected() &&
                                       !sp.isFolderSelected());

         // The second flag (group create) also requires that no folder and no root category is
         // selected.
         getMainPanel().updateButtons(sp.canCreate,
                                      sp.canCreate && !sp.isFolderSelected && !sp.isRootCategorySelected,
                                      canDelete,
                                      "CreateProfile",
                                      "CreateGroupProfile",
                                      "DeleteProfile",
                                      "CopyProfile");
      } finally {

         editMode = false;
      }
   }

   public void select(final SelectionAdmin selection) throws RemoteException {

      final int[] oidFolders   = selection.getFolderProfiles();
      final int [] oidProfiles = selection.getProfiles();

      // Example: folders [10, 11] and profile [20] give the selection [10, 11, 20].
      this.selection = new int[oidProfiles.length+oidFolders.length];

      for (int i=0;i<oidFolders.length;i++) {

       this.selection[i] = oidFolders[i];

      }

      for (int i=0;i<oidProfiles.length;i++) {

        this.selection[i+oidFolders.length] = oidProfiles[i];

      }

      updateFields();

   }

   public boolean updateDb() throws RemoteException,
                                    SQLException,
                                    AdeException {

      try {

         // If nothing was edited, the method returns false without calling the server; the finally
         // block still runs.
         if (modifiedFields.isEmpty()) {

            return false;
         }

         // The array is sized to the set, and its order follows the HashSet's iteration order.
         final FieldModification[] fields    = new FieldModification[modifiedFields.size()];
         final Iterator            iterator  = modifiedFields.iterator();

         for (int i=0;iterator.hasNext();i++) {

            final Field field = (Field)iterator.next();
            final JComponent comp = getField(field);

            if (null != comp) {

               fields[i] = new FieldModification(field, ((JTextComponent)comp).getText());

            }
         }

         // Sends the current text of each modified field for all selected oids in one call.
         ClientUsersManager.getInstance().updateProfiles(getSelection(), fields);

         return true;

      } finally {

         // The set is emptied whether the update succeeds or throws.
         modifiedFields.clear();
      }
   }

}
