/*
 * Shows the events of the courses chosen in the parent courses panel as a sortable table, with
 * total and placed counters beneath it, and turns popup and button commands into operations on
 * events, sessions and repetitions. The parent calls select(courses, ...), which reloads the table
 * model and the counters. Each action reads the selected rows, turns their oids into a remote
 * event list through the proxy, and either calls that list or a CoursePlacedManager, then asks the
 * parent PanelCourses to refresh its controls or list. Lock, unschedule, notes and workflow
 * changes run inside a TransactionManager transaction that is cancelled on failure. When the
 * extended-selection property is on, opening certain submenus temporarily swaps the table's
 * selection model to highlight related rows, and closing them restores the model saved when the
 * popup opened.
 */
package com.zalmelin.panels;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.ClientUsersManager;
import com.zalmelin.clientmanager.CoursePlacedManager;
import com.zalmelin.clientmanager.FieldsManager;
import com.zalmelin.clientmanager.MoveResizeSession;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.clientmanager.UrlManager;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.errors.LockedException;
import com.zalmelin.errors.NoAccesException;
import com.zalmelin.gui.CustomDialog;
import com.zalmelin.gui.popup.ApiActionLister;
import com.zalmelin.gui.popup.ApiActionManager;
import com.zalmelin.gui.popup.MyMenuItem;
import com.zalmelin.gui.popup.MyPopup;
import com.zalmelin.gui.popup.PopupSelection;
import com.zalmelin.info.InfoEvent;
import com.zalmelin.info.InfoUser;
import com.zalmelin.javaengine.InfoConflict;
import com.zalmelin.javaengine.InfoConflictGroup;
import com.zalmelin.list.DoubleClickListener;
import com.zalmelin.list.ModelColumns;
import com.zalmelin.list.MyTable;
import com.zalmelin.log.Category;
import com.zalmelin.misc.Util;
import com.zalmelin.modules.Modules;
import com.zalmelin.print.HtmlExport;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.proxy.ListCourseInfo;
import com.zalmelin.proxy.ListEtEvent;
import com.zalmelin.proxy.ListEtEventInfo;
import com.zalmelin.server.Permission;
import com.zalmelin.struct.Course;
import com.zalmelin.struct.EtEvent;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.FieldWidth;
import com.zalmelin.struct.ProcessesSubjectBody;
import com.zalmelin.struct.selection.SelectionCourses;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Table tab of the courses view; it acts as its own action, menu and double-click listener, so
 * every command from its popup items and the columns button arrives in actionPerformed.
 */
