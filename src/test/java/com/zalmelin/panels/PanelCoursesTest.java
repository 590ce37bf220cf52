/*
 * Tests of the activities window, each run on a newly opened project. The static helpers are
 * shared: other test classes call open, close and pressAndWait, which grant and later revoke the
 * modules and reset the configuration around each test. Setups such as activity and placed go
 * straight through the server proxy. The tree is then brought up to date with reload, and select,
 * names, type and showTab work the Swing components on the event thread. popup finds a menu item
 * by action command across all open windows and clicks it later, so the questions it raises can be
 * answered by yes. Every test closes the window in finally with the module list it opened with.
 */
package com.zalmelin.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalmelin.client.Client;
import com.zalmelin.client.ClientFixture;
import com.zalmelin.clientmanager.ClientUsersManager;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.coursetree.Node2;
import com.zalmelin.coursetree.NodeCourse;
import com.zalmelin.coursetree.NodeFolder;
import com.zalmelin.filters.FilterCourses;
import com.zalmelin.info.InfoProfile;
import com.zalmelin.modules.Modules;
import com.zalmelin.struct.Course;
import com.zalmelin.struct.CourseFolder;
import com.zalmelin.struct.Entity;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.FieldModification;
import com.zalmelin.struct.timeframes.FrameValues;
import com.zalmelin.struct.timeframes.StdTimeFrameInfo;
import com.zalmelin.tree.NodeEntity;
import com.zalmelin.treetable.JTreeTable;
import com.zalmelin.widgets.Context;
import com.zalmelin.windowmanager.MyFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * The activities window (menu courses) on a new project of each test.
 */
public class PanelCoursesTest {

    /**
     * Grants the modules (none when empty) and opens the activities window on a new project.
     */
    static PanelCourses open(final String project, final String... modules) throws Exception {
        // The modules are granted and the configuration reset before the project opens, so the
        // window is built with them. close undoes both with the module list it is given.
        for (final String module : modules) {
            ClientFixture.server().grantModule(module);
        }
        ConfigManager.getInstance().reset();
        final Client client = ClientFixture.openNewProject(project);
        ClientFixture.command(client, "courses");
        // The window is built asynchronously, so the wait needs it both to exist and to be showing
        // before it is returned.
        ClientFixture.waitFor(() -> null != ClientFixture.find(client, PanelCourses.class, null)
                && ClientFixture.find(client, PanelCourses.class, null).isShowing());
        ClientFixture.onEdt(() -> { });
        return (PanelCourses) ClientFixture.find(client, PanelCourses.class, null);
    }

    /**
     * Closes the window and takes back the modules.
     */
    static void close(final PanelCourses panel, final String... modules) throws Exception {
        // The window is closed through its enclosing frame's default close action, on the event
        // thread.
        ClientFixture.onEdt(() -> ((MyFrame) SwingUtilities.getAncestorOfClass(MyFrame.class, panel))
                .doDefaultCloseAction());
        for (final String module : modules) {
            ClientFixture.server().revokeModule(module);
        }
        ConfigManager.getInstance().reset();
    }

    /**
     * Clicks a button of the window and waits for the tree to show that many rows.
     */
    static void pressAndWait(final PanelCourses panel, final String button, final int rows) throws Exception {
        ClientFixture.press(panel, button);
        // The tree's row count is taken as the sign that the press has completed. The empty task
        // that follows lets pending work on the event thread run first.
        ClientFixture.waitFor(() -> rows == panel.getTree().getRowCount());
        ClientFixture.onEdt(() -> { });
    }

