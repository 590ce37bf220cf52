package com.zalmelin.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalmelin.client.Client;
import com.zalmelin.client.ClientFixture;
import com.zalmelin.client.ClientProperties;
import com.zalmelin.engine.EngineOptions;
import com.zalmelin.modules.Modules;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.struct.configurations.Configuration;
import com.zalmelin.widgets.Context;

import java.awt.Window;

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
}
