/*
 * Displays and edits the set memberships of the resources selected in the owning PanelResource.
 * One table lists the selection's sets, an optional second table lists all its sets, and a
 * checkbox holds the schedule-members flag. The tab profile decides at build time which of the two
 * sections exist and whether each is enabled, and that flag is kept in enableStates. The owner
 * calls select to load a new selection; this fills both table models and recomputes the
 * create/delete buttons and the checkbox, while editMode is held true so the listeners ignore the
 * events it raises. Adding, removing and committing memberships each run the remote list call
 * inside a TransactionManager transaction, fire a trigger and then refresh the owner's controls.
 */
package com.zalmelin.panels;

import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.CategoriesManager;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.fields.BooleanField;
import com.zalmelin.gui.popup.MyPopup;
import com.zalmelin.gui.popup.PopupSelection;
import com.zalmelin.list.DoubleClickListener;
import com.zalmelin.list.MyTable;
import com.zalmelin.log.Category;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.proxy.ListEntity;
import com.zalmelin.proxy.ListEntityInfo;
import com.zalmelin.proxy.ListLockable;
import com.zalmelin.struct.Action;
import com.zalmelin.struct.CategoryProfileManager;
import com.zalmelin.struct.Entity;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.PanelProfile;
import com.zalmelin.struct.TabProfile;
import com.zalmelin.struct.selection.SelectionEntities;
import com.zalmelin.struct.selection.SelectionEntitiesSet;
import com.zalmelin.triggers.TriggerAction;
import com.zalmelin.widgets.ButtonFixed;
import com.zalmelin.widgets.Context;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel intervenants.
 */

public final class PanelResourceSetMembers extends PanelCommon implements ActionListener, ListSelectionListener, KeyListener, DoubleClickListener, ItemListener {

    // //////////////////////////////////////////////////////////////////////
    // Serialization
    // //////////////////////////////////////////////////////////////////////

    private static final long          serialVersionUID = 520L;

    // //////////////////////////////////////////////////////////////////////
    // Attributes
    // //////////////////////////////////////////////////////////////////////

    private static final Category      LOG              = Category.getInstance("com.zalmelin.panels.PanelResourceSet");
    private final PanelResource        panelResource;
    /**
     * Current selection handed in by select. It is read without a null check by updateButtons and
     * the add/remove paths, so select must have run before any of them.
     */
    private ListEntityInfo             selection;
    /**
     * Membership details of the current selection. It may be null; the buttons, popups and
     * checkbox update then treat the selection as having no edit access.
     */
    private SelectionEntities          infoSelection;
    /**
     * Rows of the set table, in the order passed to the model. getSelectedMemberIds indexes this
     * array directly by selected row number.
     */
    private SelectionEntitiesSet[]     sets;
    /**
     * Rows of the all-set table, taken from infoSelection.getAllSets in select.
     */
    private SelectionEntitiesSet[]     allSets;
    /**
     * Starts true so that listener callbacks fired before the first select are ignored. select
     * sets it to true while it rebuilds the tables and checkbox, and sets it back to false in its
     * finally block.
     */
    private boolean                    editMode         = true;
    /**
     * Maps each built section panel to the String "true" or "false". Readers use Boolean.valueOf,
     * so a section that was never built (null key, no entry) reads as disabled.
     */
    private final Map                  enableStates;

    // Components (do not put as session field)

    /** The set panel. */
    private JPanel                     panelSet;

    /** The all set panel. */
    private JPanel                     panelAllSet;

    /** The set table. */
    private MyTable                    setTable;

    /** The button create. */
    private JButton                    buttonCreate;

    /** The button remove. */
    private JButton                    buttonDelete;

    /** The check schedule. */
    private JCheckBox                  checkSchedule;

    /** The table all set. */
    private MyTable                    allSetTable;

    // //////////////////////////////////////////////////////////////////////
    // Constructor
    // //////////////////////////////////////////////////////////////////////

    /**
     * Constructeur.
     * 
     * @param panel
     *        une {@link PanelResource}
     * 
     */
    public PanelResourceSetMembers(PanelResource panel) {
        super();
        // The map must exist before initialize runs, because getSubPanels writes the section
        // states into it.
        enableStates = new HashMap();
        panelResource = panel;
        initialize();
    }

