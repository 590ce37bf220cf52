/*
 * Drives the resources window of the client as a user would, and checks both the widgets and what
 * the server then holds. Each test opens a new project and its window with open, and builds its
 * resources, activities and settings straight through the server proxy. It then acts through
 * select, drop, showTab, button presses and popup commands, and answers any dialog with answer or
 * pick. Swing state is read and changed inside ClientFixture.onEdt. Commands that may open a modal
 * dialog are sent with invokeLater instead, so the test thread stays free to answer it. After each
 * test, closeWindows closes any resources, activities or timetable window still showing, so the
 * next test starts with no window open.
 */
package com.zalmelin.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalmelin.client.Client;
import com.zalmelin.client.ClientFixture;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.panels.users.PanelAdminTest;
import com.zalmelin.struct.Entity;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.FieldModification;
import com.zalmelin.tree.NodeEntity;
import com.zalmelin.widgets.Context;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * The jobs of the resources window (menu "participants"), each from its button, popup item or tab.
 */
public class PanelResourceTest {

    /**
     * Closes the windows the test opened.
     */
    @org.junit.After
    public void closeWindows() throws Exception {
        // The client is fetched once, and each window is checked and closed on the event thread. A
        // test that failed halfway still leaves none of the three windows open for the next test.
        final Client client = ClientFixture.client();
        for (final String window : new String[] {"PANEL_RESOURCES", "PANEL_COURSES", "PANEL_ET"}) {
            ClientFixture.onEdt(() -> {
                if (client.getDesktop().isVisible(window)) {
                    client.getDesktop().getWindow(window).doDefaultCloseAction();
                }
            });
        }
    }

    /**
     * Opens a new project and its resources window.
     */
    static PanelResource open(final String project) throws Exception {
        // The tests below expect each category to hold only what they create themselves, so each
        // call opens a new project under its own name.
        final Client client = ClientFixture.openNewProject(project);
        ClientFixture.command(client, "participants");
        // A one-element array lets the lambda, which runs on the event thread, hand the panel back
        // to this thread.
        final PanelResource[] panel = new PanelResource[1];
        // The condition is polled until the window is visible. Each poll reads the desktop on the
        // event thread, and it leaves null while the window is not yet shown.
        ClientFixture.waitFor(() -> {
            ClientFixture.onEdt(() -> panel[0] = client.getDesktop().isVisible("PANEL_RESOURCES")
                    ? (PanelResource) client.getDesktop().getWindow("PANEL_RESOURCES").getContent() : null);
            return null != panel[0];
        });
        // The empty task passes through the event thread once more, after the window appeared,
        // before the panel is handed to the test.
        ClientFixture.onEdt(() -> { });
        return panel[0];
    }

    /**
     * Creates a resource (or a group) of the category, in the group, through the server, as a setup.
     */
    static Entity create(final int category, final Entity group, final boolean folder, final String name)
            throws Exception {
        // createResource puts the new resource in the category, under the group, or at the top
        // when the group is null. When folder is true it makes a group instead of a resource.
        final Entity entity = RMICache.getInstance().getProxy().createResource(category, group, folder);
        // The name is written by a second server call on the listing of this one oid, as a single
        // NAME modification.
        RMICache.getInstance().getProxy().getEntities(new int[] {entity.getOid()}).getList().updateEntities(
                new FieldModification[] {new FieldModification(
                        Field.NAME, name)});
        return entity;
    }

    /**
     * Selects the tree's root of the category, as a click does.
     */
    static void selectCategory(final PanelResource panel, final int category) throws Exception {
        // Categories are numbered from 1, so category 2 selects the root's child at index 1. The
        // path runs from the root to that category node.
        ClientFixture.onEdt(() -> {
            final JTree tree = panel.getTree();
            final TreeNode root = (TreeNode) tree.getModel().getRoot();
            tree.setSelectionPath(new TreePath(new Object[] {root, root.getChildAt(category - 1)}));
        });
    }

    /**
     * Selects the resources of these names, as clicks do; @return their nodes
     */
    static void select(final PanelResource panel, final String... names) throws Exception {
        ClientFixture.onEdt(() -> {
            // fullUpdate comes first, so that resources created through the server after the
            // window opened show in the tree before it is searched.
            panel.fullUpdate();
            final JTree tree = panel.getTree();
            // getRowCount is read again on each pass, so rows revealed by expanding a group are
            // themselves expanded. Groups at any depth open this way.
            for (int row = 0; row < tree.getRowCount(); row++) {
                tree.expandRow(row);
            }
            final List<TreePath> paths = new ArrayList<TreePath>();
            // Each name is matched against every row. A missing name or a name shown twice makes
            // the count check below fail, so the names must be unique and present.
            for (final String name : names) {
                for (int row = 0; row < tree.getRowCount(); row++) {
                    final Object node = tree.getPathForRow(row).getLastPathComponent();
                    // The instanceof check comes before label, because label casts the row's node
                    // to NodeEntity. Category roots are skipped this way.
                    if (node instanceof NodeEntity && name.equals(label(tree, row))) {
                        paths.add(tree.getPathForRow(row));
                    }
                }
            }
            assertEquals(names.length, paths.size());
            // All the paths are set in one call, which gives a single multiple selection.
            tree.setSelectionPaths(paths.toArray(new TreePath[paths.size()]));
        });
    }

    /**
     * Reads the name through the node's model. String.valueOf turns a null name into "null" rather
     * than failing.
     */
    private static String label(final JTree tree, final int row) {
        final NodeEntity node = (NodeEntity) tree.getPathForRow(row).getLastPathComponent();
        return String.valueOf(node.getModel().getField(Field.NAME, node));
    }

    /**
     * @return the names of the children of the tree's node (a category root, or a group)
     */
    static List<String> children(final PanelResource panel, final TreeNode parent) throws Exception {
        // The list is filled on the event thread and returned afterwards. Every child is cast to
        // NodeEntity, so a parent with any other kind of child node fails with a
        // ClassCastException.
        final List<String> names = new ArrayList<String>();
        ClientFixture.onEdt(() -> {
            for (int i = 0; i < parent.getChildCount(); i++) {
                final NodeEntity node = (NodeEntity) parent.getChildAt(i);
                names.add(String.valueOf(node.getModel().getField(Field.NAME, node)));
            }
        });
        return names;
    }

