/*
 * Tests the Events tab of the activities window. The helpers create an activity and open tab index
 * 3. They drive the table's popup menu by command name after selecting a row, then answer the yes
 * question and optional input that follow. One test adds sessions, repetitions and events, copies
 * one, and extracts a session, checking the counts after each step. The other locks position and
 * resources on the two events of a placed activity, sees that unscheduling is held back, then
 * unlocks.
 */
package com.zalmelin.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalmelin.client.ClientFixture;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.modules.Modules;
import com.zalmelin.struct.Course;
import com.zalmelin.struct.EtEvent;
import com.zalmelin.widgets.Context;

import java.awt.Point;
import java.awt.Window;

import javax.swing.JEditorPane;

import org.junit.Test;

/**
 * The Events tab of the activities window: the events of the selected activities.
 */
public class PanelCoursePlacedTest {

    /**
     * Creates an activity and shows its Events tab.
     */
    static PanelCoursePlaced events(final PanelCourses panel) throws Exception {
        PanelCoursesTest.pressAndWait(panel, "ACTION_CREATE_COURSE", 1);
        ClientFixture.onEdt(() -> panel.getTab().setSelectedIndex(3));
        final PanelCoursePlaced tab = (PanelCoursePlaced) ClientFixture.find(panel, PanelCoursePlaced.class, null);
        // A new activity starts with one event row.
        ClientFixture.waitFor(() -> 1 == tab.getTable().getRowCount());
        return tab;
    }

    /**
     * Selects the event of the row and clicks the item of its popup menu, answering yes to the question it asks
     * and the text (if any) to its input.
     */
    static void act(final PanelCoursePlaced tab, final int row, final String command, final String answer)
            throws Exception {
        ClientFixture.onEdt(() -> tab.getTable().setRowSelectionInterval(row, row));
        popup(tab, command);
        // Every action driven here is followed by a yes question; the input is answered only when
        // a text is given.
        PanelResourceTest.answer("MsgYes");
        if (null != answer) {
            Gestures.answer(answer);
        }
    }

    static int rows(final PanelCoursePlaced tab) throws Exception {
        final int[] rows = new int[1];
        // A one-element array carries the count out of the EDT lambda.
        ClientFixture.onEdt(() -> rows[0] = tab.getTable().getRowCount());
        return rows[0];
    }

    @Test
    public void managesSessionsRepetitionsAndEvents() throws Exception {
        final PanelCourses panel = PanelCoursesTest.open("E14 events", Modules.SESSIONS);
        try {
            final PanelCoursePlaced tab = events(panel);
            final Course course = panel.getSelection().getObjects()[0];
            // A duration of 1.2 is refused with the granularity warning, and the table keeps its
            // single row.
            act(tab, 0, "ACTION_EVENT_ADD", "1.2");
            assertEquals(Context.getContext().get("MsgInvalidDurationGranularity"), Gestures.warning());
            assertEquals(1, rows(tab));
            act(tab, 0, "ACTION_SESSION_ADD", "1.5");
            ClientFixture.waitFor(() -> 2 == rows(tab));
            // Two more repetitions give 3 repetitions of 2 sessions, so 6 rows. The duration read
            // back is twice the typed value: 1.5 gave 3, and "2" below gives 4.
            act(tab, 0, "ACTION_REPETITION_ADD", "2");
            ClientFixture.waitFor(() -> 6 == rows(tab));
            assertEquals(2, course.getNbSessions());
            assertEquals(3, course.getNbRepetitions());
            assertEquals(3, course.getEvent(2, 3).getDuration());

            act(tab, 0, "ACTION_EVENT_MODIFY", "2");
            ClientFixture.waitFor(() -> 4 == ((ModelCoursePlaced) tab.getTable().getModel()).getEventInfoAt(0).getEvent()
                    .getDuration());
            // Deleting row 0 leaves 5 rows; copying the event in row 0 brings the count back to 6.
            act(tab, 0, "ACTION_EVENT_DELETE", null);
            ClientFixture.waitFor(() -> 5 == rows(tab));
            ClientFixture.onEdt(() -> tab.getTable().setRowSelectionInterval(0, 0));
            popup(tab, "ACTION_EVENT_COPY");
            ClientFixture.waitFor(() -> 6 == rows(tab));

            // Kept before extraction so the moved event can still be checked afterwards.
            final EtEvent extracted = course.getEvent(1, 2);
            act(tab, 0, "ACTION_SESSION_EXTRACT_AND_SORT", null);
            // The tree showing two rows means the extracted session now forms its own activity
            // beside the original one.
            ClientFixture.waitFor(() -> 2 == panel.getTree().getRowCount());
            assertEquals(1, course.getNbSessions());
            assertEquals(3, course.getNbRepetitions());
            assertEquals(1, extracted.getCourse().getNbSessions());
            assertEquals(3, extracted.getCourse().getNbRepetitions());
            assertEquals(1, extracted.getRepetition());
        }
        finally {
            PanelCoursesTest.close(panel, Modules.SESSIONS);
        }
    }