    /**
     * Shows again what the server holds for the selection, as the window does once a change is made.
     */
    static void refresh(final PanelCourses panel) throws Exception {
        ClientFixture.onEdt(() -> {
            try {
                // RemoteException is wrapped because the Runnable given to onEdt cannot throw it.
                panel.updateControls();
            }
            catch (final java.rmi.RemoteException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * Creates an activity of this name at the root, through the server, as a setup.
     */
    static Course activity(final String name) throws Exception {
        // The new activity is renamed through the server, so the tree does not show it until
        // reload is called.
        final Course course = RMICache.getInstance().getProxy().createActivity();
        RMICache.getInstance().getProxy().getCourses(new int[] {course.getOid()}).getList().updateCourses(
                new FieldModification[] {new FieldModification(Field.NAME, name)});
        return course;
    }

    /**
     * Shows the tree again as the server holds it, expanded.
     */
    static void reload(final PanelCourses panel) throws Exception {
        ClientFixture.onEdt(() -> {
            panel.fullUpdate();
            // The row count is read again on each pass, so rows revealed by expanding a folder are
            // visited and expanded as well. A folder at row 0 with one activity grows the count
            // from 1 to 2, and row 1 is then handled too.
            for (int row = 0; row < panel.getTree().getRowCount(); row++) {
                panel.getTree().expandRow(row);
            }
        });
    }

    /**
     * @return the names the rows of the tree show
     */
    static List<String> names(final PanelCourses panel) throws Exception {
        final List<String> names = new ArrayList<String>();
        ClientFixture.onEdt(() -> {
            for (int row = 0; row < panel.getTree().getRowCount(); row++) {
                // Each row reads as its node's toString, which the tests compare with activity and
                // folder names.
                names.add(panel.getTree().getPathForRow(row).getLastPathComponent().toString());
            }
        });
        return names;
    }

    /**
     * Selects the rows of these names, as clicks do.
     */
    static void select(final PanelCourses panel, final String... names) throws Exception {
        ClientFixture.onEdt(() -> {
            final JTree tree = panel.getTree();
            final List<TreePath> paths = new ArrayList<TreePath>();
            for (int row = 0; row < tree.getRowCount(); row++) {
                // Every row whose label matches any given name is selected, so a duplicated name
                // selects both rows, as the duplicate test relies on.
                if (Arrays.asList(names).contains(tree.getPathForRow(row).getLastPathComponent().toString())) {
                    paths.add(tree.getPathForRow(row));
                }
            }
            // All the paths are set at once, giving one selection change rather than one per row.
            tree.setSelectionPaths(paths.toArray(new TreePath[paths.size()]));
        });
        ClientFixture.onEdt(() -> { });
    }

    /**
     * Opens a popup menu, as a right click does, and clicks its item of this command (later, as a click does).
     */
    static void popup(final Runnable open, final String command) throws Exception {
        ClientFixture.onEdt(open);
        final JMenuItem[] item = new JMenuItem[1];
        // Polls every window until an item with the command turns up. Once one is found it is
        // kept, so later windows cannot replace it.
        ClientFixture.waitFor(() -> {
            for (final Window window : Window.getWindows()) {
                item[0] = null == item[0] ? item(window, command) : item[0];
            }
            return null != item[0];
        });
        // The open menu is cleared before the click.
        ClientFixture.onEdt(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
        // doClick is queued with invokeLater rather than run through onEdt, so the test thread is
        // not held while the click's work runs, for example a question that yes then answers.
        SwingUtilities.invokeLater(item[0]::doClick);
    }

    private static JMenuItem item(final Component component, final String command) {
        // A depth-first search that returns the first menu item with the command, or null when
        // there is none.
        if (component instanceof JMenuItem && command.equals(((JMenuItem) component).getActionCommand())) {
            return (JMenuItem) component;
        }
        // A JMenu's items are reached through getMenuComponents, because they sit in its popup
        // menu and not among its component children. A component that is not a container has no
        // children to search.
        final Component[] children = component instanceof JMenu ? ((JMenu) component).getMenuComponents()
                : component instanceof Container ? ((Container) component).getComponents() : new Component[0];
        for (final Component child : children) {
            final JMenuItem found = item(child, command);
            if (null != found) {
                return found;
            }
        }
        return null;
    }

    /**
     * Opens the popup menu of the tree of activities and clicks its item of this command.
     */
    static void popup(final PanelCourses panel, final String command) throws Exception {
        // The popup is opened as if at point (5, 5) of the activities list.
        popup(() -> panel.popupActivated(panel.getList(), new Point(5, 5)), command);
    }

    /**
     * Answers yes to the question that is showing.
     */
    static void yes() throws Exception {
        PanelResourceTest.answer("MsgYes");
    }

    @Test
    public void createsActivitiesAndFolders() throws Exception {
        final PanelCourses panel = open("E2 activities", Modules.FOLDERS);
        try {
            final JTree tree = panel.getTree();
            pressAndWait(panel, "ACTION_CREATE_COURSE", 1);
            // The selection is cleared so the folder is created at the root, after the first
            // activity.
            ClientFixture.onEdt(tree::clearSelection);
            pressAndWait(panel, "ACTION_CREATE_COURSE_GROUP", 2);
            // The assertions below show that this activity lands inside the folder, while the
            // first one created stays at the root as row 2.
            pressAndWait(panel, "ACTION_CREATE_COURSE", 3);

            final Object folder = tree.getPathForRow(0).getLastPathComponent();
            final Object inFolder = tree.getPathForRow(1).getLastPathComponent();
            assertEquals(NodeFolder.class, folder.getClass());
            assertEquals("New folder", folder.toString());
            assertEquals(folder, ((NodeCourse) inFolder).getParent());
            assertEquals("New activity", inFolder.toString());
            assertEquals(tree.getModel().getRoot(), ((NodeCourse) tree.getPathForRow(2).getLastPathComponent())
                    .getParent());
            // A new activity starts with one session and one repetition.
            assertEquals(1, panel.getSelection().getObjects()[0].getNbSessions());
            assertEquals(1, panel.getSelection().getObjects()[0].getNbRepetitions());
        }
        finally {
            close(panel, Modules.FOLDERS);
        }
    }

    @Test
    public void browsesTheActivitiesOfAResourceAndShowsTheirParticipantsLinksAndUrl() throws Exception {
        final PanelCourses panel = open("E1 browse", Modules.LINKS);
        try {
            // Smith is attached to Maths and Jones to Physics, so a filter on Smith must leave
            // only Maths.
            final Entity smith = PanelResourceTest.create(2, null, false, "Smith");
            final Entity jones = PanelResourceTest.create(2, null, false, "Jones");
            final Course maths = activity("Maths");
            maths.associateEntity(TransactionManager.getInstance().getId(), -1, smith);
            activity("Physics").associateEntity(TransactionManager.getInstance().getId(), -1, jones);
            reload(panel);
            assertEquals(Arrays.asList("Maths", "Physics"), names(panel));

            ClientFixture.press(panel, "ACTION_SELECTION_COURSE_FILTER");
            // The filter dialog is found by its cancel label. All its rows are expanded first, so
            // the resource rows exist when they are searched.
            final Window dialog = ClientFixture.dialogWith(Context.getContext().get("MsgCancel"));
            final JTree resources = (JTree) ClientFixture.find(dialog, JTree.class, null);
            ClientFixture.onEdt(() -> {
                for (int row = 0; row < resources.getRowCount(); row++) {
                    resources.expandRow(row);
                }
                for (int row = 0; row < resources.getRowCount(); row++) {
                    final Object node = resources.getPathForRow(row).getLastPathComponent();
                    // The resource row is matched by its NAME field read through its model, not by
                    // its label.
                    if (node instanceof NodeEntity && "Smith".equals(String.valueOf(((NodeEntity) node).getModel()
                            .getField(Field.NAME, (NodeEntity) node)))) {
                        resources.setSelectionRow(row);
                    }
                }
            });
            Gestures.close(dialog, Context.getContext().get("MsgOk"));
            ClientFixture.waitFor(() -> Arrays.asList("Maths").equals(names(panel)));

            select(panel, "Maths");
            popup(panel, "ACTION_SHOW_RESOURCE");
            ClientFixture.waitFor(() -> null != ClientFixture.find(ClientFixture.client(), PanelResource.class, null)
                    && ClientFixture.find(ClientFixture.client(), PanelResource.class, null).isShowing());
            final PanelResource window = (PanelResource) ClientFixture.find(ClientFixture.client(),
                    PanelResource.class, null);
            // The resource window shows the activity's participant only after its selection has
            // been filled.
            ClientFixture.waitFor(() -> null != window.getSelection() && 1 == window.getSelection().size());
            assertEquals("Smith", window.getSelection().getObjects()[0].getName());
            ClientFixture.onEdt(() -> ((MyFrame) SwingUtilities.getAncestorOfClass(MyFrame.class, window))
                    .doDefaultCloseAction());

            // The same popup item is expected to switch to the Links tab, which is checked by the
            // selected tab's index.
            popup(panel, "ACTION_SHOW_LINK");
            ClientFixture.waitFor(() -> panel.getTab().indexOfTab(Context.getContext().get("Label.TAB_LINKS"))
                    == panel.getTab().getSelectedIndex());

            RMICache.getInstance().getProxy().getCourses(new int[] {maths.getOid()}).getList().updateCourses(
                    new FieldModification[] {new FieldModification(Field.URL_ACTIVITY, "file:///courses/maths")});
            // ExportsTest.url captures the address the browser action opens, which must equal the
            // URL field just set through the server.
            assertEquals("file:///courses/maths", ExportsTest.url(() -> {
                popup(panel, "ACTION_BROWSER");
                return null;
            }));
        }
        finally {
            close(panel, Modules.LINKS);
        }
    }

    @Test
    public void duplicatesActivitiesWithTheirParticipants() throws Exception {
        final PanelCourses panel = open("E3 duplicate");
        try {
            final Course maths = activity("Maths");
            maths.associateEntity(TransactionManager.getInstance().getId(), -1,
                    PanelResourceTest.create(2, null, false, "Smith"));
            reload(panel);
            select(panel, "Maths");
            ClientFixture.press(panel, "ACTION_COPY_COURSE");
            // The copy dialog is found by its cancel label and confirmed with OK.
            Gestures.close(ClientFixture.dialogWith(Context.getContext().get("MsgCancel")),
                    Context.getContext().get("MsgOk"));
            ClientFixture.waitFor(() -> Arrays.asList("Maths", "Maths").equals(names(panel)));

            // The copy is left as the only selected row. It keeps the one participant and the
            // single session, under a new oid.
            final Course copy = panel.getSelection().getObjects()[0];
            assertEquals(1, panel.getTree().getSelectionCount());
            assertEquals(1, panel.getSelection().getList().participants().size());
            assertEquals(1, copy.getNbSessions());
            assertFalse(copy.getOid() == maths.getOid());
        }
        finally {
            close(panel);
        }
    }

    @Test
    public void deletesActivitiesAndFolders() throws Exception {
        final PanelCourses panel = open("E4 delete", Modules.FOLDERS);
        try {
            final CourseFolder folder = RMICache.getInstance().getProxy().getRoot().createChild(
                    TransactionManager.getInstance().getId(), "Year 1");
            // The folder's activity keeps its default name, which appears as the second row.
            folder.createActivity(TransactionManager.getInstance().getId());
            activity("Maths");
            activity("Physics");
            reload(panel);
            assertEquals(Arrays.asList("Year 1", "New activity", "Maths", "Physics"), names(panel));

            select(panel, "Year 1", "Maths");
            // Deleting the folder also removes the activity inside it, so of four rows only
            // Physics remains, and the server counts one course.
            ClientFixture.press(panel, "ACTION_DELETE_COURSE");
            yes();
            ClientFixture.waitFor(() -> Arrays.asList("Physics").equals(names(panel)));
            assertEquals(1, RMICache.getInstance().getProxy().getCoursesTree(TransactionManager.getInstance()
                    .getId(), new FilterCourses()).getCourseCount());
        }
        finally {
            close(panel, Modules.FOLDERS);
        }
    }

    @Test
    public void movesActivitiesIntoAFolderByDragAndDrop() throws Exception {
        final PanelCourses panel = open("E5 move", Modules.FOLDERS);
        try {
            RMICache.getInstance().getProxy().getRoot().createChild(TransactionManager.getInstance().getId(),
                    "Year 1");
            final Course maths = activity("Maths");
            activity("Physics");
            reload(panel);
            select(panel, "Maths");
            final Rectangle target = new Rectangle();
            // The drop point is the centre of the cell at row 0, column 2, which is the Year 1
            // row. The Rectangle carries it off the event thread.
            ClientFixture.onEdt(() -> target.setBounds(panel.getList().getCellRect(0, 2, true)));
            // The drop is queued because it asks a question that yes answers from the test thread.
            SwingUtilities.invokeLater(() -> panel.doDrop((int) target.getCenterX(), (int) target.getCenterY(),
                    false));
            yes();
            // A path to the root of length 1 means Maths now sits directly in a folder, which the
            // last assertion shows is Year 1.
            ClientFixture.waitFor(() -> 1 == maths.getPathToRoot().size());
            reload(panel);
            assertEquals(Arrays.asList("Year 1", "Maths", "Physics"), names(panel));
            assertEquals("Year 1", ((CourseFolder) maths.getPathToRoot().get(0)).getName());
        }
        finally {
            close(panel, Modules.FOLDERS);
        }
    }

    @Test
    public void editsTheFieldsOfActivitiesAndRefusesADurationOfNoWholeSlots() throws Exception {
        final PanelCourses panel = open("E6 edit");
        try {
            final Course course = activity("Maths");
            reload(panel);
            select(panel, "Maths");
            type(panel, Field.NAME, "Algebra");
            type(panel, Field.CODE_ACTIVITY, "ALG1");
            // A duration of 1.5 is stored as 3, so each slot is half an hour in this project.
            type(panel, Field.DURATION, "1.5");
            refresh(panel);
            assertEquals("Algebra", course.getName());
            assertEquals("ALG1", course.getField(TransactionManager.getInstance().getId(), Field.CODE_ACTIVITY)
                    .toString());
            assertEquals(3, course.getEvent(1, 1).getDuration());

            // 1.2 is not a whole number of slots. The error message is closed with OK, and the
            // duration stays 3 while the new name is kept.
            type(panel, Field.DURATION, "1.2");
            refresh(panel);
            Gestures.close(ClientFixture.dialogWith(Context.getContext().get("MsgOk")),
                    Context.getContext().get("MsgOk"));
            assertEquals(3, course.getEvent(1, 1).getDuration());
            ClientFixture.waitFor(() -> Arrays.asList("Algebra").equals(names(panel)));
        }
        finally {
            close(panel);
        }
    }

    /**
     * Types the text in the field of the Data tab, as the user does.
     */
    static void type(final PanelCourses panel, final Field field, final String text) throws Exception {
        // Only the text of the Data tab's field is set. The tests call refresh before reading the
        // course back.
        ClientFixture.onEdt(() -> ((JTextComponent) ((PanelCourseData) ClientFixture.find(panel,
                PanelCourseData.class, null)).getField(field)).setText(text));
    }

    @Test
    public void setsWeightsIncrementallyAndStepByStep() throws Exception {
        final PanelCourses panel = open("E7 weights", Modules.FOLDERS, Modules.PRIORITIES, Modules.ENGINE);
        try {
            final Course maths = activity("Maths");
            final Course physics = activity("Physics");
            reload(panel);
            select(panel, "Maths", "Physics");
            // Incremental weights on Maths and Physics give 0 and 1 in tree order, and weight up
            // then raises both by one.
            popup(panel, "ACTION_SET_WEIGHT_INCREMENTAL");
            ClientFixture.waitFor(() -> "1".equals(weight(physics)));
            assertEquals("0", weight(maths));

            ClientFixture.press(panel, "ACTION_WEIGHT_UP");
            ClientFixture.waitFor(() -> "2".equals(weight(physics)));
            assertEquals("1", weight(maths));
        }
        finally {
            close(panel, Modules.FOLDERS, Modules.PRIORITIES, Modules.ENGINE);
        }
    }

    private static String weight(final Course course) throws Exception {
        // String.valueOf turns a missing value into "null" rather than failing, so the polling
        // comparisons simply keep waiting.
        return String.valueOf(course.getField(TransactionManager.getInstance().getId(), Field.WEIGHT));
    }

    /**
     * Shows the tab of this id (TAB_SECURITY, ...), as a click on it does.
     */
    static void showTab(final PanelCourses panel, final String id) throws Exception {
        // The tab is looked up by its localized label, taken from "Label." followed by the id.
        ClientFixture.onEdt(() -> panel.getTab().setSelectedIndex(panel.getTab().indexOfTab(
                Context.getContext().get("Label." + id))));
        ClientFixture.onEdt(() -> { });
    }

    @Test
    public void givesActivitiesAndFoldersAProfile() throws Exception {
        final PanelCourses panel = open("E12 rights", Modules.FOLDERS);
        try {
            final InfoProfile profile = ClientUsersManager.getInstance().createProfile("e12 teachers", -1);
            RMICache.getInstance().getProxy().getRoot().createChild(TransactionManager.getInstance().getId(),
                    "Year 1");
            final Course maths = activity("Maths");
            reload(panel);
            showTab(panel, "TAB_SECURITY");
            final JList profiles = (JList) ClientFixture.find(ClientFixture.find(panel, PanelSecurity.class, null),
                    JList.class, null);
            // Each item is selected alone, and the profile is set for it in turn. The assertions
            // read the profile back through the server for both the activity and the folder.
            for (final String name : new String[] {"Maths", "Year 1"}) {
                select(panel, name);
                // The profile choice is queued because it asks a question that yes answers from
                // the test thread.
                SwingUtilities.invokeLater(() -> profiles.setSelectedValue(profile, true));
                yes();
                refresh(panel);
            }

            assertEquals("e12 teachers", RMICache.getInstance().getProxy().getCourses(new int[] {maths.getOid()})
                    .getList().getSecurityInfo().getProfile().getName());
            assertEquals("e12 teachers", RMICache.getInstance().getProxy().getCourseFoldersSecurityInfo(
                    Arrays.asList(RMICache.getInstance().getProject().getFolderByOid(((Node2) panel.getTree()
                            .getPathForRow(0).getLastPathComponent()).getOid()))).getProfile().getName());
        }
        finally {
            close(panel, Modules.FOLDERS);
        }
    }

    @Test
    public void setsTheTimeFrameOfActivitiesOrDrivesItFromAMacroActivity() throws Exception {
        final PanelCourses panel = open("E11 time frames", Modules.MACRO);
        try {
            final Course lecture = activity("Lecture");
            final Course tutorial = activity("Tutorial");
            reload(panel);
            select(panel, "Tutorial");
            showTab(panel, "TAB_TF");
            final JComboBox grids = (JComboBox) ClientFixture.find(ClientFixture.find(panel, PanelTF.class, null),
                    JComboBox.class, null);
            // Index 0 of the grid combo makes the tutorial's time frame all specific, which is
            // checked through the server.
            ClientFixture.onEdt(() -> grids.setSelectedIndex(0));
            ClientFixture.waitFor(() -> RMICache.getInstance().getProxy().getCourses(new int[] {tutorial.getOid()})
                    .getList().getSelectionGrid(false).isAllSpecific());

            SwingUtilities.invokeLater(() -> {
                for (int i = 0; i < grids.getItemCount(); i++) {
                    // Choosing the entry with id -4 opens a dialog with a tree table of
                    // activities. Lecture is picked there and confirmed with OK.
                    if (-4 == ((StdTimeFrameInfo) grids.getItemAt(i)).getId()) {
                        grids.setSelectedIndex(i);
                    }
                }
            });
            final Window dialog = ClientFixture.dialogWith(JTreeTable.class, null);
            final JTree courses = ((JTreeTable) ClientFixture.find(dialog, JTreeTable.class, null)).getTree();
            ClientFixture.waitFor(() -> courses.getRowCount() > 0);
            ClientFixture.onEdt(() -> {
                for (int row = 0; row < courses.getRowCount(); row++) {
                    if ("Lecture".equals(courses.getPathForRow(row).getLastPathComponent().toString())) {
                        courses.setSelectionRow(row);
                    }
                }
            });
            Gestures.close(dialog, Context.getContext().get("MsgOk"));
            // Tutorial is then driven by Lecture, which becomes a macro activity, and the level
            // the assertion reads is not below CLOSED.
            ClientFixture.waitFor(() -> null != tutorial.getMacro());
            assertEquals(lecture.getOid(), tutorial.getMacro().getOid());
            assertTrue(lecture.isMacro());
            assertFalse(RMICache.getInstance().getProxy().getCourses(new int[] {tutorial.getOid()}).getList()
                    .getSelectionGrid(false).getFrameValues().getLevel(0, 0, 0) < FrameValues.CLOSED);
        }
        finally {
            close(panel, Modules.MACRO);
        }
    }

    /**
     * Gives the activity two repetitions and places their events on two days, through the server (a setup).
     */
    static Course placed(final String name) throws Exception {
        final Course course = activity(name);
        // Two repetitions are set through the server before the events are placed.
        RMICache.getInstance().getProxy().getCourses(new int[] {course.getOid()}).getList().updateCourses(
                new FieldModification[] {new FieldModification(Field.REPETITION, "2")});
        for (int repetition = 0; repetition < 2; repetition++) {
            // Repetition r is placed at PanelEtTest.slot(r, 20) and later read back as getEvent(1,
            // r + 1). Repetition 0, for example, is read by getEvent(1, 1).
            assertNotNull(course.placeEvent(TransactionManager.getInstance().getId(), 0, repetition,
                    PanelEtTest.slot(repetition, 20), null));
        }
        return course;
    }

    @Test
    public void unschedulesAllTheEventsOfActivities() throws Exception {
        final PanelCourses panel = open("E13 unschedule");
        try {
            final Course maths = placed("Maths");
            final Course physics = placed("Physics");
            final Course chemistry = placed("Chemistry");
            reload(panel);
            // Only two of the three activities are selected, so the third keeps its events where
            // they were placed.
            select(panel, "Maths", "Physics");
            popup(panel, "ACTION_UNSCHEDULE_COURSES_EVENTS");
            yes();
            // -1 as the absolute slot means the event is no longer placed. The last event of the
            // second activity is polled as the sign the action is done.
            ClientFixture.waitFor(() -> -1 == physics.getEvent(1, 2).getAbsoluteSlot());
            for (int repetition = 1; repetition <= 2; repetition++) {
                assertEquals(-1, maths.getEvent(1, repetition).getAbsoluteSlot());
                assertEquals(PanelEtTest.slot(repetition - 1, 20), chemistry.getEvent(1, repetition)
                        .getAbsoluteSlot());
            }
        }
        finally {
            close(panel);
        }
    }
}
