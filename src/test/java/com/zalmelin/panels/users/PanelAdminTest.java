package com.zalmelin.panels.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalmelin.client.Client;
import com.zalmelin.client.ClientFixture;
import com.zalmelin.clientmanager.ClientUsersManager;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.filters.DFilter;
import com.zalmelin.filters.DFilterList;
import com.zalmelin.filters.Operators;
import com.zalmelin.panels.Gestures;
import com.zalmelin.panels.PanelConfigurations;
import com.zalmelin.standin.DirectoryProbe;
import com.zalmelin.standin.StandInServer;
import com.zalmelin.tree.admin.TreeAdmin;
import com.zalmelin.struct.AccessLevel;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.FieldModification;
import com.zalmelin.struct.configurations.Configuration;
import com.zalmelin.tree.users.TreeUsers;
import com.zalmelin.treetable.JTreeTable;
import com.zalmelin.widgets.Context;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Test;

/**
 * The administration window (menu "groups"): its tree of users, groups, profiles and folders, its buttons and the
 * cards of what is selected.
 */
public class PanelAdminTest {

    /**
     * Runs after each test and closes the window on the event thread, so the next test's open
     * shows it again.
     */
    @After
    public void closeTheWindow() throws Exception {
        final Client client = ClientFixture.client();
        ClientFixture.onEdt(() -> client.getDesktop().getWindow("PANEL_GROUPS").doDefaultCloseAction());
    }

    @Test
    public void opensTheAdministrationWindow() throws Exception {
        final PanelAdmin panel = open("C1 administration");

        // The root's children, in order; names expands the node before it reads them.
        assertEquals("[Users, Groups, Profiles]", names(tree(panel), (TreeNode) tree(panel).getModel().getRoot()));
        select(panel, "root");
        // Selecting the user root shows the user card, whose default field holds that user's name.
        assertTrue(((PanelUserData) ClientFixture.find(panel, PanelUserData.class, null)).isShowing());
        assertEquals("root", ((JTextField) ((PanelUserData) ClientFixture.find(panel, PanelUserData.class, null))
                .getDefaultField()).getText());
    }

    @Test
    public void createsCopiesAndDeletesUsersGroupsProfilesAndFolders() throws Exception {
        final StandInServer server = ClientFixture.server();
        final PanelAdmin panel = open("C2 administration");

        select(panel, "Users");
        // The new folder goes into the selected node, here Users, as the probe's folder name
        // shows.
        answer(panel, "ACTION_CREATE_FOLDER_ADMIN", "c2 staff");
        assertEquals("Users", DirectoryProbe.folder(server, "c2 staff"));
        assertTrue(DirectoryProbe.isFolder(server, "c2 staff"));
        select(panel, "c2 staff");
        answer(panel, "ACTION_CREATE", "c2 ann");
        assertEquals("c2 staff", DirectoryProbe.folder(server, "c2 ann"));
        // A second create with the same name is refused with a warning, and the copy below has the
        // only other user of that folder.
        answer(panel, "ACTION_CREATE", "c2 ann");
        assertEquals("The name c2 ann is already used.", Gestures.warning());
        select(panel, "c2 ann");
        // The copy takes the name with " (1)" added and stays in the folder of the copied user.
        confirm(panel, "ACTION_COPY");
        assertEquals("c2 staff", DirectoryProbe.folder(server, "c2 ann (1)"));
        select(panel, "c2 ann (1)");
        confirm(panel, "ACTION_DELETE");
        // -1 is the id this test expects from the probe for a name that no longer exists.
        assertEquals(-1, DirectoryProbe.oid(server, "c2 ann (1)"));
        // Only c2 ann is left in the folder once the copy is deleted.
        assertEquals("[c2 ann]", names(tree(panel), node(tree(panel), "c2 staff")));

        select(panel, "Groups");
        answer(panel, "ACTION_CREATE", "c2 teachers");
        assertEquals("Groups", DirectoryProbe.folder(server, "c2 teachers"));
        select(panel, "Profiles");
        answer(panel, "ACTION_CREATE", "c2 reading");
        assertEquals("Profiles", DirectoryProbe.folder(server, "c2 reading"));
        select(panel, "c2 staff");
        // Deleting the folder also removes the user it held, checked through the user's id.
        confirm(panel, "ACTION_DELETE");
        assertEquals(-1, DirectoryProbe.oid(server, "c2 ann"));
    }

