/*
 * Shows the project's workflow messages in two tables, received and sent, above a details area
 * that holds a resources editor for a request and a log panel. Every component is built lazily by
 * its getter, and initialize wires the three buttons and both table selections back to this panel.
 * fullUpdate is the central refresh: it reloads both message models, clears the selections,
 * reloads the request editor and the log from the current events, then resets the button states.
 * select stores new events, swaps in a fresh resources editor and jumps to the message of their
 * process; accept and cancelProcess change server state and then call fullUpdate.
 */
package com.zalmelin.panels;

import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.list.MyTable;
import com.zalmelin.log.Category;
import com.zalmelin.proxy.ListEtEventInfo;
import com.zalmelin.struct.EtEvent;
import com.zalmelin.widgets.ButtonFixed;
import com.zalmelin.widgets.GuiUtil;
import com.zalmelin.workflow.Process;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Window of the workflow messages (PANEL_WORKFLOWS).<br>
 * - the received and the sent messages of the project (the key Delete cancels the process of the selected one);<br>
 * - for events given to the window (ACTION_SHOW_WORKFLOW), the request of the first one in the resources editor,
 * where the requested resources are chosen and accepted, and the workflow log of the events.
 */
public final class PanelMessages extends PanelCommon implements ListSelectionListener {
    private static final long serialVersionUID = 520L;
    private static final Category LOG = Category.getInstance("com.zalmelin.panels.PanelMessages");

    /**
     * The fields below stay null until their getter first builds them, so code should read them
     * through the getters. The exception is select, which sets panelRequest back to null on
     * purpose.
     */
    private ModelMessages modelReceived;
    private ModelMessages modelSent;
    private MyTable tableReceived;
    private MyTable tableSent;
    private JTabbedPane tabMessages;
    private JTabbedPane tabDetails;
    private PanelSelQuantity panelRequest;
    private PanelLogs panelLogs;
    private JButton buttonRefresh;
    private JButton buttonDelete;
    private JButton buttonAccept;
    /** the events shown in the resources editor and the log, null if none */
    private ListEtEventInfo events;

    public PanelMessages() {
        super();
        initialize();
    }

    private void initialize() {
        try {
            LOG.debug("Loading the workflow messages panel...");
            setLayout(new BorderLayout(5, 5));
            setBorder(GuiUtil.getNewBorder());
            setPreferredSize(new Dimension(750, 550));

            // Buttons on the left, with glue pushing any leftover space to the right.
            final Box buttons = Box.createHorizontalBox();
            buttons.add(getButtonRefresh());
            buttons.add(Box.createHorizontalStrut(2));
            buttons.add(getButtonDelete());
            buttons.add(Box.createHorizontalGlue());

            add(buttons, BorderLayout.NORTH);
            add(GuiUtil.getNewVerticalSplit(getTabMessages(), getTabDetails(), "PanelMessages.messages", -1, 0.5),
                BorderLayout.CENTER);

            // Listeners are attached only after all components exist, and updateButtons then sets
            // the first enabled states: with no selection and no events, both Delete and Accept
            // start disabled.
            getButtonRefresh().addActionListener(this);
            getButtonDelete().addActionListener(this);
            getButtonAccept().addActionListener(this);
            getTableReceived().getSelectionModel().addListSelectionListener(this);
            getTableSent().getSelectionModel().addListSelectionListener(this);
            updateButtons();
            LOG.debug("Completed");
        } catch (Exception e) {
            handleException(e);
        }
    }

    private JButton getButtonRefresh() {
        if (null == buttonRefresh) {
            buttonRefresh = new ButtonFixed();
            buttonRefresh.setActionCommand("ACTION_REFRESH");
            setIcon(buttonRefresh, "refresh.gif");
            setTip(buttonRefresh, "Refresh");
        }
        return buttonRefresh;
    }

    private JButton getButtonDelete() {
        if (null == buttonDelete) {
            buttonDelete = new ButtonFixed();
            buttonDelete.setActionCommand("ACTION_DELETE");
            setIcon(buttonDelete, "delete.gif");
            setTip(buttonDelete, "DeleteWorkflow");
        }
        return buttonDelete;
    }

    private JButton getButtonAccept() {
        if (null == buttonAccept) {
            buttonAccept = new ButtonFixed();
            buttonAccept.setActionCommand("ACTION_ACCEPT");
            setIcon(buttonAccept, "check.gif");
            setTip(buttonAccept, "AcceptWorkflow");
        }
        return buttonAccept;
    }