public final class PanelCoursePlaced extends PanelCommon
    implements ActionListener, ApiActionLister, DoubleClickListener, MenuListener, TabCourses {
  private static final long serialVersionUID = 520L;
  private static final Category LOG = Category.getInstance("com.zalmelin.panels.PanelCoursePlaced");
  /**
   * Permission and placement flags for the current course selection, stored by select(courses,
   * ...) and read by getPopup to enable or hide items.
   */
  private SelectionCourses selectedCourses;
  /**
   * Value label in the right column of the counters area; shows the total as hours or as an event
   * count, depending on which update method ran last.
   */
  private JLabel _ZAllHours;
  private JLabel _ZPlacedHours;
  private JLabel _xLabelTotal;
  private JLabel _xLabelPlaced;
  /**
   * Created lazily by getCoursePlacedManager with this panel as owner, so every action shares one
   * manager.
   */
  private CoursePlacedManager _coursePlacedManager;
  private ListSelectionModel _extendedModel;
  /**
   * Selection model captured by popupActivated before a menu opens; menuSelected builds related
   * selections from it and menuDeselected puts it back on the table. Null until the first popup.
   */
  private ListSelectionModel _model;
  private JButton buttonExpert;
  /**
   * Action commands set on the submenus in getPopup; menuSelected compares them by reference,
   * which matches because both sides use the same interned compile-time string literals.
   */
  private static final String MENU_REPETITION = "MENU_REPETITION";
  private static final String MENU_EXTRACTION = "MENU_EXTRACTION";
  private static final String MENU_SESSION = "MENU_SESSION";
  private static final String MENU_EVENT = "MENU_EVENT";
  private static final String MENU_COURSE = "MENU_COURSE";
  /**
   * Counter modes compared with _iState: while the state differs from the mode being written, the
   * caption labels are rewritten for that mode.
   */
  public static final int EVENTS = 1;
  public static final int HOURS = 2;
  private MyTable _tTable;
  private ListCourseInfo _selectedEntities;
  private PanelCourses _panelCourses;
  private int _iState;
  /**
   * Slot chosen in the last confirmed MoveResizeSession, handed to the next one so that placement
   * dialog opens on the same slot.
   */
  private int savedSelectedSlot;

  /**
   * Keeps the parent panel before initialize, because building the layout creates the table, and
   * later actions delegate refreshes to that parent.
   */
  public PanelCoursePlaced(PanelCourses panel) {
    _panelCourses = panel;
    initialize();
  }

  /**
   * Dispatches on the command string with a wait cursor. Operations that need a single course warn
   * instead of acting when more than one course is selected. Each askConfirmation pairs an
   * operation code (8 add, 1 delete, 2 extract and sort, 4 modify) with a target code (1 sessions,
   * 2 repetitions, 4 events). The finally block refreshes the model cache and the table and
   * restores the cursor on every path, including when an exception was handled.
   */
  @Override
  public void actionPerformed(ActionEvent ae) {
    try {
      showWaitCursor();
      final String actionCommand = ae.getActionCommand();
      if ("ACTION_SHOW_EVENT" == actionCommand) {
        doubleClick(getTable());
      } else if ("ACTION_SHOW_URL" == actionCommand) {
        UrlManager.getInstance().openUrl(getInternalSelectedCourses());
      } else if ("ACTION_PLACE_EVENT" == actionCommand) {
        placeEvent(getSelection());
      } else if ("ACTION_SHOW_WORKFLOW" == actionCommand) {
        getWindowManager().showWindow("PANEL_WORKFLOWS", getSelection());
      } else if ("ACTION_REACTIVATE_WORKFLOW" == actionCommand) {
        reactivateWorkflows(getSelection());
      } else if ("ACTION_SHOW_COURSES_SELECTED" == actionCommand) {
        updateList(getInternalSelectedCourses());
      } else if ("ACTION_SHOW_RESOURCE" == actionCommand) {
        showWindow("PANEL_RESOURCES", getInternalSelectedCourses().getList().participants());
      } else if ("ACTION_UNSCHEDULE_COURSES_EVENTS" == actionCommand) {
        unscheduleEvents(getEtEventsFromEventInfo(getSelectedEvents(false)));
      } else if ("ACTION_LOCK_POSITION" == actionCommand) {
        lockSelection(true, true);
      } else if ("ACTION_LOCK_RESOURCES" == actionCommand) {
        lockSelection(false, true);
      } else if ("ACTION_UNLOCK_POSITION" == actionCommand) {
        lockSelection(true, false);
      } else if ("ACTION_UNLOCK_RESOURCES" == actionCommand) {
        lockSelection(false, false);
      } else if ("ACTION_UNACTIVE_KEEP_RESOURCES" == actionCommand) {
        unactiveKeepResources(true);
      } else if ("ACTION_REACTIVE_KEEP_RESOURCES" == actionCommand) {
        unactiveKeepResources(false);
      } else if ("ACTION_EDIT_COLUMNS" == actionCommand) {
        setExpertMode();
      } else if (actionCommand == "ACTION_SESSION_ADD") {
        // The warning path skips the operation entirely; the table refresh in finally still runs.
        if (getSelectedCourses().size() > 1) {
          showWarning(get("MsgWarningAction"), get("MsgWarning"));
        } else {
          if (getCoursePlacedManager().askConfirmation(8, 1)) {
            addSession();
          }
        }
      } else if (actionCommand == "ACTION_SESSION_DELETE") {
        if (getCoursePlacedManager().askConfirmation(1, 1)) {
          removeSessions();
        }
      } else if (actionCommand == "ACTION_SESSION_EXTRACT_AND_SORT") {
        // Refreshes the table before the course count is checked, so the rows the user sees match
        // the model the operation will read.
        getTable().refresh();
        if (getSelectedCourses().size() > 1) {
          showWarning(get("MsgWarningAction"), get("MsgWarning"));
        } else {
          if (getCoursePlacedManager().askConfirmation(2, 1)) {
            extractAndSortSessions(true, false);
          }
        }
      } else if (actionCommand == "ACTION_SESSION_MODIFY") {
        getTable().refresh();
        if (getSelectedCourses().size() > 1) {
          showWarning(get("MsgWarningAction"), get("MsgWarning"));
        } else {
          if (getCoursePlacedManager().askConfirmation(4, 1)) {
            modifySessions();
          }
        }
      } else if (actionCommand == "ACTION_REPETITION_ADD") {
        if (getSelectedCourses().size() > 1) {
          showWarning(get("MsgWarningAction"), get("MsgWarning"));
        } else {
          if (getCoursePlacedManager().askConfirmation(8, 2)) {
            addRepetitions();
          }
        }
      } else if (actionCommand == "ACTION_REPETITION_DELETE") {
        if (getCoursePlacedManager().askConfirmation(1, 2)) {
          removeRepetitions();
        }
      } else if (actionCommand == "ACTION_REPETITION_EXTRACT_AND_SORT") {
        getTable().refresh();
        if (getSelectedCourses().size() > 1) {
          showWarning(get("MsgWarningAction"), get("MsgWarning"));
        } else {
          if (getCoursePlacedManager().askConfirmation(2, 2)) {
            extractAndSortRepetitions(true, false);
          }
        }
      } else if (actionCommand == "ACTION_EVENT_ADD") {
        if (getSelectedCourses().size() > 1) {
          showWarning(get("MsgWarningAction"), get("MsgWarning"));
        } else {
          if (getCoursePlacedManager().askConfirmation(8, 4)) {
            addEvents();
          }
        }
      } else if (actionCommand == "ACTION_EVENT_COPY") {
        if (getSelectedCourses().size() > 1) {
          showWarning(get("MsgWarningAction"), get("MsgWarning"));
        } else {
          copyEvents();
        }
      } else if (actionCommand == "ACTION_EVENT_DELETE") {
        if (getCoursePlacedManager().askConfirmation(1, 4)) {
          removeEvents();
        }
      } else if (actionCommand == "ACTION_EVENT_MODIFY") {
        if (getSelectedCourses().size() > 1) {
          showWarning(get("MsgWarningAction"), get("MsgWarning"));
        } else {
          if (getCoursePlacedManager().askConfirmation(4, 4)) {
            modifyEvents();
          }
        }
      } else if (actionCommand == "ACTION_EVENT_EXTRACT_AND_SORT") {
        if (getSelectedCourses().size() > 1) {
          showWarning(get("MsgWarningAction"), get("MsgWarning"));
        } else {
          if (getCoursePlacedManager().askConfirmation(2, 4)) {
            extractAndSortEvents(true, true);
          }
        }
      } else if (actionCommand == "ACTION_EVENT_EXPORT_CALENDAR") {
        exportSelectedEventsToVCalendar();
      } else if (actionCommand == "ACTION_SHOW_NOTES") {
        showCourseNotes();
      } else if ("ACTION_SEND_EVENT_MAIL" == actionCommand) {
        notifyByEmail();
      } else if (actionCommand == "ACTION_LOCKCURRENT_POSITION") {
        lockSelection(true, true);
      } else if (actionCommand == "ACTION_LOCKCURRENT_RESOURCES") {
        lockSelection(false, true);
      } else if (actionCommand == "ACTION_EVENT_LOG") {
        getPanelLogs();
      } else {
        // Any command not listed above is handed to ApiActionManager, together with the parent
        // panel and the event source.
        new ApiActionManager()
            .executeCustomAction(_panelCourses, actionCommand, ae.getSource(), "");
      }
    } catch (Throwable e) {
      // Errors are reported here rather than thrown, so the finally block always leaves the table
      // consistent.
      handleException(e);
    } finally {
      getModel().refreshCache();
      getTable().refresh();
      showDefaultCursor();
    }
  }

  /**
   * Rejects selections that contain a macro course before asking the manager; the GUI controls are
   * refreshed only when the manager reports success.
   */
  protected void addRepetitions() throws RemoteException, NoAccesException {
    if (verifyMacro(true)) return;
    if (getCoursePlacedManager()
        .addRepetitions(getSelectedCourses(), (ListEtEvent) getSelection().getListLockable())) {
      updateGuiControls();
    }
  }

  protected void addSession() throws RemoteException, NoAccesException, NumberFormatException {
    if (verifyMacro(true)) return;
    if (getCoursePlacedManager()
        .addSession(getSelectedCourses(), (ListEtEvent) getSelection().getListLockable())) {
      updateGuiControls();
    }
  }

  /**
   * Shows a workflow message dialog prefilled from the subject body of the selected events and, on
   * confirmation, relaunches the workflow with the edited message inside a transaction. Any
   * failure, including one thrown before the transaction starts, cancels a pending transaction and
   * is reported through doError rather than propagated.
   */
  private void reactivateWorkflows(final ListEtEventInfo info) throws RemoteException {
    try {
      final ListEtEventInfo selection = info;
      final ProcessesSubjectBody subjectBody = selection.getList().getSubjectBody();
      final PanelMessageWorkflow workflow = new PanelMessageWorkflow(subjectBody, true);
      if (new CustomDialog()
          .showDialog(
              this, workflow, false, true, get("LabelMessageWorkflow"), "Ok", null)) {
        TransactionManager.getInstance().beginTransaction();
        selection.getList().relaunchWorkflow(workflow.getNewMessage());
        TransactionManager.getInstance().endTransaction();
      }
    } catch (Throwable e) {
      if (TransactionManager.getInstance().isTransactionPending()) {
        TransactionManager.getInstance().cancelTransaction();
      }
      doError(e);
    }
  }

  /**
   * Returns true, after showing an error, when any course behind the selected events is a macro;
   * the add flag only picks between the "add" and "extract" messages. An empty selection yields no
   * courses and so returns false.
   */
  private boolean verifyMacro(final boolean add) throws RemoteException {
    final Course[] courses = getSelection().getList().getListCourses().getObjects();
    for (Course course : courses) {
      if (course.isMacro()) {
        if (add) {
          showError(get("MsgNoAddMacro"), get("MsgNoAdd"));
        } else {
          showError(get("MsgNoExtractMacro"), get("MsgNoExtract"));
        }
        return true;
      }
    }
    return false;
  }

  /**
   * The integer given to extractAndSort picks the level, as also used by remove: 0 events, 1
   * sessions, 2 repetitions. The parent list is then reloaded for the currently selected courses.
   */
  public void extractAndSortEvents(final boolean extract, final boolean showProgress)
      throws RemoteException, NoAccesException {
    if (verifyMacro(false)) {
      return;
    }
    ((ListEtEvent) getSelection().getListLockable()).extractAndSort(0);
    updateList(getSelectedCourses());
  }

  public void extractAndSortRepetitions(final boolean extract, final boolean showProgress)
      throws RemoteException, NoAccesException {
    if (verifyMacro(false)) {
      return;
    }
    ((ListEtEvent) getSelection().getListLockable()).extractAndSort(2);
    updateList(getSelectedCourses());
  }

  public void extractAndSortSessions(final boolean extract, final boolean showProgress)
      throws RemoteException, NoAccesException {
    if (verifyMacro(false)) {
      return;
    }
    ((ListEtEvent) getSelection().getListLockable()).extractAndSort(1);
    updateList(getSelectedCourses());
  }

  /**
   * Table scroll pane in the center, with the counters panel docked below it.
   */
  public JPanel getPanelList() {
    JPanel panelList;
    panelList = new JPanel();
    panelList.setBorder(GuiUtil.getNewBorder(get("type.Courses")));
    panelList.setLayout(new BorderLayout(10, 10));
    panelList.add(getTable().getScroll(), BorderLayout.CENTER);
    panelList.add(getPanelHours(), "South");
    return panelList;
  }

  /**
   * Lays the counters out as two vertical boxes side by side: right-aligned captions on the left,
   * left-aligned values on the right. The 5-pixel strut is added after the first row in both boxes
   * so that the second caption and its value stay on the same line.
   */
  public JPanel getPanelHours() {
    final JPanel panelHours = new JPanel();
    panelHours.setLayout(new BoxLayout(panelHours, BoxLayout.X_AXIS));

    final JComponent comp = Box.createVerticalBox();
    final JComponent comp2 = Box.createVerticalBox();
    final JLabel labelTotal = getLabelTotal();
    labelTotal.setText(get("LabelHoursTotal"));
    labelTotal.setHorizontalAlignment(SwingConstants.RIGHT);

    comp.add(labelTotal);

    comp.add(Box.createVerticalStrut(5));
    _ZAllHours = new JLabel("0");
    _ZAllHours.setForeground(Color.black);
    _ZAllHours.setHorizontalAlignment(SwingConstants.LEFT);
    comp2.add(_ZAllHours);
    comp2.add(Box.createVerticalStrut(5));

    final JLabel labelPlaced = getLabelPlaced();
    labelPlaced.setText(get("LabelHoursPlaced"));
    labelPlaced.setHorizontalAlignment(SwingConstants.RIGHT);

    comp.add(labelPlaced);
    _ZPlacedHours = new JLabel("0");
    _ZPlacedHours.setForeground(Color.black);
    _ZPlacedHours.setHorizontalAlignment(SwingConstants.LEFT);
    comp2.add(_ZPlacedHours);

    panelHours.add(comp);
    panelHours.add(Box.createHorizontalStrut(10));
    panelHours.add(comp2);

    panelHours.add(Box.createHorizontalStrut(20));
    return panelHours;
  }

  /**
   * Created lazily so that both getPanelHours and the update methods write to the same label; the
   * 25-pixel maximum height stops BoxLayout from stretching it vertically.
   */
  public JLabel getLabelPlaced() {
    if (null == _xLabelPlaced) {
      _xLabelPlaced = new JLabel();
      _xLabelPlaced.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
    }
    return _xLabelPlaced;
  }

  public JLabel getLabelTotal() {
    if (null == _xLabelTotal) {
      _xLabelTotal = new JLabel();
      _xLabelTotal.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
    }
    return _xLabelTotal;
  }

  /**
   * Builds a popup from the stored selection flags. Lock, unlock, unschedule and the session,
   * repetition and event items are gated by bWrite, the course item by bWide, and items that act
   * on placed events by bOnePlaced. Remote failures while probing options are logged or handled
   * and leave the related item with its default state.
   */
  public MyPopup getPopup() {
    final boolean bSession = selectedCourses.canCreateActivity();
    boolean bWide = selectedCourses.isUseAccess();
    boolean bWrite = selectedCourses.isWideAccess();
    final boolean bOnePlaced = selectedCourses.isThereOnePlaced();

    boolean isEngine = false;
    boolean isNotify = false;

    final MyPopup popup = new MyPopup(this);

    popup.getSubMenu(MyPopup.CAT_LOCK).setEnabled(bWrite && bOnePlaced);
    popup.add(MyPopup.CAT_LOCK, MyPopup.ITEM_LOCK_POSITION, bOnePlaced, null);
    popup.add(MyPopup.CAT_LOCK, MyPopup.ITEM_LOCK_RESOURCES, bOnePlaced, null);

    popup.getSubMenu(MyPopup.CAT_UNLOCK).setEnabled(bWrite && bOnePlaced);
    popup.add(MyPopup.CAT_UNLOCK, MyPopup.ITEM_UNLOCK_RESOURCES, bOnePlaced, null);
    popup.add(MyPopup.CAT_UNLOCK, MyPopup.ITEM_UNLOCK_POSITION, bOnePlaced, null);

    // State from isAllUnactiveKeepResource: 0 hides the reactivate item, -1 hides the deactivate
    // item, and any other value, or a remote failure, shows both.
    if (ConfigManager.getInstance().hasModule(Modules.SOFT_KEEP_RESOURCES)) {
      popup.addSeparator();
      boolean bUnActive = true;
      boolean bReActive = true;
      try {
        final int state = getSelection().getList().isAllUnactiveKeepResource();
        switch (state) {
          case 0:
            {
              bReActive = false;
              break;
            }
          case -1:
            {
              bUnActive = false;
              break;
            }
        }
      } catch (RemoteException ex) {
        handleException(ex);
      }
      if (bUnActive) {
        popup.add(
            MyPopup.ITEM_UNACTIVE_KEEP_RESOURCES,
            bOnePlaced,
            null);
      }
      if (bReActive) {
        popup.add(
            MyPopup.ITEM_REACTIVE_KEEP_RESOURCES,
            bOnePlaced,
            null);
      }
    }

    popup.addSeparator();
    popup.add(MyPopup.ITEM_SHOW_RESOURCE, true, null);
    popup.add(MyPopup.ITEM_SHOW_EVENT, bOnePlaced, null);
    popup.add(MyPopup.ITEM_SHOW_URL, true, null);
    try {
      isEngine =
          (ConfigManager.getInstance().hasModule(Modules.ENGINE)
              && getProject().hasAccess(getId(), Permission.PROJECTS_START_OPTIMIZATION));
    } catch (RemoteException ex) {
      handleException(ex);
    }
    if (isEngine) {
      try {
        popup.addPartialEngineMenu(getSelection());
      } catch (RemoteException ex) {
        LOG.error(ex);
      }
    }
    popup.add(MyPopup.ITEM_PLACE_EVENT, true, null);

    popup.addSeparator();
    try {
      final ListEtEventInfo etevents = getSelection();
      boolean enabled = true;
      // Notes can only be shown for a single event, so the item is disabled when more than one is
      // selected.
      if (etevents.size() > 1) {
        enabled = false;
      }
      popup.add(MyPopup.ITEM_SHOW_NOTES, enabled, null);
    } catch (RemoteException ex) {
      LOG.error(ex);
    }
    // Mail and calendar export items appear only when the connection reports an SMTP server;
    // export is enabled only when the current user has a non-blank email address.
    isNotify = getClient().getConnectionInfo().hasSmtpServer();
    if (isNotify) {
      if (ConfigManager.getInstance().hasModule(Modules.NOTIFY)) {
        try {
          final ListEtEventInfo etevents = getSelection();
          popup.add(MyPopup.ITEM_SEND_EVENT_MAIL, etevents.getList().canSendMail(), null);
        } catch (RemoteException ex) {
          LOG.error(ex);
        }
      }
      if (ConfigManager.getInstance().hasModule(Modules.VCALENDAR)) {
        boolean showExport = false;
        try {
          final InfoUser infoUser = ClientUsersManager.getInstance().getUserInfo(getId().getUserId());
          showExport = null != infoUser.getEmail() && 0 != infoUser.getEmail().trim().length();
        } catch (RemoteException ex) {
          LOG.error(ex);
        }
        popup.add(MyPopup.ITEM_EVENT_EXPORT_CALENDAR, showExport, null);
      }
    }
    popup.add(MyPopup.ITEM_UNSCHEDULE_COURSES_EVENTS, bWrite && bOnePlaced, null);
    if (ConfigManager.getInstance().hasModule(Modules.SESSIONS)) {
      popup.addSeparator();
      JMenu menu;
      menu = popup.getSubMenu(MyPopup.CAT_SESSIONS);
      menu.setActionCommand("MENU_SESSION");
      menu.addMenuListener(this);
      popup.add(MyPopup.CAT_SESSIONS, MyPopup.ITEM_SESSION_ADD, bWrite, null);
      popup.add(MyPopup.CAT_SESSIONS, MyPopup.ITEM_SESSION_MODIFY, bWrite, null);
      popup.add(MyPopup.CAT_SESSIONS, MyPopup.ITEM_SESSION_DELETE, bWrite, null);

      // The extraction submenus are attached only when the user can write and the selection allows
      // creating activities.
      if (bWrite && bSession) {
        menu = popup.getSubMenu(MyPopup.CAT_SESSIONS);
        final JMenu menuRep = new JMenu(get("LabelRepetitionsExtract"));
        final JMenuItem miRepetitionExtractOnly = new MyMenuItem(
            null,
            null,
            null,
            null,
            null,
            null,
            get("LabelRepetitionsExtractOnly"));
        final JMenuItem miRepetitionExtractAndSort = new MyMenuItem(
            null,
            null,
            null,
            null,
            null,
            null,
            get("LabelRepetitionsExtractAndSort"));
        // Each extraction submenu item gets its own command and this panel as listener, so the
        // choice comes back through actionPerformed.
        miRepetitionExtractOnly.setActionCommand("ACTION_SESSION_EXTRACT_ONLY");

        miRepetitionExtractAndSort.setActionCommand("ACTION_SESSION_EXTRACT_AND_SORT");

        miRepetitionExtractOnly.addActionListener(this);
        miRepetitionExtractAndSort.addActionListener(this);

        menuRep.add(miRepetitionExtractOnly);
        menuRep.add(miRepetitionExtractAndSort);
        menu.setActionCommand("MENU_SESSION");
        menu.addMenuListener(this);
        menu.add(menuRep);
      }

      menu = popup.getSubMenu(MyPopup.CAT_REPETITIONS);
      menu.setActionCommand("MENU_REPETITION");
      menu.addMenuListener(this);
      popup.add(MyPopup.CAT_REPETITIONS, MyPopup.ITEM_REPETITION_ADD, bWrite, null);
      popup.add(MyPopup.CAT_REPETITIONS, MyPopup.ITEM_REPETITION_DELETE, bWrite, null);

      if (bWrite && bSession) {
        menu = popup.getSubMenu(MyPopup.CAT_REPETITIONS);
        final JMenu menuRep = new JMenu(get("LabelRepetitionsExtract"));
        final JMenuItem miRepetitionExtractOnly = new MyMenuItem(
            null,
            null,
            null,
            null,
            null,
            null,
            get("LabelRepetitionsExtractOnly"));
        final JMenuItem miRepetitionExtractAndSort = new MyMenuItem(
            null,
            null,
            null,
            null,
            null,
            null,
            get("LabelRepetitionsExtractAndSort"));
        miRepetitionExtractOnly.setActionCommand("ACTION_REPETITION_EXTRACT_ONLY");

        miRepetitionExtractAndSort.setActionCommand("ACTION_REPETITION_EXTRACT_AND_SORT");

        miRepetitionExtractOnly.addActionListener(this);
        miRepetitionExtractAndSort.addActionListener(this);

        menuRep.add(miRepetitionExtractOnly);
        menuRep.add(miRepetitionExtractAndSort);
        menu.setActionCommand("MENU_REPETITION");
        menu.addMenuListener(this);
        menu.add(menuRep);
      }

      menu = popup.getSubMenu(MyPopup.CAT_EVENTS);
      menu.setActionCommand("MENU_EVENT");
      menu.addMenuListener(this);
      popup.add(MyPopup.CAT_EVENTS, MyPopup.ITEM_EVENT_ADD, bWrite, null);
      popup.add(MyPopup.CAT_EVENTS, MyPopup.ITEM_EVENT_COPY, bWrite, null);
      popup.add(MyPopup.CAT_EVENTS, MyPopup.ITEM_EVENT_MODIFY, bWrite, null);
      popup.add(MyPopup.CAT_EVENTS, MyPopup.ITEM_EVENT_DELETE, bWrite, null);

      if (bWrite && bSession) {
        menu = popup.getSubMenu(MyPopup.CAT_EVENTS);
        final JMenu menuRep = new JMenu(get("LabelEventsExtract"));
        final JMenuItem miEventExtractOnly =
            new MyMenuItem(
                null, null, null, null, null, null, get("LabelEventsExtractOnly"));
        final JMenuItem miEventExtractAndSort =
            new MyMenuItem(
                null,
                null,
                null,
                null,
                null,
                null,
                get("LabelEventsExtractAndSort"));
        miEventExtractOnly.setActionCommand("ACTION_EVENT_EXTRACT_ONLY");

        miEventExtractAndSort.setActionCommand("ACTION_EVENT_EXTRACT_AND_SORT");

        miEventExtractOnly.addActionListener(this);
        miEventExtractAndSort.addActionListener(this);

        menuRep.add(miEventExtractOnly);
        menuRep.add(miEventExtractAndSort);
        // Overrides the MENU_EVENT command set above; menuSelected does not treat MENU_EXTRACTION
        // as a related-rows menu, so opening it restores the saved selection instead.
        menu.setActionCommand("MENU_EXTRACTION");
        menu.addMenuListener(this);
        menu.add(menuRep);
      }

      menu = popup.getSubMenu(MyPopup.CAT_COURSES);
      menu.setActionCommand("MENU_COURSE");
      menu.addMenuListener(this);
      popup.add(MyPopup.CAT_COURSES, MyPopup.ITEM_SHOW_COURSES_SELECTED, bWide, null);
    }
    return popup;
  }

  /**
   * Collects the distinct event oids in their first-seen order and fetches them through the proxy;
   * for example, oids 5, 7, 5 become the request [5, 7]. A null array leads to a request with no
   * oids.
   */
  public static ListEtEventInfo getEtEventsFromEventInfo(final InfoEvent[] events)
      throws RemoteException {
    final IntArray intArray = new IntArray();
    if (null != events) {
      for (int i = 0; i < events.length; i++) {
        int oid = events[i].getOid();
        if (!intArray.contains(oid)) {
          intArray.add(oid);
        }
      }
    }
    return getProxy().getEtEvents(intArray.getValues());
  }

  /**
   * Returns null when no row is selected, but an empty array when rows are selected and all are
   * filtered out as unplaced. Every row of the model is visited, so the result follows the model
   * row order, not the click order.
   */
  public InfoEvent[] getSelectedEvents(final boolean includeUnplaced) {
    final ListSelectionModel selectionModel = getTable().getSelectionModel();
    if (selectionModel.isSelectionEmpty()) {
      return null;
    }
    List<InfoEvent> selected = new ArrayList<InfoEvent>();
    ModelCoursePlaced model = getModel();
    for (int i = 0; i < model.getRowCount(); i++) {
      InfoEvent event = model.getEventInfoAt(i);
      if (selectionModel.isSelectedIndex(i)) {
        if (includeUnplaced || event.isPlaced()) {
          selected.add(event);
        }
      }
    }
    InfoEvent[] selects = new InfoEvent[selected.size()];
    selected.toArray(selects);
    return selects;
  }

  /**
   * Maps each selected table row to its event oid and fetches those events in one proxy call; with
   * nothing selected the call receives an empty array.
   */
  public ListEtEventInfo getSelection() throws RemoteException {
    final int[] selectedRows = getTable().getSelectedRows();
    final int[] ids = new int[selectedRows.length];
    for (int i = 0; i < selectedRows.length; i++) {
      ids[i] = getModel().getEventInfoAt(selectedRows[i]).getOid();
    }
    return getProxy().getEtEvents(ids);
  }

  /**
   * Creates the table on first use and links the model back to it. Saved column widths for this
   * view are applied when present. The columns button sits in the upper-right corner of the scroll
   * pane, which is only painted next to a vertical scrollbar, hence the policy below.
   */
  public MyTable getTable() {
    if (null == _tTable) {
      final ModelCoursePlaced model = new ModelCoursePlaced();
      _tTable = new MyTable(model);
      model.setList(_tTable);
      _tTable.enableColumnSorter();
      _tTable.enableDoubleClick(this);
      FieldWidth[] fields = new FieldsManager().getFieldWidths(ClientProperty.COLUMNS_COURSES_PLACED);
      if (null != fields) {
        model.showColumns(fields);
      }
      _tTable.getScroll().setCorner(JScrollPane.UPPER_RIGHT_CORNER, getButtonExpert());
      // force the vertical scrollbar to always be displayed
      _tTable.getScroll().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    }
    return _tTable;
  }

  /**
   * Builds the layout; a failure while building is handled, and the columns button listener is
   * still connected afterwards.
   */
  private void initialize() {
    try {
      LOG.debug("Loading the course placed panel...");
      setLayout(new BorderLayout(10, 10));
      setBorder(GuiUtil.getNewBorder());
      _iState = 0;
      add(getPanelList(), BorderLayout.CENTER);
      LOG.debug("Completed.");
    } catch (Exception ex) {
      handleException(ex);
    }
    makeConnections();
  }

  /**
   * Unlike the add methods, this does not check for macro courses first and refreshes the controls
   * whatever the manager returns.
   */
  protected void modifySessions() throws RemoteException, NoAccesException {
    getCoursePlacedManager()
        .modifySessions(getSelectedCourses(), (ListEtEvent) getSelection().getListLockable());
    updateGuiControls();
  }

  /**
   * Shows counts rather than hours: the total is placed plus trash, so 12 placed and 3 in trash
   * show 15 and 12.
   */
  public void updatePlacedAndTrash(final int placed, final int trash) {
    if (_iState != EVENTS) {
      getLabelPlaced().setText(get("EventsPlaced"));
      getLabelTotal().setText(get("EventsTotal"));
    }
    _ZAllHours.setText(String.valueOf(placed + trash));
    _ZPlacedHours.setText(String.valueOf(placed));
  }

  /**
   * Takes already formatted duration strings, as produced by Util.getDuration in select, and
   * writes them unchanged.
   */
  public void updatePlacedAndTrashHours(final String placed, final String total) {
    if (_iState != HOURS) {
      getLabelPlaced().setText(get("LabelHoursPlaced"));
      getLabelTotal().setText(get("LabelHoursTotal"));
    }
    _ZAllHours.setText(total);
    _ZPlacedHours.setText(placed);
  }

  /**
   * Builds one course oid per selected event, unplaced ones included and duplicates kept, loads
   * those courses and passes them to the manager. With no row selected it returns silently; a
   * false result from the manager is reported as an invalid duration granularity.
   */
  protected void addEvents() throws RemoteException, NoAccesException, NumberFormatException {
    if (verifyMacro(true)) return;
    if (null == getSelectedEvents(true)) return;
    int[] coursesOids = new int[getSelectedEvents(true).length];
    for (int i = 0; i < getSelectedEvents(true).length; i++) {
      coursesOids[i] = getSelectedEvents(true)[i].getCourseOid();
    }
    final ListCourseInfo list = RMICache.getInstance().getProxy().getCourses(coursesOids);
    if (getCoursePlacedManager().addEvents(list, (ListEtEvent) getSelection().getListLockable())) {
      updateGuiControls();
    } else {
      showError(get("MsgInvalidDurationGranularity"), get("MsgInvalidDurationGranularityTitle"));
    }
  }

  /**
   * Copies the selected events through their lockable list and then refreshes the parent's
   * controls.
   */
  public void copyEvents() throws RemoteException, NoAccesException {
    ((ListEtEvent) getSelection().getListLockable()).copy();
    updateGuiControls();
  }

  /**
   * Ignores double clicks that do not come from a table; otherwise opens the event window on the
   * current selection with a wait cursor.
   */
  @Override
  public void doubleClick(final JComponent panel) {
    if (!(panel instanceof JTable)) {
      return;
    }

    try {
      showWaitCursor();
      showWindow("PANEL_ET", getSelection());
    } catch (Exception ex) {
      handleException(ex);
    } finally {
      showDefaultCursor();
    }
  }

  /**
   * Opens the notes dialog for the selection; a cancel button is offered only when the notes are
   * editable. After an OK on editable notes, the activity note is written to the first course of
   * the selection and the event note is written for the session and repetition held by the dialog,
   * both in one transaction that is cancelled on any error.
   */
  protected void showCourseNotes() throws RemoteException {
    final ListEtEventInfo selection = getSelection();
    if (null == selection || selection.isEmpty()) {
      return;
    }
    final PanelNotes notes = new PanelNotes(getId(), selection);
    final String title = get("LabelNotesOnActivity") + " " + notes.getName();
    String cancel = null;
    if (notes.isEditable) {
      cancel = get("MsgCancel");
    }
    if (notes.showDialog(this, false, true, title, get("MsgOk"), cancel)) {
      if (notes.isEditable) {
        final String notesActivity = notes.getTextActivity().getText();
        final String notesEvent = notes.getTextEvent().getText();
        TransactionManager.getInstance().beginTransaction();
        try {
          final Course course = selection.getList().getListCourses().getList().getFirst();
          course.setOtherField(getId(), Field.INFO_ACTIVITY, notesActivity);
          course.updateEventNote(getId(), notes.sessionId, notes.repetitionId, notesEvent);
          TransactionManager.getInstance().endTransaction();
        } catch (Throwable ex) {
          TransactionManager.getInstance().cancelTransaction();
          handleException(ex);
        }
      }
    }
  }

  /**
   * Sends mail for the selected events, unplaced ones included, only when at least one row is
   * selected and the mail panel is confirmed, using the client's default time zone and locale.
   */
  protected void notifyByEmail() throws RemoteException {
    final PanelMail panel = new PanelMail();
    InfoEvent[] events = getSelectedEvents(true);
    if (null != events) {
      int size = events.length;
      if (0 != size) {
        if (panel.showPanel()) {
          int[] ids = new int[size];
          for (int i = 0; i < size; i++) {
            ids[i] = events[i].getOid();
          }
          final ListEtEventInfo etevents = getProxy().getEtEvents(ids);
          etevents
              .getList()
              .sendMail(
                  TimeZone.getDefault(),
                  Locale.getDefault(),
                  panel.getComment(),
                  panel.getCheckSenderState());
        }
      }
    }
  }

  /**
   * Sends the selected events as vCalendar data with the client's default time zone and locale;
   * nothing happens on an empty selection.
   */
  protected void exportSelectedEventsToVCalendar() throws RemoteException {
    final ListEtEventInfo selection = getSelection();
    if (null == selection || selection.isEmpty()) {
      return;
    }
    selection.getList().sendVCalendar(TimeZone.getDefault(), Locale.getDefault());
  }

  /**
   * Level codes match extractAndSort (0 events, 1 sessions, 2 repetitions); the two flags passed
   * differ between the event level and the other two.
   */
  protected void removeEvents() throws NoAccesException, RemoteException {
    ((ListEtEvent) getSelection().getListLockable()).remove(0, false, true);
    updateList(getSelectedCourses());
  }

  protected void removeSessions() throws NoAccesException, RemoteException {
    ((ListEtEvent) getSelection().getListLockable()).remove(1, false, false);
    updateList(getSelectedCourses());
  }

  protected void removeRepetitions() throws NoAccesException, RemoteException {
    ((ListEtEvent) getSelection().getListLockable()).remove(2, false, false);
    updateList(getSelectedCourses());
  }

  /**
   * The type is passed as its decimal string, for example 3 becomes "3".
   */
  protected void addEvent(final int type) throws NoAccesException, RemoteException {
    ((ListEtEvent) getSelection().getListLockable()).add(type + "", 0, true);
    updateList(getSelectedCourses());
  }

  protected void addSession(final int type) throws NoAccesException, RemoteException {
    ((ListEtEvent) getSelection().getListLockable()).add(type + "", 1, false);
    updateList(getSelectedCourses());
  }

  protected void addRepetitions(final int type) throws NoAccesException, RemoteException {
    ((ListEtEvent) getSelection().getListLockable()).add(type);
    updateList(getSelectedCourses());
  }

  /**
   * Delegates to the parent, which owns the full refresh of the courses view.
   */
  @Override
  public void fullUpdate() {
    _panelCourses.fullUpdate();
  }

  /**
   * Created once; its command goes back through actionPerformed to open the column editor, via the
   * listener added in makeConnections.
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

  private CoursePlacedManager getCoursePlacedManager() {
    if (null == _coursePlacedManager) {
      _coursePlacedManager = new CoursePlacedManager(this);
    }
    return _coursePlacedManager;
  }

  /**
   * Returns the unselected rows that are placed, or every unselected row when the flag is true.
   * Never null; empty when every row is selected.
   */
  public InfoEvent[] getEventsNotSelected(final boolean allEventNoPlaced) {
    final ListSelectionModel selectionModel = getTable().getSelectionModel();
    List<InfoEvent> noSelects = new ArrayList<InfoEvent>();
    ModelCoursePlaced model = getModel();
    for (int i = 0; i < model.getRowCount(); i++) {
      if (!selectionModel.isSelectedIndex(i)) {
        if (model.isEventPlaced(i) || allEventNoPlaced) {
          noSelects.add(model.getEventInfoAt(i));
        }
      }
    }
    InfoEvent[] events = new InfoEvent[noSelects.size()];
    noSelects.toArray(events);
    return events;
  }

  private ModelCoursePlaced getModel() {
    return (ModelCoursePlaced) getTable().getModel();
  }

  private ListSelectionModel getSavedSelection() {
    return _model;
  }

  public ListCourseInfo getSelectedCourses() {
    return _selectedEntities;
  }

  /**
   * The first flag chooses position (true) or resources (false), and the second chooses lock or
   * unlock. Conflicts from the lock call are shown after the commit; on failure the transaction is
   * cancelled and the group stays null.
   */
  private void lockSelection(final boolean isLockPlacement, final boolean lock) throws RemoteException {
    InfoConflictGroup group = null;
    final ListEtEventInfo selection = getSelection();
    TransactionManager.getInstance().beginTransaction(selection.getList());
    try {
      group = selection.getList().lock(isLockPlacement, lock);
      TransactionManager.getInstance().endTransaction();
    } catch (Throwable ex) {
      TransactionManager.getInstance().cancelTransaction();
      handleException(ex);
    }
    showConflicts(group, false);
  }

  /**
   * True deactivates and false reactivates the keep-resources lock for the selected events, inside
   * a transaction cancelled on any failure.
   */
  private void unactiveKeepResources(final boolean lock) throws RemoteException {
    final ListEtEventInfo selection = getSelection();
    TransactionManager.getInstance().beginTransaction(selection.getList());
    try {
      selection.getList().setUnactiveKeepResourcesLock(lock);
      TransactionManager.getInstance().endTransaction();
    } catch (Throwable ex) {
      TransactionManager.getInstance().cancelTransaction();
      doError(ex);
    }
  }

  private void makeConnections() {
    getButtonExpert().addActionListener(this);
  }

  @Override
  public void menuCanceled(final MenuEvent e) {
    return;
  }

  /**
   * Puts back the selection model saved by popupActivated, so the temporary highlighting from
   * menuSelected disappears when the submenu closes.
   */
  @Override
  public void menuDeselected(final MenuEvent e) {
    if (ClientProperties.getInstance().getBoolean(ClientProperty.SHOW_COURSEPLACED_EXTENDED)) {
      // restore saved selection
      getTable().setSelectionModel(getSavedSelection());
      getTable().refresh();
    }
  }

  /**
   * Installs a fresh empty selection model. For session, repetition and course submenus it selects
   * every row related to the saved selection; for any other menu it puts the saved model back.
   */
  @Override
  public void menuSelected(final MenuEvent e) {
    if (ClientProperties.getInstance().getBoolean(ClientProperty.SHOW_COURSEPLACED_EXTENDED)) {

      final ListSelectionModel allSelections = new DefaultListSelectionModel();
      getTable().setSelectionModel(allSelections);

      final Object menuSelected = e.getSource();

      if (menuSelected instanceof JMenuItem) {
        final String menuCommand = ((JMenuItem) menuSelected).getActionCommand();

        if (menuCommand == MENU_SESSION
            || menuCommand == MENU_REPETITION
            || menuCommand == MENU_COURSE) {
          select(getTable().getSelectionModel(), menuCommand);
        } else {
          getTable().setSelectionModel(getSavedSelection());
        }
      }

      getTable().refresh();
    }
  }

  /**
   * Refreshes the parent's controls only when the manager reports that events were modified.
   */
  private void modifyEvents() throws NoAccesException, RemoteException {
    if (getCoursePlacedManager()
        .modifyEvents(getSelectedCourses(), (ListEtEvent) getSelection().getListLockable())) {
      updateGuiControls();
    }
  }

  /**
   * Saves the current selection model before building the popup, so submenu highlighting can later
   * be undone. A remote failure while reading the selection is ignored and leaves the event list
   * null. The popup is built from the "PopupPlacement" definition, not from getPopup.
   */
  @Override
  public void popupActivated(final JComponent panel, Point point) {
    if (!(panel instanceof JTable)) {
      return;
    }
    final JTable table = (JTable) panel;

    saveSelection(getTable().getSelectionModel());

    ListEtEventInfo event = null;
    try {
      event = getSelection();
    } catch (RemoteException ex) {
    }

    final PopupSelection popupSelection = new PopupSelection(getProject(), getId(), event);
    final MyPopup popup = new MyPopup(this);
    popup.parse("PopupPlacement", popupSelection);
    popup.show(table, point.x, point.y);
  }

  private void saveSelection(final ListSelectionModel selectionModel) {
    _model = selectionModel;
  }

  /**
   * Clears the given model and adds each qualifying row as a one-row interval, then installs the
   * model on the table. A null model leaves the table untouched.
   */
  public void select(ListSelectionModel allSelections, final String selectedMenu) {
    if (null != allSelections) {
      allSelections.clearSelection();
      ModelCoursePlaced model = getModel();
      for (int i = 0; i < model.getRowCount(); i++) {
        InfoEvent eventI = model.getEventInfoAt(i);
        if (testOkForEvent(getSavedSelection(), eventI, selectedMenu)) {
          allSelections.addSelectionInterval(i, i);
        }
      }
      /* Select All relatives event */
      getTable().setSelectionModel(allSelections);
    }
  }

  /**
   * Opens the column editor on the table model with the event fields, saving under the same
   * property that getTable reads widths from.
   */
  private void setExpertMode() throws RemoteException, SQLException {
    final ModelColumns modelCol = (ModelColumns) getTable().getModel();
    modelCol.setList(getTable());
    PanelColumns.setExpertMode(
        this, modelCol, new FieldsManager().getEventFields(), ClientProperty.COLUMNS_COURSES_PLACED);
    getTable().refresh();
  }

  /**
   * True when some row in the given selection belongs to the same course as the event and, for the
   * repetition or session menus, also has the same repetition or session number; the course menu
   * only needs the course. For example, if a selected row is course 10 session 2, every row of
   * course 10 session 2 qualifies for MENU_SESSION. Each call scans all rows, so select costs rows
   * times rows.
   */
  public boolean testOkForEvent(final ListSelectionModel selectedIndex, final InfoEvent event,
      final String selectedMenu) {
    if (null != selectedIndex) {
      if (selectedIndex.isSelectionEmpty()) {
        return false;
      }
      if (null != event) {
        ModelCoursePlaced model = getModel();
        for (int i = 0; i < model.getRowCount(); i++) {
          if (selectedIndex.isSelectedIndex(i)) {
            InfoEvent eventI = model.getEventInfoAt(i);
            if (eventI.getCourseOid() == event.getCourseOid()) {
              if (selectedMenu.equalsIgnoreCase(MENU_COURSE)) {
                return true;
              } else if (selectedMenu.equalsIgnoreCase(MENU_REPETITION)) {
                if (eventI.getRepetition() == event.getRepetition()) {
                  return true;
                }
              } else if (selectedMenu.equalsIgnoreCase(MENU_SESSION)) {
                if (eventI.getSession() == event.getSession()) {
                  return true;
                }
              }
            }
          }
        }
      }
      return false;
    }
    return false;
  }

  /**
   * Clears the selection before the model is reloaded, so old row indices do not mark rows of the
   * new course list. The counters are then filled with durations formatted from the model's placed
   * and total minutes.
   */
  @Override
  public void select(final ListCourseInfo courses, final List messageIds, final SelectionCourses selection)
      throws RemoteException {
    selectedCourses = selection;
    final ModelCoursePlaced model = getModel();
    getTable().getSelectionModel().clearSelection();
    model.refreshCache();
    model.update(courses);
    getTable().refresh();
    _selectedEntities = courses;
    updatePlacedAndTrashHours(
        Util.getDuration(getModel().getNbMinutesPlaced()),
        Util.getDuration(getModel().getNbMinutesTotal()));
  }

  /**
   * Remote failures from the parent refresh are only logged, so callers can use this after an
   * operation without handling them.
   */
  public void updateGuiControls() {
    try {
      _panelCourses.updateControls();
    } catch (RemoteException ex) {
      LOG.error(ex);
    }
  }

  @Override
  public void updateControls() {
    updateGuiControls();
  }

  public void updateList(final ListCourseInfo selectedCourses) {
    _panelCourses.updateList(selectedCourses);
  }

  public void updatePanelCourseControls() throws RemoteException {
    _panelCourses.updateControls();
  }

  /**
   * Returns the distinct course oids behind the selected rows, unplaced events included, in
   * first-seen order; with no selection it requests an empty list.
   */
  private ListCourseInfo getInternalSelectedCourses() throws RemoteException {
    InfoEvent[] eventsPlaced = getSelectedEvents(true);
    IntArray courses = new IntArray();
    for (int i = 0; null != eventsPlaced && i < eventsPlaced.length; i++) {
      InfoEvent event = eventsPlaced[i];
      if (!courses.contains(event.getCourseOid())) {
        courses.add(event.getCourseOid());
      }
    }
    return getProxy().getCourses(courses.getValues());
  }

  /**
   * Asks for confirmation only when the confirm-unschedule property is set. If every conflict
   * returned has type 253, their events are collected and, when the user accepts the conflict
   * dialog, those events and then the selection are unscheduled again; the group is cleared so it
   * is not shown a second time. Any other conflict type keeps the group, which is shown after the
   * commit.
   */
  private void unscheduleEvents(final ListEtEventInfo etevents) throws RemoteException {
    if (null == etevents || etevents.isEmpty()) {
      return;
    }
    if (!ClientProperties.getInstance()
        .getBoolean(ClientProperty.CONFIRM_UNSCHEDULE_ACTIVITY)
        || ask(3, get("MsgSureUnscheduleEvents"), get("TitleSureUnscheduleEvents"))) {
      InfoConflictGroup group = null;
      try {
        TransactionManager.getInstance().beginTransaction(etevents.getList());
        group = etevents.getList().unschedule();
        if (null != group && group.getInfoConflicts().length > 0) {
          boolean removeEvent = true;
          List<Integer> listEvtOid = new ArrayList<Integer>();
          final InfoConflict[] conflicts = group.getInfoConflicts();
          for (InfoConflict infoConflict : conflicts) {
            switch (infoConflict.getType()) {
              case 253:
                {
                  listEvtOid.add(infoConflict.getEvent().getOid());
                  break;
                }
              default:
                {
                  removeEvent = false;
                  break;
                }
            }
          }
          if (removeEvent) {
            if (showConflicts(group, true)) {
              int[] etOids = new int[listEvtOid.size()];
              for (int i = 0; i < etOids.length; i++) {
                etOids[i] = listEvtOid.get(i);
              }
              RMICache.getInstance().getProxy().getEtEvents(etOids).getList().unschedule();
              etevents.getList().unschedule();
            }
            group = null;
          }
        }
        TransactionManager.getInstance().endTransaction();
      } catch (LockedException ex) {
        if (TransactionManager.getInstance().isTransactionPending()) {
          TransactionManager.getInstance().cancelTransaction();
        }
        showWarning(get("MsgDeactivateLockedCourse"), get("LabelCancelEvent"));
      } catch (Exception ex) {
        LOG.debug(ex);
        if (TransactionManager.getInstance().isTransactionPending()) {
          TransactionManager.getInstance().cancelTransaction();
        }
        doError(ex);
      }
      showConflicts(group, false);
    }
  }

  /**
   * Only the first event of the selection is placed, even when several rows are selected.
   */
  private void placeEvent(final ListEtEventInfo etevents) throws RemoteException {
    if (null != etevents && !etevents.isEmpty()) {
      placeEvent(etevents.getList().getFirst());
    }
  }

  /**
   * The slot is remembered only when the placement dialog is confirmed, so a cancelled dialog
   * keeps the previous slot.
   */
  private void placeEvent(final EtEvent etevent) throws RemoteException {
    if (null != etevent) {
      final MoveResizeSession session =
          new MoveResizeSession(this, etevent, savedSelectedSlot);
      if (session.showPanel()) {
        savedSelectedSlot = session.getSelectedSlot();
        updateGuiControls();
      }
    }
  }

  /**
   * Warns when no course or no event is selected. Otherwise it collects the displayed column ids
   * and names, asks the project for those fields of the selected events, and opens the result in a
   * browser as HTML.
   */
  public void print() throws RemoteException, IOException {
    if (getSelectedCourses().isEmpty()
        || (getSelection().size() == 0)) {
      showWarning(
          get("MsgNoActivitySelectionPrint"), get("MsgTitleNoActivitySelectionPrint"));
    } else {
      final ModelColumns model = getModel();
      final Field[] types = model.getDisplayedTypes();
      int[] descriptorIDs = new int[types.length];
      for (int i = 0; i < types.length; i++) {
        descriptorIDs[i] = (types[i]).getId();
      }
      String[] names = new String[types.length];
      for (int i = 0; i < types.length; i++) {
        names[i] = model.getColumnName(i);
      }

      int[] eventIds = new int[0];
      if (getSelection().size() != 0) {
        int[] eventId = getSelection().getList().getOids();
        eventIds = new int[eventId.length];
        int k = 0;
        // Copies the oids in reverse, so [4, 9, 2] is requested as [2, 9, 4].
        for (int i = eventId.length - 1; i >= 0; i--) {
          eventIds[k] = eventId[i];
          k++;
        }
      }
      final Object[] info =
          (Object[]) RMICache.getInstance().getProject().getInfoEx(getId(), eventIds, descriptorIDs)
              .getObject();

      // An empty or missing result opens nothing and shows no message.
      if (null == info || 0 == info.length) {
        return;
      }
      new HtmlExport(info, names).openBrowser();
    }
  }

  /**
   * Shows the log panel for the selected events at 600 by 500 pixels; any failure, including
   * reading the selection, is handled here.
   */
  private void getPanelLogs() {
    final PanelLogs logs = new PanelLogs(this);
    try {
      logs.setPreferredSize(new Dimension(600, 500));
      logs.selectMulti(getSelection());
      new CustomDialog().showDialog(this, logs, false, true, get("TabLogs"), "Ok", null);
    } catch (Exception ex) {
      handleException(ex);
    }
  }

  /**
   * Delegates to the table, which stores its column layout under the given property.
   */
  @Override
  public void saveColumnsIfNecessary(final ClientProperty cp) throws RemoteException, SQLException {
    getTable().saveColumnsIfNecessary(cp);
  }

  @Override
  protected void activate(boolean active) {
  }

  @Override
  public Object getValue(final Field field) {
    throw new UnsupportedOperationException("Not yet supported");
  }

  @Override
  public void select(final Object selection) {
  }

  @Override
  public JComponent getField(Field field) {
    throw new UnsupportedOperationException("Not yet supported");
  }

  @Override
  public void select(Object selection, int direction) {
  }
}
