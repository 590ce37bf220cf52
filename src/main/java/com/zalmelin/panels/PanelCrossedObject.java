package com.zalmelin.panels;

import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.CategoriesManager;
import com.zalmelin.clientmanager.FieldsManager;
import com.zalmelin.errors.AccesException;
import com.zalmelin.errors.AdeException;
import com.zalmelin.errors.EntityGroupError;
import com.zalmelin.gui.popup.MyPopup;
import com.zalmelin.info.InfoCrossedObject;
import com.zalmelin.list.DoubleClickListener;
import com.zalmelin.list.ModelColumns;
import com.zalmelin.list.MyTable;
import com.zalmelin.log.Category;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.proxy.ListEntity;
import com.zalmelin.struct.Action;
import com.zalmelin.struct.Field;
import com.zalmelin.widgets.ButtonFixed;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 
 * PanelCrossedObject description a panel to display relationships between objects. Example :<br> - roles and attributes
 * 
 * 
 */
public abstract class PanelCrossedObject extends PanelCommon implements DoubleClickListener, ListSelectionListener, KeyListener {
    private static final Category LOG = Category.getInstance("com.zalmelin.panels.PanelCrossedObject");
    private MyTable crossTable;
    private JButton buttonExpert;
    private JButton buttonAdd;
    private JButton buttonDel;
    private PanelResource panelResource;
    private boolean canEdit;

    /**
     * PanelCrossedObject constructor.
     * @param pr
     */
    public PanelCrossedObject(PanelResource pr) {
        panelResource = pr;
        // canEdit stays false until fullUpdate reads the edit access right. It only affects the
        // add button.
        canEdit = false; // on désactive;
        // initialize and the lazy getters call abstract methods such as createModel, getPanelLabel
        // and getColumnsProperty from this constructor. This runs before subclass field
        // initializers, so those implementations must not depend on subclass instance fields.
        initialize();
        makeConnections();
    }

    /**
     * Description : update table model
     */
    public final void fullUpdate() {
        try {
            InfoCrossedObject[] infos = null;
            // Clearing first fires valueChanged with an empty selection, so no stale row stays
            // selected while the model is replaced.
            getTable().getSelectionModel().clearSelection();
            if (null != getPanelResource().getInfoSelection()) {
                ListEntity list = getPanelResource().getInfoSelection().list.getList();
                canEdit = getPanelResource().getSelection().getList().testAccess(Action.EDIT);
                // canEdit has to be set before setEnabledComponents and the background colour
                // below, because both read it.
                infos = getInfos(list);
                getModel().update(infos);
                getTable().refresh();
                // setEnabledComponents(true) also enables the delete button. It is switched off
                // again after this branch because the selection was just cleared. valueChanged
                // turns it back on only for an editable selection.
                setEnabledComponents(true);
                // Read-only lists get a light grey (235, 235, 235) background instead of white.
                getTable().setBackground(canEdit ? Color.white : new Color(235, 235, 235));
            } else {
                infos = new InfoCrossedObject[0];
                getModel().update(infos);
                getTable().refresh();
                setEnabledComponents(false);
            }
            // selection vide donc on disable
            enableRemoveButton(false);
        } catch (Throwable t) {
            // Any failure, including runtime errors, goes to handleException and is not rethrown
            // to the Swing caller.
            handleException(t);
        }
    }

    /**
     * Description : initialisation de la fenêtre.
     */
    private final void initialize() {
        setBorder(GuiUtil.getNewBorder(getPanelLabel()));
        setLayout(new BorderLayout(5, 5));
        add(getPanelAddRemove(), BorderLayout.NORTH);
        add(getTable().getScroll(), BorderLayout.CENTER);
    }

    /**
     * Description : création des connections
     */
    private final void makeConnections() {
        getButtonAdd().addActionListener(this);
        getButtonDel().addActionListener(this);
        getButtonExpert().addActionListener(this);
        getTable().getSelectionModel().addListSelectionListener(this);
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        try {
            // Commands are compared by reference, so only the identical String instance matches.
            // The expert button sets this same literal.
            if ("ACTION_EDIT_COLUMNS" == cmd) {
                setExpertMode();
            } else if ("ACTION_SHOW_RESOURCE" == cmd) {
                openEntitiesSelected();
            }
        } catch (Throwable t) {
            handleException(t);
        }
    }

