/*
 * Exports a new project together with its change log through the exportLogs command, then imports
 * the written file on the server and checks that the imported project carries log entries.
 * Gestures.withModules grants the LOGS module only while the dialogs are driven. The import and
 * the log count then go straight to the server, and the client is switched back to the exported
 * project at the end.
 */
package com.zalmelin.panels;

import static org.junit.Assert.assertEquals;

import com.zalmelin.client.Client;
import com.zalmelin.client.ClientFixture;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.modules.Modules;
import com.zalmelin.server.Server;
import com.zalmelin.widgets.Context;

import java.awt.Window;
import java.io.File;

import javax.swing.JCheckBox;

import org.junit.Test;

/**
 * The export of the project with its logs (menu exportLogs, with LOGS): the file brings them back on import.
 */
public class ExportLogsTest {

    @Test
    public void exportsTheProjectWithItsLogs() throws Exception {
        final Client client = ClientFixture.openNewProject("Export with logs");
        PanelResourceTest.create(3, null, false, "Room 3");
        final File file = File.createTempFile("export-logs", ".xml");
        // createTempFile only reserves a unique name; deleting the file means the existence check
        // below turns true only once the export has written it.
        file.delete();
        file.deleteOnExit();
        Gestures.withModules(() -> {
            ClientFixture.command(client, "exportLogs");
            final Window dialog = ClientFixture.dialogWith(JCheckBox.class, null);
            // Ticks the first checkbox of the export dialog before confirming with OK.
            ClientFixture.onEdt(() -> ((JCheckBox) ClientFixture.find(dialog, JCheckBox.class, null)).setSelected(
                    true));
            Gestures.close(dialog, Context.getContext().get("MsgOk"));
            Gestures.chooseFile(file);
            // Waiting for the closing project tag, not just for the file, keeps the import from
            // reading a half-written export.
            ClientFixture.waitFor(() -> file.exists() && new String(
                    java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8").trim().endsWith("</project>"));
            return null;
        }, Modules.LOGS);

        final Server server = RMICache.getInstance().getProxy().getServer();
        // importFileLocal returns the id of the new project; the exported project's id is kept so
        // the client can be brought back to it.
        final int imported = server.importFileLocal(client.getId(), file.getPath());
        final int exported = client.getProject().getId();
        server.getProject(client.getId(), imported, true);
        try {
            assertEquals(2, RMICache.getInstance().getProxy().getLogs(client.getId(), 100).size());
        } finally {
            // Runs even when the count fails, so the client is never left on the imported project.
            server.getProject(client.getId(), exported, true);
        }
    }
}
