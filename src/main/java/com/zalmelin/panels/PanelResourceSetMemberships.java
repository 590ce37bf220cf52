/*
 * Shows the set memberships of the currently selected resource in a sortable table, with buttons
 * to add and remove memberships. select() loads the entity info and its sets array into the table
 * model, and updateButtons derives the button states from edit access, the tab-profile flag
 * editEnable and the table selection. Button and popup commands are routed through actionPerformed
 * to addSet, removeSet or showMembers. Add and remove change the list inside a TransactionManager
 * transaction, fire a trigger and then ask the owning PanelResource to refresh its controls.
 * editMode blocks selection-driven button updates while select() repopulates the table.
 */
package com.zalmelin.panels;

import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.CategoriesManager;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.gui.popup.MyPopup;
import com.zalmelin.gui.popup.PopupSelection;
import com.zalmelin.list.DoubleClickListener;
import com.zalmelin.list.MyTable;
import com.zalmelin.log.Category;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.proxy.ListEntityInfo;
import com.zalmelin.struct.Action;
import com.zalmelin.struct.CategoryProfileManager;
import com.zalmelin.struct.Entity;
import com.zalmelin.struct.TabProfile;
import com.zalmelin.struct.selection.SelectionEntities;
import com.zalmelin.struct.selection.SelectionEntitiesSet;
import com.zalmelin.triggers.TriggerAction;
import com.zalmelin.widgets.ButtonFixed;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.rmi.RemoteException;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class PanelResourceSetMemberships extends PanelCommon implements ActionListener,
        ListSelectionListener, KeyListener, DoubleClickListener {
    private static final long serialVersionUID = 520L;

    private static final Category LOG = Category.getInstance("com.zalmelin.panels.PanelResourceSetMemberships");
    private MyTable setTable;
    private final PanelResource panelResource;
    private ListEntityInfo selection;
    /**
     * Source of the edit-access flag and of the sets array; null when nothing is selected, which
     * keeps both buttons disabled.
     */
    private SelectionEntities infoSelection;
    /**
     * Rows of the table, indexed the same way as the selected row indices read in
     * getSelectedMemberIds.
     */
    private SelectionEntitiesSet[] sets;

    private JButton buttonCreate;
    private JButton buttonDelete;

    /**
     * True while select() is reloading, so that valueChanged ignores the selection events it
     * causes; it starts true until the first select() call.
     */
    private boolean editMode = true;
    /**
     * Set from the tab profile in updateSubPanels and combined with edit access in updateButtons.
     */
    private boolean editEnable = true;
    
	public PanelResourceSetMemberships(PanelResource panelResource) {
        this.panelResource = panelResource;
        initialize();
    }

	private ListEntityInfo getSelection() {
		return selection;
	}

    @Override
    public void actionPerformed(final ActionEvent e) {
        try {
            showWaitCursor();
            String cmd = e.getActionCommand();
            if ("ACTION_REMOVE_SETMEMBERSHIP" == cmd) {
                removeSet();
            } else if ("ACTION_CREATE_SETMEMBERSHIP" == cmd) {
                addSet();
            } else if ("ACTION_SHOW_RESOURCE_SET" == cmd) {
            	showMembers();
            }        	
        } catch (Throwable t) {
            handleException(t);
        } finally {
            showDefaultCursor();
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Events fired by clearSelection or the model update inside select() are ignored here,
        // because select() calls updateButtons itself at the end.
        if (editMode) {
            return;
        }
        try {
            showWaitCursor();
            updateButtons();
        } catch (Throwable t) {
            handleException(t);
        } finally {
            showDefaultCursor();
        }
    }

    /**
     * Maps each selected row index directly into sets, e.g. selected rows {0, 2} give
     * {sets[0].getId(), sets[2].getId()}; with no selection it returns an empty array.
     */
    private int[] getSelectedMemberIds() {
        int[] rows = getTableSet().getSelectedRows();
        if (null == rows || 0 == rows.length) {
            return new int[0];
        }
        int[] ids = new int[rows.length];
        for (int i = 0; i < rows.length; i++) {
            ids[i] = sets[rows[i]].getId();
        }
        return ids;
    }

    private void removeSet() throws RemoteException {
        // Pending edits of the owning resource panel are pushed before the delete-button check, so
        // the Delete key path does this too.
        getPanelResource().updateDb();
        // The Delete key reaches this method as well, so the button's enabled state enforces the
        // same access rule as a click.
        if (!getButtonDelete().isEnabled()) {
            return;
        }
        int[] ids = getSelectedMemberIds();
        if (0 == ids.length) {
            return;
        }
        String title = get("MsgDeleting");
        String msg = get("MsgSureRemoveSetMemberShip");
        // A confirmation is asked only when the client property is on; otherwise the removal goes
        // ahead without asking.
        boolean answer = ClientProperties.getInstance()
                .getBoolean(ClientProperty.CONFIRM_REMOVE_SET)
                              ? getPanelResource().ask(3, msg, title)
                              : true;
        if (answer) {
            // The removal runs inside a transaction on the list; any failure cancels it and is
            // reported through doError instead of propagating.
            TransactionManager.getInstance().beginTransaction(getSelection().getList());
            try {
                getSelection().getList().removeSetMemberships(ids);
                TransactionManager.getInstance().endTransaction();

                TriggerAction.triggerAction(getProxy(), (byte) 10,
                                            true ,getSelection().getListLockable());

            } catch (Throwable t) {
                TransactionManager.getInstance().cancelTransaction();
                doError(t);
            }
            // Controls are refreshed whether the transaction succeeded or was cancelled.
            getPanelResource().updateControls();
        }
    }

    private void addSet() throws RemoteException {
        // Nothing to add to when no entity is selected or the selection is empty.
        if(null == selection || 0 == selection.size()) { return; }
        getPanelResource().updateDb();
        // Bitwise AND of two category masks, so only categories present in both are offered, e.g.
        // 0b1011 & 0b0110 gives 0b0010.
        int categories = CategoriesManager.getInstance().getAllCategories()
                & CategoriesManager.getInstance().getAllCategoriesMemberAvailable();
        PanelAddParticipants panel = new PanelAddParticipants(null, null, 8,
                categories, false);
        panel.setTreeFilter(Action.ENTITY_ADDSETMEMBER);
        // Restores the tree expansion saved under the same key by saveExpandChoice after a
        // confirmed dialog.
        panel.expandPreviousChoice(-1, "SELECTION_ADD_SETMEMBERSHIP");

        boolean result = panel.showDialog(this, false, true, get("window.AddIntervenant"), get("MsgOk"),
                                          get("MsgCancel"));
        if (result) {
            // This local list shadows the selection field; getSelection() below still returns the
            // field.
            List selection = panel.getModel().getSelection();
            panel.saveExpandChoice(selection, "SELECTION_ADD_SETMEMBERSHIP");
            int[] ids = new int[selection.size()];
            for (int i = 0; i < ids.length; i++) {
                // Each chosen item is cast to Entity, so the dialog model must hold only entities.
                ids[i] = ((Entity)selection.get(i)).getId();
            }
            TransactionManager.getInstance().beginTransaction(getSelection().getList());
            try {
                getSelection().getList().addSetMemberships(ids);
                TransactionManager.getInstance().endTransaction();

                TriggerAction.triggerAction(getProxy(), (byte) 10,
                                            true,getSelection().getListLockable());

            } catch (Throwable t) {
                TransactionManager.getInstance().cancelTransaction();
                doError(t);
            }
            getPanelResource().updateControls();
        }
    }

    private void updateButtons() {
        // Create needs both the profile flag and edit access; delete also needs at least one
        // selected row, e.g. with access but no selection only Create is enabled.
        boolean w = editEnable && null != infoSelection && infoSelection.isEditAccess();
        boolean b = 0 != getTableSet().getSelectedRowCount();
        enable(getButtonCreate(), w);
        enable(getButtonDelete(), w && b);
    }

    /**
     * Builds a new panel on each call, as does getLabelSet, while the buttons are cached, so
     * rebuilding keeps their listeners.
     */
    private JPanel getPanelButtons() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(getLabelSet());
        panel.add(Box.createHorizontalGlue());
        panel.add(getButtonCreate());
        panel.add(Box.createHorizontalStrut(10));
        panel.add(getButtonDelete());
        return panel;
    }

    private JButton getButtonCreate() {
        if (null == buttonCreate) {
            buttonCreate = new ButtonFixed();
            buttonCreate.setActionCommand("ACTION_CREATE_SETMEMBERSHIP");
            setIcon(buttonCreate, "add.gif");
            setTip(buttonCreate, "AddSetMemberShips");
        }
        return buttonCreate;
    }

    private JButton getButtonDelete() {
        if (null == buttonDelete) {
            buttonDelete = new ButtonFixed();
            buttonDelete.setActionCommand("ACTION_REMOVE_SETMEMBERSHIP");
            setIcon(buttonDelete, "remove.gif");
            setTip(buttonDelete, "RemoveSetMemberShips");
        }
        return buttonDelete;
    }

    private JLabel getLabelSet() {
        JLabel label = new JLabel();
        label.setAlignmentY(JLabel.TOP_ALIGNMENT);
        setLabel(label, "TitleSetMemberShips");
        return label;
    }

    private JPanel getPanelSet() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(5, 5));
        panel.setBorder(GuiUtil.getNewBorder());
        panel.setPreferredSize(new Dimension(180, 130));
        panel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 130));
        panel.add(getPanelButtons(), BorderLayout.NORTH);
        // The cached table's scroll pane is reused, so a rebuilt panel from updateSubPanels takes
        // over the same table.
        panel.add(getTableSet().getScroll(), BorderLayout.CENTER);
        return panel;
    }

    private PanelResource getPanelResource() {
        return panelResource;
    }

    private MyTable getTableSet() {
        if (null == setTable) {
            // Created once and reused; the model is reached through getModel by casting back to
            // ModelSetMemberships.
            setTable = new MyTable(new ModelSetMemberships("column.Name"));
            setTable.enableColumnSorter();
            // Registers this panel for double clicks and popups, whose handling is in doubleClick
            // and popupActivated.
            setTable.enableDoubleClick(this);
        }
        return setTable;
    }

    private ModelSetMemberships getModel() {
        return (ModelSetMemberships)getTableSet().getModel();
    }

    /**
     * Failures while building the layout are handled here rather than thrown from the constructor.
     */
    private void initialize() {
        try {
            LOG.debug("Loading the entities constraints panel...");
            setLayout(new BorderLayout(10, 10));
            add(getPanelSet(), BorderLayout.CENTER);
            makeConnections();
            LOG.debug("Completed.");
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Runs only once from initialize; updateSubPanels reuses the cached buttons and table, so
     * listeners are not added twice.
     */
    private void makeConnections() {
        getButtonCreate().addActionListener(this);
        getButtonDelete().addActionListener(this);
        getTableSet().getSelectionModel().addListSelectionListener(this);
    }

    public void select(ListEntityInfo selection, SelectionEntities infoSelection) {
        // The flag is reset in finally so that a failure during the reload cannot leave selection
        // events permanently ignored.
        editMode = true;
        try {
        	this.selection = selection;
            this.infoSelection = infoSelection;
            sets = null != this.infoSelection ? this.infoSelection.getSets() : null;
            boolean w = null != this.infoSelection ? this.infoSelection.isEditAccess() : false;
            getTableSet().clearSelection();
            // A grey background marks the table read-only when there is no edit access.
            getTableSet().setBackground(w ? Color.white : new Color(235, 235, 235));
            getModel().update(sets);
            
            getTableSet().refresh();
            updateButtons();
        } finally {
            editMode = false;
        }
    }

    /**
     * With cancel true any in-progress cell edit is discarded, otherwise it is committed; with no
     * active editor nothing happens.
     */
    public void stopCellEditing(boolean cancel) {
    	CellEditor cellEditor = getTableSet().getCellEditor();
        if (null != cellEditor) {
            if (cancel) {
                cellEditor.cancelCellEditing();
            } else {
                cellEditor.stopCellEditing();
            }
        }
    }

    @Override
    public void keyPressed(final KeyEvent e) {
        // Only the Delete key on the set table triggers removal, and removeSet still checks the
        // delete button's state.
        if (getTableSet() == e.getSource() && KeyEvent.VK_DELETE == e.getKeyCode()) {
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

    @Override
    public void keyTyped(final KeyEvent e) {
        //Nothing to do
    }

    @Override
    public void keyReleased(final KeyEvent e) {
        //Nothing to do
    }

    private TabProfile getTabProfile() {
        // A new profile manager is created on every call; the profile is looked up by the
        // resource's category ids and the tab key.
        return (new CategoryProfileManager())
                                                                                    .getTabProfile(getPanelResource().getCategoryIds(),
                                                                                                   "TAB_SETMEMBERSHIPS");
    }

    public void updateSubPanels() {
        try {
            // Clears and re-adds the set panel, then applies the profile flag to every component,
            // recursively.
            super.removeAll();
            TabProfile profile = getTabProfile();
            super.add(getPanelSet(), BorderLayout.CENTER);
            // Also stored in editEnable, so later updateButtons calls keep the buttons off when
            // the profile disables this tab.
            editEnable = profile.isEnable(getId(), getPanelResource().getProject());
            Component[] components = super.getComponents();
            for (int i = 0; i < components.length; i++) {
                setEnabledDeep(components[i], editEnable);
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Depth-first: the component itself is set first, then every child of a container.
     */
    private static void setEnabledDeep(Component component, boolean enabled) {
        component.setEnabled(enabled);
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                setEnabledDeep(child, enabled);
            }
        }
    }

    protected void activate(boolean a) throws RemoteException {
    }

    public void fullUpdate() {
    }

    public void select(Object selection, int level) throws RemoteException {
    }

    public void doubleClick(JComponent component) {
        //Nothing to do
    }


    @Override
    public void popupActivated(final JComponent component, final Point pt) {
        // Only the set table gets a popup; other components are ignored.
        if (!(component instanceof JTable)) {
            return;
        }        	
        try {
          if (component == getTableSet()) {		
        		popupTreeSetMemberships(pt);
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    private void popupTreeSetMemberships(final Point pt) {
    	// No popup is shown until select() has supplied entity info.
    	if (null == infoSelection) {
            return;
        }            
        
        // This local selection shadows the field and wraps the project, panel id and current list
        // selection for the popup parser.
        final PopupSelection selection = new PopupSelection(getProject(), getId(), getSelection());
        final MyPopup popup = new MyPopup(this, this);
        popup.parse("PopupSetMemberships", selection);
        popup.show(getTableSet(), pt.x, pt.y);        	
    }
    
    private void showMembers()
    {
    	try
		{			
    		// Selected rows are turned into set oids by the model, then resolved to entities
    		// through the proxy and shown in a resources window.
    		final int[] rows = getModel().getSelectionSetOids(getTableSet().getSelectedRows());
			showWindow("PANEL_RESOURCES", getProxy().getEntities(rows));	
		} catch (RemoteException e) {
			// Only RemoteException is caught here; other failures propagate to the handler in
			// actionPerformed.
			doError(e);
		}		  
    }
}
