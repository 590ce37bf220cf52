/*
 * Exercises the request workflow of activities. Requests are built either straight through the
 * WorkflowCenter by ask or through the participants tab. The tests follow the states a process
 * moves through (Pending, Accepted, Stopped and Pending again), the unread flag of the current
 * user, and the messages window with its tables and resource editor. The static helpers wrap the
 * transaction identifier, the proxy's workflow center and window lookups, so each test can mix
 * direct server calls with dialog gestures. Each test undoes in a finally what it set up, such as
 * the opened panel, the mail folder or an extra login.
 */
package com.zalmelin.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalmelin.client.Client;
import com.zalmelin.client.ClientFixture;
import com.zalmelin.clientmanager.ClientUsersManager;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.errors.AccesException;
import com.zalmelin.list.MyTable;
import com.zalmelin.modules.Modules;
import com.zalmelin.panels.users.PanelAdminTest;
import com.zalmelin.security.EncryptedPassword;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.AccessLevel;
import com.zalmelin.struct.Course;
import com.zalmelin.struct.Entity;
import com.zalmelin.struct.EtEvent;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.FieldModification;
import com.zalmelin.struct.ResourceAffect;
import com.zalmelin.tree.NodeEntity;
import com.zalmelin.tree.users.TreeUsers;
import com.zalmelin.treetable.JTreeTable;
import com.zalmelin.widgets.Context;
import com.zalmelin.windowmanager.MyFrame;
import com.zalmelin.workflow.AddOptions;
import com.zalmelin.workflow.Process;
import com.zalmelin.workflow.WorkflowCenter;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.Test;

/**
 * The workflow: requests for resources sent from the participants of an activity, the messages window, the
 * relaunch of a request.
 */
public class WorkflowTest {

    static Identifier id() {
        // Identifier of the current client's transaction, passed as the acting user in the server
        // calls below.
        return TransactionManager.getInstance().getId();
    }

    static WorkflowCenter center() throws Exception {
        return RMICache.getInstance().getProxy().getWorkflowCenter();
    }

    /**
     * @return whether the user of the client has news in the requests of the project
     */
    static boolean unread() throws Exception {
        // Reads the message state of the current project for that user and compares its event type
        // with 1.
        return 1 == center().getMessageState(RMICache.getInstance().getProject(), id()).getEventType();
    }

    /**
     * Sends a request for the resource (to its managers) on the activity, as the participants tab does.
     */
    static Process ask(final Course course, final Entity resource, final String subject) throws Exception {
        final AddOptions options = new AddOptions(true, null, 0, 1, subject, "", true);
        // Builds the process for the course, creates a choice on it and associates the one
        // resource with that choice. The process is returned so that callers can read its fields
        // later.
        final Process process = center().buildModifyProcess(id(), RMICache.getInstance().getProject(), course,
                options);
        process.associateEntities(id(), process.createChoice(id(), options), Collections.singletonList(resource),
                options);
        return process;
    }

    /**
     * @return the tables of the received and of the sent messages of the window
     */
    static List<MyTable> tables(final PanelMessages panel) {
        final List<MyTable> tables = new ArrayList<MyTable>();
        // Keeps only the tables backed by ModelMessages. Callers take index 0 as received and
        // index 1 as sent, so the order Gestures.all returns them in matters.
        for (final MyTable table : Gestures.all(panel, MyTable.class)) {
            if (table.getModel() instanceof ModelMessages) {
                tables.add(table);
            }
        }
        return tables;
    }

    /**
     * @return the messages window, once it shows
     */
    static PanelMessages window() throws Exception {
        final Client client = ClientFixture.client();
        // The window is looked up only once the desktop shows it. The empty task runs on the event
        // thread after that, so work already queued there is handled before the content is read.
        ClientFixture.waitFor(() -> client.getDesktop().isVisible("PANEL_WORKFLOWS"));
        ClientFixture.onEdt(() -> { });
        return (PanelMessages) client.getDesktop().getWindow("PANEL_WORKFLOWS").getContent();
    }

