/*
 * Shows the courses of a list and the links between them as a graph, under a toolbar for creating,
 * editing, activating, deactivating and deleting links. Data enters through select, which stores
 * the course list; update then builds a LinkGraph limited by the panel's selected filters, lays it
 * out with GraphLayouter, puts it into the AdeGraph and refreshes the buttons from the graph
 * selection and the project permission. Button and key events are dispatched in actionPerformed
 * and keyPressed. Each change to links runs inside a TransactionManager transaction; on a
 * ConflictException the user is shown the conflicts and, on acceptance, the involved courses and
 * events are unscheduled and the change is retried. Extra creation buttons and the wizard button
 * come from the LinkWizard configuration, read lazily and cached in fields.
 */
package com.zalmelin.panels;

import com.zalmelin.adegraph.PanelLinkEdit;
import com.zalmelin.adegraph.wizard.LinkType;
import com.zalmelin.adegraph.wizard.PanelChooseLinkType;
import com.zalmelin.adegraph.wizard.PanelLinkWizard;
import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.FiltersManager;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.clientmanager.UrlManager;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.errors.ConflictException;
import com.zalmelin.file.ClientTempFile;
import com.zalmelin.filters.DFilter;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.gui.popup.ApiActionLister;
import com.zalmelin.gui.popup.ApiActionManager;
import com.zalmelin.javaengine.InfoConflict;
import com.zalmelin.javaengine.InfoConflictGroup;
import com.zalmelin.linkgraph.Edge;
import com.zalmelin.linkgraph.GraphFolder;
import com.zalmelin.linkgraph.GraphNodeCourse;
import com.zalmelin.linkgraph.LinkGraph;
import com.zalmelin.linkgraph.TooManyNodesException;
import com.zalmelin.log.Category;
import com.zalmelin.misc.Util;
import com.zalmelin.panel.filters.HasFilter;
import com.zalmelin.panels.graph.AdeGraph;
import com.zalmelin.panels.graph.GraphLayouter;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.proxy.ListCourseInfo;
import com.zalmelin.proxy.ListLink;
import com.zalmelin.proxy.ListLinkInfo;
import com.zalmelin.proxy.ListLockable;
import com.zalmelin.proxy.ListLockableInfo;
import com.zalmelin.server.Permission;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.FieldModification;
import com.zalmelin.struct.Lockable;
import com.zalmelin.struct.configurations.ConfigurationChangedInterface;
import com.zalmelin.struct.links.ConsecutiveInfo;
import com.zalmelin.struct.links.CreateLink;
import com.zalmelin.struct.links.NsdInfo;
import com.zalmelin.struct.links.SequenceInfo;
import com.zalmelin.struct.selection.SelectionCourses;
import com.zalmelin.struct.selection.SelectionLinks;
import com.zalmelin.widgets.ButtonFixed;
import com.zalmelin.widgets.GuiUtil;
import com.zalmelin.widgets.ToolbarSeparator;
import com.zalmelin.windowmanager.PanelGUI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import net.jmge.gif.Gif89Encoder;

import org.jdom.Element;

/**
 * Works as the link view of a PanelCourses owner: it shares the owner's model for layout, forwards
 * unhandled keys to the owner's list and sends errors to the owner through doError.
 */
public class PanelCoursesLinked extends PanelAde implements PanelGUI, TabCourses, KeyListener, ActionListener, ConfigurationChangedInterface, HasFilter, ApiActionLister {
    private static final long serialVersionUID = 520L;
    private static final Category LOG = Category.getInstance("com.zalmelin.panels.PanelCoursesLinked");
    /**
     * Used only for the fixed width and height of the labels toggle; the other buttons are
     * ButtonFixed instances.
     */
    private static final int BUTTON_SIZE = 32;

    /**
     * Single graph for the panel's lifetime; every selection query below goes through it, with
     * getSelectedOids(2) giving the ids passed to getSelectionLinks and getSelectedOids(1) the ids
     * passed to getCourses.
     */
    private final AdeGraph graph = new AdeGraph(this);

    private JPanel panelButtons;
    private PanelCourses panelCourses;
    /**
     * Stays null until select is called; while null, update only clears and repaints the graph.
     */
    private ListCourseInfo listCourse;
    /**
     * Kept across calls to createLink() so the type chooser opens on the type picked last time.
     */
    private LinkType lastLinkType;
    /**
     * Three-state cache for showButtonCreate: -1 means the configuration has not been read yet, 1
     * means a Wizard entry exists, 0 means none does.
     */
    private short showWizard;
    /**
     * Built once by getButtonsCreateLink; the same JButton instances are placed in the toolbar,
     * wired to this listener, enabled in updateButtons and matched by name in actionPerformed.
     */
    private ArrayList buttonsCreateLink;

    private JButton buttonCreate;
    private JButton buttonEdit;
    private JButton buttonActive;
    private JButton buttonInactive;
    private JButton buttonDelete;
    private JToggleButton buttonLabels;

    public PanelCoursesLinked(PanelCourses panelCourses) {
        this.panelCourses = panelCourses;
        // Must be set to -1 before initialize, because building the toolbar calls
        // showButtonCreate; with the field's default of 0 the configuration would never be read
        // and the wizard button would never appear.
        this.showWizard = -1;
        initialize();
    }

