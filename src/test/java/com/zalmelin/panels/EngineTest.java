/*
 * Tests the engine window: creating and choosing engine configurations, editing the partial list
 * of resources, starting, pausing, stopping and resuming runs, and forcing an event into a busy
 * slot. Helpers either build data through the server (activity, choose), read state back (partial,
 * slots, at) or drive the window (open, playAndPause). Each test runs its body inside
 * Gestures.withModules with the modules it needs and closes the windows it opened in a finally
 * block, so a failed assertion does not leave a window open for the next test. Waits poll the
 * server and the window, because the engine and the dialogs do their work asynchronously.
 */
package com.zalmelin.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalmelin.client.Client;
import com.zalmelin.client.ClientFixture;
import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.FiltersManager;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.engine.EngineOptions;
import com.zalmelin.modules.Modules;
import com.zalmelin.panels.timetable.EtCanvasEx;
import com.zalmelin.panels.timetable.EtPos;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.struct.Course;
import com.zalmelin.struct.Entity;
import com.zalmelin.struct.configurations.Configuration;
import com.zalmelin.widgets.Context;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The engine window: its configurations, runs of the engine, the partial list.
 */
public class EngineTest {

    /**
     * @return the engine window, opened from the menu
     */
    static PanelEngine open(final Client client) throws Exception {
        ClientFixture.command(client, "engine");
        ClientFixture.waitFor(() -> client.getDesktop().isVisible("PANEL_ENGINE"));
        // The empty task runs after any work already queued on the event thread, so the window
        // content is built before it is returned.
        ClientFixture.onEdt(() -> { });
        return (PanelEngine) client.getDesktop().getWindow("PANEL_ENGINE").getContent();
    }

    /** An engine configuration made, edited in its wizard and chosen from the engine window */
    @Test
    public void choosesAndEditsAnEngineConfiguration() throws Exception {
        final Client client = ClientFixture.openNewProject("H2 engine configuration");
        Gestures.withModules(() -> {
            final PanelEngine panel = open(client);
            try {
                ClientFixture.press(panel, "ACTION_SHOW_ENGINE_CONFIG");
                // The configurations dialog is found by its CreateConfiguration button; pressing
                // that button asks for a name, which is answered with From zero before the wizard
                // appears.
                final Window dialog = ClientFixture.dialogWith("CreateConfiguration");
                ClientFixture.press(dialog, "CreateConfiguration");
                Gestures.answer("From zero");
                final Window wizard = ClientFixture.dialogWith(WizardEngine.class, null);
                // The start-from-zero radio button is matched by its localized text, because the
                // wizard has several radio buttons and none is found by name.
                ClientFixture.onEdt(() -> {
                    for (final JRadioButton radio : Gestures.all(wizard, JRadioButton.class)) {
                        if (radio.getText().equals(Context.getContext().get("radio.StartFromZero"))) {
                            radio.setSelected(true);
                        }
                    }
                });
                Gestures.close(wizard, Context.getContext().get("MsgOk"));
                // The wizard saves asynchronously, so the test waits until the saved configuration
                // named From zero parses with the clear-schedule option set.
                ClientFixture.waitFor(() -> new EngineOptions(ConfigurationsTest.saved(0).get("From zero"))
                        .isClearSchedule());

                ConfigurationsTest.choose(dialog, "From zero");
                Gestures.close(dialog, Context.getContext().get("MsgOk"));
                final Configuration chosen = ConfigurationsTest.saved(0).get("From zero");
                // the window takes the configuration once the dialog is closed
                ClientFixture.waitFor(() -> panel.getOptions().isClearSchedule() && String.valueOf(chosen.getId())
                        .equals(ClientProperties.getInstance().get(ClientProperty.ENGINE_CONFIGURATION)));
            }
            finally {
                // Runs even when an assertion fails, so the engine window does not stay open for
                // the following tests.
                WorkflowTest.close(panel);
            }
            return null;
        }, Modules.ENGINE, Modules.CONFIGURATIONS_MANAGER);
    }

    /**
     * Makes an engine configuration through the server and chooses it, as the configurations dialog does.
     */
    static Configuration choose(final String name) throws Exception {
        final Configuration configuration = RMICache.getInstance().getProject().getConfigurationsManager().create(
                TransactionManager.getInstance().getId(), name, 0, "");
        FiltersManager.getInstance().select(new Configuration[] {configuration}, true);
        return configuration;
    }

