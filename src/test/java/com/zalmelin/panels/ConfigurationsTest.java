/*
 * Drives a running client through its menu commands, dialogs and buttons to work with saved
 * filters, searches and dynamic lists, then checks the results on the server through RMICache. The
 * helpers fall into two groups. save, saved and bookmarked call the project's server objects
 * directly with the current transaction or client id. choose, chooseField, names, search, reopen
 * and resources act on Swing components, mostly inside ClientFixture.onEdt, and then poll with
 * waitFor for the effect. Each test opens a project, seeds resources and configurations through
 * the server, acts in the UI and asserts both the dialog and the stored configurations. Bodies
 * that need optional modules run inside Gestures.withModules.
 */
package com.zalmelin.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalmelin.client.Client;
import com.zalmelin.client.ClientFixture;
import com.zalmelin.clientmanager.ClientUsersManager;
import com.zalmelin.clientmanager.ConfigurationParser;
import com.zalmelin.clientmanager.FiltersManager;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.filters.DFilter;
import com.zalmelin.filters.DFilterList;
import com.zalmelin.filters.Operators;
import com.zalmelin.info.InfoCost;
import com.zalmelin.info.InfoProfile;
import com.zalmelin.list.MyTable;
import com.zalmelin.modules.Modules;
import com.zalmelin.panel.filters.PanelChooseField;
import com.zalmelin.panel.filters.PanelDynListModify;
import com.zalmelin.panel.filters.PanelFilter;
import com.zalmelin.panel.filters.PanelFilterModify;
import com.zalmelin.panel.filters.PanelFilterValues;
import com.zalmelin.panel.filters.PanelFiltersManager;
import com.zalmelin.struct.Action;
import com.zalmelin.struct.Entity;
import com.zalmelin.struct.EntityNode;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.FieldLabel;
import com.zalmelin.struct.FieldModification;
import com.zalmelin.struct.configurations.Configuration;
import com.zalmelin.widgets.Context;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTable;

import org.junit.Test;

/**
 * The jobs on saved filters, searches and dynamic lists (PanelAllConfigurations), each from its command or button.
 */
public class ConfigurationsTest {

    /**
     * Saves a configuration of the type holding the filters, through the server, as a setup.
     */
    static Configuration save(final String name, final int type, final DFilter[][] filters) throws Exception {
        // The configuration is created on the server with an empty last argument. The filters are
        // set on the returned object, and it is passed back through update. The bookmark tests
        // call this helper with null filters.
        final Configuration configuration = RMICache.getInstance().getProject().getConfigurationsManager().create(
                TransactionManager.getInstance().getId(), name, type, "");
        configuration.update(new DFilterList(filters));
        RMICache.getInstance().getProject().getConfigurationsManager().update(
                TransactionManager.getInstance().getId(), configuration, -2, -2);
        return configuration;
    }

    /**
     * Selects the row of the configuration of this name in the list of the dialog, as a click does.
     */
    static void choose(final Component list, final String name) throws Exception {
        // Every cell is compared, so a name in any column is found. The first matching row is
        // selected and the loop returns. When nothing matches, an AssertionError naming the
        // configuration is thrown from inside the event-thread task.
        ClientFixture.onEdt(() -> {
            final JTable table = (JTable) ClientFixture.find(list, JTable.class, null);
            for (int row = 0; row < table.getRowCount(); row++) {
                for (int column = 0; column < table.getColumnCount(); column++) {
                    if (name.equals(String.valueOf(table.getValueAt(row, column)))) {
                        table.setRowSelectionInterval(row, row);
                        return;
                    }
                }
            }
            throw new AssertionError("no configuration " + name);
        });
    }

    /**
     * @return the resources window, opened from the menu
     */
    static PanelResource resources(final Client client) throws Exception {
        ClientFixture.command(client, "participants");
        // The command only asks for the window, so the helper waits until the desktop reports it
        // visible before reading it.
        ClientFixture.waitFor(() -> client.getDesktop().isVisible("PANEL_RESOURCES"));
        // The empty onEdt call is used as a barrier, so the content is read after the event thread
        // has handled the opening.
        ClientFixture.onEdt(() -> { });
        return (PanelResource) client.getDesktop().getWindow("PANEL_RESOURCES").getContent();
    }