    /**
     * Reads the LinkWizard configuration on first use and makes one button for each LinkDef whose
     * Type is "Button", in configuration order, using its Name, Icon and Tip values; later calls
     * return the cached list.
     */
    private ArrayList getButtonsCreateLink() {
        if (null == buttonsCreateLink) {
            buttonsCreateLink = new ArrayList();
            Element rootCfg = ConfigManager.getInstance().readXmlFile("LinkWizard");
            List list = rootCfg.getChildren("LinkDef");
            Iterator it = list.iterator();
            Element el;
            while (it.hasNext()) {
                el = (Element) it.next();
                if ("Button".equals(el.getAttribute("Type").getValue())) {
                    buttonsCreateLink.add(createButton(el.getString("Name"), el.getString("Icon"), el.getString("Tip")));
                }
            }
        }
        return buttonsCreateLink;
    }

    private void initialize() {
        setLayout(new BorderLayout(10, 10));
        setBorder(GuiUtil.getNewBorder());

        // The toolbar is built before makeConnections runs, so every button the listeners are
        // attached to already exists.
        add(getPanelButtons(), BorderLayout.NORTH);
        add(getGraph().getScroll(), BorderLayout.CENTER);

        makeConnections();
    }

    private void makeConnections() {
        // The create button is wired only when it is also placed in the toolbar, since both steps
        // ask the same showButtonCreate cache.
        if (showButtonCreate()) {
            getButtonCreate().addActionListener(this);
        }
        getButtonEdit().addActionListener(this);
        getButtonActive().addActionListener(this);
        getButtonInactive().addActionListener(this);
        getButtonDelete().addActionListener(this);
        getButtonLabels().addActionListener(this);
        Iterator it = getButtonsCreateLink().iterator();
        JButton btn;
        while (it.hasNext()) {
            btn = (JButton) it.next();
            btn.addActionListener(this);
        }

        // Key presses on the graph reach keyPressed, which handles Delete and Ctrl+A and passes
        // other keys to the course list.
        getGraph().addKeyListener(this);

        getButtonLabels().addActionListener(this);
    }

    private ListCourseInfo getListCourse() {
        return listCourse;
    }

    /**
     * Rebuilds with forceUpdate true, the same rebuild select and updateList use before restoring
     * a selection.
     */
    public void clearSelection() throws RemoteException {
        update(true);
    }

    public void updateControls() throws RemoteException {
        update(false);
    }

    /**
     * Clears the graph, rebuilds it from listCourse when a list is present, then repaints and
     * refreshes the buttons; forceUpdate is passed to clear and its negation to fullUpdate.
     */
    public void update(boolean forceUpdate) throws RemoteException {
        getGraph().clear(forceUpdate);
        if (null != getListCourse() && null != getListCourse().getList()) {
            // Apply the filters selected for this panel
            DFilter dfilters[][] = FiltersManager.getInstance().getSelectedDFilters(getClient().getId(), getClient().getProject(), getFilterType());
            LinkGraph linkGraph = getListCourse().getList().getLinkGraph(true, false, dfilters);
            GraphLayouter layouter = new GraphLayouter(linkGraph);
            try {
                // The layout is capped by the MAX_ACTIVITY_SELECTION_SIZE client property; if
                // build throws TooManyNodesException, nothing is put into the cleared graph and a
                // warning with the actual size and the maximum is shown instead.
                Edge edges[] = layouter.build(getPanelCourses().getModel(), ClientProperties.getInstance().getInt(ClientProperty.MAX_ACTIVITY_SELECTION_SIZE));
                GraphNodeCourse nodes[] = linkGraph.getNodes();
                GraphFolder folders[] = linkGraph.getFolders();
                // Cleared before put so a warning left by an earlier oversized layout does not
                // stay on screen over a graph that now fits.
                getGraph().clearWarning();
                getGraph().put(folders, edges, nodes);
            } catch (TooManyNodesException tfe) {
                getGraph().setWarning(tfe.getSize(), tfe.getMaxSize());
            }
        }
        // Runs even when no list is set, so the cleared graph is repainted and the buttons reflect
        // the empty selection.
        getGraph().fullUpdate(!forceUpdate);
        updateButtons();
    }

    /**
     * Its selected state is what isDrawLabels reports; toggling it fires ACTION_SHOW_LABELS, which
     * only triggers a redraw.
     */
    private JToggleButton getButtonLabels() {
        if (null == buttonLabels) {
            buttonLabels = new JToggleButton();
            buttonLabels.setMinimumSize(new Dimension(BUTTON_SIZE, BUTTON_SIZE));
            buttonLabels.setMaximumSize(new Dimension(BUTTON_SIZE, BUTTON_SIZE));
            buttonLabels.setPreferredSize(new Dimension(BUTTON_SIZE, BUTTON_SIZE));
            buttonLabels.setActionCommand("ACTION_SHOW_LABELS");
            setIcon(buttonLabels, "labels.gif");
            setTip(buttonLabels, "LinkLabels");
        }
        return buttonLabels;
    }

