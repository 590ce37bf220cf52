/*
 * Drives the running client through its main-window menu commands and checks the effects on the
 * server session, the menu bar and the desktop windows. Each test works from the shared fixture:
 * client(), server() and openNewProject. Menu commands are sent by their action command name,
 * dialogs are located with dialogWith, and the test waits on conditions for the outcome. Tests
 * that grant the RIGHTS module revoke it in a finally block, log off and open a fresh project, so
 * later tests find root logged in without that module. The private helpers find menu items by
 * action command, gather label texts recursively, and wrap the logon, logoff and open-project
 * dialog sequences.
 */
package com.zalmelin.client;

import static com.zalmelin.client.ClientFixture.client;
import static com.zalmelin.client.ClientFixture.command;
import static com.zalmelin.client.ClientFixture.dialogWith;
import static com.zalmelin.client.ClientFixture.find;
import static com.zalmelin.client.ClientFixture.onEdt;
import static com.zalmelin.client.ClientFixture.openNewProject;
import static com.zalmelin.client.ClientFixture.press;
import static com.zalmelin.client.ClientFixture.server;
import static com.zalmelin.client.ClientFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalmelin.clientmanager.ClientUsersManager;
import com.zalmelin.clientmanager.FiltersManager;
import com.zalmelin.gui.PanelLogin;
import com.zalmelin.list.MyTable;
import com.zalmelin.modules.Modules;
import com.zalmelin.panels.ModelProjects;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.rmicallback.ClientTwoWaySocketFactory;
import com.zalmelin.security.EncryptedPassword;
import com.zalmelin.server.AllPermissions;
import com.zalmelin.server.Identifier;
import com.zalmelin.server.Permission;
import com.zalmelin.struct.Project;
import com.zalmelin.struct.configurations.Configuration;
import com.zalmelin.widgets.Context;
import com.zalmelin.windowmanager.WindowManager;

import java.awt.Component;
import java.awt.Window;
import java.rmi.server.RMISocketFactory;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.junit.Test;

/**
 * The session's jobs from the main window's menu: connect, log in, log off and quit, the desktop's windows and
 * About, open a project.
 */
public class SessionTest {

    @Test
    public void connectsToTheServerOfItsVersion() throws Exception {
        final Client client = client();

        // Once a client exists, the process-wide RMI socket factory must be the client's two-way
        // factory.
        assertTrue(RMISocketFactory.getSocketFactory() instanceof ClientTwoWaySocketFactory);
        // The server the client reached must report exactly this version identifier.
        assertEquals("6.6.2hb", client.getServer().getVersionId());
        // No showing window may contain a JOptionPane, so connecting raised no message dialog.
        for (final Window window : Window.getWindows()) {
            assertFalse(window.isShowing() && null != find(window, JOptionPane.class, null));
        }
    }

    @Test
    public void logsInThroughTheLoginPanelWithTheRightsModule() throws Exception {
        // A project is opened first so that the logoff below has a session to close.
        openNewProject("A2 term");
        // With RIGHTS granted, the test expects a wrong password to be refused and a "password"
        // item to appear in the menu after logon.
        server().grantModule(Modules.RIGHTS);
        try {
            logoff();
            logon("root", "wrong");
            final Window refused = dialogWith(JOptionPane.class, null);
            // labels joins every label text with newlines, so the localized invalid-login message
            // must appear somewhere in the refusal dialog.
            assertTrue(labels(refused).contains(get("MsgInvalidLogin")));
            press(refused, get("MsgOk"));
            waitFor(() -> !refused.isShowing());
            // After the refusal is dismissed, the client must still be unauthenticated.
            assertFalse(client().isAuthentified());

            logon("root", "");
            waitFor(() -> client().isAuthentified());
            // After a successful logon with RIGHTS, the menu bar gains an item whose action
            // command is "password".
            waitFor(() -> null != item("password"));
        } finally {
            // The finally block restores the shared state even if an assertion failed. It revokes
            // the module, closes this session and opens a new project, which logs on again.
            server().revokeModule(Modules.RIGHTS);
            logoff();
            openNewProject("A2 next term");
        }
        // Without RIGHTS, the rebuilt menu has no "password" item, so item returns null.
        assertEquals(null, item("password"));
    }