    /**
     * @return the text field of the field in the Data tab
     */
    static javax.swing.text.JTextComponent dataField(final PanelResource panel, final Field field) {
        // Finds the panel of the Data tab inside the resources window and casts the field's
        // component to a text component.
        return (javax.swing.text.JTextComponent) ((PanelResourceData) ClientFixture.find(panel,
                PanelResourceData.class, null)).getField(field);
    }

    /**
     * Category 1 is the root's child at index 0. Unlike selectCategory, this reads the tree on the
     * calling thread.
     */
    static TreeNode categoryRoot(final PanelResource panel, final int category) {
        return ((TreeNode) panel.getTree().getModel().getRoot()).getChildAt(category - 1);
    }

    /**
     * The tree shows the resources of each category; a selection shows its fields in the Data tab; it jumps to
     * its activities and its timetable
     */
    @Test
    public void browsesAndSelectsResources() throws Exception {
        final PanelResource panel = open("Resources D1");
        // Category 2 gets the group Physics, which holds Curie and Bohr, and category 3 gets Room
        // 101 at its top.
        final Entity group = create(2, null, true, "Physics");
        create(2, group, false, "Curie");
        create(2, group, false, "Bohr");
        create(3, null, false, "Room 101");

        select(panel, "Curie");
        assertEquals(1, panel.getSelection().size());
        assertEquals("Curie", dataField(panel, Field.NAME).getText());
        assertEquals(java.util.Arrays.asList("Physics"), children(panel, categoryRoot(panel, 2)));
        // Bohr comes before Curie although Curie was created first, so the test expects the tree
        // to show a group's children sorted by name.
        assertEquals(java.util.Arrays.asList("Bohr", "Curie"), children(panel,
                categoryRoot(panel, 2).getChildAt(0)));
        assertEquals(java.util.Arrays.asList("Room 101"), children(panel, categoryRoot(panel, 3)));

        select(panel, "Curie", "Bohr");
        assertEquals(2, panel.getSelection().size());
        // With two resources selected, the test expects the Data field's font to be italic.
        assertTrue(dataField(panel, Field.NAME).getFont().isItalic());

        // Pauli takes part in one activity. A second activity is created with no participants, so
        // the activities window must show only Pauli's one row, as checked below.
        final Entity pauli = create(2, group, false, "Pauli");
        list(pauli).associateTo(RMICache.getInstance().getProxy().createActivity());
        RMICache.getInstance().getProxy().createActivity();
        select(panel, "Pauli");
        // The command goes through popup, and courses() waits for the activities window to show.
        popup(panel, "ACTION_SHOW_COURSE");
        final PanelCourses courses = courses();
        assertEquals(pauli.getOid(), courses.getCurrentEntity().getOid());
        // The row count is polled because the activities tree fills after the window shows. One
        // row means the activity without participants is left out.
        ClientFixture.waitFor(() -> 1 == courses.getTree().getRowCount());

        popup(panel, "ACTION_SHOW_TIMETABLE");
        // find is called again after the null check, because the window may not exist on the first
        // poll.
        ClientFixture.waitFor(() -> null != ClientFixture.find(ClientFixture.client(), PanelEt.class, null)
                && ClientFixture.find(ClientFixture.client(), PanelEt.class, null).isShowing());
        final PanelEt timetable = (PanelEt) ClientFixture.find(ClientFixture.client(), PanelEt.class, null);
        // The timetable's selection is set after the window shows, so it is polled until it holds
        // exactly one resource.
        ClientFixture.waitFor(() -> null != timetable.getSelection() && 1 == timetable.getSelection().size());
        assertEquals(pauli.getOid(), timetable.getSelection().getList().getOids()[0]);
    }

    /**
     * @return the activities window, once it shows
     */
    static PanelCourses courses() throws Exception {
        // Same pattern as in open: poll until the window exists and shows, then pass through the
        // event thread once more before using it.
        ClientFixture.waitFor(() -> null != ClientFixture.find(ClientFixture.client(), PanelCourses.class, null)
                && ClientFixture.find(ClientFixture.client(), PanelCourses.class, null).isShowing());
        ClientFixture.onEdt(() -> { });
        return (PanelCourses) ClientFixture.find(ClientFixture.client(), PanelCourses.class, null);
    }

    /** The buttons create a group at the top of a category, then a resource in the selected group */
    @Test
    public void createsAGroupAndAResource() throws Exception {
        final PanelResource panel = open("Resources D2");
        // Selecting the root of category 3, with no group selected, makes the new group go at the
        // top of that category.
        selectCategory(panel, 3);
        ClientFixture.press(panel, "ACTION_CREATE_ENTITY_GROUP");
        // The empty task lets the work the press queued on the event thread run before the
        // selection is read.
        ClientFixture.onEdt(() -> { });
        assertEquals(1, panel.getSelection().size());
        // The group just created is expected to be the selection. The next press creates the
        // resource inside it.
        final Entity group = panel.getSelection().getObjects()[0];
        ClientFixture.press(panel, "ACTION_CREATE_ENTITY");
        ClientFixture.onEdt(() -> { });

        // After the second press, the selection is the new resource. It must be of category 3 and
        // sit inside the group, as the two listings below check.
        final Entity resource = panel.getSelection().getObjects()[0];
        assertEquals(3, resource.getEntityType());
        assertTrue(group.isFatherOf(resource));
        assertEquals(java.util.Arrays.asList(group.getName()), children(panel, categoryRoot(panel, 3)));
        assertEquals(java.util.Arrays.asList(resource.getName()), children(panel,
                categoryRoot(panel, 3).getChildAt(0)));
    }

    /**
     * Answers the dialog that shows with the button of this keyword, and waits for the command to end.
     */
    static void answer(final String keyword) throws Exception {
        // The keyword is turned into the button's shown text through Context, and that text is
        // passed on.
        PanelAdminTest.confirmation(Context.getContext().get(keyword));
    }

