/*
 * Builds and drives the courses screen. On the left is a tree table of course folders and courses,
 * with a filter-entity button and create, group, copy and delete buttons; on the right is a tabbed
 * editor loaded from configuration. A change of row selection runs updateControls, which flushes
 * pending edits through updateDb, reloads selection details from the proxy in updateFields, then
 * sets button states and refreshes only the visible tab. Tabs report edits through updateField and
 * setModified, which open a transaction on the first edit and record the Field. updateDb later
 * turns the recorded fields into folder setter calls plus one batched course update, showing
 * conflicts before it ends or cancels the transaction.
 */
package com.zalmelin.panels;

import com.zalmelin.client.ClientProperties;
import com.zalmelin.client.Printable;
import com.zalmelin.client.Searchable;
import com.zalmelin.clientmanager.CategoriesManager;
import com.zalmelin.clientmanager.FieldsManager;
import com.zalmelin.clientmanager.FiltersManager;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.clientmanager.UrlManager;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.coursetree.ModelCourseTree;
import com.zalmelin.coursetree.NodeCourse;
import com.zalmelin.coursetree.NodeFolder;
import com.zalmelin.errors.ConflictException;
import com.zalmelin.fields.StringField;
import com.zalmelin.filters.DFilter;
import com.zalmelin.filters.FilterCourses;
import com.zalmelin.gui.CustomDialog;
import com.zalmelin.gui.popup.ApiActionLister;
import com.zalmelin.gui.popup.ApiActionManager;
import com.zalmelin.gui.popup.MyPopup;
import com.zalmelin.gui.popup.PartialMenuManager;
import com.zalmelin.gui.popup.PopupSelection;
import com.zalmelin.img.ImageUtil;
import com.zalmelin.javaengine.InfoConflict;
import com.zalmelin.javaengine.InfoConflictGroup;
import com.zalmelin.list.DoubleClickListener;
import com.zalmelin.list.DropListener;
import com.zalmelin.list.ModelColumns;
import com.zalmelin.log.Category;
import com.zalmelin.modules.Modules;
import com.zalmelin.panel.filters.HasFilter;
import com.zalmelin.panel.filters.PanelFiltersManager;
import com.zalmelin.print.HtmlExport;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.proxy.ListCourse;
import com.zalmelin.proxy.ListCourseInfo;
import com.zalmelin.proxy.ListEntityInfo;
import com.zalmelin.proxy.ListEtEventInfo;
import com.zalmelin.proxy.ListLinkInfo;
import com.zalmelin.proxy.ListLockableInfo;
import com.zalmelin.server.Permission;
import com.zalmelin.struct.Action;
import com.zalmelin.struct.Course;
import com.zalmelin.struct.CourseFolder;
import com.zalmelin.struct.Entity;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.FieldModification;
import com.zalmelin.struct.Lockable;
import com.zalmelin.struct.selection.SelectionCourses;
import com.zalmelin.thread.Semaphore;
import com.zalmelin.tree.ModelTree;
import com.zalmelin.tree.SimpleTreeRenderer;
import com.zalmelin.tree.TreeUtil;
import com.zalmelin.treetable.JTreeTable;
import com.zalmelin.triggers.TriggerAction;
import com.zalmelin.widgets.ButtonArrow;
import com.zalmelin.widgets.ButtonFixed;
import com.zalmelin.widgets.DynTab;
import com.zalmelin.widgets.DynTabHolder;
import com.zalmelin.widgets.GuiUtil;
import com.zalmelin.widgets.IntegerTextField;
import com.zalmelin.widgets.PhotoshopButton;
import com.zalmelin.widgets.TreeFocusManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdom.Element;

/**
 * Listens to its own buttons, tab pane, tree selection and tree expansion, and is also the holder
 * that the dynamic tab pane calls back to build each configured tab.
 */