    /** A filter of resources chosen in the filters window hides the others, and is chosen again at the next login */
    @Test
    public void filtersResourcesAndRestoresTheFilterAtTheNextLogin() throws Exception {
        // The project name is kept, because reopen looks the project up by that name in the
        // chooser.
        final Client client = ClientFixture.openNewProject("Filters K1");
        PanelResourceTest.create(2, null, false, "Curie");
        PanelResourceTest.create(3, null, false, "Room 101");
        // The saved filter keeps only resources for which IS_TEACHER holds. The reopen that
        // follows makes the client log in again while the configuration is already on the server.
        save("Teachers", 65, new DFilter[][] {{new DFilter(Field.IS_TEACHER, Operators.FAMILY_BOOLEAN, 0, false)}});
        reopen(client, "Filters K1");

        ClientFixture.command(client, "filters");
        ClientFixture.waitFor(() -> client.getDesktop().isVisible("PANEL_FILTERS_MANAGER"));
        final PanelFiltersManager filters = (PanelFiltersManager) client.getDesktop().getWindow(
                "PANEL_FILTERS_MANAGER").getContent();
        // Selecting the row applies the filter at once. FiltersManager is checked without waiting
        // and must report resources filtered and activities not.
        choose(ClientFixture.find(filters, PanelConfigurations.class, null), "Teachers");
        assertTrue(FiltersManager.getInstance().isResourceFiltered());
        assertFalse(FiltersManager.getInstance().isActivityFiltered());
        checkTeachersOnly(resources(client));

        // After logging off and on again, the filter is expected to be active with no new choice,
        // which is the restore this test is about.
        reopen(client, "Filters K1");
        assertTrue(FiltersManager.getInstance().isResourceFiltered());
        checkTeachersOnly(resources(client));
    }

    /**
     * Logs off, logs in again and opens the project of this name from the project chooser.
     */
    static void reopen(final Client client, final String project) throws Exception {
        // Logoff is awaited until the client is no longer authenticated before "open" is sent, so
        // the project chooser belongs to a logged-off client.
        ClientFixture.command(client, "logoff");
        ClientFixture.waitFor(() -> !client.isAuthentified());
        ClientFixture.command(client, "open");
        final Window chooser = ClientFixture.dialogWith("ACTION_CREATE_PROJECT");
        ClientFixture.onEdt(() -> {
            final MyTable table = (MyTable) ClientFixture.find(chooser, MyTable.class, null);
            for (int row = 0; row < table.getRowCount(); row++) {
                // Every row whose project name matches is selected in turn, so the last match
                // stays selected.
                if (project.equals(((ModelProjects) table.getModel()).getProjectInfoAt(row).getName())) {
                    table.setRowSelectionInterval(row, row);
                }
            }
        });
        // OK is found by its label from Context. The wait checks the current project's name, not
        // only that some project is open.
        ClientFixture.press(chooser, Context.getContext().get("MsgOk"));
        ClientFixture.waitFor(() -> null != client.getProject() && project.equals(client.getProject().getName()));
        ClientFixture.onEdt(() -> { });
    }

    private static void checkTeachersOnly(final PanelResource panel) throws Exception {
        // The root for 2 must hold Curie alone, and the root for 3 must be empty, so Room 101 is
        // filtered out.
        assertEquals(Arrays.asList("Curie"), PanelResourceTest.children(panel, PanelResourceTest.categoryRoot(panel,
                2)));
        assertEquals(Collections.emptyList(), PanelResourceTest.children(panel, PanelResourceTest.categoryRoot(
                panel, 3)));
    }

    /**
     * @return the configurations of the type on the server, by name
     */
    static Map<String, Configuration> saved(final int type) throws Exception {
        // A TreeMap keys the configurations by name, so keySet comes out sorted and can be
        // compared with a sorted list. If two configurations shared a name, only the later one
        // would be kept.
        final Map<String, Configuration> saved = new TreeMap<String, Configuration>();
        for (final Configuration each : RMICache.getInstance().getProject().getConfigurationsManager()
                .getConfigurations(TransactionManager.getInstance().getId(), type)) {
            saved.put(each.getName(), each);
        }
        return saved;
    }