    /**
     * A group is copied with what it holds, and the copy selected; with the activities of its resources, the
     * copies in their places, the other participants of the categories kept, the time frames, links and folders
     */
    @Test
    public void copiesAGroupWithItsResources() throws Exception {
        // The body runs within Gestures.withModules with the LINKS and FOLDERS modules given at
        // its end, and returns null as the body must return a value.
        Gestures.withModules(() -> {
            final PanelResource panel = open("Resources D3");
            final Entity group = create(2, null, true, "Physics");
            final Entity curie = create(2, group, false, "Curie");
            // optics is created in a new folder named Sciences under the root, inside the current
            // transaction's id. lab is a plain activity with no folder.
            final com.zalmelin.struct.Course optics = RMICache.getInstance().getProxy().getRoot().createChild(
                    com.zalmelin.clientmanager.TransactionManager.getInstance().getId(), "Sciences").createActivity(
                    com.zalmelin.clientmanager.TransactionManager.getInstance().getId());
            final com.zalmelin.struct.Course lab = RMICache.getInstance().getProxy().createActivity();
            // optics gets three participants: Curie from category 2, Room 1 from category 3 and
            // Class A from category 1.
            list(curie, create(3, null, false, "Room 1"), create(1, null, false, "Class A")).associateTo(optics);
            // -1 gives optics a time frame of its own, the same value chooseFrame uses for a
            // specific frame. Below, the copy is checked to be all specific too.
            courses(optics).setDefaultTimeFrame(-1, false);
            // This links optics and lab. After the copy, lab is expected to hold two links: the
            // one to optics and one to its copy.
            courses(optics, lab).createLink(new com.zalmelin.struct.links.CreateLink(false, false, (short) 1,
                    com.zalmelin.struct.links.NsdInfo.get(1, 2)));

            select(panel, "Physics");
            ClientFixture.press(panel, "ACTION_COPY_ENTITY");
            final java.awt.Window dialog = ClientFixture.dialogWith(PanelCopyEntity.class, null);
            ClientFixture.onEdt(() -> {
                // Every option is ticked except CheckKeepStudents, which is cleared. So Class A,
                // of category 1, is not kept in the copied activity, while Room 1 is kept.
                for (final String check : new String[] {"CheckCopyCourses", "CheckKeepClassrooms", "CheckCopyCourseTF",
                    "CheckCopyLinks", "CheckCopyFolders", "CheckKeepStudents"}) {
                    ((javax.swing.JCheckBox) ClientFixture.find(dialog, javax.swing.JCheckBox.class, Context
                            .getContext().get(check))).setSelected(!"CheckKeepStudents".equals(check));
                }
            });
            answer("MsgOk");

            // After the Ok, the copy is expected to be the selection.
            final Entity copy = panel.getSelection().getObjects()[0];
            assertEquals("Copy of Physics", copy.getName());
            // The names are sorted, so "Copy of Physics" comes before "Physics" and the copy is
            // the root's first child.
            assertEquals(java.util.Arrays.asList("Copy of Physics", "Physics"), children(panel, categoryRoot(panel,
                    2)));
            // The copy, at index 0, holds a resource named Curie of its own.
            assertEquals(java.util.Arrays.asList("Curie"), children(panel, categoryRoot(panel, 2).getChildAt(0)));
            final com.zalmelin.proxy.ListCourseInfo copies = list(copy).getCourses();
            assertEquals(1, copies.size());
            // The copied activity must be a new object, not optics itself.
            assertFalse(optics.getOid() == copies.getObjects()[0].getOid());
            final List<String> participants = new ArrayList<String>();
            for (final Entity each : copies.getList().participants().getObjects()) {
                // " itself" is appended when the participant is the original Curie. The expected
                // "Curie" without it shows that the copy's activity takes the copied Curie, while
                // Room 1 is kept as it is.
                participants.add(each.getName() + (each.getOid() == curie.getOid() ? " itself" : ""));
            }
            // Sorting makes the check independent of the order the server returns participants in.
            java.util.Collections.sort(participants);
            assertEquals("[Curie, Room 1]", participants.toString());
            assertTrue(copies.getList().getSelectionGrid(false).isAllSpecific());
            assertEquals(1, copies.getList().getLinks(0).size());
            assertEquals(2, courses(lab).getLinks(0).size());
            // The copy sits in a folder also named Sciences, and the next check shows it is a
            // different folder from that of optics.
            assertEquals("Sciences", copies.getObjects()[0].getCourseCourseFolder().getName());
            assertFalse(optics.getCourseCourseFolder().getOid() == copies.getObjects()[0].getCourseCourseFolder()
                    .getOid());
            return null;
        }, com.zalmelin.modules.Modules.LINKS, com.zalmelin.modules.Modules.FOLDERS);
    }

    /**
     * @return the selection of these activities
     */
    static com.zalmelin.proxy.ListCourse courses(final com.zalmelin.struct.Course... courses) throws Exception {
        // The oids keep the order of the arguments, and the server's listing is fetched for them
        // all at once.
        final int[] oids = new int[courses.length];
        for (int i = 0; i < oids.length; i++) {
            oids[i] = courses[i].getOid();
        }
        return RMICache.getInstance().getProxy().getCourses(oids).getList();
    }

    /** The selected resources are deleted once the user agrees, with the activities only they took part in */
    @Test
    public void deletesResources() throws Exception {
        final PanelResource panel = open("Resources D4");
        final Entity curie = create(2, null, false, "Curie");
        final Entity bohr = create(2, null, false, "Bohr");
        create(2, null, false, "Pauli");

        select(panel, "Curie", "Pauli");
        ClientFixture.press(panel, "ACTION_DELETE_ENTITY");
        // Cancel leaves the tree as it was, so all three resources remain.
        answer("MsgCancel");
        assertEquals(3, children(panel, categoryRoot(panel, 2)).size());
        ClientFixture.press(panel, "ACTION_DELETE_ENTITY");
        answer("MsgOk");
        assertEquals(java.util.Arrays.asList("Bohr"), children(panel, categoryRoot(panel, 2)));
        // Once the deleted resources are gone, nothing is selected.
        assertEquals(0, panel.getSelection().size());

        final Entity dirac = create(2, null, false, "Dirac");
        final com.zalmelin.struct.Course alone = RMICache.getInstance().getProxy().createActivity();
        final com.zalmelin.struct.Course shared = RMICache.getInstance().getProxy().createActivity();
        // Dirac is the only participant of alone, while shared also has Bohr. This tells the
        // activities that must go apart from those that must stay.
        list(dirac).associateTo(alone);
        list(dirac, bohr).associateTo(shared);
        // The option is set to "1" only around this delete. The finally block sets it back to "0"
        // even when the delete fails, so later tests see it off.
        com.zalmelin.client.ClientProperties.getInstance().set(
                com.zalmelin.properties.ClientProperty.OPTION_DELETE_PARTICIPANT_TEACHER, "1");
        try {
            select(panel, "Dirac");
            ClientFixture.press(panel, "ACTION_DELETE_ENTITY");
            answer("MsgYes");
        }
        finally {
            com.zalmelin.client.ClientProperties.getInstance().set(
                    com.zalmelin.properties.ClientProperty.OPTION_DELETE_PARTICIPANT_TEACHER, "0");
        }
        // alone, which only Dirac took part in, is gone, so the server returns null for its oid.
        // shared stays, with Bohr as its only activity.
        assertEquals(null, RMICache.getInstance().getProject().getObjects(new int[] {alone.getOid()})[0]);
        assertEquals(shared.getOid(), list(bohr).getCourses().getList().getOids()[0]);
        assertEquals(1, list(bohr).getCourses().size());
    }

