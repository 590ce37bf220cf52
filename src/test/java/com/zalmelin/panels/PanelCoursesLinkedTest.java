/*
 * Tests of the Links tab that drive a live client on a fresh project for each test. open builds
 * the activities with the tree's create button, names them through the server proxy, switches to
 * the links module and selects them all, so the graph shows them. Each test then presses tab
 * buttons by action command and polls with ClientFixture.waitFor until the graph's edges or the
 * server's link data change. Every test closes the window in finally, which also revokes the links
 * module granted by open. The helpers keep no state of their own: the graph is looked up again on
 * each call, and its edges are read from a private field by reflection.
 */
package com.zalmelin.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalmelin.client.ClientFixture;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.linkgraph.Edge;
import com.zalmelin.linkgraph.GraphElement;
import com.zalmelin.modules.Modules;
import com.zalmelin.panels.graph.AdeGraph;
import com.zalmelin.proxy.ListLinkInfo;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.FieldModification;
import com.zalmelin.struct.selection.SelectionLinks;

import java.util.List;

import javax.swing.JTree;

import org.junit.Test;

/**
 * The jobs of the Links tab of the activities window (menu links): the link graph, the creation, edition,
 * activation and deletion of links.
 */
public class PanelCoursesLinkedTest {

    /**
     * Opens the activities window with the links module on a new project, with activities of these names, selected
     * in the tree in their order, and shows its Links tab.
     */
    static PanelCoursesLinked open(final String project, final String... names) throws Exception {
        final PanelCourses panel = PanelCoursesTest.open(project, Modules.LINKS);
        // The selection is cleared before each press so the new activity is not created under a
        // selected row, and a row count of i + 1 is taken as the sign that the press has
        // completed.
        for (int i = 0; i < names.length; i++) {
            ClientFixture.onEdt(() -> panel.getTree().clearSelection());
            PanelCoursesTest.pressAndWait(panel, "ACTION_CREATE_COURSE", i + 1);
        }
        final JTree tree = panel.getTree();
        // oids leaves every row selected. names[i] goes to oids[i], so the names follow the order
        // in which the selection returns its oids.
        final int[] oids = oids(panel);
        for (int i = 0; i < names.length; i++) {
            // Each activity is renamed through the server proxy with one call per activity rather
            // than through the UI. The tree only shows the new names after the fullUpdate below.
            RMICache.getInstance().getProxy().getCourses(new int[] {oids[i]}).getList().updateCourses(
                    new FieldModification[] {new FieldModification(Field.NAME, names[i])});
        }
        ClientFixture.command(ClientFixture.client(), "links");
        // The command builds the Links tab asynchronously, so the wait needs the component both to
        // exist and to be showing.
        ClientFixture.waitFor(() -> null != ClientFixture.find(panel, PanelCoursesLinked.class, null)
                && ClientFixture.find(panel, PanelCoursesLinked.class, null).isShowing());
        ClientFixture.onEdt(() -> {
            panel.fullUpdate();
            // With three names this selects rows 0 to 2, so every created activity reaches the
            // graph.
            tree.setSelectionInterval(0, names.length - 1);
        });
        final PanelCoursesLinked linked = (PanelCoursesLinked) ClientFixture.find(panel, PanelCoursesLinked.class,
                null);
        // The graph takes up the tree selection later. open returns only once the graph reports as
        // many selected activities as there are names.
        ClientFixture.waitFor(() -> names.length == graph(linked).getSelectedOids(GraphElement.ACTIVITY).length);
        return linked;
    }

    static void close(final PanelCoursesLinked linked) throws Exception {
        // Finds the enclosing activities window and closes it with the same module list open
        // granted, so that module is revoked again.
        PanelCoursesTest.close((PanelCourses) javax.swing.SwingUtilities.getAncestorOfClass(PanelCourses.class,
                linked), Modules.LINKS);
    }

