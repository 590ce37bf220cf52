/*
 * Shows the cost values and characteristics of the entities picked in the owning resource panel,
 * in two tables, with buttons to add and remove characteristics. Construction reads the
 * constraints tab profile, builds only the sub-panels it marks visible, stores whether each may be
 * used, and then wires the listeners. Each new selection arrives through select, which refills
 * both tables and sets whether they can be edited. Adding, removing and commitCost each write
 * through selection.getList().setCost inside a TransactionManager transaction, fire a trigger and
 * then have the main panel refresh its controls.
 */
package com.zalmelin.panels;

import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.gui.CustomDialog;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.info.InfoCost;
import com.zalmelin.list.MyTable;
import com.zalmelin.log.Category;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.proxy.ListEntityInfo;
import com.zalmelin.struct.CategoryProfileManager;
import com.zalmelin.struct.PanelProfile;
import com.zalmelin.struct.Period;
import com.zalmelin.struct.Project;
import com.zalmelin.struct.TabProfile;
import com.zalmelin.struct.ValueAndPeriods;
import com.zalmelin.struct.selection.SelectionEntities;
import com.zalmelin.struct.selection.SelectionEntitiesCosts;
import com.zalmelin.triggers.TriggerAction;
import com.zalmelin.widgets.ButtonFixed;
import com.zalmelin.widgets.Context;
import com.zalmelin.widgets.GuiUtil;
import com.zalmelin.widgets.Test;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class PanelResourceConstraint extends PanelAde implements ActionListener, ListSelectionListener,
        KeyListener {
    private static final long serialVersionUID = 520L;
    /**
     * Assigned in the static block near the end of the class.
     */
    private static final Category LOG;

    /**
     * Owning panel; supplies the project, category ids and selection type, flushes pending edits
     * with updateDb and shows the confirmation questions.
     */
    private final PanelResource panelResource;
    /**
     * Set only by select and null before the first call; addCaracteristic returns early when it is
     * null or empty, and commitCost expects select to have run first.
     */
    private ListEntityInfo selection;
    private SelectionEntities infoSelection;
    private SelectionEntitiesCosts[] costs;
    /**
     * Rows of the characteristics table are taken as indexes into this array by
     * removeCaracteristic, and addCaracteristic checks it by id to skip characteristics already
     * present.
     */
    private SelectionEntitiesCosts[] caracteristics;
    /**
     * Maps each built sub-panel to "true" or "false"; Boolean.valueOf on a missing entry yields
     * false, so a panel the profile did not build counts as disabled.
     */
    private final Map<JPanel, String> enableStates = new HashMap<JPanel, String>();

    /**
     * Starts true so that selection events fired before the first select ends are ignored; select
     * sets it again while it clears and refills the tables.
     */
    private boolean editMode = true;
    private JPanel panelCost;
    private JPanel panelCarac;
    private MyTable costTable;
    private MyTable caracTable;
    private JButton buttonCreate;
    private JButton buttonDelete;

    public PanelResourceConstraint(PanelResource panelResource) {
        this.panelResource = panelResource;
        initialize();
    }

    /**
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The wait cursor is restored in finally even when a handler throws, and any Throwable is
        // passed to handleException.
        try {
            showWaitCursor();

            String command = e.getActionCommand();
            if ("ACTION_REMOVE_CARACTERISTIC" == command) {
                removeCaracteristic();
            } else if ("ACTION_CREATE_CARACTERISTIC" == command) {
                addCaracteristic();
            }
        } catch (Throwable t) {
            handleException(t);
        } finally {
            showDefaultCursor();
        }
    }

    /**
     * Called whenever the value of the selection changes.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Events raised while select clears and refills the tables are skipped, because select
        // calls updateButtons itself once it has finished.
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
     * Flushes pending edits first; the delete button's enabled state gates this method, so the
     * Delete key path follows the same rules as the button.
     */
    private void removeCaracteristic() {
        getMainPanel().updateDb();

        if (!getButtonDelete().isEnabled()) {
            return;
        }

        int[] selectedRows = getTableCarac().getSelectedRows();
        if (null != selectedRows) {
            String title = get("MsgDeleting");

            String message = get("MsgSureRemoveCharacteristic");
            // The general question is asked only when the CONFIRM_REMOVE_CHARACTERISTIC property
            // is true; otherwise removal goes ahead without it.
            if (!ClientProperties.getInstance().getBoolean(ClientProperty.CONFIRM_REMOVE_CHARACTERISTIC) ||
                    getMainPanel().ask(3, message, title)) {
                // Walks the selected rows from last to first; a characteristic with more than one
                // period gets a second question, and declining it skips that row only.
                for (int i = (selectedRows.length - 1); i >= 0; i--) {
                    // Check if we have multiple periods.
                    if ((caracteristics[selectedRows[i]].getValueAndPeriods().getPeriods().size() > 1)
                            && !getMainPanel().ask(3,
                            get("MsgSureRemoveCharacteristicWithMultiplePeriods"), title)) {
                        continue;
                    }

                    // Each row is removed by committing a value of -1.0 over one new Period
                    // through commitCost, so every row gets its own transaction, trigger and
                    // control refresh.
                    ValueAndPeriods vp = new ValueAndPeriods();
                    vp.setPeriods(Arrays.asList(new Period[]{new Period()}));
                    vp.setValue(-1.0);
                    this.commitCost(vp, caracteristics[selectedRows[i]].getId());
                }
            }
        }
    }

    /**
     * Offers the characteristics that fit the current selection type and adds the chosen ones with
     * value 1.0 over one new Period.
     */
    private void addCaracteristic() throws RemoteException {
        if ((null == selection) || (0 == selection.size())) {
            return;
        }
        getMainPanel().updateDb();

        int entityType = getMainPanel().getSelectionType();
        InfoCost[] allCaracteristics = getProxy()
                .getCaracteristics();

        List<InfoCost> list = new ArrayList<InfoCost>();
        for (int i = 0, c = allCaracteristics.length; i < c; ++i) {
            InfoCost info = allCaracteristics[i];
            int type = info.getEntityType();
            // Type 0 is always kept; other types are kept when their bit is set in the
            // selection-type mask. With entityType 6 (binary 110), type 1 tests 1<<1 = 2 and is
            // kept, while type 3 tests 8 and is dropped.
            if ((type == 0) || (0 != (entityType & (1 << type)))) {
                list.add(info);
            }
        }
        // This local array hides the field of the same name: the indexes picked in the dialog
        // refer to this filtered list, while the duplicate check further down uses
        // this.caracteristics, the rows shown now.
        InfoCost[] caracteristics = new InfoCost[list.size()];
        list.toArray(caracteristics);

        final JList listGUI = new JList(caracteristics);

        JPanel pane = new JPanel();
        pane.setLayout(new BorderLayout());
        pane.setBorder(GuiUtil.getNewBorder());
        pane.setPreferredSize(new Dimension(450, 350));
        pane.add(new JScrollPane(listGUI), BorderLayout.CENTER);
        final CustomDialog dialog = new CustomDialog();

        listGUI.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A double left click with at least one item chosen calls setState(true) on the
                // dialog.
                if ((e.getClickCount() >= 2) && SwingUtilities.isLeftMouseButton(e) && (listGUI.getSelectedIndices().length > 0)) {
                    dialog.setState(true);
                }
            }
        });

        if (dialog.showDialog(this, pane, false, true, get("MsgChooseCaracteristic"))) {
            int[] indices = listGUI.getSelectedIndices();
            if (0 != indices.length) {
                // All chosen characteristics share one transaction; any Throwable cancels it as a
                // whole before the error is handled.
                TransactionManager.getInstance().beginTransaction(selection.getList());
                try {
                    for (int j = 0; j < indices.length; j++) {
                        InfoCost infoCost = caracteristics[indices[j]];
                        // check if carac already exists
                        boolean found = false;
                        for (SelectionEntitiesCosts c : this.caracteristics) {
                            if (infoCost.getId() == c.getId()) {
                                found = true;
                                break; // already exists
                            }
                        }
                        if (!found) {
                            ValueAndPeriods vp = new ValueAndPeriods();
                            vp.setPeriods(Arrays.asList(new Period[]{new Period()}));
                            vp.setValue(1.0);
                            selection.getList().setCost(infoCost.getId(), vp);
                        }
                    }

                    TransactionManager.getInstance().endTransaction();
                    TriggerAction.triggerAction(getProxy(), (byte) 10, true, selection.getListLockable());
                } catch (Throwable t) {
                    TransactionManager.getInstance().cancelTransaction();
                    handleException(t);
                }
                // Runs whether the transaction ended or was cancelled, so the view is refreshed in
                // both cases.
                getMainPanel().updateControls();
            }
        }
    }

    /**
     * Create needs edit access and an enabled characteristics panel; delete also needs at least
     * one selected row. The local named selection hides the field.
     */
    private void updateButtons() {
        boolean selecAvailable = ((null != infoSelection) ? infoSelection.isEditAccess() : false);
        boolean selection = (0 != getTableCarac().getSelectedRowCount());

        boolean isCarac = Boolean.valueOf(enableStates.get(getPanelCarac())).booleanValue();

        enable(getButtonCreate(), (selecAvailable && isCarac));
        enable(getButtonDelete(), (selecAvailable && selection && isCarac));
    }

    private JPanel getPanelButtons(String title) {
        JPanel pane = new JPanel();
        pane.setLayout(new BoxLayout(pane, BoxLayout.X_AXIS));
        pane.add(getLabel(title));
        pane.add(Box.createHorizontalGlue());
        pane.add(getButtonCreate());
        pane.add(Box.createHorizontalStrut(10));
        pane.add(getButtonDelete());
        return pane;
    }

    private JButton getButtonCreate() {
        if (null == buttonCreate) {
            buttonCreate = new ButtonFixed();
            // This command string must match the one tested in actionPerformed.
            buttonCreate.setActionCommand("ACTION_CREATE_CARACTERISTIC");
            setIcon(buttonCreate, "add.gif");
            setTip(buttonCreate, "AddCaracteristic");
        }
        return buttonCreate;
    }

    private JButton getButtonDelete() {
        if (null == buttonDelete) {
            buttonDelete = new ButtonFixed();
            // Must match the remove command tested in actionPerformed.
            buttonDelete.setActionCommand("ACTION_REMOVE_CARACTERISTIC");
            setIcon(buttonDelete, "remove.gif");
            setTip(buttonDelete, "RemoveCaracteristic");
        }
        return buttonDelete;
    }

    /**
     * @param periods - new list of periods.
     */
    public void commitCost(ValueAndPeriods periods, int idConstraint) {
        try {
            getMainPanel().updateDb();

            if (0 != selection.size()) {
                TransactionManager.getInstance().beginTransaction(selection.getList());
                try {
                    selection.getList().setCost(idConstraint, periods);

                    TransactionManager.getInstance().endTransaction();
                    TriggerAction.triggerAction(getProxy(), (byte) 10, true, selection.getListLockable());
                } catch (Throwable t) {
                    TransactionManager.getInstance().cancelTransaction();
                    handleException(t);
                }

                getMainPanel().updateControls();
            }
        } catch (Throwable t) {
            handleException(t);
        }
    }

    private JLabel getLabel(String title) {
        JLabel label = new JLabel();
        label.setAlignmentY(Component.TOP_ALIGNMENT);
        label.setText(title);
        return label;
    }

    private void buildPanelCost(String title) {
        panelCost = new JPanel();
        panelCost.setLayout(new BorderLayout(5, 5));
        panelCost.setBorder(GuiUtil.getNewBorder());
        panelCost.setPreferredSize(new Dimension(180, 130));
        // The fixed maximum height of 130 keeps the cost panel from growing vertically, which
        // leaves the extra space to the characteristics panel.
        panelCost.setMaximumSize(new Dimension(Integer.MAX_VALUE, 130));
        panelCost.add(getLabel(title), BorderLayout.NORTH);
        panelCost.add(getTableCosts().getScroll(), BorderLayout.CENTER);
    }

    private JPanel getPanelCost() {
        return panelCost;
    }

    private void buildPanelCarac(String title) {
        panelCarac = new JPanel();
        panelCarac.setBorder(GuiUtil.getNewBorder());
        panelCarac.setLayout(new BorderLayout(5, 5));
        panelCarac.setPreferredSize(new Dimension(180, 400));
        panelCarac.add(getPanelButtons(title), BorderLayout.NORTH);
        panelCarac.add(getTableCarac().getScroll(), BorderLayout.CENTER);
    }

    private JPanel getPanelCarac() {
        return panelCarac;
    }

    private PanelResource getMainPanel() {
        return panelResource;
    }

    /**
     * Created on first use; column 1 is held to 150 pixels and sorting is turned on. The
     * characteristics table below is set up the same way.
     */
    private MyTable getTableCosts() {
        if (costTable == null) {
            costTable = new MyTable(new ModelCosts(this, "column.Name"));
            costTable.getColumnModel().getColumn(1).setMaxWidth(150);
            costTable.getColumnModel().getColumn(1).setPreferredWidth(150);
            costTable.enableColumnSorter();
        }
        return costTable;
    }

    private MyTable getTableCarac() {
        if (caracTable == null) {
            caracTable = new MyTable(new ModelCosts(this, "column.Name"));
            caracTable.getColumnModel().getColumn(1).setMaxWidth(150);
            caracTable.getColumnModel().getColumn(1).setPreferredWidth(150);
            caracTable.enableColumnSorter();
            // Only the characteristics table listens for keys, so that Delete removes
            // characteristics there.
            caracTable.addKeyListener(this);
        }
        return caracTable;
    }

    private ModelCosts getModelCosts() {
        return (ModelCosts) getTableCosts().getModel();
    }

    private ModelCosts getModelCarac() {
        return (ModelCosts) getTableCarac().getModel();
    }

    /**
     * Builds a new split each time it is called; getSubPanels calls it only when both sub-panels
     * exist.
     */
    private JSplitPane getSplit() {
        return GuiUtil.getNewVerticalSplit(getPanelCarac(), getPanelCost(), "PanelResourceConstraint", -1, 0.5);
    }

    /**
     * Init the gui.
     */
    private void initialize() {
        // The order matters: the layout is set before sub-panels are added, and listeners are
        // attached last; an exception is reported and leaves the panel partly built.
        try {
            LOG.debug("Retrieve the entities constraints panel configuration...");
            TabProfile tabProfile = getTabProfile();

            LOG.debug("Loading the entities constraints panel...");
            setLayout(new BorderLayout(10, 10));

            getSubPanels(tabProfile);

            makeConnections();

            LOG.debug("Completed.");
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Profile panels are read in order and only visible ones are built; a panel is usable only
     * when both the tab and the panel are enabled.
     */
    private void getSubPanels(TabProfile tabProfile) {
        // Add the panels in the control panel preserving the order.
        Project project = getMainPanel().getProject();
        boolean tabEnabled = tabProfile.isEnable(getId(), project);

        for (Iterator it = tabProfile.iterPanels(); it.hasNext(); ) {
            PanelProfile panelProfile = (PanelProfile) it.next();
            if (panelProfile.isVisible(getId(), project)) {
                boolean enabled = tabEnabled && panelProfile.isEnable(getId(), project);

                // We change the title if necessary.
                String title = panelProfile.getLabel();
                // A label starting with "$" is a key: the text after the "$" is looked up in the
                // shared Context.
                if (title.startsWith("$")) {
                    title = Context.getContext().get(title.substring(1));
                }
                // Ids are matched ignoring case; panels with any other id are skipped.
                if ("COST".equalsIgnoreCase(panelProfile.getId())) {
                    buildPanelCost(title);
                    enableStates.put(getPanelCost(), String.valueOf(enabled));
                } else if ("CARAC".equalsIgnoreCase(panelProfile.getId())) {
                    buildPanelCarac(title);
                    enableStates.put(getPanelCarac(), String.valueOf(enabled));
                }
            }
        }

        // Both panels go into a split, a single panel fills the centre alone, and with neither
        // nothing is added.
        if ((null != getPanelCost()) && (null != getPanelCarac())) {
            add(getSplit(), BorderLayout.CENTER);
        } else if (null != getPanelCost()) {
            add(getPanelCost(), BorderLayout.CENTER);
        } else if (null != getPanelCarac()) {
            add(getPanelCarac(), BorderLayout.CENTER);
        }
    }

    private void makeConnections() {
        getButtonCreate().addActionListener(this);
        getButtonDelete().addActionListener(this);

        getTableCarac().getSelectionModel().addListSelectionListener(this);
    }

    /**
     * Stores the new selection, fills both tables from its costs and characteristics and sets
     * their editability; a null infoSelection leaves empty, read-only tables.
     */
    public void select(ListEntityInfo selection, SelectionEntities infoSelection) {
        editMode = true;
        try {
            this.selection = selection;
            this.infoSelection = infoSelection;

            costs = (null != this.infoSelection) ? this.infoSelection.getCosts() : null;

            caracteristics = (null != this.infoSelection) ? this.infoSelection.getCaracteristics() : null;

            boolean editable = (null != this.infoSelection) ? this.infoSelection.isEditAccess() : false;
            getTableCosts().clearSelection();
            getModelCosts().setEditable(editable);
            // Read-only tables get the light grey background (235, 235, 235) instead of white.
            getTableCosts().setBackground(editable ? Color.white : new Color(235, 235, 235));
            getModelCosts().update(costs);
            getTableCosts().refresh();

            boolean enable = Boolean.valueOf(enableStates.get(getPanelCost())).booleanValue();
            getTableCosts().setEnabled(enable);
            // Editing in a table needs both edit access and an enabled panel, so this overrides
            // the setEditable call made above.
            getModelCosts().setEditable(editable && enable);

            getTableCarac().clearSelection();
            getModelCarac().setEditable(editable);
            getTableCarac().setBackground(editable ? Color.white : new Color(235, 235, 235));
            getModelCarac().update(caracteristics);
            getTableCarac().refresh();

            enable = Boolean.valueOf(enableStates.get(getPanelCarac())).booleanValue();
            getTableCarac().setEnabled(enable);
            getModelCarac().setEditable(editable && enable);

            updateButtons();
        } finally {
            // Reset in finally so that selection events resume even if refilling a table throws.
            editMode = false;
        }
    }

    /**
     * Stop editing the value of a cell.
     */
    public void stopCellEditing(boolean cancel) {
        // With cancel set, pending cell edits in both tables are discarded; otherwise they are
        // committed.
        CellEditor editor = getTableCosts().getCellEditor();
        if (null != editor) {
            if (cancel) {
                editor.cancelCellEditing();
            } else {
                editor.stopCellEditing();
            }
        }
        editor = getTableCarac().getCellEditor();
        if (null != editor) {
            if (cancel) {
                editor.cancelCellEditing();
            } else {
                editor.stopCellEditing();
            }
        }
    }

    /**
     * Invoked when a key has been pressed.
     * See the class description for KeyEvent for a definition of a key pressed event.
     */
    @Override
    public void keyPressed(KeyEvent e) {
        // Delete on the characteristics table runs the same removal as the button, including its
        // checks and questions.
        if ((getTableCarac() == e.getSource()) && (KeyEvent.VK_DELETE == e.getKeyCode())) {
            try {
                showWaitCursor();

                removeCaracteristic();
            } catch (Exception ee) {
                handleException(ee);
            } finally {
                showDefaultCursor();
            }
        }
    }

    /**
     * Invoked when a key has been typed.
     * See the class description for KeyEvent for a definition of a key typed event.
     */
    @Override
    public void keyTyped(KeyEvent e) {
    }

    /**
     * Invoked when a key has been released.
     * See the class description for KeyEvent for a definition of a key released event.
     */
    @Override
    public void keyReleased(KeyEvent e) {
    }

    static {
        // The log category name is given as a literal.
        LOG = Category.getInstance("com.zalmelin.panels.PanelConstraint");
    }

    private TabProfile getTabProfile() {
        // A new CategoryProfileManager is made on each call and asked for the TAB_CONSTRAINTS
        // profile of the main panel's categories.
        return new CategoryProfileManager().getTabProfile(getMainPanel().getCategoryIds(),
                "TAB_CONSTRAINTS");
    }

    public void updateSubPanels() {
        try {
            // Clears the panels and enable states before rebuilding from a fresh profile; the
            // tables and buttons are kept, so the listeners added by makeConnections remain and
            // are not added again.
            removeAll();
            panelCost = null;
            panelCarac = null;
            enableStates.clear();
            getSubPanels(getTabProfile());
        } catch (Exception e) {
            handleException(e);
        }
    }

    public static void main(String[] args) {
        // Shows the panel by itself in a test frame with no owning resource panel.
        Test.showTestFrame(new PanelResourceConstraint(null));
    }

}