    /**
     * @return the partial list of the saved engine configuration of this name
     */
    static List<Integer> partial(final String name) throws Exception {
        // A configuration that is not partial gives an empty list, so an unset partial list and an
        // empty one both give an empty result.
        final EngineOptions options = new EngineOptions(ConfigurationsTest.saved(0).get(name));
        final List<Integer> oids = new ArrayList<Integer>();
        for (final int oid : options.isPartial() ? options.getPartialOids() : new int[0]) {
            oids.add(Integer.valueOf(oid));
        }
        return oids;
    }

    /**
     * Resources put in the partial list from their popup (replace, add), one taken off in its tab, then the
     * engine launched on the events of the other from its popup
     */
    @Test
    public void editsThePartialListAndLaunchesTheEngineOnIt() throws Exception {
        final PanelResource resources = PanelResourceTest.open("H3 partial list");
        Gestures.withModules(() -> {
            final Entity teacher = PanelResourceTest.create(2, null, false, "Smith");
            final Entity classroom = PanelResourceTest.create(3, null, false, "Room 1");
            final int smith = teacher.getOid();
            final int room = classroom.getOid();
            // Each resource gets an activity with two events, so the launch at the end can show
            // that only the events of the resource in the partial list are placed.
            final Course taught = activity(teacher, 2);
            final Course inRoom = activity(classroom, 2);
            choose("Partial");
            PanelResourceTest.select(resources, "Smith");
            // Replace sets the partial list to Smith alone; add then appends Room 1, so the saved
            // list becomes [smith, room] in that order.
            PanelResourceTest.popup(resources, "ACTION_REPLACE_PARTIAL_CALCULATION");
            ClientFixture.waitFor(() -> Arrays.asList(smith).equals(partial("Partial")));
            PanelResourceTest.select(resources, "Room 1");
            PanelResourceTest.popup(resources, "ACTION_ADD_TO_PARTIAL_CALCULATION");
            ClientFixture.waitFor(() -> Arrays.asList(smith, room).equals(partial("Partial")));

            final Client client = ClientFixture.client();
            ClientFixture.command(client, "partial");
            ClientFixture.waitFor(() -> client.getDesktop().isVisible("PANEL_ENGINE"));
            final PanelEngine panel = (PanelEngine) client.getDesktop().getWindow("PANEL_ENGINE").getContent();
            try {
                final JList list = (JList) ClientFixture.find(panel.getPanelPartial(), JList.class, null);
                ClientFixture.waitFor(() -> 2 == list.getModel().getSize());
                // The window lists Room 1 first, although it is second in the saved list, so index
                // 1 below selects Smith and removing it leaves [room].
                assertEquals("Room 1 (" + Context.getContext().get("type.AClassroom") + ")", list.getModel()
                        .getElementAt(0).toString());
                ClientFixture.onEdt(() -> list.setSelectedIndex(1));
                ClientFixture.press(panel.getPanelPartial(), "ACTION_REMOVE_COURSE");
                PanelResourceTest.answer("MsgYes");
                ClientFixture.waitFor(() -> Arrays.asList(room).equals(partial("Partial")));

                // Room 1 is still selected in the resource panel, so replace-and-launch sets the
                // partial list to Room 1 and starts the engine on it.
                PanelResourceTest.popup(resources, "ACTION_REPLACE_PARTIAL_CALCULATION_AND_LAUNCH");
                // The run is over when the window no longer holds an engine and both events of the
                // Room 1 activity have distinct slots; Smith's activity must stay unplaced,
                // because it is out of the partial list.
                ClientFixture.waitFor(() -> 2 == slots(inRoom, 2).size() && null == panel.getEngine());
                assertEquals(0, slots(taught, 2).size());
            }
            finally {
                WorkflowTest.close(panel);
                WorkflowTest.close(resources);
            }
            return null;
        }, Modules.ENGINE, Modules.PARTIAL);
    }

    /**
     * Makes, through the server, an activity of that many events of one slot, each taking the room.
     */
    static Course activity(final Entity room, final int events) throws Exception {
        // A new activity already has its event (1, 1), so only events - 1 more are added to that
        // event's list: 40 events adds 39 and 1 adds none.
        final Course course = RMICache.getInstance().getProxy().createActivity();
        course.associateEntity(TransactionManager.getInstance().getId(), -1, room);
        if (events > 1) {
            RMICache.getInstance().getProxy().getEtEvents(new int[] {course.getEvent(1, 1).getOid()}).getList().add(
                    events - 1);
        }
        return course;
    }