    /** Resources dropped on a group go into it; a group dropped into itself stays */
    @Test
    public void movesResourcesByDragAndDrop() throws Exception {
        final PanelResource panel = open("Resources D5");
        create(2, null, true, "Physics");
        create(2, null, false, "Curie");

        select(panel, "Curie");
        // Curie at the top is dropped onto the group Physics, and the confirmation is answered
        // Yes.
        drop(panel, "Physics");
        answer("MsgYes");
        assertEquals(java.util.Arrays.asList("Physics"), children(panel, categoryRoot(panel, 2)));
        assertEquals(java.util.Arrays.asList("Curie"), children(panel, categoryRoot(panel, 2).getChildAt(0)));

        select(panel, "Physics");
        // Physics is dropped onto Curie, which it already holds. After Yes and then Ok to a second
        // dialog, the tree is unchanged.
        drop(panel, "Curie");
        answer("MsgYes");
        answer("MsgOk");
        assertEquals(java.util.Arrays.asList("Physics"), children(panel, categoryRoot(panel, 2)));
        assertEquals(java.util.Arrays.asList("Curie"), children(panel, categoryRoot(panel, 2).getChildAt(0)));
    }

    /**
     * Drops the selection on the row of the resource of this name, as the mouse does.
     */
    static void drop(final PanelResource panel, final String name) throws Exception {
        // The bounds are found on the event thread. When several rows match, the last wins, and
        // when none matches the bounds stay null and the drop below fails.
        final java.awt.Rectangle[] bounds = new java.awt.Rectangle[1];
        ClientFixture.onEdt(() -> {
            final JTree tree = panel.getTree();
            for (int row = 0; row < tree.getRowCount(); row++) {
                if (tree.getPathForRow(row).getLastPathComponent() instanceof NodeEntity && name.equals(label(tree,
                        row))) {
                    bounds[0] = tree.getRowBounds(row);
                }
            }
        });
        // invokeLater rather than onEdt, because the drop may open a modal dialog that the test
        // thread must still be free to answer. The point is 5 pixels right of and 2 below the
        // row's top-left corner, so it falls inside the row.
        javax.swing.SwingUtilities.invokeLater(() -> panel.doDrop(bounds[0].x + 5, bounds[0].y + 2, false));
    }

    /** The fields typed in the Data tab are written when the selection changes; the URL opens in a browser */
    @Test
    public void editsTheFieldsAndOpensTheUrl() throws Exception {
        final PanelResource panel = open("Resources D6");
        create(3, null, false, "Room 101");
        create(3, null, false, "Room 102");

        select(panel, "Room 101");
        // All three fields of Room 101 are typed in one event-thread task, and nothing is written
        // until the selection changes.
        ClientFixture.onEdt(() -> {
            dataField(panel, Field.NAME).setText("Lab 101");
            dataField(panel, Field.CODE_RESOURCE).setText("L101");
            dataField(panel, Field.URL_RESOURCE).setText("file:///rooms/101");
        });
        // Selecting Room 102 writes the edits. Selecting "Lab 101" then works only if the new name
        // reached the tree, and the code is read back as L101.
        select(panel, "Room 102");
        select(panel, "Lab 101");
        assertEquals("L101", dataField(panel, Field.CODE_RESOURCE).getText());

        // A blank name. Leaving it shows a message answered Ok, and "Lab 101" is still found
        // afterwards, so the blank name is not written.
        ClientFixture.onEdt(() -> dataField(panel, Field.NAME).setText(" "));
        select(panel, "Room 102");
        answer("MsgOk");
        select(panel, "Lab 101");

        // ExportsTest.url runs the press and gives back the address sent to the browser. It must
        // equal the URL typed earlier.
        assertEquals("file:///rooms/101", ExportsTest.url(() -> {
            ClientFixture.press(panel, "ACTION_BROWSER");
            return null;
        }));
    }

    /**
     * Shows the tab of the resources window of this keyword, as a click does.
     */
    static void showTab(final PanelResource panel, final String keyword) throws Exception {
        ClientFixture.onEdt(() -> {
            final javax.swing.JTabbedPane tabs = (javax.swing.JTabbedPane) ClientFixture.find(panel,
                    javax.swing.JTabbedPane.class, null);
            // The tab is found by its shown title, which Context gives for the keyword.
            tabs.setSelectedIndex(tabs.indexOfTab(Context.getContext().get(keyword)));
        });
    }

    /**
     * @return the text fields of the maxima in the tab (a day, a week, a month, a year)
     */
    static List<com.zalmelin.widgets.DoubleTextField> maxima(final java.awt.Container container) {
        // The fields are taken in the order Gestures.all returns them. The tests rely on index 0
        // being the day and index 1 the week.
        return Gestures.all(container, com.zalmelin.widgets.DoubleTextField.class);
    }

    /** The maximum time a resource is used a day and a week, in hours, and whether it counts */
    @Test
    public void setsTheCounters() throws Exception {
        final PanelResource panel = open("Resources D7");
        create(2, null, false, "Curie");
        create(2, null, false, "Bohr");

        select(panel, "Curie");
        showTab(panel, "Label.TAB_COUNTERS");
        final PanelResourceCounters counters = (PanelResourceCounters) ClientFixture.find(panel,
                PanelResourceCounters.class, null);
        ClientFixture.onEdt(() -> {
            // Curie gets 4 hours a day and 20.5 a week, and the tab's one checkbox is toggled.
            maxima(counters).get(0).setText("4");
            maxima(counters).get(1).setText("20.5");
            ((javax.swing.JCheckBox) ClientFixture.find(counters, javax.swing.JCheckBox.class, null)).doClick();
        });
        select(panel, "Bohr");
        // Bohr shows 0, which tells that the values belong to Curie alone. Selecting Curie again
        // shows them written.
        assertEquals("0", maxima(counters).get(0).getText());
        select(panel, "Curie");
        assertEquals("4", maxima(counters).get(0).getText());
        assertEquals("20.5", maxima(counters).get(1).getText());
        assertTrue(((javax.swing.JCheckBox) ClientFixture.find(counters, javax.swing.JCheckBox.class, null))
                .isSelected());
        select(panel, "Curie", "Bohr");
        // With both selected, the day field is expected in italics.
        assertTrue(maxima(counters).get(0).getFont().isItalic());
    }