    private ModelMessages getModelReceived() {
        if (null == modelReceived) {
            // The boolean picks the direction: false builds the model of received messages, and
            // true builds the sent one.
            modelReceived = new ModelMessages(getWorkflowCenter(), false);
        }
        return modelReceived;
    }

    private ModelMessages getModelSent() {
        if (null == modelSent) {
            modelSent = new ModelMessages(getWorkflowCenter(), true);
        }
        return modelSent;
    }

    private MyTable getTableReceived() {
        if (null == tableReceived) {
            tableReceived = createTable(getModelReceived());
        }
        return tableReceived;
    }

    private MyTable getTableSent() {
        if (null == tableSent) {
            tableSent = createTable(getModelSent());
        }
        return tableSent;
    }

    private static MyTable createTable(ModelMessages model) {
        final MyTable table = new MyTable(model);
        // Links the model back to its table before columns and sorting are set up. Single
        // selection makes getSelectedRow name the one message that cancelProcess acts on.
        model.setList(table);
        model.updateColumns(table.getColumnModel());
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getScroll().setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        table.enableColumnSorter();
        return table;
    }

    private JTabbedPane getTabMessages() {
        if (null == tabMessages) {
            tabMessages = new JTabbedPane();
            tabMessages.add(get("TabReceivedMessages"), getTableReceived().getScroll());
            tabMessages.add(get("TabSentMessages"), getTableSent().getScroll());
        }
        return tabMessages;
    }

    private JTabbedPane getTabDetails() {
        if (null == tabDetails) {
            // The resources editor sits in the CENTER of this wrapper panel. select later finds
            // the wrapper through getParent() and replaces the editor at that same position.
            final JPanel request = new JPanel(new BorderLayout(5, 5));
            final Box buttons = Box.createHorizontalBox();
            buttons.add(Box.createHorizontalGlue());
            buttons.add(getButtonAccept());
            request.add(getPanelRequest(), BorderLayout.CENTER);
            request.add(buttons, BorderLayout.SOUTH);

            tabDetails = new JTabbedPane();
            tabDetails.add(get("TabWorkflow"), request);
            tabDetails.add(get("TabLogs"), getPanelLogs());
        }
        return tabDetails;
    }

    private PanelSelQuantity getPanelRequest() {
        if (null == panelRequest) {
            panelRequest = new PanelSelQuantity(true);
        }
        return panelRequest;
    }

    private PanelLogs getPanelLogs() {
        if (null == panelLogs) {
            panelLogs = new PanelLogs(this);
        }
        return panelLogs;
    }

    /**
     * The table of the tab shown
     */
    private MyTable getCurrentTable() {
        // Index 1 is the sent tab because getTabMessages adds it second. Any other index,
        // including -1 when no tab is selected, falls back to the received table.
        return (1 == getTabMessages().getSelectedIndex()) ? getTableSent() : getTableReceived();
    }

    private ModelMessages getCurrentModel() {
        return (1 == getTabMessages().getSelectedIndex()) ? getModelSent() : getModelReceived();
    }

    private void updateButtons() {
        // Delete needs a selected row in the visible tab, and Accept needs at least one event. An
        // empty events list disables Accept just as null does.
        enable(getButtonDelete(), getCurrentTable().getSelectedRow() >= 0);
        enable(getButtonAccept(), null != events && !events.isEmpty());
    }

    public void actionPerformed(ActionEvent e) {
        final String command = e.getActionCommand();
        try {
            // The finally block restores the default cursor even when an action throws.
            showWaitCursor();
            if ("ACTION_REFRESH" == command) {
                fullUpdate();
            } else if ("ACTION_DELETE" == command) {
                cancelProcess();
            } else if ("ACTION_ACCEPT" == command) {
                accept();
            }
        } catch (Throwable t) {
            handleException(t);
        } finally {
            showDefaultCursor();
        }
    }

    public void valueChanged(ListSelectionEvent e) {
        // Intermediate events of a drag selection are skipped, so the buttons update once, when
        // the selection settles.
        if (!e.getValueIsAdjusting()) {
            updateButtons();
        }
    }