public final class PanelCourses
        extends PanelCommon
        implements ChangeListener, DoubleClickListener, DropListener, PanelLinked, ItemListener, DynTabHolder, TreeSelectionListener,
                   HasFilter, TreeExpansionListener, ApiActionLister, Searchable, Printable, TreeFocusManager {
    private static final long serialVersionUID = 520;
    private static final Category LOG = Category.getInstance("com.zalmelin.panels.PanelCourses");
    /**
     * Name of the XML configuration that both the tab pane and getXmlTabFromId read. Its elements
     * carry an id attribute that must equal one of the TAB_ constant names below, because those
     * names are resolved by reflection.
     */
    private static final String TABS_CONFIGFILE = "ActivityTab";
    /**
     * Tab identifiers are distinct single-bit values from 0x01 to 0x80, and TAB_NONE (-1) means no
     * tab, which select() uses to skip switching tabs. Several methods read these public fields by
     * name with getClass().getField(id).getInt(...), so a constant's name must match the id in the
     * tab configuration.
     */
    public static final int TAB_NONE = -1;
    public static final int TAB_DATA = 0x01;
    public static final int TAB_PARTICIPANTS = 0x02;
    public static final int TAB_TF = 0x04;
    public static final int TAB_SECURITY = 0x08;
    public static final int TAB_PLACED = 0x10;
    public static final int TAB_MOREDATA = 0x20;
    public static final int TAB_LINKS = 0x40;
    public static final int TAB_LOGS = 0x80;
    /**
     * Keeps updateDb and updateFields from running at the same time. When p() returns false the
     * caller skips its work, and each successful p() is paired with v() in a finally block.
     */
    private final Semaphore semaphore = new Semaphore();
    /**
     * Fields edited since the last flush. setModified opens a transaction just before adding the
     * first entry, and updateDb and doError empty the set.
     */
    private final Set modifiedFields = new HashSet();
    /**
     * True while updateControls refreshes the screen, and from construction until the first
     * refresh ends. actionPerformed and itemStateChanged ignore events while it is set.
     */
    private boolean editMode = true;
    /**
     * Color picked in updateColor. It is kept here until updateDb sends it as the COLOR
     * modification.
     */
    private Color changedColor;
    /**
     * Course selection info from the last updateFields, returned by getSelection. It becomes an
     * empty ListCourseInfo when no course row is selected.
     */
    private ListCourseInfo selectedEntities;
    /**
     * Selected folders gathered by updateFields; updateDb casts each item to CourseFolder.
     */
    private List selectedSubjects;
    /**
     * Rights and details for the selected courses from the proxy. It is null when no course is
     * selected and is always set together with selectedEntities.
     */
    private SelectionCourses infoSelection;
    /**
     * Maps each Field to its editor component, filled by tabs through registerField; updateDb
     * reads each modified field's value from here.
     */
    private final Map allTextFields = new HashMap();
    /**
     * Entity chosen with the left filter button, where null means no entity filter ("All"). It is
     * separate from the selected rows.
     */
    private Entity selection;
    /**
     * Entity filter mode passed to FilterCourses. It is set to 3 when the mode button is built,
     * and afterwards takes the Integer value the button reports.
     */
    private int filterMode;
    private PhotoshopButton buttonFilterMode;
    private JButton buttonExpert;
    private JButton buttonCreate;
    private JButton buttonDelete;
    private JButton buttonCopy;
    private JButton buttonSelection;
    private JButton buttonGroup;
    /**
     * Permission flags read from the toolbar configuration. updateButtons combines each one with
     * the rights of the current selection.
     */
    private boolean enableCreate , enableGroup , enableDuplicate , enableDelete;
    private JTreeTable treeTable;
    private JTree tree;
    private JPanel _TabPanelRights;
    /**
     * The tab pane and the tab components below are created lazily by their getters, so code reads
     * them through the getter, not the field.
     */
    private DynTab _JTabPane;
    private PanelSecurity _ZPanelSecurity;
    /**
     * Course tab panels are built by reflection in createTabCoursesPanel and stay null if that
     * fails.
     */
    private TabCourses _cPaneData;
    private TabCourses _tabPanelDispos;
    private TabCourses _cPaneMoreData;
    private TabCourses _cPanePlaced;
    private TabCourses _tabPanelParticipeEdit;
    private TabCourses _cPaneLinks;
    private PanelLogs _tabPanelLogs;

    /**
     * Reverse of the TAB_ constants: returns the constant's own name, which is the id used in the
     * tab configuration. For example TAB_LINKS (0x40) gives "TAB_LINKS", while TAB_NONE or any
     * unknown value gives "TAB_NONE".
     */
    private static final String getXmlEltIdFromId(int id) {
        switch (id) {
            case TAB_DATA:
                return "TAB_DATA";
            case TAB_PARTICIPANTS:
                return "TAB_PARTICIPANTS";
            case TAB_TF:
                return "TAB_TF";
            case TAB_SECURITY:
                return "TAB_SECURITY";
            case TAB_PLACED:
                return "TAB_PLACED";
            case TAB_MOREDATA:
                return "TAB_MOREDATA";
            case TAB_LINKS:
                return "TAB_LINKS";
            case TAB_LOGS :
                return "TAB_LOGS";
            default:
                return "TAB_NONE";
        }
    }

    /**
     * Finds the configured tab element whose id matches the given constant, reading the tab
     * configuration again on each call. Returns null when no element matches, for example when
     * that tab is not configured.
     */
    private Element getXmlTabFromId(int id) {
        String eltId = getXmlEltIdFromId(id);

        Element[] tabs = ConfigManager.getInstance().readXmlFile(TABS_CONFIGFILE).getChildrenArray();

        for (int i = 0; i < tabs.length; i++) {
            // Check if the element id is known
            if (tabs[i].getString("id").equals(eltId)) {
                return tabs[i];
            }
        }

        return null;
    }

    /**
     * The whole layout and listener wiring is built here. Errors go to handleException instead of
     * being thrown to the caller.
     */
    public PanelCourses() {
        initialize();
    }

    /**
     * Dispatches toolbar, popup and security panel commands by their action command. Events are
     * dropped while editMode is set, and each command runs under the wait cursor, which the
     * finally block restores even when the command throws.
     */
    public void actionPerformed(ActionEvent ev) {
        if (editMode) {
            return;
        }

        try {
            showWaitCursor();

            String action = ev.getActionCommand();

            if ("ACTION_DELETE_COURSE" == action) {
                delete();
            } else if ("ACTION_COPY_COURSE" == action) {
                copy();
            } else if ("ACTION_SHOW_LINK" == action) {
                showLinkWindow();
            } else if ("ACTION_EDIT_COLOR" == action) {
                updateColor();
            } else if ("ACTION_CREATE_COURSE" == action) {
                create();
            } else if ("ACTION_SEARCH" == action) {
                search();
            } else if ("ACTION_EDIT_COLUMNS" == action) {
                setExpertMode();
            } else if ("ACTION_SHOW_RESOURCE" == action) {
                showParticipants();
            } else if ("ACTION_BROWSER" == action) {
                openExternalBrowser();
            } else if ("ACTION_SELECTION_COURSE_FILTER" == action) {
                chooseSelection();
            } else if ("ACTION_EDIT_RIGHTS" == action) {
                updateRights();
            } else if ("ACTION_EDIT_OWNER" == action) {
                updateOwner();
            } else if ("ACTION_UNSCHEDULE_COURSES_EVENTS" == action) {
                unschedule();
            } else if ("ACTION_SET_WEIGHT_INCREMENTAL" == action) {
                setWeightIncremental(0, true, false);
            } else if ("ACTION_COLLAPSE_COURSEFOLDERS" == action) {
                collapseExpand(true);
            } else if ("ACTION_EXPAND_COURSEFOLDERS" == action) {
                collapseExpand(false);
            } else if ("ACTION_CREATE_COURSE_GROUP" == action) {
                createFolder();
            } else if ("ACTION_DEACTIVATE_LINK" == action) {
                deactivateLinks();
            } else if ("ACTION_PRINT" == action) {
                print();
            } else if ("ACTION_ADD_TO_PARTIAL_CALCULATION" == action) {
                // The four partial-calculation commands differ only in the two booleans passed to
                // addToPartialEngine.
                new PartialMenuManager(this, getSelection()).addToPartialEngine(false, false);
            } else if ("ACTION_REPLACE_PARTIAL_CALCULATION" == action) {
                new PartialMenuManager(this, getSelection()).addToPartialEngine(true, false);
            } else if ("ACTION_ADD_TO_PARTIAL_CALCULATION_AND_LAUNCH" == action) {
                new PartialMenuManager(this, getSelection()).addToPartialEngine(false, true);
            } else if ("ACTION_REPLACE_PARTIAL_CALCULATION_AND_LAUNCH" == action) {
                new PartialMenuManager(this, getSelection()).addToPartialEngine(true, true);
            } else {
                // Any other command is run as a custom API action, after pending edits are flushed
                // so that the action works on stored values.
                updateDb();

                new ApiActionManager().executeCustomAction(this, action, ev.getSource(), "");
            }
        } catch (Throwable e) {
            handleException(e);
        } finally {
            showDefaultCursor();
        }
    }

    /**
     * With true, the panel has become active: it re-checks the filter entity, reloads the list
     * without deselecting, then refreshes controls. With false, pending edits are flushed before
     * the panel is left.
     */
    protected void activate(boolean yes) throws RemoteException {
        if (yes) {
            autoSelect();

            checkSelection();

            updateList(false, false);
            updateControls();
        } else {
            updateDb();
        }
    }

    /**
     * Sets the keyboard focus order of the left-hand buttons. It also loads the toolbar permission
     * flags, so they are set before any later updateButtons call.
     */
    private void buildTabChain() throws RemoteException {
        List v = new ArrayList();
        v.add(getButtonSelection());
        v.add(getButtonCreate());
        v.add(getButtonGroup());
        v.add(getButtonDelete());
        v.add(getButtonCopy());
        v.add(getButtonExpert());

        loadToolbarButtonConfiguration();

        setTabChain(v);
    }

    /**
     * Reads each action element of the toolbar configuration and stores whether its button may be
     * enabled. The enable attribute is either true/false or a comma-separated list of permission
     * names, and holding any one of them on the project is enough. For example "A, B" enables the
     * button if A or B is granted; unknown names are skipped, and actions other than the four
     * tested here are ignored.
     */
    private void loadToolbarButtonConfiguration() throws RemoteException {
        List buttons = ConfigManager.getInstance().readXmlFile(
                "ToolbarActivity").getChildren("action");

        for (Iterator iter = buttons.iterator(); iter.hasNext();) {
            Element element = (Element) iter.next();

            String action = element.getAttributeValue("command");

            String label = element.getAttributeValue("label");
            String tt = element.getAttributeValue("tooltip");

            // -- access enable case
            boolean enable = false;
            String enableMode = element.getAttributeValue("enable");
            if (enableMode.equals("true") || enableMode.equals("false")) {
                enable = Boolean.parseBoolean(enableMode);
            } else {
                // Tokens are trimmed, so spaces after the commas are allowed.
                StringTokenizer st = new StringTokenizer(enableMode, ",");
                while (st.hasMoreTokens()) {
                    Permission p = Permission.get(st.nextToken().trim());
                    if (null != p) {
                        if (getProject().hasAccess(getId(), p)) {
                            enable = true;
                            break;
                        }
                    }
                }
            }

            // --- Finds the corresponding button and sets parameters
            if (action.equals("ADD_LEAF")) {
                enableCreate = enable;
            } else if (action.equals("ADD_FOLDER")) {
                enableGroup = enable;
            } else if (action.equals("DUPLICATE")) {
                enableDuplicate = enable;
            } else if (action.equals("ACTION_DELETE_COURSE")) {
                enableDelete = enable;
            }
        }
    }

    /**
     * These getters return only the configuration flags; the real button state also depends on the
     * selection rights computed in updateButtons.
     */
    public boolean isButtonCreateEnabled() {
        return enableCreate;
    }

    public boolean isButtonGroupEnabled() {
        return enableGroup;
    }

    public boolean isButtonDuplicateEnabled() {
        return enableDuplicate;
    }

    public boolean isButtonDeleteEnabled() {
        return enableDelete;
    }

    /**
     * Checks that the user can still access the filter entity. If not, or if the access test
     * throws, the filter is cleared and the list is reloaded with deselection and a control
     * refresh. Otherwise the button label is updated with the entity's current name.
     */
    private void checkSelection() throws RemoteException {
        Entity s = getCurrentEntity();

        if (null != s) {
            boolean unselect = true;

            try {
                if (s.testAccess(getId(), Action.ACCESS)) {
                    String name = s.getName();
                    // A null or empty name is shown as a single space, so the button never shows
                    // an empty label.
                    if ((null == name) || (0 == name.length())) {
                        name = " ";
                    }

                    getButtonSelection().setText(name);
                    unselect = false;
                }
            } catch (Throwable e) {
            }

            if (unselect) {
                clearFilterSelection();

                updateList(true, true);
            }
        }
    }

    /**
     * Opens a dialog with a single-selection entity tree for choosing the filter entity. On OK,
     * the first selected entity becomes the filter; if nothing is selected but the standard root
     * is, the filter is cleared. Either way the list is then reloaded with deselection, and
     * cancelling changes nothing.
     */
    private void chooseSelection() throws RemoteException {
        JTree tree = TreeUtil.getNewTree(2);
        ModelTree model = new ModelTree(tree, getProject(), true, get("type.All"));
        model.setFilter(Action.USE);
        model.setShowNoAccessInRed(true);
        tree.setModel(model);

        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBorder(GuiUtil.getNewBorder());
        panel.add(new JScrollPane(tree), "Center");
        panel.setPreferredSize(new Dimension(350, 450));

        final CustomDialog dlg = new CustomDialog();
        // A double click on a selected node validates the dialog
        tree.addMouseListener(new MouseAdapter() {
            // A double left click with at least one node selected closes the dialog as if OK were
            // pressed.
            public void mouseClicked(MouseEvent e) {
                if ((e.getClickCount() >= 2) && SwingUtilities.isLeftMouseButton(e)) {
                    TreePath[] paths = tree.getSelectionPaths();
                    if ((null != paths) && (0 != paths.length)) {
                        dlg.setState(true);
                    }
                }
            }
        });

        if (dlg.showDialog(this, panel, false, true, get("window.FilterIntervenant"))) {
            List selection = model.getSelection();

            if (!selection.isEmpty()) {
                setSelection((Entity)selection.get(0));
                updateList(true, true);
            } else if (model.isStandardRootSelected()) {
                clearFilterSelection();

                updateList(true, true);
            }
        }
    }

    @Override
    public void clearSelection() {
        getList().clearSelection();
    }

    /**
     * Duplicates the selected courses with the flags chosen in the copy dialog, passing the
     * selected folders along. The transaction opens before the emptiness check, so an empty
     * selection just ends an empty transaction. On failure the transaction is cancelled and
     * update() resets the panel. On success the list is reloaded keeping selection, the copies are
     * selected, the name field is focused and the copy trigger fires.
     */
    private void copy() throws RemoteException {
        updateDb();

        // Edit parameters
        PanelCopyCourse panelPC = new PanelCopyCourse();
        if (!panelPC.showFixedDialog(this, get("window.CopyParticipant"))) {
            return;
        }

        int nbErrors = 0;
        List ids = null;
        TransactionManager.getInstance().beginTransaction(getSelection().getList());

        try {
            if (!getSelection().isEmpty()) {
                ids = getSelection().getList().copyCourses(selectedSubjects, panelPC.getCopyFlags());
            }

            TransactionManager.getInstance().endTransaction();
        } catch (Throwable e) {
            nbErrors++;

            // Error
            TransactionManager.getInstance().cancelTransaction();
            doError(e);
        }

        if (nbErrors > 0) {
            update();

            return;
        }

        updateList(false, false);

        if (null != ids) {
            getModel().select(ids);
        }

        // highlight the first field of the
        // general properties panel
        setFocus(getTabPanelData(null).getField(Field.NAME));

        TriggerAction.triggerAction(getProxy(), (byte) 1, true, getSelection().getListLockable());
    }

    public void create() throws RemoteException, IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException {
        updateDb();

        // Reflection turns the selected tab's id attribute into its TAB_ value; getField throws
        // NoSuchFieldException when the id matches no constant.
        boolean selectOnlyFirst = TAB_LINKS == getClass().getField(getTab().getSelectedTabElement().getString("id")).getInt(null);

        int nbErrors = 0;
        List list = new ArrayList();

        TransactionManager.getInstance().beginTransaction();

        try {
            List listNodes = getModel().getSelection();

            // Only folders and courses in the selection produce courses, and other node kinds are
            // skipped. Example: selecting folder F and course C that sits in folder G creates one
            // course in F and one in G, or only the one in F while the links tab is showing.
            if ((null == listNodes) || (0 == listNodes.size())) {
                list.add(createOneCourse(getProxy().getRoot()));
            } else {
                for (Iterator iter = listNodes.iterator(); iter.hasNext();) {
                    Object elt = iter.next();

                    if (elt instanceof CourseFolder) {
                        list.add(createOneCourse((CourseFolder)elt));
                        if (selectOnlyFirst) {
                            break;
                        }
                    } else if (elt instanceof Course) {
                        list.add(createOneCourse(((Course)elt).getCourseCourseFolder()));
                        if (selectOnlyFirst) {
                            break;
                        }
                    }
                }
            }

            TransactionManager.getInstance().endTransaction();
        } catch (Throwable e) {
            TransactionManager.getInstance().cancelTransaction();
            nbErrors++;

            // Error
            doError(e);
        }

        if (nbErrors > 0) {
            update();

            return;
        }

        // If global activity filters are active, the user is warned and those filters are cleared.
        // The list is then reloaded, with deselection unless the links tab limited creation to one
        // course.
        DFilter[][] dFilters = FiltersManager.getInstance().getSelectedDFilters(getFilterType());

        if (null != dFilters) {
            showWarning(get("MsgCourseFiltered"), null);
            clearGlobalActivitiesFilterSelection(dFilters);
        }
        updateList(!selectOnlyFirst, false);

        // When the model cannot select the created courses, a warning is shown instead of focusing
        // the name field and scrolling to the selection.
        if (!getModel().select(list, selectOnlyFirst)) {
            showWarning(get("MsgCourseNotShown"), null);
        } else {
            // highlight the first field of the
            // general properties panel
            setFocus(getTabPanelData(null).getField(Field.NAME));
            getList().showLastSelected();
        }
    }

    /**
     * Creates the course through the proxy when parent is null, or inside the given folder
     * otherwise. The current filter entity, if any, is then associated with the new course.
     */
    private Course createOneCourse(CourseFolder parent) throws Exception {
        Course form;

        if (null == parent) {
            form = getProxy().createActivity();
        } else {
            form = parent.createActivity(getId());
        }

        Entity selection = getCurrentEntity();

        if (null != selection) {
            form.associateEntity(getId(), -1, selection);
        }

        return form;
    }

    /**
     * Creates an unnamed sub-folder; a null parent means the proxy's root folder.
     */
    private CourseFolder createOneFolder(CourseFolder parent) throws Exception {
        if (null == parent) {
            return getProxy().getRoot().createChild(getId(), "");
        }

        return parent.createChild(getId(), "");
    }

    /**
     * Creates one folder under each selected folder or under each selected course's folder, or one
     * at the root when nothing is selected. Any entity filter and global activity filters are then
     * cleared with a warning before the list is reloaded. The new folders are selected and the
     * subject field of the data tab gets the focus.
     */
    private void createFolder() throws RemoteException {
        updateDb();

        int nbErrors = 0;
        List list = new ArrayList();

        TransactionManager.getInstance().beginTransaction();

        try {
            List listNodes = getModel().getSelection();

            if (listNodes.isEmpty()) {
                CourseFolder form = createOneFolder(null);
                if (null != form) {
                    list.add(form);
                }
            } else {
                // parent keeps its value across iterations, so an element that is neither a course
                // nor a folder reuses the previous parent, or the root (null) if it comes first.
                CourseFolder parent = null;

                for (Iterator iter = listNodes.iterator(); iter.hasNext();) {
                    Object elt = iter.next();

                    if (elt instanceof Course) {
                        parent = ((Course)elt).getCourseCourseFolder();
                    } else if (elt instanceof CourseFolder) {
                        parent = (CourseFolder)elt;
                    }

                    CourseFolder created = createOneFolder(parent);

                    if (null != created) {
                        list.add(created);
                    }
                }
            }

            TransactionManager.getInstance().endTransaction();
        } catch (Throwable e) {
            TransactionManager.getInstance().cancelTransaction();
            nbErrors++;

            // Error
            doError(e);
        }

        if (nbErrors > 0) {
            update();

            return;
        }

        DFilter[][] dFilters = FiltersManager.getInstance().getSelectedDFilters(getFilterType());

        // Unlike create(), this clears the entity filter as well as the global filters.
        if ((null != selection) || (null != dFilters)) {
            showWarning(get("MsgCourseFiltered"), null);
            clearFilterSelection();
            clearGlobalActivitiesFilterSelection(dFilters);
        }

        updateList(true, false);

        getModel().select(list);

        // highlight the first field of the
        // general properties panel
        setFocus(getTabPanelData(null).getField(Field.SUBJECT));
        getList().showLastSelected();
    }

    /**
     * Deactivates the links of the selected courses by setting ACTIVE to false. If that raises a
     * ConflictException, the conflicts are shown with an extra leading entry. When the user
     * accepts, a second transaction unschedules the linked courses and the events named by one
     * conflict type, then applies the same deactivation again.
     */
    public void deactivateLinks() throws RemoteException {
        // Updates the database
        updateDb();

        ListLinkInfo llis = null;

        // Nothing is changed when no course is selected.
        if ((null != getSelection()) && (0 != getSelection().size())) {
            llis = getSelection().getList().getLinks(0);
        } else {
            return;
        }

        FieldModification[] modif = { new FieldModification(Field.ACTIVE, false) };

        try {
            TransactionManager.getInstance().beginTransaction(llis.getList());
            llis.getList().updateLinks(modif);
            TransactionManager.getInstance().endTransaction();
        } catch (Throwable e) {
            TransactionManager.getInstance().cancelTransaction();

            if (e instanceof ConflictException) {
                InfoConflict specificConflict = new InfoConflict(216, null,
                                                                 null, null, null, null, null, null, null,
                                                                 null, null, null, -1, 0);
                InfoConflict[] conflicts = ((ConflictException) e).getConflicts().getInfoConflicts();

                if (showConflicts(new InfoConflictGroup(specificConflict, conflicts), true)) {
                    try {
                        TransactionManager.getInstance().beginTransaction(llis.getList());
                        llis.getList().getCourses().getList().unscheduleCourses();

                        // Collects the event oids of matching conflicts and unboxes them into an
                        // int array for the proxy's event lookup. Example: three conflicts of
                        // which two match give a two-element array.
                        List ids = new ArrayList();
                        for (int i = 0; i < conflicts.length; i++) {
                            InfoConflict conflict = conflicts[i];
                            if (conflict.getType() == 253) {
                                ids.add(conflict.getEvent().getOid());
                            }
                        }

                        int[] ints = new int[ids.size()];
                        for (int i = 0; i < ints.length; i++) {
                            ints[i] = ((Integer)ids.get(i)).intValue();
                        }

                        ListEtEventInfo etEventInfo = RMICache.getInstance().getProxy().getEtEvents(ints);
                        etEventInfo.getList().unschedule();
                        llis.getList().updateLinks(modif);
                        TransactionManager.getInstance().endTransaction();
                    } catch (Throwable e2) {
                        TransactionManager.getInstance().cancelTransaction();
                        doError(e2);
                    }
                }
            } else {
                doError(e);
            }
        }
    }

    /**
     * Deletes the selected courses and folders in one transaction, after a confirmation that a
     * client property can switch off. The delete button's enabled state serves as the permission
     * check, so a command arriving while it is disabled does nothing. After the commit the delete
     * trigger fires with the stored course ids, then the list is reloaded with deselection; on
     * failure update() resets the panel.
     */
    public void delete() throws RemoteException {
        updateDb();

        if (!getButtonDelete().isEnabled()) {
            return;
        }

        boolean answer = false;

        if (!ClientProperties.getInstance().getBoolean(ClientProperty.CONFIRM_DELETE_ACTIVITY)) {
            answer = true;
        } else {
            String[] options = { get("MsgYes"), get("MsgNo") };
            String title = get("MsgDeleting");
            // ask returns the index of the chosen option, so 0 is the first option, Yes.
            answer = (0 == ask(3, get("MsgDeleteCourses"), title, options)) ? true : false;
        }

        if (answer) {
            int nbErrors = 0;

            TransactionManager.getInstance().beginTransaction(getSelection().getList());

            try {
                long ids = -1;

                if ((null != getSelection()) && (0 != getSelection().size())) {
                    getSelection().getList().deleteCourses();
                    // ids stays -1 when no course was selected, which skips the trigger below.
                    ids = getSelection().getListLockable().storeIds();
                }

                // Deletes the folders

                getProxy().deleteCourseFolders(selectedSubjects);

                TransactionManager.getInstance().endTransaction();

                if (ids > -1) {
                    TriggerAction.triggerAction(getProxy(), (byte) 3, true, ids);
                }
            } catch (Throwable e) {
                TransactionManager.getInstance().cancelTransaction();
                nbErrors++;

                // Error
                doError(e);
            }

            if (nbErrors > 0) {
                update();
            } else {
                updateList(true, true);
            }
        }
    }

    /**
     * Pending field edits are dropped before the error is reported, so the next setModified starts
     * a new transaction.
     */
    public void doError(Exception e) {
        modifiedFields.clear();

        super.doError(e);
    }

    /**
     * A double click in the course tree table opens the links view for the selection; other
     * components are ignored.
     */
    public void doubleClick(JComponent window) {
        if (!(window instanceof JTable)) {
            return;
        }

        JTable w = (JTable)window;

        try {
            showWaitCursor();

            if (getList() == w) {
                showLinkWindow();
            }

            return;
        } catch (Exception e) {
            handleException(e);
        } finally {
            showDefaultCursor();
        }
    }

    /**
     * When the links tab is showing, it runs its own search. Otherwise a search configuration
     * panel of this panel's search type is shown.
     */
    private void search() throws IllegalArgumentException, SecurityException, RemoteException, IllegalAccessException, NoSuchFieldException, SQLException {
        updateDb();

        int selectedTab = getClass().getField(getTab().getSelectedTabElement().getString("id")).getInt(null);

        if (TAB_LINKS == selectedTab) {
            // relay search order to Links' pane
            ((PanelCoursesLinked)getTabPanelCoursesLinked()).search();
            return;
        }

        PanelConfigurations dlgS = new PanelConfigurations(getSearchType());
        dlgS.showPanel(this);
    }

    /**
     * Re-checks the filter entity and reloads the list with deselection; any failure is only
     * logged.
     */
    public void fullUpdate() {
        try {
            checkSelection();
            updateList(true, true);
        } catch (Exception e) {
            LOG.error(e);
        }
    }

    private JButton getButtonCopy() {
        if (null == buttonCopy) {
            buttonCopy = new ButtonFixed();
            buttonCopy.setActionCommand("ACTION_COPY_COURSE");
            setIcon(buttonCopy, "duplicate.gif");
            setTip(buttonCopy, "CopyCourse");
        }

        return buttonCopy;
    }

    private JButton getButtonCreate() {
        if (null == buttonCreate) {
            buttonCreate = new ButtonFixed();
            buttonCreate.setActionCommand("ACTION_CREATE_COURSE");
            setIcon(buttonCreate, "leaf.gif");
            setTip(buttonCreate, "CreateCourse");
        }

        return buttonCreate;
    }

    private JButton getButtonDelete() {
        if (null == buttonDelete) {
            buttonDelete = new ButtonFixed();
            buttonDelete.setActionCommand("ACTION_DELETE_COURSE");
            setIcon(buttonDelete, "delete.gif");
            setTip(buttonDelete, "DeleteCourse");
        }

        return buttonDelete;
    }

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
     * Four icons are keyed by the Integer values 2, 3, 6 and 7, and updateFilterMode copies the
     * button's selected value into filterMode when it is an Integer. The button starts disabled,
     * and setSelection enables it only while an entity filter is set.
     */
    private PhotoshopButton getButtonFilterMode() {
        if (null == buttonFilterMode) {
            buttonFilterMode = new PhotoshopButton();
            buttonFilterMode.setPreferredSize(new Dimension(48, 40));
            buttonFilterMode.setMaximumSize(new Dimension(48, 40));
            buttonFilterMode.setMinimumSize(new Dimension(48, 40));

            Integer m2 = new Integer(2);
            Integer m3 = new Integer(3);
            Integer m6 = new Integer(6);
            Integer m7 = new Integer(7);

            buttonFilterMode.addIcon(m3, ImageUtil.loadIcon("res/exploreDH.gif"));
            buttonFilterMode.addIcon(m2, ImageUtil.loadIcon("res/exploreD.gif"));
            buttonFilterMode.addIcon(m6, ImageUtil.loadIcon("res/exploreDB.gif"));
            buttonFilterMode.addIcon(m7, ImageUtil.loadIcon("res/exploreDBH.gif"));
            enable(buttonFilterMode, false);
            filterMode = 3;
            setTip(buttonFilterMode, "CourseFilter");
        }

        return buttonFilterMode;
    }

    /**
     * The height is fixed at 40 pixels with zero preferred width and unbounded maximum width, so
     * the box layout stretches it across the row. Its label shows the filter entity's name or the
     * All label.
     */
    private JButton getButtonSelection() {
        if (buttonSelection == null) {
            buttonSelection = new ButtonArrow();
            buttonSelection.setMaximumSize(new Dimension(0x7fffffff, 0x28));
            buttonSelection.setPreferredSize(new Dimension(0x00, 0x28));
            buttonSelection.setMinimumSize(new Dimension(0x00, 0x28));
            buttonSelection.setActionCommand("ACTION_SELECTION_COURSE_FILTER");
            buttonSelection.setText(get("type.All"));
            setTip(buttonSelection, "FilterCourses");
        }

        return buttonSelection;
    }

    /**
     * Returns the filter entity, not the selected rows; getSelection returns the rows.
     */
    public Entity getCurrentEntity() {
        return selection;
    }

    /**
     * The cast holds because getList installs a ModelCourseTree as the tree table's model.
     */
    ModelCourseTree getModel() {
        return (ModelCourseTree)getTree().getModel();
    }

    /**
     * The folder button is added only with the FOLDERS module; the other buttons are always
     * present, and the glue at the end keeps them on the left.
     */
    private Box getPanelButtons() {
        Box panelButtons = Box.createHorizontalBox();
        panelButtons.add(getButtonCreate());

        if (ConfigManager.getInstance().hasModule(Modules.FOLDERS)) {
            panelButtons.add(Box.createHorizontalStrut(2));
            panelButtons.add(getButtonGroup());
        }

        panelButtons.add(Box.createHorizontalStrut(2));
        panelButtons.add(getButtonCopy());
        panelButtons.add(Box.createHorizontalStrut(2));
        panelButtons.add(getButtonDelete());
        panelButtons.add(Box.createHorizontalGlue());
        panelButtons.add(Box.createHorizontalStrut(10));

        return panelButtons;
    }

    /**
     * The filter entity button comes first, followed by the filter mode button when the
     * FILTER_LEVELS module is present. The action buttons sit below, and the scrolled tree table
     * fills the rest.
     */
    private JPanel getPanelLeft() {
        Box panelButtons2 = Box.createHorizontalBox();
        panelButtons2.add(getButtonSelection());

        if (ConfigManager.getInstance().hasModule(Modules.FILTER_LEVELS)) {
            panelButtons2.add(Box.createHorizontalStrut(5));
            panelButtons2.add(getButtonFilterMode());
        }

        Box panelButtons = Box.createVerticalBox();
        panelButtons.add(panelButtons2);
        panelButtons.add(Box.createVerticalStrut(5));
        panelButtons.add(getPanelButtons());

        Component c = getList().getScroll();

        JPanel panel1 = new JPanel();
        panel1.setLayout(new BorderLayout(5, 5));
        panel1.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 5));
        panel1.add(panelButtons, BorderLayout.NORTH);
        panel1.add(c, BorderLayout.CENTER);

        return panel1;
    }

    /**
     * Created on first use and loaded from the tab configuration. The DynTab calls back
     * getTabForElement to build each configured tab.
     */
    public DynTab getTab() {
        if (null == _JTabPane) {
            _JTabPane = new DynTab(this);
            _JTabPane.setMinimumSize(new Dimension(540, 200));
            _JTabPane.setPreferredSize(new Dimension(540, 200));
            _JTabPane.setBorder(BorderFactory.createEmptyBorder(12, 5, 11, 11));

            _JTabPane.load(getId(), getProject(), TABS_CONFIGFILE);
        }

        return _JTabPane;
    }

    /**
     * Maps a configured tab element to its component through the TAB_ constant named by its id. An
     * id that fails reflection or matches no case returns null; reflection errors are logged.
     */
    public Component getTabForElement(Element tabElement) {
        try {
            int id = getClass().getField(tabElement.getString("id")).getInt(null);

            switch (id) {
                case TAB_DATA:
                    return (Component) getTabPanelData(tabElement);
                case TAB_PARTICIPANTS:
                    return (Component) getTabPanelParticipeEdit();
                case TAB_TF:
                    return (Component) getTabPanelDispos();
                case TAB_SECURITY:
                    return getTabPanelRights();
                case TAB_PLACED:
                    return (Component) getTabPanelPlacedCourses();
                case TAB_MOREDATA:
                    return (Component) getTabPanelMoreData(tabElement);
                case TAB_LINKS:
                    return (Component) getTabPanelCoursesLinked();
                case TAB_LOGS:
                    return getTabPanelLogs();
            }
        } catch (Throwable e) {
            LOG.error(e);
        }

        return null;
    }

    private PanelSecurity getPanelSecurity() {
        if (null == _ZPanelSecurity) {
            _ZPanelSecurity = new PanelSecurity("LabelProfileDescriptionActivity");
            _ZPanelSecurity.addActionListener(this);
        }

        return _ZPanelSecurity;
    }

    /**
     * The data and more-data panels take the tab element only on their first call; later calls
     * return the cached panel and ignore the argument, which is why other code passes null.
     */
    private TabCourses getTabPanelData(Element tabElement) {
        if (null == _cPaneData) {
            _cPaneData = createTabCoursesPanel("com.zalmelin.panels.PanelCourseData", tabElement);
        }

        return _cPaneData;
    }

    private TabCourses getTabPanelMoreData(Element tabElement) {
        if (null == _cPaneMoreData) {
            _cPaneMoreData = createTabCoursesPanel("com.zalmelin.panels.PanelCourseInfo", tabElement);
        }

        return _cPaneMoreData;
    }

    private TabCourses getTabPanelDispos() {
        if (null == _tabPanelDispos) {
            _tabPanelDispos = createTabCoursesPanel("com.zalmelin.panels.PanelTF");
        }

        return _tabPanelDispos;
    }

    private TabCourses getTabPanelParticipeEdit() {
        if (null == _tabPanelParticipeEdit) {
            _tabPanelParticipeEdit = createTabCoursesPanel("com.zalmelin.panels.PanelCourseParticipantsEdit");
        }

        return _tabPanelParticipeEdit;
    }

    private TabCourses getTabPanelPlacedCourses() {
        if (null == _cPanePlaced) {
            _cPanePlaced = createTabCoursesPanel("com.zalmelin.panels.PanelCoursePlaced");
        }

        return _cPanePlaced;
    }

    private TabCourses getTabPanelCoursesLinked() {
        if (null == _cPaneLinks) {
            _cPaneLinks = createTabCoursesPanel("com.zalmelin.panels.PanelCoursesLinked");
        }

        return _cPaneLinks;
    }

    private PanelLogs getTabPanelLogs() {
        if (null == _tabPanelLogs) {
            _tabPanelLogs = new PanelLogs(this);
        }

        return _tabPanelLogs;
    }

    /**
     * Builds a tab panel by class name through its public (PanelCourses, Element) constructor. Any
     * failure, such as a missing class or constructor or an exception in the constructor, is
     * logged and null is returned.
     */
    private TabCourses createTabCoursesPanel(String classname, Element tabElement) {
        try {
            Class[] classes = new Class[] { PanelCourses.class, Element.class } ;
            Object[] param = new Object[] { this, tabElement } ;

            Class tabClass = Class.forName(classname);
            return (TabCourses)tabClass.getConstructor(classes).newInstance(param);
        } catch (Throwable e) {
            LOG.error(e);
        }

        return null;
    }

    /**
     * Same as above, for panels whose constructor takes only the owning PanelCourses.
     */
    private TabCourses createTabCoursesPanel(String classname) {
        try {
            Class[] classes = new Class[] { PanelCourses.class } ;
            Object[] param = new Object[] { this } ;

            Class tabClass = Class.forName(classname);
            return (TabCourses)tabClass.getConstructor(classes).newInstance(param);
        } catch (Throwable e) {
            LOG.error(e);
        }

        return null;
    }

    private JPanel getTabPanelRights() {
        if (null == _TabPanelRights) {
            _TabPanelRights = new JPanel();
            _TabPanelRights.setLayout(new BorderLayout(10, 10));
            _TabPanelRights.add(getPanelSecurity(), "Center");
        }

        return _TabPanelRights;
    }

    private final JSplitPane getSplit() {
        return GuiUtil.getNewHorizontalSplit(getPanelLeft(), getTab(), "PanelCourses", -1, 0.7);
    }

    /**
     * Order matters: getSplit builds the list, tree and buttons before buildTabChain and
     * makeConnections use them. A failure stops the remaining steps and is handled without being
     * thrown.
     */
    private void initialize() {
        try {
            LOG.debug("Loading the courses panel...");

            setLayout(new BorderLayout());
            setPreferredSize(new Dimension(790, 550));
            setMinimumSize(new Dimension(790, 550));

            add(getSplit(), BorderLayout.CENTER);
            buildTabChain();
            makeConnections();
            LOG.debug("Completed");
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Only the filter mode button is wired to this listener. Its changes update the filter mode,
     * except during a control refresh.
     */
    public void itemStateChanged(ItemEvent ev) {
        if (editMode) {
            return;
        }

        try {
            showWaitCursor();

            Object window = ev.getSource();

            if (getButtonFilterMode() == window) {
                updateFilterMode();
            }
        } catch (Throwable e) {
            handleException(e);
        } finally {
            showDefaultCursor();
        }
    }

    /**
     * Registers this panel with the tree selection model, each button and the tab pane. It runs
     * once from initialize; Swing keeps duplicate listeners, so a second call would deliver each
     * event twice.
     */
    private void makeConnections() {
        getTree().getSelectionModel().addTreeSelectionListener(this);

        getButtonSelection().addActionListener(this);

        getButtonCreate().addActionListener(this);
        getButtonGroup().addActionListener(this);
        getButtonDelete().addActionListener(this);
        getButtonCopy().addActionListener(this);
        getButtonExpert().addActionListener(this);
        getButtonFilterMode().addItemListener(this);

        getTab().addChangeListener(this);
    }

    /**
     * Pending edits are flushed first, and controls are refreshed if anything was written, so the
     * URL manager receives the refreshed selection.
     */
    private void openExternalBrowser() throws IOException {
        if (updateDb()) {
            updateControls();
        }

        UrlManager.getInstance().openUrl(getSelection());
    }

    /**
     * Context menus are shown only for popups raised on the tree table.
     */
    public void popupActivated(JComponent window, Point point) {
        if (!(window instanceof JTable)) {
            return;
        }

        try {
            popupList(point);
            return;
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * No menu appears when neither courses nor folders are selected; otherwise the PopupActivity
     * menu is built from both selections.
     */
    private void popupList(Point point) {
        if ((0 == getSelection().size()) && selectedSubjects.isEmpty()) {
            return;
        }

        PopupSelection selectedObjects = new PopupSelection(getProject(), getId(), getSelection(), getSelectedSubjects());

        MyPopup popMenu = new MyPopup(this, this);
        popMenu.parse("PopupActivity", selectedObjects);
        popMenu.show(getList(), point.x, point.y);
    }

    /**
     * Only the "Updated" property triggers a control refresh.
     */
    public void propertyChange(PropertyChangeEvent e) {
        if (e.getPropertyName() == "Updated") {
            try {
                showWaitCursor();

                updateControls();
                return;
            } catch (Exception ex) {
                handleException(ex);
            } finally {
                showDefaultCursor();
            }
        }
    }

    /**
     * Navigates to a subject, first switching to the given tab unless it is TAB_NONE. Links and
     * events are resolved to their courses, and courses, folders, lists, arrays and ListCourseInfo
     * are then selected in the tree. When that selection fails, the entity filter is removed and
     * the selection retried once. Entities and entity lists set the filter entity instead. With
     * TAB_LINKS, the links tab also receives the subject exactly as passed in.
     */
    public void select(Object subject, int tab) throws RemoteException {
        if (TAB_NONE != tab) {
            getTab().setSelectedTab(getXmlTabFromId(tab));
        }

        // When global filters are active, updateList(null) reloads the list with deselection and a
        // control refresh before the selection is made.
        DFilter[][] dFilters = FiltersManager.getInstance().getSelectedDFilters(getClient().getId(), getProject(), getSearchType());

        // The links pane receives the object as it was given
        Object originalSubject = subject;

        // Links and events are resolved to their courses
        if (subject instanceof ListLinkInfo) {
            subject = ((ListLinkInfo)subject).getList().getCourses();
        } else if (subject instanceof ListEtEventInfo) {
            subject = ((ListEtEventInfo)subject).getList().getListCourses();
        }

        // Instance of Course ?
        if ((subject instanceof Course) || (subject instanceof CourseFolder)) {
            // Changes the list filter if necessary
            if (null != dFilters) {
                updateList(null);
            }

            List l = new ArrayList(1);
            l.add(subject);

            // When select reports failure, the entity filter is removed, the list reloaded and the
            // selection tried once more; the result of that retry is not checked.
            if (!getModel().select(l)) {
                // change the selection
                // on the left
                clearFilterSelection();

                updateList(true, true);
                getModel().select(l);
            }

            getList().showLastSelected();
        } else

            // Instance of list of Course ?
            if ((subject instanceof List) || (subject instanceof Course[])) {
                // Changes the list filter if necessary
                if (null != dFilters) {
                    updateList(null);
                }

                List l = null;

                if (subject instanceof List) {
                    l = (List)subject;
                } else if (subject instanceof Course[]) {
                    l = new ArrayList();
                    Course[] array = (Course[])subject;

                    for (int i = 0; i < array.length; i++) {
                        l.add(array[i]);
                    }
                }

                // setSelection(null) has the same effect here as clearFilterSelection: it clears
                // the filter, resets the label and disables the mode button.
                if (!getModel().select(l)) {
                    // change the selection
                    // on the left
                    setSelection(null);

                    updateList(true, true);
                    getModel().select(l);
                }

                getList().showLastSelected();
            } else

                // Instance of list of courses ?
                if (subject instanceof ListCourseInfo) {
                    // Changes the list filter if necessary
                    if (null != dFilters) {
                        updateList(null);
                    }

                    ListCourseInfo list = (ListCourseInfo)subject;

                    if (!getModel().select(list)) {
                        // change the selection
                        // on the left
                        setSelection(null);

                        updateList(true, true);
                        getModel().select(list);
                    }

                    getList().showLastSelected();
                } else

                    // Instance of list of entities ?
                    if (subject instanceof ListEntityInfo) {
                        getList().clearSelection();

                        ListEntityInfo listI = (ListEntityInfo)subject;
                        // The filter becomes the first entity common to the listed entities; if
                        // that is null, the filter is cleared.
                        setSelection(listI.getList().getFirstCommonEntity());
                    } else

                        // Instance of entity ?
                        if (null != subject) {
                            getList().clearSelection();

                            setSelection((Entity)subject);
                        }

        if (TAB_LINKS == tab) {
            getTabPanelCoursesLinked().select(originalSubject);
        }
    }

    /**
     * Opens the column chooser for the activity fields, using the COLUMNS_COURSES client property
     * key.
     */
    private void setExpertMode() throws RemoteException, SQLException {
        updateDb();

        FieldsManager fm = new FieldsManager();
        Field[] fields = fm.getActivityFields();

        PanelColumns.setExpertMode(this, getModel(), fields, ClientProperty.COLUMNS_COURSES);
    }

    /**
     * Records an edited field. The first edit after a flush opens a transaction on the selected
     * courses; if that fails or throws, the panel is reset and false tells the caller the edit was
     * not accepted. Later edits only add to the set, which ignores duplicates.
     */
    public boolean setModified(Field type) {
        // Updates the modified fields map
        // And if necessary starts a a new modification transaction
        if (modifiedFields.isEmpty()) {
            // that's the first change
            // start a new transaction
            try {
                if (!TransactionManager.getInstance().beginTransaction(getSelection().getList())) {
                    // Cannot perform the transaction
                    update();
                    return false;
                }
            } catch (Exception e) {
                // Cannot perform the transaction
                update();
                doError(e);
                return false;
            }
        }

        modifiedFields.add(type);
        return true;
    }

    /**
     * Clears the entity filter and resets the label and mode button. It does nothing when no
     * filter is set and never reloads the list itself.
     */
    private void clearFilterSelection() {
        if (null != selection) {
            selection = null;
            getButtonSelection().setText(get("type.All"));
            enable(getButtonFilterMode(), false);
        }
    }

    /**
     * A null filter array means no global filter is active. Otherwise the activities filter in the
     * filters manager window is cleared.
     */
    private void clearGlobalActivitiesFilterSelection(DFilter[][] dFilters) throws RemoteException {
        if (null != dFilters) {
            PanelFiltersManager fm = (PanelFiltersManager)getWindowManager().getWindow("PANEL_FILTERS_MANAGER").getContent();
            fm.clearActivitiesFilter();
        }
    }

    /**
     * Sets the filter entity, updates the button text and enables the mode button only while an
     * entity is set. Passing the current entity again changes nothing, and the list is not
     * reloaded here.
     */
    private void setSelection(Entity selectedEntity) throws RemoteException {
        if (selectedEntity != selection) {
            selection = selectedEntity;

            if (null != selection) {
                String n = selection.getName();

                if ((null == n) || (0 == n.length())) {
                    n = " ";
                }

                getButtonSelection().setText(n);
            } else {
                getButtonSelection().setText(get("type.All"));
            }

            enable(getButtonFilterMode(), (null != selection));
        }
    }

    /**
     * With the LINKS module, exactly one selected folder opens in a courses window on the links
     * tab. Any other selection just switches this panel to the links tab.
     */
    private void showLinkWindow() {
        if (ConfigManager.getInstance().hasModule(Modules.LINKS)) {
            if (1 == getSelectedSubjects().size()) {
                showWindow("PANEL_COURSES", getSelectedSubjects().get(0), TAB_LINKS);
            } else {
                getTab().setSelectedTab(getXmlTabFromId(TAB_LINKS));
            }
        }
    }

    /**
     * Opens the resources window on the participants of the selected courses.
     */
    private void showParticipants() throws RemoteException {
        ListCourseInfo selectedEntities = getSelection();

        if (null != selectedEntities) {
            showWindow("PANEL_RESOURCES", selectedEntities.getList().participants());
        }
    }

    /**
     * Switching tabs refreshes controls, which loads the newly shown tab.
     */
    public void stateChanged(ChangeEvent e) {
        try {
            showWaitCursor();

            Object source = e.getSource();

            if (getTab() == source) {
                updateControls();
            }

            return;
        } catch (Exception e1) {
            handleException(e1);
        } finally {
            showDefaultCursor();
        }
    }

    /**
     * Computes whether create, group, copy and delete are enabled. With an entity filter, creation
     * needs USE access on that entity; if even ACCESS is gone, the panel is updated and the
     * buttons are left as they were. With courses selected, the rights come from infoSelection,
     * and root creation is checked only for the first selected course with an empty path to the
     * root. Without courses, the rights come from project permissions.
     */
    private void updateButtons() throws RemoteException {
        boolean allowCreateCourse = true;
        boolean allowCreateRoot = true;
        boolean enableLevel = false;
        boolean template = true;

        Entity entity = getCurrentEntity();

        if (null != entity) {
            enableLevel = entity.testAccess(getId(), Action.USE);

            if (!enableLevel) {
                if (!entity.testAccess(getId(), Action.ACCESS)) {
                    // The selection has changed
                    update();
                    return;
                }
            }

            template = CategoriesManager.getInstance().isImposedAvailable(entity.getEntityType());
        }

        boolean wideAccess;

        // Example: one root-level course is selected, canCreateActivity is true,
        // canCreateRootActivity is false, and the toolbar allows create and duplicate. Create is
        // disabled by allowCreateRoot, while copy stays enabled.
        if (0 != getSelection().size()) {
            allowCreateCourse = infoSelection.canCreateActivity();

            Course[] selection = getSelection().getObjects();

            for (int i = 0; i < selection.length; i++) {
                if (!selection[i].getPathToRoot().isEmpty()) {
                    continue;
                }

                allowCreateRoot = infoSelection.canCreateRootActivity();

                break;
            }

            wideAccess = infoSelection.isWideAccess();
        } else {
            allowCreateCourse = getProject().hasAccess(getId(), Permission.PROJECTS_CREATE_ACTIVITY);

            // With nothing selected, root creation also needs the project's root permission; with
            // only folders selected it stays allowed.
            if (selectedSubjects.isEmpty()) {
                allowCreateRoot = getProject().hasAccess(getId(), Permission.PROJECTS_CREATE_ROOT_ACTIVITY);
            }

            wideAccess = false;
        }

        boolean allowedForRoot = true;

        // allowedForRoot is the wide access over the selected folders and limits deleting them.
        if (!selectedSubjects.isEmpty()) {
            allowedForRoot = getProxy().getSelectionCourseFolders(getSelectedSubjects()).wideAccess;
        }

        if (null != entity) {
            allowCreateCourse = (allowCreateCourse && enableLevel);
        }

        boolean empty = getSelection().isEmpty();

        enable(getButtonCreate(), (allowCreateCourse && isButtonCreateEnabled()) && allowCreateRoot && template);
        enable(getButtonGroup(), (allowCreateCourse && isButtonGroupEnabled()));

        enable(getButtonCopy(), (allowCreateCourse && isButtonDuplicateEnabled()) && !empty);

        // Delete needs wide course access, folder access and the toolbar flag when courses are
        // selected. It is off when nothing is selected, and when only folders are selected it
        // needs folder access alone.
        if (!empty) {
            // Only leaf
            enable(getButtonDelete(), (wideAccess && allowedForRoot) && isButtonDeleteEnabled());
        } else if (selectedSubjects.isEmpty()) {
            enable(getButtonDelete(), false);
        } else {
            // Leaf and folders
            enable(getButtonDelete(), allowedForRoot);
        }
    }

    /**
     * Opens a color chooser seeded with the first selected course's color, or white for a folder.
     * A non-null result is stored and written at once. At least one row must be selected, since
     * index 0 of the selection paths is read.
     */
    public void updateColor() throws RemoteException {
        Color c = null;

        TreePath path = getTree().getSelectionPaths()[0];

        Object selection = path.getLastPathComponent();

        if (selection instanceof NodeCourse) {
            c = getColor((Color)getModel().getField(Field.COLOR, (NodeCourse)selection));
        } else {
            c = getColor(Color.white);
        }

        if (null != c) {
            // updateDb sends changedColor for COLOR when no component is registered for that
            // field.
            changedColor = c;
            // Immediately updates that field
            updateImmediately(Field.COLOR);
        }
    }

    /**
     * Runs the full refresh: it blocks event handlers, flushes pending edits, refreshes the table
     * if the model's cache changed, then reloads selection details unless the semaphore is busy.
     * editMode is cleared at the end.
     */
    public void updateControls() throws RemoteException {
        editMode = true;

        updateDb();

        // Refresh the cache ?
        if (getModel().refreshCache()) {
            getList().refresh();
        }

        if (semaphore.p()) {
            try {
                updateFields();
            } finally {
                semaphore.v();
            }
        }

        editMode = false;
    }

    /**
     * Pushes the current selection to the visible tab only; other tabs get it when they become
     * visible through stateChanged. Errors are logged, not thrown.
     */
    private void updateCurrentTab() throws RemoteException {
        // Updates the current selected tab
        try {
            int id = TAB_NONE;

            if (null != getTab().getSelectedTabElement()) {
                id = getClass().getField(getTab().getSelectedTabElement().getString("id")).getInt(null);
            }

            boolean hasSelection = (null != getSelection()) && (0 != getSelection().size());
            boolean multi = getModel().isMixedSelection();

            // Takes the sub infos from the generic object
            switch (id) {
                case TAB_DATA:
                    SelectionCourses sc = infoSelection;

                    // With only folders selected, infoSelection is null, so the data tab gets
                    // folder selection info from the proxy instead.
                    if ((null == sc) && !getSelectedSubjects().isEmpty()) {
                        sc = getProxy().getSelectionCourseFolders(getSelectedSubjects());
                    }

                    getTabPanelData(null).select(getSelection(), getSelectedSubjects(), sc);
                    break;
                case TAB_PARTICIPANTS:
                    getTabPanelParticipeEdit().select(getSelection(), getSelectedSubjects(), infoSelection);
                    break;
                case TAB_TF:
                    getTabPanelDispos().select(getSelection(), getSelectedSubjects(), infoSelection);
                    break;
                case TAB_SECURITY:

                    // When the model reports a mixed selection, both lists go to the security
                    // panel. Folders alone are editable only with wide access on them, and courses
                    // alone only with a selection that has wide access.
                    if (multi) {
                        getPanelSecurity().selectMulti(getSelection(), getSelectedSubjects());
                    } else if (!getSelectedSubjects().isEmpty()) {
                        SelectionCourses si = getProxy().getSelectionCourseFolders(getSelectedSubjects());
                        getPanelSecurity().selectMulti(getSelectedSubjects());
                        getPanelSecurity().setEnabled(si.isWideAccess());
                    } else {
                        getPanelSecurity().selectMulti(getSelection());
                        getPanelSecurity().setEnabled(hasSelection && infoSelection.isWideAccess());
                    }
                    break;
                case TAB_PLACED:
                    // The placed-courses tab flushes pending edits before it reads its data.
                    updateDb();

                    getTabPanelPlacedCourses().select(getSelection(), getSelectedSubjects(), infoSelection);
                    break;
                case TAB_MOREDATA:
                    getTabPanelMoreData(null).select(getSelection(), getSelectedSubjects(), infoSelection);
                    break;
                case TAB_LINKS:
                    getTabPanelCoursesLinked().select(getSelection(), getSelectedSubjects(), infoSelection);
                    break;
                case TAB_LOGS:
                    getTabPanelLogs().selectMulti(getSelection());
            }
        } catch (Throwable e) {
            LOG.error(e);
        }
    }

    /**
     * Writes pending edits and returns true once the transaction opened by setModified has ended.
     * It returns false when nothing was pending, when the semaphore is busy, when the user rejects
     * the conflicts, or on error. Folder edits go straight to CourseFolder setters, while course
     * edits are gathered into one FieldModification batch sent with updateCourses.
     */
    public boolean updateDb() {
        // Do nothing if nothing is modified
        if (modifiedFields.isEmpty()) {
            return false;
        }

        // Clones the edited field list
        HashSet v = new HashSet(modifiedFields);

        // Resets the modified fields
        modifiedFields.clear();

        // Do nothing if another action is running
        if (!semaphore.p()) {
            return false;
        }

        try {
            // The loop works on the copy v, so a setModified call during the write finds the set
            // empty and opens a new transaction.
            List listFM = new ArrayList();

            // Collects the modifications of each edited field
            for (Iterator iter = v.iterator(); iter.hasNext(); ) {
                Field fieldType = (Field)iter.next();

                JComponent field = (JComponent)allTextFields.get(fieldType);

                // Fields with no registered component, and SUBJECT_WEIGHT in every case, are read
                // from their panel or from state held here. Example: a PROFILE edit adds the
                // security panel's profile to the batch and also sets it on each selected folder.
                // An OWNER edit goes into the batch only when no folder is selected, and is
                // otherwise set on the folders.
                if ((null == field) || Field.SUBJECT_WEIGHT.equals(fieldType)) {
                    if (Field.COLOR.equals(fieldType)) { // Checks the color
                        listFM.add(new FieldModification(fieldType, changedColor));
                    } else if (Field.PROFILE.equals(fieldType)) {
                        listFM.add(new FieldModification(fieldType, getPanelSecurity().getProfile()));

                        if (!getSelectedSubjects().isEmpty()) { // folder
                            int selectedProfile = getPanelSecurity().getProfile();

                            for (Iterator iterator = getSelectedSubjects().iterator(); iterator.hasNext();) {
                                CourseFolder folder = (CourseFolder) iterator.next();
                                folder.setProfile(getId(), selectedProfile);
                            }
                        }
                    } else if (Field.OWNER.equals(fieldType)) {
                        if (getSelectedSubjects().isEmpty()) { // not folder
                            listFM.add(new FieldModification(fieldType, getPanelSecurity().getOwnerId()));
                        } else {
                            int selectedOwnerId = getPanelSecurity().getOwnerId();

                            for (Iterator iterator = getSelectedSubjects().iterator(); iterator.hasNext();) {
                                CourseFolder folder = (CourseFolder) iterator.next();
                                folder.setOwner(getId(), selectedOwnerId);
                            }
                        }
                    } else if (Field.TF.equals(fieldType)) { // Checks the distribution parameters
                        listFM.add(new FieldModification(fieldType, getTabPanelDispos().getValue(fieldType)));
                    } else if (Field.WEIGHT.equals(fieldType)) { // Checks the weight
                        // Nothing changes
                    } else if (Field.SUBJECT.equals(fieldType)) {
                        // SUBJECT, SUBJECT_CODE and SUBJECT_WEIGHT apply only to folders, with
                        // each value read from the data tab.
                        String name = (String) getTabPanelData(null).getValue(Field.SUBJECT);

                        for (Iterator iterator = getSelectedSubjects().iterator(); iterator.hasNext();) {
                            CourseFolder folder = (CourseFolder) iterator.next();
                            folder.setName(getId(), name);
                        }
                    } else if (Field.SUBJECT_CODE.equals(fieldType)) {
                        String code = (String) getTabPanelData(null).getValue(Field.SUBJECT_CODE);

                        for (Iterator iterator = getSelectedSubjects().iterator(); iterator.hasNext();) {
                            CourseFolder folder = (CourseFolder) iterator.next();
                            folder.setCode(getId(), code);
                        }
                    } else if (Field.SUBJECT_WEIGHT.equals(fieldType)) {
                        int weight = (Integer) getTabPanelData(null).getValue(Field.SUBJECT_WEIGHT);

                        for (Iterator iterator = getSelectedSubjects().iterator(); iterator.hasNext();) {
                            CourseFolder folder = (CourseFolder) iterator.next();
                            folder.setWeight(getId(), weight);
                        }
                    }
                } else {
                    // Registered components are read by type: integer fields as integers, text
                    // components as text, and check boxes as booleans. Other component types are
                    // logged and skipped.
                    if (field instanceof IntegerTextField) {
                        listFM.add(new FieldModification(fieldType, ((IntegerTextField) field).getIntegerValue()));
                    } else if (field instanceof JTextComponent) {
                        listFM.add(new FieldModification(fieldType, ((JTextComponent) field).getText()));
                    } else if (field instanceof JCheckBox) {
                        listFM.add(new FieldModification(fieldType, ((JCheckBox) field).isSelected()));
                    } else {
                        LOG.debug("Unknown component type : " + field.getClass().getName());
                    }
                }
            }

            boolean selectAll = false;
            boolean selectTf = false;

            ListCourse list = null;

            // The batch is sent only when there are course edits and courses are selected.
            // selectAll then records that a trigger is due, and a different trigger code is used
            // when TF was among the edits.
            if (!listFM.isEmpty() && !getSelection().isEmpty()) {
                // Sends the changes to the database
                FieldModification[] arrayFM = new FieldModification[listFM.size()];
                listFM.toArray(arrayFM);

                list = getSelection().getList();

                InfoConflictGroup conflictGroup = getSelection().getList().updateCourses(arrayFM);
                selectAll = true;

                for (int i = 0; i < arrayFM.length; i++) {
                    FieldModification fm = arrayFM[i];

                    if (Field.TF.equals(fm.getField())) {
                        selectTf = true;
                        break;
                    }
                }

                // Are there any conflicts ?
                if (!showConflicts(conflictGroup, true)) {
                    // Aborts !
                    TransactionManager.getInstance().cancelTransaction();

                    // The transaction has been cancelled after the conflicts were rejected, so the
                    // cache and list are reloaded to drop the edited values shown in the table.
                    getModel().refreshCache();
                    updateList(false, false);

                    return false;
                }
            }

            TransactionManager.getInstance().endTransaction();

            // Sends the event
            if (selectAll) {
                TriggerAction.triggerAction(getProxy(), selectTf ? (byte) 6 : (byte) 4, true, list);
            }
        } catch (Throwable e) {
            // Recovery can fail too, for example while reloading the list; in that case only the
            // first error is logged.
            try {
                TransactionManager.getInstance().cancelTransaction();
                doError(e);

                getModel().refreshCache();
                updateList(false, false);

                return false;
            } catch (Throwable e1) {
                // The recovery failed too
                LOG.error(e);
                return false;
            }
        } finally {
            // No action is running anymore
            semaphore.v();
        }

        return true;
    }

    /**
     * Marks the field and runs a refresh at once, whose updateDb writes it. Nothing happens if the
     * transaction could not be opened.
     */
    public void updateImmediately(Field type) throws RemoteException {
        if (setModified(type)) {
            // this will trigger updateDb that will update the DB
            updateControls();
        }
    }

    /**
     * Called by tabs when one of their fields changes: it restores the field's plain font, then
     * records the change with the tab's current value.
     */
    public boolean updateField(TabCourses tab, Field type) {
        // Resets the field style
        setPlainFont(tab.getField(type));

        return updateField(type, tab.getValue(type));
    }

    /**
     * Records the change. If the field is shown as a column, or it is SUBJECT and the name column
     * is shown, the new value is copied into every selected tree node so the table shows it before
     * saving. Returns false when setModified refused the edit.
     */
    private boolean updateField(Field type, Object value) {
        if (setModified(type)) {
            // Updates the list
            if (getModel().isDisplay(type) || (Field.SUBJECT.equals(type) && getModel().isDisplay(Field.NAME))) {
                TreePath[] paths = getTree().getSelectionPaths();

                if (null != paths) {
                    for (int i = paths.length - 1; i >= 0; i--) {
                        refreshTree((TreeNode)paths[i].getLastPathComponent(), type, value, false);
                    }

                    getList().repaint();
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Rebuilds the selection state from the tree: selected folders go into selectedSubjects, the
     * selected course oids are sent to the proxy, and the returned info's list becomes
     * selectedEntities. Participant data is requested only while the participants tab is showing.
     * Buttons and the visible tab are updated afterwards.
     */
    private void updateFields() throws RemoteException {
        // Updates the fields

        try {
            boolean retrieveParticipant = false;

            // Retrieving the participants is only necessary when editing
            // participants
            if (null != getTab().getSelectedTabElement()) {
                retrieveParticipant = TAB_PARTICIPANTS == getClass().getField(getTab().getSelectedTabElement().getString("id")).getInt(null);
            }

            // Retrieve object OIDs from the list selection
            selectedSubjects = new ArrayList();
            // The selection is reset first, so if the proxy call throws, the panel is left with no
            // course selection.
            infoSelection = null;
            selectedEntities = new ListCourseInfo(null, 0);

            // The call fills selectedSubjects with the selected folders and returns the oids of
            // the selected courses.
            int[] oids = getModel().getAllSelectedOids(selectedSubjects);
            if (0 != oids.length) {
                // Retrieve power and sub information (which will be used also for checking creation rights)
                infoSelection = getProxy().getSelectionCourses(oids, retrieveParticipant);
                selectedEntities = infoSelection.list;
            } else {
                infoSelection = null;
                selectedEntities = new ListCourseInfo(null, 0);
            }

            updateButtons();
            updateCurrentTab();
        } catch (Throwable e) {
            LOG.error(e);
        }
    }

    /**
     * Takes the mode chosen on the button and reloads the list with deselection only when an
     * entity filter is set.
     */
    private void updateFilterMode() throws RemoteException {
        Object m = getButtonFilterMode().getSelectedValue();

        if (m instanceof Integer) {
            filterMode = ((Integer)m).intValue();
        }

        if (null != selection) {
            updateList(true, true);
        }
    }

    /**
     * Puts the filter entity, filter mode and global activity filters into the model's filter,
     * passes deselection to the model's update and refreshes the table. Controls are refreshed
     * afterwards only when updateControls is true.
     */
    private void updateList(boolean deselection, boolean updateControls) throws RemoteException {
        DFilter[][] dFilters = FiltersManager.getInstance().getSelectedDFilters(getFilterType());
        FilterCourses f = getModel().getFilter();
        f.setEntity(getCurrentEntity());
        f.setEntityMode(filterMode);
        f.setFilter(dFilters);

        getModel().update(deselection);
        getList().refresh();

        if (updateControls) {
            updateControls();
        }
    }

    /**
     * A null or empty list reloads with deselection and a control refresh. Otherwise the list is
     * reloaded keeping its selection, the given items are selected and the first is scrolled into
     * view.
     */
    public void updateList(ListLockableInfo list) {
        try {
            boolean asEmptyList = (null == list) || list.isEmpty();
            updateList(asEmptyList, asEmptyList);

            if (!asEmptyList) {
                getModel().select(list);
                getList().showFirstSelected();
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Called when the security panel's profile changes. It marks PROFILE as modified and, if the
     * profile column is shown, writes the profile name into that column for each selected oid.
     * updateDb later stores the profile id.
     */
    public void updateRights() {
        if (setModified(Field.PROFILE)) { // must be declared into fields
            if (getModel().isDisplay(Field.PROFILE)) { // and in panel columns
                // Prepares the modification
                StringField sc = new StringField(getPanelSecurity().getProfileName());
                int[] oids = getModel().getSelectedOids();

                for (int i = 0; i < oids.length; i++) {
                    getModel().setField(Field.PROFILE, sc, oids[i]);
                }
            }

            treeTable.repaint();
        }
    }

    /**
     * Same pattern as updateRights, for the owner: the owner's name is shown in its column now,
     * and updateDb stores the owner id later.
     */
    public void updateOwner() {
        if (setModified(Field.OWNER)) { // must be declared into fields
            if (getModel().isDisplay(Field.OWNER)) { // and in panel columns
                // Prepares the modification
                StringField sc = new StringField(getPanelSecurity().getOwnerName());
                int[] oids = getModel().getSelectedOids();

                for (int i = 0; i < oids.length; i++) {
                    getModel().setField(Field.OWNER, sc, oids[i]);
                }
            }

            treeTable.repaint();
        }
    }

    /**
     * Selection changes refresh controls, but are ignored while the model is updating or
     * expanding.
     */
    public void valueChanged(TreeSelectionEvent e) {
        if (getModel().isUpdating() || getModel().isExpanding()) {
            return;
        }

        try {
            showWaitCursor();

            updateControls();
            return;
        } catch (Exception ex) {
            handleException(ex);
        } finally {
            showDefaultCursor();
        }
    }

    /**
     * Collapses or expands all folders; if the links tab is showing, it is refreshed afterwards.
     */
    private void collapseExpand(boolean collapse) throws RemoteException {
        updateDb();

        getModel().collapseExpand(collapse);

        if ("TAB_LINKS".equals(getTab().getSelectedTabElement().getString("id"))) {
            updateCurrentTab();
        }
    }

    /**
     * Unschedules the selected courses, after a confirmation a client property can switch off. If
     * any selected course is not macro and conflicts were returned, the conflicts are only shown
     * and the transaction is cancelled. Otherwise the user may accept the conflicts, and rejecting
     * them cancels and reloads. The transaction ends only if it is still pending, and controls are
     * refreshed on every path except rejection.
     */
    private void unschedule() throws RemoteException {
        if (!ClientProperties.getInstance().getBoolean(ClientProperty.CONFIRM_UNSCHEDULE_ACTIVITY)) {
            // Confirmation not needed
        } else if (ask(3, get("MsgSureUnscheduleActivities"), get("TitleSureUnscheduleActivities"))) {
            // Confirmation needed and received
        } else {
            // User canceled confirmation
            return;
        }

        TransactionManager.getInstance().beginTransaction(getSelection().getList());

        try {
            ListCourse list = getSelection().getList();
            InfoConflictGroup icg = getSelection().getList().unscheduleCourses();

            boolean areCoursesAllMacro = true;

            // Example: two macro courses and one non-macro course set areCoursesAllMacro to false.
            for (Course a : list.getObjects()) {
                if (!a.isMacro()) {
                    areCoursesAllMacro = false;
                    break;
                }
            }

            if (!areCoursesAllMacro && (null != icg)) {
                showConflicts(icg, false);

                // Aborts !
                TransactionManager.getInstance().cancelTransaction();
            } else if (!showConflicts(icg, true)) {
                // Aborts !
                TransactionManager.getInstance().cancelTransaction();

                getModel().refreshCache();
                updateList(false, false);

                return;
            }

            if (TransactionManager.getInstance().isTransactionPending()) {
                TransactionManager.getInstance().endTransaction();
            }
        } catch (Throwable e) {
            if (TransactionManager.getInstance().isTransactionPending()) {
                TransactionManager.getInstance().cancelTransaction();
            }

            doError(e);
        }

        updateControls();
    }

    public void updateCourseFolderWeight() {
    }

    /**
     * Applies an incremental weight change through the proxy to the selected folders when any are
     * selected, and otherwise to the selected courses. A true result reloads the list and
     * refreshes controls. The toolbar command passes value 0 with relative set.
     */
    public void setWeightIncremental(int value, boolean relative, boolean cumulative) throws Exception {
        List elements = getModel().getSelection();
        if (null == elements) {
            return;
        }

        Iterator i = elements.iterator();
        List folders = new ArrayList();

        while (i.hasNext()) {
            Object object = i.next();
            if (object instanceof CourseFolder) {
                folders.add(object);
            }
        }

        boolean finished = false;

        updateDb();

        if (!folders.isEmpty()) {
            finished = getProxy().setWeightIncremental(folders, value, relative, cumulative);
        } else {
            finished = getSelection().getList().setWeightIncremental(value, relative, cumulative);
        }

        if (finished) {
            updateList(false, false);
            updateControls();
        }
    }

    private JButton getButtonGroup() {
        if (null == buttonGroup) {
            buttonGroup = new ButtonFixed();
            buttonGroup.setActionCommand("ACTION_CREATE_COURSE_GROUP");
            setIcon(buttonGroup, "group.gif");
            setTip(buttonGroup, "CreateCourseGroup");
        }

        return buttonGroup;
    }

    /**
     * Copies a changed value into the tree model. Course nodes take the field directly. Folder
     * nodes map SUBJECT to NAME, SUBJECT_CODE to CODE_ACTIVITY, and WEIGHT and SUBJECT_WEIGHT to
     * WEIGHT; any other field is passed down to the children with isFatherChanged set, so nested
     * folders are walked too. Example: editing a course field with a folder selected updates every
     * course below it.
     */
    private void refreshTree(TreeNode subNode, Field type, Object value, boolean isFatherChanged) {
        if (isFatherChanged || (subNode instanceof NodeFolder)) {
            if (subNode instanceof NodeFolder) {
                if (Field.SUBJECT == type) {
                    getModel().setField(Field.NAME, value, (NodeFolder) subNode);
                } else if (Field.SUBJECT_CODE == type) {
                    getModel().setField(Field.CODE_ACTIVITY, value, (NodeFolder) subNode);
                } else if (Field.WEIGHT == type) {
                    getModel().setField(type, value, (NodeFolder) subNode);
                } else if (Field.SUBJECT_WEIGHT == type) {
                    getModel().setField(Field.WEIGHT, value, (NodeFolder) subNode);
                } else if (0 != subNode.getChildCount()) {
                    for (Enumeration enu = subNode.children(); enu.hasMoreElements();) {
                        refreshTree((TreeNode) enu.nextElement(), type, value, true);
                    }
                }
            } else if (subNode instanceof NodeCourse) {
                getModel().setField(type, value, (NodeCourse) subNode);
            }
        } else {
            if (subNode instanceof NodeCourse) {
                getModel().setField(type, value, (NodeCourse) subNode);
            }
        }
    }

    /**
     * Takes the tree from the tree table once, gives it to the model and listens for expansion.
     * Without the FOLDERS module, a simple renderer is used.
     */
    public JTree getTree() {
        if (null == tree) {
            tree = getList().getTree();
            getModel().setTree(tree);
            tree.addTreeExpansionListener(this);

            if (!ConfigManager.getInstance().hasModule(Modules.FOLDERS)) {
                tree.setCellRenderer(new SimpleTreeRenderer());
            }
        }

        return tree;
    }

    /**
     * Builds the model and tree table once and links them both ways. The expert button sits in the
     * scroll pane's upper-right corner, next to the vertical scrollbar that is always shown.
     * Column widths come from the COLUMNS_COURSES client property.
     */
    public JTreeTable getList() {
        if (null == treeTable) {
            ModelCourseTree model = new ModelCourseTree(null, getProject());
            model.setFolderType(0);
            treeTable = new JTreeTable(model);
            model.setList(treeTable);
            treeTable.getScroll().setCorner(JScrollPane.UPPER_RIGHT_CORNER, getButtonExpert());
            treeTable.getScroll().setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

            // Display the columns
            FieldsManager fm = new FieldsManager();

            model.showColumns(fm.getFieldWidths(ClientProperty.COLUMNS_COURSES));

            treeTable.enableDoubleClick(this);
            treeTable.enableDragAndDrop(this);
            treeTable.enableColumnSorter();
        }

        return treeTable;
    }

    /**
     * Folders from the last updateFields; null before the first refresh.
     */
    public List getSelectedSubjects() {
        return selectedSubjects;
    }

    /**
     * Courses from the last updateFields; null before the first refresh.
     */
    public ListCourseInfo getSelection() {
        return selectedEntities;
    }

    public int getFilterMode() {
        return filterMode;
    }

    public Lockable getFilterEntity() {
        return getCurrentEntity();
    }

    public int getFilterEntityType() {
        return 9;
    }

    public Field getSortingField() {
        return getModel().getSortingField();
    }

    public boolean getSortingAscend() {
        return getModel().getSortingAscend();
    }

    /**
     * A later registration for the same field replaces the earlier component.
     */
    public void registerField(JComponent c, Field type) {
        allTextFields.put(type, c);
    }

    public JComponent getField(Field type) {
        return (JComponent)allTextFields.get(type);
    }

    public int getFilterType() {
        return 66;
    }

    public int getSearchType() {
        return 130;
    }

    /**
     * Prints the links or placed-courses tab through its own print method. Otherwise it exports
     * the selected courses with the displayed columns to HTML and opens it in a browser. An empty
     * selection only shows a warning, and errors are logged.
     */
    public void print() throws RemoteException, IOException {
        updateDb();

        try {
            if (TAB_LINKS == getClass().getField(getTab().getSelectedTabElement().getString("id")).getInt(this)) {
                // relay print order to Links' pane
                ((PanelCoursesLinked)getTabPanelCoursesLinked()).print();
            } else if (TAB_PLACED == getClass().getField(getTab().getSelectedTabElement().getString("id")).getInt(this)) {
                // relay print order to placed courses' pane
                ((PanelCoursePlaced)getTabPanelPlacedCourses()).print();
            } else {
                if (getSelection().isEmpty()) {
                    showWarning(get("MsgNoActivitySelectionPrint"), get("MsgTitleNoActivitySelectionPrint"));
                } else {
                    ModelColumns model = getModel();

                    // type attributes fields
                    Field[] fields = model.getDisplayedTypes();

                    int[] fieldIds = new int[fields.length];

                    for (int i = 0; i < fields.length; i++) {
                        fieldIds[i] = fields[i].getId();
                    }

                    // display attributes fields
                    String[] colNames = new String[fields.length];

                    for (int i = 0; i < fields.length; i++) {
                        // Column names are read by position, pairing displayed type i with column
                        // i.
                        colNames[i] = model.getColumnName(i);
                    }

                    // get values of selection
                    int[] oids = getSelection().getList().getOids();
                    // The oids are passed in reverse order; for example [5, 8, 2] becomes [2, 8,
                    // 5].
                    int[] revertedoids = new int[oids.length];

                    for (int i = oids.length - 1, k = 0; i >= 0; i--, k++) {
                        revertedoids[k] = oids[i];
                    }

                    Object[] values = (Object[])RMICache.getInstance().getProject().getInfoEx(getId(), revertedoids, fieldIds).getObject();

                    if ((null != values) && (0 != values.length)) {
                        new HtmlExport(values, colNames).openBrowser();
                    }
                }
            }
        } catch (Throwable e) {
            LOG.error(e);
        }
    }

    /**
     * Counts the selected courses only, not folders.
     */
    public int nbSelected() {
        // number of activities
        return getSelection().size();
    }

    /**
     * Closing drops the filter entity but does not reload the list.
     */
    public void close() {
        try {
            clearFilterSelection();
        } catch (Throwable e) {
            handleException(e);
        }
    }

    public int getProfile() {
        return -1;
    }

    public void treeCollapsed(TreeExpansionEvent event) {
        // not used
    }

    /**
     * Expanding a folder refreshes the links tab when it is showing; expansions made by the model
     * itself are ignored.
     */
    public void treeExpanded(TreeExpansionEvent event) {
        if (getModel().isUpdating() || getModel().isExpanding()) {
            return;
        }

        try {
            boolean isCurrentTabLinks = (TAB_LINKS == getClass().getField(getTab().getSelectedTabElement().getString("id")).getInt(null));

            if (isCurrentTabLinks) {
                updateCurrentTab();
            }
        } catch (Throwable e) {
            handleException(e);
        }
    }

    /**
     * Moves the selected rows to a target folder after a confirmation that a client property can
     * switch off. Keyboard drops have no location and are ignored. A drop on a folder's name cell
     * targets that folder, and a drop on a course's name cell targets the course's folder; a drop
     * anywhere else moves the rows to the proxy root. Errors are logged at debug level.
     */
    public void doDrop(int x, int y, boolean keyboard) {
        try {
            updateDb();
            TreePath targetPath = null;

            if (!keyboard) {
                targetPath = getTree().getClosestPathForLocation(x, y);
            }

            if (null == targetPath) {
                return;
            }

            boolean confirm = false;

            if (!ClientProperties.getInstance().getBoolean(ClientProperty.CONFIRM_MOVE_ACTIVITIES)) {
                confirm = true;
            } else {
                confirm = ask(3, get("MsgSureMoveCourses"), get("TitleSureMoveCourses"));
            }

            if (confirm) {
                CourseFolder destinationFolder = null;

                // The column under x decides the target: only a drop in the column showing NAME
                // picks a folder, and any other column falls back to the root.
                int columnIndex = getList().getColumnModel().getColumnIndexAtX(x);

                if (columnIndex >= 0) {
                    if (Field.NAME == getModel().getDisplayedTypes()[columnIndex]) {
                        Object o = targetPath.getLastPathComponent();

                        if (o instanceof NodeFolder) {
                            destinationFolder = ((NodeFolder)o).getFolder();
                        } else if (o instanceof NodeCourse) {
                            // The parent of a course node is cast to a folder node to get its
                            // folder.
                            destinationFolder = ((NodeFolder)((NodeCourse)o).getParent()).getFolder();
                        }
                    }
                }

                if (null == destinationFolder) {
                    destinationFolder = getProxy().getRoot();
                }

                try {
                    TransactionManager.getInstance().beginTransaction();
                    destinationFolder.setFather(getId(), getModel().getSelectedOids());

                    TransactionManager.getInstance().endTransaction();
                } catch (Throwable e) {
                    TransactionManager.getInstance().cancelTransaction();
                    doError(e);
                }

                // The list is reloaded with deselection and a control refresh whether or not the
                // move succeeded.
                updateList(true, true);
            }
        } catch (Throwable e) {
            LOG.debug(e);
        }
    }
}
