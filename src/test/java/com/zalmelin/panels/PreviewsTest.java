/*
 * Runs the developer preview entry points and checks what they produce. One test calls the static
 * main of two panel classes by reflection on the event thread. It finds the frame each one shows
 * by its title, checks that the panel is inside it, disposes it, and then puts back the focus
 * manager that was current before. The other test captures what TestPages.main prints to standard
 * output and checks the page count and the line layout.
 */
package com.zalmelin.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalmelin.client.ClientFixture;
import com.zalmelin.print.TestPages;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.FocusManager;

import org.junit.Test;

/**
 * The developer previews: a panel's own main shows it alone in a frame; TestPages prints its pagination.
 */
public class PreviewsTest {

    /**
     * Polls until a showing frame carries the title. The one-slot array lets the lambda hand the
     * frame back, and when several frames match, the last one scanned is kept.
     */
    private static Frame shown(final String title) throws Exception {
        final Frame[] found = new Frame[1];
        ClientFixture.waitFor(() -> {
            for (final Frame frame : Frame.getFrames()) {
                if (frame.isShowing() && title.equals(frame.getTitle())) {
                    found[0] = frame;
                }
            }
            return null != found[0];
        });
        return found[0];
    }

    @Test
    public void panelMainsShowTheirPanel() throws Exception {
        ClientFixture.server();
        final FocusManager focus = (FocusManager) FocusManager.getCurrentManager();
        try {
            for (final Class<?> panel : new Class<?>[] {PanelLogs.class, PanelLunch.class}) {
                ClientFixture.onEdt(() -> {
                    try {
                        // The cast to Object passes the empty array as the single String[]
                        // argument instead of letting it be spread as the varargs array itself.
                        panel.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
                    } catch (final ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                });
                final Frame frame = shown(panel.getName());
                assertTrue(null != ClientFixture.find(frame, panel, null));
                ClientFixture.onEdt(frame::dispose);
            }
        } finally {
            FocusManager.setCurrentManager(focus);
        }
    }

    @Test
    public void testPagesPrintsOnePageForEachWeekAndParticipant() throws Exception {
        final PrintStream out = System.out;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush with UTF-8, decoded the same way below; the finally restores the console even
        // when main throws.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            TestPages.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // \R splits on any line break, so the count does not depend on the platform's separator.
        final String[] lines = printed.toString("UTF-8").split("\\R");
        assertEquals("Nb Pages : 15", lines[0]);
        assertEquals("4 - [1 ] [101 ]", lines[5]);
        // The header line plus one line per page: 1 + 15 = 16.
        assertEquals(16, lines.length);
    }
}