    /**
     * Reads the configuration only on the first call. For entries of types Button, Button, Wizard
     * it stops at the third entry, caches 1 and returns true; with no Wizard entry it caches 0;
     * later calls just compare the cached value.
     */
    private boolean showButtonCreate() {
        if (-1 == showWizard) {
            Element rootCfg = ConfigManager.getInstance().readXmlFile("LinkWizard");
            List list = rootCfg.getChildren("LinkDef");
            Iterator it = list.iterator();
            Element el;
            while (it.hasNext()) {
                el = (Element) it.next();
                if ("Wizard".equals(el.getAttribute("Type").getValue())) {
                    showWizard = 1;
                    return true;
                }
            }
            showWizard = 0;
            return false;
        }
        return 1 == showWizard;
    }

    /**
     * Created on first request with the action command that actionPerformed maps to the link-type
     * chooser.
     */
    private JButton getButtonCreate() {
        if (null == buttonCreate) {
            buttonCreate = new ButtonFixed();
            buttonCreate.setActionCommand("ACTION_CREATE_LINK");
            setIcon(buttonCreate, "newWizard.gif");
            setTip(buttonCreate, "CreateLink");
        }
        return buttonCreate;
    }

    /**
     * The edit, activate, deactivate and delete buttons follow the same lazy pattern; their action
     * commands are the strings tested in actionPerformed.
     */
    private JButton getButtonEdit() {
        if (null == buttonEdit) {
            buttonEdit = new ButtonFixed();
            buttonEdit.setActionCommand("ACTION_EDIT_LINK");
            setIcon(buttonEdit, "edit.gif");
            setTip(buttonEdit, "EditLink");
        }
        return buttonEdit;
    }

    private JButton getButtonActive() {
        if (null == buttonActive) {
            buttonActive = new ButtonFixed();
            buttonActive.setActionCommand("ACTION_ACTIVATE_LINK");
            setIcon(buttonActive, "activate.gif");
            setTip(buttonActive, "ActivateLink");
        }
        return buttonActive;
    }

    private JButton getButtonInactive() {
        if (null == buttonInactive) {
            buttonInactive = new ButtonFixed();
            buttonInactive.setActionCommand("ACTION_DEACTIVATE_LINK");
            setIcon(buttonInactive, "deactivate.gif");
            setTip(buttonInactive, "DeactivateLink");
        }
        return buttonInactive;
    }

    private JButton getButtonDelete() {
        if (null == buttonDelete) {
            buttonDelete = new ButtonFixed();
            buttonDelete.setActionCommand("ACTION_DELETE_LINK");
            setIcon(buttonDelete, "delete.gif");
            setTip(buttonDelete, "DeleteLink");
        }
        return buttonDelete;
    }

    private JButton createButton(String actionCommand, String iconName, String tip) {
        JButton btn = new ButtonFixed();
        btn.setActionCommand(actionCommand);
        // The name is set to the action command because actionPerformed identifies configured
        // buttons by getName, not by the command.
        btn.setName(actionCommand);
        setIcon(btn, iconName);
        // A leading '$' marks a key to be translated
        if (tip.startsWith("$")) {
            btn.setToolTipText(get(tip.substring(1)));
        } else {
            btn.setToolTipText(tip);
        }
        return btn;
    }

    /**
     * Lays the toolbar out left to right: configured creation buttons and a separator only when at
     * least one exists, then the fixed link buttons and the labels toggle, then a separator and
     * the wizard button only when the configuration defines a wizard.
     */
    private JPanel getPanelButtons() {
        if (null == panelButtons) {
            panelButtons = new JPanel();
            panelButtons.setLayout(new BoxLayout(panelButtons, BoxLayout.X_AXIS));
            panelButtons.setMaximumSize(new Dimension(Integer.MAX_VALUE, 32));

            Iterator it = getButtonsCreateLink().iterator();

            if (it.hasNext()) {
                while (it.hasNext()) {
                    panelButtons.add(((JButton) it.next()));
                    panelButtons.add(Box.createHorizontalStrut(2));
                }
                panelButtons.add(new ToolbarSeparator());
                panelButtons.add(Box.createHorizontalStrut(2));
            }

            panelButtons.add(getButtonEdit());
            panelButtons.add(Box.createHorizontalStrut(2));
            panelButtons.add(getButtonActive());
            panelButtons.add(Box.createHorizontalStrut(2));
            panelButtons.add(getButtonInactive());
            panelButtons.add(Box.createHorizontalStrut(2));
            panelButtons.add(getButtonDelete());
            panelButtons.add(Box.createHorizontalStrut(2));
            panelButtons.add(getButtonLabels());
            panelButtons.add(Box.createHorizontalStrut(2));

            if (showButtonCreate()) {
                panelButtons.add(new ToolbarSeparator());
                panelButtons.add(Box.createHorizontalStrut(2));
                panelButtons.add(getButtonCreate());
                panelButtons.add(Box.createHorizontalStrut(2));
            }
        }
        return panelButtons;
    }

    private PanelCourses getPanelCourses() {
        return panelCourses;
    }

    private AdeGraph getGraph() {
        return graph;
    }