    @Test
    public void logsOffAndAsksBeforeQuitting() throws Exception {
        openNewProject("A3 term");
        // The identifier is kept so the server can still be asked about this session after logoff.
        final Identifier id = client().getId();
        assertTrue(server().ping(id));

        logoff();
        // ping on the old identifier now fails, which shows that logoff ended the session on the
        // server side.
        assertFalse(server().ping(id));
        // While logged off, the second menu of the bar is disabled and the logon item stays
        // enabled.
        assertFalse(client().getJMenuBar().getMenu(1).isEnabled());
        assertTrue(item("logon").isEnabled());

        openNewProject("A3 next term");
        // quit asks for confirmation. Answering No must leave the client authenticated and its
        // window showing.
        command(client(), "quit");
        // The confirmation dialog is found by the localized No text it carries.
        final Window question = dialogWith(get("MsgNo"));
        assertNotNull(question);
        press(question, get("MsgNo"));
        waitFor(() -> !question.isShowing());
        assertTrue(client().isAuthentified());
        assertTrue(client().isShowing());
    }

    @Test
    public void cyclesAndPicksTheWindowsAndShowsAbout() throws Exception {
        openNewProject("A7 term");
        // The desktop's windows are addressed by key strings such as "PANEL_FILTERS_MANAGER".
        final WindowManager desktop = client().getDesktop();
        // Both panels are opened. The filters panel, opened last, is expected to become the
        // current window.
        command(client(), "conflicts");
        command(client(), "filters");
        waitFor(() -> desktop.isVisible("PANEL_CONFLICTS") && desktop.isVisible("PANEL_FILTERS_MANAGER"));
        waitFor(() -> desktop.getCurrentWindow() == desktop.getWindow("PANEL_FILTERS_MANAGER"));

        // With these two windows open, nextwindow moves from the filters panel to the conflicts
        // panel, and previouswindow moves back.
        command(client(), "nextwindow");
        waitFor(() -> desktop.getCurrentWindow() == desktop.getWindow("PANEL_CONFLICTS"));
        command(client(), "previouswindow");
        waitFor(() -> desktop.getCurrentWindow() == desktop.getWindow("PANEL_FILTERS_MANAGER"));
        command(client(), "refreshwindows");

        // The window menu is found by its component name rather than its index. If several menus
        // share that name, the last one wins.
        JMenu found = null;
        for (int i = 0; i < client().getJMenuBar().getMenuCount(); i++) {
            if ("windowmanager".equals(client().getJMenuBar().getMenu(i).getName())) {
                found = client().getJMenuBar().getMenu(i);
            }
        }
        final JMenu windows = found;
        // On the Swing event thread, menuSelected is fired to each listener as opening the menu
        // would do, before its items are read.
        onEdt(() -> {
            for (final MenuListener listener : windows.getMenuListeners()) {
                listener.menuSelected(new MenuEvent(windows));
            }
            for (final Component item : windows.getMenuComponents()) {
                // The check items carry the window key as their action command.
                if (item instanceof JCheckBoxMenuItem && "PANEL_CONFLICTS".equals(((JCheckBoxMenuItem) item)
                        .getActionCommand())) {
                    // The conflicts item must be unchecked, because the filters panel is current.
                    // Clicking it must make the conflicts panel current.
                    assertFalse(((JCheckBoxMenuItem) item).getState());
                    ((JCheckBoxMenuItem) item).doClick();
                }
            }
        });
        waitFor(() -> desktop.getCurrentWindow() == desktop.getWindow("PANEL_CONFLICTS"));

        command(client(), "about");
        final Window about = dialogWith(AboutAde.class, null);
        // The label texts are collected before the dialog is disposed, because they cannot be read
        // afterwards.
        final String versions = labels(about);
        onEdt(about::dispose);
        // Both panels are hidden again so that later tests start from a desktop without them.
        onEdt(() -> {
            desktop.getWindow("PANEL_CONFLICTS").setVisible(false);
            desktop.getWindow("PANEL_FILTERS_MANAGER").setVisible(false);
        });
        // The collected texts are passed as the failure message, so a failure shows what the About
        // dialog did display.
        assertTrue(versions, versions.contains(client().getServer().getVersion()));
    }

