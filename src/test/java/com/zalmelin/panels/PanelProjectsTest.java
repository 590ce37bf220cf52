/*
 * Drives the project chooser from its buttons and checks each job on the server. The jobs are
 * creating, copying, renaming, deleting, exporting and importing XML, refusing a file that is no
 * project, restoring a backup, unloading, and keeping chosen columns across logins. Each test
 * opens the chooser with chooser and ends with close. select and isSelected work on the chooser's
 * MyTable through ModelProjects. projects lists the server's projects of one name in ascending id,
 * so a copy, an import or a restore is expected at index 1. A filter configuration added before
 * the job shows whether configurations travel with the project.
 */
package com.zalmelin.panels;

import static com.zalmelin.client.ClientFixture.client;
import static com.zalmelin.client.ClientFixture.command;
import static com.zalmelin.client.ClientFixture.dialogWith;
import static com.zalmelin.client.ClientFixture.find;
import static com.zalmelin.client.ClientFixture.onEdt;
import static com.zalmelin.client.ClientFixture.press;
import static com.zalmelin.client.ClientFixture.server;
import static com.zalmelin.client.ClientFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalmelin.client.ClientFixture;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.info.InfoProject;
import com.zalmelin.list.ModelColumns;
import com.zalmelin.list.MyTable;
import com.zalmelin.modules.Modules;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.FieldLabel;
import com.zalmelin.struct.configurations.Configuration;
import com.zalmelin.widgets.Context;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.junit.Test;

/**
 * The project chooser's jobs and the choice of its columns, from its buttons.
 */
public class PanelProjectsTest {

    /** the type of the resource filters, a configuration every project may hold */
    private static final int FILTERS = 65;

    @Test
    public void createsAndCopiesAProject() throws Exception {
        // Every test starts from the chooser opened by the "open" command and found by its create
        // button.
        final Window chooser = chooser();
        press(chooser, "ACTION_CREATE_PROJECT");
        // The answer is the name asked for the new project; the wait then needs exactly one
        // project of that name on the server.
        Gestures.answer("B2 term");
        waitFor(() -> 1 == projects("B2 term").size());
        // The filter is added on the server's project, not through the chooser, so the copy can be
        // checked for it.
        addFilter(projects("B2 term").get(0), "B2 filter");

        // Copying acts on the chooser's selection, so the wait is for the new project to become
        // the selected row.
        waitFor(() -> isSelected(chooser, "B2 term"));
        press(chooser, "ACTION_COPY_PROJECT");
        PanelResourceTest.answer("MsgYes");

        // The copy keeps the name, so two projects match; the test relies on the copy getting the
        // higher id and so index 1.
        waitFor(() -> 2 == projects("B2 term").size());
        assertEquals("B2 filter", filters(projects("B2 term").get(1))[0].getName());
        close(chooser);
    }

    @Test
    public void renamesAndDeletesAProject() throws Exception {
        // The project is created on the server directly, so its id is known before the chooser
        // renames it.
        final int id = server().createProject(client().getId(), "B3 term", Locale.ENGLISH);
        final Window chooser = chooser();
        select(chooser, "B3 term");
        press(chooser, "ACTION_RENAME_PROJECT");
        Gestures.answer("B3 renamed");
        waitFor(() -> 1 == projects("B3 renamed").size());
        // The same id under the new name shows the rename changed the project in place rather than
        // making a new one.
        assertEquals(id, projects("B3 renamed").get(0).getId());

        waitFor(() -> isSelected(chooser, "B3 renamed"));
        press(chooser, "ACTION_DELETE_PROJECT");
        PanelResourceTest.answer("MsgYes");
        waitFor(() -> projects("B3 renamed").isEmpty());
        // Checks by id, so the deletion is proven on the server and not only by the name's absence
        // from the list.
        assertFalse(server().isProjectExists(id));
        close(chooser);
    }

