package com.zalmelin.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.Ostermiller.util.Browser;
import com.zalmelin.client.ClientFixture;
import com.zalmelin.clientmanager.UrlManager;
import com.zalmelin.print.PanelPrint;
import com.zalmelin.struct.Entity;
import com.zalmelin.widgets.Context;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import org.junit.Assume;
import org.junit.Test;

/**
 * The exports of a window to the browser and its printing (ACTION_PRINT).
 */
public class ExportsTest {

    /**
     * Runs the job with a browser that writes down the URL it is asked to show.
     *
     * @return the file the browser was asked to show
     */
    static File browse(final Callable<Void> job) throws Exception {
        return new File(URI.create(url(job).replace("file://", "file:")));
    }

    /**
     * Runs the job with a browser that writes down the URL it is asked to show.
     *
     * @return the URL the browser was asked to show
     */
    static String url(final Callable<Void> job) throws Exception {
        // The script writes its first argument, the URL, into this file, so the test can read what
        // the browser was asked to show.
        final File opened = File.createTempFile("browser", ".txt");
        final File browser = File.createTempFile("browser", ".sh");
        Files.write(browser.toPath(), ("#!/bin/sh\necho \"$1\" > " + opened + "\n").getBytes());
        browser.setExecutable(true);
        // Called before Browser.exec is saved and replaced, so whatever its first creation does to
        // Browser is done before the recording command is put in place.
        UrlManager.getInstance();
        final String[] exec = Browser.exec;
        // The URL goes where {0} stands, so it reaches the script as $1.
        Browser.exec = new String[] {browser + " {0}"};
        try {
            job.call();
            // The file stays empty until the script has run, so a non-zero length means the URL is
            // written.
            ClientFixture.waitFor(() -> 0 != opened.length());
            ClientFixture.onEdt(() -> { }); // the command is done with the browser
            return new String(Files.readAllBytes(opened.toPath()), StandardCharsets.UTF_8).trim();
        }
        finally {
            Browser.exec = exec;
            opened.delete();
            browser.delete();
        }
    }

    /**
     * Fits Callable<Void>, so browse and url can run it as the job.
     */
    private static Void print() throws Exception {
        ClientFixture.command(ClientFixture.client(), "ACTION_PRINT");
        return null;
    }

    /**
     * Presses the button of this text in the dialog that shows it (the Java print dialogs have their own labels).
     */
    private static void pressIn(final String button) throws Exception {
        ClientFixture.press(ClientFixture.dialogWith(button), button);
    }

    /**
     * ACTION_PRINT in the timetable window (refused without a resource) prints the timetables of the selected
     * resources through the print options, page and printer dialogs, to the printer of the machine (CUPS's PDF
     * printer, whose folder .ci/run names in ADE_PRINTER_OUTPUT; the test is skipped without one)
     */
    @Test
    public void printsTheTimetableOfTheSelectedResources() throws Exception {
        final String output = System.getenv("ADE_PRINTER_OUTPUT");
        // Without the folder there is nowhere to look for the PDF, so the test is skipped rather
        // than failed.
        Assume.assumeTrue("no printer set up (see README)", null != output);
        final PanelEt panel = PanelEtTest.open("Print J1");
        try {
            ClientFixture.command(ClientFixture.client(), "ACTION_PRINT");
            // Nothing is selected yet, so this first print is refused with a message that has to
            // be closed.
            Gestures.close(ClientFixture.dialogWith(JOptionPane.class, null), Context.getContext().get("MsgOk"));

            final Entity curie = PanelResourceTest.create(2, null, false, "Curie");
            final Entity bohr = PanelResourceTest.create(2, null, false, "Bohr");
            PanelEtTest.place(PanelEtTest.activity("Maths", curie), PanelEtTest.slot(0, 20));
            PanelEtTest.place(PanelEtTest.activity("Physics", bohr, curie), PanelEtTest.slot(1, 22));
            PanelEtTest.show(panel, curie, bohr);
            // Taken before printing; only PDFs modified after this, less a second of slack for
            // coarse file times, count as this print.
            final long start = System.currentTimeMillis();
            ClientFixture.command(ClientFixture.client(), "ACTION_PRINT");
            final Window options = ClientFixture.dialogWith(PanelPrint.class, null);
            Gestures.close(options, Context.getContext().get("MsgOk"));
            pressIn("OK");
            pressIn("Print");
            final File[] printed = new File[1];
            ClientFixture.waitFor(() -> {
                for (final File each : new File(output).listFiles()) {
                    // The file must also be non-empty, since the printer can create it before
                    // writing it; if several match, the last one listed wins.
                    if (each.lastModified() >= start - 1000 && each.getName().endsWith(".pdf") && each.length() > 0) {
                        printed[0] = each;
                    }
                }
                return null != printed[0];
            });
            // ISO-8859-1 maps every byte to one character, so the binary PDF reads without
            // decoding errors before its "%PDF" header is checked.
            assertTrue(new String(Files.readAllBytes(printed[0].toPath()), StandardCharsets.ISO_8859_1)
                    .startsWith("%PDF"));
        }
        finally {
            PanelEtTest.close(panel);
        }
    }

    /** ACTION_PRINT in the Links tab shows the link graph of the selected activities as an image */
    @Test
    public void exportsTheLinkGraphToTheBrowser() throws Exception {
        final PanelCoursesLinked linked = PanelCoursesLinkedTest.open("Export J2 graph", "Algebra", "Biology");
        try {
            PanelCoursesLinkedTest.pressAndWait(linked, "ACTION_CREATE_SEQUENCE", 1);
            // The exported image has the size of the graph on screen.
            final BufferedImage image = ImageIO.read(browse(ExportsTest::print));
            final BufferedImage shown = PanelCoursesLinkedTest.graph(linked).getImage();
            assertEquals(shown.getWidth(), image.getWidth());
            assertEquals(shown.getHeight(), image.getHeight());
        }
        finally {
            PanelCoursesLinkedTest.close(linked);
        }
    }

    /** ACTION_PRINT in the resources window shows the selected resources as an HTML table in the browser */
    @Test
    public void exportsTheSelectedResourcesToTheBrowser() throws Exception {
        final PanelResource panel = PanelResourceTest.open("Export J2");
        PanelResourceTest.create(2, null, false, "Curie");
        // The angle brackets have to come out escaped in the HTML table.
        PanelResourceTest.create(2, null, false, "Bohr <senior>");
        PanelResourceTest.create(3, null, false, "Room 101");
        // Refreshes the window so the three new resources are listed.
        ClientFixture.onEdt(panel::fullUpdate);
        ClientFixture.command(ClientFixture.client(), "ACTION_PRINT");
        // With no resource selected, the print is refused first.
        Gestures.close(ClientFixture.dialogWith(JOptionPane.class, null), Context.getContext().get("MsgOk"));

        PanelResourceTest.select(panel, "Curie", "Bohr <senior>");
        final String html = new String(Files.readAllBytes(browse(ExportsTest::print).toPath()),
                StandardCharsets.UTF_8);
        assertTrue(html, html.contains("<TD>Curie</TD>"));
        assertTrue(html, html.contains("<TD>Bohr &lt;senior&gt;</TD>"));
        // Room 101 is not selected, so it must not be exported.
        assertTrue(html, !html.contains("Room 101"));
    }
}