    /**
     * Chooses the field in the editor of a filter (its field button, then the list of fields).
     */
    static void chooseField(final Window editor, final Field field) throws Exception {
        // The field button opens a PanelChooseField dialog. The list entry whose FieldLabel wraps
        // the field, compared with ==, is selected, and OK closes the dialog.
        ClientFixture.press(editor, "FIELD_SELECTOR");
        final Window fields = ClientFixture.dialogWith(PanelChooseField.class, null);
        ClientFixture.onEdt(() -> {
            final JList list = (JList) ClientFixture.find(fields, JList.class, null);
            for (int i = 0; i < list.getModel().getSize(); i++) {
                if (field == ((FieldLabel) list.getModel().getElementAt(i)).getField()) {
                    list.setSelectedIndex(i);
                }
            }
        });
        Gestures.close(fields, Context.getContext().get("MsgOk"));
    }

    /**
     * @return the names in the list of configurations of the dialog
     */
    static List<String> names(final Window dialog) {
        // Only column 0 is read, and the read happens off the event thread. Callers poll this list
        // inside waitFor.
        final JTable table = (JTable) ClientFixture.find(dialog, JTable.class, null);
        final List<String> names = new ArrayList<String>();
        for (int row = 0; row < table.getRowCount(); row++) {
            names.add(String.valueOf(table.getValueAt(row, 0)));
        }
        return names;
    }

    private static EntityNode bookmarked() throws Exception {
        // The tree comes straight from the server with the client's id, so the bookmark check
        // below does not depend on what the panel shows.
        return RMICache.getInstance().getProject().getTreeStucture(ClientFixture.client().getId(), 2, Action.ACCESS,
                false, Field.NAME, true, null, true);
    }

    /**
     * Opens the searches dialog, bookmarks the search Evenings from its popup and presses the star: Evenings shows
     * alone.
     */
    private static Window eveningsBookmarked() throws Exception {
        // The dialog is found by the label of its bookmark button. The popup replaces the
        // bookmarks with Evenings, and the press filters the list. The wait makes sure Evenings is
        // the only row before the dialog is returned.
        ClientFixture.command(ClientFixture.client(), "ACTION_SEARCH");
        final Window dialog = ClientFixture.dialogWith("ACTION_SEARCH_BOOKMARKS");
        choose(dialog, "Evenings");
        PanelResourceTest.popup((PanelConfigurations) ClientFixture.find(dialog, PanelConfigurations.class, null),
                "ACTION_REPLACE_BOOKMARKS");
        ClientFixture.press(dialog, "ACTION_SEARCH_BOOKMARKS");
        ClientFixture.waitFor(() -> Arrays.asList("Evenings").equals(names(dialog)));
        return dialog;
    }

    /** The popup items bookmark resources and searches; the star shows the bookmarked searches only */
    @Test
    public void bookmarksResourcesAndSearches() throws Exception {
        // Curie and Bohr are both bookmarked, then Bohr is removed, so exactly one child must
        // remain and its oid must be Curie's.
        final PanelResource panel = PanelResourceTest.open("Bookmarks K5");
        final Entity curie = PanelResourceTest.create(2, null, false, "Curie");
        PanelResourceTest.create(2, null, false, "Bohr");
        PanelResourceTest.select(panel, "Curie", "Bohr");
        PanelResourceTest.popup(panel, "ACTION_ADD_BOOKMARKS");
        PanelResourceTest.select(panel, "Bohr");
        PanelResourceTest.popup(panel, "ACTION_REMOVE_BOOKMARKS");
        // The child count is polled until it is one, and only then is the tree fetched again and
        // read.
        ClientFixture.waitFor(() -> 1 == bookmarked().getChildCount());
        final EntityNode marked = bookmarked();
        assertEquals(curie.getOid(), ((EntityNode) marked.children().next()).getOid());

        // Two searches are saved so that the bookmark filter can be seen to narrow the list from
        // two rows to one.
        save("Mornings", 129, null);
        save("Evenings", 129, null);
        Gestures.withModules(() -> {
            final Window dialog = eveningsBookmarked();
            // A second press on the bookmark button lists both searches again, so the button
            // switches between bookmarked searches and all of them.
            ClientFixture.press(dialog, "ACTION_SEARCH_BOOKMARKS");
            ClientFixture.waitFor(() -> 2 == names(dialog).size());
            Gestures.close(dialog, Context.getContext().get("MsgCancel"));
            return null;
        }, Modules.CONFIGURATIONS_MANAGER);
    }

