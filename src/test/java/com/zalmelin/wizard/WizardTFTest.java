package com.zalmelin.wizard;

import static org.junit.Assert.assertEquals;

import com.zalmelin.client.Client;
import com.zalmelin.client.ClientFixture;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.panels.Gestures;
import com.zalmelin.struct.WizardTFData;
import com.zalmelin.widgets.Context;

import java.awt.Window;

import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * The calendar wizard (menu tfwizard): slots of an hour, named by a format, saved with the project's time frames.
 */
public class WizardTFTest {

    private static String button(final String key) {
        return Context.getContext().get("Button" + key);
    }

    @Test
    public void setsHourSlotsNamedByAFormat() throws Exception {
        final Client client = ClientFixture.openNewProject("Calendar of hours");
        ClientFixture.command(client, "tfwizard");
        final Window wizard = ClientFixture.dialogWith(button("Next"));
        for (int i = 0; i < 6; i++) {
            ClientFixture.onEdt(() -> Gestures.buttonWithIcon(wizard, "up.gif").doClick());
        }
        ClientFixture.press(wizard, button("Next"));
        ClientFixture.waitFor(() -> null != ClientFixture.find(wizard, PanelHours.class, null));
        ClientFixture.press(wizard, button("Next"));
        ClientFixture.waitFor(() -> null != ClientFixture.find(wizard, PanelHoursFormat.class, null));
        ClientFixture.onEdt(() -> {
            Gestures.all(wizard, JRadioButton.class).get(0).setSelected(true);
            ((JTextField) ClientFixture.find(ClientFixture.find(wizard, PanelHoursFormat.class, null),
                    JTextField.class, null)).setText("%Hh");
        });
        for (int step = 4; step <= 9; step++) {
            ClientFixture.press(wizard, button("Next"));
            ClientFixture.onEdt(() -> { });
        }
        Gestures.close(wizard, button("Terminate"));

        ClientFixture.waitFor(() -> 60 == RMICache.getInstance().getSettings().getValues(client.getId())
                .getGranularity());
        final WizardTFData values = RMICache.getInstance().getSettings().getValues(client.getId());
        assertEquals(24, values.getSlotNames().length);
        assertEquals("08h", values.getSlotNames()[8]);
        assertEquals(8, values.getFirstSlot());
        assertEquals(17, values.getLastSlot());
        ClientFixture.waitFor(() -> 60 == RMICache.getInstance().getGranularity());
        assertEquals(23, RMICache.getInstance().getProxy().getStandardTFSelectionGrid(new int[] {1})
                .getFrameValues().getDaySize());
    }

    /** The first hour moved past the last one takes the last one along: the range saved is one hour, not inverted */
    @Test
    public void movesTheLastHourWithTheFirst() throws Exception {
        final Client client = ClientFixture.openNewProject("Calendar first hour");
        ClientFixture.command(client, "tfwizard");
        final Window wizard = ClientFixture.dialogWith(button("Next"));
        for (int i = 0; i < 6; i++) {
            ClientFixture.onEdt(() -> Gestures.buttonWithIcon(wizard, "up.gif").doClick());
        }
        for (int step = 2; step <= 4; step++) {
            ClientFixture.press(wizard, button("Next"));
            ClientFixture.onEdt(() -> { });
        }
        ClientFixture.waitFor(() -> null != ClientFixture.find(wizard, PanelHoursRange.class, null));
        for (int i = 0; i < 10; i++) {
            ClientFixture.onEdt(() -> Gestures.buttonWithIcon(wizard, "up.gif").doClick());
        }
        for (int step = 5; step <= 9; step++) {
            ClientFixture.press(wizard, button("Next"));
            ClientFixture.onEdt(() -> { });
        }
        Gestures.close(wizard, button("Terminate"));

        ClientFixture.waitFor(() -> 60 == RMICache.getInstance().getSettings().getValues(client.getId())
                .getGranularity());
        final WizardTFData values = RMICache.getInstance().getSettings().getValues(client.getId());
        assertEquals(18, values.getFirstSlot());
        assertEquals(18, values.getLastSlot());
    }
}
