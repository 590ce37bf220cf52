package com.zalmelin.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalmelin.client.Client;
import com.zalmelin.client.ClientFixture;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.panels.timetable.EtCanvasEx;
import com.zalmelin.panels.timetable.EtPos;
import com.zalmelin.struct.AdeDate;
import com.zalmelin.struct.Course;
import com.zalmelin.struct.Entity;
import com.zalmelin.struct.EtEvent;
import com.zalmelin.timetable.CaseEt;
import com.zalmelin.timetable.Column;
import com.zalmelin.timetable.EtGrid;
import com.zalmelin.widgets.Context;
import com.zalmelin.windowmanager.MyFrame;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The jobs of the timetable window (menu "table"), each from its mouse gesture, popup item or button.
 */
public class PanelEtTest {

    /**
     * Opens a new project and its timetable window.
     */
    static PanelEt open(final String project) throws Exception {
        final Client client = ClientFixture.openNewProject(project);
        ClientFixture.command(client, "table");
        final PanelEt[] panel = new PanelEt[1];
        ClientFixture.waitFor(() -> {
            ClientFixture.onEdt(() -> panel[0] = client.getDesktop().isVisible("PANEL_ET")
                    ? (PanelEt) client.getDesktop().getWindow("PANEL_ET").getContent() : null);
            return null != panel[0];
        });
        ClientFixture.onEdt(() -> { });
        return panel[0];
    }

    static void close(final PanelEt panel) throws Exception {
        ClientFixture.onEdt(() -> ((MyFrame) SwingUtilities.getAncestorOfClass(MyFrame.class, panel))
                .doDefaultCloseAction());
    }

    /**
     * @return a new activity of one event of one hour, with the resources as imposed participants (a setup)
     */
    static Course activity(final String name, final Entity... participants) throws Exception {
        final Course course = RMICache.getInstance().getProxy().createActivity();
        RMICache.getInstance().getProxy().getCourses(new int[] {course.getOid()}).getList().updateCourses(
                new com.zalmelin.struct.FieldModification[] {new com.zalmelin.struct.FieldModification(
                        com.zalmelin.struct.Field.NAME, name)});
        for (final Entity entity : participants) {
            course.associateEntity(TransactionManager.getInstance().getId(), -1, entity);
        }
        return course;
    }

    /**
     * @return the absolute slot of the slot of the day, this many days after the Monday of the week shown first
     */
    static int slot(final int day, final int slot) throws Exception {
        final AdeDate today = RMICache.getInstance().getSettings().getClosestWeekAndDay(System.currentTimeMillis());
        return (today.getWeek() * 7 + day) * RMICache.getInstance().getNSlots() + slot;
    }

    /**
     * Places the first event of the activity at the slot, through the server (a setup).
     */
    static EtEvent place(final Course course, final int slot) throws Exception {
        final EtEvent event = course.placeEvent(TransactionManager.getInstance().getId(), 0, 0, slot, null);
        assertNotNull(event);
        return event;
    }