    /** A copy made while the star shows the bookmarked searches only, its name left empty, leaves the original */
    @Test
    public void copiesASearchWhileTheBookmarksShow() throws Exception {
        // The project is opened without keeping the panel, since only the searches dialog is used
        // here.
        PanelResourceTest.open("Search copied");
        save("Mornings", 129, null);
        save("Evenings", 129, null);
        Gestures.withModules(() -> {
            final Window dialog = eveningsBookmarked();
            choose(dialog, "Evenings");
            ClientFixture.press(dialog, "CopyConfiguration");
            // While only bookmarks are shown, a copy first raises the MsgWindowFiltered warning.
            // Answering with an empty name is expected to create no copy. The list grows back to
            // two rows, and the server still holds only Evenings and Mornings.
            assertEquals(Context.getContext().get("MsgWindowFiltered"), Gestures.warning());
            Gestures.answer("");
            ClientFixture.waitFor(() -> 2 == names(dialog).size());
            assertEquals(Arrays.asList("Evenings", "Mornings"), new ArrayList<String>(saved(129).keySet()));
            Gestures.close(dialog, Context.getContext().get("MsgCancel"));
            return null;
        }, Modules.CONFIGURATIONS_MANAGER);
    }

    /** Menu lists; a dynamic list of rooms by a characteristic, refused while the project has none */
    @Test
    public void definesADynamicList() throws Exception {
        final Client client = ClientFixture.openNewProject("Lists K4");
        Gestures.withModules(() -> {
            // The project has no characteristic yet, so the first CreateConfiguration is expected
            // to bring up a message box and save nothing of type 256.
            ClientFixture.command(client, "lists");
            final Window dialog = ClientFixture.dialogWith("CreateConfiguration");
            ClientFixture.press(dialog, "CreateConfiguration");
            Gestures.close(ClientFixture.dialogWith(JOptionPane.class, null), Context.getContext().get("MsgOk"));
            assertEquals(0, saved(256).size());

            // The characteristic "Seats" is added through the proxy, and its field is taken as the
            // first characteristics field. The next create is then expected to open the filter
            // editor.
            RMICache.getInstance().getProxy().updateCosts(new InfoCost[] {new InfoCost(-1, "Seats", false, 3)},
                    new InfoCost[0], new InfoCost[0]);
            final Field seats = RMICache.getInstance().getProxy().getCharacteristicsFields()[0];
            ClientFixture.press(dialog, "CreateConfiguration");
            Gestures.answer("Big rooms");
            final Window editor = ClientFixture.dialogWith(PanelFilter.class, null);
            chooseField(editor, seats);
            ClientFixture.onEdt(() -> {
                final Component modify = ClientFixture.find(editor, PanelDynListModify.class, null);
                // Index 3 of the second combo box in the dynamic-list editor is expected to come
                // back as operator 3 in the stored filter.
                Gestures.all(modify, JComboBox.class).get(1).setSelectedIndex(3); // >=
                ((JTextField) ClientFixture.find(modify, JTextField.class, null)).setText("30");
            });
            Gestures.close(editor, Context.getContext().get("MsgOk"));
            // The test waits until the stored buffer is non-empty, then parses it back into a
            // DFilterList to check the entity type and the rows.
            ClientFixture.waitFor(() -> !"".equals(saved(256).get("Big rooms").getBuffer()));
            assertEquals(3, saved(256).get("Big rooms").getDynamicListEntityType());
            final DFilterList list = new DFilterList();
            // Row 0 holds an IS_CLASSROOM condition that this test never chose, and row 1 holds
            // the Seats condition with operator 3 and the text "30".
            ConfigurationParser.parse(list, saved(256).get("Big rooms"));
            assertEquals(Field.IS_CLASSROOM, list.getFilters()[0][0].getField());
            assertEquals(seats, list.getFilters()[1][0].getField());
            assertEquals(3, list.getFilters()[1][0].getOperator());
            assertEquals("30", list.getFilters()[1][0].getValue());
            Gestures.close(dialog, Context.getContext().get("MsgCancel"));
            return null;
        }, Modules.CONFIGURATIONS_MANAGER, Modules.CHARACTERISTICS);
    }