    /**
     * @see com.zalmelin.list.DoubleClickListener#doubleClick(javax.swing.JComponent)
     */
    public final void doubleClick(JComponent target) {
        try {
            edit();
        } catch (Throwable t) {
            handleException(t);
        }
    }

    /**
     * Shows the popup of the panel at the given position in the table.
     */
    public final void popupActivated(JComponent target, Point pos) {
        // pos is in the table's coordinates, since the popup is shown relative to the table.
        getPopup().show(getTable(), pos.x, pos.y);
    }

    /**
     * Description : panel des boutons add et remove
     * @return JPanel
     */
    private final JPanel getPanelAddRemove() {
        JPanel panelAddRemove = new JPanel();
        panelAddRemove.setLayout(new BoxLayout(panelAddRemove, BoxLayout.X_AXIS));
        panelAddRemove.add(Box.createHorizontalGlue());
        panelAddRemove.add(getButtonAdd());
        panelAddRemove.add(Box.createHorizontalStrut(5));
        panelAddRemove.add(getButtonDel());
        return panelAddRemove;
    }

    /**
     * Description : accesseur du bouton add
     * @return JButton
     */
    public final JButton getButtonAdd() {
        if (null == buttonAdd) {
            buttonAdd = new ButtonFixed();
            buttonAdd.setActionCommand(getAddActionCommand());
            setIcon(buttonAdd, "add.gif");
            setTip(buttonAdd, getAddTipKeyword());
        }
        return buttonAdd;
    }

    /**
     * Description : accesseur du bouton remove
     * @return JButton
     */
    public final JButton getButtonDel() {
        if (null == buttonDel) {
            buttonDel = new ButtonFixed();
            buttonDel.setActionCommand(getDelActionCommand());
            setIcon(buttonDel, "remove.gif");
            setTip(buttonDel, getDelTipKeyword());
        }
        return buttonDel;
    }

    /**
     * Description : accesseur du modèle du tableau
     * @return ModelCrossedObjects
     */
    public final ModelCrossedObjects getModel() {
        // createModel must return a ModelCrossedObjects, since the model is read back from the
        // table and cast here.
        return (ModelCrossedObjects) getTable().getModel();
    }