    /**
     * Shows the timetable of the resources, as their selection in the tree does.
     */
    static void show(final PanelEt panel, final Entity... resources) throws Exception {
        final int[] oids = new int[resources.length];
        for (int i = 0; i < oids.length; i++) {
            oids[i] = resources[i].getOid();
        }
        ClientFixture.onEdt(() -> {
            try {
                panel.select(RMICache.getInstance().getProxy().getEntities(oids), -1);
            }
            catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        ClientFixture.waitFor(() -> null != panel.getEt().getGrid());
    }

    /**
     * @return "slot+duration" of each block of the timetable, by "resource day" of its cell
     */
    static List<String> blocks(final PanelEt panel) throws Exception {
        final List<String> blocks = new ArrayList<String>();
        ClientFixture.onEdt(() -> {
            final EtGrid grid = panel.getEt().getGrid();
            for (int r = 0; null != grid && r < grid.getVSize(); r++) {
                for (int c = 0; c < grid.getNbColumns(); c++) {
                    final Column column = grid.getTimetable(r).getColumn(c);
                    for (final CaseEt block : column.getCases()) {
                        blocks.add(column.getEntityName() + " " + column.getDayName() + " " + block.getSlot() + "+"
                                + block.getDuration());
                    }
                }
            }
        });
        return blocks;
    }

    /**
     * @return a point of the canvas at this absolute slot, in the cell of this resource
     */
    static Point at(final PanelEt panel, final int slot, final Entity resource) throws Exception {
        final int oid = resource.getOid();
        final Point[] found = new Point[1];
        ClientFixture.onEdt(() -> {
            final EtCanvasEx canvas = panel.getEt();
            for (int y = 0; y < canvas.getHeight() && null == found[0]; y++) {
                for (int x = 0; x < canvas.getWidth() && null == found[0]; x += 2) {
                    final EtPos pos = canvas.getPos(new Point(x, y), false);
                    if (null != pos && slot == pos.getAbsoluteSlot()
                            && pos.getColumn().getEntityOids()[0] == oid) {
                        found[0] = new Point(x, y + 1);
                    }
                }
            }
        });
        assertNotNull(found[0]);
        return found[0];
    }

    /**
     * Sends a mouse event to the canvas, later on the event thread as the mouse does.
     */
    static void mouse(final PanelEt panel, final int id, final Point p, final int modifiers) {
        SwingUtilities.invokeLater(() -> panel.getEt().dispatchEvent(new MouseEvent(panel.getEt(), id,
                System.currentTimeMillis(), modifiers, p.x, p.y, 1, false, MouseEvent.BUTTON1)));
    }

    /**
     * Drags with the mouse from one point of the canvas to another.
     */
    static void drag(final PanelEt panel, final Point from, final Point to) throws Exception {
        mouse(panel, MouseEvent.MOUSE_PRESSED, from, InputEvent.BUTTON1_DOWN_MASK);
        ClientFixture.onEdt(() -> { });
        Thread.sleep(150);
        mouse(panel, MouseEvent.MOUSE_DRAGGED, new Point(from.x, from.y + 1), InputEvent.BUTTON1_DOWN_MASK);
        mouse(panel, MouseEvent.MOUSE_DRAGGED, to, InputEvent.BUTTON1_DOWN_MASK);
        mouse(panel, MouseEvent.MOUSE_RELEASED, to, 0);
    }

    /**
     * Answers the question that is showing with the button of this keyword.
     */
    static void answer(final String keyword) throws Exception {
        final Window dialog = ClientFixture.dialogWith(Context.getContext().get(keyword));
        Gestures.close(dialog, Context.getContext().get(keyword));
    }

    /**
     * Sends a command to the timetable window as its popup item does, on these events.
     */
    static void command(final PanelEt panel, final String command, final Object source) {
        SwingUtilities.invokeLater(() -> panel.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED,
                command.intern())));
    }

    /** G1: the timetable of the chosen resources and weeks; the first and last weeks of the resources */
    @Test
    public void showsAndNavigatesTheTimetable() throws Exception {
        final PanelEt panel = open("G1 timetable");
        try {
            final Entity curie = PanelResourceTest.create(2, null, false, "Curie");
            final Entity bohr = PanelResourceTest.create(2, null, false, "Bohr");
            place(activity("Physics", curie), slot(1, 20));
            place(activity("Chemistry", bohr), slot(2, 22));
            place(activity("Optics", curie), slot(-7 * 3 + 4, 18));
            show(panel, curie, bohr);
            assertEquals(Arrays.asList("Curie Tuesday 20+2", "Bohr Wednesday 22+2"), blocks(panel));

            ClientFixture.onEdt(() -> { });
            command(panel, "ACTION_SHOW_FIRST_WEEK", panel);
            ClientFixture.waitFor(() -> blocks(panel).contains("Curie Friday 18+2"));
            assertEquals(1, blocks(panel).size());
        }
        finally {
            close(panel);
        }
    }

