/*
 * Swing panel that shows one profile combo box per type number (1 to 8 for categories, 9 for
 * activities, 10 for links, 0 for other rights), each filled from the profile list fetched from
 * the server proxy. The constructor builds the combos into a shared table keyed by type, but only
 * for categories whose display is enabled, and for links only when that module is configured;
 * every per-type method skips a type with no combo. One flow is edit(Identifier): it loads the
 * default profiles into the combos and shows a dialog, and if the user confirms, it pushes each
 * selection as a user default through ClientUsersManager. In that flow conflicts are gathered
 * first, then confirmed, then forced. The other flow is select(SelectionUsers, boolean), which
 * fills the combos from a user selection, followed by commit(int[], Object), which sends the
 * single changed combo as a field update; if the user declines the conflicts, that combo is reset
 * to the value saved by saveLastComboSelection.
 */
package com.zalmelin.panels.users;

import com.zalmelin.clientmanager.CategoriesManager;
import com.zalmelin.clientmanager.ClientUsersManager;
import com.zalmelin.collections.MyHashTable;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.errors.AccesException;
import com.zalmelin.errors.AdeException;
import com.zalmelin.errors.ConflictException;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.info.InfoProfile;
import com.zalmelin.javaengine.InfoConflict;
import com.zalmelin.javaengine.InfoConflictGroup;
import com.zalmelin.log.Category;
import com.zalmelin.modules.Modules;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.FieldModification;
import com.zalmelin.struct.selection.SelectionUsers;
import com.zalmelin.widgets.DefaultFonts;
import com.zalmelin.widgets.GuiUtil;
import com.zalmelin.widgets.ToolTipListCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneLayout;

//ce panel affiche les droits ADE associes a chaque categorie et activites
public final class PanelProfiles extends PanelAde {
   private static final long serialVersionUID = 520L;
   
   private static final Category LOG = Category.getInstance(PanelProfiles.class.getName());

   /**
    * Created on first use by getTextProfile and reused afterwards.
    */
   private JTextArea labelProfile;
   
   /**
    * Maps each type number to its combo; a type whose combo was never created has no entry, and
    * callers treat a null lookup as "nothing to do".
    */
   private final MyHashTable combos;
   
   /**
    * Field initializers run after super() and before the constructor body, so this list is already
    * fetched when initialize builds the combos; select(SelectionUsers, boolean) replaces it with a
    * fresh fetch.
    */
   private InfoProfile[] profiles = getAllProfiles();

   /**
    * Item from the last event passed to saveLastComboSelection; it stays null until the first such
    * event, and commit(int[], Object) restores it when the user declines conflicts.
    */
   private InfoProfile lastComboSelection;

   //cree le panel avec les droits associes a chaque categorie et liste d'activites
   public PanelProfiles() {
      super();

      // Must exist before initialize, because createCombo stores each new combo here.
      combos = new MyHashTable();

      initialize();
      makeConnections();
   }

   /**
    * A RemoteException is logged and turned into an empty array, so the panel still builds, with
    * empty combos, when the server call fails.
    */
   private InfoProfile[] getAllProfiles() {
      InfoProfile[] profiles;

      try {
         profiles = getProxy().getProfiles();
      } catch (RemoteException e) {
         LOG.error(e);
         profiles = new InfoProfile[0];
      }

      return profiles;
   }

   private JComboBox getCombo(final int type) {
      return (JComboBox) combos.get(type);
   }