    static void close(final Component panel) throws Exception {
        // Closes through the default close action of the enclosing MyFrame, run on the event
        // thread.
        ClientFixture.onEdt(() -> ((MyFrame) SwingUtilities.getAncestorOfClass(MyFrame.class, panel))
                .doDefaultCloseAction());
    }

    /**
     * A request for two rooms, to a recipient chosen among the users (the managers of the rooms offered first),
     * with a copy by mail; the participants show its group as requested
     */
    @Test
    public void requestsResourcesWhenAddingParticipants() throws Exception {
        final PanelCourses panel = PanelCoursesTest.open("I2 request", Modules.WORKFLOW);
        // Mail goes to a fresh temporary folder, which the finally resets to null.
        final File mail = Files.createTempDirectory("mail").toFile();
        ClientFixture.server().setMailFolder(mail);
        try {
            ClientUsersManager.getInstance().createUser("i2 bob", -1);
            PanelResourceTest.create(3, null, false, "Room 1");
            PanelResourceTest.create(3, null, false, "Room 2");
            final PanelCourseParticipantsEdit tab = PanelCourseParticipantsEditTest.participants(panel);
            PanelCourseParticipantsEditTest.selectRow(tab, "Choose...");
            ClientFixture.press(tab, "ACTION_ADD");
            final Window dialog = ClientFixture.dialogWith(JTreeTable.class, null);
            // Two passes, because expanding a row adds rows: selection runs over the full count
            // once every row is expanded. Each node whose name starts with "Room " is added to the
            // selection.
            ClientFixture.onEdt(() -> {
                final JTree tree = ((JTreeTable) ClientFixture.find(dialog, JTreeTable.class, null)).getTree();
                for (int row = 0; row < tree.getRowCount(); row++) {
                    tree.expandRow(row);
                }
                for (int row = 0; row < tree.getRowCount(); row++) {
                    final Object node = tree.getPathForRow(row).getLastPathComponent();
                    if (node instanceof NodeEntity && String.valueOf(((NodeEntity) node).getModel().getField(
                            Field.NAME, (NodeEntity) node)).startsWith("Room ")) {
                        tree.addSelectionPath(tree.getPathForRow(row));
                    }
                }
                final JTabbedPane tabs = (JTabbedPane) ClientFixture.find(dialog, JTabbedPane.class, null);
                // Switches to the workflow tab and fills its subject field, its body area and its
                // checkbox.
                tabs.setSelectedIndex(tabs.indexOfTab(Context.getContext().get("TabWorkflow")));
                final Component request = tabs.getSelectedComponent();
                ((JTextField) ClientFixture.find(request, JTextField.class, null)).setText("Rooms for the exam");
                ((JTextArea) ClientFixture.find(request, JTextArea.class, null)).setText("Two rooms, please");
                ((JCheckBox) ClientFixture.find(request, JCheckBox.class, null)).setSelected(true);
            });
            ClientFixture.press(dialog, "ACTION_CHANGE_USER");
            final Window users = ClientFixture.dialogWith(TreeUsers.class, null);
            final List<String> managers = new ArrayList<String>();
            ClientFixture.onEdt(() -> {
                final JTree tree = ((TreeUsers) ClientFixture.find(users, TreeUsers.class, null)).getTreeTable()
                        .getTree();
                for (int row = 0; row < tree.getRowCount(); row++) {
                    // Collects the children of the group labelled LabelManagers; root must be the
                    // only one listed.
                    if (Context.getContext().get("LabelManagers").equals(tree.getPathForRow(row).getLastPathComponent()
                            .toString())) {
                        tree.expandRow(row);
                        final TreeNode group = (TreeNode) tree.getPathForRow(row).getLastPathComponent();
                        for (int i = 0; i < group.getChildCount(); i++) {
                            managers.add(group.getChildAt(i).toString());
                        }
                    }
                }
            });
            assertEquals(Arrays.asList("root"), managers);
            // The recipient is picked in the user chooser opened above.
            PanelAdminTest.chooseUsers("i2 bob");
            Gestures.close(dialog, Context.getContext().get("MsgOk"));
            // Once the dialog closes, the participants rows include Room 2 and a row starting with
            // the trimmed LabelRequestOf label.
            ClientFixture.waitFor(() -> PanelCourseParticipantsEditTest.rows(tab).contains("Room 2"));
            assertTrue(PanelCourseParticipantsEditTest.rows(tab).stream().anyMatch(row -> row.startsWith(Context
                    .getContext().get("LabelRequestOf").trim())));

            // Reads back the process of the selected activity to check its subject and state.
            final Process process = center().getProcess(RMICache.getInstance().getProject(), panel.getSelection()
                    .getObjects()[0], false);
            assertEquals("Rooms for the exam", process.getField(id(), Field.PROCESS_SUBJECT).toString());
            assertEquals("Pending", process.getField(id(), Field.PROCESS_STATE).toString());
            assertEquals(false, unread());
            // The first file of the mail folder, read as UTF-8, must name the recipient and the
            // subject in its headers.
            final String sent = new String(Files.readAllBytes(mail.listFiles()[0].toPath()), StandardCharsets.UTF_8);
            assertTrue(sent.contains("To: i2 bob") && sent.contains("Subject: Rooms for the exam"));
        }
        finally {
            ClientFixture.server().setMailFolder(null);
            PanelCoursesTest.close(panel, Modules.WORKFLOW);
        }
    }

