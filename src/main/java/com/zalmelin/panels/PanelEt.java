package com.zalmelin.panels;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.client.ClientProperties;
import com.zalmelin.client.Printable;
import com.zalmelin.client.Searchable;
import com.zalmelin.clientmanager.CategoriesManager;
import com.zalmelin.clientmanager.CourseClientManager;
import com.zalmelin.clientmanager.FieldsManager;
import com.zalmelin.clientmanager.FiltersManager;
import com.zalmelin.clientmanager.ForceMoveManager;
import com.zalmelin.clientmanager.MoveResizeSession;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.clientmanager.UrlManager;
import com.zalmelin.clientmanager.WeightsManager;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.errors.AdeException;
import com.zalmelin.errors.ConflictException;
import com.zalmelin.errors.NoAccesException;
import com.zalmelin.filters.DFilter;
import com.zalmelin.gui.CustomDialog;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.gui.popup.ApiActionLister;
import com.zalmelin.gui.popup.ApiActionManager;
import com.zalmelin.gui.popup.ExampleMenus;
import com.zalmelin.gui.popup.MyMenuItem;
import com.zalmelin.gui.popup.MyPopup;
import com.zalmelin.gui.popup.PartialMenuManager;
import com.zalmelin.gui.popup.PopupSelection;
import com.zalmelin.javaengine.InfoConflict;
import com.zalmelin.javaengine.InfoConflictGroup;
import com.zalmelin.list.DoubleClickListener;
import com.zalmelin.list.MyTable;
import com.zalmelin.log.Category;
import com.zalmelin.modules.Modules;
import com.zalmelin.panel.filters.FilterChangedListener;
import com.zalmelin.panel.filters.HasFilter;
import com.zalmelin.panels.timetable.EtCanvasEx;
import com.zalmelin.panels.timetable.EtPos;
import com.zalmelin.panels.timetable.PanelEtCanvas;
import com.zalmelin.panels.timetable.ThreadDrag;
import com.zalmelin.piano.PianoPane;
import com.zalmelin.piano.PianosEventsInterface;
import com.zalmelin.piano.PianosPane;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.properties.ServerProperty;
import com.zalmelin.proxy.ListCourse;
import com.zalmelin.proxy.ListCourseInfo;
import com.zalmelin.proxy.ListEntity;
import com.zalmelin.proxy.ListEntityInfo;
import com.zalmelin.proxy.ListEtEvent;
import com.zalmelin.proxy.ListEtEventInfo;
import com.zalmelin.proxy.ListLinkInfo;
import com.zalmelin.proxy.ListLockableInfo;
import com.zalmelin.server.Permission;
import com.zalmelin.struct.Action;
import com.zalmelin.struct.AdeDate;
import com.zalmelin.struct.CostWeights;
import com.zalmelin.struct.Course;
import com.zalmelin.struct.Entity;
import com.zalmelin.struct.EtEvent;
import com.zalmelin.struct.EtEventList;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.FieldModification;
import com.zalmelin.struct.Lockable;
import com.zalmelin.struct.ProcessesSubjectBody;
import com.zalmelin.struct.configurations.Configuration;
import com.zalmelin.struct.configurations.ConfigurationChangedInterface;
import com.zalmelin.struct.timeframes.Available;
import com.zalmelin.timetable.CaseEt;
import com.zalmelin.timetable.DragListener;
import com.zalmelin.timetable.EventsGroup;
import com.zalmelin.timetable.MyLegend;
import com.zalmelin.timetable.Preferences;
import com.zalmelin.timetable.Selection;
import com.zalmelin.tree.ModelTree;
import com.zalmelin.tree.SortListener;
import com.zalmelin.treetable.JTreeTable;
import com.zalmelin.triggers.TriggerAction;
import com.zalmelin.widgets.ButtonFixed;
import com.zalmelin.widgets.DialogVerify;
import com.zalmelin.widgets.GuiUtil;
import com.zalmelin.widgets.IntegerTextField;
import com.zalmelin.widgets.MultipleListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import org.jdom.Element;

/**
 * Timetable panel: displays the timetable and manages its tools.
 * @see PanelEtCanvas PanelEtCanvas - for the Timetable
 * @see ThreadDrag ThreadDrag - for the drag management
 */