    @Test
    public void opensTheLastProjectWithItsSavedFilters() throws Exception {
        // The first project is kept so its id can identify it once it is reopened.
        final Project first = openNewProject("B1 term").getProject();
        // A configuration is created in the first project. Its id is then stored as the
        // resource-filters client property.
        final Configuration filter = first.getConfigurationsManager().create(client().getId(), "B1 rooms", 65, "");
        ClientProperties.getInstance().set(ClientProperty.RESOURCES_FILTERS, String.valueOf(filter.getId()));
        // The client properties are saved for root together with the first project's id.
        ClientProperties.getInstance().save(client().getId(), client().getId().getUserId(), "root", first.getId());
        openNewProject("B1 other term");
        // Opening another project leaves no resource filter active.
        assertFalse(FiltersManager.getInstance().isResourceFiltered());

        logoff();
        // After logoff, the open command shows the project chooser, which is found by its
        // ACTION_CREATE_PROJECT text.
        command(client(), "open");
        final Window chooser = dialogWith("ACTION_CREATE_PROJECT");
        final MyTable table = (MyTable) find(chooser, MyTable.class, null);
        // The chooser preselects the most recently opened project, "B1 other term", not the first
        // one.
        assertEquals("B1 other term", ((ModelProjects) table.getModel()).getProjectInfoAt(table.getSelectedRow())
                .getName());
        onEdt(() -> {
            // The row is selected by project name. If several rows match, the last match wins.
            for (int row = 0; row < table.getRowCount(); row++) {
                if ("B1 term".equals(((ModelProjects) table.getModel()).getProjectInfoAt(row).getName())) {
                    table.setRowSelectionInterval(row, row);
                }
            }
        });
        press(chooser, get("MsgOk"));
        // Project ids are compared, so the wait ends only when the first project is the one
        // loaded.
        waitFor(() -> null != client().getProject() && first.getId() == client().getProject().getId());
        onEdt(() -> { });
        // Reopening the first project restores the filter saved with it, and the importLDAPPart
        // menu item is visible.
        assertTrue(FiltersManager.getInstance().isResourceFiltered());
        assertTrue(item("importLDAPPart")
                .isVisible());
    }

    /** With the RIGHTS module, a menu item of a project permission is enabled for a user once he has it */
    @Test
    public void appliesTheProjectPermissionsOfAUserToTheMenu() throws Exception {
        final Project project = openNewProject("B1 permissions").getProject();
        // The new user's oid is kept so a permission can be granted to it later.
        final int kim = ClientUsersManager.getInstance().createUser("b1 kim", -1).getOid();
        server().grantModule(Modules.RIGHTS);
        try {
            logoff();
            logon("b1 kim", "");
            open("B1 permissions");
            waitFor(() -> null != client().getProject() && "B1 permissions".equals(client().getProject().getName()));
            onEdt(() -> { });
            // Without the permission, the importLDAPPart item stays disabled for this user.
            assertFalse(item("importLDAPPart").isEnabled());

            // root gives him the permission on the project, from another connection
            final Identifier root = server().createId("root", EncryptedPassword.cipher(server().getPublicKey(),
                    new char[0]));
            // The project's permissions are read, extended with PROJECTS_CREATE_RESOURCE for the
            // user's oid, and written back under root's separate identifier. That session is then
            // closed.
            final AllPermissions permissions = project.getAllPermissions();
            permissions.addPermission(Permission.PROJECTS_CREATE_RESOURCE, kim);
            project.setAllPermissions(root, permissions);
            server().logOff(root);
            // Opening the project again is what lets the menu pick up the new permission.
            open("B1 permissions");
            waitFor(() -> item("importLDAPPart").isEnabled());
        } finally {
            server().revokeModule(Modules.RIGHTS);
            logoff();
            openNewProject("B1 next permissions");
        }
        // The finally block leaves root logged on again for the tests that follow.
        assertEquals("root", client().getId().getUserName());
    }