    /**
     * Reads the messages again, and the request and the log of the events
     */
    public void fullUpdate() {
        try {
            // Both models are reloaded with the argument -1. Selections are then cleared so that
            // no old row index stays selected on reloaded content, which also disables Delete
            // until the user picks a message again.
            getModelReceived().update(-1);
            getModelSent().update(-1);
            getTableReceived().clearSelection();
            getTableSent().clearSelection();
            getTableReceived().refresh();
            getTableSent().refresh();
            getTableReceived().repaint();
            getTableSent().repaint();

            if (null != events && !events.isEmpty()) {
                // Only the first event feeds the request editor. The editor is left as it was when
                // there are no events, while the log is still given events, even when null.
                getPanelRequest().setData(events.getObjects()[0], PanelSelQuantity.MODE_EXPERT);
                getPanelRequest().setAllEnabled(true);
                getPanelRequest().refresh();
            }
            getPanelLogs().selectMulti(events);
        } catch (Throwable t) {
            LOG.error(t);
            doError(t);
        }
        // This runs even after an error, so the buttons always match the state reached.
        updateButtons();
    }

    protected void activate(boolean active) throws RemoteException {
        if (active) {
            // fullUpdate runs here only when autoSelect returns false.
            if (!autoSelect()) {
                fullUpdate();
            }
        }
    }

    /**
     * Shows the workflow of the given events: their request, their log and the message of their process
     */
    public void select(Object value, int index) throws RemoteException {
        if (value instanceof ListEtEventInfo) {
            // When value is not an event list, the previous events are kept and the panel is only
            // refreshed.
            events = (ListEtEventInfo) value;
            // a new resources editor for other events, as PanelEt makes one for each use
            final Container request = getPanelRequest().getParent();
            // The old editor is removed before the field is cleared. The getter then builds a new
            // editor, which goes back into the same wrapper at CENTER, and revalidate lays it out.
            request.remove(panelRequest);
            panelRequest = null;
            request.add(getPanelRequest(), BorderLayout.CENTER);
            request.revalidate();
        }
        fullUpdate();
        if (null != events && !events.isEmpty()) {
            selectProcess(events.getObjects()[0]);
        }
    }

    /**
     * Selects the message of the process of the activity of the event, received first
     */
    private void selectProcess(EtEvent event) throws RemoteException {
        // The false argument is passed as is. A null result means the activity of the event has no
        // process, so nothing is selected.
        final Process process = getWorkflowCenter().getProcess(getProject(), event.getCourse(), false);
        if (null == process) {
            return;
        }
        // The received list is searched first, so a process found in both lists is shown on the
        // received tab. The tab is switched before the row is selected so that getCurrentTable and
        // the Delete button refer to the table shown.
        int row = getModelReceived().indexOf(process);
        if (row >= 0) {
            getTabMessages().setSelectedIndex(0);
            getTableReceived().setRowSelectionInterval(row, row);
            getTableReceived().showLastSelected();
            return;
        }
        row = getModelSent().indexOf(process);
        if (row >= 0) {
            getTabMessages().setSelectedIndex(1);
            getTableSent().setRowSelectionInterval(row, row);
            getTableSent().showLastSelected();
        }
    }

    /**
     * Books the resources chosen in the resources editor for the request
     */
    private void accept() throws RemoteException {
        // Nothing is booked until resources are assigned in the editor. The user gets a warning
        // instead, and the panel is not refreshed.
        if (!getPanelRequest().isResourcesAffected()) {
            showWarning(get("MessageAffectConfirm"), null);
            return;
        }
        getPanelRequest().updateEvents(this);
        getProject().updateAllMessageState();
        fullUpdate();
    }

    /**
     * Cancels the process of the selected message, after confirmation
     */
    public void cancelProcess() {
        final int row = getCurrentTable().getSelectedRow();
        final Process process = (row >= 0) ? getCurrentModel().getAt(row) : null;

        // It returns silently when no row is selected. When the user declines the confirmation,
        // nothing is removed.
        if (null == process || !ask(3, get("MsgDeleteWorkflows"), get("MsgWorkflowPending"))) {
            return;
        }
        try {
            TransactionManager.getInstance().beginTransaction();
            getWorkflowCenter().removeProcess(getId(), process);
            TransactionManager.getInstance().endTransaction();
            getProject().updateAllMessageState();
        } catch (Throwable t) {
            // The rollback runs only if the transaction is still open. A failure during rollback
            // is logged, so doError still reports the first error.
            try {
                if (TransactionManager.getInstance().isTransactionPending()) {
                    TransactionManager.getInstance().cancelTransaction();
                }
            } catch (Throwable t2) {
                LOG.error(t2);
            }
            doError(t);
        }
        // It refreshes after both success and failure, so the tables show the server's current
        // processes.
        fullUpdate();
    }
}
