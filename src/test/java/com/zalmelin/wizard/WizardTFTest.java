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

    /**
     * Label of a button taken from the Context by key, e.g. "ButtonNext" for "Next".
     */
    private static String button(final String key) {
        return Context.getContext().get("Button" + key);
    }

    /**
     * Opens the calendar wizard of the project, its slots set to an hour (the granularity's up button, six times).
     */
    private static Window hoursWizard(final Client client) throws Exception {
        ClientFixture.command(client, "tfwizard");
        // The wizard window is found by its Next button.
        final Window wizard = ClientFixture.dialogWith(button("Next"));
        up(wizard, 6);
        return wizard;
    }

    /**
     * Clicks the first up button of the wizard's step, the times given.
     */
    private static void up(final Window wizard, final int times) throws Exception {
        for (int i = 0; i < times; i++) {
            // Each click runs on the Swing event thread, where Swing components must be touched.
            ClientFixture.onEdt(() -> Gestures.buttonWithIcon(wizard, "up.gif").doClick());
        }
    }

    /**
     * Presses Next the times given.
     */
    private static void next(final Window wizard, final int times) throws Exception {
        for (int i = 0; i < times; i++) {
            ClientFixture.press(wizard, button("Next"));
            // An empty task on the event thread lets the work queued by the press run before the
            // next press.
            ClientFixture.onEdt(() -> { });
        }
    }

    /**
     * Terminates the wizard at its last step and waits for the calendar it saves.
     */
    private static WizardTFData terminate(final Client client, final Window wizard) throws Exception {
        Gestures.close(wizard, button("Terminate"));
        // The save has finished once the settings show granularity 60, the value set by the six up
        // clicks.
        ClientFixture.waitFor(() -> 60 == RMICache.getInstance().getSettings().getValues(client.getId())
                .getGranularity());
        return RMICache.getInstance().getSettings().getValues(client.getId());
    }

    @Test
    public void setsHourSlotsNamedByAFormat() throws Exception {
        final Client client = ClientFixture.openNewProject("Calendar of hours");
        final Window wizard = hoursWizard(client);
        ClientFixture.press(wizard, button("Next"));
        // A step's panel appears only after Next, so wait for it before using it.
        ClientFixture.waitFor(() -> null != ClientFixture.find(wizard, PanelHours.class, null));
        ClientFixture.press(wizard, button("Next"));
        ClientFixture.waitFor(() -> null != ClientFixture.find(wizard, PanelHoursFormat.class, null));
        ClientFixture.onEdt(() -> {
            // The first radio choice with the format "%Hh" names slot 8 "08h".
            Gestures.all(wizard, JRadioButton.class).get(0).setSelected(true);
            ((JTextField) ClientFixture.find(ClientFixture.find(wizard, PanelHoursFormat.class, null),
                    JTextField.class, null)).setText("%Hh");
        });
        next(wizard, 6);
        final WizardTFData values = terminate(client, wizard);
        assertEquals(24, values.getSlotNames().length);
        assertEquals("08h", values.getSlotNames()[8]);
        assertEquals(8, values.getFirstSlot());
        assertEquals(17, values.getLastSlot());
        // The cache has its own granularity, so wait for it too before asking the proxy.
        ClientFixture.waitFor(() -> 60 == RMICache.getInstance().getGranularity());
        assertEquals(23, RMICache.getInstance().getProxy().getStandardTFSelectionGrid(new int[] {1})
                .getFrameValues().getDaySize());
    }

    /** The first hour moved past the last one takes the last one along: the range saved is one hour, not inverted */
    @Test
    public void movesTheLastHourWithTheFirst() throws Exception {
        final Client client = ClientFixture.openNewProject("Calendar first hour");
        final Window wizard = hoursWizard(client);
        // Three steps after the first reach the hours range step.
        next(wizard, 3);
        ClientFixture.waitFor(() -> null != ClientFixture.find(wizard, PanelHoursRange.class, null));
        // Ten up clicks move the first hour from 8 to 18, past the last hour 17, and the last hour
        // follows to 18.
        up(wizard, 10);
        next(wizard, 5);
        final WizardTFData values = terminate(client, wizard);
        assertEquals(18, values.getFirstSlot());
        assertEquals(18, values.getLastSlot());
    }
}