   /**
    * Builds one combo for a type and registers it in the table under that type.
    */
   private JComboBox createCombo(final int type) {
      final JComboBox res = new JComboBox();

      // The model wraps the profile array current at creation time; later refreshes install a new
      // model through the four-argument select.
      res.setModel(new DefaultComboBoxModel<Object>(profiles));
      res.setMinimumSize(new Dimension(200, 25));
      res.setPreferredSize(new Dimension(200, 25));
      // The name carries the type as text, for example "9" for activities; commit(int[], Object)
      // parses it back to find which field to update.
      res.setName(String.valueOf(type));

      combos.put(type, res);
      
      // Keeps the tooltip equal to the selected profile's text, so a name cut off by the 200-pixel
      // width can still be read.
      res.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			   final JComboBox cb = (JComboBox) e.getSource();
			   
			   Object selected = cb.getSelectedItem();
			   
			   // The selection is null when the model is empty, for example after getAllProfiles
			   // fell back to an empty array.
			   if(selected != null) {
			      cb.setToolTipText(selected.toString());
			   }
			}
      });
      
      // Wraps the existing renderer rather than replacing it, keeping its look while adding
      // tooltips to list entries.
      res.setRenderer(new ToolTipListCellRenderer(res.getRenderer()));
       
      return res;
   }

   /**
    * Any exception during layout is passed to handleException instead of escaping the constructor.
    */
   private void initialize() {
      try {
         LOG.debug("Loading the rights panel...");

         setLayout(new BorderLayout(10, 10));
         setBorder(GuiUtil.getNewBorder());
         
         add(getTextProfile(), BorderLayout.NORTH);
         add(getPanelCombos(), BorderLayout.CENTER);

         makeConnections();

         LOG.debug("Completed.");
      } catch (Exception e) {
         handleException(e);
      }
   }

   /**
    * Lays out a two-column grid with labels in column 0, right-aligned, and combos in column 1,
    * stretched horizontally. Both constraint objects are reused, and gridy is incremented after
    * each add; GridBagLayout copies constraints when a component is added, so the reuse does not
    * move earlier rows.
    */
   private JScrollPane getPanelCombos() {
      final JScrollPane res = new JScrollPane();

      res.setLayout(new ScrollPaneLayout());
      res.setBorder(null);

      final JPanel comboPanel = new JPanel(new GridBagLayout());

      GridBagConstraints gridBagConstraintsLabel =  new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0);
      GridBagConstraints gridBagConstraintsCombo = new GridBagConstraints(1,0,1,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5),0,0);
      
      
      // isShow decides whether a category gets a row and a combo; a hidden category has no combo,
      // so every later select, apply or addModification for it does nothing.
      CategoriesManager cat = CategoriesManager.getInstance();
      
      if(cat.isShow(1)) {
	      comboPanel.add(new JLabel(get("type.Category1") + get("LabelFieldSep")), gridBagConstraintsLabel);
	      gridBagConstraintsLabel.gridy++;
	
	      comboPanel.add(createCombo(1), gridBagConstraintsCombo);
	      gridBagConstraintsCombo.gridy++;
      }
      
      if(cat.isShow(2)) {
	      comboPanel.add(new JLabel(get("type.Category2") + get("LabelFieldSep")), gridBagConstraintsLabel);
	      gridBagConstraintsLabel.gridy++;
	
	      comboPanel.add(createCombo(2), gridBagConstraintsCombo);
	      gridBagConstraintsCombo.gridy++;
      }
      
      if(cat.isShow(3)) {
	      comboPanel.add(new JLabel(get("type.Category3") + get("LabelFieldSep")), gridBagConstraintsLabel);
	      gridBagConstraintsLabel.gridy++;
	      
	      comboPanel.add(createCombo(3), gridBagConstraintsCombo);
	      gridBagConstraintsCombo.gridy++;
      }
      
      if(cat.isShow(4)) {
	      comboPanel.add(new JLabel(get("type.Category4") + get("LabelFieldSep")), gridBagConstraintsLabel);
	      gridBagConstraintsLabel.gridy++;
	
	      comboPanel.add(createCombo(4), gridBagConstraintsCombo);
	      gridBagConstraintsCombo.gridy++;
      }
      
      if(cat.isShow(5)) {
	      comboPanel.add(new JLabel(get("type.Category5") + get("LabelFieldSep")), gridBagConstraintsLabel);
	      gridBagConstraintsLabel.gridy++;
	
	      comboPanel.add(createCombo(5), gridBagConstraintsCombo);
	      gridBagConstraintsCombo.gridy++;
      }
      
      if(cat.isShow(6)) {
	      comboPanel.add(new JLabel( get("type.Category6") + get("LabelFieldSep")), gridBagConstraintsLabel);
	      gridBagConstraintsLabel.gridy++;
	
	      comboPanel.add(createCombo(6), gridBagConstraintsCombo);
	      gridBagConstraintsCombo.gridy++;
      }
      
      if(cat.isShow(7)) {
	      comboPanel.add(new JLabel(get("type.Category7") + get("LabelFieldSep")), gridBagConstraintsLabel);
	      gridBagConstraintsLabel.gridy++;
	
	      comboPanel.add(createCombo(7), gridBagConstraintsCombo);
	      gridBagConstraintsCombo.gridy++;
      }
      
      if(cat.isShow(8)) {
	      comboPanel.add(new JLabel(get("type.Category8") + get("LabelFieldSep")), gridBagConstraintsLabel);
	      gridBagConstraintsLabel.gridy++;
	
	      comboPanel.add(createCombo(8), gridBagConstraintsCombo);
	      gridBagConstraintsCombo.gridy++;
      }

      // 9: activities, 10: links, 0: other rights
      comboPanel.add(new JLabel(get("type.Courses") + get("LabelFieldSep")), gridBagConstraintsLabel);
      gridBagConstraintsLabel.gridy++;

      // The activities combo is always created, unlike the category combos.
      comboPanel.add(createCombo(9), gridBagConstraintsCombo);
      gridBagConstraintsCombo.gridy++;

      // The links row exists only with the LINKS module. For example, with categories 1 and 3
      // shown and links enabled, the rows are 0 cat1, 1 cat3, 2 courses, 3 links and 4 others,
      // with the filler at 5.
      if (ConfigManager.getInstance().hasModule(Modules.LINKS)) {
	      comboPanel.add(new JLabel(get("type.Link") + get("LabelFieldSep")), gridBagConstraintsLabel);
	      gridBagConstraintsLabel.gridy++;
	
	      comboPanel.add(createCombo(10), gridBagConstraintsCombo);
	      gridBagConstraintsCombo.gridy++;
      }

      // gridy is not advanced after this last row; the filler below uses gridy + 1 instead.
      comboPanel.add(new JLabel(get("type.Others") + get("LabelFieldSep")), gridBagConstraintsLabel);

      comboPanel.add(createCombo(0), gridBagConstraintsCombo);


      // The filler spans both columns with weight 1 in both directions and absorbs the spare
      // space, so the rows stay packed at the top.
      final JPanel filler = new JPanel();
      comboPanel.add(filler, new GridBagConstraints(0, gridBagConstraintsCombo.gridy+1, 2, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

      res.getViewport().add(comboPanel);

      return res;
   }

   private JTextArea getTextProfile() {
      if (null == labelProfile) {
         // A read-only, non-opaque, word-wrapped text area five rows high, so the description
         // reads like a multi-line label.
         labelProfile = new JTextArea(5, 1);
         labelProfile.setText(get("LabelProfileDescriptionDefault"));
         labelProfile.setEditable(false);
         labelProfile.setOpaque(false);

         labelProfile.setLineWrap(true);
         labelProfile.setWrapStyleWord(true);
      }

      return labelProfile;
   }

   private void makeConnections() {
   }

   /**
    * Uses the type as an index into the array, so the array must have an entry at each index up to
    * the highest type with a combo (10 when links are shown).
    */
   private void select(final int type, final InfoProfile[] profiles) {
      final JComboBox combo = getCombo(type);

      if (null != combo) {
         combo.setSelectedItem(profiles[type]);
      }
   }

   /**
    * Installs a new model from the current profiles field, so a list re-fetched by the public
    * select is shown before choosing the profile. It also sets whether the combo can be changed,
    * and uses italic when the selection flags the value.
    */
   private void select(final int type, final InfoProfile profile, final boolean italic, final boolean active) {
      final JComboBox combo = getCombo(type);
      
      if (null != combo) {
         combo.setModel(new DefaultComboBoxModel<Object>(profiles));
         combo.setSelectedItem(profile);
         combo.setEnabled(active);
         combo.setFont(italic ? DefaultFonts.italicDialogFont : DefaultFonts.plainDialogFont);
      }
   }

   /**
    * Visits all eleven type numbers in a fixed order; types without a combo are skipped inside the
    * two-argument select.
    */
   private void select(final InfoProfile[] profiles) {
      select(1, profiles);
      select(2, profiles);
      select(3, profiles);
      select(4, profiles);
      select(5, profiles);
      select(6, profiles);
      select(7, profiles);
      select(8, profiles);
      select(9, profiles);
      select(10, profiles);
      select(0, profiles);
   }

   /**
    * Sends the combo's selected profile id as the user's default for that type. With modeForce
    * false, the manager may refuse with a ConflictException; with true, the call is made in
    * forcing mode.
    */
   private void apply(final Identifier id, final int category,final boolean modeForce) 
   throws RemoteException, AccesException, SQLException ,ConflictException {
      final JComboBox combo = getCombo(category);

      if (null != combo) {
         final InfoProfile profile = (InfoProfile) combo.getSelectedItem();
         ClientUsersManager usersManager = ClientUsersManager.getInstance();
         usersManager.setDefaultProfile(id.getUserId(), category, profile.getId(), modeForce);
      }
   }


   /**
    * Tries a non-forced apply. On a ConflictException, the individual conflicts of its group are
    * appended to the shared list; the other exceptions propagate to the caller.
    */
   private void applyGetConflicts(final Identifier id, final int category, final ArrayList<InfoConflict> conflicts) throws RemoteException, AccesException, SQLException {
      try {
         apply(id, category, false);
      } catch (ConflictException e1) {
         final InfoConflictGroup conflictsGroup = e1.getConflicts();
         
         final InfoConflict[] tmpConflicts = conflictsGroup.getInfoConflicts();

         for (int i = 0; i < tmpConflicts.length; i++) {
            conflicts.add(tmpConflicts[i]);
         }
      }
   }


   /**
    * Works in two passes. The first, non-forced pass runs over all eleven types and gathers every
    * conflict. If any were found, they are shown as one group, and after confirmation a forced
    * pass re-applies all types, including those the first pass already saved.
    */
   private void commit(final Identifier id) throws RemoteException, AccesException, SQLException {
      final ArrayList<InfoConflict> conflicts = new ArrayList<InfoConflict>();

      applyGetConflicts(id, 1, conflicts);
      applyGetConflicts(id, 2, conflicts);
      applyGetConflicts(id, 3, conflicts);
      applyGetConflicts(id, 4, conflicts);
      applyGetConflicts(id, 5, conflicts);
      applyGetConflicts(id, 6, conflicts);
      applyGetConflicts(id, 7, conflicts);
      applyGetConflicts(id, 8, conflicts);
      applyGetConflicts(id, 9, conflicts);
      applyGetConflicts(id, 10, conflicts);
      applyGetConflicts(id, 0, conflicts);

      if (!conflicts.isEmpty()) {
         final InfoConflict[] conflictsArray = new InfoConflict[conflicts.size()];
         conflicts.toArray(conflictsArray);

         // A parent conflict built from fixed arguments heads the group that holds the collected
         // conflicts.
         final InfoConflict conflict = new InfoConflict(118, null, null, null, null, null, null, null, null, null, null, null, -1, -1);
         final InfoConflictGroup conflictsGroup = new InfoConflictGroup(conflict, conflictsArray);

         final boolean confirm = showConflicts(conflictsGroup, true);

         if (confirm) {
            // The forced calls share one try block, so a ConflictException in one of them goes to
            // doError and skips the types after it.
            try {
               apply(id, 1, true);
               apply(id, 2, true);
               apply(id, 3, true);
               apply(id, 4, true);
               apply(id, 5, true);
               apply(id, 6, true);
               apply(id, 7, true);
               apply(id, 8, true);
               apply(id, 9, true);
               apply(id, 10, true);
               apply(id, 0, true);
            } catch (ConflictException e) {
                doError(e);
            }
         }
      }
    }

   /**
    * Reads the combo's selected profile id into a modification for the given field, and resets the
    * font to plain, clearing any italic set by the four-argument select.
    */
   private void addModification(final List<FieldModification> modifications, final int category, final Field field) {
      final JComboBox combo = getCombo(category);

      if (null != combo) {
         final InfoProfile profile = (InfoProfile) combo.getSelectedItem();

         modifications.add(new FieldModification(field, profile.getId()));
         combo.setFont(DefaultFonts.plainDialogFont);
      }
   }

    /**
     * Whatever item the event carries becomes the value restored when a later commit(int[],
     * Object) is declined.
     */
    public void saveLastComboSelection(ItemEvent e){
        lastComboSelection=(InfoProfile) e.getItem();
    }

   /**
    * Updates the users in ids for the one combo passed as source, which must be one of this
    * panel's combos, since its name is parsed as a type number.
    */
   public void commit(final int[] ids, final Object source) throws RemoteException, AdeException, SQLException {
      final List<FieldModification> fieldModifications = new ArrayList<FieldModification>();

      final JComboBox combo = (JComboBox) source;
      final int nameToType = Integer.parseInt(combo.getName());

      // Maps the type to its profile field. A type outside 0 to 10 adds nothing, and the array
      // sent below is then empty.
      switch (nameToType) {
         case 0:
            addModification(fieldModifications, 0, Field.PROFILE_CONFIG);
            break;
         case 1:
            addModification(fieldModifications, 1, Field.PROFILE_CATEGORY1);
            break;
         case 2:
            addModification(fieldModifications, 2, Field.PROFILE_CATEGORY2);
            break;
         case 3:
            addModification(fieldModifications, 3, Field.PROFILE_CATEGORY3);
            break;
         case 4:
            addModification(fieldModifications, 4, Field.PROFILE_CATEGORY4);
            break;
            case 5:
              addModification(fieldModifications, 5, Field.PROFILE_CATEGORY5);
              break;
            case 6:
              addModification(fieldModifications, 6, Field.PROFILE_CATEGORY6);
              break;
            case 7:
              addModification(fieldModifications, 7, Field.PROFILE_CATEGORY7);
              break;
            case 8:
              addModification(fieldModifications, 8, Field.PROFILE_CATEGORY8);
              break; 
         case 9:
            addModification(fieldModifications, 9, Field.PROFILE_ACTIVITIES);
            break;
         case 10:
            addModification(fieldModifications, 10, Field.PROFILE_LINKS);
            break;
      }
      
      FieldModification[] modificationsArray = new FieldModification[fieldModifications.size()];
      fieldModifications.toArray(modificationsArray);

       // The first attempt is not forced. On conflicts the user is asked: confirming retries in
       // forcing mode, and declining puts the combo back to lastComboSelection.
       try {
           ClientUsersManager.getInstance().updateUsers(ids, modificationsArray, false);
        }
      catch (ConflictException e) {
         final boolean confirm = showConflicts(e.getConflicts(), true);

         if (confirm) {
            try {
               ClientUsersManager.getInstance().updateUsers(ids, modificationsArray, true);
            } catch (ConflictException confictProfile) {
               doError(confictProfile);
            }
         }
          else {
              // Setting the item programmatically makes the combo notify its listeners again,
              // including any added through addItemListener.
              combo.setSelectedItem(lastComboSelection);
          }
      }
   }

   /**
    * The default profiles come back indexed by type number, and the two-argument select depends on
    * that indexing. The defaults are saved only if the dialog returns true.
    */
   public void edit(final Identifier id) throws RemoteException, AccesException, SQLException {
      final InfoProfile[] profiles = getProxy().getDefaultProfiles();
      select(profiles);

      if (showFixedDialog(getClient(), get("window.Rights"))) {
         commit(id);
      }
   }

   //affiche les droits associes a chaque categorie
   public void select(final SelectionUsers selUtil, final boolean active) {
      // Re-fetches the profile list so that each combo's rebuilt model shows the server's current
      // profiles.
      profiles = getAllProfiles();

      select(1, selUtil.getProfileCategory1(), selUtil.isProfileCategory1Italic(), active);
      select(2, selUtil.getProfileCategory2(), selUtil.isProfileCategory2Italic(), active);
      select(3, selUtil.getProfileCategory3(), selUtil.isProfileCategory3Italic(), active);
      select(4, selUtil.getProfileCategory4(), selUtil.isProfileCategory4Italic(), active);
      select(5, selUtil.getProfileCategory5(), selUtil.isProfileCategory5Italic(), active);
      select(6, selUtil.getProfileCategory6(), selUtil.isProfileCategory6Italic(), active);
      select(7, selUtil.getProfileCategory7(), selUtil.isProfileCategory7Italic(), active);
      select(8, selUtil.getProfileCategory8(), selUtil.isProfileCategory8Italic(), active);
      select(9, selUtil.getProfileActivities(), selUtil.isProfileActivitiesItalic(), active);
      select(10, selUtil.getProfileLinks(), selUtil.isProfileLinksItalic(), active);
      select(0, selUtil.getProfileConfig(), selUtil.isProfileConfigItalic(), active);

   }

   /**
    * Attaches the listener to each combo in the table; since all combos are created in the
    * constructor, every displayed combo receives it.
    */
   public void addItemListener(final ItemListener l) {
      for (Iterator it = combos.iterator(); it.hasNext();) {
         final JComboBox combo = (JComboBox) it.next();

         combo.addItemListener(l);
      }
   }
}