    /**
     * @return the distinct slots of the placed events of the activity
     */
    static Set<Integer> slots(final Course course, final int events) throws Exception {
        // A TreeSet keeps each slot once; events sharing a slot count once, and a negative slot
        // marks an unplaced event, which is skipped.
        final Set<Integer> slots = new TreeSet<Integer>();
        for (int repetition = 1; repetition <= events; repetition++) {
            final int slot = course.getEvent(1, repetition).getAbsoluteSlot();
            if (slot >= 0) {
                slots.add(Integer.valueOf(slot));
            }
        }
        return slots;
    }

    /**
     * Presses play, waits until the window shows three events placed by the engine in its model (one Converting
     * info for each of the 29 steps of the feed, then one for each event), pauses it and waits until it shows no
     * progress any more.
     */
    static void playAndPause(final PanelEngine panel) throws Exception {
        ClientFixture.press(panel, "ACTION_START_ENGINE");
        // With 29 feed steps plus one entry per placed event, three placed events give 32 entries,
        // the first size above 31.
        ClientFixture.waitFor(() -> panel.getTrace().size() > 31);
        ClientFixture.press(panel, "ACTION_PAUSE_ENGINE");
        // Lambdas cannot assign locals, so the array holds the last trace size seen (starting at
        // -1, so the first poll never counts) and the number of polls in a row with no change; six
        // unchanged polls 100 ms apart end the wait.
        final int[] seen = {-1, 0};
        ClientFixture.waitFor(() -> {
            seen[1] = seen[0] == panel.getTrace().size() ? seen[1] + 1 : 0;
            seen[0] = panel.getTrace().size();
            Thread.sleep(100);
            return seen[1] > 5;
        });
    }

    /** The engine runs, pauses (the project untouched), stops with the last solution kept, runs again */
    @Test
    public void runsPausesStopsAndResumesTheEngine() throws Exception {
        final Client client = ClientFixture.openNewProject("H1 engine");
        final String rate = ClientProperties.getInstance().get(ClientProperty.DISPLAY_RATE);
        // The display rate is saved and set to 100 for this test, then restored in the finally
        // block.
        ClientProperties.getInstance().set(ClientProperty.DISPLAY_RATE, "100");
        Gestures.withModules(() -> {
            final Course course = activity(PanelResourceTest.create(3, null, false, "Room 1"), 40);
            final PanelEngine panel = open(client);
            try {
                playAndPause(panel);
                // A paused run has not written to the project, so none of the 40 events has a
                // slot.
                assertEquals(0, slots(course, 40).size());
                ClientFixture.press(panel, "ACTION_STOP_ENGINE");
                // Keeping the last solution writes the events placed so far: at least the three
                // shown before the pause, and fewer than all 40 because the run was stopped.
                PanelResourceTest.answer("MsgLastSolution");
                ClientFixture.waitFor(() -> null == panel.getEngine());
                final int kept = slots(course, 40).size();
                assertTrue(kept >= 3 && kept < 40);

                playAndPause(panel);
                // Pressing start after a pause resumes the run, which must end with every one of
                // the 40 events placed.
                ClientFixture.press(panel, "ACTION_START_ENGINE");
                ClientFixture.waitFor(() -> null == panel.getEngine() && 40 == slots(course, 40).size());
            }
            finally {
                WorkflowTest.close(panel);
                ClientProperties.getInstance().set(ClientProperty.DISPLAY_RATE, rate);
            }
            return null;
        }, Modules.ENGINE);
    }

    /** With both optimisations on, the run goes through every stage to its end */
    @Test
    public void runsEveryStageToTheEnd() throws Exception {
        final Client client = ClientFixture.openNewProject("Engine every stage");
        Gestures.withModules(() -> {
            final Course course = activity(PanelResourceTest.create(3, null, false, "Room 1"), 2);
            final PanelEngine panel = open(client);
            try {
                // Both optimisations are switched on in the window's options before starting, so
                // the run goes through those stages as well.
                panel.getOptions().setRunOptimCosts(true);
                panel.getOptions().setRunOptimQuality(true);
                ClientFixture.press(panel, "ACTION_START_ENGINE");
                ClientFixture.waitFor(() -> null == panel.getEngine() && 2 == slots(course, 2).size());
            }
            finally {
                WorkflowTest.close(panel);
            }
            return null;
        }, Modules.ENGINE);
    }

