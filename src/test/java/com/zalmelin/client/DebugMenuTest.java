/*
 * Drives the client's DEBUG menu and checks its effects. It changes the log mode and reads the
 * client's log file, captures System.out while the server runs its schedule and integrity checks,
 * and turns on the debug tooltips. Items are found by action command through nested submenus and
 * clicked on the event thread. The log mode is put back to logInfo and the original tooltips are
 * restored, so later tests see the client unchanged.
 */
package com.zalmelin.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalmelin.log.Category;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.junit.Test;

/**
 * The DEBUG menu of the client's debug mode: the log mode, the server's checks written to its log, the tooltips.
 */
public class DebugMenuTest {

    /**
     * Searches depth first through submenus. JMenu.getItem returns null for separators, which the
     * null check skips.
     */
    private static JMenuItem item(final JMenu menu, final String command) {
        for (int i = 0; i < menu.getItemCount(); i++) {
            final JMenuItem item = menu.getItem(i);
            if (item instanceof JMenu && null != item(((JMenu) item), command)) {
                return item((JMenu) item, command);
            }
            if (null != item && command.equals(item.getActionCommand())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Waits on the event thread until the click has run. A command missing from the DEBUG menu
     * throws NullPointerException.
     */
    private static void click(final Client client, final String command) throws Exception {
        ClientFixture.onEdt(() -> {
            final JMenuBar bar = client.getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                if ("DEBUG".equals(bar.getMenu(i).getName())) {
                    item(bar.getMenu(i), command).doClick();
                }
            }
        });
    }

    private static String logFile() throws Exception {
        // The file ClientFixture passes to the client as -logfile.
        return new String(Files.readAllBytes(new File(System.getProperty("java.io.tmpdir"), "ClientTest.log")
                .toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void setsTheLogModeAndWritesTheServersChecks() throws Exception {
        final Client client = ClientFixture.openNewProject("Debugged");
        final Category log = Category.getInstance(DebugMenuTest.class.getName());
        try {
            // Only while logDebug is active does the debug line get written. logNone then drops
            // even info lines.
            click(client, "logDebug");
            log.debug("first debug line");
            click(client, "logNone");
            log.info("an info line");
        } finally {
            // logInfo is restored even on failure, so the second debug line after it is still
            // dropped.
            click(client, "logInfo");
        }
        log.debug("second debug line");
        assertTrue(logFile().contains("first debug line"));
        assertFalse(logFile().contains("an info line"));
        assertFalse(logFile().contains("second debug line"));

        final PrintStream out = System.out;
        final ByteArrayOutputStream server = new ByteArrayOutputStream();
        // The server runs in the test JVM, so its check output is captured by swapping System.out,
        // which is restored in finally.
        System.setOut(new PrintStream(server, true, "UTF-8"));
        try {
            click(client, "verifySchedule");
            click(client, "dumpCounters");
        } finally {
            System.setOut(out);
        }
        final String lines = server.toString("UTF-8");
        // A freshly opened project is expected to report zero faults in both checks.
        assertTrue(lines, lines.contains("Events of Debugged: 0 fault(s)"));
        assertTrue(lines, lines.contains("Integrity of Debugged: 0 fault(s)"));

        // Every tooltip is saved before debugTooltips changes them and is put back afterwards on
        // the event thread.
        final java.util.Map<javax.swing.JComponent, String> tips = new java.util.HashMap<>();
        for (final javax.swing.JComponent each : com.zalmelin.panels.Gestures.all(client,
                javax.swing.JComponent.class)) {
            tips.put(each, each.getToolTipText());
        }
        click(client, "debugTooltips");
        final AbstractButton open = (AbstractButton) ClientFixture.find(client, AbstractButton.class, "open");
        final String tip = open.getToolTipText();
        ClientFixture.onEdt(() -> tips.forEach((each, text) -> each.setToolTipText(text)));
        // In debug mode, a button's tooltip starts with its class name.
        assertTrue(tip, tip.startsWith(open.getClass().getName()));
    }
}