    /**
     * Opens the popup menu of the table, as a right click does, and clicks its item of this command.
     */
    static void popup(final PanelCoursePlaced tab, final String command) throws Exception {
        // Point (5, 5) stands in for the position of a right click inside the table.
        PanelCoursesTest.popup(() -> tab.popupActivated(tab.getTable(), new Point(5, 5)), command);
    }

    @Test
    public void locksAndUnlocksPlacedEvents() throws Exception {
        final PanelCourses panel = PanelCoursesTest.open("E15 locks", Modules.SOFT_KEEP_RESOURCES);
        try {
            // Creates a placed activity. The window is reloaded and the activity selected before
            // its events tab is shown.
            final Course maths = PanelCoursesTest.placed("Maths");
            PanelCoursesTest.reload(panel);
            PanelCoursesTest.select(panel, "Maths");
            PanelCoursesTest.showTab(panel, "TAB_PLACED");
            final PanelCoursePlaced tab = (PanelCoursePlaced) ClientFixture.find(panel, PanelCoursePlaced.class,
                    null);
            ClientFixture.waitFor(() -> 2 == rows(tab));
            // Both rows are selected before each menu item, so the action applies to both events;
            // the wait checks the second one and the assert the first.
            ClientFixture.onEdt(() -> tab.getTable().setRowSelectionInterval(0, 1));
            popup(tab, "ACTION_LOCK_POSITION");
            ClientFixture.waitFor(() -> maths.getEvent(1, 2).getPositionLock());
            assertTrue(maths.getEvent(1, 1).getPositionLock());
            ClientFixture.onEdt(() -> tab.getTable().setRowSelectionInterval(0, 1));
            popup(tab, "ACTION_LOCK_RESOURCES");
            ClientFixture.waitFor(() -> maths.getEvent(1, 2).getResourcesLock());
            ClientFixture.onEdt(() -> tab.getTable().setRowSelectionInterval(0, 1));
            popup(tab, "ACTION_UNACTIVE_KEEP_RESOURCES");
            // Reads both events back from the server until isAllUnactiveKeepResource returns -1.
            ClientFixture.waitFor(() -> -1 == RMICache.getInstance().getProxy().getEtEvents(new int[] {
                maths.getEvent(1, 1).getOid(), maths.getEvent(1, 2).getOid()}).getList().isAllUnactiveKeepResource());

            PanelCoursesTest.popup(panel, "ACTION_UNSCHEDULE_COURSES_EVENTS");
            PanelCoursesTest.yes();
            final Window conflicts = ClientFixture.dialogWith(JEditorPane.class, null);
            // Unscheduling reports the lock in a dialog; after Cancel, the first event's slot is
            // still not -1.
            assertTrue(((JEditorPane) ClientFixture.find(conflicts, JEditorPane.class, null)).getText().contains(
                    "Maths is locked"));
            Gestures.close(conflicts, Context.getContext().get("MsgCancel"));
            assertTrue(-1 != maths.getEvent(1, 1).getAbsoluteSlot());

            ClientFixture.onEdt(() -> tab.getTable().setRowSelectionInterval(0, 1));
            popup(tab, "ACTION_UNLOCK_POSITION");
            ClientFixture.waitFor(() -> !maths.getEvent(1, 2).getPositionLock());
            assertFalse(maths.getEvent(1, 1).getPositionLock());
            // Unlocking the position also leaves the resources lock off, as the last assertion
            // requires.
            assertFalse(maths.getEvent(1, 1).getResourcesLock());
        }
        finally {
            // Revokes SOFT_KEEP_RESOURCES even when an assertion fails, so later tests run without
            // it.
            PanelCoursesTest.close(panel, Modules.SOFT_KEEP_RESOURCES);
        }
    }
}