    /**
     * @return a point of the timetable at the absolute slot, in the column of the resource
     */
    static Point at(final PanelEt panel, final int slot, final Entity resource) throws Exception {
        final int oid = resource.getOid();
        final Point[] found = new Point[1];
        ClientFixture.onEdt(() -> {
            final EtCanvasEx canvas = panel.getEt();
            // Scans the canvas row by row, testing every other pixel in a row, and stops at the
            // first position with that slot in the resource's column; it returns null while the
            // timetable does not show it yet, which lets callers use it in a wait.
            for (int y = 0; y < canvas.getHeight() && null == found[0]; y++) {
                for (int x = 0; x < canvas.getWidth() && null == found[0]; x += 2) {
                    final EtPos pos = canvas.getPos(new Point(x, y), false);
                    if (null != pos && slot == pos.getAbsoluteSlot() && pos.getColumn().getEntityOids()[0] == oid) {
                        // The point is one pixel below the matching position.
                        found[0] = new Point(x, y + 1);
                    }
                }
            }
        });
        return found[0];
    }

    /**
     * An event of the trash dropped on a room used at that time takes the slot, once the move is forced, and
     * the event in the way goes to the next free slot
     */
    @Test
    public void forceMovesTheEventsInTheWay() throws Exception {
        final Client client = ClientFixture.openNewProject("H4 force move");
        Gestures.withModules(() -> {
            final Entity room = PanelResourceTest.create(3, null, false, "Room 1");
            final Course physics = activity(room, 1);
            final Course optics = activity(room, 1);
            final int week = RMICache.getInstance().getSettings().getClosestWeekAndDay(System.currentTimeMillis())
                    .getWeek();
            // Slot 20 past week * 7 * getNSlots(); for example week 3 with 48 slots gives 3 * 7 *
            // 48 + 20 = 1028.
            final int slot = week * 7 * RMICache.getInstance().getNSlots() + 20;
            // Only physics is placed, so optics stays in the trash as its single row.
            physics.placeEvent(TransactionManager.getInstance().getId(), 0, 0, slot, null);
            ClientFixture.command(client, "table");
            ClientFixture.waitFor(() -> client.getDesktop().isVisible("PANEL_ET"));
            final PanelEt panel = (PanelEt) client.getDesktop().getWindow("PANEL_ET").getContent();
            try {
                final int[] oids = {room.getOid()};
                ClientFixture.onEdt(() -> {
                    try {
                        // The lambda cannot throw checked exceptions, so a failure in the lookup
                        // is rethrown unchecked.
                        panel.select(RMICache.getInstance().getProxy().getEntities(oids), -1);
                    }
                    catch (final Exception e) {
                        throw new IllegalStateException(e);
                    }
                });
                ClientFixture.waitFor(() -> null != at(panel, slot, room) && 1 == panel.getTrash().getRowCount());
                ClientFixture.onEdt(() -> panel.getTrash().setRowSelectionInterval(0, 0));
                final Point[] drop = new Point[1];
                final Point target = at(panel, slot, room);
                // The mouse events are sent to the trash table, where the drag starts, so the drop
                // point is converted from canvas coordinates to trash coordinates.
                ClientFixture.onEdt(() -> drop[0] = SwingUtilities.convertPoint(panel.getEt(), target, panel
                        .getTrash()));
                // Press at (5, 5) on the first trash row, then drag and release at the drop point;
                // the button mask is held for press and drag only, and the pause gives each event
                // time to be handled before the next.
                for (final int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED,
                        MouseEvent.MOUSE_RELEASED}) {
                    final Point p = MouseEvent.MOUSE_PRESSED == id ? new Point(5, 5) : drop[0];
                    SwingUtilities.invokeLater(() -> panel.getTrash().dispatchEvent(new MouseEvent(panel.getTrash(),
                            id, System.currentTimeMillis(), MouseEvent.MOUSE_RELEASED == id ? 0
                                    : InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1)));
                    Thread.sleep(150);
                }
                // A prompt is confirmed with Yes, then the force-move dialog is also closed with
                // Yes.
                PanelResourceTest.answer("MsgYes");
                Gestures.close(ClientFixture.dialogWith(PanelForceMove.class, null), Context.getContext().get(
                        "MsgYes"));
                ClientFixture.waitFor(() -> slot == optics.getEvent(1, 1).getAbsoluteSlot());
                // The displaced event must not start before the end of the event that took its
                // slot.
                assertTrue(physics.getEvent(1, 1).getAbsoluteSlot() >= slot + optics.getEvent(1, 1).getDuration());
            }
            finally {
                WorkflowTest.close(panel);
            }
            return null;
        }, Modules.ENGINE, Modules.FORCE_MOVE);
    }
}
