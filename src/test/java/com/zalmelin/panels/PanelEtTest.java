/*
 * Exercises the timetable window end to end: each test opens a new project and its timetable
 * window, builds resources, activities and placed events through the server proxy, shows them,
 * then drives the window with synthetic mouse events, popup commands or button presses and waits
 * until the server objects and the drawn grid agree with the expected result. The helpers share
 * one pattern: Swing work runs on the event thread through ClientFixture.onEdt, results are polled
 * with waitFor, and confirmation dialogs are answered by label. Slots are absolute: (week * 7 +
 * day) * slots per day + slot of the day, with day 0 shown as Monday. Every test closes its window
 * in a finally block, and the tests that change client properties or the mail folder put them back
 * there too.
 */
package com.zalmelin.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalmelin.client.Client;
import com.zalmelin.client.ClientFixture;
import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.fields.BooleanField;
import com.zalmelin.modules.Modules;
import com.zalmelin.print.PanelDragDrop;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.proxy.ListEtEventInfo;
import com.zalmelin.struct.AdeDate;
import com.zalmelin.struct.Course;
import com.zalmelin.struct.Entity;
import com.zalmelin.struct.EtEvent;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.FieldModification;
import com.zalmelin.timetable.CaseEt;
import com.zalmelin.timetable.Column;
import com.zalmelin.timetable.EtGrid;
import com.zalmelin.timetable.MyLegend;
import com.zalmelin.treetable.JTreeTable;
import com.zalmelin.widgets.Context;
import com.zalmelin.widgets.DatePicker;
import com.zalmelin.widgets.IntegerTextField;
import com.zalmelin.windowmanager.MyFrame;

import java.awt.Cursor;
import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * The jobs of the timetable window (menu "table"), each from its mouse gesture, popup item or button.
 */
public class PanelEtTest {

    /**
     * Opens a new project and its timetable window.
     */
    static PanelEt open(final String project) throws Exception {
        // The "table" command opens the timetable window, but it appears later, so the panel is
        // polled for below.
        final Client client = ClientFixture.openNewProject(project);
        ClientFixture.command(client, "table");
        // A one-element array lets the lambda hand the panel back, since a lambda can only capture
        // effectively final locals.
        final PanelEt[] panel = new PanelEt[1];
        ClientFixture.waitFor(() -> {
            // The desktop is read on the event thread on each poll; null is kept until the window
            // is visible, which keeps waitFor polling.
            ClientFixture.onEdt(() -> panel[0] = client.getDesktop().isVisible("PANEL_ET")
                    ? (PanelEt) client.getDesktop().getWindow("PANEL_ET").getContent() : null);
            return null != panel[0];
        });
        // An empty task on the event thread lets the work queued ahead of it, such as the window's
        // own setup, run before the panel is returned.
        ClientFixture.onEdt(() -> { });
        return panel[0];
    }

    static void close(final PanelEt panel) throws Exception {
        // Climbs from the panel to its enclosing MyFrame and closes it through the default close
        // action, as the frame's close button does.
        ClientFixture.onEdt(() -> ((MyFrame) SwingUtilities.getAncestorOfClass(MyFrame.class, panel))
                .doDefaultCloseAction());
    }

    /**
     * @return a new activity of one event of one hour, with the resources as imposed participants (a setup)
     */
    static Course activity(final String name, final Entity... participants) throws Exception {
        // The activity is created through the proxy, then renamed through a list of one course
        // with a single NAME modification.
        final Course course = RMICache.getInstance().getProxy().createActivity();
        RMICache.getInstance().getProxy().getCourses(new int[] {course.getOid()}).getList().updateCourses(
                new FieldModification[] {new FieldModification(Field.NAME, name)});
        for (final Entity entity : participants) {
            // Each resource is associated in its own call, under the current transaction id.
            course.associateEntity(TransactionManager.getInstance().getId(), -1, entity);
        }
        return course;
    }

    /**
     * @return the absolute slot of the slot of the day, this many days after the Monday of the week shown first
     */
    static int slot(final int day, final int slot) throws Exception {
        // Only the week of the closest week and day is used, so slot(0, s) is Monday of the
        // current week, whatever today is.
        final AdeDate today = RMICache.getInstance().getSettings().getClosestWeekAndDay(System.currentTimeMillis());
        // With 48 slots a day and week 10, slot(1, 20) is (10 * 7 + 1) * 48 + 20 = 3428. A
        // negative day reaches back: -7 * 3 + 4 = -17 is the Friday three weeks earlier, as the
        // first-week test shows.
        return (today.getWeek() * 7 + day) * RMICache.getInstance().getNSlots() + slot;
    }

    /**
     * Places the first event of the activity at the slot, through the server (a setup).
     */
    static EtEvent place(final Course course, final int slot) throws Exception {
        // Arguments 0, 0 place the first event of the activity, at the absolute slot given, under
        // the current transaction.
        final EtEvent event = course.placeEvent(TransactionManager.getInstance().getId(), 0, 0, slot, null);
        // A null result means the server refused the placement, so the setup fails here rather
        // than in a later wait.
        assertNotNull(event);
        return event;
    }