    @Test
    public void exportsAndImportsAProjectFile() throws Exception {
        final int id = server().createProject(client().getId(), "B7 term", Locale.ENGLISH);
        addFilter(projects("B7 term").get(0), "B7 filter");
        // A fresh temporary directory holds the export, so the wait on the file's existence cannot
        // be met by an older file.
        final File file = new File(Files.createTempDirectory("b7").toFile(), "B7 term.xml");
        final Window chooser = chooser();
        select(chooser, "B7 term");
        press(chooser, "ACTION_EXPORT_XML_FILE");
        Gestures.chooseFile(file);
        waitFor(file::isFile);

        press(chooser, "ACTION_IMPORT_XML_FILE");
        Gestures.chooseFile(file);
        // The import keeps the name, so a second "B7 term" appears; a different id and the filter
        // show it is a new project with its configuration.
        waitFor(() -> 2 == projects("B7 term").size());
        final InfoProject imported = projects("B7 term").get(1);
        assertTrue(id != imported.getId());
        assertEquals("B7 filter", filters(imported)[0].getName());
        close(chooser);
    }

    @Test
    public void refusesToImportAFileThatIsNoProject() throws Exception {
        final File file = File.createTempFile("B7 not a project", ".xml");
        // The file is well-formed XML with a root that is no project, so the import must fail
        // while reading it.
        Files.write(file.toPath(), "<timetable/>".getBytes("UTF-8"));
        final int before = server().getProjectInfo(client().getId(), true, false).length;
        final Window chooser = chooser();
        press(chooser, "ACTION_IMPORT_XML_FILE");
        Gestures.chooseFile(file);
        final Window error = dialogWith(JOptionPane.class, null);
        final String message = ((JTextArea) find(error, JTextArea.class, null)).getText();
        // The dots are stripped from the expected message before the prefix test, so a period in
        // the message does not make the check fail.
        assertTrue(message, message.startsWith(get("MsgXMLParseError").replace(".", "")));
        press(error, get("MsgOk"));
        waitFor(() -> !error.isShowing());
        // The project count, taken before the import, must be unchanged, so the failed import left
        // nothing behind.
        assertEquals(before, server().getProjectInfo(client().getId(), true, false).length);
        close(chooser);
    }

    @Test
    public void restoresABackup() throws Exception {
        final File backups = Files.createTempDirectory("b8").toFile();
        server().setBackups(backups);
        final int id = server().createProject(client().getId(), "B8 term", Locale.ENGLISH);
        addFilter(projects("B8 term").get(0), "B8 filter");
        // The backup is written into the server's backup directory, which is fresh, so it is the
        // only file there and the manager's row 0.
        client().getServer().exportProjectLocal(client().getId(), id, new File(backups, "B8 term.xml").getPath());
        server().grantModule(Modules.BACKUP_MANAGER);
        // Reset after granting the backup module; the finally block revokes it and resets again
        // even on failure.
        ConfigManager.getInstance().reset();
        try {
            final Window chooser = chooser();
            press(chooser, "ACTION_BACKUP_MANAGER");
            final Window dialog = dialogWith(PanelBackups.class, null);
            final MyTable table = (MyTable) find(dialog, MyTable.class, null);
            onEdt(() -> table.setRowSelectionInterval(0, 0));
            press(dialog, get("MsgOk"));
            waitFor(() -> 2 == projects("B8 term").size());
            // The restored project sits beside the original at index 1, carrying the filter added
            // before the backup.
            assertEquals("B8 filter", filters(projects("B8 term").get(1))[0].getName());
            close(chooser);
        } finally {
            server().revokeModule(Modules.BACKUP_MANAGER);
            ConfigManager.getInstance().reset();
        }
    }

    @Test
    public void unloadsAProject() throws Exception {
        ClientFixture.openNewProject("B9 term");
        // openNewProject leaves the project loaded, so the flag starts true.
        assertTrue((Boolean) projects("B9 term").get(0).get(Field.LOADED));
        final Window chooser = chooser();
        select(chooser, "B9 term");
        press(chooser, "ACTION_UNLOAD_PROJECT");
        // Polled, since the LOADED flag only has to turn false some time after the button is
        // pressed.
        waitFor(() -> !(Boolean) projects("B9 term").get(0).get(Field.LOADED));
        close(chooser);
    }

