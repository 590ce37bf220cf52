package com.zalmelin.panels;

import static org.junit.Assert.assertEquals;

import com.zalmelin.client.ClientFixture;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.filters.DFilter;
import com.zalmelin.filters.DFilterList;
import com.zalmelin.filters.Operators;
import com.zalmelin.struct.Entity;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.configurations.Configuration;
import com.zalmelin.widgets.Context;

import java.awt.Window;
import java.util.ArrayList;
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
    static void choose(final Window dialog, final String name) throws Exception {
        ClientFixture.onEdt(() -> {
            final JTable table = (JTable) ClientFixture.find(dialog, JTable.class, null);
            for (int row = 0; row < table.getRowCount(); row++) {
                for (int column = 0; column < table.getColumnCount(); column++) {
                    if (name.equals(String.valueOf(table.getValueAt(row, column)))) {
                        table.setRowSelectionInterval(row, row);
                        return;
                    }
                }
            }
            throw new AssertionError("no configuration " + name + " in " + table.getRowCount() + " " + table.getColumnCount() + " " + (table.getRowCount() > 0 ? table.getValueAt(0, 0) : ""));
        });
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
        assertEquals(java.util.Arrays.asList("Bohr", "Curie"), found);
    }
}
