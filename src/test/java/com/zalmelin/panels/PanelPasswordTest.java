package com.zalmelin.panels;

import static org.junit.Assert.assertEquals;

import com.zalmelin.client.Client;
import com.zalmelin.client.ClientFixture;
import com.zalmelin.clientmanager.ClientUsersManager;
import com.zalmelin.standin.DirectoryProbe;
import com.zalmelin.standin.StandInServer;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.FieldModification;
import com.zalmelin.widgets.Context;

import java.awt.Window;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.UIManager;

import org.junit.Test;

/**
 * Menu "password": the user changes his own password, giving the old one; the server refuses a wrong old password,
 * a password shorter than its PASSWORD_MIN_LENGTH and one the user already had.
 */
public class PanelPasswordTest {

    @Test
    public void changesOwnPassword() throws Exception {
        final StandInServer server = ClientFixture.server();
        final Client client = ClientFixture.openNewProject("A4 password");
        final Context words = Context.getContext();
        try {
            ClientFixture.command(client, "password", () -> ClientFixture.showing(PanelPassword.class));
            type("", "abc", "abc");
            assertEquals(words.get("MsgPasswordTooSmallException").replace("%s", "6"), warning());
            // "secret-a4" has 9 characters, enough for the length rule, so only the wrong old
            // password can cause this refusal.
            type("wrong", "secret-a4", "secret-a4");
            assertEquals(words.get("MsgOldPasswordError"), warning());
            // No warning is read here: this attempt succeeds, and the server now holds the new
            // password for root.
            type("", "secret-a4", "secret-a4");
            assertEquals("secret-a4", DirectoryProbe.password(server, "root"));

            ClientFixture.command(client, "password", () -> ClientFixture.showing(PanelPassword.class));
            // The old password is now right, so the new one is refused only because it equals the
            // current one.
            type("secret-a4", "secret-a4", "secret-a4");
            assertEquals(words.get("MsgPasswordAllreadyUsed"), warning());
            // After the refusal the dialog is back; cancelling it must leave the server's password
            // as it was.
            final Window dialog = ClientFixture.dialogWith(PanelPassword.class, null);
            ClientFixture.press(dialog, words.get("MsgCancel"));
            ClientFixture.waitFor(() -> !dialog.isShowing());
            assertEquals("secret-a4", DirectoryProbe.password(server, "root"));
        }
        finally {
            // Runs even when an assertion fails, so root's password is reset whether or not the
            // change went through.
            ClientUsersManager.getInstance().updateUsers(new int[] {DirectoryProbe.oid(server, "root")},
                    new FieldModification[] {new FieldModification(Field.PASSWORD,
                            ClientUsersManager.getInstance().getPassword(new char[0]))}, false);
        }
    }

    /**
     * Types the old password, the new one and its confirmation in the dialog, and presses OK.
     */
    private static void type(final String old, final String password, final String confirmation) throws Exception {
        final Window dialog = ClientFixture.dialogWith(PanelPassword.class, null);
        ClientFixture.onEdt(() -> {
            // The fields are taken in the order of the list Gestures.all returns: old password,
            // new one, then its confirmation.
            final List<JPasswordField> fields = Gestures.all(dialog, JPasswordField.class);
            fields.get(0).setText(old);
            fields.get(1).setText(password);
            fields.get(2).setText(confirmation);
        });
        ClientFixture.press(dialog, Context.getContext().get("MsgOk"));
        ClientFixture.waitFor(() -> !dialog.isShowing());
        // Runs an empty task on the event thread, so the caller looks for the warning only after
        // the event thread has got this far.
        ClientFixture.onEdt(() -> { });
    }

    /**
     * @return the message of the warning that shows, once closed
     */
    private static String warning() throws Exception {
        final Window dialog = ClientFixture.dialogWith(JOptionPane.class, null);
        final String message = ((JOptionPane) ClientFixture.find(dialog, JOptionPane.class, null)).getMessage()
                .toString();
        // The option pane's button carries the look and feel's text from UIManager, not a Context
        // message, so it is looked up there.
        ClientFixture.press(dialog, UIManager.getString("OptionPane.okButtonText"));
        ClientFixture.waitFor(() -> !dialog.isShowing());
        return message;
    }
}