    /**
     * Picks these resources in the dialog of resources to add that shows, and accepts it.
     */
    static void pick(final Entity... entities) throws Exception {
        // Waits for the dialog holding the picker. select on its model must report success before
        // Ok is pressed.
        final java.awt.Window dialog = ClientFixture.dialogWith(PanelAddParticipants.class, null);
        final PanelAddParticipants picker = (PanelAddParticipants) ClientFixture.find(dialog,
                PanelAddParticipants.class, null);
        ClientFixture.onEdt(() -> assertTrue(picker.getModel().select(java.util.Arrays.asList(entities))));
        answer("MsgOk");
    }

    /**
     * Sends the command of an item of a popup menu to the panel, as a click on the item does.
     */
    static void popup(final java.awt.event.ActionListener panel, final String command) {
        // invokeLater because the command may open a modal dialog, which answer or another helper
        // then handles from the test thread.
        javax.swing.SwingUtilities.invokeLater(() -> panel.actionPerformed(new java.awt.event.ActionEvent(panel,
                java.awt.event.ActionEvent.ACTION_PERFORMED, command.intern())));
    }

    /** Setup times with other resources are added, given a time and taken off */
    @Test
    public void definesSetupTimes() throws Exception {
        Gestures.withModules(() -> {
            final PanelResource panel = open("Resources D9");
            create(3, null, false, "Room 101");
            final Entity lab = create(3, null, false, "Lab");
            final Entity hall = create(3, null, false, "Hall");

            select(panel, "Room 101");
            showTab(panel, "Label.TAB_COUNTERS");
            final PanelSetupTime setups = (PanelSetupTime) ClientFixture.find(panel, PanelSetupTime.class, null);
            ClientFixture.press(setups, "ACTION_ADD_SETUP_TIME");
            pick(lab, hall);
            // fullUpdate makes the table reread the setup times the pick added, one row for each
            // of Lab and Hall.
            ClientFixture.onEdt(() -> setups.fullUpdate());
            assertEquals(2, setups.getTable().getRowCount());

            // Both rows are selected, so the 1.5 typed in the edit dialog applies to both.
            ClientFixture.onEdt(() -> setups.getTable().setRowSelectionInterval(0, 1));
            popup(setups, "ACTION_MODIFY_SETUP_TIME");
            final java.awt.Window edit = ClientFixture.dialogWith(PanelSetupTimeEdit.class, null);
            ClientFixture.onEdt(() -> ((PanelSetupTimeEdit) ClientFixture.find(edit, PanelSetupTimeEdit.class, null))
                    .getAfterEdit().getField().setText("1.5"));
            answer("MsgOk");
            final com.zalmelin.info.InfoSetupTime[] infos = (com.zalmelin.info.InfoSetupTime[]) panel.getSelection()
                    .getList().getInfoSetupTime();
            // Each of the two setup times holds 3 after 1.5 was typed.
            assertEquals(2, infos.length);
            assertEquals(3, infos[0].getAfterValue());
            assertEquals(3, infos[1].getAfterValue());

            // Only the first row is removed after Yes, leaving one row and one setup time on the
            // server.
            ClientFixture.onEdt(() -> setups.getTable().setRowSelectionInterval(0, 0));
            ClientFixture.press(setups, "ACTION_REMOVE_SETUP_TIME");
            answer("MsgYes");
            assertEquals(1, setups.getTable().getRowCount());
            assertEquals(1, panel.getSelection().getList().getInfoSetupTime().length);
            return null;
        }, com.zalmelin.modules.Modules.SETUPTIME);
    }

    /**
     * @return the names shown in the first column of the table
     */
    static List<String> rows(final javax.swing.JTable table) throws Exception {
        final List<String> names = new ArrayList<String>();
        ClientFixture.onEdt(() -> {
            for (int row = 0; row < table.getRowCount(); row++) {
                // Each cell value is turned into text with toString, so a null cell would fail.
                // The names are sorted after, so the table's order does not matter.
                names.add(table.getValueAt(row, 0).toString());
            }
        });
        java.util.Collections.sort(names);
        return names;
    }

