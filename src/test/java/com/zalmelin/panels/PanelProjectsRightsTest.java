package com.zalmelin.panels;

import static org.junit.Assert.assertEquals;

import com.zalmelin.client.Client;
import com.zalmelin.client.ClientFixture;
import com.zalmelin.clientmanager.ClientUsersManager;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.info.InfoProject;
import com.zalmelin.modules.Modules;
import com.zalmelin.panels.users.PanelAdminTest;
import com.zalmelin.security.EncryptedPassword;
import com.zalmelin.server.Identifier;
import com.zalmelin.standin.DirectoryProbe;
import com.zalmelin.standin.StandInServer;
import com.zalmelin.struct.Field;
import com.zalmelin.widgets.Context;

import java.awt.Window;

import javax.swing.JList;
import javax.swing.JTable;

import org.junit.Test;

/**
 * The rights of projects, with the RIGHTS module: the profile and the owner of a project (the project chooser's
 * button), the permissions of users on a project (menu "projectPermissions").
 */
public class PanelProjectsRightsTest {

    @Test
    public void setsTheProfileAndTheOwnerOfAProject() throws Exception {
        final StandInServer server = ClientFixture.server();
        final Client client = ClientFixture.openNewProject("B5 rights");
        final int project = client.getProject().getId();
        final ClientUsersManager users = ClientUsersManager.getInstance();
        // Both names are new to the directory; the user created here becomes the project's owner
        // below.
        users.createProfile("b5 planners", -1);
        users.createUser("b5 ida", -1);
        server.grantModule(Modules.RIGHTS);
        // Reset after the module is granted; the finally block resets again after revoking it, so
        // later tests see the module's absence.
        ConfigManager.getInstance().reset();
        try {
            ClientFixture.command(client, "open", () -> ClientFixture.showing(PanelProjects.class));
            final Window chooser = ClientFixture.dialogWith("ACTION_PROJECT_RIGHTS");
            final JTable table = (JTable) ClientFixture.find(chooser, JTable.class, null);
            ClientFixture.onEdt(() -> {
                // Every cell of every row is compared, and the row is selected if any cell reads
                // the project's name; with several matches the last one stays selected.
                for (int row = 0; row < table.getRowCount(); row++) {
                    for (int column = 0; column < table.getColumnCount(); column++) {
                        if ("B5 rights".equals(String.valueOf(table.getValueAt(row, column)))) {
                            table.setRowSelectionInterval(row, row);
                        }
                    }
                }
            });
            ClientFixture.press(chooser, "ACTION_PROJECT_RIGHTS");
            final Window rights = ClientFixture.dialogWith("ACTION_EDIT_OWNER");
            // The list is looked for inside PanelSecurity, so a list elsewhere in the rights
            // dialog is not taken.
            final JList profiles = (JList) ClientFixture.find(ClientFixture.find(rights, PanelSecurity.class, null),
                    JList.class, null);
            ClientFixture.onEdt(() -> {
                for (int i = 0; i < profiles.getModel().getSize(); i++) {
                    if ("b5 planners".equals(profiles.getModel().getElementAt(i).toString())) {
                        profiles.setSelectedIndex(i);
                    }
                }
            });
            // The owner button opens a user picker, which chooseUsers answers before the rights
            // dialog is confirmed.
            ClientFixture.press(rights, "ACTION_EDIT_OWNER");
            PanelAdminTest.chooseUsers("b5 ida");
            PanelAdminTest.confirmation(rights, Context.getContext().get("MsgOk"));
            assertEquals("b5 planners", DirectoryProbe.projectProfile(server, project));
            assertEquals("b5 ida", DirectoryProbe.projectOwner(server, project));
            final ModelProjects model = (ModelProjects) table.getModel();
            // Polled because the chooser's table may show the new profile later than the server
            // holds it; a missing row returns false and keeps the wait going.
            ClientFixture.waitFor(() -> {
                for (int row = 0; row < model.getRowCount(); row++) {
                    if (project == model.getProjectInfoAt(row).getId()) {
                        return "b5 planners".equals(model.getValueAt(row, Field.PROFILE));
                    }
                }
                return false;
            });
            PanelAdminTest.confirmation(chooser, Context.getContext().get("MsgCancel"));

            // the new owner may give the users their permissions on the project
            final Identifier ida = server.createId("b5 ida", EncryptedPassword.cipher(server.getPublicKey(),
                    new char[0]));
            // The owner's own session is used. For each project it sees, the right to change
            // permissions must be true for this project and false for every other.
            for (final InfoProject info : server.getProjectInfo(ida, true, false)) {
                assertEquals(project == info.getId(), info.canChangePermissions());
            }
            // Ends the session opened for the owner, so it does not remain on the server after the
            // test.
            server.logOff(ida);
        }
        finally {
            // Runs even when an assertion fails, so the RIGHTS module never stays granted for the
            // tests that follow.
            server.revokeModule(Modules.RIGHTS);
            ConfigManager.getInstance().reset();
        }
    }

    @Test
    public void editsTheUsersPermissionsOnAProject() throws Exception {
        final StandInServer server = ClientFixture.server();
        final Client client = ClientFixture.openNewProject("B6 permissions");
        final int project = client.getProject().getId();
        ClientUsersManager.getInstance().createUser("b6 jo", -1);

        // The command opens the permissions dialog for the client's current project, the one
        // opened above.
        ClientFixture.command(client, "projectPermissions", () -> ClientFixture.showing(PanelPermissions.class));
        final Window dialog = ClientFixture.dialogWith(PanelPermissions.class, null);
        final PanelPermissions panel = (PanelPermissions) ClientFixture.find(dialog, PanelPermissions.class, null);
        PanelAdminTest.chooseUsers(panel, "b6 jo");
        // The permission's checkbox is found by its translated label, not by its key.
        PanelAdminTest.click(panel, null, Context.getContext().get("permission.PROJECTS_CREATE_RESOURCE"));
        PanelAdminTest.confirmation(dialog, Context.getContext().get("MsgOk"));
        // The new user now holds just the one permission clicked, and root's set is empty, so only
        // the chosen user was changed.
        assertEquals("[PROJECTS_CREATE_RESOURCE]", DirectoryProbe.projectPermissions(server, project, "b6 jo")
                .toString());
        assertEquals("[]", DirectoryProbe.projectPermissions(server, project, "root").toString());
    }
}