    // //////////////////////////////////////////////////////////////////////
    // Accessors
    // //////////////////////////////////////////////////////////////////////

    /**
     * Retourne la selection.
     * 
     * @return la {@link ListEntityInfo}
     * 
     */
    private ListEntityInfo getSelection() {
        return selection;
    }

    // //////////////////////////////////////////////////////////////////////
    // Event
    // //////////////////////////////////////////////////////////////////////

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            showWaitCursor();
            String cmd = e.getActionCommand();

            // Dispatches on the action command. The create and remove commands are the ones set on
            // the two buttons, and any unknown command does nothing. The cursor is restored in
            // every case, even when the handler throws.
            if ("ACTION_REMOVE_SETMEMBER" == cmd)
                removeSet();
            else if ("ACTION_CREATE_SETMEMBER" == cmd)
                addSet();
            else if ("ACTION_SHOW_RESOURCE_SET" == cmd)
                showMembers();
            else if ("ACTION_SHOW_RESOURCE_ALLSET" == cmd)
                showAllMembers();

        } catch (Throwable ex) {
            handleException(ex);
        } finally {
            showDefaultCursor();
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Selection events raised by select's own clearSelection and model update are skipped
        // here; select calls updateButtons itself once the data is in place.
        if (editMode)
            return;
        try {
            showWaitCursor();
            updateButtons();
        } catch (Throwable ex) {
            handleException(ex);
        } finally {
            showDefaultCursor();
        }
    }

    /**
     * Returns the ids of the selected member.
     * 
     * @return the ids
     */
    private int[] getSelectedMemberIds() {
        // Returns an empty array when nothing is selected, so callers can test the length alone.
        // Each row number is used as an index into sets, so the table rows and the sets array must
        // stay in the same order.
        int[] selRows = getTableSet().getSelectedRows();
        // associer les OID selectionnes aux lignes selectionnees
        if (null == selRows || 0 == selRows.length)
            return new int[0];
        int[] ids = new int[selRows.length];
        for (int i = 0; i < selRows.length; i++)
            ids[i] = sets[selRows[i]].getId();
        return ids;
    }

    /**
     * Supprimer des participants de l'arbre.
     * 
     * @throws RemoteException
     */
    private void removeSet() throws RemoteException {
        // Pending edits are written to the database before the removal. The enabled check below
        // also protects the keyboard path, which reaches this method without going through the
        // button.
        getPanelResource().updateDb();

        // suppression interdite
        if (!getButtonDelete().isEnabled())
            return;

        // Entites selectionnees pour la suppression
        int[] selSetIds = getSelectedMemberIds();
        if (0 == selSetIds.length)
            return;

        String title = get("MsgDeleting");
        String message = get("MsgSureRemoveSetMember");
        ClientProperties properties = ClientProperties.getInstance();
        // The dialog is shown only when the CONFIRM_REMOVE_SET client property is true. When it is
        // false, the short-circuit makes bConfirm true without asking.
        boolean bConfirm = !properties.getBoolean(ClientProperty.CONFIRM_REMOVE_SET) || getPanelResource().ask(3, message, title);
        if (bConfirm) {
            // supprimer les participants selectionnes
            ListEntity list = getSelection().getList();
            // The removal runs inside a transaction on the selection's list. On any failure the
            // transaction is cancelled and the error is reported. The owner's controls are
            // refreshed afterwards whether or not the removal succeeded.
            TransactionManager.getInstance().beginTransaction(list);
            try {
                list.removeSetMembers(selSetIds);
                TransactionManager.getInstance().endTransaction();
                TriggerAction.triggerAction(getProxy(), (byte) 10, true, list);
            } catch (Throwable t) {
                TransactionManager.getInstance().cancelTransaction();
                doError(t);
            }
            // mettre a jour le bandeau de l'arbre
            getPanelResource().updateControls();
        }
    }

    /**
     * Ajouter des participants a l'arbre.
     * 
     * @throws RemoteException
     */
    private void addSet() throws RemoteException {
        // Nothing can be added to an empty selection, and in that case the database update is also
        // skipped.
        if ((null == selection) || (0 == selection.size()))
            return;

        getPanelResource().updateDb();

        // Construction du dialogue
        int filter = CategoriesManager.getInstance().getAllCategories() & CategoriesManager.getInstance().getAllCategoriesMemberAvailable();
        PanelAddParticipants dialogAddSet = new PanelAddParticipants(null, null, 8, filter, false);
        dialogAddSet.setTreeFilter(Action.ENTITY_ADDSETMEMBERSHIP);
        // Reopens the tree the way it was left under the "SELECTION_ADD_SETMEMBERS" key; the new
        // choice is saved back under the same key after OK.
        dialogAddSet.expandPreviousChoice(-1, "SELECTION_ADD_SETMEMBERS");
        // Visualiser le dialogue
        if (dialogAddSet.showDialog(this, false, true, get("window.AddIntervenant"), get("MsgOk"), get("MsgCancel"))) {
            // Only a dialog closed with OK gets here. An empty choice still produces a zero-length
            // id array, which is passed on to addSetMembers.
            List entities = dialogAddSet.getModel().getSelection();

            dialogAddSet.saveExpandChoice(entities, "SELECTION_ADD_SETMEMBERS");

            // Tableau des OID selectionnes
            int[] setIds = new int[entities.size()];
            for (int i = 0; i < setIds.length; i++) {
                Entity entity = (Entity) entities.get(i);
                setIds[i] = entity.getId();
            }

            // Unlike removal, this begins the transaction on the lockable view of the selection
            // and fires the trigger on it as well. The add itself still goes through getList().
            ListLockable listLock = getSelection().getListLockable();
            TransactionManager.getInstance().beginTransaction(listLock);
            try {
                getSelection().getList().addSetMembers(getId(), setIds);
                TransactionManager.getInstance().endTransaction();
                TriggerAction.triggerAction(getProxy(), (byte) 10, true, listLock);
            } catch (Throwable t) {
                TransactionManager.getInstance().cancelTransaction();
                doError(t);
            }
            // mettre a jour le bandeau de l'arbre
            getPanelResource().updateControls();
        }
    }

    /**
     * Update boutton et arbre set.
     * 
     * @throws RemoteException
     */
    private void updateButtons() throws RemoteException {
        // Create and delete both start disabled without edit access, and they stay disabled when
        // infoSelection reports a group.
        boolean buttonsEnabled = null != infoSelection && infoSelection.isEditAccess();

        // si groupe du set selectionne
        if (null != infoSelection && infoSelection.isThereAGroup())
            buttonsEnabled = false;

        // si objet selectionne dans l'arbre
        boolean oneRowSelectedOrMore = 0 != getTableSet().getSelectedRowCount();

        // This is the section-level enable flag stored by getSubPanels. A missing set panel reads
        // as false.
        boolean enableState = Boolean.valueOf((String) enableStates.get(getPanelSet())).booleanValue();

        // mise en place du controle de nombre de membres maximum
        boolean maxAllowed = true;

        // associer OID selectionnes des resources
        HashMap nbMember = new HashMap();
        // Counts the sets of each selected resource through one remote getSelectionEntities call
        // per oid, keyed by that oid. This costs one round trip per selected resource.
        if (null != selection.getList()) {
            int[] iSelectedIds = selection.getList().getOids();
            for (int iId : iSelectedIds) {
                // Pour chaque resource construire le selection entities
                // correspondant
                int[] iIds = new int[] { iId };
                SelectionEntities entities = getProxy().getSelectionEntities(iIds, false, false, false, false, true, false);
                SelectionEntitiesSet[] setsSelection = entities.getAllSets();
                nbMember.put(new Integer(iId), new Integer(setsSelection.length));
            }
        }

        // Met nbSetAdded a true si le nombre limite est atteint pour au moins
        // une resource selectionnee.
        boolean nbSetAdded = false;
        // Only the sets of the current selection are checked against the per-type limit. A limit
        // of -1 means unlimited. For example, with a limit of 3, a resource that already has 3
        // sets makes nbSetAdded true. Each selected entity's type must have an entry in the limit
        // map, and each entity's oid must appear in the list's oids counted above.
        if (null != CategoriesManager.getInstance().getMaxMembersLimitMap() && null != selection.getList()) {
            for (Entity entity : selection.getObjects()) {
                int id = entity.getOid();
                int currentType = entity.getEntityType();
                int maxAutorisedNumber = CategoriesManager.getInstance().getMaxMembersLimitMap().get(currentType).intValue();
                // maxAllowed stays true only if every selected entity type allows multiple
                // selection.
                maxAllowed = maxAllowed & CategoriesManager.getInstance().isMultipleSelectionAllowed(entity.getEntityType());
                if (maxAutorisedNumber != -1) {
                    int nbSet = ((Integer) nbMember.get(new Integer(id))).intValue();
                    if (nbSet >= maxAutorisedNumber)
                        nbSetAdded = true;
                }
            }
        }

        // When any type forbids multiple selection, the buttons stay enabled only for a selection
        // of at most one entity.
        if (!maxAllowed)
            enableState = enableState && selection.size() <= 1;

        // si limite est atteinte desactivation de bouton de creation.
        if (nbSetAdded) {
            // Reaching the limit disables create on its own terms. Delete still depends only on
            // edit rights, a selected row and the section flag.
            enable(getButtonCreate(), false);
        } else {
            enable(getButtonCreate(), buttonsEnabled && enableState);
        }
        // activation de bouton de suppression
        enable(getButtonDelete(), buttonsEnabled && oneRowSelectedOrMore && enableState);

    }

    // //////////////////////////////////////////////////////////////////////
    // Constructor for sub components
    // //////////////////////////////////////////////////////////////////////

    /**
     * Retourne le panel de boutons de l'arbre set.
     * 
     * @param label
     *        le nom donne au panel
     * @return la {@link JPanel}
     */
    private JPanel getPanelButtons(String label) {
        JPanel toolbar = new JPanel();
        // The label sits above the schedule checkbox on the left, the glue pushes the two buttons
        // to the right edge, and a 10-pixel strut separates them.
        toolbar.setLayout(new BoxLayout(toolbar, BoxLayout.X_AXIS));

        JPanel panelLabel = new JPanel(new BorderLayout());
        panelLabel.add(getLabel(label), BorderLayout.NORTH);
        panelLabel.add(getCheckSchedule(), BorderLayout.CENTER);
        toolbar.add(panelLabel);
        toolbar.add(Box.createHorizontalGlue());
        toolbar.add(getButtonCreate());
        toolbar.add(Box.createHorizontalStrut(10));
        toolbar.add(getButtonDelete());
        return toolbar;
    }

    private JCheckBox getCheckSchedule() {
        // Created lazily, so makeConnections and select can use it even when no set section was
        // built.
        if (null == checkSchedule)
            checkSchedule = new JCheckBox(get("CheckMembersSchedules"));
        return checkSchedule;
    }

    /**
     * Retourne la boutton creation de l'arbre set.
     * 
     * @return la {@link JButton}
     */
    private JButton getButtonCreate() {
        // Created lazily. The action command set here is the one actionPerformed matches to
        // addSet.
        if (null == buttonCreate) {
            buttonCreate = new ButtonFixed();
            buttonCreate.setActionCommand("ACTION_CREATE_SETMEMBER");
            setIcon(buttonCreate, "add.gif");
            setTip(buttonCreate, "AddSetMembers");
        }
        return buttonCreate;
    }

    /**
     * Retourne la boutton suppression de l'arbre set.
     * 
     * @return la {@link JButton}
     */
    private JButton getButtonDelete() {
        // Created lazily. The action command set here is the one actionPerformed matches to
        // removeSet.
        if (null == buttonDelete) {
            buttonDelete = new ButtonFixed();
            buttonDelete.setActionCommand("ACTION_REMOVE_SETMEMBER");
            setIcon(buttonDelete, "remove.gif");
            setTip(buttonDelete, "RemoveSetMembers");
        }
        return buttonDelete;
    }
    
    /**
     * Writes one membership change through updateSetMembers(setOid, objOid) in its own
     * transaction. It follows the same pattern as add and remove: cancel and report on failure,
     * then refresh the owner's controls in either case. The outer catch reports failures that
     * happen before the transaction begins, such as reading the selection.
     */
    public void commitSet(int objOid, int setOid) {
    	try{
            ListEntity list = getSelection().getList();
            TransactionManager.getInstance().beginTransaction(list);
            try {
            getSelection().getList().updateSetMembers(setOid, objOid);
            TransactionManager.getInstance().endTransaction();
            TriggerAction.triggerAction(getProxy(), (byte) 10, true, list);
	        } catch (Throwable t) {
	            TransactionManager.getInstance().cancelTransaction();
	            doError(t);
	        }
	        // mettre a jour le bandeau de l'arbre
	        getPanelResource().updateControls();
    	} catch (Throwable e){
    		handleException(e);
    	}
    }
    /**
     * Retourne le label pour l'arbre set.
     * 
     * @param label 
     * 
     * @return la {@link JLabel}
     */
    private JLabel getLabel(String label) {
        JLabel toolbar = new JLabel();
        // Top alignment keeps the label level with the checkbox and buttons in the horizontal
        // BoxLayout.
        toolbar.setAlignmentY(0f);
        toolbar.setText(label);
        return toolbar;
    }

    /**
     * Construit le panel set.
     * 
     * @param title
     *        le nom donne au panel
     */
    private void buildPanelSet(String title) {
        // A new panel is created on each call, so rebuilding through updateSubPanels replaces the
        // earlier panel object. The lazily created table and its scroll pane are reused.
        panelSet = new JPanel();
        panelSet.setLayout(new BorderLayout(5, 5));
        panelSet.setBorder(GuiUtil.getNewBorder());
        panelSet.setPreferredSize(new Dimension(180, 130));
        // The height is capped at 130 pixels while the width may grow freely.
        panelSet.setMaximumSize(new Dimension(Integer.MAX_VALUE, 130));
        panelSet.add(getPanelButtons(title), BorderLayout.NORTH);
        panelSet.add(getTableSet().getScroll(), BorderLayout.CENTER);
    }

    /**
     * Retourne l'arbre set.
     * 
     * @return JPanel
     */
    private JPanel getPanelSet() {
        return panelSet;
    }

    /**
     * Construit le panel allset.
     * 
     * @param title
     *        le nom donne au panel
     */
    private void buildPanelAllSet(String title) {
        // Same layout as the set panel, but with only a title label and no buttons or checkbox.
        panelAllSet = new JPanel();
        panelAllSet.setLayout(new BorderLayout(5, 5));
        panelAllSet.setBorder(GuiUtil.getNewBorder());
        panelAllSet.setPreferredSize(new Dimension(180, 130));
        panelAllSet.setMaximumSize(new Dimension(Integer.MAX_VALUE, 130));
        panelAllSet.add(getLabel(title), BorderLayout.NORTH);
        panelAllSet.add(getTableAllSet().getScroll(), BorderLayout.CENTER);
    }

    /**
     * Retourne le panel arbre de showAllMembers.
     * 
     * @return JPanel
     */
    private JPanel getPanelAllSet() {
        return panelAllSet;
    }

    /**
     * Retourne le panel resource.
     * 
     * @return PanelResource
     */
    private PanelResource getPanelResource() {
        return panelResource;
    }

    /**
     * Retourne l'arbre des participants.
     * 
     * @return MyTable
     */
    private MyTable getTableSet() {
        if (null == setTable) {
            // Column 1 is capped at 100 pixels, so the model must expose at least two columns.
            // Double-clicks are routed to doubleClick, which does nothing.
            ModelSetMember setModel = new ModelSetMember(this, "column.Name");
            setTable = new MyTable(setModel);
            // largeur des colonnes type.
            setTable.getColumnModel().getColumn(1).setMaxWidth(100);
            setTable.getColumnModel().getColumn(1).setPreferredWidth(100);
            setTable.enableColumnSorter();
            // ajout du double-click
            setTable.enableDoubleClick(this);
        }
        return setTable;
    }

    /**
     * Retourne l'arbre de tous les sets.
     * 
     * @return MyTable
     */
    private MyTable getTableAllSet() {
        if (null == allSetTable) {
            // Configured the same way as the set table, with its own model over allSets.
            ModelAllSetMembers allModel = new ModelAllSetMembers(this, "column.Name");
            allSetTable = new MyTable(allModel);
            // largeur des colonnes type.
            allSetTable.getColumnModel().getColumn(1).setMaxWidth(100);
            allSetTable.getColumnModel().getColumn(1).setPreferredWidth(100);
            allSetTable.enableColumnSorter();
            // ajout du double-click
            allSetTable.enableDoubleClick(this);
        }
        return allSetTable;
    }

    /**
     * Retourne le modele de l'arbre set.
     * 
     * @return ModelSetMember
     */
    private ModelSetMember getSetModel() {
        // The cast relies on getTableSet having built the table with a ModelSetMember.
        return (ModelSetMember) getTableSet().getModel();
    }

    /**
     * Retourne le modele de l'arbre allset.
     * 
     * @return ModelAllSetMembers
     */
    private ModelAllSetMembers getAllSetModel() {
        return (ModelAllSetMembers) getTableAllSet().getModel();
    }

    /**
     * Retourne un split des sous panels.
     * 
     * @return JSplitPane
     */
    private JSplitPane getSplit() {
        // Builds a new vertical split of the two panels with an even weight. It is only called
        // when both sections exist.
        return GuiUtil.getNewVerticalSplit(getPanelSet(), getPanelAllSet(), "PanelResourceSetMembers", -1, 0.5);
    }

    // //////////////////////////////////////////////////////////////////////
    // Initialization
    // //////////////////////////////////////////////////////////////////////

    /**
     * Initialise l'interface graphique.
     */
    private void initialize() {
        try {
            // Charger la configuration du panel
            LOG.debug("Retrieve the entities members panel configuration...");
            // Loads the profile, lays out the sections, and only then wires the listeners. Any
            // exception is reported, and the panel is left with whatever was added before the
            // failure.
            TabProfile tab = getTabProfile();
            LOG.debug("Loading the entities members panel...");
            setLayout(new BorderLayout(10, 10));
            getSubPanels(tab);
            makeConnections();
            LOG.debug("Completed.");
        } catch (Exception t) {
            handleException(t);
        }
    }

    /**
     * Initialise les panels.
     * 
     * @param tab
     *        une {@link TabProfile}
     * 
     */
    private void getSubPanels(TabProfile tab) {
        boolean hasSet = false;
        boolean hasAllSet = false;
        // A section is enabled only when both the whole tab and the section itself are enabled for
        // this id and project. Invisible sections are not built at all.
        boolean enable = tab.isEnable(getId(), getPanelResource().getProject());
        for (Iterator iter = tab.iterPanels(); iter.hasNext();) {
            PanelProfile section = (PanelProfile) iter.next();
            if (section.isVisible(getId(), getPanelResource().getProject())) {
                // Recuperer les droits
                boolean enableSection = enable && section.isEnable(getId(), getPanelResource().getProject());
                String title = section.getLabel();
                // A label starting with "$" is treated as a key into the Context, looked up
                // without the "$". For example, "$Title" looks up "Title". Any other label is
                // shown as written.
                if (title.startsWith("$"))
                    title = Context.getContext().get(title.substring(1));

                if ("SET".equalsIgnoreCase(section.getId())) {
                    buildPanelSet(title);
                    getPanelSet().setEnabled(enableSection);
                    enableStates.put(getPanelSet(), String.valueOf(enableSection));
                    hasSet = true;
                } else if ("ALLSET".equalsIgnoreCase(section.getId())) {
                    buildPanelAllSet(title);
                    getPanelAllSet().setEnabled(enableSection);
                    enableStates.put(getPanelAllSet(), String.valueOf(enableSection));
                    hasAllSet = true;
                }

            }

        }
        // Both sections give a split pane, a single section fills the centre on its own, and with
        // neither, nothing is added.
        if (hasSet && hasAllSet) {
            add(getSplit(), BorderLayout.CENTER);
        } else if (hasSet) {
            add(getPanelSet(), BorderLayout.CENTER);
        } else if (hasAllSet) {
            add(getPanelAllSet(), BorderLayout.CENTER);
        }
    }

    /**
     * Initialisation.
     */
    private void makeConnections() {
        getButtonCreate().addActionListener(this);
        getButtonDelete().addActionListener(this);

        // Only the set table drives button updates, and only the checkbox is watched for item
        // changes. The all-set table has no selection listener.
        getTableSet().getSelectionModel().addListSelectionListener(this);
        getCheckSchedule().addItemListener(this);
    }

    /**
     * Valide la selection et affiche ses sets.
     * 
     * @param selection
     *        entites selectionnees
     * @param infoSel
     *        infoSelection
     * @throws RemoteException
     *         the remote exception
     */
    public void select(ListEntityInfo selection, SelectionEntities infoSel) throws RemoteException {
        // The whole body runs with editMode true, so the selection and item events it causes are
        // not acted on.
        editMode = true;
        try {
            this.selection = selection;
            this.infoSelection = infoSel;
            // With a null infoSelection, both tables are given null data and editing is off.
            sets = (null != infoSelection) ? infoSelection.getSets() : null;
            allSets = (null != infoSelection) ? infoSelection.getAllSets() : null;
            boolean bEdit = (null != infoSelection) ? infoSelection.isEditAccess() : false;

            // The old row selection is cleared before the model gets new data, so selected indices
            // cannot point into the new sets array.
            getTableSet().clearSelection();
            getSetModel().setEditable(bEdit);
            // Read-only tables get a light grey background (235, 235, 235).
            getTableSet().setBackground(bEdit ? Color.white : new Color(235, 235, 235));

            // afficher l'arbre des sets
            getSetModel().update(sets);
            getTableSet().refresh();
            boolean enableState = Boolean.valueOf((String) enableStates.get(getPanelSet())).booleanValue();
            getTableSet().setEnabled(enableState);
            // Cells are editable only when the user has edit access and the set section is
            // enabled.
            getSetModel().setEditable(bEdit && enableState);

            // mettre a jour l'etat des boutons
            updateButtons();

            getAllSetModel().update(allSets);
            getTableAllSet().refresh();
            boolean enableAllState = Boolean.valueOf((String) enableStates.get(getPanelAllSet())).booleanValue();
            getTableAllSet().setEnabled(enableAllState);
            // The all-set model's editable flag follows only the section flag, not the edit
            // access.
            getAllSetModel().setEditable(enableAllState);

            if (null != infoSelection) {
                boolean scheduleSet = false;
                // mettre a jour l'etat de la checkbox membersschedule
                List entitiesSel = this.selection.getSelection();
                for (Iterator it = entitiesSel.iterator(); it.hasNext();) {
                    Entity entity = (Entity) it.next();
                    String ressources = entity.getField(getId(), Field.TYPE_RESOURCE).toString();
                    int id = entity.getEntityType();
                    List listOfPermissibleRessources = CategoriesManager.getInstance().getCheckConstraints(id);
                    if (!ressources.equals("") && null != listOfPermissibleRessources) {
                        String[] tabStringType = ressources.split("&");
                        for (int cpt = 0; cpt < tabStringType.length; cpt++) {
                            // chaque type doit figurer dans
                            // listOfPermissibleRessources pour que la coche
                            // soit active.
                            if (listOfPermissibleRessources.contains(tabStringType[cpt])) {
                                scheduleSet = true;
                            } else {
                                scheduleSet = false;
                                break;
                            }
                        }
                        if (!scheduleSet)
                            break;
                    } else {
                        scheduleSet = true;
                    }
                }
                getCheckSchedule().setEnabled(scheduleSet);
                // Sets the checkbox value, and whether it is shown italic, from infoSelection.
                updateField(getCheckSchedule(), infoSelection.isScheduleMembersItalic(), infoSelection.isScheduleMembers());
            }
        } finally {
            editMode = false;
        }

    }

    /**
     * Permet de annuler l'edition en cours.
     * 
     * @param cancel
     *        the cancel
     */
    public void stopCellEditing(boolean cancel) {
        // Does nothing when no cell is being edited. Otherwise, cancel discards the edited value
        // and the other choice commits it.
        CellEditor cellEditor = getTableSet().getCellEditor();
        if (null != cellEditor) {
            if (cancel)
                cellEditor.cancelCellEditing();
            else
                cellEditor.stopCellEditing();
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (getTableSet() == e.getSource()) {
            // Key code 127 is KeyEvent.VK_DELETE. Pressing Delete in the set table takes the same
            // checked path as the delete button.
            if (127 == e.getKeyCode()) {
                try {
                    showWaitCursor();
                    removeSet();
                } catch (Exception ex) {
                    handleException(ex);
                } finally {
                    showDefaultCursor();
                }
            }
        }
    }

    @Override
    public void select(Object entity, int state) throws RemoteException {
    }

    @Override
    protected void activate(boolean active) throws RemoteException {
    }

    @Override
    public void fullUpdate() {
    }

    // chargement de la configuration du panel
    private TabProfile getTabProfile() {
        // A new CategoryProfileManager is made on each call. The profile is looked up under
        // "TAB_SETMEMBERS" for the owner's categories.
        CategoryProfileManager cpm = new CategoryProfileManager();
        return cpm.getTabProfile(getPanelResource().getCategoryIds(), "TAB_SETMEMBERS");
    }

    // mets a jour les differents panels en fonction des droits
    public void updateSubPanels() {
        // enlever tous les panels
        try {
            // Removes all components and rebuilds the sections from a freshly loaded profile. The
            // lazily created tables, buttons and listeners are reused, so they are not registered
            // twice. New panel keys are added to enableStates.
            removeAll();
            TabProfile tab = getTabProfile();
            getSubPanels(tab);
        } catch (Exception t) {
            handleException(t);
        }
    }

    @Override
    public void popupActivated(JComponent source, Point p) {

        // Non-table sources are ignored, and any table other than the set table gets the all-set
        // menu.
        if (!(source instanceof JTable))
            return;
        try {
            if (source == getTableSet())
                popupTreeSetMember(p);
            else
                popupTreeAllSetMember(p);
        } catch (Exception t) {
            handleException(t);
        }
    }

    /**
     * Menu type a la position donnee par le curseur de la souris.
     * 
     * @param p
     *        position du menu
     */
    private void popupTreeSetMember(Point p) {
        // No menu is shown until select has supplied membership details.
        if (null == infoSelection)
            return;
        PopupSelection psel = new PopupSelection(getProject(), getId(), getSelection());
        MyPopup popup = new MyPopup(this, this);
        // Menu items come from the "PopupSetMember" definition, evaluated against the current
        // project, id and selection.
        popup.parse("PopupSetMember", psel);
        popup.show(getTableSet(), p.x, p.y);
    }

    /**
     * Menu type a la position donnee par le curseur de la souris.
     * 
     * @param p
     *        position du menu
     */
    private void popupTreeAllSetMember(Point p) {
        if (null == infoSelection)
            return;
        PopupSelection psel = new PopupSelection(getProject(), getId(), getSelection());
        MyPopup popup = new MyPopup(this, this);
        // Built the same way as the set-table menu, but from the "PopupAllSetMember" definition
        // and shown over the all-set table.
        popup.parse("PopupAllSetMember", psel);
        popup.show(getTableAllSet(), p.x, p.y);
    }

    // /////////////////////////////////////////////////////////////////////
    // Show
    // /////////////////////////////////////////////////////////////////////

    /**
     * visualiser des membres du participant.
     */
    private void showMembers() {
        try {
            // The model maps the selected row numbers to set oids. Those entities are fetched
            // remotely and opened in a "PANEL_RESOURCES" window. Remote failures are reported and
            // no window opens.
            int[] nodes = getSetModel().getSelectionSetOids(getTableSet().getSelectedRows());
            showWindow("PANEL_RESOURCES", getProxy().getEntities(nodes));
        } catch (RemoteException t) {
            doError(t);
        }
    }

    /**
     * visualiser des membres de l'entite.
     */
    private void showAllMembers() {
        try {
            // Same as showMembers, but reads the selected rows of the all-set table.
            int[] nodes = getAllSetModel().getSelectionSetOids(getTableAllSet().getSelectedRows());
            showWindow("PANEL_RESOURCES", getProxy().getEntities(nodes));
        } catch (RemoteException t) {
            doError(t);
        }
    }

    @Override
    public void doubleClick(JComponent source) {
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // A change caused by select's updateField is not saved. Only a user toggle is written at
        // once through the owner as the SCHEDULE_SETMEMBERS field.
        if (editMode)
            return;
        try {
            showWaitCursor();
            Object source = e.getSource();
            if (getCheckSchedule() == source)
                getPanelResource().updateImmediately(Field.SCHEDULE_SETMEMBERS, BooleanField.get(getCheckSchedule().isSelected()));

        } catch (Exception t) {
            handleException(t);
        } finally {
            showDefaultCursor();
        }
    }

    public boolean getScheduleMembers() {
        // Returns the checkbox's current state, which may hold a value not yet saved.
        return getCheckSchedule().isSelected();
    }
}
