/*
 * Drives the costs catalogue dialog and the cost-weights dialog through Swing, then checks what
 * the server stored. Each test opens a new project, changes dialog components on the event thread,
 * closes the dialog with its OK button and reads the result back through the RMICache proxy or
 * project. The create helper adds one row and names it, and it must finish before any combo box is
 * changed for that row. The duplicate test seeds the catalogue through the proxy before the dialog
 * opens, so the dialog starts with one item.
 */
package com.zalmelin.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalmelin.client.Client;
import com.zalmelin.client.ClientFixture;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.engine.EngineOptions;
import com.zalmelin.info.InfoCost;
import com.zalmelin.info.InfoCosts;
import com.zalmelin.modules.Modules;
import com.zalmelin.struct.configurations.Configuration;
import com.zalmelin.struct.configurations.ConfigurationsManager;
import com.zalmelin.widgets.Context;

import java.awt.Window;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * The catalogue of costs and characteristics (menu costs) and the cost weights of an engine configuration (menu
 * managecosts).
 */
public class CostsTest {

    /**
     * Buttons are found by their localized text, so the OK label is read from the context once and
     * shared by every test.
     */
    private static final String OK = Context.getContext().get("MsgOk");

    /**
     * Creates an item in the costs panel and names it.
     */
    private static void create(final Window dialog, final String name) throws Exception {
        final JTable table = (JTable) ClientFixture.find(dialog, JTable.class, null);
        // The row count is taken before pressing so that the wait below can tell when the new row
        // exists; setting the text earlier could reach a field that does not belong to the new
        // item yet.
        final int rows = table.getRowCount();
        ClientFixture.press(dialog, "ACTION_CREATE_COST");
        ClientFixture.waitFor(() -> rows + 1 == table.getRowCount());
        ClientFixture.onEdt(() -> ((JTextField) ClientFixture.find(dialog, JTextField.class, null)).setText(name));
    }

    @Test
    public void definesACostAndACharacteristic() throws Exception {
        final Client client = ClientFixture.openNewProject("Costs of the rooms");
        Gestures.withModules(() -> {
            ClientFixture.command(client, "costs");
            final Window dialog = ClientFixture.dialogWith("ACTION_CREATE_COST");
            // The combo boxes are collected once and then act on whichever item was created last:
            // the assertions expect combo 1 at index 1 to give Projector entity type 1, and combo
            // 0 at index 1 to make Room hire a cost.
            final List<JComboBox> combos = Gestures.all(dialog, JComboBox.class);
            create(dialog, "Projector");
            ClientFixture.onEdt(() -> combos.get(1).setSelectedIndex(1));
            create(dialog, "Room hire");
            ClientFixture.onEdt(() -> combos.get(0).setSelectedIndex(1));
            Gestures.close(dialog, OK);

            // Closing the dialog does not update the server at once, so the test polls until both
            // items exist; the assertions then expect them in the order they were created.
            ClientFixture.waitFor(() -> 2 == RMICache.getInstance().getProxy().getAllCosts().length);
            final InfoCost[] all = RMICache.getInstance().getProxy().getAllCosts();
            assertEquals("Projector", all[0].getName());
            assertFalse(all[0].isCost());
            assertEquals(1, all[0].getEntityType());
            assertEquals("Room hire", all[1].getName());
            assertTrue(all[1].isCost());
            // Only Room hire, the item marked as a cost, is expected in the project's costs info,
            // with its field label; Projector is expected only as a field found under the
            // upper-case name PROJECTOR.
            final InfoCosts costs = RMICache.getInstance().getProject().getCostsInfo();
            assertEquals(1, costs.getCount());
            assertEquals(all[1].getId(), costs.getCostId(0));
            assertEquals("Room hire", costs.getCostField(0).getLabel());
            assertEquals(all[0].getId(), RMICache.getInstance().getProject().getFieldByName("PROJECTOR").getId());
            return null;
        }, Modules.COSTS, Modules.CHARACTERISTICS);
    }

    @Test
    public void refusesANameUsedTwiceAndKeepsTheCatalogue() throws Exception {
        final Client client = ClientFixture.openNewProject("Costs twice");
        // Seeds the catalogue with one new item (id -1) named Energy, passed in the first of the
        // three arrays.
        RMICache.getInstance().getProxy().updateCosts(new InfoCost[] {new InfoCost(-1, "Energy", true, 0)},
                new InfoCost[0], new InfoCost[0]);
        Gestures.withModules(() -> {
            ClientFixture.command(client, "costs");
            final Window dialog = ClientFixture.dialogWith("ACTION_CREATE_COST");
            // The new name differs from Energy only in case, and the test expects a warning that
            // quotes it and a catalogue that still holds one item.
            create(dialog, "energy");
            Gestures.close(dialog, OK);
            final String text = Gestures.warning();
            assertTrue(text, text.contains("energy"));
            assertEquals(1, RMICache.getInstance().getProxy().getAllCosts().length);
            return null;
        }, Modules.COSTS);
    }

    @Test
    public void setsTheWeightOfACostInTheEngineConfiguration() throws Exception {
        final Client client = ClientFixture.openNewProject("Weights");
        RMICache.getInstance().getProxy().updateCosts(new InfoCost[] {new InfoCost(-1, "Overtime", true, 0)},
                new InfoCost[0], new InfoCost[0]);
        final int cost = RMICache.getInstance().getProxy().getCosts()[0].getId();
        final ConfigurationsManager manager = RMICache.getInstance().getProject().getConfigurationsManager();
        // The configuration is created for this client, and the weight set in the managecosts
        // dialog is later read back from this configuration by its id.
        final Configuration configuration = manager.create(client.getId(), "Week engine", 0, "");

        ClientFixture.command(client, "managecosts");
        final Window dialog = ClientFixture.dialogWith(JSlider.class, null);
        ClientFixture.onEdt(() -> ((JSlider) ClientFixture.find(dialog, JSlider.class, null)).setValue(70));
        Gestures.close(dialog, OK);

        final EngineOptions options = new EngineOptions();
        options.parseConfiguration(manager.getConfigurationById(client.getId(), configuration.getId()));
        // The slider value 70 is expected back unchanged as the weight 70.0 of the seeded cost,
        // with a delta of zero.
        assertEquals(70.0, options.getWeights().getWeight(cost), 0.0);
    }
}