    @Test
    public void movesByDragAndDrop() throws Exception {
        final StandInServer server = ClientFixture.server();
        final PanelAdmin panel = open("C3 administration");
        final ClientUsersManager users = ClientUsersManager.getInstance();
        final int night = users.createFolderUser("c3 night shift", -1).getOid();
        users.createUser("c3 bob", -1);
        users.createUser("c3 carl", -1);
        // Objects made through the manager are not shown until the panel is refreshed on the event
        // thread.
        ClientFixture.onEdt(panel::fullUpdate);

        // Both users are selected and the drag starts on one of them; the asserts show the whole
        // selection moves.
        select(panel, "c3 bob", "c3 carl");
        drag(panel, "c3 carl", "c3 night shift");
        confirmation(Context.getContext().get("MsgYes"));
        assertEquals("c3 night shift", DirectoryProbe.folder(server, "c3 bob"));
        assertEquals("c3 night shift", DirectoryProbe.folder(server, "c3 carl"));

        select(panel, "c3 bob");
        drag(panel, "c3 bob", "Groups");
        // Dropping a user on Groups asks a question and then shows a message; afterwards the user
        // is still in its folder and the folder keeps its id.
        confirmation(Context.getContext().get("MsgYes"));
        confirmation(Context.getContext().get("MsgOk"));
        assertEquals("c3 night shift", DirectoryProbe.folder(server, "c3 bob"));
        assertEquals(night, DirectoryProbe.oid(server, "c3 night shift"));
    }

    @Test
    public void editsAUser() throws Exception {
        final StandInServer server = ClientFixture.server();
        final PanelAdmin panel = open("C4 administration");
        final ClientUsersManager users = ClientUsersManager.getInstance();
        final int dora = users.createUser("c4 dora", -1).getOid();
        users.createGroup("c4 readers", -1);
        final int open = users.createProfile("c4 open", -1).getOid();
        // The profile gets grants so the test can later choose it as a default profile of the
        // user.
        users.addOtherGrants(new int[] {open}, 2, AccessLevel.READ);
        // A start date is set first so that clearing it has a value to remove.
        users.updateUsers(new int[] {dora}, new FieldModification[] {new FieldModification(Field.START_DATE,
                new Date(1000000000000L))}, false);
        ClientFixture.onEdt(panel::fullUpdate);
        final PanelUserData card = (PanelUserData) ClientFixture.find(panel, PanelUserData.class, null);

        select(panel, "c4 dora");
        ClientFixture.onEdt(() -> {
            ((JTextField) card.getField(Field.EMAIL)).setText("dora@example.org");
            // Every password field of the card gets the same text.
            for (final JPasswordField field : Gestures.all(card, JPasswordField.class)) {
                field.setText("secret-4");
            }
            ((JCheckBox) card.getField(Field.ACTIVE)).doClick();
        });
        ClientFixture.press(card, "ACTION_CLEAR_START_DATE");
        select(panel, "root");
        // Selecting another object saves the card: the probe sees the email, the active box
        // cleared and the start date gone only after root is selected.
        assertEquals("dora@example.org false null null", DirectoryProbe.describe(server, "c4 dora"));
        assertEquals("secret-4", DirectoryProbe.password(server, "c4 dora"));

        select(panel, "c4 dora");
        // Checking a permission in the tab is saved at once, with no change of selection before
        // the assert.
        click(card, "PanelPermissions", Context.getContext().get("permission.GLOBAL_CREATE_PROJECT"));
        assertEquals("[GLOBAL_CREATE_PROJECT]", DirectoryProbe.permissions(server, "c4 dora").toString());
        click(card, "PanelGroups", "c4 readers");
        assertEquals("[c4 readers]", DirectoryProbe.groups(server, "c4 dora").toString());
        // The combo is the one whose name is the number of the kind, and the profile is picked in
        // it by its text.
        choose(card, "type.DefaultProfiles", DirectoryProbe.ACTIVITIES, "c4 open");
        assertEquals("c4 open", DirectoryProbe.defaultProfile(server, "c4 dora", DirectoryProbe.ACTIVITIES));
    }

