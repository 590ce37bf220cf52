package com.zalmelin.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalmelin.client.Client;
import com.zalmelin.client.ClientFixture;
import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.FiltersManager;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.engine.EngineOptions;
import com.zalmelin.modules.Modules;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.struct.configurations.Configuration;
import com.zalmelin.widgets.Context;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.JRadioButton;

import org.junit.Test;

/**
 * The engine window: its configurations, runs of the engine, the partial list.
 */
public class EngineTest {

    /**
     * @return the engine window, opened from the menu
     */
    static PanelEngine open(final Client client) throws Exception {
        ClientFixture.command(client, "engine");
        ClientFixture.waitFor(() -> client.getDesktop().isVisible("PANEL_ENGINE"));
        ClientFixture.onEdt(() -> { });
        return (PanelEngine) client.getDesktop().getWindow("PANEL_ENGINE").getContent();
    }

    /** H2: an engine configuration made, edited in its wizard and chosen from the engine window */
    @Test
    public void choosesAndEditsAnEngineConfiguration() throws Exception {
        final Client client = ClientFixture.openNewProject("H2 engine configuration");
        Gestures.withModules(() -> {
            final PanelEngine panel = open(client);
            try {
                ClientFixture.press(panel, "ACTION_SHOW_ENGINE_CONFIG");
                final Window dialog = ClientFixture.dialogWith("CreateConfiguration");
                ClientFixture.press(dialog, "CreateConfiguration");
                Gestures.answer("From zero");
                final Window wizard = ClientFixture.dialogWith(WizardEngine.class, null);
                ClientFixture.onEdt(() -> {
                    for (final JRadioButton radio : Gestures.all(wizard, JRadioButton.class)) {
                        if (radio.getText().equals(Context.getContext().get("radio.StartFromZero"))) {
                            radio.setSelected(true);
                        }
                    }
                });
                Gestures.close(wizard, Context.getContext().get("MsgOk"));
                ClientFixture.waitFor(() -> new EngineOptions(ConfigurationsTest.saved(0).get("From zero"))
                        .isClearSchedule());

                ConfigurationsTest.choose(dialog, "From zero");
                Gestures.close(dialog, Context.getContext().get("MsgOk"));
                final Configuration chosen = ConfigurationsTest.saved(0).get("From zero");
                assertTrue(panel.getOptions().isClearSchedule());
                assertEquals(String.valueOf(chosen.getId()), ClientProperties.getInstance().get(
                        ClientProperty.ENGINE_CONFIGURATION));
            }
            finally {
                WorkflowTest.close(panel);
            }
            return null;
        }, Modules.ENGINE, Modules.CONFIGURATIONS_MANAGER);
    }

    /**
     * Makes an engine configuration through the server and chooses it, as the configurations dialog does.
     */
    static Configuration choose(final String name) throws Exception {
        final Configuration configuration = RMICache.getInstance().getProject().getConfigurationsManager().create(
                TransactionManager.getInstance().getId(), name, 0, "");
        FiltersManager.getInstance().select(new Configuration[] {configuration}, true);
        return configuration;
    }

    /**
     * @return the partial list of the saved engine configuration of this name
     */
    static List<Integer> partial(final String name) throws Exception {
        final EngineOptions options = new EngineOptions(ConfigurationsTest.saved(0).get(name));
        final List<Integer> oids = new ArrayList<Integer>();
        for (final int oid : options.isPartial() ? options.getPartialOids() : new int[0]) {
            oids.add(Integer.valueOf(oid));
        }
        return oids;
    }

    /** H3: resources put in the partial list from their popup (replace, add), then one taken off in its tab */
    @Test
    public void editsThePartialList() throws Exception {
        final PanelResource resources = PanelResourceTest.open("H3 partial list");
        Gestures.withModules(() -> {
            final int smith = PanelResourceTest.create(2, null, false, "Smith").getOid();
            final int room = PanelResourceTest.create(3, null, false, "Room 1").getOid();
            choose("Partial");
            PanelResourceTest.select(resources, "Smith");
            PanelResourceTest.popup(resources, "ACTION_REPLACE_PARTIAL_CALCULATION");
            ClientFixture.waitFor(() -> Arrays.asList(smith).equals(partial("Partial")));
            PanelResourceTest.select(resources, "Room 1");
            PanelResourceTest.popup(resources, "ACTION_ADD_TO_PARTIAL_CALCULATION");
            ClientFixture.waitFor(() -> Arrays.asList(smith, room).equals(partial("Partial")));

            final Client client = ClientFixture.client();
            ClientFixture.command(client, "partial");
            ClientFixture.waitFor(() -> client.getDesktop().isVisible("PANEL_ENGINE"));
            final PanelEngine panel = (PanelEngine) client.getDesktop().getWindow("PANEL_ENGINE").getContent();
            try {
                final JList list = (JList) ClientFixture.find(panel.getPanelPartial(), JList.class, null);
                ClientFixture.waitFor(() -> 2 == list.getModel().getSize());
                assertEquals("Room 1 (" + Context.getContext().get("type.AClassroom") + ")", list.getModel()
                        .getElementAt(0).toString());
                ClientFixture.onEdt(() -> list.setSelectedIndex(1));
                ClientFixture.press(panel.getPanelPartial(), "ACTION_REMOVE_COURSE");
                Gestures.close(ClientFixture.dialogWith(Context.getContext().get("MsgYes")), Context.getContext()
                        .get("MsgYes"));
                ClientFixture.waitFor(() -> Arrays.asList(room).equals(partial("Partial")));
            }
            finally {
                WorkflowTest.close(panel);
                WorkflowTest.close(resources);
            }
            return null;
        }, Modules.ENGINE, Modules.PARTIAL);
    }
}