    /**
     * G3: an event dragged to another day of its resource moves there, the trash telling meanwhile how many slots
     * it may go to; an event dragged from the trash is placed where it is dropped
     */
    @Test
    public void movesEventsByDragAndDrop() throws Exception {
        final PanelEt panel = open("G3 drag and drop");
        try {
            final Entity curie = PanelResourceTest.create(2, null, false, "Curie");
            final EtEvent physics = place(activity("Physics", curie), slot(1, 20));
            final EtEvent optics = activity("Optics", curie).getEvent(1, 1);
            show(panel, curie);

            final Point from = at(panel, slot(1, 21), curie);
            mouse(panel, MouseEvent.MOUSE_PRESSED, from, InputEvent.BUTTON1_DOWN_MASK);
            Thread.sleep(150);
            mouse(panel, MouseEvent.MOUSE_DRAGGED, at(panel, slot(3, 24), curie), InputEvent.BUTTON1_DOWN_MASK);
            final JLabel info = (JLabel) ClientFixture.find(panel.getPanelTrash(), JLabel.class, null);
            ClientFixture.waitFor(() -> info.getText().startsWith(Context.getContext().get("MsgPossibleSlots")));
            mouse(panel, MouseEvent.MOUSE_RELEASED, at(panel, slot(3, 24), curie), 0);
            answer("MsgYes");
            ClientFixture.waitFor(() -> slot(3, 24) == physics.getAbsoluteSlot());
            ClientFixture.waitFor(() -> blocks(panel).equals(Arrays.asList("Curie Thursday 24+2")));

            ClientFixture.waitFor(() -> 1 == panel.getTrash().getRowCount());
            ClientFixture.onEdt(() -> panel.getTrash().setRowSelectionInterval(0, 0));
            final Point start = new Point(5, 5);
            final Point[] drop = new Point[1];
            final Point target = at(panel, slot(0, 16), curie);
            ClientFixture.onEdt(() -> drop[0] = SwingUtilities.convertPoint(panel.getEt(), target, panel.getTrash()));
            for (final int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED,
                    MouseEvent.MOUSE_RELEASED}) {
                final Point p = MouseEvent.MOUSE_PRESSED == id ? start : drop[0];
                SwingUtilities.invokeLater(() -> panel.getTrash().dispatchEvent(new MouseEvent(panel.getTrash(), id,
                        System.currentTimeMillis(), MouseEvent.MOUSE_RELEASED == id ? 0
                                : InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1)));
                Thread.sleep(150);
            }
            answer("MsgYes");
            ClientFixture.waitFor(() -> -1 != optics.getAbsoluteSlot());
            assertEquals(slot(0, 16), optics.getAbsoluteSlot());
        }
        finally {
            close(panel);
        }
    }

    /**
     * Moves: a resource used twice at once (253) is shown, and forced, the event in the way goes to the trash; a
     * slot out of the time frame (201) refuses the move
     */
    @Test
    public void conflictsOfAMove() throws Exception {
        final PanelEt panel = open("G3 conflicts");
        try {
            final Entity curie = PanelResourceTest.create(2, null, false, "Curie");
            final EtEvent physics = place(activity("Physics", curie), slot(1, 20));
            final EtEvent chemistry = place(activity("Chemistry", curie), slot(2, 20));
            show(panel, curie);

            drag(panel, at(panel, slot(1, 21), curie), at(panel, slot(2, 20), curie));
            answer("MsgYes");
            final Window conflicts = ClientFixture.dialogWith(Context.getContext().get("LabelForce"));
            final JEditorPane text = (JEditorPane) ClientFixture.find(conflicts, JEditorPane.class, null);
            assertTrue(text.getText(), text.getText().contains("Curie is already used by Chemistry"));
            Gestures.close(conflicts, Context.getContext().get("LabelForce"));
            ClientFixture.waitFor(() -> slot(2, 20) == physics.getAbsoluteSlot());
            assertEquals(-1, chemistry.getAbsoluteSlot());

            drag(panel, at(panel, slot(2, 21), curie), at(panel, slot(2, 2), curie));
            answer("MsgYes");
            final Window refused = ClientFixture.dialogWith(JEditorPane.class, null);
            final String message = ((JEditorPane) ClientFixture.find(refused, JEditorPane.class, null)).getText();
            assertTrue(message, message.contains("Physics is outside the time frame of Curie"));
            Gestures.close(refused, Context.getContext().get("MsgCancel"));
            assertEquals(slot(2, 20), physics.getAbsoluteSlot());
        }
        finally {
            close(panel);
        }
    }

    /** G4: the end of the selected event dragged down makes it longer */
    @Test
    public void resizesAnEvent() throws Exception {
        final PanelEt panel = open("G4 resize");
        try {
            final Entity curie = PanelResourceTest.create(2, null, false, "Curie");
            final EtEvent physics = place(activity("Physics", curie), slot(1, 20));
            show(panel, curie);
            final Point inside = at(panel, slot(1, 20), curie);
            mouse(panel, MouseEvent.MOUSE_PRESSED, inside, InputEvent.BUTTON1_DOWN_MASK);
            mouse(panel, MouseEvent.MOUSE_RELEASED, inside, 0);
            ClientFixture.waitFor(() -> 1 == panel.getEt().getSelectionSize());
            final Rectangle[] bounds = new Rectangle[1];
            ClientFixture.onEdt(() -> bounds[0] = panel.getEt().getCurrentPainter().getPainterEx().getEventBoundsAt(
                    inside));
            final Point edge = new Point(bounds[0].x + bounds[0].width / 2, bounds[0].y + bounds[0].height - 2);
            mouse(panel, MouseEvent.MOUSE_MOVED, edge, 0);
            ClientFixture.waitFor(() -> Cursor.S_RESIZE_CURSOR == panel.getEt().getCursor().getType());
            mouse(panel, MouseEvent.MOUSE_PRESSED, edge, InputEvent.BUTTON1_DOWN_MASK);
            Thread.sleep(150);
            mouse(panel, MouseEvent.MOUSE_DRAGGED, edge, InputEvent.BUTTON1_DOWN_MASK);
            final Point end = at(panel, slot(1, 25), curie);
            mouse(panel, MouseEvent.MOUSE_DRAGGED, end, InputEvent.BUTTON1_DOWN_MASK);
            mouse(panel, MouseEvent.MOUSE_RELEASED, end, 0);
            answer("MsgYes");
            ClientFixture.waitFor(() -> 2 != physics.getDuration());
            assertEquals(slot(1, 20), physics.getAbsoluteSlot());
            ClientFixture.waitFor(() -> blocks(panel).equals(Arrays.asList("Curie Tuesday 20+" + physics
                    .getDuration())));
        }
        finally {
            close(panel);
        }
    }
}