public final class PanelEt extends PanelCommon implements MultipleListener, ListSelectionListener, TreeSelectionListener,
        HasFilter, ConfigurationChangedInterface, DragListener, SortListener, DoubleClickListener, PianosEventsInterface, ApiActionLister,
        FilterChangedListener, Searchable, Printable {

    private static final long serialVersionUID = 520L;
    private static final Category LOG = Category.getInstance("com.zalmelin.panels.PanelEt");
    private EtEvent dragged, resized;
    /**
     * True from a right press or a refused drag until the next left press. mouseDragged does
     * nothing while it is set.
     */
    private boolean contextMenu = false;
    /**
     * Time of the last left press in milliseconds, used to ignore motion during the first 100 ms.
     */
    private long timer;
    /**
     * Point of the last press on any component other than the trash.
     */
    private Point lastClickPoint;
    /**
     * Event recorded at the last left press on the trash; trash drags start from it.
     */
    private EtEvent lastTrashEvent;
    private DFilter[][] filterCondition;
    private ListEntityInfo selectionInfo;
    private final List buttons = new ArrayList(); // buttons to enable or disable when an entity is selected or not
    private Component selectedComponent;
    private ThreadDrag threadDrag;
    private PianosPane pianos;
    private JTree tree;
    private JTreeTable treeTable;
    private PanelInfoEvents panelInfo;
    private PanelTrash panelTrash;
    private PanelEtCanvas panelEt;
    private JButton buttonExpert;
    private JButton buttonConfigurationsDisplay, buttonLock, buttonCreate;

    /**
     * Constructs the panel.
     */
    public PanelEt() {
        initialize();
    }

    /**
     * Implementation of the ActionListener interface.
     */
    public void actionPerformed(final ActionEvent e) {
        // The wait cursor is always restored by the finally block, and any error from an action is
        // reported through handleException instead of propagating into Swing.
        try {
            showWaitCursor();
            final String ac = e.getActionCommand();
            Object source = e.getSource();
            // if the source is a popup menu, the active object is get
            if (source instanceof MyMenuItem) {
                source = ((MyMenuItem)source).getSelection();
            }
            // Action commands are compared by reference. The literals here are interned, so they
            // match commands set from literals in this class. An equal string built at run time
            // falls through to the trigger branch at the end.
            if ("ACTION_SEARCH" == ac) { // search
                showConfigurationsPanel(getSearchType(), false);
            } else if ("ACTION_CONFLICTS" == ac) {
                // conflicts contextuel
                showWindow("PANEL_CONFLICTS", null);
            } else if ("ACTION_UNSCHEDULE_COURSES_EVENTS" == ac) {
                trashEvent((ListEtEventInfo)source, false);
            } else if ("ACTION_EDIT_COLUMNS" == ac) {
                setExpertMode(); // modification expert mode
            } else if ("ACTION_UNSCHEDULE_ENTITIES" == ac) {
                unschedule();
            } else if ("ACTION_EVENT_EXPORT_CALENDAR" == ac) { // export vCalendar
                exportSelectedEventsToVCalendar((ListEtEventInfo)source);
            } else if ("ACTION_DELETE_EVENT" == ac) {
                deleteEvent((ListEtEventInfo)source);
            } else if ("ACTION_SEND_EVENT_MAIL" == ac) {
                notifyByEmail((ListEtEventInfo)source);
            } else if ("ACTION_WIZARD" == ac) { // wizard
                showConfigurationsPanel(8, true);
            } else if ("ACTION_PRINT" == ac) {
                print();
            } else if ("ACTION_LOCK_EVENT" == ac) {
                lockAllSelectedEvents(); // lockage events
            } else if ("ACTION_UNLOCKCURRENT_POSITION" == ac || "ACTION_UNLOCKCURRENT_POSITION_RESOURCES" == ac) {
                lockSelectedEvents(128, (ListEtEventInfo)source);
            } else if ("ACTION_UNLOCKCURRENT_RESOURCES" == ac) {
                lockSelectedEvents(512, (ListEtEventInfo)source);
            } else if ("ACTION_LOCKCURRENT_POSITION" == ac) {
                lockSelectedEvents(64, (ListEtEventInfo)source);
            } else if ("ACTION_LOCKCURRENT_RESOURCES" == ac) {
                lockSelectedEvents(256, (ListEtEventInfo)source);
            } else if ("ACTION_UNACTIVE_KEEP_RESOURCES" == ac) {
                lockSelectedEvents(1024, (ListEtEventInfo)source);
            } else if ("ACTION_REACTIVE_KEEP_RESOURCES" == ac) {
                lockSelectedEvents(2048, (ListEtEventInfo)source);
            } else if ("ACTION_CREATE_COURSE" == ac) {
                // creation of an event
                createNewCourse();
            } else if ("ACTION_SHOW_RESOURCE" == ac) {
                showWindow("PANEL_RESOURCES", source);
            } else if ("ACTION_LOCK_POSITION" == ac) {
                lockGlobal(64);
            } else if ("ACTION_UNLOCK_POSITION" == ac) {
                lockGlobal(128);
            } else if ("ACTION_LOCK_RESOURCES" == ac) {
                lockGlobal(256);
            } else if ("ACTION_UNLOCK_RESOURCES" == ac) {
                lockGlobal(512);
            } else if ("ACTION_DESACTIVATECOURSE" == ac) {
                // desactivation activities
                desactivate(((ListEtEventInfo)source).getList().getListCourses().getList());
            } else if ("ACTION_SHOW_COURSE" == ac || "ACTION_SHOW_COURSES" == ac) {
                showCourses(source);
            } else if ("ACTION_SHOW_LINK" == ac) {
                showWindow("PANEL_COURSES", source, 64);
            } else if ("ACTION_DEACTIVATE_LINK" == ac) { // desactivation liens
                deactivateLinks(source);
            } else if ("ACTION_SHOW_WORKFLOW" == ac) { // voir workflows
                showWorkflows(source);
            } else if ("ACTION_REACTIVATE_WORKFLOW" == ac) { // reactivate workflows
                reactivateWorkflows(source);
            } else if ("ACTION_ALL_PARTICIPANTS_TIMETABLE" == ac) { // voir emploi du temps
                showAllParticipants((ListEtEventInfo)source);
            } else if ("ACTION_PLACE_EVENT" == ac) {
                placeEvent(((ListEtEventInfo)source).getList().getFirst());
            } else if ("ACTION_PARTICIPANT_TIMETABLE" == ac) {
                // Bit 2 is ActionEvent.CTRL_MASK. With Ctrl held, the participant is added to the
                // current canvas selection instead of replacing it.
                if (0 != (((MyMenuItem)e.getSource()).getModifiers() & 2)) {
                    showIntervenant((Entity)source, true);
                } else {
                    showIntervenant((Entity)source, false);
                }
            } else if ("ACTION_COURSE_RESOURCES" == ac) { // ressources selection
                updateSelQuantity();
            } else if ("ACTION_EVENT_LOG" == ac) {
                getPanelLogs((ListEtEventInfo)source);
            } else if ("ACTION_SHOW_URL" == ac) { // voir URL
                showUrl(source);
            } else if ("ACTION_SHOW_FIRST_WEEK" == ac || "ACTION_SHOW_LAST_WEEK" == ac || "ACTION_SHOW_ALL_WEEKS" == ac) {
                showWeeks("ACTION_SHOW_FIRST_WEEK" == ac || "ACTION_SHOW_ALL_WEEKS" == ac, "ACTION_SHOW_LAST_WEEK" == ac
                        || "ACTION_SHOW_ALL_WEEKS" == ac);
            } else if ("ACTION_SHOW_COURSE_NOTES" == ac) {
                showCourseNotes((ListEtEventInfo)source);
            } else if ("ACTION_WEEK_CONFIG" == ac) { // select week config
                selectConfig((String)source, true);
            } else if ("ACTION_DAY_CONFIG" == ac) { // select day config
                selectConfig((String)source, false);
            } else if ("ACTION_ADD_TO_PARTIAL_CALCULATION" == ac) {
                (new PartialMenuManager(this, (ListLockableInfo)source)).addToPartialEngine(false, false);
            } else if ("ACTION_REPLACE_PARTIAL_CALCULATION" == ac) {
                (new PartialMenuManager(this, (ListLockableInfo)source)).addToPartialEngine(true, false);
            } else if ("ACTION_ADD_TO_PARTIAL_CALCULATION_AND_LAUNCH" == ac) {
                (new PartialMenuManager(this, (ListLockableInfo)source)).addToPartialEngine(false, true);
            } else if ("ACTION_REPLACE_PARTIAL_CALCULATION_AND_LAUNCH" == ac) {
                (new PartialMenuManager(this, (ListLockableInfo)source)).addToPartialEngine(true, true);
            } else if ("ACTION_EVENT_EXTRACT_AND_SORT" == ac) {
                extractAndSortEvents((ListEtEventInfo)source);
            } else if ("ACTION_MODIFY_TRASHSIZE" == ac) {
                modifyTrashSize();
            } else { // triggers
                // Any command not listed above goes to ApiActionManager, with the original event
                // source rather than the menu selection, plus the current weeks, days and
                // configuration.
                new ApiActionManager().executeCustomAction(this, ac, e.getSource(), getAdditionalApiParameters());
            }
        } catch (Throwable t) {
            handleException(t);
        } finally {
            showDefaultCursor();
        }
    }

    private void extractAndSortEvents(final ListEtEventInfo source) throws NoAccesException, RemoteException {
        // A missing or empty selection only refreshes the view.
        if (null == source || 0 == source.size()) {
            update();
        } else {
            source.getList().extractAndSort(0);
            fullUpdateAndRepaint();
        }
    }

    private void modifyTrashSize() throws RemoteException, SQLException {
        // A non-numeric stored value throws here, and actionPerformed reports it.
        final int value = Integer.parseInt(ClientProperties.getInstance().get(ClientProperty.TRASH_SIZE));
        // The accepted range is 1 to Integer.MAX_VALUE. The verifier keeps the dialog open on any
        // value the field rejects.
        final IntegerTextField anIntField = new IntegerTextField(1, Integer.MAX_VALUE, value);

        final int desiredWidth = 200;
        final int desiredHeight = anIntField.getPreferredSize().height;
        final Dimension d = new Dimension(desiredWidth, desiredHeight);
        anIntField.setMinimumSize(d);
        anIntField.setMaximumSize(d);
        anIntField.setPreferredSize(d);

        final DialogVerify verifier = new DialogVerify() {
                private String message;

                public boolean isDataValid() {
                    if (!anIntField.isCorrectValue()) {
                        message = PanelAde.get("MsgBadValue");
                        return false;
                    }
                    return true;
                }

                public String getMessage() {
                    return message;
                }
            };
        final CustomDialog dialog = new CustomDialog(verifier);
        if (!dialog.showDialog(this, anIntField, false, true, PanelEt.get("LabelHeaderTrashSize"), PanelAde.get("MsgOk"),
                PanelAde.get("MsgCancel"))) {
            return;
        }
        // The size is saved before the trash selection is cleared. Cancelling changes nothing.
        ClientProperties.getInstance().set(ClientProperty.TRASH_SIZE, anIntField.getIntegerValue() + "");
        ClientProperties.getInstance().save(getId(), getId().getUserId(), getId().getUserName(), getProject().getId());
        getPanelTrash().clearSelection();
    }

    /**
     * Implementation of the Client.activate method. Refreshes the pianos, the tree, the selection and the trash.
     * @param active <code>True</code> to activate the panel
     * @throws RemoteException if an error occurs on the runtime environment.
     */
    protected void activate(final boolean active) throws RemoteException {
        // Drag and resize state is cleared first, so nothing left over from before the panel was
        // hidden is applied to the next mouse release.
        if (active) {
            // no drag or resize in progress
            setCursorMove(false);
            setDragged(null);
            setResized(null);

            // Pianos update
            getPianos().updatePianos();
            // model update
            getModel().update(false);
            // automatic selection in the tree
            autoSelect();
            // selection update in the timetable and the info panel
            // enabling or disabling of the buttons
            entitySelected(false);
            getPanelTrash().getTrashModel().refreshCache();
        }

    }

    /**
     * Implementation of the Client.updateControls method. Activation and deactivation of the buttons based on the selection.
     * @throws RemoteException if an error occurs on the runtime environment.
     */
    public void updateControls() throws RemoteException {
        entitySelected(false);
    }

    private void placeEvent(final EtEvent e) throws RemoteException {
        boolean error = false;
        // A position or resources lock refuses the move dialog.
        if (e.getPositionLock() || e.getResourcesLock()) {
            showWarning(get("MsgWarningLocked"), get("MsgWarning"));
            error = true;
        }
        // The timetable and the trash are refreshed only when the dialog reports a change.
        if (!error && null != e && (new MoveResizeSession(this, e, 0)).showPanel()) {
            updateEt();
            updateTrash();
        }

    }

    /**
     * Creating the events.
     * @throws RemoteException if an error occurs on the runtime environment.
     */
    private void createNewCourse() throws RemoteException {
        final EtPos p = getEt().getPos(getLastClickPoint(), true);
        if (null != p) {
            // resources choice
            final ListEntityInfo entities = getSelection();
            final ListEntityInfo loc = getProxy().getEntities(p.getColumn().getEntityOids());

            final CourseClientManager ccm = new CourseClientManager(this);
            // The limit applies to the entities selected in the tree, not to the column resources
            // in loc.
            final int max = ConfigManager.getInstance().getIntProperty(ServerProperty.WEB_MAX_SELECTION_WIZARD);

            // refuse if the number of resources exceeds the configured maximum
            if (max < entities.size()) {
                showWarning(get("MsgTooManyResources"), get("TitleCreateEvent"));
            } else {
                // Status 2 updates only the canvas. Any other status updates the trash, and status
                // 0 also shows a warning.
                final int status = ccm.createNewCourse(p.getAbsoluteSlot(), entities, loc);
                if (status == 2) {
                    updateEt();
                } else {
                    updateTrash();
                    if (status == 0) {
                        showWarning(get("MsgWarningCreateEvent"), get("LabelWarning"));
                    }
                }
            }
        }
    }

    /**
     * Permanent event deletion.
     * @param source events selection.
     * @throws RemoteException if an error occurs on the runtime environment.
     * @throws SQLException if an error occurs on the runtime environment.
     * @throws AdeException if an error occurs on the runtime environment.
     */
    private void deleteEvent(final ListEtEventInfo source) throws RemoteException, SQLException, AdeException {
        if (null == source || 0 == source.size()) {
            return;
        }
        source.getList().remove(0, true, false);
        updateEt();
        getPanelTrash().clearSelection();
    }

    /**
     * To desactivate the activities.
     * @param course activities selection.
     * @throws RemoteException if an error occurs on the runtime environment.
     */
    private void desactivate(final ListCourse course) throws RemoteException {
        boolean error = false;
        if (ClientProperties.getInstance().getBoolean(ClientProperty.CONFIRM_DESACTIVATE_ACTIVITIES)
                && !ask(3, get("MsgSureDesactivateActivities"), get("TitleSureDesactivateActivities"))) {
            return;
        }
        TransactionManager.getInstance().beginTransaction(); // beginning of transaction
        try {
            final FieldModification[] modifications = new FieldModification[1];
            modifications[0] = new FieldModification(Field.ACTIVE, false);
            course.updateCourses(modifications);
            TransactionManager.getInstance().endTransaction(); // end of transaction
        } catch (Throwable e) {
            error = true;
            TransactionManager.getInstance().cancelTransaction();
            doError(e);
        }
        // The views are refreshed on both success and failure; the trigger fires only after a
        // committed transaction.
        updateEt();
        updateTrash();
        if (!error) {
            TriggerAction.triggerAction(getProxy(), (byte) 4, true, course);
        }
    }

    /**
     * Adjusts the image when a resize is carried out.
     * @param e resized event.
     */
    private void drawResize(final EtEvent e) {
        if (getEt().canResize()) {
            setResized(e);
        }
    }

    /**
     * Used by the drag thread.
     * @param slot Available possible periods.
     * @param nb Total number of available periods.
     * @param week Index of the start week. -1: One week has not been selected.
     *            Otherwise the number of the start week has been indicated.
     */
    public void drawDrag(final Available[][] slot, final int nb, final int week) {
        // The slots reach the canvas even when nb is -1.
        getEt().setDragDispo(slot);

        // nb -1 leaves the info label unchanged, and 0 shows the text in red. week -1 shows the
        // number of possible slots; any other value is an index into the RMICache week names.
        if (-1 != nb) { // a number of possible slots is known
            final Color color = 0 == nb ? Color.red : Color.black; // no space available -> text in red

            if (-1 == week) {
                getPanelTrash().updateInfoLabel(get("MsgPossibleSlots") + " : " + nb, color);
            } else {
                final String w = RMICache.getInstance().getWeekNames()[week];
                getPanelTrash().updateInfoLabel(get("MsgPossibleFirstWeek") + " " + w, color);
            }
        }
    }


    /**
     * Start drag.
     * @param e moved event.
     * @param list liste of the selection events.
     * @throws RemoteException if an error occurs on the runtime environment.
     */
    private void drawDrag(final EtEvent e, final ListEtEvent list) throws RemoteException {
        if (getEt().canDrag()) {
            setDragged(e);
            setCursorMove(true);

            // test if drag over all weeks
            final boolean otherWeeks = ClientProperties.getInstance().getBoolean(ClientProperty.SEARCH_EVENT_OTHER_WEEKS);
            // drag thread start
            threadDrag = new ThreadDrag(getId(), e, list, getEt().getGrid(), this, otherWeeks);
            threadDrag.start();
        } else {
            // Impossible to do the drag
            showError(get("MsgDragError"), get("MsgWarning"));
            // Setting contextMenu here stops mouseDragged from retrying the drag until the next
            // left press.
            contextMenu = true;
            updateEt();
        }
    }

    /**
     * Enable/Disable buttons.
     * @param enable <code>True</code> if the buttons must be enabled.
     */
    private void enableTools(final boolean enable) {
        JButton b;
        for (final Iterator i = buttons.iterator(); i.hasNext();) {
            b = (JButton)i.next();
            enable(b, enable);
        }
    }

    /**
     * Returns the selected entities in the customization.
     * @return ListEntityInfo Selection.
     */
    ListEntityInfo getSelection() {
        return selectionInfo;
    }

    /**
     * Calls the release of the selection.
     * @throws RemoteException if an error occurs on the runtime environment.
     */
    public void entitySelected() throws RemoteException {
        entitySelected(true);
    }

    /**
     * Release of an entities selection in the customization.
     * <br />Check the number of selected entities.
     * <br />Update the Pianos.
     * <br />Inform the trash that a change is done in the selection.
     * @param trashSelection passed on to the trash panel.
     * @throws RemoteException if an error occurs on the runtime environment.
     */
    private void entitySelected(final boolean trashSelection) throws RemoteException {
        final ModelTree t = getModel();
        final List l = t.getSelection(); // selection tree
        final int types = t.getSelectedTypes(); // selected types

        try {
            // selectionInfo becomes null only when the tree has neither selected nodes nor
            // selected types. A failed lookup leaves the previous value in place.
            if (l.isEmpty() && 0 == types) {
                selectionInfo = null;
            } else {
                final boolean aux = getPreferences().isDisplay(128) && !getPreferences().showLoad();
                final int[] oids = getModel().getSelectedLeavesOids(!aux);
                selectionInfo = getProxy().getEntities(oids);
            }
        } catch (Throwable e) {
            doError(e);
        }

        // maximum size of the selection
        final int max = ClientProperties.getInstance().getInt(ClientProperty.MAX_SELECTION_SIZE);

        // Table mode is tested first, so it disables the tools whatever the selection size.
        if (getPreferences().isDisplay(268435456)) {
            // table mode: the tools are disabled
            enableTools(false);
            // updating/informing the timetable grid
            getEt().select(null, get("MsgTableMode"));
        } else if (null != selectionInfo && selectionInfo.size() > max) {
            // selection too large
            enableTools(false);
            // Example: with MAX_SELECTION_SIZE at 50, a selection of 51 entities lands here, and
            // the canvas shows the message with 50.
            getEt().select(null, get("MsgSelectionSize") + " " + max);
        } else {
            // This branch is reached with a null, empty or small enough selection; only a
            // non-empty one enables the tools.
            enableTools(null != selectionInfo && selectionInfo.size() > 0);
            getEt().select(selectionInfo, null);
        }

        getPianos().display(getPreferences().getPeriodStyle(), true, true);

        // update the canvas and information panel
        repaintEt();
        updateInfo();
        // The trash is told last, after the canvas and the info panel. The flag is false when
        // called from activate and updateControls, and true after a tree selection.
        getPanelTrash().entitySelected(trashSelection);
    }

    /**
     * Display the configurations.
     * @param selectionType wizard or search mode
     * @param modif <code>True</code> to enable the configurations edition
     * @throws RemoteException if an error occurs on the runtime environment.
     * @throws SQLException if an error occurs on the runtime environment.
     */
    private void showConfigurationsPanel(final int selectionType, final boolean modif) throws RemoteException, SQLException {
        final PanelConfigurations pc = new PanelConfigurations(selectionType);
        if (modif) { // Updating the filter
            pc.setFilterListener(this);
        }
        pc.showPanel(this);
    }

    /**
     * Sends the email.
     * @param list selection.
     * @throws RemoteException if an error occurs on the runtime environment.
     * @throws SQLException if an error occurs on the runtime environment.
     */
    public void notifyByEmail(final ListEtEventInfo list) throws RemoteException, SQLException {
        final PanelMail pm = new PanelMail();
        if (pm.showPanel()) {
            sendMail(list, pm.getComment(), pm.getCheckSenderState());
        }
    }

    /**
     * Fully updates and repaints the timetable and the trash.
     */
    public void fullUpdate() {
        // Any exception is only logged, so a partially updated view can stay on screen.
        try {
            setCursorMove(false);
            setDragged(null);
            setResized(null);

            // cleaning all the caches
            getModel().update(false);
            // The tree table is refreshed only when refreshCache reports a change.
            if (getModel().refreshCache()) {
                getTreeTable().refresh();
            }
            updateTrash();

            getPanelTrash().getTrashModel().refreshCache();

            getPianos().updatePianos();

            updateEt();
            updateInfo();
        } catch (Exception e) {
            LOG.error(e);
        }
    }

    /**
     * Conflicts button.
     * @return JButton Conflicts button.
     */
    private JButton getButtonConflicts() {
        final JButton b = new ButtonFixed();
        b.setActionCommand("ACTION_CONFLICTS");
        b.addActionListener(this);
        setIcon(b, "history.gif");
        setTip(b, "Conflicts");
        return b;
    }

    /**
     * Lock button.
     * @return JButton Lock button.
     */
    private JButton getButtonLock() {
        if (null == buttonLock) {
            buttonLock = new ButtonFixed();
            buttonLock.setActionCommand("ACTION_LOCK_EVENT");
            buttonLock.addActionListener(this);
            setIcon(buttonLock, "lock.gif");
            setTip(buttonLock, "LockEvents");
        }
        return buttonLock;
    }

    /**
     * Creation button.
     * @return JButton Bouton de creation.
     */
    private JButton getButtonCreate() {
        if (null == buttonCreate) {
            buttonCreate = new ButtonFixed();
            buttonCreate.setActionCommand("ACTION_CREATE_COURSE");
            buttonCreate.addActionListener(this);
            setIcon(buttonCreate, "new.gif");
        }
        return buttonCreate;
    }

    /**
     * Wizard button.
     * @return JButton Display configurations button.
     */
    private JButton getButtonConfigurationsDisplay() {
        if (null == buttonConfigurationsDisplay) {
            buttonConfigurationsDisplay = new ButtonFixed();
            buttonConfigurationsDisplay.setActionCommand("ACTION_WIZARD");
            setIcon(buttonConfigurationsDisplay, "wizard.gif");
        }
        return buttonConfigurationsDisplay;
    }

    /**
     * Panel included in the right composite.
     * @return JPanel panel
     */
    private JPanel getPanelRight() {
        final JPanel center = new JPanel();
        center.setLayout(new BoxLayout(center, BoxLayout.Y_AXIS));
        center.setBorder(BorderFactory.createEmptyBorder(12, 5, 11, 11));
        center.add(getPanelEt());
        center.add(Box.createVerticalStrut(10));
        center.add(getPianos());
        return center;
    }

    private JPanel getPanelTree() {
        final JPanel pTree = new JPanel();
        pTree.setPreferredSize(new Dimension(215, 200));
        pTree.setMinimumSize(new Dimension(200, 50));
        pTree.setLayout(new BorderLayout(2, 2));
        pTree.setBorder(new EmptyBorder(0, 0, 1, 0));
        pTree.add(getToolbar(), BorderLayout.NORTH);
        pTree.add(getTreeTable().getScroll(), BorderLayout.CENTER);
        return pTree;
    }

    /**
     * Pianos panel grouping.
     * @return PianoPane Pianos panel.
     */
    public PianosPane getPianos() {
        if (null == pianos) {
            pianos = new PianosPane(this);
        }
        return pianos;
    }

    /**
     * Control panel of the piano day.
     * @return PianoPane Panel of the piano day.
     */
    private PianoPane getPianoDay() {
        return getPianos().getPianoDay();
    }

    /**
     * Display panel of the piano week.
     * @return PianoPane Panel of the piano week.
     */
    private PianoPane getPianoWeek() {
        return getPianos().getPianoWeek();
    }

    /**
     * Panel grouper.
     * @return <code>JSplitPane</code> composite of the panel to be displayed by default in the window tab.
     */
    private JSplitPane getSplit() {
        return GuiUtil.getNewHorizontalSplit(getSplitLeft(), getPanelRight(), "PanelMessages.main", -1, 0.5);
    }

    /**
     * Split grouping the information panel and the trash.
     * @return <code>JSplitPane</code> of the information panel and the trash.
     */
    private JSplitPane getSplitInfo() {
        return GuiUtil.getNewVerticalSplit(getPanelInfo(), getPanelTrash(), "PanelMessages.info", 160, 0.3);
    }

    /**
     * Panel grouper split left.
     * @return <code>JSplitPane</code> of the left panel.
     */
    private JSplitPane getSplitLeft() {
        final JSplitPane split2 = GuiUtil.getNewVerticalSplit(getPanelTree(), getSplitInfo(), "PanelMessages.left", 175, 0.3);
        split2.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 5));
        return split2;
    }

    /**
     * Toolbar panel.
     * @return <code>JPanel</code> Panel toolbar.
     */
    private JPanel getToolbar() {
        final JPanel pToolbar = new JPanel();
        pToolbar.setMinimumSize(new Dimension(0, 36));
        pToolbar.setMaximumSize(new Dimension(Integer.MAX_VALUE, 36));
        pToolbar.setLayout(new BoxLayout(pToolbar, BoxLayout.X_AXIS));
        pToolbar.add(getButtonConfigurationsDisplay());
        pToolbar.add(Box.createHorizontalStrut(2));
        pToolbar.add(getButtonLock());
        pToolbar.add(Box.createHorizontalStrut(2));
        pToolbar.add(getButtonCreate());
        pToolbar.add(Box.createHorizontalStrut(5));
        return pToolbar;
    }

    /**
     * Accessing to the timetable tree. Initialization of the model and definition of the joint panel.
     * @return JTree Tree.
     */
    private JTree getTree() {
        // The model is bound to the tree once, on first access; getModel relies on that binding.
        if (null == tree) {
            tree = getTreeTable().getTree();
            getModel().setTree(tree);
        }
        return tree;
    }

    /**
     * Accessing to the joint tree table.
     * @return JTreeTable Joint tree table.
     */
    private JTreeTable getTreeTable() {
        if (treeTable == null) {
            final ModelTree m = new ModelTree(null, getProject(), false, CategoriesManager.getInstance().getAllCategories(), "");
            m.setFolderType(4);
            treeTable = new JTreeTable(m);
            // The model and the tree table refer to each other. The model gets the table before
            // the columns are shown.
            m.setList(treeTable);

            // The expert button sits in the upper right corner, which the always-visible vertical
            // scroll bar keeps on screen.
            treeTable.getScroll().setCorner(JScrollPane.UPPER_RIGHT_CORNER, getButtonExpert());
            treeTable.getScroll().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
            final FieldsManager fieldsManager = new FieldsManager();
            // displaying the columns with their saved widths
            m.showColumns(fieldsManager.getFieldWidths(ClientProperty.COLUMNS_TIMETABLE));

            // add the double click listener on the timetable table
            treeTable.enableDoubleClick(this);
            // add the sort mode on the columns
            treeTable.enableColumnSorter();
            treeTable.addKeyListener(this);

            m.setSortListener(this);

        }
        return treeTable;
    }

    /**
     * Accessing to the timetable tree.
     * @return ModelTree Model of the timetable tree.
     */
    private ModelTree getModel() {
        return (ModelTree)getTree().getModel();
    }

    /**
     * Expert mode button.
     * @return JButton Expert mode button.
     */
    private JButton getButtonExpert() {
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
     * Expert mode.
     * @throws RemoteException if an error occurs on the runtime environment.
     * @throws SQLException if an error occurs on the runtime environment.
     */
    private void setExpertMode() throws RemoteException, SQLException {
        final FieldsManager fieldsManager = new FieldsManager();
        final Field[] fields = fieldsManager.getResourceFields();
        PanelColumns.setExpertMode(this, getModel(), fields, ClientProperty.COLUMNS_TIMETABLE);
    }

    /**
     * Initialization of the panel.
     */
    private void initialize() {
        try {
            LOG.debug("Loading the timetable panel...");
            // layout to this panel
            setLayout(new BorderLayout());
            setPreferredSize(new Dimension(760, 550));

            setPreferredSize(new Dimension(765, 480));
            setMinimumSize(new Dimension(500, 350));

            // split adding
            add(getSplit(), BorderLayout.CENTER);

            getPianos().updatePianos();

            // default selection of the current week, month and year
            final AdeDate d = RMICache.getInstance().getSettings().getClosestWeekAndDay(System.currentTimeMillis());
            // The pianos start on the week and day closest to now. Month and year are derived from
            // that week and day, and each is scrolled into view.
            getPianoWeek().select(d.getWeek());
            getPianoWeek().autoScroll(d.getWeek());
            final int y = RMICache.getInstance().getSettings().getClosestMonthYear(d.getWeek(), d.getDay());
            getPianos().getPianoMonth().select(y);
            getPianos().getPianoMonth().autoScroll(y);
            final int year = RMICache.getInstance().getSettings().getClosestYear(d.getWeek(), d.getDay());
            getPianos().getPianoYear().select(year);
            getPianos().getPianoYear().autoScroll(year);

            getPianos().display(getPreferences().getPeriodStyle(), true, false);
            getPianoDay().select(-1);

            getPanelTrash().initOptions();

            // disabling the buttons connected to the selection
            enableTools(false);

            initOptions();

            // creation of the buttons
            loadToolbarButtonConfiguration();

            makeConnections();

            LOG.debug("Completed.");
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Initializes the Timetable panel options.
     */
    private void initOptions() {
        final ClientProperties cp = ClientProperties.getInstance();

        final Preferences p = getPreferences();

        // trash mode
        final boolean union = cp.getBoolean(ClientProperty.TRASH_UNION);
        getPanelTrash().getButtonUnion().setSelected(union);
        // resets the info label
        getPanelTrash().updateInfoLabel(null, Color.black);

        // Loads the last display configuration
        final int index = ClientProperties.getInstance().getInt(ClientProperty.VISUALIZATION_CONFIGURATION);
        try {
            // The manager may return a configuration other than the saved index, and its id then
            // replaces the saved one. Preferences are read only from a configuration of type 8,
            // and any failure is only logged.
            Configuration c = getClient().getProject().getConfigurationsManager().getConfigurationByIdEx(
                    TransactionManager.getInstance().getId(), index, 8);
            // if another configuration was returned, it becomes the saved one
            if (null != c && c.getId() != index) {
                ClientProperties.getInstance().set(ClientProperty.VISUALIZATION_CONFIGURATION, Integer.toString(c.getId()));
                ClientProperties.getInstance().save(getId(), getId().getUserId(), getId().getUserName(), getProject().getId());
            }
            if (null != c && 8 == c.getType()) {
                p.parseConfiguration(c);
            }
        } catch (Throwable t) {
            LOG.error(t);
        }

    }

    /**
     * Modifies the appearance of the toolbar from the XML parameters.
     * @throws RemoteException if an error occurs on the runtime environment.
     */
    private void loadToolbarButtonConfiguration() throws RemoteException {
        final ConfigManager configManager = ConfigManager.getInstance();
        final Element toolbarActions = configManager.readXmlFile("ToolbarSchedule");
        final List l = toolbarActions.getChildren("action"); // recovery of the actions
        Iterator i = l.iterator();
        Element element;
        String command;
        boolean enable;
        while (i.hasNext()) { // processing the actions
            element = (Element)i.next();
            command = element.getAttributeValue("command"); // recovery of the command name
            element.getAttributeValue("label"); // the label is not used on the toolbar buttons
            final String tip = element.getAttributeValue("tooltip");
            final String enableValue = element.getAttributeValue("enable");
            enable = false;
            // enable is either literally true or false, or a comma list of permission names. Any
            // one granted permission enables the button, and names unknown to Permission.get are
            // skipped.
            if (enableValue.equals("true") || enableValue.equals("false")) {
                enable = Boolean.parseBoolean(enableValue);
            } else {
                final StringTokenizer st = new StringTokenizer(enableValue, ",");
                Permission p;
                while (st.hasMoreTokens()) { // enabled if one of the permissions is granted
                    p = Permission.get(st.nextToken().trim());
                    if (null != p && getProject().hasAccess(getId(), p)) {
                        enable = true;
                        break;
                    }
                }
            }
            // Commands other than these three are ignored.
            if (command.equals("DISPLAY_CONFIG_EVENT")) {
                getButtonConfigurationsDisplay().setEnabled(enable);
                getButtonConfigurationsDisplay().setToolTipText(get(tip));
            } else if (command.equals("LOCK_EVENT")) {
                getButtonLock().setEnabled(enable);
                getButtonLock().setToolTipText(get(tip));
                // enabled or disabled with the selection
                if (enable) {
                    // Only a button enabled by the configuration joins the selection-driven list.
                    // A button disabled here stays disabled whatever is selected.
                    buttons.add(getButtonLock());
                }
            } else if (command.equals("ADD_LEAF")) {
                getButtonCreate().setEnabled(enable);
                getButtonCreate().setToolTipText(get(tip));
                // enabled or disabled with the selection
                if (enable) {
                    buttons.add(getButtonCreate());
                }
            }
        }
    }

    /**
     * Returns <code>True</code> if at least one entity is selected in the tree.
     * @return boolean <code>True</code> if at least one entity is selected.
     */
    private boolean isAnEntitySelected() {
        return getTree().getSelectionCount() > 0;
    }


    /**
     * Implementation of the KeyListener interface.
     * @param e Event.
     */
    public void keyPressed(final KeyEvent e) {
        try {
            showWaitCursor();

            final Object o = e.getSource();
            if (getEt() == o) {
                // Delete counts as a drop into the trash, so CONFIRM_UNSCHEDULE_ACTIVITY_DRAG_DROP
                // decides whether to ask, not CONFIRM_UNSCHEDULE_ACTIVITY.
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    trashEvent(getListEvents(), true);
                } else if (e.getKeyCode() == KeyEvent.VK_A && e.isControlDown()) {
                    selectAll();
                }
            } else if (getPianoDay() == o) {
                if (e.getKeyCode() == KeyEvent.VK_A && e.isControlDown()) {
                    getPianoDay().selectAll(true);
                }
            } else if (getPianoWeek() == o && e.getKeyCode() == KeyEvent.VK_A && e.isControlDown()) {
                getPianoWeek().selectAll(true);
            }
        } catch (Exception ex) {
            handleException(ex);
        } finally {
            showDefaultCursor();
        }
    }

    /**
     * Implementation of the KeyListener interface.
     * @param e Event.
     */
    public void keyReleased(final KeyEvent e) {
        // NOT USED
    }

    /**
     * Implementation of the KeyListener interface.
     * @param e Event.
     */
    public void keyTyped(final KeyEvent e) {
        // NOT USED
    }

    /**
     * lockage events (selected events) call of the PanelLocked panel.
     * @throws RemoteException if an error occurs on the runtime environment.
     */
    private void lockAllSelectedEvents() throws RemoteException {
        // The default options 361 are 0x169: current group (1), lock position (0x40) and lock
        // resources (0x100) as read by lockEntityEvents, plus 0x8 and 0x20, which lockEntityEvents
        // does not test.
        final PanelLocked p = new PanelLocked();
        // default options of the lock dialog
        p.setOptions(361);
        if (p.showFixedDialog(this, get("window.Lock"))) {
            lockEntityEvents(p.getOptions());
        }
    }

    /**
     * lockage events (selected events).
     * @param type Type of locking to be set (64: lock position, 128: unlock position, 256: lock resources,
     *            512: unlock resources, 1024: unactive keep resources, 2048: reactive keep resources).
     * @param source <code>ListEtEventInfo</code> list of selected events.
     * @throws RemoteException if an error occurs on the runtime environment.
     */
    private void lockSelectedEvents(final int type, final ListEtEventInfo source) throws RemoteException {
        // A missing or empty selection only refreshes the view, and no transaction is opened.
        if (null == source || 0 == source.size()) {
            update();
        } else {
            TransactionManager.getInstance().beginTransaction();
            try {
                // An unlisted code changes nothing, but the transaction is still ended and trigger
                // 17 still fires.
                switch (type) {
                case 64:
                    source.getList().setPositionLock(true, true);
                    break;
                case 128:
                    source.getList().setPositionLock(false, false);
                    break;
                case 256:
                    source.getList().setResourcesLock(true);
                    break;
                case 512:
                    source.getList().setResourcesLock(false);
                    break;
                case 1024:
                    source.getList().setUnactiveKeepResourcesLock(true);
                    break;
                case 2048:
                    source.getList().setUnactiveKeepResourcesLock(false);
                    break;
                }
                updateEt();
                TransactionManager.getInstance().endTransaction();
                TriggerAction.triggerAction(getProxy(), (byte) 17, true, source.getListLockable());
            } catch (Throwable t) {
                TransactionManager.getInstance().cancelTransaction();
                doError(t);
            }

            // to display/hide immediately the icons
            getEt().repaint();
        }
    }

    /**
     * lockage events (one selected entity).
     * @param option Options for the lockage request (1: current group, 4: weeks selection, 0x10: days selection,
     *            0x40/0x80: lock/unlock position, 0x100/0x200: lock/unlock resources).
     * @throws RemoteException if an error occurs on the runtime environment.
     */
    private void lockEntityEvents(final int option) throws RemoteException {
        int[] dates = null;
        int[] weeks = null;
        // Without the 0x10 or 4 bit, dates or weeks stay null and are passed to lock as null.
        if (0 != (option & 0x10)) {
            dates = getPianos().getDays();
        }
        if (0 != (option & 4)) {
            weeks = getPianos().getWeeks();
        }

        int position = 0;
        // Lock wins over unlock: with both 0x40 and 0x80 set, position is 1. The same holds for
        // 0x100 and 0x200 below. The value is 1 for the lock bit, -1 for the unlock bit, and 0
        // when neither bit is set.
        if (0 != (option & 0x40)) {
            position = 1;
        } else if (0 != (option & 0x80)) {
            position = -1;
        }

        int locations = 0;
        if (0 != (option & 0x100)) {
            locations = 1;
        } else if (0 != (option & 0x200)) {
            locations = -1;
        }

        // Bit 1 limits the lock to the entities selected in the tree. Without it, every event from
        // RMICache is locked, and the trigger code is 17 instead of 10.
        if ((option & 1) != 0) {
            // nothing is locked without a selection
            if (null != selectionInfo && !selectionInfo.isEmpty()) {
                TransactionManager.getInstance().beginTransaction(selectionInfo.getList());
                try {
                    final ListEntity list = selectionInfo.getList();
                    list.lock(position, locations, weeks, dates);
                    TransactionManager.getInstance().endTransaction();
                    TriggerAction.triggerAction(getProxy(), (byte) 10, true, list);
                } catch (Throwable t) {
                    TransactionManager.getInstance().cancelTransaction();
                    doError(t);
                }
            }

        } else {
            // updating information of locking
            TransactionManager.getInstance().beginTransaction();
            try {
                final EtEventList l = RMICache.getInstance().getEvents();
                l.lock(getId(), position, locations, weeks, dates);
                TransactionManager.getInstance().endTransaction();
                TriggerAction.triggerAction(getProxy(), (byte) 17, true, l);
            } catch (Throwable t) {
                TransactionManager.getInstance().cancelTransaction();
                doError(t);
            }
        }

        // updating the activities display and the icons dependent on the lockage
        updateEt();
    }

    /**
     * Locking processing from a part of the current period.
     * @param st Lockage type (position, resources).
     * @throws RemoteException if an error occurs on the runtime environment.
     */
    private void lockGlobal(final int st) throws RemoteException {
        // All three branches build the same option: st combined with 1, 4 and 0x10. Example: st 64
        // gives 64 | 1 | 4 | 16 = 85. For any other selectedComponent, nothing is locked.
        int option;
        // current group, days and weeks selections
        if (selectedComponent == getTreeTable()) {
            option = st | 1 | 0x10 | 4;
            lockEntityEvents(option);
        } else if (selectedComponent == getPianoDay()) {
            option = st | 0x10 | 1 | 4;
            lockEntityEvents(option);
        } else if (selectedComponent == getPianoWeek()) {
            option = st | 4 | 1 | 0x10;
            lockEntityEvents(option);
        }
    }

    /**
     * Connections to the tree.
     */
    private void makeConnections() {
        // timetable tree
        getTree().addTreeSelectionListener(this);
        // The tree, the week piano, the canvas and the trash all report mouse events to this
        // panel; the trash also reports motion for drags.
        getTree().addMouseListener(this);

        // trash
        getTrash().getSelectionModel().addListSelectionListener(this);
        getPianoWeek().addMouseListener(this);

        getPanelEt().makeConnections(this);

        // listening to the trash mouse for the drag and drop
        getTrash().addMouseListener(this);
        getTrash().addMouseMotionListener(this);

        // toolbar connections
        getButtonConflicts().addActionListener(this);
        getButtonConfigurationsDisplay().addActionListener(this);
        getButtonExpert().addActionListener(this);

    }

    /**
     * Implementation of the MouseListener interface.
     * @param e Event.
     */
    public void mouseClicked(final MouseEvent e) {
        // the lock processing only applies to the double click
        if (e.getClickCount() < 2 || SwingUtilities.isRightMouseButton(e)) {
            // Single clicks and right clicks are handled in mousePressed and mouseReleased.
            return;
        }

        // the call is done only when the timetable is displayed
        if (!getEt().canSelect()) {
            return;
        }

        try {
            showWaitCursor();
            final Object o = e.getSource();
            if (getEt() == o) {
                final ListEtEventInfo infoList = getEt().getEventsAt(e.getPoint());
                if (null != infoList && 0 != infoList.size()) {
                    final EtEvent event = infoList.getList().getFirst();
                    // double click -> changes the lock state
                    final boolean dbClick = ClientProperties.getInstance().getBoolean(ClientProperty.REMOVE_LOCK_BYCLICK);
                    if (dbClick) {
                        // The action is chosen from the first event only and applied to all events
                        // at the point. A resources lock leads to 128, a position lock alone to
                        // 256, and no lock to 64.
                        if (event.getResourcesLock()) {
                            lockSelectedEvents(128, infoList);
                        } else if (event.getPositionLock()) {
                            lockSelectedEvents(256, infoList);
                        } else {
                            lockSelectedEvents(64, infoList);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            handleException(ex);
        } finally {
            showDefaultCursor();
        }
    }

    /**
     * Selection resize.
     * @param e Event.
     */
    private void resizeSelection(final MouseEvent e) {
        final Object o = e.getSource();
        final boolean select = o == getEt() && !e.isAltDown() && getEt().select(getLastClickPoint(), false, e);
        if (select) {
            final EtEvent event = getEt().getSelectedEventIfOnlyOneSelected();
            if (null != event) {
                // drawing the resize
                drawResize(event);
            }
        }
    }

    /**
     * Selection drag.
     * @param e Event.
     * @throws RemoteException if an error occurs on the runtime environment.
     */
    private void dragSelection(final MouseEvent e) throws RemoteException {
        final Object o = e.getSource();
        if (o == getEt()) {
            if (!getEt().canSelect()) {
                return; // cannot drag -> special mode
            }

            // Alt never starts an event drag; it leaves only the rectangle selection.
            boolean doDrag = false;
            // without alt, a drag starts from a selected or newly selected group
            if (!e.isAltDown()) {
                final EventsGroup g = getEt().getGroupAt(getLastClickPoint());
                if (null != g) {
                    if (getEt().getSelectionList().contains(g)) { // selected event
                        doDrag = true;
                    } else if (getEt().select(getLastClickPoint(), false, e)) {
                        doDrag = true;
                    }
                }
            }

            // An event drag requires every selected event to be usable. Otherwise the whole view
            // is updated and nothing moves.
            if (doDrag) {
                // drawing the drag of the events, not a selection rectangle
                final EtEvent event = getEt().getFirstEventsAt(getLastClickPoint());
                // all the selected events must be usable
                if (null != event && getEt().getSelectionList().isAllUsable()) {
                    getTrash().clearSelection();
                    updateInfo();
                    drawDrag(event, getListEvents().getList());
                } else {
                    update();
                }
            } else if (null != getEt().getPointStartDrag()) {
                getEt().selectionDrag(e.getPoint(), e);
            }

        } else if (o == getTrash() && isAnEntitySelected()) {
            // A trash drag starts from the event recorded at the last left press on the trash, and
            // only while the tree has a selection.
            final EtEvent event = getLastTrashEvent();
            if (null != event) {
                // drawing the drag
                drawDrag(event, event.getEventsList(getId()).getList());
            }
        }

    }


    /**
     * Implementation of the MouseMotionListener interface.
     * @param e Event.
     */
    public void mouseDragged(final MouseEvent e) {
        try {
            // This flag is set by a right press or a refused drag and cleared by the next left
            // press, so motion after a context menu never starts a drag.
            if (contextMenu) {
                return;
            }

            // Drags from the trash arrive in trash coordinates. Converting them lets the canvas
            // highlight follow the mouse across both components.
            final Point p = SwingUtilities.convertPoint((Component)e.getSource(), e.getPoint(), getEt());

            // Priority is an active resize, then an active drag, then a new gesture. A new gesture
            // starts only more than 100 ms after the press, so a click with a small mouse movement
            // is not taken as a drag.
            if (null != getResized()) {
                dragResize(p);
            } else if (null != getDragged()) {
                getEt().highlight(p, false);
            } else if (System.currentTimeMillis() - timer > 100) { // drag security
                if (getPanelEt().isResizeMode()) {
                    resizeSelection(e);
                } else {
                    dragSelection(e);
                }
            }
        } catch (Exception ex) {
            handleException(ex);
        }
    }

    /**
     * Re-entering during a drag restores the hand cursor before the motion is handled.
     */
    public void mouseEntered(final MouseEvent e) {
        if (null != getDragged()) {
            setCursorMove(true);
        }
        mouseMoved(e);
    }

    /**
     * Implementation of the MouseListener interface.
     * @param e Event.
     */
    public void mouseExited(final MouseEvent e) {
        // not use
    }

    public void mouseMoved(final MouseEvent e) {
        final Object o = e.getSource();
        if (getEt() == o) {
            // Only motion over the canvas checks for the resize cursor, and errors from that check
            // are only logged.
            final Point p = SwingUtilities.convertPoint((Component)e.getSource(), e.getPoint(), getEt());
            getEt().highlight(p, true);

            try {
                doCheckResizeEvent(p);
            } catch (Throwable t) {
                LOG.error(t);
            }
        } else if (getLegendH() == o || getLegendV() == o) {
            // on the legends, the position in the timetable is highlighted
            final Point p = SwingUtilities.convertPoint((Component)e.getSource(), e.getPoint(), getEt());
            getEt().highlight(p, true);
        }
    }

    /**
     * Implementation of the MouseListener interface.
     * @param e Event.
     */
    public void mousePressed(final MouseEvent e) {
        final Object o = e.getSource();
        // A right press sets contextMenu so that the following motion is not taken as a drag.
        // popupFreeSpace clears it again.
        if (SwingUtilities.isRightMouseButton(e)) {
            try {
                showWaitCursor();

                //  Context menus
                contextMenu = true;

                // no icon before displaying the context menu
                setCursorMove(false);

                // An empty trash selection shows no menu; the view is only refreshed.
                if (o == getTrash()) {
                    final ListEtEventInfo list = getPanelTrash().getEventsList();
                    if (list.isEmpty()) {
                        update();
                        return;
                    }
                    updateInfo();
                    popupTrash(list, e.getPoint());
                    return;
                } else if (o != getEt()) {
                    return;
                }

                // When showLoad() is true, a right press on the canvas does nothing.
                if (!getPreferences().showLoad()) {
                    // Donne le focus
                    getEt().requestFocus();

                    // Si l'utilisateur a cliqué sur une zone vide ou
                    // si le controle est pressé
                    if (getEt().isEmptyAt(e.getPoint()) || e.isControlDown()) {
                        getEt().getSelectionList().clear();
                        update();
                        lastClickPoint = e.getPoint();
                        // a resource must be selected and a slot
                        if (null != getEt().getPos(getLastClickPoint(), true)) {
                            popupFreeSpace(getLastClickPoint());
                            // deleting the selection rectangle
                            repaintEt();
                        }
                    } else {
                        // A press on an already selected group keeps the whole selection, so the
                        // menu acts on all of it.
                        if (!getEt().isGroupSelectedAt(e.getPoint())) {
                            getEt().select(e.getPoint(), true, e);
                            // clicking on the timetable clears the trash selection
                            getTrash().clearSelection();
                            updateInfo();
                        }

                        // If nothing is selected after the click, the view is refreshed and no
                        // menu is shown.
                        if (0 == getEt().getSelectionSize()) {
                            update();
                            return;
                        }
                        // the popup menu is displayed
                        popupEt(getEt().getSelectionList(), e.getPoint());
                    }
                }
            } catch (Exception ex) {
                handleException(ex);
            } finally {
                showDefaultCursor();
            }
        } else {
            // definition of the last clicked point
            if (getTrash() == o) {
                setLastTrashEvent(getPanelTrash().getTrashEventIfOneSelected());
            } else {
                lastClickPoint = e.getPoint();
            }

            // countermeasures against drag/click confusion:
            // time storage for the 1st click on the timetable;
            timer = System.currentTimeMillis();

            // no context menu!
            contextMenu = false;

            // definition of the start drag point for the selection drag
            getEt().setPointStartDrag(e.getPoint());
        }
    }

    /**
     * Implementation of the MouseListener interface.
     * @param e Event.
     */
    public void mouseReleased(final MouseEvent e) {
        // the call is done only when the timetable is displayed
        if (!getEt().canSelect()) {
            return;
        }

        try {
            final Object o = e.getSource();

            // This blocks until the drag thread has ended, so its last slot and label updates
            // happen before the drop is handled.
            if (null != threadDrag) {
                threadDrag.join();
                threadDrag = null;
            }
            if (null != getResized()) {
                resizeReleased(getResized(), e.getPoint());
                getEt().requestFocus();
            } else if (null != getDragged()) {
                if (o == getEt()) {
                    // In canvas coordinates, a negative x is a release to the left of the canvas,
                    // over the left split that holds the trash.
                    if (e.getX() < 0) { // trash
                        trashEvent(getListEvents(), true);
                    } else if (scheduleEvent(e.getPoint(), getDragged(), true)) {
                        // the events were moved: the trash selection is cleared
                        getPanelTrash().clearSelection();
                        getEt().requestFocus();
                    }
                } else if (o == getTrash()) {
                    // scheduling from the trash: the point is converted from the trash coordinates
                    if (scheduleEvent(SwingUtilities.convertPoint((Component)o, e.getPoint(), getEt()), getDragged(), false)) {
                        getPanelTrash().clearSelection();
                    }
                }
                getPanelTrash().updateInfoLabel(null, Color.black);
            } else if (!SwingUtilities.isRightMouseButton(e)) {
                if (o == getEt()) {
                    if (null != getEt().getRectangleSelection()) {
                        updateInfo();
                        getEt().repaint();
                        getEt().requestFocus();
                    } else if (getEt().select(e.getPoint(), true, e)) {
                        // the trash selection must be updated
                        getTrash().clearSelection();
                        updateInfo();
                        getEt().requestFocus();
                    }
                }
            }
        } catch (Exception ex) {
            handleException(ex);
        } finally {
            // These run in every case, exceptions included, so no drag or resize state survives a
            // release.
            stopDrag();
            stopResize();
        }

    }

    /**
     * Scheduling a dragged activity (or part of it).
     * @param point Point dropped.
     * @param dragged Dragged event.
     * @param fromCanvas <code>True</code> if the event was taken from the canvas.
     * @return <code>True</code> if the place has been found and the scheduling completed.
     * @throws RemoteException if an error occurs on the runtime environment.
     */
    private boolean scheduleEvent(final Point point, final EtEvent dragged, final boolean fromCanvas) throws RemoteException {
        boolean success = false;

        final EtPos p = getEt().getPos(point, false);

        if (null != p && null != dragged) {

            // Declining the confirmation returns before any transaction is opened. The drag state
            // is then cleared by stopDrag in mouseReleased.
            if (ClientProperties.getInstance().getBoolean(ClientProperty.CONFIRM_MOVE_ACTIVITY)
                    && !ask(3, get("MsgSureMoveActivity"), get("TitleSureMoveActivities"))) {
                return false;
            }


            // dropped from the canvas on the same column and slot: nothing is done
            if (!fromCanvas || !p.getColumn().contains(dragged.getOid()) || dragged.getAbsoluteSlot() != p.getAbsoluteSlot()) {

                final int[] oids = p.getColumn().getEntityOids();

                InfoConflict[] conflicts = null;

                // This is null when dragging from the trash. The transaction then begins with a
                // null list, and ForceMoveManager also receives null.
                final ListEtEvent selectionList = fromCanvas ? getListEvents().getList() : null;
                TransactionManager.getInstance().beginTransaction(selectionList);
                try {
                    // choices of the workflow question
                    final Object[] deleteWorkflow = new Object[2];
                    // ask returns the index of the chosen entry, so 0 below means the first entry,
                    // deleting the workflows, was picked and the move goes ahead.
                    deleteWorkflow[0] = get("MsgWorkflowDelete");
                    deleteWorkflow[1] = get("MsgCancelMove");

                    boolean relaunch = false;
                    if (!fromCanvas) {
                        // dragged from the trash
                        if (null != dragged.getCourse()) {
                            relaunch = dragged.getCourse().hasProcess();
                        }
                        if (!fromCanvas || !relaunch
                                || (relaunch && 0 == ask(2, get("MsgDeleteWorkflows"), get("MsgWorkflowPending"), deleteWorkflow))) {

                            conflicts = dragged.moveAndGetConflicts(getId(), p.getAbsoluteSlot(), oids, false, getWeights(), false,
                                    true);
                        }
                    } else {
                        // does one of the activities have a workflow process?
                        relaunch = false;
                        // One course with a workflow process anywhere in the selection is enough
                        // to ask the workflow question for the whole move.
                        final Course[] course = selectionList.getListCourses().getObjects();
                        for (int i = 0; i < course.length; i++) {
                            if (null != course[i]) {
                                relaunch |= course[i].hasProcess();
                            }
                        }

                        // recovery of the reason of the change of status
                        final ProcessesSubjectBody body = selectionList.getSubjectBody();
                        final PanelMessageWorkflow pane = new PanelMessageWorkflow(body, false);

                        if (!fromCanvas || !relaunch
                                || (relaunch && 0 == ask(2, get("MsgDeleteWorkflows"), get("MsgWorkflowPending"), deleteWorkflow, pane))) {

                            // The message typed in PanelMessageWorkflow is passed with the move,
                            // even when no question was asked.
                            conflicts = selectionList.moveAndGetConflicts(dragged, p.getAbsoluteSlot(), oids, false,
                                    getWeights(), false, pane.getNewMessage(), true);

                            // Automatic resolution is offered only when every conflict is of type
                            // 253. A single conflict of another type leaves the array for the
                            // warning check and the forced move.
                            if (null != conflicts && conflicts.length > 0) {
                                boolean locked = true;
                                for (int i = 0; i < conflicts.length; i++) {
                                    if (conflicts[i].getType() != 253) {
                                        locked = false;
                                        break;
                                    }
                                }

                                // all the conflicts are of type 253
                                if (locked) {
                                    // This reference conflict of type 102 heads the dialog. The
                                    // same reference is built for the warnings below.
                                    final InfoConflict reference = getProxy().getInfoConflict(102,
                                            dragged.getCourse(), dragged, null, null, p.getAbsoluteSlot());
                                    // if accepted, the conflicting events are unscheduled and the move is done again
                                    if (showConflicts(new InfoConflictGroup(reference, conflicts), true)) {
                                        final int[] ids = new int[conflicts.length];
                                        for (int i = 0; i < conflicts.length; i++) {
                                            ids[i] = conflicts[i].getEvent().getOid();
                                        }
                                        final ListEtEventInfo infoEvents = RMICache.getInstance().getProxy().getEtEvents(ids);
                                        // unscheduling of the conflicting events
                                        showConflicts(infoEvents.getList().unschedule(), false);
                                        // reschedule the events
                                        selectionList.moveAndGetConflicts(dragged, p.getAbsoluteSlot(), oids, false, getWeights(),
                                                false);
                                    }
                                    // conflicts is cleared whether or not the dialog was accepted,
                                    // so this path never reaches the forced move and counts as a
                                    // success.
                                    conflicts = null;
                                }
                            }
                        }
                    }

                    // only warnings -> they are displayed and the move is kept
                    if (null != conflicts) {
                        // An empty conflicts array also passes this test. It is shown as a group
                        // with no entries and then cleared.
                        boolean warning = true;
                        for (int i = 0; i < conflicts.length; i++) {
                            if (!conflicts[i].isWarning()) {
                                warning = false;
                                break;
                            }
                        }
                        if (warning) {
                            final InfoConflict reference = getProxy().getInfoConflict(102, dragged.getCourse(),
                                    dragged, null, null, p.getAbsoluteSlot());
                            showWarnings(new InfoConflictGroup(reference, conflicts));
                            conflicts = null;
                        }
                    }

                    // success is true whenever no blocking conflicts remain, including when no
                    // move was made because the workflow question was declined.
                    success = null == conflicts;
                    TransactionManager.getInstance().endTransaction();
                    // The trigger code depends on the origin: 15 for a drop from the trash, 17 for
                    // a move on the canvas.
                    if (!fromCanvas) {
                        TriggerAction.triggerAction(getProxy(), (byte) 15, true, dragged);
                    } else {
                        TriggerAction.triggerAction(getProxy(), (byte) 17, true, dragged);
                    }
                } catch (Throwable t) {
                    TransactionManager.getInstance().cancelTransaction();
                    doError(t);
                }

                // in case of conflicts, a forced move is proposed
                if (!success && null != conflicts) {
                    try {
                        final ForceMoveManager fmm = new ForceMoveManager(this);
                        success = fmm.forceMove(p, dragged, selectionList, oids, conflicts);
                    } catch (Throwable t) {
                        handleException(t);
                    }
                }

                // The views are refreshed and the drag state is cleared on every processed drop,
                // whether it succeeded or not.
                updateEt();
                updateInfo();
                updateTrash();

                // cursors and definitively no drag in progress
                setDragged(null);
                setResized(null);
                setCursorMove(false);
                requestFocus(); // request for the focus
            }
        }

        return success;
    }

    public void fullUpdateAndRepaint() {
        // simple update of the timetable (to change the display type); the trash is not updated
        getEt().fullUpdate();

        repaintEt();
    }

    public void selectionChanged() {
        try {
            // synchronizing the information panel
            updateInfo();
            getPanelTrash().weekSelectionChanged();
        } catch (Throwable t) {
            handleException(t);
        }
    }

    public void popupActivated(final JComponent c, final Point p) {
        try {
            // No menu is shown without an entity selection. selectedComponent is recorded so that
            // lockGlobal acts only when the menu came from the tree table or a piano.
            if (null == selectionInfo || selectionInfo.isEmpty()) {
                return;
            }
            // component used by the lock actions
            selectedComponent = c;

            // context menu
            final PopupSelection selection = new PopupSelection(getProject(), getId(), selectionInfo);
            final MyPopup popup = new MyPopup(this, this);
            popup.parse("PopupScheduleTree", selection);
            popup.show(c, p.x, p.y);
        } catch (Throwable t) {
            handleException(t);
        }
    }

    public void doubleClick(final JComponent c) {
        // not used
    }

    /**
     * Displays the context menu.
     * @param selection list of selected events.
     * @param point point of the click.
     * @throws RemoteException if an error occurs on the runtime environment.
     */
    private void popupEt(final Selection selection, final Point point) throws RemoteException {
        if (null == selection || 0 == selection.size()) {
            return;
        }

        // the call is done only if the timetable is displayed
        if (!getEt().canSelect()) {
            return;
        }

        final ConfigManager configManager = ConfigManager.getInstance();
        final ListEtEventInfo etEvents = RMICache.getInstance().getProxy().getEtEvents(selection.getEventOids());

        final PopupSelection popupSelection = new PopupSelection(getProject(), getId(), etEvents);

        final MyPopup popup = new MyPopup(this, this);
        final boolean allUsable = etEvents.getList().isAllUsable();
        final int allPositionLock = etEvents.getList().isAllPositionLock();
        final int allResourcesLock = etEvents.getList().isAllResourcesLock();
        final int allUnactiveKeepResource = etEvents.getList().isAllUnactiveKeepResource();

        boolean itemLockPosition = true;
        boolean itemLockResource = true;
        boolean itemUnlockPositionResources = true;
        boolean itemUnlockResource = true;
        boolean itemUnactiveKeepResource = true;
        boolean itemReactiveKeepResource = true;

        // The isAll* methods return -1, 0 or 1. -1 drops the lock item, 0 drops the matching
        // unlock item, and 1 or any other value keeps both.
        switch (allPositionLock) {
        case -1:
            itemLockPosition = false;
            break;
        case 0:
            itemUnlockPositionResources = false;
            break;
        case 1:
            break;
        // no default case
        }

        switch (allResourcesLock) {
        case -1:
            itemLockResource = false;
            break;
        case 0:
            itemUnlockResource = false;
            break;
        case 1:
            break;
        // no default case
        }

        switch (allUnactiveKeepResource) {
        case -1:
            itemUnactiveKeepResource = false;
            break;
        case 0:
            itemReactiveKeepResource = false;
            break;
        case 1:
            break;
        // no default case
        }

        if (itemLockPosition) {
            popup.add(MyPopup.ITEM_LOCKCURRENT_POSITION, allUsable, etEvents);
        }
        if (itemLockResource) {
            popup.add(MyPopup.ITEM_LOCKCURRENT_RESOURCES, allUsable, etEvents);
        }
        if (itemUnlockPositionResources) {
            popup.add(MyPopup.ITEM_UNLOCKCURRENT_POSITION_RESOURCES, allUsable, etEvents);
        }
        if (itemUnlockResource) {
            popup.add(MyPopup.ITEM_UNLOCKCURRENT_RESOURCES, allUsable, etEvents);
        }
        // The keep-resources items appear only when the SOFT_KEEP_RESOURCES module is present.
        if (configManager.hasModule(Modules.SOFT_KEEP_RESOURCES)) {
            popup.addSeparator();
            if (itemUnactiveKeepResource) {
                popup.add(MyPopup.ITEM_UNACTIVE_KEEP_RESOURCES, allUsable, etEvents);
            }
            if (itemReactiveKeepResource) {
                popup.add(MyPopup.ITEM_REACTIVE_KEEP_RESOURCES, allUsable, etEvents);
            }
        }
        popup.addSeparator();
        popup.addSubMenu(MyPopup.CAT_INTERVENANTS, ExampleMenus.loadIntervenantsMenu(etEvents));
        popup.parse("PopupScheduleEvent", popupSelection);
        popup.show(getEt(), point.x, point.y);
    }


    /**
     * Displays the context menu.
     * @param objectPoint Point du click.
     * @throws RemoteException if an error occurs on the runtime environment.
     */
    private void popupFreeSpace(final Point objectPoint) throws RemoteException {
        // Without the create-activity permission, no menu appears on free space.
        if (!getProject().hasAccess(getId(), Permission.PROJECTS_CREATE_ACTIVITY)) {
            return;
        }

        // no context menu in these display modes
        if (getPreferences().isDisplay(262144) || getPreferences().showLoad()) {
            return;
        }

        final PopupSelection selection = new PopupSelection(getProject(), getId(), getSelection());
        // context menu
        final MyPopup popup = new MyPopup(this, this);
        popup.parse("PopupFreeSpace", selection);
        popup.show(getEt(), (int)objectPoint.getX(), (int)objectPoint.getY());
        // This clears the flag set by the right press in mousePressed.
        contextMenu = false;
    }

    /**
     * Context menu locking/deblocking entities.
     * @param point Point of the click.
     * @param comp Component composing the context menu.
     */
    public void popupLockWeeks(final Point point, final Container comp) {
        if (0 == getTree().getSelectionCount()) {
            return;
        }

        final MyPopup popup = new MyPopup(this, this);
        selectedComponent = comp;
        // Lock
        popup.add(MyPopup.CAT_LOCK, MyPopup.ITEM_LOCK_POSITION, true, null);
        popup.add(MyPopup.CAT_LOCK, MyPopup.ITEM_LOCK_RESOURCES, true, null);
        // Unlock
        popup.add(MyPopup.CAT_UNLOCK, MyPopup.ITEM_UNLOCK_RESOURCES, true, null);
        popup.add(MyPopup.CAT_UNLOCK, MyPopup.ITEM_UNLOCK_POSITION, true, null);
        // weeks
        popup.addSubMenu(MyPopup.CAT_WEEKS, ExampleMenus.loadWeekMenu(getSelection()));
        // configurations
        final String weekConfigs = ClientProperties.getInstance().get(ClientProperty.WEEK_CONFIGS);
        final String dayConfigs = ClientProperties.getInstance().get(ClientProperty.DAY_CONFIGS);

        // separator if necessary
        if ((null != weekConfigs && 0 != weekConfigs.length()) || (null != dayConfigs && 0 != dayConfigs.length())) {
            popup.addSeparator();
        }

        if (null != dayConfigs && 0 != dayConfigs.length()) {
            // Each code is looked up through the keys DayConfig.<code>.label, .indices and .icon.
            // The indices string is what selectConfig receives back through ACTION_DAY_CONFIG;
            // week codes work the same way.
            final StringTokenizer st = new StringTokenizer(dayConfigs, " ,;");
            while (st.hasMoreTokens()) {
                final String code = st.nextToken();
                final String label = get("DayConfig." + code + ".label");
                final String value = get("DayConfig." + code + ".indices");
                final String icon = get("DayConfig." + code + ".icon");
                popup.add(MyPopup.CAT_DAY_CONFIGS, MyPopup.ITEM_DAY_CONFIG, true, value, label, icon);
            }
        }

        if (null != weekConfigs && 0 != weekConfigs.length()) {
            final StringTokenizer st = new StringTokenizer(weekConfigs, " ,;");
            String label;
            String value;
            while (st.hasMoreTokens()) {
                final String code = st.nextToken();
                label = get("WeekConfig." + code + ".label");
                value = get("WeekConfig." + code + ".indices");
                final String icon = get("WeekConfig." + code + ".icon");
                popup.add(MyPopup.CAT_WEEK_CONFIGS, MyPopup.ITEM_WEEK_CONFIG, true, value, label, icon);
            }
        }


        popup.show(comp, (int)point.getX(), (int)point.getY());
    }

    /**
     * For the selection of weeks by type.
     * @param indices Indexes.
     * @param week <code>True</code> for weeks, <code>False</code> for days.
     */
    private void selectConfig(final String indices, final boolean week) {
        // "-1" selects the whole piano: index 0 first, then extended to the last index.
        if ("-1".equals(indices)) { // selection of all weeks
            if (week) {
                getPianoWeek().select(0, false, false);
                getPianoWeek().select(getPianoWeek().getNb() - 1, true, true);
            } else {
                getPianoDay().select(0, false, false);
                getPianoDay().select(getPianoDay().getNb() - 1, true, true);
            }
        } else {
            // Indices may be separated by spaces, commas or semicolons. The first index replaces
            // the selection and the rest are added. A non-numeric token throws
            // NumberFormatException. Example: "0,2 4" selects 0, then adds 2 and 4.
            final IntArray array = new IntArray();
            final StringTokenizer st = new StringTokenizer(indices, " ,;");
            while (st.hasMoreTokens()) {
                array.add(Integer.parseInt(st.nextToken()));
            }
            final int[] ids = array.getValues();
            for (int i = 0; i < ids.length; i++) {
                if (week) {
                    getPianoWeek().select(ids[i], i > 0, false);
                } else {
                    getPianoDay().select(ids[i], i > 0, false);
                }
            }
        }
        // synchronization of the informations
        selectionChanged();
        fullUpdateAndRepaint();
    }

    /**
     * Component popup menu for the trash.
     * @param list List of the selected events.
     * @param p Point du click.
     */
    private void popupTrash(final ListEtEventInfo list, final Point p) {
        if (null == list || list.isEmpty()) {
            return;
        }

        final PopupSelection selection = new PopupSelection(getProject(), getId(), list);
        // context menu
        final MyPopup popup = new MyPopup(this, this);

        popup.addSubMenu(MyPopup.CAT_INTERVENANTS, ExampleMenus.loadIntervenantsMenu(list));
        popup.parse("PopupTrash", selection);
        popup.show(getTrash(), (int)p.getX(), (int)p.getY());
    }

    /**
     * Selects some entities in the customization or a some group of specific events.
     * @param obj Entities to be selected, activities or simple events.
     * @param weeks Weeks.
     */
    public void select(final Object obj, final int weeks) throws RemoteException {
        // The weeks come from the events themselves. The first replaces the piano selection, and
        // the others are added.
        if (obj instanceof ListEtEventInfo) {
            final ListEtEventInfo eventsList = (ListEtEventInfo)obj;
            final int[] selectedWeeks = eventsList.getList().getWeeks();
            // we select the weeks first, then the entities
            for (int i = 0; i < selectedWeeks.length; i++) {
                getPianoWeek().select(selectedWeeks[i], i != 0, false);
            }
            getPianoDay().select(-2);

            // selection of the participants in the customization
            getModel().select(eventsList.getList().getMainParticipants());
            getEt().clearSelection();
            getEt().selectOids(eventsList.getList().getOids());
            getEt().repaint();
        } else if (obj instanceof ListEntityInfo) {
            // If a filter is defined, it is deleted
            if (null != getFilterCondition()) {
                // The filter is dropped and the model rebuilt before the entities are selected.
                setFilter(null);
                getModel().update(true);
            }

            // selection of the entities
            getModel().select((ListEntityInfo)obj);
            getTreeTable().showLastSelected();
        } else if (obj instanceof List) {
            boolean isEvent = false;
            List selection = (List)obj;
            for (final Iterator i = selection.iterator(); i.hasNext();) {
                final Object element = i.next();
                if (element instanceof EtEvent) {
                    // this is a selection of Events
                    select(element, weeks);
                    // Only the first EtEvent is handled. It is removed from the caller's list, and
                    // any later EtEvent entries stay in it.
                    i.remove();
                    isEvent = true;
                    break;
                }
            }

            // integration of possible manual selection
            if (isEvent) {
                // Arrays.asList is fixed size, so it is copied into an ArrayList before addAll.
                // The result is the current selection plus the remaining entries of obj.
                selection = new ArrayList(Arrays.asList(null != selectionInfo ? (Object[])selectionInfo.getObjects() : new Entity[0]));
                selection.addAll((List)obj);
            }

            // If a filter is defined, it is deleted
            if (null != getFilterCondition()) {
                setFilter(null);
                getModel().update(true);
            }

            // selection of the entities
            getModel().select(selection);
            getTreeTable().showLastSelected();
        }
    }

    /**
     * Sends the notification by e-mail.
     * @param eventInfo <code>ListEtEventInfo</code>.
     * @param comment Comment.
     * @param sender <code>True</code> if a copy of the mail has to be sent to the sender of the mail(s).
     * @throws RemoteException if an error occurs on the runtime environment.
     */
    private void sendMail(final ListEtEventInfo eventInfo, final String comment, final boolean sender) throws RemoteException {
        if (null != eventInfo && !eventInfo.isEmpty()) {
            eventInfo.getList().sendMail(getId(), TimeZone.getDefault(), null, null, null, comment, null, null, Locale.getDefault(),
                    sender);
        }
    }

    /**
     * Changes the icon following the drag or click.
     * @param allow <code>True</code> if the drag is allowed.
     */
    private void setCursorMove(final boolean allow) {
        // Only the default and hand cursors are switched, so a wait or resize cursor already set
        // on this panel is left alone. The parent, this panel, the canvas and the trash all get
        // the same cursor.
        if (getCursor().getType() == Cursor.DEFAULT_CURSOR || getCursor().getType() == Cursor.HAND_CURSOR) {
            final Cursor c = Cursor.getPredefinedCursor(allow ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR);
            getParent().setCursor(c);
            setCursor(c);
            getEt().setCursor(c);
            getTrash().setCursor(c);
        }
    }

    /**
     * Display the timetable of all the participants to the event.
     * @param list Event.
     * @throws RemoteException if an error occurs on the runtime environment.
     */
    private void showAllParticipants(final ListEtEventInfo list) throws RemoteException {
        select(list.getList().getAllParticipants(), -1);
    }

    /**
     * Event activities.
     * @param source source.
     */
    private void showCourses(final Object source) {
        if (source instanceof Entity) {
            showWindow("PANEL_COURSES", source, 2);
        } else if (source instanceof ListEntityInfo) {
            showWindow("PANEL_COURSES", source, 2);
        } else {
            // source is an events selection
            showWindow("PANEL_COURSES", source);
        }
    }

    /**
     * Shows the selected participant.
     * @param selection Participant to select.
     * @param modifiers <code>True</code> to keep the current selection.
     * @throws RemoteException if an error occurs on the runtime environment.
     */
    private void showIntervenant(final Entity selection, final boolean modifiers) throws RemoteException {
        if (null != selection) {
            final List l = new ArrayList();

            if (modifiers) {
                l.addAll(Arrays.asList((Object[])getEt().getSelection().getObjects()));
            }
            l.add(selection);
            select(l, -1);
        }
    }

    /**
     * Display the URL (entity or activity).
     * @param source <code>ListEntityInfo</code> or <code>ListCourseInfo</code> selection.
     * @throws RemoteException if an error occurs on the runtime environment.
     * @throws IOException if an I/O problem occurs.
     */
    private void showUrl(final Object source) throws RemoteException, IOException {
        if (source instanceof ListEntityInfo) {
            UrlManager.getInstance().openUrl((ListEntityInfo)source);
        } else if (source instanceof ListCourseInfo) {
            UrlManager.getInstance().openUrl((ListCourseInfo)source);
        }
    }

    /**
     * Deactivation links (called by the context menu).
     * @param list Selection of events.
     * @throws RemoteException if an error occurs on the runtime environment.
     */
    private void deactivateLinks(final Object list) throws RemoteException {
        final ListEtEventInfo etEvents = (ListEtEventInfo)list;
        ListLinkInfo infos;

        if (ask(3, get("MsgSureDeactivateLinks"), get("TitleSureDeactivateLinks"))) {
            if (null != etEvents.getList().getListCourses() && 0 != etEvents.getList().getListCourses().size()) {
                infos = etEvents.getList().getListCourses().getList().getLinks(0);

                final FieldModification[] fm = new FieldModification[1];
                fm[0] = new FieldModification(Field.ACTIVE, false);
                try {
                    TransactionManager.getInstance().beginTransaction();
                    infos.getList().updateLinks(fm);
                    TransactionManager.getInstance().endTransaction();
                } catch (Throwable t) {
                    TransactionManager.getInstance().cancelTransaction();
                    if (t instanceof ConflictException) {
                        // reference conflict used to display the conflicts
                        final InfoConflict ref = new InfoConflict(216, null, null, null, null, null, null,
                                null, null, null, null, null, -1, 0);

                        final ConflictException ce = (ConflictException)t;
                        final InfoConflict[] conflicts = ce.getConflicts().getInfoConflicts();
                        // On accept, a new transaction unschedules the activities and the events
                        // of the type 253 conflicts, then deactivates the links again. Events of
                        // other conflict types are not unscheduled.
                        if (showConflicts(new InfoConflictGroup(ref, conflicts), true)) {
                            // if accepted, the activities are unscheduled
                            try {
                                TransactionManager.getInstance().beginTransaction(infos.getList());
                                infos.getList().getCourses().getList().unscheduleCourses();

                                // unscheduling of the conflicting events
                                final List l = new ArrayList();
                                InfoConflict conflict;
                                for (int i = 0; i < conflicts.length; i++) {
                                    conflict = conflicts[i];
                                    if (conflict.getType() == 253) {
                                        l.add(Integer.valueOf(conflict.getEvent().getOid()));
                                    }
                                }
                                // array building
                                final int[] ids = new int[l.size()];
                                for (int i = 0; i < ids.length; i++) {
                                    ids[i] = ((Integer)l.get(i)).intValue();
                                }
                                final ListEtEvent pastEvents = RMICache.getInstance().getProxy().getEtEvents(ids).getList();
                                pastEvents.unschedule();

                                infos.getList().updateLinks(fm);
                                TransactionManager.getInstance().endTransaction();
                            } catch (Throwable t1) {
                                TransactionManager.getInstance().cancelTransaction();
                                doError(t1);
                            }
                        }
                    } else {
                        doError(t);
                    }
                }
            }
            // The canvas is refreshed whenever the user confirmed, even when there were no
            // activities.
            updateEt();
        }
    }

    /**
     * Displays the workflows of the selection.
     * @param list Selection of events.
     */
    private void showWorkflows(final Object list) {
        showWindow("PANEL_WORKFLOWS", list);
    }

    /**
     * Reactivating the processing workflow stopped.
     * @param object Selection of the events.
     * @throws RemoteException if an error occurs on the runtime environment.
     */
    private void reactivateWorkflows(final Object object) throws RemoteException {
        try {
            final ListEtEventInfo etEvents = (ListEtEventInfo)object;
            final ProcessesSubjectBody body = etEvents.getList().getSubjectBody();
            final PanelMessageWorkflow pane = new PanelMessageWorkflow(body, true);

            final CustomDialog dialog = new CustomDialog();
            if (dialog.showDialog(this, pane, false, true, PanelEt.get("LabelMessageWorkflow"), "Ok", null)) {
                TransactionManager.getInstance().beginTransaction();
                etEvents.getList().relaunchWorkflow(pane.getNewMessage());
                TransactionManager.getInstance().endTransaction();
            }
        } catch (Throwable t) {
            // The error may come before the transaction began, so it is cancelled only when one is
            // pending.
            if (TransactionManager.getInstance().isTransactionPending()) {
                TransactionManager.getInstance().cancelTransaction();
            }
            doError(t);
        }

        updateEt();
    }

    /**
     * Manages the end of drag & drop.
     */
    private void stopDrag() {
        // The selection rectangle is reset on every release. The slot display is cleared only when
        // an event drag was active.
        getEt().resetSelectionDrag(true);

        if (null != getDragged()) {
            setDragged(null);
            getEt().setDragDispo((Available[][])null); // no slot available when the drag finishes
        }
        setCursorMove(false);
    }

    /**
     * Manages the end of the resizing.
     */
    private void stopResize() {
        if (null != getResized()) {
            setResized(null);
            getEt().setDragDispo((Available[][])null); // no slot available when the resizing is finished.
            setCursorEventResize(0);
        }
    }

    /**
     * Exporting selected events as VCalendar.
     * @param vcal information regarding the selection.
     * @throws RemoteException if an error occurs on the runtime environment.
     */
    protected void exportSelectedEventsToVCalendar(final ListEtEventInfo vcal) throws RemoteException {
        if (null == vcal || vcal.isEmpty()) {
            return;
        }

        final ListEtEvent events = vcal.getList();
        events.sendVCalendar(TimeZone.getDefault(), Locale.getDefault());

    }

    /**
     * Unscheduling selected events.
     * @param events Listes of selected events.
     * @param fromDrag <code>True</code> if the called is made from a drag&drop.
     * @throws RemoteException if an error occurs on the runtime environment.
     */
    private void trashEvent(final ListEtEventInfo events, final boolean fromDrag) throws RemoteException {
        if (null == events || events.isEmpty()) {
            return;
        }

        // position lock detection -> warning, nothing is unscheduled
        if (events.getList().getLockPosition()) {
            showWarning(get("MsgDeactivateLockedCourse"), get("LabelCancelEvent"));
            return;
        }

        boolean confirm = true;
        if (fromDrag) { // dropped in the trash
            confirm = ClientProperties.getInstance().getBoolean(ClientProperty.CONFIRM_UNSCHEDULE_ACTIVITY_DRAG_DROP);
        } else {
            confirm = ClientProperties.getInstance().getBoolean(ClientProperty.CONFIRM_UNSCHEDULE_ACTIVITY);
        }


        if (!confirm || ask(3, get("MsgSureUnscheduleEvents"), get("TitleSureUnscheduleEvents"))) {
            // beginning of transaction
            TransactionManager.getInstance().beginTransaction(events.getList());
            try {
                // The ids are stored before removal, so the trigger still has them once the events
                // are gone.
                final long lockableId = events.getListLockable().storeIds();
                InfoConflict[] conflicts = events.getList().remove();
                if (null != conflicts && 0 != conflicts.length) {
                    // the conflicts are displayed; if accepted, the conflicting events are unscheduled
                    final InfoConflict cause = getProxy().getInfoConflict(122, null, null, null, null, -1);
                    // Accepting unschedules the conflicting events and removes the original events
                    // a second time. Conflicts from that second removal are not checked.
                    if (showConflicts(new InfoConflictGroup(cause, conflicts), true)) {
                        final int[] ids = new int[conflicts.length];
                        InfoConflict conflict;
                        for (int i = 0; i < conflicts.length; i++) {
                            conflict = conflicts[i];
                            ids[i] = conflict.getEvent().getOid();
                        }

                        // unscheduling the events
                        final ListEtEventInfo infoEvents = RMICache.getInstance().getProxy().getEtEvents(ids);
                        infoEvents.getList().unschedule();

                        // removing again
                        events.getList().remove();
                    }
                }
                TransactionManager.getInstance().endTransaction();
                TriggerAction.triggerAction(getProxy(), (byte) 16, true, lockableId);

                // Cursors and not having drag in progress
                setDragged(null);
                setResized(null);
                setCursorMove(false);

                // timetable update and its selection, updating trash and theirs panels
                getEt().clearSelection();
                updateInfo();
                updateEt();
                updateTrash();
            } catch (Throwable t) {
                TransactionManager.getInstance().cancelTransaction();
                doError(t);
                // After a failure, the whole view is refreshed.
                update();
            }
        }
    }

    /**
     * Updates the events.
     * @throws RemoteException if an error occurs on the runtime environment.
     */
    public void updateEt() throws RemoteException {
        // the events are updated only if at least one entity is selected
        if (isAnEntitySelected()) {
            getEt().updateEt();
        }
        repaintEt();
    }

    /**
     * Selection of the quantity of the resources to display.
     * @throws RemoteException if an error occurs on the runtime environment.
     */
    private void updateSelQuantity() throws RemoteException {
        final EtEvent e = getListEvents().getObjects()[0]; // Takes only the 1st
        final boolean verify = true;
        final PanelSelQuantity panel = new PanelSelQuantity(verify);
        try {
            panel.setData(e, 1);
            panel.setAllEnabled(true);
            // we set the desired state
            panel.setVisibleState(ClientProperties.getInstance().getInt(ClientProperty.RESOURCES_EDITOR_STATE));
            final DialogVerify verifier = new DialogVerify() {
                    public boolean isDataValid() {
                        return panel.isResourcesAffected();
                    }

                    public String getMessage() {
                        return PanelAde.get("MessageAffectConfirm");
                    }
                };
            final CustomDialog dialog = new CustomDialog(verifier);
            if (!dialog.showDialog(this, panel, false, true, PanelEt.get("window.SelQuantity"), PanelEt.get("MsgOk"), PanelEt.get("MsgCancel"))) {
                // redessine pour decocher les cases decochees
                repaintEt();
                return;
            }
        } finally {
            // The editor state is saved whether the dialog was confirmed or cancelled. A failure
            // to save is only logged.
            try {
                // we store the editor panel state always after display
                final ClientProperties cp = ClientProperties.getInstance();
                cp.set(ClientProperty.RESOURCES_EDITOR_STATE, Integer.toString(panel.getVisibleState()));
                cp.save(getId(), getId().getUserId(), getId().getUserName(), getProject().getId());
            } catch (Throwable t) {
                LOG.error("Cannot save last editor state: " + t); // NOI18N
            }
        }

        // A false result refreshes the whole view instead of only the info panel and the canvas.
        if (!panel.updateEvents(this)) {
            update();
        } else {
            updateInfo();
            updateEt();
        }
    }


    /**
     * Opens the panel for including the logs.
     * @param infoList Displays the logs of the list of events.
     */
    private void getPanelLogs(final ListEtEventInfo infoList) {
        final PanelLogs panel = new PanelLogs(this);
        try {
            panel.setPreferredSize(new Dimension(600, 500));
            panel.selectMulti(infoList);
            (new CustomDialog()).showDialog(this, panel, false, true, PanelEt.get("TabLogs"), "Ok", null);
        } catch (Exception e) {
            handleException(e);
        }
    }


    /**
     * Trash selection change.
     * @param e Event.
     */
    public void valueChanged(final ListSelectionEvent e) {
        // ignores the intermediate adjustment events
        if (e.getValueIsAdjusting()) {
            return;
        }

        // A trash selection clears the canvas selection, so only one of the two stays active.
        boolean putFocusToTrash = false;
        try {
            final ListEtEventInfo itemsVolants = getPanelTrash().getEventsList();
            if (!itemsVolants.isEmpty()) {
                // A trash selection survives only when all its events are virtual; otherwise it is
                // cleared here.
                if (itemsVolants.getList().isAllVirtual()) {
                    // only virtual events: the selection is kept
                } else {
                    getPanelTrash().clearSelection();
                }
            }

            // If a trash element is selected, an unselection is made in the timetable
            if (getTrash().getSelectedRowCount() > 0) {
                putFocusToTrash = true;
                if (!getEt().getSelectionList().isEmpty()) {
                    getEt().clearSelection();
                    getEt().repaint();
                }
            }

            updateInfo();

            if (putFocusToTrash) {
                getTrash().requestFocus();
            }
        } catch (Exception ex) {
            handleException(ex);
        }
    }

    /**
     * Action on the tree.
     * @param e Event.
     */
    public void valueChanged(final TreeSelectionEvent e) {
        // Events fired while the model updates or expands are ignored, so programmatic changes do
        // not reload the selection.
        if (getModel().isUpdating() || getModel().isExpanding()) {
            return;
        }

        try {
            showWaitCursor();
            entitySelected();
        } catch (Exception ex) {
            handleException(ex);
        } finally {
            showDefaultCursor();
        }
    }


    /**
     * Timetable filter.
     * @return Filters.
     */
    private DFilter[][] getFilterCondition() {
        return filterCondition;
    }

    public void repaintEt() {
        final int[] ids = new int[1];
        ids[0] = ClientProperties.getInstance().getInt(ClientProperty.VISUALIZATION_CONFIGURATION);
        boolean hasAccess = true;

        try {
            // If the remote access test fails, hasAccess stays true and the choices remain
            // enabled.
            hasAccess = getProject().getConfigurationsManager().testAccess(getId(), Action.FILTER_EDIT, ids);
        } catch (RemoteException re) {
            re.printStackTrace();
        }
        if (!hasAccess) {
            getPianos().getChoices().setEnabled(false);

        } else {
            getPianos().getChoices().setEnabled(true);
        }


        getPanelTrash().updateInfoLabel(null, Color.black);
        getPanelEt().refresh();
    }

    private void setFilter(final DFilter[][] condition) {
        filterCondition = condition;
    }

    public int getFilterMode() {
        return -1;
    }

    public Lockable getFilterEntity() {
        return null;
    }


    public DFilter[][] getCondition() {
        return FiltersManager.getInstance().getSelectedDFilters(getClient().getId(), getClient().getProject(), getFilterType());
    }

    public void updateList(final ListLockableInfo list) {
        final boolean isEmpty = null == list || list.isEmpty();
        if (isEmpty) {
            getTree().clearSelection();
            fullUpdate();
        } else {
            getTreeTable().showFirstSelected();
            // selection of the current filter
            getModel().select(list);
        }

    }

    public int getFilterEntityType() {
        return 0;
    }

    public void showWeeks(final boolean first, final boolean last) throws RemoteException {
        if (null != getSelection()) {
            boolean update = false;
            final DFilter[][] filters = FiltersManager.getInstance().getSelectedDFilters(66);
            final int startWeek = first ? getSelection().getList().getFirstScheduledWeek(filters) : -1;
            final int endWeek = last ? getSelection().getList().getLastScheduledWeek(filters) : -1;
            // -1 means the week was not requested or none was found. With both found, the start is
            // selected and the range extended to the end; only the start is scrolled into view.
            if (-1 != startWeek || -1 != endWeek) {
                // displays the piano week and moves the cursor
                if (!getPianos().isDisplayedPiano(0)) {
                    getPianos().display(0, true, true);
                }
                if (-1 != startWeek && -1 != endWeek) {
                    getPianoWeek().select(startWeek, false, false);
                    if (endWeek != startWeek) {
                        getPianoWeek().select(endWeek, true, true);
                    }
                    getPianoWeek().autoScroll(startWeek);
                    update = true;
                } else if (-1 != startWeek) {
                    getPianoWeek().select(startWeek, false, false);
                    getPianoWeek().autoScroll(startWeek);
                    update = true;
                } else if (-1 != endWeek) {
                    getPianoWeek().select(endWeek, false, false);
                    getPianoWeek().autoScroll(endWeek);
                    update = true;
                }
            }

            // Nothing is refreshed when no week was found.
            if (update) {
                selectionChanged();
                fullUpdateAndRepaint();
            }
        }
    }

    public Field getSortingField() {
        return getModel().getSortingField();
    }

    public boolean getSortingAscend() {
        return getModel().getSortingAscend();
    }


    public int getFilterType() {
        return 65;
    }

    public int getSearchType() {
        return 129;
    }

    /**
     * Displays the notes.
     * @param source events.
     * @throws RemoteException if an error occurs on the runtime environment.
     */
    public void showCourseEtNotes(final ListEtEventInfo source) throws RemoteException {
        showCourseNotes(source);
    }

    /**
     * Displays the notes.
     * @param source events.
     * @throws RemoteException if an error occurs on the runtime environment.
     */
    private void showCourseNotes(final ListEtEventInfo source) throws RemoteException {
        final PanelNotes titi = new PanelNotes(getId(), source);
        final String title = get("LabelNotesOnActivity") + " " + titi.getName();
        // When the notes are not editable, a null cancel label gives a dialog with OK only.
        String labelCancel = null;
        if (titi.isEditable) {
            labelCancel = get("MsgCancel");
        }
        final boolean ok = titi.showDialog(this, false, true, title, get("MsgOk"), labelCancel);
        // Changes are written only when the notes are editable and confirmed. The activity note
        // and the event note go into one transaction, and only the first course is updated.
        if (ok && titi.isEditable) {
            final String infoActivite = titi.getTextActivity().getText();
            final String infoEvent = titi.getTextEvent().getText();
            TransactionManager.getInstance().beginTransaction();
            try {
                Course course = source.getList().getListCourses().getList().getFirst();
                course.setOtherField(getId(), Field.INFO_ACTIVITY, infoActivite);
                course.updateEventNote(getId(), titi.sessionId, titi.repetitionId, infoEvent);
                TransactionManager.getInstance().endTransaction();
                TriggerAction.triggerAction(getProxy(), (byte) 17, true, source.getObjects()[0]);
            } catch (Throwable t) {
                TransactionManager.getInstance().cancelTransaction();
                handleException(t);
            }
            updateEt();
        }

    }


    // Cursors
    /**
     * Sets the resize cursor when the mouse is on the border of the selected event.
     * @param p Current position of the cursor.
     */
    private void doCheckResizeEvent(final Point p) {
        // A resize cursor is offered only for exactly one selected group, outside a context menu,
        // and not while showLoad() is true.
        if (contextMenu || getEt().getSelectionList().size() != 1 || getPreferences().showLoad()) {
            return; // only one entity can be resized
        }

        int state = 0;
        final boolean isPortrait = getPreferences().isPortrait();
        // The event under the mouse must span a single cell that is not a lunch cell.
        if (isAnEntitySelected() && null != getEt() && null != getEt().getCurrentPainter()) {
            final Rectangle rect = getEt().getCurrentPainter().getPainterEx().getEventBoundsAt(p);
            if (null != rect) {
                final EventsGroup group = getEt().getCurrentPainter().getPainterEx().getEventsAt(p);
                if (null != group) {
                    final CaseEt[] cells = group.getCells();
                    // Resizable if only one timetable coordinate and it is not a lunch!!!
                    if (null != cells && 1 == cells.length) {
                        if (!cells[0].isLunch()) {
                            // Resizable
                            state = GuiUtil.getOnRectLineState(p, rect, 2, !isPortrait, isPortrait);
                        }
                    }
                }
            }
        }

        // changing the icone
        setCursorEventResize(state);
    }

    public void setPeriodStyle(final int period) {
        getPreferences().setPeriodStyle(period);
        // Saving the type of period in the current configuration
        try {
            final int index = ClientProperties.getInstance().getInt(ClientProperty.VISUALIZATION_CONFIGURATION);
            final Configuration c = getProject().getConfigurationsManager().getConfigurationById(
                    TransactionManager.getInstance().getId(), index);
            // The preferences change before the save. A failure therefore leaves them changed
            // while the configuration keeps its old buffer, and the failure propagates as a
            // RuntimeException.
            c.setBuffer(getPreferences().getBuffer());
            getProject().getConfigurationsManager().update(getId(), c, -2, -2);
        } catch (Throwable t) {
            throw new RuntimeException("Configuration has not been updated:" + t);
        }
    }

    /**
     * Sets the cursor amongst the 4 possible.
     * DEFAULT_CURSOR, S_RESIZE_CURSOR, E_RESIZE_CURSOR, W_RESIZE_CURSOR, N_RESIZE_CURSOR.
     * @param cursor Type of cursor (0 for the default cursor).
     */
    private void setCursorEventResize(final int cursor) {
        // we select the icone based on the position
        if (getCursor().getType() == Cursor.S_RESIZE_CURSOR || getCursor().getType() == Cursor.E_RESIZE_CURSOR
                || getCursor().getType() == Cursor.W_RESIZE_CURSOR || getCursor().getType() == Cursor.N_RESIZE_CURSOR
                || getCursor().getType() == Cursor.DEFAULT_CURSOR) {
            Cursor c = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
            if (0 != cursor) {
                c = Cursor.getPredefinedCursor(cursor);
            }
            getEt().setCursor(c);
        }
    }

    private void dragResize(final Point p) {
        // highlights the position under the cursor
        getEt().highlight(p, true);
    }

    /**
     * resizing of an event: change of duration and date.
     * @param e event which is resized.
     * @param p Point where the resized mouse is released.
     * @throws RemoteException if an error occurs on the runtime environment.
     */
    private void resizeReleased(final EtEvent e, final Point p) throws RemoteException {
        final EtPos pos = getEt().getPosMaxOut(p, true, true);
        if (null != pos) {
            resize(pos, e, pos.getAbsoluteSlot(), getPanelEt().isResizeMoving());
        }
    }

    /**
     * resizing activities.
     * @param pos Position where is sent the resize.
     * @param e Event to be resized.
     * @param newTime Slot where the resize was released.
     * @param isMovable <code>True</code> if the start of the event is moved.
     * @throws RemoteException if an error occurs on the runtime environment.
     */
    private void resize(final EtPos pos, final EtEvent e, final int newTime, final boolean isMovable) throws RemoteException {
        // Each refusal below shows a warning and returns before the try, so the finally block does
        // not run for it. The resized event is still cleared by stopResize in mouseReleased.
        final Course course = e.getCourse();
        if (course.isMacro()) {
            showWarning(get("MsgNoResizeMacro"), get("SessionResizeTitle"));
            return; // not done
        }

        if (course.hasWorkflow()) {
            showWarning(get("WorkflowResizeMsg"), get("SessionResizeTitle"));
            return; // not done
        }

        if (1 < course.getNbRepetitions()) {
            showWarning(get("RepetitionsResizeMsg"), get("SessionResizeTitle"));
            return; // not done
        }

        if (course.hasActiveLinks()) {
            showWarning(get("LinksResizeMsg"), get("SessionResizeTitle"));
            return; // not done
        }

        if (e.getPositionLock()) {
            showWarning(get("LockedResizeMsg"), get("SessionResizeTitle"));
            return; // not done
        }

        int oldDuration;
        int newDuration;
        int deltaMove = 0;

        int startSlot = -1;
        oldDuration = e.getDuration();

        // Here the start moves and the end stays, so the duration grows by as many slots as the
        // start moves earlier. Example: start 10, duration 4, released at 8 gives deltaMove 2, a
        // new duration of 6 and a new start of 8. Released at 12 instead gives deltaMove -2 and a
        // duration of 2.
        if (isMovable) {
            deltaMove = e.getAbsoluteSlot() - newTime;
            newDuration = oldDuration + (e.getAbsoluteSlot() - newTime);
        } else {
            // the new end is the slot before the released position
            startSlot = newTime - 1;
            // Here the start stays and the end moves. The released slot is exclusive, so the new
            // last slot is newTime - 1, and the sum reduces to newTime - start. Example: start 10,
            // duration 4 (slots 10 to 13), released at slot 16 gives last slot 15 and a new
            // duration of 6.
            newDuration = startSlot - (e.getAbsoluteSlot() + oldDuration) + oldDuration + 1;
        }
        // A duration outside 0 to getNSlots(), or an unchanged duration, ends the resize silently.
        // The finally block still resets the canvas cursor and the resized event.
        try {
            // invalid duration
            if (newDuration < 0 || newDuration > RMICache.getInstance().getNSlots()) {
                return;
            }

            // unchanged duration
            if (newDuration == oldDuration) {
                return;
            }

            // sure about wanting to resize?
            if (!ClientProperties.getInstance().getBoolean(ClientProperty.CONFIRM_RESIZE_ACTIVITY)
                    || ask(3, get("MsgSureResizeActivity"), get("TitleSureResizeActivity"))) {
                // beginning of the transaction
                boolean done = false;
                // This is set once the transaction has been ended or cancelled, so the catch block
                // never cancels it a second time. An exception thrown before that point still
                // cancels it.
                boolean databaseAccess = false;
                TransactionManager.getInstance().beginTransaction();
                try {
                    // The order keeps the intermediate position inside either the old span or the
                    // final span. When the start moves later, the event first shrinks in place.
                    // When it moves earlier, it first moves with its old length, which still ends
                    // before the old end. Example: start 10, duration 4, new start 8 gives an
                    // intermediate span of 8 to 11 inside the final 8 to 13.
                    if (0 != deltaMove) {
                        final int[] oids = pos.getColumn().getEntityOids();
                        if (deltaMove < 0) { // the start moves later: duration first, then move
                            done = e.setDuration(getId(), newDuration);
                            if (done) {
                                done = e.move(getId(), e.getAbsoluteSlot() - deltaMove, oids, true, getWeights(), false);
                            }
                        } else { // the start moves earlier: move first, then duration
                            done = e.move(getId(), e.getAbsoluteSlot() - deltaMove, oids, true, getWeights(), false);

                            if (done) {
                                done = e.setDuration(getId(), newDuration);
                            }
                        }
                    } else {
                        done = e.setDuration(getId(), newDuration);
                    }

                    if (done) { // Ok, all is done!
                        TransactionManager.getInstance().endTransaction();
                        databaseAccess = true;
                        updateEt();
                        updateInfo();
                        TriggerAction.triggerAction(getProxy(), (byte) 17, true, e);
                    } else {
                        TransactionManager.getInstance().cancelTransaction();
                        databaseAccess = true;
                        ask(0, get("MsgResizeActivityError"), get("TitleSureResizeActivity"));
                    }
                } catch (Throwable t) {
                    LOG.debug(t);
                    if (!databaseAccess) {
                        TransactionManager.getInstance().cancelTransaction();
                    }
                }
            }
        } finally {
            getEt().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            setResized(null);
        }
    }

    public void sortTree(final Field f, final boolean up) {
        try {
            entitySelected();
        } catch (Throwable t) {
            handleException(t);
        }
    }

    private void setDragged(final EtEvent e) {
        dragged = e;
    }

    private EtEvent getDragged() {
        return dragged;
    }

    private void setResized(final EtEvent e) {
        resized = e;
    }

    private EtEvent getResized() {
        return resized;
    }

    private void setLastTrashEvent(final EtEvent e) {
        lastTrashEvent = e;
    }

    /**
     * Accesses the last event selected in the trash.
     * @return EtEvent Event picked on the trash.
     */
    private EtEvent getLastTrashEvent() {
        return lastTrashEvent;
    }

    private void selectAll() {
        try {
            showWaitCursor();
            getEt().selectAll();
            updateInfo();
        } finally {
            showDefaultCursor();
        }
    }

    /**
     * Updating the info panel; the timetable selection is cleared if it cannot be selected.
     */
    private void updateInfo() {
        if (!getEt().canSelect()) {
            getEt().clearSelection();
        }
        getPanelInfo().updateInfo();
    }

    /**
     * Accesses the panel information.
     * @return PanelInfoEvents Information panel.
     */
    private PanelInfoEvents getPanelInfo() {
        if (null == panelInfo) {
            panelInfo = new PanelInfoEvents(this);
        }
        return panelInfo;
    }

    /**
     * Trash.
     * @return MyTable table of the trash.
     */
    public MyTable getTrash() {
        return getPanelTrash().getTrash();
    }

    /**
     * Updates the trash.
     * @throws RemoteException if an error occurs on the runtime environment.
     */
    public void updateTrash() throws RemoteException {
        getPanelTrash().updateTrash();
    }

    /**
     * Access to the trash panel.
     * @return PanelTrash Trash panel.
     */
    public PanelTrash getPanelTrash() {
        if (null == panelTrash) {
            panelTrash = new PanelTrash(this);
        }
        return panelTrash;
    }

    /**
     * timetable panel.
     * @return PanelEtCanvas panel.
     */
    private PanelEtCanvas getPanelEt() {
        if (null == panelEt) {
            panelEt = new PanelEtCanvas(getPianos());
        }
        return panelEt;
    }

    /**
     * timetable canvas.
     * @return EtCanvasEx Canvas.
     */
    public EtCanvasEx getEt() {
        return getPanelEt().getEt();
    }

    /**
     * Accesses the horizontal legend.
     * @return MyLegend Legend.
     */
    public MyLegend getLegendH() {
        return getPanelEt().getLegendH();
    }

    /**
     * Accesses the vertical legend.
     * @return MyLegend Legend.
     */
    public MyLegend getLegendV() {
        return getPanelEt().getLegendV();
    }

    /**
     * Accesses the display options.
     * @return Preferences Preferences of display.
     */
    public Preferences getPreferences() {
        return getEt().getPreferences();
    }

    /**
     * Accesses the constraints weights.
     * @return CostWeights Weights of the constraints.
     */
    private CostWeights getWeights() {
        return WeightsManager.getInstance().getWeights();
    }

    /**
     * Accesses all the selected events.
     * @return ListEtEventInfo List of the selected events.
     * @throws RemoteException if an error occurs on the runtime environment.
     */
    private ListEtEventInfo getListEvents() throws RemoteException {
        // This is looked up through the proxy on every call, from the oids currently selected on
        // the canvas.
        return RMICache.getInstance().getProxy().getEtEvents(getEt().getSelectionList().getEventOids());
    }

    /**
     * Filter change.
     */
    public void filterChanged() {
        try {
            entitySelected();
        } catch (Throwable t) {
            handleException(t);
        }
    }

    /**
     * Accesses the last point clicked.
     * @return Point Last point clicked.
     */
    private Point getLastClickPoint() {
        // Before any press the point is (0, 0), never null.
        if (null == lastClickPoint) {
            lastClickPoint = new Point(0, 0);
        }
        return lastClickPoint;
    }

    /**
     * Unscheduling the selected entities.
     * @throws RemoteException if an error occurs on the runtime environment.
     */
    private void unschedule() throws RemoteException {
        // The same CONFIRM_UNSCHEDULE_ACTIVITY setting applies here as for unscheduling events.
        // Conflicts are shown after the controls are updated.
        if (!ClientProperties.getInstance().getBoolean(ClientProperty.CONFIRM_UNSCHEDULE_ACTIVITY)
                || ask(3, get("MsgSureUnscheduleResources"), get("TitleSureUnscheduleResources"))) {
            // beginning of the transaction
            TransactionManager.getInstance().beginTransaction(getSelection().getList());
            InfoConflictGroup conflicts = null;
            try {
                final ListEntity entity = getSelection().getList();
                conflicts = entity.unschedule();
                TransactionManager.getInstance().endTransaction();
                TriggerAction.triggerAction(getProxy(), (byte) 17, true, entity);
            } catch (Throwable t) {
                TransactionManager.getInstance().cancelTransaction();
                doError(t);
            }
            updateControls();
            showConflicts(conflicts, false); // we show possible messages for the user
        }
    }

    /**
     * Returns the additional string arguments to use during a script execution.
     * @return String.
     */
    private String getAdditionalApiParameters() {
        // This builds a query fragment that starts with "&", for appending to an existing query:
        // &weeks=...&days=...&configuration=<id>. Example: configuration 12 ends the string with
        // &configuration=12.
        final StringBuffer b = new StringBuffer();
        b.append("&weeks="); //NOI18N
        b.append(IntArray.toString(getPianoWeek().getSelectedIndices()));
        b.append("&days="); //NOI18N
        b.append(IntArray.toString(getPianoDay().getSelectedIndices()));
        b.append("&configuration="); //NOI18N
        b.append(ClientProperties.getInstance().getInt(ClientProperty.VISUALIZATION_CONFIGURATION));
        return b.toString();
    }

    /**
     * Prints the timetable.
     * @throws RemoteException if an error occurs on the runtime environment.
     */
    public void print() throws RemoteException {
        getPanelEt().print();
    }

    /**
     * Selects piano entry.
     * @param weeks Numbers of the weeks.
     * @param days Days of the year.
     */
    public void selectPiano(final int[] weeks, final int[] days) {
        // displays the piano week
        if (!getPianos().isDisplayedPiano(0)) {
            getPianos().display(0, true, true);
        }

        // The first week or day replaces the selection, and the following ones are added. A null
        // array leaves that piano unchanged.
        if (null != weeks) {
            for (int i = 0; i < weeks.length; i++) {
                getPianoWeek().select(weeks[i], i != 0, false);
            }
        }

        if (null != days) {
            for (int i = 0; i < days.length; i++) {
                getPianoDay().select(days[i], i != 0, false);
            }
        }

        // synchronization of the informations
        selectionChanged();
        fullUpdateAndRepaint();
    }

}