    // ---- helpers --------------------------------------------------------------------------------

    private static String get(final String key) {
        // Resolves a key through the shared Context, so the tests match the localized texts
        // instead of fixed strings.
        return Context.getContext().get(key);
    }

    /**
     * @return the item of the menu bar of this command, or null
     */
    private static JMenuItem item(final String command) throws Exception {
        // Searches only the direct items of each top-level menu, in bar order, and returns the
        // first match. JMenu.getItem gives null for separators, which the null check skips.
        final JMenuBar bar = client().getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            for (int j = 0; j < bar.getMenu(i).getItemCount(); j++) {
                if (null != bar.getMenu(i).getItem(j) && command.equals(bar.getMenu(i).getItem(j).getActionCommand())) {
                    return bar.getMenu(i).getItem(j);
                }
            }
        }
        return null;
    }

    /**
     * @return the texts of the labels in the component, one a line
     */
    private static String labels(final Component component) {
        // Walks the tree depth-first, a label's own text before its children's. JLabel is itself a
        // Container, so its children are visited too.
        final StringBuilder texts = new StringBuilder();
        if (component instanceof JLabel) {
            texts.append(((JLabel) component).getText()).append('\n');
        }
        if (component instanceof java.awt.Container) {
            for (final Component child : ((java.awt.Container) component).getComponents()) {
                texts.append(labels(child));
            }
        }
        return texts.toString();
    }

    private static void logoff() throws Exception {
        command(client(), "logoff");
        // Waits until the client reports that it is no longer authenticated before returning.
        waitFor(() -> !client().isAuthentified());
        onEdt(() -> { });
    }

    /**
     * Logs on from the menu, through the login panel, as this user with this password.
     */
    private static void logon(final String user, final String password) throws Exception {
        // The user and password go into the first text field and the first password field found in
        // the login panel.
        command(client(), "logon");
        final Window login = dialogWith(PanelLogin.class, null);
        onEdt(() -> {
            ((JTextField) find(login, JTextField.class, null)).setText(user);
            ((JPasswordField) find(login, JPasswordField.class, null)).setText(password);
        });
        press(login, get("MsgOk"));
        // Waits only for the panel to close, not for authentication. Callers check the outcome
        // themselves.
        waitFor(() -> !login.isShowing());
    }

    /**
     * Opens the project of this name through the project chooser (menu "open").
     */
    private static void open(final String name) throws Exception {
        // If no row has the given name, the chooser keeps whatever row it had selected.
        command(client(), "open");
        final Window chooser = dialogWith("ACTION_CREATE_PROJECT");
        final MyTable table = (MyTable) find(chooser, MyTable.class, null);
        onEdt(() -> {
            for (int row = 0; row < table.getRowCount(); row++) {
                if (name.equals(((ModelProjects) table.getModel()).getProjectInfoAt(row).getName())) {
                    table.setRowSelectionInterval(row, row);
                }
            }
        });
        press(chooser, get("MsgOk"));
        // Returns once the chooser has closed. Callers wait for the project to load themselves.
        waitFor(() -> !chooser.isShowing());
    }
}