    /** Members are added to a set, counted and taken off; a resource joins sets; no set holds itself */
    @Test
    public void managesSetsAndMemberships() throws Exception {
        Gestures.withModules(() -> {
            final PanelResource panel = open("Resources D10");
            final Entity classA = create(1, null, false, "Class A");
            final Entity classB = create(1, null, false, "Class B");
            final Entity group1 = create(1, null, false, "Group 1");
            final Entity group2 = create(1, null, false, "Group 2");
            // Group 1 gets 20 in its NUMBER field before it joins the set.
            RMICache.getInstance().getProxy().getEntities(new int[] {group1.getOid()}).getList().updateEntities(
                    new FieldModification[] {new FieldModification(Field.NUMBER, Integer.valueOf(20))});

            select(panel, "Class A");
            showTab(panel, "Label.TAB_SETMEMBERS");
            final PanelResourceSetMembers members = (PanelResourceSetMembers) ClientFixture.find(panel,
                    PanelResourceSetMembers.class, null);
            // Group 1 and Group 2 become members of Class A, and the table of the tab lists them.
            ClientFixture.press(members, "ACTION_CREATE_SETMEMBER");
            pick(group1, group2);
            final javax.swing.JTable set = Gestures.all(members, javax.swing.JTable.class).get(0);
            assertEquals(java.util.Arrays.asList("Group 1", "Group 2"), rows(set));

            ClientFixture.onEdt(() -> {
                // The row of Group 1 is found by its name, since the table's order is not known.
                // Its second column is set through the model, as an edit of the cell does.
                final int row = "Group 1".equals(set.getValueAt(0, 0).toString()) ? 0 : 1;
                set.getModel().setValueAt("12", row, 1);
            });
            // The empty task lets whatever the edit queued on the event thread run before the row
            // is selected.
            ClientFixture.onEdt(() -> { });
            ClientFixture.onEdt(() -> {
                final int row = "Group 2".equals(set.getValueAt(0, 0).toString()) ? 0 : 1;
                set.setRowSelectionInterval(row, row);
            });
            ClientFixture.press(members, "ACTION_REMOVE_SETMEMBER");
            answer("MsgYes");
            // Only Group 1 is left, with its value of 12 written.
            assertEquals(java.util.Arrays.asList("Group 1"), rows(set));
            assertEquals("12", set.getValueAt(0, 1).toString());

            select(panel, "Group 1");
            showTab(panel, "Label.TAB_SETMEMBERSHIPS");
            final PanelResourceSetMemberships memberships = (PanelResourceSetMemberships) ClientFixture.find(panel,
                    PanelResourceSetMemberships.class, null);
            // From Group 1's side, Class B is added as a set it belongs to. Its memberships are
            // then Class A, from the set above, and Class B.
            ClientFixture.press(memberships, "ACTION_CREATE_SETMEMBERSHIP");
            pick(classB);
            assertEquals(java.util.Arrays.asList("Class A", "Class B"), rows(Gestures.all(memberships,
                    javax.swing.JTable.class).get(0)));

            // The selection is still Group 1, which already belongs to Class A. Adding Class A to
            // Group 1's members brings a message answered Ok, and Group 1's getSets is expected
            // empty.
            showTab(panel, "Label.TAB_SETMEMBERS");
            ClientFixture.press((PanelResourceSetMembers) ClientFixture.find(panel, PanelResourceSetMembers.class,
                    null), "ACTION_CREATE_SETMEMBER");
            pick(classA);
            answer("MsgOk");
            assertEquals(0, panel.getInfoSelection().getSets().length);
            return null;
        }, com.zalmelin.modules.Modules.MEMBERS);
    }

    /** A resource is put on sites (the buildings of rooms), with its most moves a day, and taken off one */
    @Test
    public void assignsSitesAndMovingCounters() throws Exception {
        Gestures.withModules(() -> {
            final PanelResource panel = open("Resources D11");
            // Two groups of category 3 serve as the buildings offered as sites.
            create(3, null, true, "Building A");
            create(3, null, true, "Building B");
            create(2, null, false, "Curie");
            create(2, null, false, "Bohr");

            select(panel, "Curie");
            showTab(panel, "Label.TAB_SITES");
            final PanelResourceSites sites = (PanelResourceSites) ClientFixture.find(panel, PanelResourceSites.class,
                    null);
            ClientFixture.press(sites, "ACTION_CREATE_SITE");
            // The dialog lists both buildings, and both are chosen at once.
            final java.awt.Window dialog = ClientFixture.dialogWith(javax.swing.JList.class, null);
            ClientFixture.onEdt(() -> {
                final javax.swing.JList list = (javax.swing.JList) ClientFixture.find(dialog, javax.swing.JList.class,
                        null);
                assertEquals(2, list.getModel().getSize());
                list.setSelectionInterval(0, 1);
            });
            answer("MsgOk");
            final javax.swing.JTable table = Gestures.all(sites, javax.swing.JTable.class).get(0);
            assertEquals(java.util.Arrays.asList("Building A", "Building B"), rows(table));
            assertTrue(panel.getInfoSelection().isVirtual());
            // The first integer field is set to 2, for the most moves a day.
            ClientFixture.onEdt(() -> Gestures.all(sites, com.zalmelin.widgets.IntegerTextField.class).get(0)
                    .setText("2"));

            select(panel, "Bohr");
            // Bohr has no sites, and Curie's sites and count of 2 are shown again when it is
            // selected.
            assertEquals(0, rows(table).size());
            select(panel, "Curie");
            assertEquals("2", Gestures.all(sites, com.zalmelin.widgets.IntegerTextField.class).get(0).getText());
            ClientFixture.onEdt(() -> {
                // Building A's row is found by its name, since the table's order is not known.
                final int row = "Building A".equals(table.getValueAt(0, 0).toString()) ? 0 : 1;
                table.setRowSelectionInterval(row, row);
            });
            ClientFixture.press(sites, "ACTION_REMOVE_SITE");
            answer("MsgYes");
            assertEquals(java.util.Arrays.asList("Building B"), rows(table));
            return null;
        }, com.zalmelin.modules.Modules.SITES);
    }

    /**
     * Fetches the server's listing of these resources by oid, in the given order.
     */
    static com.zalmelin.proxy.ListEntity list(final Entity... entities) throws Exception {
        final int[] oids = new int[entities.length];
        for (int i = 0; i < oids.length; i++) {
            oids[i] = entities[i].getOid();
        }
        return RMICache.getInstance().getProxy().getEntities(oids).getList();
    }

    /** @return how many positions of the first week differ between the two */
    static int changed(final com.zalmelin.struct.timeframes.FrameValues before,
            final com.zalmelin.struct.timeframes.FrameValues after) {
        // Counts the positions whose level differs over the 7 days of week 0, day size positions
        // each. For example, one slot changed by a click gives 1.
        int changed = 0;
        for (int day = 0; day < 7; day++) {
            for (int slot = 0; slot < before.getDaySize(); slot++) {
                changed += before.getLevel(0, day, slot) != after.getLevel(0, day, slot) ? 1 : 0;
            }
        }
        return changed;
    }