    /**
     * Shows the timetable of the resources, as their selection in the tree does.
     */
    static void show(final PanelEt panel, final Entity... resources) throws Exception {
        // The entities are sent by oid, so they are refetched from the proxy before the panel
        // selects them.
        final int[] oids = new int[resources.length];
        for (int i = 0; i < oids.length; i++) {
            oids[i] = resources[i].getOid();
        }
        ClientFixture.onEdt(() -> {
            try {
                // select runs on the event thread, as a tree selection would; its checked
                // exception is rethrown unchecked because the Runnable cannot throw it.
                panel.select(RMICache.getInstance().getProxy().getEntities(oids), -1);
            }
            catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The grid is built after selection; waiting for it keeps blocks and at from reading a
        // canvas with no timetable.
        ClientFixture.waitFor(() -> null != panel.getEt().getGrid());
    }

    /**
     * @return "slot+duration" of each block of the timetable, by "resource day" of its cell
     */
    static List<String> blocks(final PanelEt panel) throws Exception {
        final List<String> blocks = new ArrayList<String>();
        // The grid is read on the event thread so it is not rebuilt while being walked.
        ClientFixture.onEdt(() -> {
            final EtGrid grid = panel.getEt().getGrid();
            // A null grid ends the loop at once, so blocks gives an empty list rather than
            // failing.
            for (int r = 0; null != grid && r < grid.getVSize(); r++) {
                for (int c = 0; c < grid.getNbColumns(); c++) {
                    final Column column = grid.getTimetable(r).getColumn(c);
                    for (final CaseEt block : column.getCases()) {
                        // The slot is that of the day, not absolute: an event of two slots placed
                        // at slot 20 of a Tuesday gives "<resource> Tuesday 20+2".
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
        // EngineTest.at gives null when the slot is not in the resource's cell on the canvas, and
        // the assertion fails the test at that point.
        final Point found = EngineTest.at(panel, slot, resource);
        assertNotNull(found);
        return found;
    }

    /**
     * Sends a mouse event to the canvas, later on the event thread as the mouse does.
     */
    static void mouse(final PanelEt panel, final int id, final Point p, final int modifiers) {
        // invokeLater only queues the event, so each caller must flush the event thread or wait
        // for a result before checking anything. The event is a single, non-popup click of the
        // first button at the point's canvas coordinates.
        SwingUtilities.invokeLater(() -> panel.getEt().dispatchEvent(new MouseEvent(panel.getEt(), id,
                System.currentTimeMillis(), modifiers, p.x, p.y, 1, false, MouseEvent.BUTTON1)));
    }

    /**
     * Drags with the mouse from one point of the canvas to another.
     */
    static void drag(final PanelEt panel, final Point from, final Point to) throws Exception {
        mouse(panel, MouseEvent.MOUSE_PRESSED, from, InputEvent.BUTTON1_DOWN_MASK);
        // The press is handled before the pause, so the drag that follows starts from a canvas
        // that has seen it.
        ClientFixture.onEdt(() -> { });
        // The pause separates the press from the drag in time, as every drag in these tests does.
        Thread.sleep(150);
        // A first drag one pixel below the press starts the drag near the pressed block before the
        // jump to the target.
        mouse(panel, MouseEvent.MOUSE_DRAGGED, new Point(from.x, from.y + 1), InputEvent.BUTTON1_DOWN_MASK);
        mouse(panel, MouseEvent.MOUSE_DRAGGED, to, InputEvent.BUTTON1_DOWN_MASK);
        // The release carries no modifiers, since no button is down any longer.
        mouse(panel, MouseEvent.MOUSE_RELEASED, to, 0);
    }

    /**
     * Sends a command to the timetable window as its popup item does, on these events.
     */
    static void command(final PanelEt panel, final String command, final Object source) {
        // intern() returns the canonical instance of the command, which is the same reference as a
        // string literal of the same text; the source stands for what the popup was opened on, the
        // events or the panel.
        SwingUtilities.invokeLater(() -> panel.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED,
                command.intern())));
    }

    /** The timetable of the chosen resources and weeks; the first and last weeks of the resources */
    @Test
    public void showsAndNavigatesTheTimetable() throws Exception {
        final PanelEt panel = open("G1 timetable");
        try {
            final Entity curie = PanelResourceTest.create(2, null, false, "Curie");
            final Entity bohr = PanelResourceTest.create(2, null, false, "Bohr");
            // Two events in the current week and one in the week three weeks back, on a Friday.
            place(activity("Physics", curie), slot(1, 20));
            place(activity("Chemistry", bohr), slot(2, 22));
            place(activity("Optics", curie), slot(-7 * 3 + 4, 18));
            show(panel, curie, bohr);
            // Only the current week is shown, so the earlier event is absent and the order follows
            // the resources as selected.
            assertEquals(Arrays.asList("Curie Tuesday 20+2", "Bohr Wednesday 22+2"), blocks(panel));

            // Flushes the event thread so the grid is settled before the command is queued.
            ClientFixture.onEdt(() -> { });
            command(panel, "ACTION_SHOW_FIRST_WEEK", panel);
            // The first week of the resources is the earlier one, where only the Friday event
            // lies.
            ClientFixture.waitFor(() -> blocks(panel).contains("Curie Friday 18+2"));
            assertEquals(1, blocks(panel).size());
        }
        finally {
            close(panel);
        }
    }

    /** With the load shown, the legend gives the most events at once in the timetable as it is now */
    @Test
    public void showsTheLoadOfTheTimetableAsItIsNow() throws Exception {
        final PanelEt panel = open("Timetable load");
        try {
            final Entity curie = PanelResourceTest.create(2, null, false, "Curie");
            final Course physics = activity("Physics", curie);
            show(panel, curie);
            // The event is placed after the timetable is shown, so updateEt below is needed to
            // redraw it with the load.
            place(physics, slot(1, 20));
            ClientFixture.onEdt(() -> {
                panel.getPreferences().setShowLoad(true);
                try {
                    panel.getEt().updateEt();
                }
                catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            // loadMaximum is private to MyLegend, so it is read through reflection on each legend
            // in the window.
            final java.lang.reflect.Field maximum = MyLegend.class.getDeclaredField("loadMaximum");
            maximum.setAccessible(true);
            // Starting at -1 means a window with no legend, or none with a load, fails the
            // assertion below.
            int shown = -1;
            for (final MyLegend legend : Gestures.all(panel, MyLegend.class)) {
                shown = Math.max(shown, maximum.getInt(legend));
            }
            // One event alone gives a most of one event at once.
            assertEquals(1, shown);
        }
        finally {
            close(panel);
        }
    }

    /**
     * An event dragged to another day of its resource moves there, the trash telling meanwhile how many slots
     * it may go to; an event dragged from the trash is placed where it is dropped
     */
    @Test
    public void movesEventsByDragAndDrop() throws Exception {
        final PanelEt panel = open("G3 drag and drop");
        try {
            final Entity curie = PanelResourceTest.create(2, null, false, "Curie");
            final EtEvent physics = place(activity("Physics", curie), slot(1, 20));
            // The Optics activity is never placed, so its event starts in the trash; getEvent(1,
            // 1) takes its first event.
            final EtEvent optics = activity("Optics", curie).getEvent(1, 1);
            show(panel, curie);

            // Slot 21 is the second slot of the two-slot event placed at 20, so the press lands
            // inside its block.
            final Point from = at(panel, slot(1, 21), curie);
            mouse(panel, MouseEvent.MOUSE_PRESSED, from, InputEvent.BUTTON1_DOWN_MASK);
            Thread.sleep(150);
            // While the drag is held, the trash label tells how many slots the event may go to;
            // the release waits for that message.
            mouse(panel, MouseEvent.MOUSE_DRAGGED, at(panel, slot(3, 24), curie), InputEvent.BUTTON1_DOWN_MASK);
            final JLabel info = (JLabel) ClientFixture.find(panel.getPanelTrash(), JLabel.class, null);
            ClientFixture.waitFor(() -> info.getText().startsWith(Context.getContext().get("MsgPossibleSlots")));
            mouse(panel, MouseEvent.MOUSE_RELEASED, at(panel, slot(3, 24), curie), 0);
            // The move is confirmed with the yes answer before the server moves the event.
            PanelResourceTest.answer("MsgYes");
            ClientFixture.waitFor(() -> slot(3, 24) == physics.getAbsoluteSlot());
            ClientFixture.waitFor(() -> blocks(panel).equals(Arrays.asList("Curie Thursday 24+2")));

            // After the move, only the unplaced Optics event is in the trash.
            ClientFixture.waitFor(() -> 1 == panel.getTrash().getRowCount());
            ClientFixture.onEdt(() -> panel.getTrash().setRowSelectionInterval(0, 0));
            // A point near the top-left of the trash table falls on its first row, the one just
            // selected.
            final Point start = new Point(5, 5);
            final Point[] drop = new Point[1];
            final Point target = at(panel, slot(0, 16), curie);
            // The drop target is a canvas point, converted into trash coordinates because the
            // events below are dispatched to the trash table.
            ClientFixture.onEdt(() -> drop[0] = SwingUtilities.convertPoint(panel.getEt(), target, panel.getTrash()));
            for (final int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED,
                    MouseEvent.MOUSE_RELEASED}) {
                // The press is at the row, then the drag and the release are both at the converted
                // canvas point.
                final Point p = MouseEvent.MOUSE_PRESSED == id ? start : drop[0];
                // Each event is created inside the queued task; the modifiers hold the first
                // button down, except on release.
                SwingUtilities.invokeLater(() -> panel.getTrash().dispatchEvent(new MouseEvent(panel.getTrash(), id,
                        System.currentTimeMillis(), MouseEvent.MOUSE_RELEASED == id ? 0
                                : InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1)));
                Thread.sleep(150);
            }
            PanelResourceTest.answer("MsgYes");
            // An absolute slot of -1 means unplaced, so the wait ends once the drop has placed the
            // event.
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

            // The event is dragged from its own block onto the slot of the other event, which uses
            // the same resource.
            drag(panel, at(panel, slot(1, 21), curie), at(panel, slot(2, 20), curie));
            PanelResourceTest.answer("MsgYes");
            // The conflicts dialog is found by its force label, and the text check below reads its
            // content.
            final Window conflicts = ClientFixture.dialogWith(Context.getContext().get("LabelForce"));
            final String shown = text((JEditorPane) ClientFixture.find(conflicts, JEditorPane.class, null));
            assertTrue(shown, shown.contains("Curie is already used by Chemistry"));
            // Forcing the move unplaces the event in the way, so the other event's slot becomes
            // -1.
            Gestures.close(conflicts, Context.getContext().get("LabelForce"));
            ClientFixture.waitFor(() -> slot(2, 20) == physics.getAbsoluteSlot());
            assertEquals(-1, chemistry.getAbsoluteSlot());

            // Slot 2 of the day lies outside the resource's time frame, so the move is refused.
            drag(panel, at(panel, slot(2, 21), curie), at(panel, slot(2, 2), curie));
            PanelResourceTest.answer("MsgYes");
            final Window refused = ClientFixture.dialogWith(JEditorPane.class, null);
            final String message = text((JEditorPane) ClientFixture.find(refused, JEditorPane.class, null));
            assertTrue(message, message.contains("Physics is outside the time frame of Curie"));
            // Cancelling the refusal leaves the event where the forced move put it.
            Gestures.close(refused, Context.getContext().get("MsgCancel"));
            assertEquals(slot(2, 20), physics.getAbsoluteSlot());
        }
        finally {
            close(panel);
        }
    }

    /** The end of the selected event dragged down makes it longer */
    @Test
    public void resizesAnEvent() throws Exception {
        final PanelEt panel = open("G4 resize");
        try {
            final Entity curie = PanelResourceTest.create(2, null, false, "Curie");
            final EtEvent physics = place(activity("Physics", curie), slot(1, 20));
            show(panel, curie);
            final Point inside = at(panel, slot(1, 20), curie);
            // A click inside the block selects the event, and the resize handle works only on the
            // selected event.
            mouse(panel, MouseEvent.MOUSE_PRESSED, inside, InputEvent.BUTTON1_DOWN_MASK);
            mouse(panel, MouseEvent.MOUSE_RELEASED, inside, 0);
            ClientFixture.waitFor(() -> 1 == panel.getEt().getSelectionSize());
            final Rectangle[] bounds = new Rectangle[1];
            // The bounds of the event under the point are read from the current painter on the
            // event thread.
            ClientFixture.onEdt(() -> bounds[0] = panel.getEt().getCurrentPainter().getPainterEx().getEventBoundsAt(
                    inside));
            // The handle point is the middle of the block's bottom edge, two pixels above it: a
            // block 40 wide and 60 high at (100, 200) gives (120, 258).
            final Point edge = new Point(bounds[0].x + bounds[0].width / 2, bounds[0].y + bounds[0].height - 2);
            mouse(panel, MouseEvent.MOUSE_MOVED, edge, 0);
            // The resize cursor shows that the move over the edge was recognised, before the press
            // starts the resize.
            ClientFixture.waitFor(() -> Cursor.S_RESIZE_CURSOR == panel.getEt().getCursor().getType());
            mouse(panel, MouseEvent.MOUSE_PRESSED, edge, InputEvent.BUTTON1_DOWN_MASK);
            Thread.sleep(150);
            // A first drag on the edge itself starts the resize before the jump to slot 25.
            mouse(panel, MouseEvent.MOUSE_DRAGGED, edge, InputEvent.BUTTON1_DOWN_MASK);
            final Point end = at(panel, slot(1, 25), curie);
            mouse(panel, MouseEvent.MOUSE_DRAGGED, end, InputEvent.BUTTON1_DOWN_MASK);
            mouse(panel, MouseEvent.MOUSE_RELEASED, end, 0);
            PanelResourceTest.answer("MsgYes");
            // The duration starts at two slots, so any other value means the resize was applied.
            ClientFixture.waitFor(() -> 2 != physics.getDuration());
            // A resize keeps the start of the event.
            assertEquals(slot(1, 20), physics.getAbsoluteSlot());
            ClientFixture.waitFor(() -> blocks(panel).equals(Arrays.asList("Curie Tuesday 20+" + physics
                    .getDuration())));
        }
        finally {
            close(panel);
        }
    }

    /**
     * Clicks the day of the date picker of the dialog that shows the date of the slot.
     */
    static void pickDate(final Window dialog, final int slot) throws Exception {
        // The absolute slot is turned back into a week and a day: with 48 slots a day, slot 3476
        // is day 3476 / 48 = 72, week 72 / 7 = 10, day 72 % 7 = 2, and the slot of the day is
        // dropped.
        final int size = RMICache.getInstance().getNSlots();
        final Date date = RMICache.getInstance().getProxy().getDate(new AdeDate(slot / size / 7, slot / size % 7, 0));
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The picker's day buttons are labelled with the day of the month, so that label is
        // searched for.
        final String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        final DatePicker picker = (DatePicker) ClientFixture.find(dialog, DatePicker.class, null);
        ClientFixture.onEdt(() -> {
            for (final JButton button : Gestures.all(picker, JButton.class)) {
                // Only an enabled button with that label is clicked, and the first such button
                // wins.
                if (day.equals(button.getText()) && button.isEnabled()) {
                    button.doClick();
                    return;
                }
            }
            // Thrown on the event thread when no enabled day matches.
            throw new AssertionError("no day " + day);
        });
    }

    /** The place dialog of an event moves it to the day chosen, at its time */
    @Test
    public void placesAnEventThroughTheDialog() throws Exception {
        final PanelEt panel = open("G5 place");
        try {
            final Entity curie = PanelResourceTest.create(2, null, false, "Curie");
            final EtEvent physics = place(activity("Physics", curie), slot(1, 20));
            show(panel, curie);
            // The popup source here is the list of the event's infos, as the event popup passes.
            command(panel, "ACTION_PLACE_EVENT", RMICache.getInstance().getProxy().getEtEvents(new int[] {physics
                    .getOid()}));
            final Window dialog = ClientFixture.dialogWith(DatePicker.class, null);
            // The target is the next day when it lies in the same month as the event's own day,
            // otherwise the day before, so the target stays in the month the picker first shows;
            // the slot of the day does not change.
            final int target = slot(1, 20) + (sameMonth(slot(1, 20), slot(2, 20)) ? 1 : -1)
                    * RMICache.getInstance().getNSlots();
            pickDate(dialog, target);
            Gestures.close(dialog, Context.getContext().get("MsgOk"));
            ClientFixture.waitFor(() -> target == physics.getAbsoluteSlot());
        }
        finally {
            close(panel);
        }
    }

    /**
     * Converts both absolute slots to dates through the proxy, in the same way as pickDate, and
     * compares only their months.
     */
    private static boolean sameMonth(final int slot, final int other) throws Exception {
        final int size = RMICache.getInstance().getNSlots();
        final Calendar one = Calendar.getInstance();
        one.setTime(RMICache.getInstance().getProxy().getDate(new AdeDate(slot / size / 7, slot / size % 7, 0)));
        final Calendar two = Calendar.getInstance();
        two.setTime(RMICache.getInstance().getProxy().getDate(new AdeDate(other / size / 7, other / size % 7, 0)));
        return one.get(Calendar.MONTH) == two.get(Calendar.MONTH);
    }

    /**
     * Refetches the events by oid; with no argument it gives an empty list, which the trash-size
     * command receives.
     */
    static ListEtEventInfo events(final EtEvent... events) throws Exception {
        final int[] oids = new int[events.length];
        for (int i = 0; i < oids.length; i++) {
            oids[i] = events[i].getOid();
        }
        return RMICache.getInstance().getProxy().getEtEvents(oids);
    }

    /**
     * The events unscheduled from the event popup go to the trash; the trash size set from the trash popup
     * (a wrong size refused) cuts the trash
     */
    @Test
    public void unschedulesEventsAndSetsTheTrashSize() throws Exception {
        final PanelEt panel = open("G6 trash");
        try {
            final Entity curie = PanelResourceTest.create(2, null, false, "Curie");
            final EtEvent physics = place(activity("Physics", curie), slot(1, 20));
            final EtEvent chemistry = place(activity("Chemistry", curie), slot(2, 20));
            // This third activity is never placed, so its event is in the trash from the start.
            activity("Optics", curie);
            show(panel, curie);
            command(panel, "ACTION_UNSCHEDULE_COURSES_EVENTS", events(physics, chemistry));
            PanelResourceTest.answer("MsgYes");
            ClientFixture.waitFor(() -> -1 == physics.getAbsoluteSlot() && -1 == chemistry.getAbsoluteSlot());
            // The two unplaced events join the unplaced third one, making three trash rows and an
            // empty grid.
            ClientFixture.waitFor(() -> blocks(panel).isEmpty() && 3 == panel.getTrash().getRowCount());

            command(panel, "ACTION_MODIFY_TRASHSIZE", events());
            final Window dialog = ClientFixture.dialogWith(IntegerTextField.class, null);
            final IntegerTextField size = (IntegerTextField) ClientFixture.find(dialog, IntegerTextField.class, null);
            // A size of zero is refused: after a pause the dialog is still showing.
            ClientFixture.onEdt(() -> size.setText("0"));
            ClientFixture.press(dialog, Context.getContext().get("MsgOk"));
            Thread.sleep(300);
            assertTrue(dialog.isShowing());
            // With a size of two, the trash is cut from three rows to two.
            ClientFixture.onEdt(() -> size.setText("2"));
            Gestures.close(dialog, Context.getContext().get("MsgOk"));
            ClientFixture.waitFor(() -> 2 == panel.getTrash().getRowCount());
        }
        finally {
            // The trash size is stored as a client property, so it is put back to 100 for the
            // tests that follow.
            ClientProperties.getInstance().set(ClientProperty.TRASH_SIZE, "100");
            close(panel);
        }
    }

    /** A placed event deleted from its popup is gone from the grid and its activity, which keeps its other event */
    @Test
    public void deletesAnEvent() throws Exception {
        final PanelEt panel = open("G7 delete");
        try {
            final Entity curie = PanelResourceTest.create(2, null, false, "Curie");
            final Course physics = activity("Physics", curie);
            // Adds a second event to the activity through a list of its first event, then places
            // that second event with argument 1.
            events(physics.getEvent(1, 1)).getList().add(1);
            final EtEvent second = physics.placeEvent(TransactionManager.getInstance().getId(), 0, 1, slot(1, 20),
                    null);
            show(panel, curie);
            // Only the second event is placed, so the grid has one block before the delete.
            ClientFixture.waitFor(() -> 1 == blocks(panel).size());
            command(panel, "ACTION_DELETE_EVENT", events(second));
            // Deleting the event leaves the activity with one repetition, and getEvent(1, 2) then
            // gives null.
            ClientFixture.waitFor(() -> 1 == physics.getNbRepetitions());
            assertEquals(null, physics.getEvent(1, 2));
            ClientFixture.waitFor(() -> blocks(panel).isEmpty());
        }
        finally {
            close(panel);
        }
    }

    /** The lock button locks the events of the selected resource; the event popup unlocks one */
    @Test
    public void locksAndUnlocksEvents() throws Exception {
        final PanelEt panel = open("G8 locks");
        try {
            final Entity curie = PanelResourceTest.create(2, null, false, "Curie");
            final EtEvent physics = place(activity("Physics", curie), slot(1, 20));
            final EtEvent chemistry = place(activity("Chemistry", curie), slot(2, 20));
            show(panel, curie);
            // The lock button is found by its action name, and the dialog that follows is accepted
            // with its default choice.
            ClientFixture.press(panel, "ACTION_LOCK_EVENT");
            final Window dialog = ClientFixture.dialogWith(JRadioButton.class, null);
            Gestures.close(dialog, Context.getContext().get("MsgOk"));
            // Both events get a position lock, and a resources lock too.
            ClientFixture.waitFor(() -> physics.getPositionLock() && chemistry.getPositionLock());
            assertTrue(physics.getResourcesLock());

            // The unlock command works on the events passed only, so the other event stays locked.
            command(panel, "ACTION_UNLOCKCURRENT_POSITION_RESOURCES", events(physics));
            ClientFixture.waitFor(() -> !physics.getPositionLock());
            assertTrue(chemistry.getPositionLock());
        }
        finally {
            close(panel);
        }
    }

    /** The activities of the selected events are deactivated from the event popup */
    @Test
    public void deactivatesActivities() throws Exception {
        final PanelEt panel = open("G10 deactivate");
        try {
            final Entity curie = PanelResourceTest.create(2, null, false, "Curie");
            final Course physics = activity("Physics", curie);
            final EtEvent event = place(physics, slot(1, 20));
            show(panel, curie);
            // The deactivation asks for confirmation; the activity's ACTIVE field then reads
            // false.
            command(panel, "ACTION_DESACTIVATECOURSE", events(event));
            PanelResourceTest.answer("MsgYes");
            ClientFixture.waitFor(() -> !((BooleanField) physics.getField(TransactionManager.getInstance().getId(),
                    Field.ACTIVE)).booleanValue());
        }
        finally {
            close(panel);
        }
    }

    /** An event extracted from the event popup goes to a new activity, a copy of its own */
    @Test
    public void extractsAndSortsEvents() throws Exception {
        final PanelEt panel = open("G11 extract");
        try {
            final Entity curie = PanelResourceTest.create(2, null, false, "Curie");
            final Course physics = activity("Physics", curie);
            // A second event is added, then moved to a slot through the server; the timetable is
            // never shown, since the command takes its events from the popup source.
            events(physics.getEvent(1, 1)).getList().add(1);
            final EtEvent second = physics.getEvent(1, 2);
            second.move(TransactionManager.getInstance().getId(), slot(1, 20), null, false, null, false);
            command(panel, "ACTION_EVENT_EXTRACT_AND_SORT", events(second));
            ClientFixture.waitFor(() -> 1 == physics.getNbRepetitions());
            // After extraction, the event belongs to a new activity with the original's name,
            // where it is the first event and keeps its slot.
            final Course copy = second.getCourse();
            assertTrue(copy.getOid() != physics.getOid());
            assertEquals("Physics", copy.getName());
            assertEquals(slot(1, 20), copy.getEvent(1, 1).getAbsoluteSlot());
        }
        finally {
            close(panel);
        }
    }

    /** The notes dialog of the event popup saves the notes of the activity and of the event */
    @Test
    public void editsNotes() throws Exception {
        final PanelEt panel = open("G12 notes");
        try {
            final Entity curie = PanelResourceTest.create(2, null, false, "Curie");
            final Course physics = activity("Physics", curie);
            final EtEvent event = place(physics, slot(1, 20));
            show(panel, curie);
            command(panel, "ACTION_SHOW_COURSE_NOTES", events(event));
            final Window dialog = ClientFixture.dialogWith(JTextArea.class, null);
            // The first text component of the dialog edits the activity's notes and the second the
            // event's, as the assertions below check.
            final List<JTextComponent> texts = Gestures.all(dialog, JTextComponent.class);
            ClientFixture.onEdt(() -> {
                texts.get(0).setText("Bring a calculator");
                texts.get(1).setText("Room changed");
            });
            Gestures.close(dialog, Context.getContext().get("MsgOk"));
            ClientFixture.waitFor(() -> "Room changed".equals(physics.getEventNote(1, 1)));
            assertEquals("Bring a calculator", physics.getField(TransactionManager.getInstance().getId(),
                    Field.INFO_ACTIVITY).toString());
        }
        finally {
            close(panel);
        }
    }

    /**
     * The events mailed from the event popup reach the e-mail addresses of their resources, with the comment;
     * exported as a vCalendar, they reach the user
     */
    @Test
    public void mailsEvents() throws Exception {
        // The test server writes each mail as a file in this folder, so mails are counted and read
        // from it.
        final File folder = Files.createTempDirectory("mail").toFile();
        ClientFixture.server().setMailFolder(folder);
        final PanelEt panel = open("G13 mail");
        try {
            final Entity curie = PanelResourceTest.create(2, null, false, "Curie");
            // The resource's e-mail address is set through its EMAIL field, so the mail has
            // somewhere to go.
            RMICache.getInstance().getProxy().getEntities(new int[] {curie.getOid()}).getList().updateEntities(
                    new FieldModification[] {new FieldModification(Field.EMAIL, "curie@localhost")});
            final EtEvent physics = place(activity("Physics", curie), slot(1, 20));
            show(panel, curie);
            command(panel, "ACTION_SEND_EVENT_MAIL", events(physics));
            final Window dialog = ClientFixture.dialogWith(JTextArea.class, null);
            ClientFixture.onEdt(() -> ((JTextArea) ClientFixture.find(dialog, JTextArea.class, null)).setText(
                    "Moved to Tuesday"));
            Gestures.close(dialog, Context.getContext().get("MsgOk"));
            // One mail for the one resource of the event.
            ClientFixture.waitFor(() -> 1 == folder.list().length);
            // The file is read whole as UTF-8 and checked for the recipient, the activity's name
            // as subject, and the comment typed.
            final String mail = new String(Files.readAllBytes(folder.listFiles()[0].toPath()), "UTF-8");
            assertTrue(mail, mail.contains("To: curie@localhost") && mail.contains("Subject: Physics")
                    && mail.contains("Moved to Tuesday"));

            command(panel, "ACTION_EVENT_EXPORT_CALENDAR", events(physics));
            // The calendar export adds a second file.
            ClientFixture.waitFor(() -> 2 == folder.list().length);
            for (final File file : folder.listFiles()) {
                final String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
                // && binds tighter than ||, so the calendar content is checked only in files sent
                // to the user.
                assertTrue(text, text.contains("To: curie@localhost") || text.contains("To: root")
                        && text.contains("BEGIN:VCALENDAR") && text.contains("SUMMARY:Physics"));
            }
        }
        finally {
            // Puts the mail folder back to none so the server stops writing mails to the temporary
            // folder.
            ClientFixture.server().setMailFolder(null);
            close(panel);
        }
    }

    /** The resources dialog of the event popup gives the event another member of its group */
    @Test
    public void changesTheResourcesOfAnEvent() throws Exception {
        final PanelEt panel = open("G9 resources");
        try {
            final Entity curie = PanelResourceTest.create(2, null, false, "Curie");
            final Entity bohr = PanelResourceTest.create(2, null, false, "Bohr");
            // No participant is given, so the resources are added as members of one group below.
            final Course physics = activity("Physics");
            // Associating null with -1 returns the id of a group, and the two resources are then
            // added into it.
            final int group = physics.associateEntity(TransactionManager.getInstance().getId(), -1, null);
            physics.associateEntity(TransactionManager.getInstance().getId(), group, curie);
            physics.associateEntity(TransactionManager.getInstance().getId(), group, bohr);
            place(physics, slot(1, 20));
            show(panel, curie, bohr);
            // Only one member of the group is shown as used by the placed event.
            assertEquals(Arrays.asList("Curie Tuesday 20+2"), blocks(panel));
            final Point inside = at(panel, slot(1, 21), curie);
            mouse(panel, MouseEvent.MOUSE_PRESSED, inside, InputEvent.BUTTON1_DOWN_MASK);
            mouse(panel, MouseEvent.MOUSE_RELEASED, inside, 0);
            // The resources command acts on the selected event, so the click must first select it.
            ClientFixture.waitFor(() -> 1 == panel.getEt().getSelectionSize());
            command(panel, "ACTION_COURSE_RESOURCES", panel);
            // The dialog is found by its PanelSelQuantity content; row 0 of its tree table is
            // above the first member, and column 1 holds the choice.
            final Window dialog = ClientFixture.dialogWith(PanelSelQuantity.class, null);
            final JTreeTable table = (JTreeTable) ClientFixture.find(dialog, JTreeTable.class, null);
            ClientFixture.onEdt(() -> {
                assertEquals("Curie", table.getTree().getPathForRow(1).getLastPathComponent().toString());
                // Unchecks the first member and checks the second, so the event moves to the
                // second resource.
                table.setValueAt(Boolean.FALSE, 1, 1);
                table.setValueAt(Boolean.TRUE, 2, 1);
            });
            Gestures.close(dialog, Context.getContext().get("MsgOk"));
            ClientFixture.waitFor(() -> blocks(panel).equals(Arrays.asList("Bohr Tuesday 20+2")));
        }
        finally {
            close(panel);
        }
    }

    /** The create button on a free slot of a resource opens the reservation wizard, which places a new activity */
    @Test
    public void createsAnActivityInAFreeSlot() throws Exception {
        final PanelEt panel = open("G2 reservation");
        try {
            final Entity curie = PanelResourceTest.create(2, null, false, "Curie");
            show(panel, curie);
            // Slot 21 is free on this resource, and the click there selects that slot for the
            // create button.
            final Point free = at(panel, slot(1, 21), curie);
            mouse(panel, MouseEvent.MOUSE_PRESSED, free, InputEvent.BUTTON1_DOWN_MASK);
            mouse(panel, MouseEvent.MOUSE_RELEASED, free, 0);
            ClientFixture.press(panel, "ACTION_CREATE_COURSE");
            // The reservation dialog's first text field takes the name of the new activity.
            final Window dialog = ClientFixture.dialogWith(PanelCreateCourse.class, null);
            ClientFixture.onEdt(() -> ((JTextField) ClientFixture.find(dialog, JTextField.class, null)).setText(
                    "Seminar"));
            Gestures.close(dialog, Context.getContext().get("MsgOk"));
            ClientFixture.waitFor(() -> !blocks(panel).isEmpty());
            // The new activity takes the one selected slot, hence a block of one slot at 21.
            assertEquals(Arrays.asList("Curie Tuesday 21+1"), blocks(panel));
            // Selecting all events fills the list of events, whose first one gives the new
            // activity's name.
            ClientFixture.onEdt(panel.getEt()::selectAll);
            assertEquals("Seminar", panel.getEt().getListEvents().getList().getFirst().getName());
        }
        finally {
            close(panel);
        }
    }

    /**
     * A display configuration made and edited from the display button (the days grouped), then chosen, shows
     * the days of the week in one column
     */
    @Test
    public void choosesAndEditsADisplayConfiguration() throws Exception {
        final PanelEt panel = open("G14 display");
        try {
            final Entity curie = PanelResourceTest.create(2, null, false, "Curie");
            place(activity("Physics", curie), slot(1, 20));
            place(activity("Optics", curie), slot(3, 24));
            show(panel, curie);
            // The configuration wizard is only reachable with these modules on; withModules runs
            // the block with them.
            Gestures.withModules(() -> {
                ClientFixture.press(panel, "ACTION_WIZARD");
                final Window chooser = ClientFixture.dialogWith("CreateConfiguration");
                ClientFixture.press(chooser, "CreateConfiguration");
                // The new configuration is named through the question dialog before the wizard
                // opens.
                Gestures.answer("Whole week");
                final Window wizard = ClientFixture.dialogWith(PanelDragDrop.class, null);
                // The third check box of the wizard groups the days.
                ClientFixture.onEdt(() -> Gestures.all(ClientFixture.find(wizard, PanelDragDrop.class, null),
                        JCheckBox.class).get(2).doClick());
                Gestures.close(wizard, Context.getContext().get("MsgOk"));
                Gestures.close(chooser, Context.getContext().get("MsgOk"));
                return null;
            }, Modules.CONFIGURATIONS_MANAGER, Modules.AXIS_GROUPING);
            // Showing the resource again rebuilds the grid with the chosen configuration.
            show(panel, curie);
            ClientFixture.waitFor(() -> 1 == panel.getEt().getGrid().getNbColumns());
            // In one column, both events are listed under the day names joined.
            assertEquals(Arrays.asList("Curie Monday, Tuesday, Wednesday, Thursday, Friday, Saturday, Sunday 20+2",
                    "Curie Monday, Tuesday, Wednesday, Thursday, Friday, Saturday, Sunday 24+2"), blocks(panel));
        }
        finally {
            // The chosen configuration is a client property, so it is reset to -1 for the tests
            // that follow.
            ClientProperties.getInstance().set(ClientProperty.VISUALIZATION_CONFIGURATION, "-1");
            close(panel);
        }
    }

    /**
     * @return the text a conflict dialog (or the conflicts window) shows
     */
    static String text(final JEditorPane pane) throws Exception {
        final String[] text = new String[1];
        ClientFixture.onEdt(() -> {
            try {
                // The document's text is the shown text without markup, unlike getText on an HTML
                // editor pane, which gives the markup.
                text[0] = pane.getDocument().getText(0, pane.getDocument().getLength());
            }
            catch (javax.swing.text.BadLocationException e) {
                throw new IllegalStateException(e);
            }
        });
        return text[0];
    }

    /**
     * The conflicts window (menu conflicts) keeps the conflicts shown; the link of an activity there opens it
     * in the activities window
     */
    @Test
    public void reviewsTheConflictsAndOpensTheirObjects() throws Exception {
        final PanelEt panel = open("G15 conflicts");
        final Client client = ClientFixture.client();
        try {
            final Entity curie = PanelResourceTest.create(2, null, false, "Curie");
            place(activity("Physics", curie), slot(1, 20));
            final Course chemistry = activity("Chemistry", curie);
            place(chemistry, slot(2, 20));
            show(panel, curie);
            // Dragging one event onto the other's slot raises a resource conflict.
            drag(panel, at(panel, slot(1, 21), curie), at(panel, slot(2, 20), curie));
            PanelResourceTest.answer("MsgYes");
            // The conflict is cancelled rather than forced, and the conflicts window still lists
            // it.
            Gestures.close(ClientFixture.dialogWith(Context.getContext().get("LabelForce")), Context.getContext()
                    .get("MsgCancel"));

            ClientFixture.command(client, "conflicts");
            ClientFixture.waitFor(() -> client.getDesktop().isVisible("PANEL_CONFLICTS"));
            final PanelConflicts conflicts = (PanelConflicts) client.getDesktop().getWindow("PANEL_CONFLICTS")
                    .getContent();
            final JEditorPane history = conflicts.getConflictsField();
            assertTrue(text(history), text(history).contains("Curie is already used by Chemistry"));
            // The markup is searched for the link of the other activity, whose href holds its oid
            // as digits.
            final Matcher link = Pattern.compile("href=\"(\\d+)\">Chemistry").matcher(history.getText());
            assertTrue(link.find());
            // Firing an activated hyperlink event whose description is that oid opens the
            // activity, as a click on the link does.
            ClientFixture.onEdt(() -> history.fireHyperlinkUpdate(new HyperlinkEvent(history,
                    HyperlinkEvent.EventType.ACTIVATED, null, link.group(1))));
            ClientFixture.waitFor(() -> client.getDesktop().isVisible("PANEL_COURSES"));
            final PanelCourses courses = (PanelCourses) client.getDesktop().getWindow("PANEL_COURSES").getContent();
            // The activities window selects the linked activity once it has loaded.
            ClientFixture.waitFor(() -> null != courses.getSelection() && 1 == courses.getSelection().size());
            assertEquals(chemistry.getOid(), courses.getSelection().getObjects()[0].getOid());
            // The activities and conflicts windows are closed here; the timetable window is closed
            // in the finally block.
            PanelCoursesTest.close(courses);
            ClientFixture.onEdt(() -> ((MyFrame) SwingUtilities.getAncestorOfClass(MyFrame.class, conflicts))
                    .doDefaultCloseAction());
        }
        finally {
            close(panel);
        }
    }
}
