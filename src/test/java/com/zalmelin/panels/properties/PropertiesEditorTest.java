/*
 * Tests the properties editor that the "properties" command opens: a test changes one combo of the
 * dialog, presses OK, waits for the dialog to close and then polls the client's properties store
 * until the server holds the new value. The first test reloads the client properties for two
 * project ids to show that the value is kept per project. The second test grants a module, reloads
 * the configuration and saves for another user and project chosen in the editor's combos, and its
 * finally block puts that shared state back.
 */
package com.zalmelin.panels.properties;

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

import com.zalmelin.client.Client;
import com.zalmelin.client.ClientProperties;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.modules.Modules;
import com.zalmelin.panels.Gestures;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.struct.PropertiesManager;
import com.zalmelin.widgets.Context;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Collections;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The client properties of the user, for the project open, edited from the menu.
 */
public class PropertiesEditorTest {

    @Test
    public void savesTheUsersPropertiesOfTheProject() throws Exception {
        final Client client = openNewProject("A6 term");
        final int project = client.getProject().getId();
        command(client, "properties");
        // The dialog is looked up by the editor class it holds, after the command has asked for
        // it.
        final Window dialog = dialogWith(PropertiesEditor.class, null);
        // The change runs on the event thread, as every Swing change here does; field finds the
        // combo that follows the label of the property.
        onEdt(() -> ((JComboBox) field(dialog, ClientProperty.CONFIRM_DELETE_PROJECT)).setSelectedIndex(1));
        press(dialog, Context.getContext().get("MsgOk"));
        waitFor(() -> !dialog.isShowing());
        // the editor saves once its dialog is closed: the properties are read again once the server has them
        final PropertiesManager store = client.getConnectionInfo().getPropertiesManager();
        // The value is polled rather than read once, since the save reaches the store only after
        // the dialog has closed.
        waitFor(() -> "false".equals(store.getProperties(client.getId(), "root", project).get(
                ClientProperty.CONFIRM_DELETE_PROJECT.getName())));

        ClientProperties.getInstance().load(client().getId(), "root", project);
        assertEquals("false", ClientProperties.getInstance().get(ClientProperty.CONFIRM_DELETE_PROJECT));
        // Loading another project id, here -5, gives "true" again, so the "false" saved above
        // holds only for the project of this test.
        ClientProperties.getInstance().load(client().getId(), "root", -5);
        assertEquals("true", ClientProperties.getInstance().get(ClientProperty.CONFIRM_DELETE_PROJECT));
        // Loads the test project's properties back, so later tests start from them.
        ClientProperties.getInstance().load(client().getId(), "root", project);
    }

    @Test
    public void givesTheDefaultUsersPropertiesToUsersWhoSavedNone() throws Exception {
        final Client client = openNewProject("A6 other term");
        final PropertiesManager store = client.getConnectionInfo().getPropertiesManager();
        // The granted module and the reset configuration are undone in the finally block, since
        // both outlive this test.
        server().grantModule(Modules.RIGHTS);
        ConfigManager.getInstance().reset();
        try {
            command(client, "properties");
            final Window dialog = dialogWith(PropertiesEditor.class, null);
            final JComboBox users = (JComboBox) find(dialog, JComboBox.class, null);
            // The second combo of the dialog holds the projects; the first, found by find, holds
            // the users.
            final JComboBox projects = Gestures.all(dialog, JComboBox.class).get(1);
            // The last user and then the last project are chosen; each change asks whether to
            // save, and choose answers No.
            choose(users, users.getItemCount() - 1);
            choose(projects, projects.getItemCount() - 1);
            onEdt(() -> ((JComboBox) field(dialog, ClientProperty.SHOW_ALL_WEEKS)).setSelectedIndex(0));
            press(dialog, Context.getContext().get("MsgOk"));
            waitFor(() -> !dialog.isShowing());

            // The polled read for user "A6 teacher" and project 7 waits until the saved "true" is
            // there.
            waitFor(() -> "true".equals(store.getProperties(client.getId(), "A6 teacher", 7).get("SHOW_ALL_WEEKS")));
            // After "false" is written for the same user under project id -5, the read for project
            // 7 is expected to give "false".
            store.setProperties(client.getId(), -1, "A6 teacher", -5, Collections.singletonMap("SHOW_ALL_WEEKS",
                    "false"));
            assertEquals("false", store.getProperties(client.getId(), "A6 teacher", 7).get("SHOW_ALL_WEEKS"));
        } finally {
            // Writes SHOW_ALL_WEEKS back to "false" for the user entry named here, whatever the
            // test did before it failed or ended.
            store.setProperties(client.getId(), -5, "DEFAULT_ADE_USER", -5, Collections.singletonMap(
                    "SHOW_ALL_WEEKS", "false"));
            server().revokeModule(Modules.RIGHTS);
            ConfigManager.getInstance().reset();
            // Reloads the root user's properties for the open project, as the first test does at
            // its end.
            ClientProperties.getInstance().load(client.getId(), "root", client.getProject().getId());
        }
    }

    /**
     * Chooses the item of the combo of the editor, and answers No to saving the changes so far.
     */
    private static void choose(final JComboBox combo, final int index) throws Exception {
        // The selection is queued, not awaited, because it opens a question that must be found and
        // answered while it is still pending.
        SwingUtilities.invokeLater(() -> combo.setSelectedIndex(index));
        final Window question = dialogWith(Context.getContext().get("MsgNo"));
        press(question, Context.getContext().get("MsgNo"));
        // Waits for the question to close, so the next step sees only the editor.
        waitFor(() -> !question.isShowing());
    }

    /**
     * @return the field of the property in the editor: the component after its label
     */
    private static Component field(final Container root, final ClientProperty property) {
        // Searches depth first: each child is checked as a label and then, if it is a container,
        // searched in turn.
        for (final Component child : root.getComponents()) {
            // The label text must begin with the property name followed by a colon, so a name that
            // is only the start of a longer one does not match.
            if (child instanceof JLabel && ((JLabel) child).getText().startsWith(property.getName() + ":")) {
                // The field is the sibling right after the label in the same parent, found by the
                // label's index there.
                final Component[] all = root.getComponents();
                for (int i = 0; i < all.length; i++) {
                    if (all[i] == child) {
                        return all[i + 1];
                    }
                }
            }
            if (child instanceof Container) {
                final Component found = field((Container) child, property);
                if (null != found) {
                    return found;
                }
            }
        }
        // Null means no label in this subtree; the recursive caller then goes on with the next
        // child.
        return null;
    }
}