    private static int[] oids(final PanelCourses panel) throws Exception {
        // The one-element array carries the oids out of the lambda that runs on the event thread.
        // The checked exception is wrapped because the Runnable cannot throw it.
        final int[][] oids = new int[1][];
        ClientFixture.onEdt(() -> {
            try {
                panel.getTree().setSelectionInterval(0, panel.getTree().getRowCount() - 1);
                oids[0] = panel.getSelection().getListLockable().getOids();
            }
            catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return oids[0];
    }

    static AdeGraph graph(final PanelCoursesLinked linked) {
        return (AdeGraph) ClientFixture.find(linked, AdeGraph.class, null);
    }

    /**
     * @return the links of the activities selected in the graph
     */
    static int[] links(final PanelCoursesLinked linked) throws Exception {
        final int[] activities = graph(linked).getSelectedOids(GraphElement.ACTIVITY);
        // Takes the activities from the graph's selection, not from the tree, and asks the server
        // for the links of that course list with the argument 0.
        final ListLinkInfo links = RMICache.getInstance().getProxy().getCourses(activities).getList().getLinks(0);
        return links.getOids();
    }

    /**
     * Clicks a button of the tab (by its action command) and waits for the graph to show that many links.
     */
    static void pressAndWait(final PanelCoursesLinked linked, final String button, final int edges)
            throws Exception {
        ClientFixture.press(linked, button);
        // The wait compares the graph's edge count, which is 0 while the edges field is still
        // null.
        ClientFixture.waitFor(() -> edges == edges(linked).size());
        // An empty task passed to onEdt lets the caller go on only after it has been handled on
        // the event thread, after whatever the graph queued before it.
        ClientFixture.onEdt(() -> { });
    }

    /**
     * @return the edges of the links in the graph, in their order (read from the graph's field)
     */
    static List<Edge> edges(final PanelCoursesLinked linked) throws Exception {
        // The edges are read from the graph's private field because the test needs their order and
        // their active flag.
        final java.lang.reflect.Field edges = AdeGraph.class.getDeclaredField("edges");
        edges.setAccessible(true);
        final Edge[] all = (Edge[]) edges.get(graph(linked));
        // A null field means nothing has been drawn yet and becomes an empty list. Arrays.asList
        // wraps the array without copying it.
        return null == all ? new java.util.ArrayList<Edge>() : java.util.Arrays.asList(all);
    }

    /**
     * Clicks the middle of the edge in the graph, as the user selects its link.
     */
    static void click(final PanelCoursesLinked linked, final Edge edge) throws Exception {
        final AdeGraph graph = graph(linked);
        ClientFixture.onEdt(() -> {
            // The shape is cast to a straight line. Its midpoint is the click point: an edge from
            // (10, 20) to (30, 40) is clicked at (20, 30), with fractions truncated by the int
            // casts.
            final java.awt.geom.Line2D line = (java.awt.geom.Line2D) edge.getShape();
            final int x = (int) ((line.getX1() + line.getX2()) / 2);
            final int y = (int) ((line.getY1() + line.getY2()) / 2);
            // A press and a release with button 1 are dispatched straight to the graph at the same
            // point, as one click.
            for (final int id : new int[] {java.awt.event.MouseEvent.MOUSE_PRESSED,
                    java.awt.event.MouseEvent.MOUSE_RELEASED}) {
                graph.dispatchEvent(new java.awt.event.MouseEvent(graph, id, System.currentTimeMillis(),
                        java.awt.event.InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
                        java.awt.event.MouseEvent.BUTTON1));
            }
        });
        // The click counts as done only when exactly one link is selected in the graph.
        ClientFixture.waitFor(() -> 1 == graph.getSelectedOids(GraphElement.LINK).length);
    }

    /**
     * @return whether the graph draws its one link, active or not as told
     */
    static boolean drawn(final PanelCoursesLinked linked, final boolean active) throws Exception {
        final List<Edge> edges = edges(linked);
        // True only for a graph with exactly one edge whose active flag equals the argument. Two
        // edges, or none, give false.
        return 1 == edges.size() && active == edges.get(0).isActive();
    }

    /**
     * @return the link of the oid, as the client asks it
     */
    static SelectionLinks link(final int oid) throws Exception {
        return RMICache.getInstance().getProxy().getSelectionLinks(new int[] {oid});
    }

    @Test
    public void createsASequenceByItsButtonAndShowsItsGraph() throws Exception {
        // A sequence over three selected activities gives one link drawn as two edges, Algebra to
        // Biology and Biology to Chemistry, which the assertions below check in that order.
        final PanelCoursesLinked linked = open("F2 links", "Algebra", "Biology", "Chemistry");
        try {
            pressAndWait(linked, "ACTION_CREATE_SEQUENCE", 2);
            final int[] links = links(linked);
            assertEquals(1, links.length);
            final SelectionLinks selection = RMICache.getInstance().getProxy().getSelectionLinks(links);
            assertNotNull(selection.getInfoSequence());
            // The sequence's name joins the activity names in graph order with " - ".
            assertEquals("Algebra - Biology - Chemistry", selection.getName());
            assertTrue(selection.isActive());
            final List<Edge> edges = edges(linked);
            assertEquals("Algebra", edges.get(0).getFirstNode().getShortLabel());
            assertEquals("Biology", edges.get(0).getNextNode().getShortLabel());
            assertEquals("Chemistry", edges.get(1).getNextNode().getShortLabel());
            assertTrue(edges.get(1).isDraw());
        }
        finally {
            close(linked);
        }
    }

    @Test
    public void showsTheLinkedActivitiesOfTheSelectedOne() throws Exception {
        final PanelCoursesLinked linked = open("F1 links", "Algebra", "Biology");
        try {
            // The link is made while both activities are selected. Selecting row 0 alone
            // afterwards must still show the edge, and Biology's node is drawn though it is not
            // selected.
            pressAndWait(linked, "ACTION_CREATE_NSD", 1);
            final PanelCourses panel = (PanelCourses) javax.swing.SwingUtilities.getAncestorOfClass(
                    PanelCourses.class, linked);
            ClientFixture.onEdt(() -> panel.getTree().setSelectionRow(0));
            ClientFixture.waitFor(() -> 1 == graph(linked).getSelectedOids(GraphElement.ACTIVITY).length);
            ClientFixture.waitFor(() -> 1 == edges(linked).size());
            final Edge edge = edges(linked).get(0);
            assertEquals("Algebra", edge.getFirstNode().getShortLabel());
            assertEquals("Biology", edge.getNextNode().getShortLabel());
            assertTrue(edge.getNextNode().isDraw());
            final java.awt.Rectangle box = edge.getShape().getBounds();
            final String[] tip = new String[1];
            // The tooltip is asked for directly with a synthetic MOUSE_MOVED event at the centre
            // of the edge's bounding box, instead of hovering the mouse.
            ClientFixture.onEdt(() -> tip[0] = graph(linked).getToolTipText(new java.awt.event.MouseEvent(
                    graph(linked), java.awt.event.MouseEvent.MOUSE_MOVED, 0, 0, (int) box.getCenterX(),
                    (int) box.getCenterY(), 0, false)));
            assertEquals("Link Algebra - Biology (Not on the same day): Day - different", tip[0]);
        }
        finally {
            close(linked);
        }
    }

    @Test
    public void editsALink() throws Exception {
        final PanelCoursesLinked linked = open("F3 links", "Algebra", "Biology");
        try {
            // A consecutive link is created because the edit dialog's gap field is read back
            // through getInfoConsecutive below.
            pressAndWait(linked, "ACTION_CREATE_CONSECUTIVE", 1);
            final Edge edge = edges(linked).get(0);
            click(linked, edge);
            ClientFixture.press(linked, "ACTION_EDIT_LINK");
            final java.awt.Window dialog = ClientFixture.dialogWith(com.zalmelin.adegraph.PanelLinkEdit.class,
                    null);
            ClientFixture.onEdt(() -> {
                // The gap is set in the first integer field and index 2 in the first combo box.
                // After OK the server reports a gap of 3 and getBetween equal to 1.
                final com.zalmelin.widgets.IntegerTextField gap = Gestures.all(dialog,
                        com.zalmelin.widgets.IntegerTextField.class).get(0);
                gap.setText("3");
                Gestures.all(dialog, javax.swing.JComboBox.class).get(0).setSelectedIndex(2);
            });
            Gestures.close(dialog, com.zalmelin.widgets.Context.getContext().get("MsgOk"));
            // The server applies the edit asynchronously, so the gap is polled rather than read
            // once.
            ClientFixture.waitFor(() -> 3 == link(edge.getOid()).getInfoConsecutive().getReference().getGap());
            assertEquals(1, link(edge.getOid()).getBetween());
        }
        finally {
            close(linked);
        }
    }

    @Test
    public void deactivatesAndActivatesALink() throws Exception {
        final PanelCoursesLinked linked = open("F4 links", "Algebra", "Biology");
        try {
            pressAndWait(linked, "ACTION_CREATE_SEQUENCE", 1);
            final Edge edge = edges(linked).get(0);
            click(linked, edge);
            ClientFixture.press(linked, "ACTION_DEACTIVATE_LINK");
            // The wait needs both the server's flag and the graph's redraw to show the link as
            // inactive.
            ClientFixture.waitFor(() -> !link(edge.getOid()).isActive() && drawn(linked, false));
            // The edge is read from the graph again for the second click, while the oid of the
            // first edge is still used for the server lookups.
            click(linked, edges(linked).get(0));
            ClientFixture.press(linked, "ACTION_ACTIVATE_LINK");
            ClientFixture.waitFor(() -> link(edge.getOid()).isActive() && drawn(linked, true));
        }
        finally {
            close(linked);
        }
    }

    @Test
    public void deletesALinkOnceAsked() throws Exception {
        final PanelCoursesLinked linked = open("F5 links", "Algebra", "Biology");
        try {
            pressAndWait(linked, "ACTION_CREATE_NSD", 1);
            click(linked, edges(linked).get(0));
            ClientFixture.press(linked, "ACTION_DELETE_LINK");
            // The deletion is asked for first, and nothing changes until the answer is given.
            PanelResourceTest.answer("MsgYes");
            ClientFixture.waitFor(() -> edges(linked).isEmpty());
            final PanelCourses panel = (PanelCourses) javax.swing.SwingUtilities.getAncestorOfClass(
                    PanelCourses.class, linked);
            // The tree's own selection must no longer carry any link once the graph is empty.
            assertEquals(0, panel.getSelection().getList().getLinks(0).size());
        }
        finally {
            close(linked);
        }
    }

    @Test
    public void createsByTheWizardAndRefusesANegativeGap() throws Exception {
        final PanelCoursesLinked linked = open("F2 wizard", "Algebra", "Biology");
        // The OK label is read once and used to close both the wizard and the refusal message.
        final String ok = com.zalmelin.widgets.Context.getContext().get("MsgOk");
        try {
            // The first pass, with a gap of -1, must be refused and create nothing. The second
            // pass, with a gap of 2, creates the link read at the end.
            for (final String gap : new String[] {"-1", "2"}) {
                ClientFixture.press(linked, "ACTION_CREATE_LINK");
                final java.awt.Window wizard = ClientFixture.dialogWith(
                        com.zalmelin.adegraph.wizard.PanelChooseLinkType.class, null);
                ClientFixture.onEdt(() -> {
                    final javax.swing.JList types = Gestures.all(wizard, javax.swing.JList.class).get(0);
                    // Index 2 of the first list picks the link type, and the first tip text field
                    // takes the gap.
                    types.setSelectedIndex(2);
                    Gestures.all(wizard, com.zalmelin.widgets.TipTextField.class).get(0).setText(gap);
                });
                Gestures.close(wizard, ok);
                if ("-1".equals(gap)) {
                    final java.awt.Window refused = ClientFixture.dialogWith(javax.swing.JOptionPane.class, null);
                    // The text of every text component in the message is joined, so the check does
                    // not depend on which component holds the message.
                    final StringBuilder text = new StringBuilder();
                    for (final javax.swing.text.JTextComponent shown : Gestures.all(refused,
                            javax.swing.text.JTextComponent.class)) {
                        text.append(shown.getText());
                    }
                    assertTrue(text.toString(), text.toString().contains(
                            com.zalmelin.widgets.Context.getContext().get("MsgBadValue")));
                    Gestures.close(refused, ok);
                    assertEquals(0, links(linked).length);
                }
            }
            // This press also serves as the wait for the second pass's link to appear as one edge.
            pressAndWait(linked, "ACTION_SHOW_LABELS", 1);
            final SelectionLinks link = link(edges(linked).get(0).getOid());
            assertEquals(2, link.getInfoConsecutive().getReference().getGap());
            assertEquals(1, link.getInfoConsecutive().getReference().getUnit());
        }
        finally {
            close(linked);
        }
    }

    /**
     * Places the event of the activity at the hour of the day (0 Monday) of the first week, as the timetable's
     * drop does.
     *
     * @return the conflicts, null if it moved
     */
    static com.zalmelin.javaengine.InfoConflict[] place(final int activity, final int day, final int hour)
            throws Exception {
        // The target slot is day * daySize + hour * 2, so each hour counts as two slots. With a
        // day size of 48, day 1 at hour 14 gives 48 + 28 = 76.
        final int daySize = RMICache.getInstance().getNSlots();
        // Moves only the first event the server lists for the activity.
        final com.zalmelin.struct.EtEvent event = RMICache.getInstance().getProxy().getCourses(new int[] {activity})
                .getList().allEvents()[0].getEvent();
        return event.moveAndGetConflicts(ClientFixture.client().getId(), day * daySize + hour * 2, null, false, null,
                false);
    }

    @Test
    public void aNewLinkOrAPlacementThatBreaksAnActiveLinkIsAConflict() throws Exception {
        final PanelCoursesLinked linked = open("F links conflicts", "Algebra", "Biology");
        try {
            // The graph's selected activities are the two created by open, in the graph's order.
            final int[] activities = graph(linked).getSelectedOids(GraphElement.ACTIVITY);
            assertEquals(null, place(activities[0], 0, 10));
            assertEquals(null, place(activities[1], 0, 14));
            // Both activities are placed on day 0 before the link exists, so creating it needs a
            // confirmation.
            ClientFixture.press(linked, "ACTION_CREATE_NSD");
            final String force = com.zalmelin.widgets.Context.getContext().get("LabelForce");
            // The dialog is found by the force label and closed with that same button. The link is
            // then created, and the assertion below shows that neither activity stays placed.
            Gestures.close(ClientFixture.dialogWith(force), force);
            ClientFixture.waitFor(() -> 1 == edges(linked).size());
            assertEquals(0, RMICache.getInstance().getProxy().getCourses(activities).getList().getNbPlaced());

            assertEquals(null, place(activities[0], 0, 10));
            // With the link active, the same day that was accepted before now gives one conflict,
            // of type 203, that names the link's oid. Day 1 at the same hour is accepted, and both
            // activities end up placed.
            final com.zalmelin.javaengine.InfoConflict[] conflicts = place(activities[1], 0, 14);
            assertEquals(1, conflicts.length);
            assertEquals(203, conflicts[0].getType());
            assertEquals(edges(linked).get(0).getOid(), conflicts[0].getLink().getOid());
            assertEquals(null, place(activities[1], 1, 14));
            assertEquals(2, RMICache.getInstance().getProxy().getCourses(activities).getList().getNbPlaced());
        }
        finally {
            close(linked);
        }
    }
}
