package com.zalmelin.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalmelin.client.Client;
import com.zalmelin.client.ClientFixture;
import com.zalmelin.clientmanager.FiltersManager;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.filters.DFilter;
import com.zalmelin.filters.DFilterList;
import com.zalmelin.filters.Operators;
import com.zalmelin.list.MyTable;
import com.zalmelin.panel.filters.PanelFiltersManager;
import com.zalmelin.struct.Entity;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.configurations.Configuration;
import com.zalmelin.widgets.Context;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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
        ClientFixture.waitFor(() -> client.getDesktop().isVisible("PANEL_RESOURCES"));
        ClientFixture.onEdt(() -> { });
        return (PanelResource) client.getDesktop().getWindow("PANEL_RESOURCES").getContent();
    }

    /** K1: a filter of resources chosen in the filters window hides the others, and is chosen again at the next login */
    @Test
    public void filtersResourcesAndRestoresTheFilterAtTheNextLogin() throws Exception {
        final Client client = ClientFixture.openNewProject("Filters K1");
        PanelResourceTest.create(2, null, false, "Curie");
        PanelResourceTest.create(3, null, false, "Room 101");
        save("Teachers", 65, new DFilter[][] {{new DFilter(Field.IS_TEACHER, Operators.FAMILY_BOOLEAN, 0, false)}});
        reopen(client, "Filters K1");

        ClientFixture.command(client, "filters");
        ClientFixture.waitFor(() -> client.getDesktop().isVisible("PANEL_FILTERS_MANAGER"));
        final PanelFiltersManager filters = (PanelFiltersManager) client.getDesktop().getWindow(
                "PANEL_FILTERS_MANAGER").getContent();
        choose(ClientFixture.find(filters, PanelConfigurations.class, null), "Teachers");
        assertTrue(FiltersManager.getInstance().isResourceFiltered());
        assertFalse(FiltersManager.getInstance().isActivityFiltered());
        checkTeachersOnly(resources(client));

        reopen(client, "Filters K1");
        assertTrue(FiltersManager.getInstance().isResourceFiltered());
        checkTeachersOnly(resources(client));
    }

    /**
     * Logs off, logs in again and opens the project of this name from the project chooser.
     */
    static void reopen(final Client client, final String project) throws Exception {
        ClientFixture.command(client, "logoff");
        ClientFixture.waitFor(() -> !client.isAuthentified());
        ClientFixture.command(client, "open");
        final Window chooser = ClientFixture.dialogWith("ACTION_CREATE_PROJECT");
        ClientFixture.onEdt(() -> {
            final MyTable table = (MyTable) ClientFixture.find(chooser, MyTable.class, null);
            for (int row = 0; row < table.getRowCount(); row++) {
                if (project.equals(((ModelProjects) table.getModel()).getProjectInfoAt(row).getName())) {
                    table.setRowSelectionInterval(row, row);
                }
            }
        });
        ClientFixture.press(chooser, Context.getContext().get("MsgOk"));
        ClientFixture.waitFor(() -> null != client.getProject() && project.equals(client.getProject().getName()));
        ClientFixture.onEdt(() -> { });
    }

    private static void checkTeachersOnly(final PanelResource panel) throws Exception {
        assertEquals(Arrays.asList("Curie"), PanelResourceTest.children(panel, PanelResourceTest.categoryRoot(panel,
                2)));
        assertEquals(Collections.emptyList(), PanelResourceTest.children(panel, PanelResourceTest.categoryRoot(
                panel, 3)));
    }

    /** K3: ACTION_SEARCH in the resources window runs a saved search and selects what it finds */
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
        ClientFixture.onEdt(panel::fullUpdate);

        ClientFixture.command(ClientFixture.client(), "ACTION_SEARCH");
        final Window dialog = ClientFixture.dialogWith(PanelConfigurations.class, null);
        choose(dialog, "Physicists");
        ClientFixture.press(dialog, Context.getContext().get("MsgOk"));
        ClientFixture.waitFor(() -> !dialog.isShowing());
        ClientFixture.onEdt(() -> { });

        final List<String> found = new ArrayList<String>();
        for (final Entity each : panel.getSelection().getObjects()) {
            found.add(each.getName());
        }
        Collections.sort(found);
        assertEquals(Arrays.asList("Bohr", "Curie"), found);
    }
}