    private void createLink() throws RemoteException {
        // The chooser is built from the courses currently selected in the graph and preselects the
        // last type chosen.
        PanelChooseLinkType panelChooseLinkType = new PanelChooseLinkType(getSelectedCourses());
        LinkType linkType = panelChooseLinkType.chooseLinkType(this, lastLinkType);
        // A null type means the chooser was dismissed, so nothing is created and the graph is left
        // as it was.
        if (null != linkType) {
            lastLinkType = linkType;
            // The wizard for the chosen type creates the links with this panel as target before
            // the graph is rebuilt.
            panelChooseLinkType.getCurrentPanelLinkWizard().createLinks(this);
            update(false);
        }
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // The finally block restores the default cursor whatever the outcome, and every
            // Throwable from a handler goes to handleException rather than out of the event
            // thread.
            showWaitCursor();
            String action = e.getActionCommand();
            if ("ACTION_EDIT_LINK" == action) {
                editLink();
            } else if ("ACTION_CREATE_LINK" == action) {
                createLink();
            } else if ("ACTION_ACTIVATE_LINK" == action) {
                activateLink(true);
            } else if ("ACTION_DEACTIVATE_LINK" == action) {
                activateLink(false);
            } else if ("ACTION_DELETE_LINK" == action) {
                deleteLink();
            } else if ("ACTION_PRINT" == action) {
                print();
            } else if ("ACTION_SEARCH" == action) {
                search();
            } else if ("ACTION_SHOW_COURSES_SELECTED" == action) {
                showWindow("PANEL_COURSES", getSelectedCourses());
            } else if ("ACTION_SHOW_LABELS" == action) {
                fullUpdate();
            } else {
                // Commands not handled above are first looked up among the configured creation
                // buttons; the loop stops at the first name that matches.
                boolean linkByWizard = false;
                Iterator it = getButtonsCreateLink().iterator();
                while (it.hasNext() && !linkByWizard) {
                    String name = ((JButton) it.next()).getName();
                    if (action.equals(name)) {
                        ConfigManager manager = ConfigManager.getInstance();
                        Element rootCfg = manager.readXmlFile("LinkWizard");
                        Element linkDefEl[] = rootCfg.getChildrenArray("LinkDef");
                        // The wizard receives every LinkDef element, together with the name of the
                        // button pressed.
                        new PanelLinkWizard(name, linkDefEl).createLinks(this);
                        linkByWizard = true;
                    }
                }
                if (!linkByWizard) {
                    // A command matching no configured button is handed to the ApiActionManager as
                    // a custom action, with the event source passed through.
                    new ApiActionManager().executeCustomAction(this, action, e.getSource(), "");
                }
            }
        } catch (Throwable error) {
            handleException(error);
        } finally {
            showDefaultCursor();
        }
    }

    /**
     * Stores the new list, rebuilds the graph and selects the list's items while keeping the links
     * that were selected before.
     */
    public void select(ListCourseInfo newListCourse, List lectures, SelectionCourses selection) {
        listCourse = newListCourse;
        try {
            int graphSelection[];
            // Read before update(true), because the rebuild clears the graph and with it the old
            // selection.
            graphSelection = getGraph().getSelectedOids(2);
            update(true);
            if (null != newListCourse) {
                ListLockable listLockable = newListCourse.getListLockable();
                if (null != listLockable) {
                    int ids[] = listLockable.getOids();
                    if (null != ids) {
                        if (0 == graphSelection.length) {
                            getGraph().selectOrdered(ids);
                        } else {
                            // Ensure selected links stay selected
                            int selection2[] = new int[graphSelection.length + ids.length];
                            System.arraycopy(graphSelection, 0, selection2, 0, graphSelection.length);
                            System.arraycopy(ids, 0, selection2, graphSelection.length, ids.length);
                            getGraph().selectOrdered(selection2);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            handleException(t);
        }
    }

    /**
     * This view has no columns to save; getValue and getField return null for every field.
     */
    public void saveColumnsIfNecessary(ClientProperty cp) { }

    public Object getValue(Field field) {
        return null;
    }

    public JComponent getField(Field field) {
        return null;
    }

    /**
     * Asks the current project whether this panel's id holds PROJECTS_CREATE_LINK; a
     * RemoteException is logged and counted as no permission.
     */
    private boolean canCreateLink() {
        try {
            return getClient().getProject().hasAccess(getId(), Permission.PROJECTS_CREATE_LINK);
        } catch (RemoteException re) {
            LOG.error(re);
        }
        return false;
    }

    /**
     * Recomputes button states from the graph selection; a null selection array counts as zero
     * items.
     */
    public void updateButtons() {
        int selectedLinks[] = getGraph().getSelectedOids(2);
        int selectedCourseInfo[] = getGraph().getSelectedOids(1);
        boolean createOk = canCreateLink();
        int nbLink = (null != selectedLinks) ? selectedLinks.length : 0;
        int nbCourse = (null != selectedCourseInfo) ? selectedCourseInfo.length : 0;
        // Edit, activate, deactivate and delete need at least one selected link and edit access
        // over the whole selection, as reported by the server.
        boolean selectionOk = (nbLink > 0);
        boolean edit = false;
        try {
            if (0 != nbLink) {
                // The server is asked only when links are selected; on a RemoteException edit
                // stays false and those four buttons are disabled.
                edit = getProxy().getSelectionLinks(selectedLinks).isEditAccess();
            }
        } catch (RemoteException re) {
            LOG.error(re);
        }
        if (showButtonCreate()) {
            enable(getButtonCreate(), createOk && nbCourse > 0);
        }
        enable(getButtonEdit(), edit && selectionOk);
        enable(getButtonActive(), edit && selectionOk);
        enable(getButtonInactive(), edit && selectionOk);
        enable(getButtonDelete(), edit && selectionOk);

        // Configured creation buttons, like the wizard button, need the create permission and at
        // least one selected course. For two selected courses, no link and the permission, these
        // are enabled while the four link buttons are disabled.
        Iterator it = getButtonsCreateLink().iterator();
        while (it.hasNext()) {
            enable(((JButton) it.next()), createOk && nbCourse >= 1);
        }
    }

    /**
     * The return value tells keyPressed whether the Delete key was handled: true when links or
     * courses are selected, false when nothing is, so Delete is then passed to the course list.
     */
    public boolean deleteLink() throws RemoteException {
        int selectedIdsTab[] = getGraph().getSelectedOids(2);
        if (null != selectedIdsTab && 0 != selectedIdsTab.length) {
            // A disabled delete button blocks deletion by key too; the key still counts as
            // handled, so it is not passed on.
            if (!getButtonDelete().isEnabled()) {
                return true;
            }
            // Ask confirmation
            ListLink info = getProxy().getSelectionLinks(selectedIdsTab).list.getList();
            boolean doDelete = false;
            // With CONFIRM_DELETE_LINK off, links are deleted without asking; otherwise only the
            // first choice, "Yes", at index 0, confirms.
            boolean confirmDelete = ClientProperties.getInstance().getBoolean(ClientProperty.CONFIRM_DELETE_LINK);
            if (!confirmDelete) {
                doDelete = true;
            } else {
                String choice[] = new String[2];
                choice[0] = get("MsgYes");
                choice[1] = get("MsgNo");
                String title = get("MsgDeleting");
                String msg = get("MsgDeleteLinks");
                doDelete = 0 == getPanelCourses().ask(JOptionPane.QUESTION_MESSAGE, msg, title, choice);
            }
            if (doDelete) {
                try {
                    // Deletion runs in one transaction; any failure cancels it and is reported
                    // through the owner, and the graph is rebuilt either way.
                    TransactionManager.getInstance().beginTransaction(info);
                    info.deleteLinks();
                    TransactionManager.getInstance().endTransaction();
                } catch (Throwable throwable) {
                    TransactionManager.getInstance().cancelTransaction();
                    doError(throwable);
                }
                update(true);
                // The course list is repainted only when refreshing the model's cache reports a
                // change.
                if (getPanelCourses().getModel().refreshCache()) {
                    getPanelCourses().getList().repaint();
                }
            }
            return true;
        } else {
            selectedIdsTab = getGraph().getSelectedOids(1);
            if (null != selectedIdsTab && 0 != selectedIdsTab.length) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the ACTIVE field of every selected link to the given value in one transaction; with no
     * link selected it returns before any server call.
     */
    public void activateLink(boolean activate) throws RemoteException {
        int selectedIdsTab[] = getGraph().getSelectedOids(2);
        if (null == selectedIdsTab || 0 == selectedIdsTab.length) {
            return;
        }
        SelectionLinks selection = getProxy().getSelectionLinks(selectedIdsTab);
        ListLinkInfo info = selection.list;
        FieldModification fieldModifications[] =
                {
                        new FieldModification(Field.ACTIVE, activate)
                };
        try {
            TransactionManager.getInstance().beginTransaction(info.getList());
            info.getList().updateLinks(fieldModifications);
            TransactionManager.getInstance().endTransaction();
        } catch (Throwable throwable) {
            TransactionManager.getInstance().cancelTransaction();
            // Only a ConflictException may be resolved; every other failure is just reported.
            if (throwable instanceof ConflictException) {
                // Heads the group of server conflicts shown to the user with an entry of code 216;
                // createLink and editLink use their own codes.
                InfoConflict error =
                        new InfoConflict(216,
                                null, null, null, null, null, null, null, null, null, null, null, -1, 0);
                InfoConflict infos[] = ((ConflictException) throwable).getConflicts().getInfoConflicts();
                InfoConflictGroup cg = new InfoConflictGroup(error, infos);
                // When the user accepts, a new transaction unschedules the links' courses and the
                // events named by the conflicts, then applies the change again; a failure there is
                // cancelled and reported.
                if (showConflicts(cg, true)) {
                    try {
                        TransactionManager.getInstance().beginTransaction(info.getList());
                        info.getList().getCourses().getList().unscheduleCourses();

                        // Gathers the event ids of conflicts of type 253 only. For conflicts of
                        // types 253, 12, 253 with events 40 and 41 on the 253 entries, the array
                        // becomes [40, 41].
                        ArrayList<Integer> ids = new ArrayList<Integer>();
                        for (InfoConflict c : infos) {
                            if (c.getType() == 253) {
                                ids.add(c.getEvent().getOid());
                            }
                        }

                        int[] selectedDevonEvents = new int[ids.size()];
                        for (int k = 0; k < selectedDevonEvents.length; k++) selectedDevonEvents[k] = ids.get(k);

                        RMICache.getInstance().getProxy().getEtEvents(selectedDevonEvents).getList().unschedule();

                        info.getList().updateLinks(fieldModifications);
                        TransactionManager.getInstance().endTransaction();
                    } catch (Throwable innerThrowable) {
                        TransactionManager.getInstance().cancelTransaction();
                        doError(innerThrowable);
                    }
                }
            } else {
                doError(throwable);
            }
        }
        // Runs after success, refusal and failure alike, so the graph always shows the server's
        // current state.
        update(false);
    }

    /**
     * Creates one link over the given courses and selects it; an empty id array returns before any
     * server call or rebuild.
     */
    private void createLink(int ids[], CreateLink createLink) throws RemoteException {
        if (0 == ids.length) {
            return;
        }
        ListLinkInfo newLink = null;
        ListCourseInfo listCourse = getProxy().getCourses(ids);
        // Begins before the try, so a failure while opening the transaction reaches the caller
        // without the cancel below.
        TransactionManager.getInstance().beginTransaction(listCourse.getList());
        try {
            newLink = listCourse.getList().createLink(createLink);
            TransactionManager.getInstance().endTransaction();
        } catch (Throwable throwable) {
            TransactionManager.getInstance().cancelTransaction();
            if (throwable instanceof ConflictException) {
                InfoConflict error =
                        new InfoConflict(215,
                                null, null, null, null, null, null, null, null, null, null, null, -1, 0);
                InfoConflict infos[] = ((ConflictException) throwable).getConflicts().getInfoConflicts();
                InfoConflictGroup cg = new InfoConflictGroup(error, infos);
                // Accepted conflicts lead to the same unschedule-and-retry sequence as in
                // activateLink; if the user refuses or the retry fails, newLink stays null.
                if (showConflicts(cg, true)) {
                    try {
                        TransactionManager.getInstance().beginTransaction(listCourse.getList());
                        listCourse.getList().unscheduleCourses();

                        ArrayList<Integer> al = new ArrayList<Integer>();
                        for (InfoConflict c : infos) {
                            if (c.getType() == 253) {
                                al.add(c.getEvent().getOid());
                            }
                        }

                        int[] selectedDevonEvents = new int[al.size()];
                        for (int k = 0; k < selectedDevonEvents.length; k++) selectedDevonEvents[k] = al.get(k);

                        RMICache.getInstance().getProxy().getEtEvents(selectedDevonEvents).getList().unschedule();

                        newLink = listCourse.getList().createLink(createLink);
                        TransactionManager.getInstance().endTransaction();
                    } catch (Throwable innerThrowable) {
                        TransactionManager.getInstance().cancelTransaction();
                        doError(innerThrowable);
                    }
                }
            } else {
                doError(throwable);
            }
        }
        update(true);
        // A link the current filters hide cannot be selected, so the user is told it is not shown
        // instead.
        if (null != newLink) {
            if (!getGraph().isDisplay(newLink)) {
                showWarning(get("MsgLinkNotShown"), null);
            } else {
                getGraph().select(newLink);
            }
        }
        if (getPanelCourses().getModel().refreshCache()) {
            getPanelCourses().getList().repaint();
        }
    }

    // Groups the selected courses into the sets a link is created for, according to the set type
    private ArrayList getCourseSet(int type, final int ids[]) {
        // Example with ids [5, 8, 9]: types 0 and 2 give one set [5, 8, 9]; type 1 gives [5], [8],
        // [9]; type 3 gives [5]; type 4 gives [9, 5]; type 5 gives [5, 9]. Types 4 and 5 need two
        // ids, other types give nothing, and empty input gives an empty list.
        ArrayList al = new ArrayList();
        if (0 != ids.length) {
            int temp[];
            switch (type) {
                case 0:
                    // The caller's array itself is added, not a copy.
                    al.add(ids);
                    break;
                case 1:
                    for (int i = 0; i < ids.length; i++) {
                        temp = new int[1];
                        temp[0] = ids[i];
                        al.add(temp);
                    }
                    break;
                case 2:
                    al.add(ids);
                    break;
                case 3:
                    temp = new int[1];
                    temp[0] = ids[0];
                    al.add(temp);
                    break;
                case 4:
                    if (ids.length > 1) {
                        temp = new int[2];
                        temp[0] = ids[ids.length - 1];
                        temp[1] = ids[0];
                        al.add(temp);
                    }
                    break;
                case 5:
                    if (ids.length > 1) {
                        temp = new int[2];
                        temp[0] = ids[0];
                        temp[1] = ids[ids.length - 1];
                        al.add(temp);
                    }
                    break;
                default:
                    break;
            }
        }
        return al;
    }

    /**
     * Creates one link per course set and finally reselects the starting courses and links plus
     * every link selected after each creation, which createLink selects when it is shown.
     */
    public void createNsdLink(int type, boolean addEvents, boolean addDashed, short weight, int division, int ascend) throws RemoteException {
        int ids[] = Util.concat(getGraph().getSelectedOids(1), getGraph().getSelectedOids(2));
        // Only selected courses shape the sets; selected links join the final selection but take
        // no part in creation.
        ArrayList selectSet = getCourseSet(type, getGraph().getSelectedOids(1));
        Iterator it = selectSet.iterator();
        while (it.hasNext()) {
            createLink((int[]) it.next(), new CreateLink(addEvents, addDashed, weight, NsdInfo.get(division, ascend)));
            ids = Util.concat(ids, getGraph().getSelectedOids(2));
        }
        getGraph().selectOrdered(ids);
    }

    public void createSequenceLink(int type, boolean addEvents, boolean addDashed, short weight, boolean ascend, int balanceSize, int balanceAverage, int spaceFrom, int spaceTo, int allowed, boolean student, boolean limit, boolean backward) throws RemoteException {
        int ids[] = Util.concat(getGraph().getSelectedOids(1), getGraph().getSelectedOids(2));
        ArrayList selectSet = getCourseSet(type, getGraph().getSelectedOids(1));
        Iterator it = selectSet.iterator();
        while (it.hasNext()) {
            int selection[] = (int[]) it.next();
            // Rotates the set's last course to the front: [5, 8, 9] becomes [9, 5, 8]. Sets from
            // getCourseSet are never empty, so index 0 always exists, and a single course stays as
            // it is.
            if (ascend) {
                // Move the last course to the front
                int temp[] = new int[selection.length];
                temp[0] = selection[selection.length - 1];
                for (int index = 1; index < temp.length; index++) {
                    temp[index] = selection[index - 1];
                }
                selection = temp;
            }
            createLink(selection, new CreateLink(addEvents, addDashed, weight, SequenceInfo.get(balanceSize, balanceAverage, spaceFrom, spaceTo, allowed, student, limit, backward)));
            ids = Util.concat(ids, getGraph().getSelectedOids(2));
        }
        getGraph().selectOrdered(ids);
    }

    /**
     * Same loop as createNsdLink, but each link carries consecutive settings built by
     * ConsecutiveInfo.
     */
    public void createConsecutiveLink(int type, boolean addEvents, boolean addDashed, short weight, int length, int spaceFrom, int spaceTo, boolean student, boolean limit, boolean backward) throws RemoteException {
        int ids[] = Util.concat(getGraph().getSelectedOids(1), getGraph().getSelectedOids(2));
        ArrayList selectSet = getCourseSet(type, getGraph().getSelectedOids(1));
        Iterator it = selectSet.iterator();
        while (it.hasNext()) {
            createLink((int[]) it.next(), new CreateLink(addEvents, addDashed, weight, ConsecutiveInfo.get(length, spaceFrom, spaceTo, student, limit, backward)));
            ids = Util.concat(ids, getGraph().getSelectedOids(2));
        }
        getGraph().selectOrdered(ids);
    }

    /**
     * Edits the selected links in a dialog, inside a transaction that is opened before the dialog
     * and cancelled if the dialog is dismissed.
     */
    public void editLink() throws RemoteException {
        int ids[] = getGraph().getSelectedOids(2);
        if (null == ids || 0 == ids.length) {
            return;
        }
        SelectionLinks selection = getProxy().getSelectionLinks(ids);
        boolean bOk = false;
        TransactionManager.getInstance().beginTransaction(selection.list.getList());
        PanelLinkEdit panelEditLink = new PanelLinkEdit(selection);
        if (panelEditLink.showDialog(this, false, false, get("window.LinkProperties"))) {
            // Set as soon as the dialog is confirmed, so the graph is rebuilt even when committing
            // fails; a dismissed dialog leaves it untouched.
            bOk = true;
            try {
                panelEditLink.commitChanges();
                TransactionManager.getInstance().endTransaction();
            } catch (Throwable t) {
                TransactionManager.getInstance().cancelTransaction();
                if (t instanceof ConflictException) {
                    InfoConflict error =
                            new InfoConflict(214,
                                    null, null, null, null, null, null, null, null, null, null, null, -1, 0);
                    InfoConflict infos[] = ((ConflictException) t).getConflicts().getInfoConflicts();
                    InfoConflictGroup cg = new InfoConflictGroup(error, infos);
                    // Conflicts are handled as in activateLink, with a code 214 heading, the
                    // dialog's changes being committed again after unscheduling.
                    if (showConflicts(cg, true)) {
                        try {
                            TransactionManager.getInstance().beginTransaction(selection.list.getList());
                            selection.list.getList().getCourses().getList().unscheduleCourses();

                            ArrayList<Integer> al = new ArrayList<Integer>();
                            for (InfoConflict c : infos) {
                                if (c.getType() == 253) {
                                    al.add(c.getEvent().getOid());
                                }
                            }

                            int[] selectedDevonEvents = new int[al.size()];
                            for (int k = 0; k < selectedDevonEvents.length; k++) selectedDevonEvents[k] = al.get(k);

                            RMICache.getInstance().getProxy().getEtEvents(selectedDevonEvents).getList().unschedule();

                            panelEditLink.commitChanges();
                            TransactionManager.getInstance().endTransaction();
                        } catch (Throwable throwable) {
                            TransactionManager.getInstance().cancelTransaction();
                            doError(throwable);
                        }
                    }
                } else {
                    doError(t);
                }
            }
        } else {
            TransactionManager.getInstance().cancelTransaction();
        }
        if (bOk) {
            update(false);
        }
    }

    /**
     * Delete and the A key are kept from the course list: Delete is passed on only when deleteLink
     * returns false, and A, with or without Ctrl, is never passed on, though only Ctrl+A selects
     * everything.
     */
    public void keyPressed(KeyEvent event) {
        boolean isToAWT = true;
        int key = event.getKeyCode();
        if (KeyEvent.VK_DELETE == key || KeyEvent.VK_A == key) {
            isToAWT = false;
            try {
                showWaitCursor();
                if (KeyEvent.VK_DELETE == key) {
                    isToAWT = !deleteLink();
                } else if (KeyEvent.VK_A == key) {
                    if (0 != (event.getModifiers() & InputEvent.CTRL_MASK)) {
                        getGraph().selectAll();
                    }
                }
            } catch (Exception ex) {
                // If deleting throws, isToAWT stays false, so the key is not passed to the course
                // list after the error is shown.
                handleException(ex);
            } finally {
                showDefaultCursor();
            }
        }
        if (isToAWT) {
            // Forward the key to the course list
            KeyEvent newEvent = new KeyEvent(getPanelCourses().getList(), event.getID(), event.getWhen(), event.getModifiers(), event.getKeyCode());
            event.consume();
            getPanelCourses().getList().processEvent(newEvent);
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void print() throws IOException {
        // Needs at least one course selected in the graph; otherwise only a warning is shown and
        // no file is written.
        if (getSelectedCourses().isEmpty()) {
            showWarning(get("MsgNoActivitySelectionPrint"), get("MsgTitleNoActivitySelectionPrint"));
        } else {
            BufferedImage image = getGraph().getImage();
            File file = ClientTempFile.getInstance().create("graph", "gif");
            BufferedOutputStream bufferedOS = new BufferedOutputStream(new FileOutputStream(file));
            try {
                Gif89Encoder gifEncoder = new Gif89Encoder(image);
                gifEncoder.setComments("");
                // Palette index 0 is made transparent and the single frame is written without
                // interlacing.
                gifEncoder.setTransparentIndex(0);
                gifEncoder.getFrameAt(0).setInterlaced(false);
                gifEncoder.encode(bufferedOS);
                bufferedOS.flush();
            } finally {
                // The stream is closed in finally so the temporary file is released even if
                // encoding fails.
                bufferedOS.close();
            }
            try {
                // Opens the written GIF in the browser; a failure to open it is logged at debug
                // level only and not shown.
                UrlManager.getInstance().openBrowser("file://" + file.getAbsolutePath());
            } catch (IOException e) {
                LOG.debug(e);
            }
        }
    }

    public void search() throws RemoteException, SQLException {
        // Opens the configurations panel for this panel's search type.
        new PanelConfigurations(getSearchType()).showPanel(this);
    }

    /**
     * Fixed values reported to the filter framework; getFilterType is also the kind update passes
     * when asking FiltersManager for the selected filters.
     */
    public int getFilterEntityType() {
        return 10;
    }

    public Lockable getFilterEntity() {
        return null;
    }

    public int getFilterMode() {
        return -1;
    }

    public Field getSortingField() {
        return null;
    }

    public boolean getSortingAscend() {
        return true;
    }

    /**
     * Rebuilds the graph and, for a non-null info, selects the items of its lockable list; a null
     * info only rebuilds.
     */
    public void updateList(ListLockableInfo info) {
        try {
            update(true);
            if (null != info) {
                int[] ids = info.getListLockable().getOids();
                getGraph().select(ids);
            }
        } catch (Throwable throwable) {
            handleException(throwable);
        }
    }

    public int getFilterType() {
        return 68;
    }

    public int getSearchType() {
        return 132;
    }

    /**
     * Turns the courses selected in the graph into a server list, used by the type chooser, by the
     * course window command and by print.
     */
    private ListCourseInfo getSelectedCourses() throws RemoteException {
        int ids[] = getGraph().getSelectedOids(1);
        return getProxy().getCourses(ids);
    }

    /**
     * Redraws without rebuilding the graph, with the same flag value update passes when it is not
     * forced.
     */
    public void fullUpdate() {
        getGraph().fullUpdate(true);
    }

    /**
     * This panel never reports itself active, and both setActive variants ignore their arguments.
     */
    public boolean isActive() {
        return false;
    }

    public void setActive(boolean selected) { }

    public void setActive(boolean selected, boolean force) { }

    /**
     * Reports the state of the labels toggle.
     */
    public boolean isDrawLabels() {
        return getButtonLabels().isSelected();
    }

    /**
     * Only ListLinkInfo data is selected in the graph; other data is ignored.
     */
    public void select(Object data) {
        try {
            if (data instanceof ListLinkInfo) {
                getGraph().select(((ListLinkInfo) data));
            }
        } catch (Throwable throwable) {
            handleException(throwable);
        }
    }

    /**
     * Errors are shown by the owning PanelCourses, so this view and the course list report them
     * the same way.
     */
    public void doError(Throwable throwable) {
        getPanelCourses().doError(throwable);
    }

    /**
     * Holds no resources of its own to release.
     */
    public void close() {
    }

}