    /** The buttons of the searches create, edit (AND rows), set the rights of, copy, rename and delete a search */
    @Test
    public void definesASearch() throws Exception {
        PanelResourceTest.open("Search K2");
        ClientUsersManager.getInstance().createProfile("K2 staff", -1);
        Gestures.withModules(() -> {
            ClientFixture.command(ClientFixture.client(), "ACTION_SEARCH");
            final Window dialog = ClientFixture.dialogWith("CreateConfiguration");
            // An empty name answered to the first create leaves nothing of type 129 on the server.
            ClientFixture.press(dialog, "CreateConfiguration");
            Gestures.answer("");
            assertEquals(0, saved(129).size());

            ClientFixture.press(dialog, "CreateConfiguration");
            Gestures.answer("Teachers");
            final Window editor = ClientFixture.dialogWith(PanelFilter.class, null);
            chooseField(editor, Field.NAME);
            ClientFixture.onEdt(() -> ((JTextField) ClientFixture.find(ClientFixture.find(editor,
                    PanelFilterModify.class, null), JTextField.class, null)).setText("r"));
            // ADD_AND starts a new row, so the NAME and IS_TEACHER conditions end up in two stored
            // rows.
            ClientFixture.press(editor, "ADD_AND");
            chooseField(editor, Field.IS_TEACHER);
            Gestures.close(editor, Context.getContext().get("MsgOk"));
            final DFilterList teachers = new DFilterList();
            // The buffer is parsed again into the same list on each poll until both rows are
            // present.
            ClientFixture.waitFor(() -> {
                ConfigurationParser.parse(teachers, saved(129).get("Teachers"));
                return 2 == teachers.getFilters().length;
            });
            assertEquals("r", teachers.getFilters()[0][0].getValue());
            assertEquals(Field.IS_TEACHER, teachers.getFilters()[1][0].getField());

            // The rights dialog lists InfoProfile entries. The "K2 staff" profile created at the
            // start is selected, and the saved search is then expected to carry that profile name.
            ClientFixture.press(dialog, "AccessConfiguration");
            final Window rights = ClientFixture.dialogWith(PanelSecurity.class, null);
            ClientFixture.onEdt(() -> {
                final JList profiles = (JList) ClientFixture.find(ClientFixture.find(rights, PanelSecurity.class,
                        null), JList.class, null);
                for (int i = 0; i < profiles.getModel().getSize(); i++) {
                    if ("K2 staff".equals(((InfoProfile) profiles.getModel().getElementAt(i)).getName())) {
                        profiles.setSelectedIndex(i);
                    }
                }
            });
            Gestures.close(rights, Context.getContext().get("MsgOk"));
            ClientFixture.waitFor(() -> "K2 staff".equals(saved(129).get("Teachers").getProfileName()));

            // The copy named "Rooms" must have exactly the same buffer as Teachers. The sorted
            // keys put Rooms before Teachers.
            ClientFixture.press(dialog, "CopyConfiguration");
            Gestures.answer("Rooms");
            ClientFixture.waitFor(() -> saved(129).containsKey("Rooms"));
            assertEquals(Arrays.asList("Rooms", "Teachers"), new ArrayList<String>(saved(129).keySet()));
            assertEquals(saved(129).get("Teachers").getBuffer(), saved(129).get("Rooms").getBuffer());

            // Teachers is selected again before removing, and the confirmation is answered with
            // MsgYes, so only the copy Rooms remains.
            choose(dialog, "Teachers");
            ClientFixture.press(dialog, "RemoveConfiguration");
            PanelResourceTest.answer("MsgYes");
            ClientFixture.waitFor(() -> !saved(129).containsKey("Teachers"));
            assertEquals(Arrays.asList("Rooms"), new ArrayList<String>(saved(129).keySet()));
            Gestures.close(dialog, Context.getContext().get("MsgCancel"));
            return null;
        }, Modules.CONFIGURATIONS_MANAGER);
    }

