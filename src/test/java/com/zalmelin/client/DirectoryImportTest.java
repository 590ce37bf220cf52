/*
 * Feeds the server a directory folder holding an LDIF file and a PAC CSV file, then drives the
 * client's menu commands over it. It shows the directory content, imports users and imports people
 * and PAC students as project resources, with a fresh default profile for the imported entries.
 * Each command is resent until the server shows its effect, read through DirectoryProbe. The
 * finally block clears the folder setting, resets the root's default profile to -1 and deletes the
 * files.
 */
package com.zalmelin.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalmelin.clientmanager.ClientUsersManager;
import com.zalmelin.standin.DirectoryProbe;
import com.zalmelin.standin.StandInServer;
import com.zalmelin.widgets.Context;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JTextArea;

import org.junit.Test;

/**
 * The outside directory (LDAP) and the PAC list of students, which the stand-in reads from the files of its
 * directory folder: show the directory, import its users, import its people and the PAC students as resources.
 */
public class DirectoryImportTest {

    @Test
    public void importsUsersResourcesAndStudentsFromTheDirectory() throws Exception {
        final StandInServer server = ClientFixture.server();
        final Client client = ClientFixture.openNewProject("C9 directory");
        final int project = client.getProject().getId();
        final ClientUsersManager users = ClientUsersManager.getInstance();
        final int root = DirectoryProbe.oid(server, "root");
        // Gives root a new default profile, which appears as the last field of imported entries
        // that have no businessCategory.
        users.setDefaultProfile(root, 1, users.createProfile("c9 students", -1).getOid(), true);
        final File folder = Files.createTempDirectory("c9").toFile();
        // Two LDIF entries are separated by a blank line: one has mail and a password, the other
        // has businessCategory 2 and no mail. Lines starting with # are comments.
        Files.write(new File(folder, "ldap.ldif").toPath(), ("# people\ndn: uid=c9kim,ou=people\nuid: c9kim\n"
                + "cn: Kim Lee\nmail: kim@example.org\nuserPassword: pw-kim\n\ndn: uid=c9lou,ou=people\nuid: c9lou\n"
                + "cn: Lou Park\nbusinessCategory: 2\n").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "pac.csv").toPath(), "# code;name;e-mail\n2024001;Max Roe;max@example.org\n"
                .getBytes(StandardCharsets.UTF_8));
        DirectoryProbe.setDirectoryFolder(server, folder);
        try {
            // The command is resent until a text area shows, because the client drops a command
            // that arrives while the one before is still ending.
            ClientFixture.command(client, "printLDAPContent", () -> ClientFixture.showing(JTextArea.class));
            final Window content = ClientFixture.dialogWith(JTextArea.class, null);
            assertTrue(((JTextArea) ClientFixture.find(content, JTextArea.class, null)).getText()
                    .contains("cn: Lou Park"));
            // The dialog must be gone before the next command, or that command could be dropped.
            ClientFixture.press(content, Context.getContext().get("MsgOk"));
            ClientFixture.waitFor(() -> !content.isShowing());

            // Waits until the second directory user exists; an oid of -1 means there is none.
            ClientFixture.command(client, "importLDAPUsr", () -> -1 != DirectoryProbe.oid(server, "c9lou"));
            assertEquals("kim@example.org true null null", DirectoryProbe.describe(server, "c9kim"));
            assertEquals("pw-kim", DirectoryProbe.password(server, "c9kim"));
            // The two directory people become two resources, and the PAC student makes a third.
            ClientFixture.command(client, "importLDAPPart", () -> 2 == DirectoryProbe.resources(server, project)
                    .size());
            ClientFixture.command(client, "importPACStudents", () -> 3 == DirectoryProbe.resources(server, project)
                    .size());
            // A second people import is sent once, and the empty event-thread call lets it finish
            // before the check.
            ClientFixture.command(client, "importLDAPPart", () -> true);
            ClientFixture.onEdt(() -> { });
            // The list still holds three entries, so the repeated import added none. The entry
            // with businessCategory 2 shows 2 and no profile, and the others show 1 and the
            // default profile.
            assertEquals("[1 Kim Lee c9kim kim@example.org c9 students, 2 Lou Park c9lou null null, "
                    + "1 Max Roe 2024001 max@example.org c9 students]",
                    DirectoryProbe.resources(server, project).toString());
        }
        finally {
            DirectoryProbe.setDirectoryFolder(server, null);
            users.setDefaultProfile(root, 1, -1, true);
            // The files go first, because File.delete removes a directory only when it is empty.
            for (final File file : folder.listFiles()) {
                file.delete();
            }
            folder.delete();
        }
    }
}
