package com.zalmelin.panels.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalmelin.client.Client;
import com.zalmelin.client.ClientFixture;
import com.zalmelin.clientmanager.ClientUsersManager;
import com.zalmelin.standin.DirectoryProbe;
import com.zalmelin.standin.StandInServer;
import com.zalmelin.struct.AccessLevel;
import com.zalmelin.widgets.Context;

import java.awt.Window;

import javax.swing.JEditorPane;

import org.junit.Test;

/**
 * Menu "rights": the user chooses the profiles he gives by default to what he creates; a profile that gives him
 * no right is a conflict, which he may force.
 */
public class PanelProfilesTest {

    @Test
    public void setsOwnDefaultProfilesForcingAConflict() throws Exception {
        final StandInServer server = ClientFixture.server();
        final Client client = ClientFixture.openNewProject("A5 default profiles");
        final ClientUsersManager users = ClientUsersManager.getInstance();
        // The closed profile gets no grant at all, which is what makes choosing it raise the
        // conflict checked below.
        users.addOtherGrants(new int[] {users.createProfile("a5 shared", -1).getOid()}, 2, AccessLevel.READ);
        users.createProfile("a5 closed", -1);
        // Root's oid is read before the try, so the cleanup in finally can use it even when a
        // dialog step fails.
        final int root = DirectoryProbe.oid(server, "root");
        try {
            // The command is run until the panel is showing, so the dialog lookup that follows can
            // find it.
            ClientFixture.command(client, "rights", () -> ClientFixture.showing(PanelProfiles.class));
            final Window dialog = ClientFixture.dialogWith(PanelProfiles.class, null);
            final PanelProfiles panel = (PanelProfiles) ClientFixture.find(dialog, PanelProfiles.class, null);
            PanelAdminTest.choose(panel, null, DirectoryProbe.ACTIVITIES, "a5 shared");
            // Kind 1 gets the closed profile, while the ACTIVITIES kind above gets the shared one.
            PanelAdminTest.choose(panel, null, 1, "a5 closed");
            ClientFixture.press(dialog, Context.getContext().get("MsgOk"));

            // Pressing OK with a conflict opens a second dialog offering the force button, and its
            // editor pane names the conflicting profile and user.
            final Window conflicts = ClientFixture.dialogWith(Context.getContext().get("LabelForce"));
            final String message = ((JEditorPane) ClientFixture.find(conflicts, JEditorPane.class, null)).getText();
            assertTrue(message, message.contains("a5 closed gives root no right on what root creates"));
            // Before forcing, the choice without conflict is already saved and kind 1 still has no
            // default, so each kind is saved on its own.
            assertEquals("a5 shared", DirectoryProbe.defaultProfile(server, "root", DirectoryProbe.ACTIVITIES));
            assertNull(DirectoryProbe.defaultProfile(server, "root", 1));
            PanelAdminTest.confirmation(Context.getContext().get("LabelForce"));
            assertEquals("a5 closed", DirectoryProbe.defaultProfile(server, "root", 1));
            assertEquals("a5 shared", DirectoryProbe.defaultProfile(server, "root", DirectoryProbe.ACTIVITIES));
        }
        finally {
            // Both kinds go back to -1 with the last argument true.
            users.setDefaultProfile(root, 1, -1, true);
            users.setDefaultProfile(root, DirectoryProbe.ACTIVITIES, -1, true);
        }
    }
}