    @Test
    public void readsTheReceivedAndSentMessages() throws Exception {
        final PanelCourses panel = PanelCoursesTest.open("I1 messages", Modules.WORKFLOW);
        PanelMessages messages = null;
        try {
            // Creates an activity and waits until the list holds one.
            PanelCoursesTest.pressAndWait(panel, "ACTION_CREATE_COURSE", 1);
            ask(panel.getSelection().getObjects()[0], PanelResourceTest.create(3, null, false, "Room 1"),
                    "Room for the exam");
            // Sending the request leaves news for this user; showing the messages below clears it.
            assertEquals(true, unread());

            ClientFixture.command(ClientFixture.client(), "messages");
            messages = window();
            final List<MyTable> tables = tables(messages);
            // The request must show as one row in each table, both received and sent.
            ClientFixture.waitFor(() -> 1 == tables.get(0).getRowCount() && 1 == tables.get(1).getRowCount());
            final ModelMessages received = (ModelMessages) tables.get(0).getModel();
            assertEquals("Room for the exam", String.valueOf(received.getValueAt(0, Field.PROCESS_SUBJECT)));
            assertEquals("root", String.valueOf(received.getValueAt(0, Field.PROCESS_SENDER)));
            assertEquals(false, unread());
        }
        finally {
            if (null != messages) {
                close(messages);
            }
            PanelCoursesTest.close(panel, Modules.WORKFLOW);
        }
    }

    /** A request stopped (its event unscheduled once it was answered) sent again with a new message */
    @Test
    public void relaunchesARequestWithANewMessage() throws Exception {
        final PanelCourses panel = PanelCoursesTest.open("I3 relaunch", Modules.WORKFLOW);
        try {
            final PanelCoursePlaced tab = PanelCoursePlacedTest.events(panel);
            final Course course = panel.getSelection().getObjects()[0];
            final Entity room = PanelResourceTest.create(3, null, false, "Room 1");
            final Process process = ask(course, room, "Room");
            // the request answered (its room booked for the event), then the event unscheduled: it stops
            final EtEvent event = course.placeEvent(id(), 0, 0, 20, null);
            RMICache.getInstance().getEvents().setResources(id(), new EtEvent[] {event}, new ResourceAffect[][] {{
                new ResourceAffect(room, room.getOid(), 1)}}, true, false, true);
            RMICache.getInstance().getProject().updateAllMessageState();
            assertEquals("Accepted", process.getField(id(), Field.PROCESS_STATE).toString());
            // Unscheduling moves the process to Stopped and raises news. Fetching the received
            // messages clears that news again.
            course.unscheduleEvents(id());
            assertEquals(true, unread());
            assertEquals("Stopped", process.getField(id(), Field.PROCESS_STATE).toString());
            RMICache.getInstance().getProject().getReceivedMessages(id(), Field.PROCESS_CREATION, true, 0);
            assertEquals(false, unread());

            // Selects the first event row, which the popup action works on.
            ClientFixture.onEdt(() -> tab.getTable().setRowSelectionInterval(0, 0));
            PanelCoursePlacedTest.popup(tab, "ACTION_REACTIVATE_WORKFLOW");
            final Window dialog = ClientFixture.dialogWith("Ok");
            ClientFixture.onEdt(() -> {
                final JTextArea text = (JTextArea) ClientFixture.find(dialog, JTextArea.class, null);
                text.setText("The exam moved to Friday");
                // setText fires no key events; the Shift press gives the area's key listeners one
                // without adding a character.
                text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SHIFT,
                        KeyEvent.CHAR_UNDEFINED));
            });
            Gestures.close(dialog, "Ok");

