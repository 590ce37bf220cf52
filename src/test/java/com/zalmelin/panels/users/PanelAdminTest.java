package com.zalmelin.panels.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalmelin.client.Client;
import com.zalmelin.client.ClientFixture;
import com.zalmelin.standin.DirectoryProbe;
import com.zalmelin.standin.StandInServer;
import com.zalmelin.tree.admin.TreeAdmin;
import com.zalmelin.widgets.Context;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Test;

/**
 * The administration window (menu "groups"): its tree of users, groups, profiles and folders, its buttons and the
 * cards of what is selected.
 */
public class PanelAdminTest {

    @After
    public void closeTheWindow() throws Exception {
        final Client client = ClientFixture.client();
        ClientFixture.onEdt(() -> client.getDesktop().getWindow("PANEL_GROUPS").doDefaultCloseAction());
    }

    @Test
    public void opensTheAdministrationWindow() throws Exception {
        final PanelAdmin panel = open("C1 administration");

        assertEquals("[Users, Groups, Profiles]", names(tree(panel), (TreeNode) tree(panel).getModel().getRoot()));
        select(panel, "root");
        assertTrue(((PanelUserData) ClientFixture.find(panel, PanelUserData.class, null)).isShowing());
        assertEquals("root", ((JTextField) ((PanelUserData) ClientFixture.find(panel, PanelUserData.class, null))
                .getDefaultField()).getText());
    }

    @Test
    public void createsCopiesAndDeletesUsersGroupsProfilesAndFolders() throws Exception {
        final StandInServer server = ClientFixture.server();
        final PanelAdmin panel = open("C2 administration");

        select(panel, "Users");
        answer(panel, "ACTION_CREATE_FOLDER_ADMIN", "c2 staff");
        assertEquals("Users", DirectoryProbe.folder(server, "c2 staff"));
        assertTrue(DirectoryProbe.isFolder(server, "c2 staff"));
        select(panel, "c2 staff");
        answer(panel, "ACTION_CREATE", "c2 ann");
        assertEquals("c2 staff", DirectoryProbe.folder(server, "c2 ann"));
        answer(panel, "ACTION_CREATE", "c2 ann");
        select(panel, "c2 ann");
        confirm(panel, "ACTION_COPY");
        assertEquals("c2 staff", DirectoryProbe.folder(server, "c2 ann (1)"));
        select(panel, "c2 ann (1)");
        confirm(panel, "ACTION_DELETE");
        assertEquals(-1, DirectoryProbe.oid(server, "c2 ann (1)"));
        assertEquals("[c2 ann]", names(tree(panel), node(tree(panel), "c2 staff")));

        select(panel, "Groups");
        answer(panel, "ACTION_CREATE", "c2 teachers");
        assertEquals("Groups", DirectoryProbe.folder(server, "c2 teachers"));
        select(panel, "Profiles");
        answer(panel, "ACTION_CREATE", "c2 reading");
        assertEquals("Profiles", DirectoryProbe.folder(server, "c2 reading"));
        select(panel, "c2 staff");
        confirm(panel, "ACTION_DELETE");
        assertEquals(-1, DirectoryProbe.oid(server, "c2 ann"));
    }

    // ---- gestures -------------------------------------------------------------------------------

    /**
     * Opens a new project and the administration window.
     */
    static PanelAdmin open(final String project) throws Exception {
        final Client client = ClientFixture.openNewProject(project);
        command(client, "groups", () -> client.getDesktop().getWindow("PANEL_GROUPS").isShowing());
        return (PanelAdmin) client.getDesktop().getWindow("PANEL_GROUPS").getContent();
    }

    /**
     * Sends the command until it is done: the client drops a command sent while it ends the one before.
     */
    static void command(final Client client, final String command, final Callable<Boolean> done) throws Exception {
        ClientFixture.waitFor(() -> {
            ClientFixture.command(client, command);
            for (int i = 0; i < 20; i++) {
                ClientFixture.onEdt(() -> { });
                if (done.call()) {
                    return true;
                }
                Thread.sleep(50);
            }
            return false;
        });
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
        final Window input = ClientFixture.dialogWith(JOptionPane.class, null);
        ClientFixture.onEdt(() -> ((JTextField) ClientFixture.find(input, JTextField.class, null)).setText(name));
        ClientFixture.press(input, UIManager.getString("OptionPane.okButtonText"));
        ClientFixture.waitFor(() -> !input.isShowing());
        ClientFixture.onEdt(() -> { });
    }

    /**
     * Presses the button, then answers yes to its question.
     */
    static void confirm(final PanelAdmin panel, final String button) throws Exception {
        ClientFixture.press(panel, button);
        final Window question = ClientFixture.dialogWith(Context.getContext().get("MsgYes"));
        ClientFixture.press(question, Context.getContext().get("MsgYes"));
        ClientFixture.waitFor(() -> !question.isShowing());
        ClientFixture.onEdt(() -> { });
    }

    /**
     * @return the node of this name in the tree, looked for in every folder
     */
    static TreeNode node(final TreeAdmin tree, final String name) throws Exception {
        final TreeNode[] found = new TreeNode[1];
        ClientFixture.onEdt(() -> {
            final List<TreeNode> nodes = new ArrayList<TreeNode>();
            final TreeNode root = (TreeNode) tree.getModel().getRoot();
            for (int i = 0; i < root.getChildCount(); i++) {
                nodes.add(root.getChildAt(i));
            }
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
        if (null == found[0]) {
            throw new AssertionError("no " + name + " in the tree");
        }
        return found[0];
    }

    static TreePath path(final TreeNode node) {
        return null == node.getParent() ? new TreePath(node) : path(node.getParent()).pathByAddingChild(node);
    }

    static String names(final TreeAdmin tree, final TreeNode folder) throws Exception {
        final List<String> names = new ArrayList<String>();
        ClientFixture.onEdt(() -> {
            tree.getTree().expandPath(path(folder));
            for (int i = 0; i < folder.getChildCount(); i++) {
                names.add(folder.getChildAt(i).toString());
            }
        });
        return names.toString();
    }
}