    @Test
    public void editsAGroup() throws Exception {
        final StandInServer server = ClientFixture.server();
        final PanelAdmin panel = open("C5 administration");
        final ClientUsersManager users = ClientUsersManager.getInstance();
        users.createGroup("c5 tutors", -1);
        users.createGroup("c5 mentors", -1);
        users.createUser("c5 eve", -1);
        users.createUser("c5 finn", -1);
        ClientFixture.onEdt(panel::fullUpdate);
        final PanelGroupData card = (PanelGroupData) ClientFixture.find(panel, PanelGroupData.class, null);

        select(panel, "c5 tutors");
        // Only the name is changed; selecting root saves it, and the group stays in Groups under
        // its new name.
        ClientFixture.onEdt(() -> ((JTextField) card.getField(Field.NAME)).setText("c5 tutors team"));
        select(panel, "root");
        assertEquals("Groups", DirectoryProbe.folder(server, "c5 tutors team"));

        select(panel, "c5 tutors team");
        ClientFixture.press(card, "ACTION_ADD");
        // Both users are added with one choice in the users dialog opened by the add button.
        chooseUsers("c5 eve", "c5 finn");
        assertEquals("[c5 tutors team]", DirectoryProbe.groups(server, "c5 finn").toString());
        final JList members = (JList) ClientFixture.find(ClientFixture.find(card, PanelListAddRemove.class, null),
                JList.class, null);
        // The member at index 1 is selected for removal; the asserts after it show that it is c5
        // finn and that c5 eve stays.
        ClientFixture.onEdt(() -> members.setSelectedValue(members.getModel().getElementAt(1), false));
        ClientFixture.press(card, "ACTION_REMOVE");
        // Waits for the events of the remove to run before the server is read.
        ClientFixture.onEdt(() -> { });
        assertEquals("[]", DirectoryProbe.groups(server, "c5 finn").toString());
        assertEquals("[c5 tutors team]", DirectoryProbe.groups(server, "c5 eve").toString());

        // A permission given on the group shows for its member c5 eve and not for the removed c5
        // finn.
        click(card, "PanelPermissions", Context.getContext().get("permission.GLOBAL_MANAGE_USERS"));
        assertEquals("[GLOBAL_MANAGE_USERS]", DirectoryProbe.permissions(server, "c5 eve").toString());
        assertEquals("[]", DirectoryProbe.permissions(server, "c5 finn").toString());

        // the name of another group is refused: the group keeps its own
        select(panel, "c5 mentors");
        ClientFixture.onEdt(() -> ((JTextField) card.getField(Field.NAME)).setText("c5 tutors team"));
        select(panel, "root");
        assertEquals("The name c5 tutors team is already used.", Gestures.warning());
        final String groups = names(tree(panel), node(tree(panel), "Groups"));
        // indexOf and lastIndexOf are equal only when the name occurs at most once, as in "[c5
        // mentors, c5 tutors team]", where both give 14.
        assertEquals(groups, groups.indexOf("c5 tutors team"), groups.lastIndexOf("c5 tutors team"));
        assertTrue(groups, groups.contains("c5 mentors"));
    }

    @Test
    public void editsAProfile() throws Exception {
        final StandInServer server = ClientFixture.server();
        final PanelAdmin panel = open("C6 administration");
        final ClientUsersManager users = ClientUsersManager.getInstance();
        users.createProfile("c6 staff only", -1);
        users.addUsers(new int[] {users.createGroup("c6 staff", -1).getOid()},
                new int[] {users.createUser("c6 gil", -1).getOid()});
        ClientFixture.onEdt(panel::fullUpdate);
        final PanelProfileData card = (PanelProfileData) ClientFixture.find(panel, PanelProfileData.class, null);

        select(panel, "c6 staff only");
        ClientFixture.onEdt(() -> ((JTextField) card.getField(Field.NAME)).setText("c6 staff rooms"));
        select(panel, "root");
        // The rename saved on leaving the card, so the old name is not found any more.
        assertEquals(-1, DirectoryProbe.oid(server, "c6 staff only"));

        select(panel, "c6 staff rooms");
        ClientFixture.press(card, "ACTION_ADD");
        // A read grant for the group c6 staff, then a use grant for all other users; each add
        // opens the level dialog and then the users dialog.
        grant(Context.getContext().get("LevelRead"), "c6 staff");
        ClientFixture.press(card, "ACTION_ADD");
        grant(Context.getContext().get("LevelUse"), Context.getContext().get("LabelAllOtherUsers"));
        // The grants are keyed by grantee, with "others" for all other users.
        assertEquals("{c6 staff=LevelRead, others=LevelUse}",
                DirectoryProbe.grants(server, "c6 staff rooms").toString());
        final JList grants = (JList) ClientFixture.find(ClientFixture.find(card, PanelListAddRemove.class, null),
                JList.class, null);
        // The last line of the grant list is removed; the assert shows it is the grant of c6
        // staff, leaving only the one of the other users.
        ClientFixture.onEdt(() -> grants.setSelectedIndex(grants.getModel().getSize() - 1));
        confirm(card, "ACTION_REMOVE");
        assertEquals("{others=LevelUse}", DirectoryProbe.grants(server, "c6 staff rooms").toString());
    }