    /**
     * Chooses the time frame of this id in the combo box of the time frames tab, as the user does.
     */
    static void chooseFrame(final PanelResource panel, final int id) throws Exception {
        ClientFixture.onEdt(() -> {
            // The try/catch is needed because the lambda given to onEdt cannot throw the checked
            // RemoteException. It is rethrown as an IllegalStateException.
            try {
                final javax.swing.JComboBox combo = ((PanelTF) ClientFixture.find(panel, PanelTF.class, null))
                        .getComboType();
                // Every item is checked, so the last item with the id is chosen. With no match,
                // the combo is left unchanged.
                for (int i = 0; i < combo.getItemCount(); i++) {
                    if (((com.zalmelin.struct.timeframes.StdTimeFrameInfo) combo.getItemAt(i)).getId() == id) {
                        combo.setSelectedIndex(i);
                    }
                }
            }
            catch (java.rmi.RemoteException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** A resource gets its own time frame, edited in the grid, then a standard grid, then its category's */
    @Test
    public void setsTheTimeFrames() throws Exception {
        Gestures.withModules(() -> {
            final PanelResource panel = open("Resources D12");
            final Entity curie = create(2, null, false, "Curie");
            final Entity bohr = create(2, null, false, "Bohr");
            // A standard grid named Mornings is created on the server, and its id is chosen below.
            final int mornings = RMICache.getInstance().getProject().getStdTimeFramesManager().create(
                    ClientFixture.client().getId(), "Mornings");

            select(panel, "Curie");
            showTab(panel, "Label.TAB_TF");
            // A new resource inherits its time frame. Choosing -1 gives it a frame of its own.
            assertTrue(list(curie).getSelectionGrid(false).isAllInherited());
            chooseFrame(panel, -1);
            assertTrue(list(curie).getSelectionGrid(false).isAllSpecific());
            final com.zalmelin.struct.timeframes.FrameValues before = list(curie).getSelectionGrid(false)
                    .getFrameValues();
            // A click in the middle of the grid changes at least one position of Curie's own
            // frame.
            Gestures.clickCentre(ClientFixture.find(ClientFixture.find(panel, PanelTF.class, null), EtCh.class, null));
            // Selecting Bohr writes the change. Curie's frame differs from before, and Bohr's is
            // untouched.
            select(panel, "Bohr");
            assertTrue(0 != changed(before, list(curie).getSelectionGrid(false).getFrameValues()));
            assertEquals(0, changed(before, list(bohr).getSelectionGrid(false).getFrameValues()));

            // The selection is Bohr at this point, so Bohr takes the Mornings standard grid.
            chooseFrame(panel, mornings);
            assertTrue(list(bohr).getSelectionGrid(false).isAllStandard());
            assertEquals(mornings, list(bohr).getSelectionGrid(false).getFirstGridId());
            select(panel, "Curie", "Bohr");
            // -2 puts both selected resources back on their category's frame.
            chooseFrame(panel, -2);
            assertTrue(list(curie, bohr).getSelectionGrid(false).isAllInherited());
            return null;
        }, com.zalmelin.modules.Modules.STANDARD_GRIDS);
    }

    /** A resource gets its own lunch time, of its own length and slots, then the project's again */
    @Test
    public void setsTheLunchTime() throws Exception {
        Gestures.withModules(() -> {
            final PanelResource panel = open("Resources D13");
            final Entity curie = create(2, null, false, "Curie");
            final Entity bohr = create(2, null, false, "Bohr");

            select(panel, "Curie");
            showTab(panel, "Label.TAB_LT");
            final PanelLunch lunch = (PanelLunch) ClientFixture.find(panel, PanelLunch.class, null);
            // One click on the button with the up.gif icon gives Curie a lunch time of its own,
            // with a duration of 2.
            ClientFixture.onEdt(() -> Gestures.buttonWithIcon(lunch, "up.gif").doClick());
            assertTrue(list(curie).getSelectionGrid(true).isAllSpecific());
            assertEquals(2, list(curie).getSelectionGrid(true).getLunchDuration());
            final com.zalmelin.struct.timeframes.FrameValues before = list(curie).getSelectionGrid(true)
                    .getFrameValues();
            Gestures.clickCentre(ClientFixture.find(lunch, EtCh.class, null));
            // Selecting Bohr writes the click. Bohr keeps the standard lunch time.
            select(panel, "Bohr");
            assertTrue(0 != changed(before, list(curie).getSelectionGrid(true).getFrameValues()));
            assertTrue(list(bohr).getSelectionGrid(true).isAllStandard());

            select(panel, "Curie");
            // The combo's item at index 1 puts Curie back on the standard lunch time, with a
            // duration of 0.
            ClientFixture.onEdt(() -> ((PanelLunch) ClientFixture.find(panel, PanelLunch.class, null)).getComboType()
                    .setSelectedIndex(1));
            assertTrue(list(curie).getSelectionGrid(true).isAllStandard());
            assertEquals(0, list(curie).getSelectionGrid(true).getLunchDuration());
            return null;
        }, com.zalmelin.modules.Modules.LUNCH);
    }

    /**
     * A cost of the catalogue gets a value for a room; a characteristic of rooms, chosen by its name, is given,
     * then taken off
     */
    @Test
    public void givesCostsAndCharacteristics() throws Exception {
        Gestures.withModules(() -> {
            final PanelResource panel = open("Resources D8");
            final Entity room = create(3, null, false, "Room 101");
            create(3, null, false, "Room 102");
            // Three costs are added to the catalogue in one call. The test expects Hourly rate as
            // the only cost row for a room, and Projector as the only characteristic offered for
            // it.
            RMICache.getInstance().getProxy().updateCosts(new com.zalmelin.info.InfoCost[] {
                    new com.zalmelin.info.InfoCost(0, "Hourly rate", true, 0),
                    new com.zalmelin.info.InfoCost(0, "Projector", false, 3),
                    new com.zalmelin.info.InfoCost(0, "Teaching load", false, 2)}, new com.zalmelin.info.InfoCost[0],
                    new com.zalmelin.info.InfoCost[0]);

            select(panel, "Room 101");
            showTab(panel, "Label.TAB_CONSTRAINTS");
            final PanelResourceConstraint constraints = (PanelResourceConstraint) ClientFixture.find(panel,
                    PanelResourceConstraint.class, null);
            final List<javax.swing.JTable> tables = Gestures.all(constraints, javax.swing.JTable.class);
            assertEquals(java.util.Arrays.asList("Hourly rate"), rows(tables.get(1)));
            // A value of 12.5 is set through the model in the second column of the cost's row.
            ClientFixture.onEdt(() -> tables.get(1).getModel().setValueAt("12.5", 0, 1));

            ClientFixture.press(constraints, "ACTION_CREATE_CARACTERISTIC");
            final java.awt.Window dialog = ClientFixture.dialogWith(javax.swing.JList.class, null);
            ClientFixture.onEdt(() -> {
                final javax.swing.JList choices = (javax.swing.JList) ClientFixture.find(dialog,
                        javax.swing.JList.class, null);
                assertEquals(1, choices.getModel().getSize());
                // The item's text is read through the list's renderer, as the list shows it.
                assertEquals("Projector", ((javax.swing.JLabel) choices.getCellRenderer().getListCellRendererComponent(
                        choices, choices.getModel().getElementAt(0), 0, false, false)).getText());
                choices.setSelectedIndex(0);
            });
            answer("MsgOk");
            // Selecting another room and back writes the value and the characteristic. The tab's
            // panel and tables are found again before they are read.
            select(panel, "Room 102");
            select(panel, "Room 101");
            final PanelResourceConstraint shown = (PanelResourceConstraint) ClientFixture.find(panel,
                    PanelResourceConstraint.class, null);
            final List<javax.swing.JTable> now = Gestures.all(shown, javax.swing.JTable.class);
            assertEquals("12.5", now.get(1).getValueAt(0, 1).toString());
            assertEquals(java.util.Arrays.asList("Projector"), rows(now.get(0)));

            ClientFixture.onEdt(() -> now.get(0).setRowSelectionInterval(0, 0));
            ClientFixture.press(shown, "ACTION_REMOVE_CARACTERISTIC");
            // After Yes, the characteristic is gone from the table and from the selection's info.
            answer("MsgYes");
            assertEquals(0, rows(now.get(0)).size());
            assertEquals(0, panel.getInfoSelection().getCaracteristics().length);
            return null;
        }, com.zalmelin.modules.Modules.COSTS, com.zalmelin.modules.Modules.CHARACTERISTICS);
    }

    /** The placed events of the selected resources go to the trash, but a locked one */
    @Test
    public void unschedulesTheEventsOfResources() throws Exception {
        final PanelResource panel = open("Resources D15");
        final Entity curie = create(2, null, false, "Curie");
        final Entity bohr = create(2, null, false, "Bohr");
        // Three activities, each placed at one of these slots. Curie takes the first two and Bohr
        // the third, and only the second event, Curie's, is locked.
        final int[] slots = {20, 24, 28};
        final Entity[] users = {curie, curie, bohr};
        for (int i = 0; i < slots.length; i++) {
            final com.zalmelin.struct.Course course = RMICache.getInstance().getProxy().createActivity();
            list(users[i]).associateTo(course);
            final com.zalmelin.struct.EtEvent event = course.placeEvent(ClientFixture.client().getId(), 0, 0,
                    slots[i], new com.zalmelin.struct.CostWeights());
            event.setPositionLock(ClientFixture.client().getId(), 1 == i);
        }
        // Both of Curie's events are placed.
        assertEquals(2, list(curie).getNbPlaced());

        select(panel, "Curie");
        // Yes agrees to the unscheduling and Cancel answers a second dialog. Curie keeps only the
        // locked event, and Bohr's event is untouched.
        popup(panel, "ACTION_UNSCHEDULE_ENTITIES");
        answer("MsgYes");
        answer("MsgCancel");
        assertEquals(1, list(curie).getNbPlaced());
        assertEquals(1, list(bohr).getNbPlaced());
    }

    /** An activity is created with the selected resources as its participants, and shown */
    @Test
    public void createsAnActivityOfTheResources() throws Exception {
        final PanelResource panel = open("Resources D16");
        final Entity curie = create(2, null, false, "Curie");
        final Entity room = create(3, null, false, "Room 101");
        create(2, null, false, "Bohr");

        select(panel, "Curie", "Room 101");
        // The activity is created from both selected resources, and the activities window opens
        // with it selected.
        popup(panel, "ACTION_CREATE_COURSE");
        final PanelCourses courses = courses();
        assertEquals(1, courses.getSelection().size());
        final int activity = courses.getSelection().getObjects()[0].getOid();
        assertEquals(activity, list(curie).getCourses().getList().getOids()[0]);
        assertEquals(activity, list(room).getCourses().getList().getOids()[0]);
        // A resource created afterwards, outside the selection, takes part in no activity.
        assertEquals(0, list(create(2, null, false, "Pauli")).getCourses().size());
    }

    /** A cancelled transaction: the oid its activity took goes to the next object made, a resource */
    @Test
    public void givesTheOidOfACancelledActivityToANewResource() throws Exception {
        ClientFixture.openNewProject("Resources cancelled");
        // The activity is created inside a transaction that is then cancelled. The next object
        // made, the room, is expected to take the same oid.
        com.zalmelin.clientmanager.TransactionManager.getInstance().beginTransaction();
        final int oid = RMICache.getInstance().getProxy().createActivity().getOid();
        com.zalmelin.clientmanager.TransactionManager.getInstance().cancelTransaction();
        final Entity room = create(3, null, false, "Room 101");
        assertEquals(oid, room.getOid());
        assertEquals("Room 101", room.getName());
    }

    /** A profile chosen in the security tab is given to the resource; the tab shows it */
    @Test
    public void setsTheRights() throws Exception {
        final PanelResource panel = open("Resources D14");
        final Entity curie = create(2, null, false, "Curie");
        final Entity bohr = create(2, null, false, "Bohr");
        // A profile named "d14 readers" is created on the server, so the security tab can list it.
        com.zalmelin.clientmanager.ClientUsersManager.getInstance().createProfile("d14 readers", -1);

        select(panel, "Curie");
        showTab(panel, "Label.TAB_SECURITY");
        final javax.swing.JList profiles = Gestures.all(ClientFixture.find(panel, PanelSecurity.class, null),
                javax.swing.JList.class).get(0);
        // invokeLater because choosing the profile opens a dialog, answered Yes from the test
        // thread.
        javax.swing.SwingUtilities.invokeLater(() -> {
            for (int i = 0; i < profiles.getModel().getSize(); i++) {
                if ("d14 readers".equals(profiles.getModel().getElementAt(i).toString())) {
                    profiles.setSelectedIndex(i);
                }
            }
        });
        answer("MsgYes");
        // Selecting Bohr leaves Curie before the server is read.
        select(panel, "Bohr");

        assertEquals("d14 readers", list(curie).getSecurityInfo().getProfile().getName());
        assertEquals("root", list(curie).getSecurityInfo().getOwner().getName());
        // Bohr keeps a profile of id -1, and the two resources no longer share a profile.
        assertEquals(-1, list(bohr).getSecurityInfo().getProfile().getId());
        assertFalse(list(curie, bohr).getSecurityInfo().isAllSameProfile());
        select(panel, "Curie");
        // Coming back to Curie, the tab's list shows the profile as selected.
        assertEquals("d14 readers", String.valueOf(((javax.swing.JList) Gestures.all(ClientFixture.find(panel,
                PanelSecurity.class, null), javax.swing.JList.class).get(0)).getSelectedValue()));
    }
}