            // The relaunch raises news again. The selected event's request now carries the new
            // body and reads Pending.
            ClientFixture.waitFor(() -> unread());
            assertEquals("The exam moved to Friday", tab.getSelection().getList().getSubjectBody().getBody());
            assertEquals("Pending", process.getField(id(), Field.PROCESS_STATE).toString());
        }
        finally {
            PanelCoursesTest.close(panel, Modules.WORKFLOW);
        }
    }

    /**
     * The recipient of a request books the room it asks for in the resources editor of the messages window,
     * opened on the event (placing the event booked none of it); then, from the window opened again on the event
     * of another request, the room that one asks for
     */
    @Test
    public void answersARequestByChoosingResources() throws Exception {
        final PanelCourses panel = PanelCoursesTest.open("I4 answer", Modules.WORKFLOW);
        try {
            final PanelCoursePlaced tab = PanelCoursePlacedTest.events(panel);
            answer(panel, tab, "Room 1", 20);
            PanelCoursesTest.pressAndWait(panel, "ACTION_CREATE_COURSE", 2);
            // Runs again on a second activity at a later slot and with another room, so the window
            // is opened a second time on another request's event.
            answer(panel, tab, "Room 2", 24);
        }
        finally {
            PanelCoursesTest.close(panel, Modules.WORKFLOW);
        }
    }

    /**
     * Asks the room for the selected activity and places its event at the slot, then books the room from the
     * messages window opened on the event, and closes the window
     */
    private static void answer(final PanelCourses panel, final PanelCoursePlaced tab, final String name,
            final int slot) throws Exception {
        final Course course = panel.getSelection().getObjects()[0];
        final Process process = ask(course, PanelResourceTest.create(3, null, false, name), "Room");
        // Placing the event books none of the room, so the request stays Pending even after the
        // states are refreshed.
        course.placeEvent(id(), 0, 0, slot, null);
        RMICache.getInstance().getProject().updateAllMessageState();
        assertEquals("Pending", process.getField(id(), Field.PROCESS_STATE).toString());

        ClientFixture.onEdt(() -> tab.getTable().setRowSelectionInterval(0, 0));
        PanelCoursePlacedTest.popup(tab, "ACTION_SHOW_WORKFLOW");
        final PanelMessages messages = window();
        try {
            final JTreeTable editor = (JTreeTable) ClientFixture.find(ClientFixture.find(messages,
                    PanelSelQuantity.class, null), JTreeTable.class, null);
            // The one-slot array lets the polling lambda pass the row out. It holds the last row
            // whose label equals name, and -1 until such a row appears.
            final int[] room = {-1};
            ClientFixture.waitFor(() -> {
                for (int row = 0; row < editor.getTree().getRowCount(); row++) {
                    room[0] = name.equals(editor.getTree().getPathForRow(row).getLastPathComponent().toString())
                            ? row : room[0];
                }
                return room[0] >= 0;
            });
            ClientFixture.onEdt(() -> {
                assertTrue(editor.isCellEditable(room[0], 1));
                // Setting column 1 of the room's row to TRUE books the room before ACTION_ACCEPT
                // is pressed.
                editor.setValueAt(Boolean.TRUE, room[0], 1);
            });
            ClientFixture.press(messages, "ACTION_ACCEPT");
            ClientFixture.waitFor(() -> "Accepted".equals(process.getField(id(), Field.PROCESS_STATE).toString()));
        }
        finally {
            // Closes the window even when a check fails.
            close(messages);
        }
    }

    /**
     * The rules of an answer: a user who may use the room a request asks for books it with no write access to the
     * event, but not a room it does not ask for
     */
    @Test
    public void booksOnlyTheRequestedResourcesWithoutWriteAccess() throws Exception {
        final PanelCourses panel = PanelCoursesTest.open("I4 rules", Modules.WORKFLOW);
        Identifier bob = null;
        try {
            PanelCoursesTest.pressAndWait(panel, "ACTION_CREATE_COURSE", 1);
            final Course course = panel.getSelection().getObjects()[0];
            final ClientUsersManager users = ClientUsersManager.getInstance();
            users.createUser("i4 bob", -1);
            // A profile given READ through addOtherGrants, then set as the activity's profile by
            // the update below.
            final int readers = users.createProfile("i4 readers", -1).getOid();
            users.addOtherGrants(new int[] {readers}, 2, AccessLevel.READ);
            RMICache.getInstance().getProxy().getCourses(new int[] {course.getOid()}).getList().updateCourses(
                    new FieldModification[] {new FieldModification(Field.PROFILE, Integer.valueOf(readers))});
            final Entity requested = PanelResourceTest.create(3, null, false, "Room 1");
            final Entity other = PanelResourceTest.create(3, null, false, "Room 2");
            ask(course, requested, "Room");
            final EtEvent event = course.placeEvent(id(), 0, 0, 20, null);
            // Logs bob in with an empty password enciphered with the server's public key. The
            // identifier is logged off in the finally.
            bob = ClientFixture.server().createId("i4 bob", EncryptedPassword.cipher(ClientFixture.server()
                    .getPublicKey(), new char[0]));

            // Bob books the room the request asks for, which must succeed.
            RMICache.getInstance().getEvents().setResources(bob, new EtEvent[] {event}, new ResourceAffect[][] {{
                new ResourceAffect(requested, requested.getOid(), 1)}}, true, false, true);
            try {
                // Adding the room the request does not ask for must raise AccesException. The
                // AssertionError from fail is not an AccesException, so the catch does not swallow
                // it.
                RMICache.getInstance().getEvents().setResources(bob, new EtEvent[] {event}, new ResourceAffect[][] {{
                    new ResourceAffect(requested, requested.getOid(), 1), new ResourceAffect(other, other.getOid(),
                            1)}}, true, false, true);
                fail("a room the request does not ask for booked");
            }
            catch (final AccesException e) {
                // The first booking stands: after the refresh, the request reads Accepted.
                RMICache.getInstance().getProject().updateAllMessageState();
                assertEquals("Accepted", center().getProcess(RMICache.getInstance().getProject(), course, false)
                        .getField(id(), Field.PROCESS_STATE).toString());
            }
        }
        finally {
            if (null != bob) {
                ClientFixture.server().logOff(bob);
            }
            PanelCoursesTest.close(panel, Modules.WORKFLOW);
        }
    }

    /**
     * An answered request whose event is moved in the timetable is sent again, with the text given in the
     * question of the move (the room it booked left where it was)
     */
    @Test
    public void relaunchesTheRequestOfAMovedEvent() throws Exception {
        final PanelEt panel = PanelEtTest.open("I3 move");
        try {
            final Entity curie = PanelResourceTest.create(2, null, false, "Curie");
            final Entity room = PanelResourceTest.create(3, null, false, "Room 1");
            final Course physics = PanelEtTest.activity("Physics", curie);
            final Process process = ask(physics, room, "Room");
            final EtEvent event = PanelEtTest.place(physics, PanelEtTest.slot(1, 20));
            // Books both Curie and the room on the event, which answers the request.
            RMICache.getInstance().getEvents().setResources(id(), new EtEvent[] {event}, new ResourceAffect[][] {{
                new ResourceAffect(curie, curie.getOid(), 1), new ResourceAffect(room, room.getOid(), 1)}}, true,
                    false, true);
            RMICache.getInstance().getProject().updateAllMessageState();
            assertEquals("Accepted", process.getField(id(), Field.PROCESS_STATE).toString());

            PanelEtTest.show(panel, curie);
            // Drags the event in Curie's row to the slot of day 3, then answers Yes to the first
            // question. The next dialog is the one about the request.
            PanelEtTest.drag(panel, PanelEtTest.at(panel, PanelEtTest.slot(1, 21), curie), PanelEtTest.at(panel,
                    PanelEtTest.slot(3, 24), curie));
            PanelResourceTest.answer("MsgYes");
            final Window question = ClientFixture.dialogWith(Context.getContext().get("MsgWorkflowDelete"));
            ClientFixture.onEdt(() -> {
                // The text of the PanelMessageWorkflow area becomes the body of the relaunched
                // request; the Shift press gives the area's key listeners an event.
                final JTextArea text = (JTextArea) ClientFixture.find(ClientFixture.find(question,
                        PanelMessageWorkflow.class, null), JTextArea.class, null);
                text.setText("Thursday now");
                text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SHIFT,
                        KeyEvent.CHAR_UNDEFINED));
            });
            Gestures.close(question, Context.getContext().get("MsgWorkflowDelete"));
            // The move is done once the event's absolute slot equals the target. The request is
            // then Pending again and carries the given body.
            ClientFixture.waitFor(() -> PanelEtTest.slot(3, 24) == event.getAbsoluteSlot());
            assertEquals("Pending", process.getField(id(), Field.PROCESS_STATE).toString());
            assertEquals("Thursday now", center().getProcessOptions(id(), RMICache.getInstance().getProject(),
                    physics).getBody());
        }
        finally {
            PanelEtTest.close(panel);
        }
    }

    /**
     * The window opened on events (ACTION_SHOW_WORKFLOW of their popup): the message of their request selected
     * among the others, their log shown
     */
    @Test
    public void showsTheRequestOfEvents() throws Exception {
        final PanelCourses panel = PanelCoursesTest.open("I1 requests of events", Modules.WORKFLOW);
        PanelMessages messages = null;
        try {
            final PanelCoursePlaced tab = PanelCoursePlacedTest.events(panel);
            final Entity room = PanelResourceTest.create(3, null, false, "Room 1");
            // Two requests for the same room, one on a new activity and one on the selected
            // activity. The window therefore has to pick A's request out of two received messages.
            ask(RMICache.getInstance().getProxy().createActivity(), room, "Room for B");
            ask(panel.getSelection().getObjects()[0], room, "Room for A");
            ClientFixture.onEdt(() -> tab.getTable().setRowSelectionInterval(0, 0));
            PanelCoursePlacedTest.popup(tab, "ACTION_SHOW_WORKFLOW");
            messages = window();
            final MyTable received = tables(messages).get(0);
            // Waits for both rows and for a selection; the selected row must be A's request.
            ClientFixture.waitFor(() -> 2 == received.getRowCount() && received.getSelectedRow() >= 0);
            assertEquals("Room for A", String.valueOf(((ModelMessages) received.getModel()).getValueAt(received
                    .getSelectedRow(), Field.PROCESS_SUBJECT)));
            // The first table inside PanelLogs holds the log; any row at all is enough.
            final MyTable logs = Gestures.all(ClientFixture.find(messages, PanelLogs.class, null), MyTable.class)
                    .get(0);
            ClientFixture.waitFor(() -> logs.getRowCount() > 0);
        }
        finally {
            if (null != messages) {
                close(messages);
            }
            PanelCoursesTest.close(panel, Modules.WORKFLOW);
        }
    }
}