    @Test
    public void keepsTheChosenColumnsAtTheNextLogin() throws Exception {
        ClientFixture.openNewProject("A8 term");
        final Window chooser = chooser();
        press(chooser, "ACTION_EDIT_COLUMNS");
        // The columns dialog is found by its Save button, and its available list by being a JList
        // within it.
        final Window columns = dialogWith(get("MsgSave"));
        final JList available = (JList) find(columns, JList.class, null);
        onEdt(() -> {
            for (int i = 0; i < available.getModel().getSize(); i++) {
                // The available list holds FieldLabel items, each compared by its Field to find
                // VERSION.
                if (Field.VERSION == ((FieldLabel) available.getModel().getElementAt(i)).getField()) {
                    available.setSelectedIndex(i);
                }
            }
        });
        press(columns, "ACTION_ADD");
        press(columns, get("MsgSave"));
        press(columns, get("MsgOk"));
        waitFor(() -> displayed(chooser).contains(Field.VERSION));
        close(chooser);

        // Logging off and reopening a project starts a new session; seeing VERSION in its chooser
        // shows the column choice was kept beyond the first session.
        command(client(), "logoff");
        waitFor(() -> !client().isAuthentified());
        ClientFixture.openNewProject("A8 next term");
        final Window next = chooser();
        assertTrue(displayed(next).contains(Field.VERSION));
        close(next);
    }

    // ---- helpers --------------------------------------------------------------------------------

    private static String get(final String key) {
        return Context.getContext().get(key);
    }

    /**
     * @return the project chooser, opened from the menu
     */
    private static Window chooser() throws Exception {
        command(client(), "open");
        return dialogWith("ACTION_CREATE_PROJECT");
    }

    private static void close(final Window chooser) throws Exception {
        press(chooser, get("MsgCancel"));
        waitFor(() -> !chooser.isShowing());
    }

    private static MyTable table(final Window chooser) {
        return (MyTable) find(chooser, MyTable.class, null);
    }

    private static boolean isSelected(final Window chooser, final String name) {
        final int row = table(chooser).getSelectedRow();
        // A selected row of -1 means no selection, which gives false before the model is asked for
        // a row.
        return -1 != row && name.equals(((ModelProjects) table(chooser).getModel()).getProjectInfoAt(row).getName());
    }

    /**
     * Selects the last row whose project bears the name; the assertion afterwards fails if no row
     * matched.
     */
    private static void select(final Window chooser, final String name) throws Exception {
        onEdt(() -> {
            final MyTable table = table(chooser);
            for (int row = 0; row < table.getRowCount(); row++) {
                if (name.equals(((ModelProjects) table.getModel()).getProjectInfoAt(row).getName())) {
                    table.setRowSelectionInterval(row, row);
                }
            }
        });
        assertTrue(isSelected(chooser, name));
    }

    /**
     * Copies the displayed column types into a list so callers can test them with contains.
     */
    private static List<Field> displayed(final Window chooser) {
        final List<Field> fields = new ArrayList<Field>();
        for (final Field field : ((ModelColumns) table(chooser).getModel()).getDisplayedColumns().getTypes()) {
            fields.add(field);
        }
        return fields;
    }

    /**
     * @return the projects of this name on the server, by id
     */
    private static List<InfoProject> projects(final String name) throws Exception {
        final List<InfoProject> found = new ArrayList<InfoProject>();
        for (final InfoProject project : server().getProjectInfo(client().getId(), true, false)) {
            if (name.equals(project.getName())) {
                found.add(project);
            }
        }
        // Ascending ids put the older project first and the copy, import or restore after it.
        found.sort((a, b) -> a.getId() - b.getId());
        return found;
    }

    private static void addFilter(final InfoProject project, final String name) throws Exception {
        // Creates a configuration of type FILTERS with empty data, as the client, under the given
        // name.
        project.getProject().getConfigurationsManager().create(client().getId(), name, FILTERS, "");
    }

    private static Configuration[] filters(final InfoProject project) throws Exception {
        // Returns the project's configurations of type FILTERS; callers read the first one's name.
        return project.getProject().getConfigurationsManager().getConfigurations(client().getId(), FILTERS);
    }
}
