package com.zalmelin.panels;

import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.info.InfoTrash;
import com.zalmelin.info.InfoTrashList;
import com.zalmelin.list.MyTable;
import com.zalmelin.log.Category;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.proxy.ListEntityInfo;
import com.zalmelin.proxy.ListEtEventInfo;
import com.zalmelin.struct.EtEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;

/**
 * Trash of the timetable: the events not placed, to be dragged on the timetable.<br>
 * With the union button, the trash only holds the events of the entities selected in the timetable tree.
 * The label above it gives information on the drag in progress.
 */
public final class PanelTrash extends PanelAde implements ActionListener {
    private static final long serialVersionUID = 520L;
    private static final Category LOG = Category.getInstance("com.zalmelin.panels.PanelTrash");

    private final PanelEt panelEt;
    private MyTable trash;
    private ModelTrash model;
    private JToggleButton buttonUnion;
    private JLabel labelInfo;

    public PanelTrash(final PanelEt panelEt) {
        super();
        this.panelEt = panelEt;
        initialize();
    }

    private void initialize() {
        setLayout(new BorderLayout(2, 2));

        final Box top = Box.createHorizontalBox();
        top.add(getButtonUnion());
        top.add(Box.createHorizontalStrut(5));
        top.add(getLabelInfo());
        top.add(Box.createHorizontalGlue());

        add(top, BorderLayout.NORTH);
        add(getTrash().getScroll(), BorderLayout.CENTER);

        getButtonUnion().addActionListener(this);
    }

    public MyTable getTrash() {
        if (null == trash) {
            trash = new MyTable(getTrashModel());
            getTrashModel().setList(trash);
            trash.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            trash.enableColumnSorter();
        }
        return trash;
    }

    public ModelTrash getTrashModel() {
        if (null == model) {
            model = new ModelTrash(RMICache.getInstance().getTrash());
        }
        return model;
    }

    public JToggleButton getButtonUnion() {
        if (null == buttonUnion) {
            buttonUnion = new JToggleButton();
            buttonUnion.setPreferredSize(new Dimension(24, 24));
            buttonUnion.setMaximumSize(new Dimension(24, 24));
            setIcon(buttonUnion, "group.gif");
            setTip(buttonUnion, "TrashUnion");
        }
        return buttonUnion;
    }

    private JLabel getLabelInfo() {
        if (null == labelInfo) {
            labelInfo = new JLabel(" ");
        }
        return labelInfo;
    }

    /**
     * The union button: the choice is kept in the client properties and the trash is read again
     */
    public void actionPerformed(final ActionEvent e) {
        try {
            final ClientProperties properties = ClientProperties.getInstance();
            properties.set(ClientProperty.TRASH_UNION, Boolean.toString(getButtonUnion().isSelected()));
            properties.save(getId(), getId().getUserId(), getId().getUserName(), RMICache.getInstance().getProject().getId());
            clearSelection();
        } catch (final Throwable t) {
            handleException(t);
        }
    }

    /**
     * Reads the union option and the trash
     */
    public void initOptions() {
        getButtonUnion().setSelected(ClientProperties.getInstance().getBoolean(ClientProperty.TRASH_UNION));
        updateTrashSafely();
    }

    /**
     * Text of the information label (nothing for null)
     */
    public void updateInfoLabel(final Object text, final Color color) {
        getLabelInfo().setText((null == text) ? " " : text.toString());
        getLabelInfo().setForeground(color);
    }

    /**
     * Reads the trash again: the events of the selected entities in union mode, else all the events
     */
    public void updateTrash() throws RemoteException {
        final ListEntityInfo filter = getButtonUnion().isSelected() ? panelEt.getSelection() : null;
        getTrashModel().update(filter, false, false, false, false, new int[0]);
        getTrash().refresh();
        getTrash().repaint();
    }

    private void updateTrashSafely() {
        try {
            updateTrash();
        } catch (final Throwable t) {
            LOG.error(t);
        }
    }

    /**
     * The trash content may have changed: the selection is cleared and the trash read again
     */
    public void clearSelection() {
        getTrash().clearSelection();
        updateTrashSafely();
    }

    /**
     * The selection of the timetable tree has changed
     * @param trashSelection true to clear the trash selection too
     */
    public void entitySelected(final boolean trashSelection) {
        if (trashSelection) {
            getTrash().clearSelection();
        }
        updateTrashSafely();
    }

    /**
     * The shown weeks have changed: the information on the last drag is obsolete
     */
    public void weekSelectionChanged() {
        updateInfoLabel(null, Color.black);
    }

    /**
     * The selected events of the trash (an empty list if none)
     */
    public ListEtEventInfo getEventsList() throws RemoteException {
        final ListEtEventInfo list = getTrashModel().getEventsAt(getTrash().getSelectedRows());
        return (null != list) ? list : getTrashModel().getEventsAt(new int[0]);
    }

    /**
     * The selected event when only one is selected, else null
     */
    public EtEvent getTrashEventIfOneSelected() {
        if (1 != getTrash().getSelectedRowCount()) {
            return null;
        }
        try {
            final ListEtEventInfo list = getEventsList();
            if (1 == list.size()) {
                return list.getObjects()[0];
            }
        } catch (final Throwable t) {
            LOG.error(t);
        }
        return null;
    }

    /**
     * The selected events of the trash, null if none is selected
     */
    public InfoTrashList getTrashInfoList() {
        final int[] rows = getTrash().getSelectedRows();
        if (0 == rows.length) {
            return null;
        }
        final int[] oids = new int[rows.length];
        int count = 0;
        for (int i = 0; i < rows.length; i++) {
            final InfoTrash info = getTrashModel().getStructAt(rows[i]);
            if (null != info) {
                oids[count++] = info.getOid();
            }
        }
        final int[] eventOids = new int[count];
        System.arraycopy(oids, 0, eventOids, 0, count);
        return new InfoTrashList(eventOids);
    }
}