    /**
     * Runs the saved search of this name from the resources window, answering its question with the value.
     */
    static void search(final String name, final String value) throws Exception {
        ClientFixture.command(ClientFixture.client(), "ACTION_SEARCH");
        // The dialog is found by its PanelConfigurations content. The "?" condition brings up a
        // PanelFilterValues question, whose text field receives the value before OK.
        final Window dialog = ClientFixture.dialogWith(PanelConfigurations.class, null);
        choose(dialog, name);
        ClientFixture.press(dialog, Context.getContext().get("MsgOk"));
        final Window question = ClientFixture.dialogWith(PanelFilterValues.class, null);
        ClientFixture.onEdt(() -> ((JTextField) ClientFixture.find(question, JTextField.class, null)).setText(
                value));
        Gestures.close(question, Context.getContext().get("MsgOk"));
        // The helper returns only once the searches dialog has closed. After a refused value, that
        // happens on a later, accepted search.
        ClientFixture.waitFor(() -> !dialog.isShowing());
    }

    /** A search asks the value of a condition marked "?"; a value that is no number is refused */
    @Test
    public void asksTheValueOfASearchAndRefusesAWrongOne() throws Exception {
        final PanelResource panel = PanelResourceTest.open("Search K3 values");
        for (final String name : new String[] {"Hall", "Office"}) {
            final Entity room = PanelResourceTest.create(3, null, false, name);
            // Each room's capacity is set to ten times the length of its name, giving Hall 40 and
            // Office 60. The search with 50 is expected to select Office alone.
            RMICache.getInstance().getProxy().getEntities(new int[] {room.getOid()}).getList().updateEntities(
                    new FieldModification[] {new FieldModification(Field.CAPACITY, Integer.valueOf(name.length()
                            * 10))});
        }
        // The "?" value makes the search ask for the number each time it runs.
        save("Capacity", 129, new DFilter[][] {{new DFilter(Field.CAPACITY, Operators.FAMILY_NUMBER, 3, "?",
                false)}});
        // fullUpdate runs on the event thread after the changes made on the server, so the panel
        // lists the rooms before the search.
        ClientFixture.onEdt(panel::fullUpdate);

        // "many" is not a number, so a message box is expected. It must be closed before the
        // search is run again with 50.
        search("Capacity", "many");
        Gestures.close(ClientFixture.dialogWith(JOptionPane.class, null), Context.getContext().get("MsgOk"));
        search("Capacity", "50");
        ClientFixture.onEdt(() -> { });
        assertEquals(1, panel.getSelection().size());
        assertEquals("Office", panel.getSelection().getObjects()[0].getName());
    }

    /** ACTION_SEARCH in the resources window runs a saved search and selects what it finds */
    @Test
    public void runsASavedSearchOfResources() throws Exception {
        final PanelResource panel = PanelResourceTest.open("Search K3");
        final Entity physics = PanelResourceTest.create(2, null, true, "Physics");
        PanelResourceTest.create(2, physics, false, "Curie");
        PanelResourceTest.create(2, physics, false, "Bohr");
        PanelResourceTest.create(2, null, false, "Planck");
        PanelResourceTest.create(3, null, false, "Room 101");
        // teachers (in Physics) whose name holds an "r"
        save("Physicists", 129, new DFilter[][] {
            {new DFilter(Field.NAME, Operators.FAMILY_STRING, Operators.STRING_CONTAINS, "R", false)},
            {new DFilter(Field.NAME, Operators.FAMILY_STRING, Operators.STRING_EQUAL, "physics", true)},
            {new DFilter(Field.IS_TEACHER, Operators.FAMILY_BOOLEAN, 0, false),
                new DFilter(Field.IS_CLASSROOM, Operators.FAMILY_BOOLEAN, 0, false)}});
        // The panel is refreshed after the server-side creation and save, before the search runs.
        ClientFixture.onEdt(panel::fullUpdate);

        ClientFixture.command(ClientFixture.client(), "ACTION_SEARCH");
        final Window dialog = ClientFixture.dialogWith(PanelConfigurations.class, null);
        choose(dialog, "Physicists");
        ClientFixture.press(dialog, Context.getContext().get("MsgOk"));
        ClientFixture.waitFor(() -> !dialog.isShowing());
        ClientFixture.onEdt(() -> { });

        // The expected Bohr and Curie show that "R" matches a lowercase r. They also show that
        // Room 101, whose name holds an R, and Planck, which is outside Physics, are both left
        // out.
        final List<String> found = new ArrayList<String>();
        for (final Entity each : panel.getSelection().getObjects()) {
            found.add(each.getName());
        }
        // The selection order is not asserted, so the names are sorted before the comparison.
        Collections.sort(found);
        assertEquals(Arrays.asList("Bohr", "Curie"), found);
    }
}