    /**
     * Description : accesseur de la table d'affichage
     * @return MyTable le tableau d'affichage
     */
    public final MyTable getTable() {
        // The table is built lazily on first call. The model gets a back-reference to the table,
        // and the column layout comes from the columns property that savePreferencies writes back.
        if (null == crossTable) {
            ModelCrossedObjects model = createModel();
            crossTable = new MyTable(model);
            model.setList(crossTable);
            crossTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            crossTable.enableDoubleClick(this);
            // The expert button sits in the scroll pane's upper-right corner. That corner only has
            // room beside a vertical scrollbar, hence the ALWAYS policy on the next line.
            crossTable.getScroll().setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, getButtonExpert());
            crossTable.getScroll().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
            model.showColumns(new FieldsManager().getFieldWidths(getColumnsProperty()));
            crossTable.enableDefaultDoubleClick();
            crossTable.enableColumnSorter();
            crossTable.addKeyListener(this);
        }
        return crossTable;
    }

    /**
     * Description : accesseur du bouton expert
     * @return JButton
     */
    private final JButton getButtonExpert() {
        if (null == buttonExpert) {
            buttonExpert = new JButton();
            buttonExpert.setActionCommand("ACTION_EDIT_COLUMNS");
            buttonExpert.setBorderPainted(false);
            setTip(buttonExpert, "Expert");
            setIcon(buttonExpert, "columns.gif");
        }
        return buttonExpert;
    }

    /**
     * Description : ouverture d'un panel expert pour sélectionner les colonnes visibles.
     */
    private final void setExpertMode() throws RemoteException, SQLException {
        // The table model must also be a ModelColumns, or this cast fails.
        PanelColumns.setExpertMode(this, (com.zalmelin.list.ModelColumns) getTable().getModel(), getSelectableFields(), getColumnsProperty());
    }

    /**
     * Saves the column settings of the table.
     */
    public final void savePreferencies() {
        try {
            getTable().saveColumnsIfNecessary(getColumnsProperty());
        } catch (Throwable t) {
            // Failures to save column settings are only logged, never shown to the user.
            LOG.error(t);
        }
    }

    /**
     * @return panelResource
     */
    final PanelResource getPanelResource() {
        return panelResource;
    }

    /**
     * @return listEntity dans la resource courante
     */
    final ListEntity getListEntity() {
        // Precondition: the panel resource has a non-null info selection, as fullUpdate checks
        // before calling into the list.
        return getPanelResource().getInfoSelection().list.getList();
    }

    /**
     * ajout par le biais du popup.
     */
    final void add() throws RemoteException, AccesException {
        int feed_level = 8; // voir PanelAddParticipants
        PanelAddParticipants addpanel = new PanelAddParticipants(null, null, feed_level, CategoriesManager.getInstance().getAllCategories(), false);
        addpanel.setTreeFilter(Action.EDIT);
        String choiceproperty = "SELECTION_ADD_SETUPTIME";
        // The same property key restores the previous tree expansion here and stores the new one
        // once the dialog is confirmed.
        addpanel.expandPreviousChoice(-1, choiceproperty);
        if (addpanel.showDialog(this, false, true, get("window.AddIntervenant"), get("MsgOk"), get("MsgCancel"))) {
            try {
                java.util.List entitiesToAdd = addpanel.getModel().getSelection();
                addpanel.saveExpandChoice(entitiesToAdd, choiceproperty);
                // If addEntities throws, doError reports it and the selection clear and reload
                // below are skipped.
                addEntities(entitiesToAdd);
                getTable().getSelectionModel().clearSelection();
                fullUpdate();
            } catch (Throwable t) {
                doError(t);
            }
        }
    }

    /**
     * Open selected entities
     */
    private void openEntitiesSelected() {
        List entities = getEntitiesSelected();
        if (!entities.isEmpty()) {
            showWindow("PANEL_RESOURCES", entities);
        }
    }

    /**
     * @return List of InfoCrossedObject selected in the table
     */
    final List getSelectedInfoCrossedObjects() {
        return getModel().getSelection();
    }

    /**
     * @return List of Entity in the selection
     */
    final List getEntitiesSelected() {
        List selectionInfo = getSelectedInfoCrossedObjects();
        // a set, so that each entity appears only once
        Set entities = new HashSet();
        for (Iterator j = selectionInfo.iterator(); j.hasNext();) {
            InfoCrossedObject info = (InfoCrossedObject) j.next();
            if (null != info) {
                entities.add(info.getEntity());
            }
        }
        List elist = new ArrayList(entities);
        return elist;
    }

    /**
     * procède à la suppression par le biais du popup.
     */
    final void remove() throws RemoteException {
        if (getModel().getSelection().isEmpty()) {
            return;
        }
        // The delete button's enabled state acts as the editability gate. valueChanged enables it
        // only when every selected row is editable, so while it is disabled nothing is removed.
        if (!getButtonDel().isEnabled()) {
            return;
        }
        boolean bConfirm = false;
        // When the confirmation property is false, deletion goes ahead without asking.
        if (!(ClientProperties.getInstance().getBoolean(getConfirmDeleteProperty()))) {
            bConfirm = true;
        } else {
            String[] tab = new String[] { get("MsgYes"), get("MsgNo") };
            String titre = get("MsgDeleting");
            String message = getDeleteMsg();
            int rep = getPanelResource().ask(JOptionPane.QUESTION_MESSAGE, message, titre, tab);
            // Only answer 0, the first option "MsgYes", confirms. Any other value cancels.
            if (0 == rep) {
                bConfirm = true;
            }
        }

        if (bConfirm) {

            List rolestodelete = getSelectedInfoCrossedObjects();
            if ((null == rolestodelete) || (rolestodelete.size() <= 0)) {
                return;
            }
            try {
                // Only AdeException is reported here. In every case the finally block clears the
                // selection and reloads, so the table shows the state after a partial or failed
                // removal. A RemoteException still propagates after the reload.
                removeInfoCrossedObjects(rolestodelete);
            } catch (AdeException e) {
                doError(e);
            } finally {
                // on clear la selection.
                getTable().getSelectionModel().clearSelection();
                fullUpdate();
            }
        }
    }

    /**
     * Description : enable tous les composants
     * @param b
     */
    private final void setEnabledComponents(boolean b) {
        setEnabled(b); // le panel
        // Add needs both an enabled panel and edit access. Delete follows b here but is narrowed
        // by the selection afterwards.
        getButtonAdd().setEnabled(b && canEdit); // bouton ajout
        getButtonDel().setEnabled(b); // bouton remove
        getTable().setEnabled(b); // table
        getButtonExpert().setEnabled(b); // propriété table
    }

    /**
     * Description : enable le bouton de suppression
     * @param b
     */
    private final void enableRemoveButton(boolean b) {
        getButtonDel().setEnabled(b);
    }

    /**
     * Appelée lors d'une selection sur la liste. Description : active le bouton de suppression si tous les éléments
     * sélectionnés sont éditables
     */
    public void valueChanged(ListSelectionEvent e) {
        // Intermediate events during a drag are ignored; only the final selection updates the
        // button.
        if (e.getValueIsAdjusting()) {
            return;
        }
        boolean bValid = true;
        List role_selection = getModel().getSelection();
        if ((null == role_selection) || (role_selection.size() <= 0)) {
            bValid = false;
        } else {
            // remarque : la selection peut être multiple du coup on verrifie que les éléments sont editable.
            for (Iterator i = role_selection.iterator(); i.hasNext() && bValid;) {
                InfoCrossedObject candidat = (InfoCrossedObject) i.next();
                bValid = bValid && candidat.isEditable();
            }
        }
        enableRemoveButton(bValid);
    }

    /**
     * edit the whole selection, if every selected element is editable
     * @throws RemoteException
     * @throws AccesException
     */
    protected void edit() throws RemoteException, AccesException {
        List selection = getModel().getSelection();
        if ((null == selection) || (selection.size() <= 0)) {
            return;
        }
        InfoCrossedObject[] infos = new InfoCrossedObject[selection.size()];
        boolean all_editable = true;
        int index = 0;
        for (Iterator i = selection.iterator(); i.hasNext(); index++) {
            infos[index] = (InfoCrossedObject) i.next();
            // Every row is checked. If any row is not editable, edit does nothing and shows no
            // message.
            all_editable = all_editable & infos[index].isEditable();
        }
        if (all_editable) {
            try {
                editParticular(infos);
            } catch (EntityGroupError eg) {
                // Only EntityGroupError is handled here. RemoteException and AccesException go to
                // the caller, such as doubleClick.
                handleException(eg);
            }
        }
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    //
    // MEA (methods to be redefined)
    //

    /**
     * description : recupère un tableau d'informations adaptées
     * @param list le listEntity à mettre à jour.
     * @return un InfoCrossedObject[]
     */
    abstract InfoCrossedObject[] getInfos(ListEntity list) throws RemoteException;

    /**
     * Description : retourne le popup attaché au panel
     * @return MyPopup le popup
     */
    abstract MyPopup getPopup();

    /**
     * Description : retourne le titre du panel.
     * @return String
     */
    abstract String getPanelLabel();

    /**
     * @return Action command of the "add" button
     */
    abstract String getAddActionCommand();

    /**
     * @return Action command
     */
    abstract String getDelActionCommand();

    /**
     * @return Keyword object using to write tip in "add" button.
     */
    abstract String getAddTipKeyword();

    /**
     * @return Keyword object using to write tip in "del" button.
     */
    abstract String getDelTipKeyword();

    /**
     * @return Model
     */
    abstract ModelCrossedObjects createModel();

    /**
     * @return Property describing the selected columns property.
     */
    abstract ClientProperty getColumnsProperty();

    /**
     * @return The fields of the object available for the tab 'columns'
     */
    abstract Field[] getSelectableFields();

    /**
     * add entities in Selection added by the user
     * @param addedEntities
     */
    abstract void addEntities(List addedEntities) throws RemoteException, AccesException;

    /**
     * remove selected InfoCrossedObjects
     * @param infos
     */
    abstract void removeInfoCrossedObjects(List infos) throws RemoteException, AccesException;

    /**
     * @return Confirm delete message .
     */
    abstract String getDeleteMsg();

    /**
     * @return the property for confirmation delete
     */
    abstract ClientProperty getConfirmDeleteProperty();

    /**
     * edit one or several InforCrossedObject
     * @param infos
     */
    abstract void editParticular(InfoCrossedObject[] infos) throws RemoteException, AccesException, EntityGroupError;

}
