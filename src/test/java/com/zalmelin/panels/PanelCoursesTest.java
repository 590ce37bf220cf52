package com.zalmelin.panels;

import static org.junit.Assert.assertEquals;

import com.zalmelin.client.Client;
import com.zalmelin.client.ClientFixture;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.coursetree.NodeCourse;
import com.zalmelin.coursetree.NodeFolder;
import com.zalmelin.modules.Modules;
import com.zalmelin.windowmanager.MyFrame;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The activities window (menu courses) on a new project of each test.
 */
public class PanelCoursesTest {

    /**
     * Grants the modules (none when empty) and opens the activities window on a new project.
     */
    static PanelCourses open(final String project, final String... modules) throws Exception {
        for (final String module : modules) {
            ClientFixture.server().grantModule(module);
        }
        ConfigManager.getInstance().reset();
        final Client client = ClientFixture.openNewProject(project);
        ClientFixture.command(client, "courses");
        ClientFixture.waitFor(() -> null != ClientFixture.find(client, PanelCourses.class, null)
                && ClientFixture.find(client, PanelCourses.class, null).isShowing());
        ClientFixture.onEdt(() -> { });
        return (PanelCourses) ClientFixture.find(client, PanelCourses.class, null);
    }

    /**
     * Closes the window and takes back the modules.
     */
    static void close(final PanelCourses panel, final String... modules) throws Exception {
        ClientFixture.onEdt(() -> ((MyFrame) SwingUtilities.getAncestorOfClass(MyFrame.class, panel))
                .doDefaultCloseAction());
        for (final String module : modules) {
            ClientFixture.server().revokeModule(module);
        }
        ConfigManager.getInstance().reset();
    }

    /**
     * Clicks a button of the window and waits for the tree to show that many rows.
     */
    static void pressAndWait(final PanelCourses panel, final String button, final int rows) throws Exception {
        ClientFixture.press(panel, button);
        ClientFixture.waitFor(() -> rows == panel.getTree().getRowCount());
        ClientFixture.onEdt(() -> { });
    }

    /**
     * Shows again what the server holds for the selection, as the window does once a change is made.
     */
    static void refresh(final PanelCourses panel) throws Exception {
        ClientFixture.onEdt(() -> {
            try {
                panel.updateControls();
            }
            catch (final java.rmi.RemoteException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void createsActivitiesAndFolders() throws Exception {
        final PanelCourses panel = open("E2 activities", Modules.FOLDERS);
        try {
            final JTree tree = panel.getTree();
            pressAndWait(panel, "ACTION_CREATE_COURSE", 1);
            ClientFixture.onEdt(tree::clearSelection);
            pressAndWait(panel, "ACTION_CREATE_COURSE_GROUP", 2);
            pressAndWait(panel, "ACTION_CREATE_COURSE", 3);

            final Object folder = tree.getPathForRow(0).getLastPathComponent();
            final Object inFolder = tree.getPathForRow(1).getLastPathComponent();
            assertEquals(NodeFolder.class, folder.getClass());
            assertEquals("New folder", folder.toString());
            assertEquals(folder, ((NodeCourse) inFolder).getParent());
            assertEquals("New activity", inFolder.toString());
            assertEquals(tree.getModel().getRoot(), ((NodeCourse) tree.getPathForRow(2).getLastPathComponent())
                    .getParent());
            assertEquals(1, panel.getSelection().getObjects()[0].getNbSessions());
            assertEquals(1, panel.getSelection().getObjects()[0].getNbRepetitions());
        }
        finally {
            close(panel, Modules.FOLDERS);
        }
    }
}