    @Test
    public void exportsAndImportsUsersGroupsAndProfiles() throws Exception {
        final StandInServer server = ClientFixture.server();
        final PanelAdmin panel = open("C7 administration");
        final ClientUsersManager users = ClientUsersManager.getInstance();
        final int group = users.createGroup("c7 group", -1).getOid();
        final int profile = users.createProfile("c7 profile", -1).getOid();
        users.addGroupGrants(new int[] {profile}, new int[] {group}, AccessLevel.RW);
        final int hana = users.createUser("c7 hana", users.createFolderUser("c7 folder", -1).getOid()).getOid();
        users.addUsers(new int[] {group}, new int[] {hana});
        // The temporary file is deleted at once, so only its unique path is used and the export
        // writes a new file.
        final File file = File.createTempFile("c7 users", ".xml");
        file.delete();

        ClientFixture.press(panel, "ACTION_EXPORT");
        Gestures.chooseFile(file);
        final String exported = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The profile's read-write grant to the group is exported with the level LevelWrite.
        assertTrue(exported, exported.contains("<profile id=\"" + profile + "\" name=\"c7 profile\"><grant "
                + "grantType=\"group\" groupId=\"" + group + "\" level=\"LevelWrite\"/></profile>"));
        assertTrue(exported, exported.contains("<group id=\"" + group + "\" name=\"c7 group\"/>"));
        // (?s) lets .* run across line breaks, so the user inside its folder and its groups may be
        // on any lines.
        assertTrue(exported, exported.matches("(?s).*<folderUser id=\"\\d+\" name=\"c7 folder\"><user id=\"" + hana
                + "\" name=\"c7 hana\".*<groups><group id=\"" + group + "\" name=\"c7 group\"/></groups>.*"));

        final StringBuilder profiles = new StringBuilder();
        // Builds one profile attribute per kind: Category1 names the profile of id 2 in the file,
        // the others -1, so it begins with profileCategory1="2" profileCategory2="-1".
        for (final String kind : new String[] {"Category1", "Category2", "Category3", "Category4", "Category5",
                "Category6", "Category7", "Category8", "Activities", "Links", "Config"}) {
            profiles.append(" profile").append(kind).append("=\"").append("Category1".equals(kind) ? 2 : -1)
                    .append('"');
        }
        // The ids in the written file hold only inside the file; the asserts after import find the
        // objects by name.
        Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><exportUsers version=\"ADE520\">"
                + "<treeProfiles><folderProfile id=\"1\" name=\"d7 profiles\"><profile id=\"2\" name=\"d7 profile\">"
                + "<grant grantType=\"group\" groupId=\"3\" level=\"LevelWrite\"/><grant grantType=\"others\" "
                + "level=\"LevelRead\"/></profile></folderProfile></treeProfiles><treeGroups><group id=\"3\" "
                + "name=\"d7 group\"/></treeGroups><treeUsers><folderUser id=\"4\" name=\"d7 folder\"><user id=\"5\" "
                + "name=\"d7 hana\" email=\"hana@example.org\"" + profiles + "><groups><group id=\"3\" name=\"d7 group\"/>"
                + "</groups><permissions><main><permission name=\"GLOBAL_CREATE_PROJECT\"/></main></permissions></user>"
                + "</folderUser></treeUsers></exportUsers>").getBytes(StandardCharsets.UTF_8));
        ClientFixture.press(panel, "ACTION_IMPORT");
        Gestures.chooseFile(file);
        assertEquals("d7 profiles", DirectoryProbe.folder(server, "d7 profile"));
        assertEquals("{d7 group=LevelWrite, others=LevelRead}", DirectoryProbe.grants(server, "d7 profile").toString());
        assertEquals("d7 folder", DirectoryProbe.folder(server, "d7 hana"));
        assertEquals("hana@example.org true null null", DirectoryProbe.describe(server, "d7 hana"));
        assertEquals("[d7 group]", DirectoryProbe.groups(server, "d7 hana").toString());
        assertEquals("[GLOBAL_CREATE_PROJECT]", DirectoryProbe.permissions(server, "d7 hana").toString());
        // Kind 1 gives "d7 profile", the profile of id 2 that profileCategory1 names in the file.
        assertEquals("d7 profile", DirectoryProbe.defaultProfile(server, "d7 hana", 1));
        file.delete();
    }

    /** The search button runs a saved search of users, groups and profiles and selects what it finds */
    @Test
    public void searchesUsersWithASavedSearch() throws Exception {
        final PanelAdmin panel = open("C8 administration");
        final ClientUsersManager users = ClientUsersManager.getInstance();
        users.createUser("c8 ann", -1);
        users.createUser("c8 anna", users.createFolderUser("c8 folder", -1).getOid());
        users.createUser("c8 bob", -1);
        final Configuration search = RMICache.getInstance().getProject().getConfigurationsManager().create(
                TransactionManager.getInstance().getId(), "c8 ann", 136, "");
        // The saved search keeps the names that begin with "c8 ann": c8 ann and c8 anna, which is
        // inside a folder, but not c8 bob.
        search.update(new DFilterList(new DFilter[][] {{new DFilter(Field.NAME, Operators.FAMILY_STRING,
                Operators.STRING_BEGINS_WITH, "c8 ann", false)}}));
        RMICache.getInstance().getProject().getConfigurationsManager().update(
                TransactionManager.getInstance().getId(), search, -2, -2);
        ClientFixture.onEdt(panel::fullUpdate);

        ClientFixture.press(panel, "ACTION_SEARCH");
        final Window dialog = ClientFixture.dialogWith(PanelConfigurations.class, null);
        ClientFixture.onEdt(() -> {
            final JTable table = (JTable) ClientFixture.find(dialog, JTable.class, null);
            // Walks the table cell by cell: with 3 columns, cell 7 is row 7 / 3 = 2 and column 7 %
            // 3 = 1, and a match selects that row.
            for (int cell = 0; cell < table.getRowCount() * table.getColumnCount(); cell++) {
                if ("c8 ann".equals(String.valueOf(table.getValueAt(cell / table.getColumnCount(),
                        cell % table.getColumnCount())))) {
                    table.setRowSelectionInterval(cell / table.getColumnCount(), cell / table.getColumnCount());
                }
            }
        });
        confirmation(dialog, Context.getContext().get("MsgOk"));
        final List<String> found = new ArrayList<String>();
        // Polls until two paths are selected, rebuilding the list of names on each try.
        ClientFixture.waitFor(() -> {
            found.clear();
            for (final TreePath path : tree(panel).getTree().getSelectionPaths()) {
                found.add(path.getLastPathComponent().toString());
            }
            return 2 == found.size();
        });
        assertEquals("[c8 ann, c8 anna]", found.toString());
    }

    // ---- gestures -------------------------------------------------------------------------------

    /**
     * Opens a new project and the administration window.
     */
    static PanelAdmin open(final String project) throws Exception {
        final Client client = ClientFixture.openNewProject(project);
        // The command is waited on until the window is showing, so the window's content can be
        // read at once.
        ClientFixture.command(client, "groups", () -> client.getDesktop().getWindow("PANEL_GROUPS").isShowing());
        return (PanelAdmin) client.getDesktop().getWindow("PANEL_GROUPS").getContent();
    }

    static TreeAdmin tree(final PanelAdmin panel) {
        return (TreeAdmin) ClientFixture.find(panel, TreeAdmin.class, null);
    }

    /**
     * Selects the objects or folders of these names in the tree, as a click does.
     */
    static void select(final PanelAdmin panel, final String... names) throws Exception {
        final TreePath[] paths = new TreePath[names.length];
        for (int i = 0; i < names.length; i++) {
            paths[i] = path(node(tree(panel), names[i]));
        }
        ClientFixture.onEdt(() -> tree(panel).getTree().setSelectionPaths(paths));
    }

    /**
     * Presses the button, then gives the name it asks for.
     */
    static void answer(final PanelAdmin panel, final String button, final String name) throws Exception {
        ClientFixture.press(panel, button);
        Gestures.answer(name);
        // Waits for the events of the answer to run before the caller reads the tree or the
        // server.
        ClientFixture.onEdt(() -> { });
    }

    /**
     * Drags the selection from the row of one object to the row of another, with the mouse.
     */
    static void drag(final PanelAdmin panel, final String from, final String to) throws Exception {
        final JTreeTable table = tree(panel).getTreeTable();
        // The bounds of the rows are taken from the tree, and the mouse events go to the tree
        // table that holds it.
        final Rectangle source = tree(panel).getTree().getPathBounds(path(node(tree(panel), from)));
        final Rectangle target = tree(panel).getTree().getPathBounds(path(node(tree(panel), to)));
        ClientFixture.onEdt(() -> table.dispatchEvent(mouse(table, MouseEvent.MOUSE_PRESSED, source)));
        // Pauses between the press and the drag, so the two events are sent apart in time.
        Thread.sleep(600);
        ClientFixture.onEdt(() -> table.dispatchEvent(mouse(table, MouseEvent.MOUSE_DRAGGED, target)));
        // The release is queued, not awaited, since the drop opens a question the caller answers
        // with confirmation.
        SwingUtilities.invokeLater(() -> table.dispatchEvent(mouse(table, MouseEvent.MOUSE_RELEASED, target)));
    }

    private static MouseEvent mouse(final JTreeTable table, final int id, final Rectangle row) {
        // The point is 10 pixels in from the left of the row and halfway down it, with the first
        // button down.
        return new MouseEvent(table, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, row.x + 10,
                row.y + row.height / 2, 1, false, MouseEvent.BUTTON1);
    }

    /**
     * Shows the tab of the card (if any), then clicks the line of this text in its check list.
     */
    public static void click(final JComponent card, final String tab, final String line) throws Exception {
        // The tab is shown in one event-thread run and the lists are searched in the next, once it
        // is laid out.
        ClientFixture.onEdt(() -> {
            if (null != tab) {
                final JTabbedPane tabs = (JTabbedPane) ClientFixture.find(card, JTabbedPane.class, null);
                tabs.setSelectedIndex(tabs.indexOfTab(Context.getContext().get(tab)));
                tabs.validate();
            }
        });
        ClientFixture.onEdt(() -> {
            for (final JList list : Gestures.all(card, JList.class)) {
                for (int i = 0; i < list.getModel().getSize(); i++) {
                    // Only showing lists count, so a line of the same text in a hidden tab is not
                    // clicked.
                    if (list.isShowing() && line.equals(list.getModel().getElementAt(i).toString())) {
                        final Rectangle cell = list.getCellBounds(i, i);
                        // A release 5 pixels into the cell at half its height is the click sent;
                        // the first match ends the search.
                        list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
                                0, cell.x + 5, cell.y + cell.height / 2, 1, false, MouseEvent.BUTTON1));
                        return;
                    }
                }
            }
            // Reached only when no showing list has the line, which fails the test.
            throw new AssertionError("no " + line + " in the lists of " + tab);
        });
        ClientFixture.onEdt(() -> { });
    }

    /**
     * Shows the tab of the card (if any), then chooses the profile of this name in the combo of the kind.
     */
    static void choose(final JComponent card, final String tab, final int kind, final String profile)
            throws Exception {
        ClientFixture.onEdt(() -> {
            final JTabbedPane tabs = (JTabbedPane) ClientFixture.find(card, JTabbedPane.class, null);
            if (null != tab) {
                tabs.setSelectedIndex(tabs.indexOfTab(Context.getContext().get(tab)));
            }
        });
        // Queued, not awaited; the empty run that follows comes after it in the event queue.
        SwingUtilities.invokeLater(() -> {
            for (final JComboBox combo : Gestures.all(card, JComboBox.class)) {
                // Only the combo whose name is the kind's number is searched: kind 1 matches the
                // combo named "1".
                for (int i = 0; String.valueOf(kind).equals(combo.getName()) && i < combo.getItemCount(); i++) {
                    if (profile.equals(combo.getItemAt(i).toString())) {
                        combo.setSelectedIndex(i);
                    }
                }
            }
        });
        ClientFixture.onEdt(() -> { });
    }

    /**
     * Chooses the level, then the users, groups or entries of these names in the dialog of the grants.
     */
    static void grant(final String level, final String... names) throws Exception {
        final Window dialog = ClientFixture.dialogWith(PanelChooseLevel.class, null);
        // The radio button of the level is found by its text.
        ClientFixture.onEdt(() -> ((JRadioButton) ClientFixture.find(dialog, JRadioButton.class, level)).doClick());
        chooseUsers(names);
    }

    /**
     * Selects the users or groups of these names in the tree of the dialog that shows one, then presses OK.
     */
    public static void chooseUsers(final String... names) throws Exception {
        final Window dialog = ClientFixture.dialogWith(TreeUsers.class, null);
        chooseUsers(dialog, names);
        confirmation(dialog, Context.getContext().get("MsgOk"));
    }

    /**
     * Selects the users or groups of these names in the tree of users the container holds.
     */
    public static void chooseUsers(final Container dialog, final String... names) throws Exception {
        ClientFixture.onEdt(() -> {
            final JTree tree = ((TreeUsers) ClientFixture.find(dialog, TreeUsers.class, null)).getTreeTable().getTree();
            final List<TreePath> paths = new ArrayList<TreePath>();
            // Only rows already shown are matched, so a user inside a collapsed folder is not
            // selected.
            for (int row = 0; row < tree.getRowCount(); row++) {
                if (Arrays.asList(names).contains(tree.getPathForRow(row).getLastPathComponent().toString())) {
                    paths.add(tree.getPathForRow(row));
                }
            }
            // The chosen paths replace any selection the tree had.
            tree.setSelectionPaths(paths.toArray(new TreePath[paths.size()]));
        });
    }

    /**
     * Presses the button of this text in the dialog that shows it.
     */
    public static void confirmation(final String button) throws Exception {
        // Finds the dialog showing this button text, then presses that button.
        confirmation(ClientFixture.dialogWith(button), button);
    }

    /**
     * Presses the button of this text in the dialog.
     */
    public static void confirmation(final Window dialog, final String button) throws Exception {
        Gestures.close(dialog, button);
        // Waits for the events of the closing dialog to run.
        ClientFixture.onEdt(() -> { });
    }

    /**
     * Presses the button, then answers yes to its question.
     */
    static void confirm(final JComponent panel, final String button) throws Exception {
        ClientFixture.press(panel, button);
        confirmation(Context.getContext().get("MsgYes"));
    }

    /**
     * @return the node of this name in the tree, looked for in every folder
     */
    static TreeNode node(final TreeAdmin tree, final String name) throws Exception {
        // A one-element array carries the result out of the lambda, which cannot assign a local.
        final TreeNode[] found = new TreeNode[1];
        ClientFixture.onEdt(() -> {
            final List<TreeNode> nodes = new ArrayList<TreeNode>();
            final TreeNode root = (TreeNode) tree.getModel().getRoot();
            // Breadth first from the root's children; each visited node is expanded so its
            // children get rows.
            for (int i = 0; i < root.getChildCount(); i++) {
                nodes.add(root.getChildAt(i));
            }
            // Stops at the first match, so a name nearer the top wins over the same name deeper
            // down.
            for (int i = 0; i < nodes.size() && null == found[0]; i++) {
                tree.getTree().expandPath(path(nodes.get(i)));
                if (name.equals(nodes.get(i).toString())) {
                    found[0] = nodes.get(i);
                }
                for (int j = 0; j < nodes.get(i).getChildCount(); j++) {
                    nodes.add(nodes.get(i).getChildAt(j));
                }
            }
        });
        // A missing name fails the test with its name in the message.
        if (null == found[0]) {
            throw new AssertionError("no " + name + " in the tree");
        }
        return found[0];
    }

    static TreePath path(final TreeNode node) {
        // Builds the path from the root down, such as root, Users, c2 staff, c2 ann, by recursing
        // on the parent.
        return null == node.getParent() ? new TreePath(node) : path(node.getParent()).pathByAddingChild(node);
    }

    static String names(final TreeAdmin tree, final TreeNode folder) throws Exception {
        final List<String> names = new ArrayList<String>();
        ClientFixture.onEdt(() -> {
            // The folder is expanded first; its children are read in order and printed as a list
            // like "[c2 ann]".
            tree.getTree().expandPath(path(folder));
            for (int i = 0; i < folder.getChildCount(); i++) {
                names.add(folder.getChildAt(i).toString());
            }
        });
        return names.toString();
    }
}
