package com.zalmelin.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.Ostermiller.util.Browser;
import com.zalmelin.client.ClientFixture;
import com.zalmelin.clientmanager.UrlManager;
import com.zalmelin.widgets.Context;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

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
        final File opened = File.createTempFile("browser", ".txt");
        final File browser = File.createTempFile("browser", ".sh");
        Files.write(browser.toPath(), ("#!/bin/sh\necho \"$1\" > " + opened + "\n").getBytes());
        browser.setExecutable(true);
        UrlManager.getInstance();
        final String[] exec = Browser.exec;
        Browser.exec = new String[] {browser + " {0}"};
        try {
            job.call();
            ClientFixture.waitFor(() -> 0 != opened.length());
            final String url = new String(Files.readAllBytes(opened.toPath()), StandardCharsets.UTF_8).trim();
            return new File(URI.create(url.replace("file://", "file:")));
        }
        finally {
            Browser.exec = exec;
            opened.delete();
            browser.delete();
        }
    }

    private static Void print() throws Exception {
        ClientFixture.command(ClientFixture.client(), "ACTION_PRINT");
        return null;
    }

    /** J2: ACTION_PRINT in the Links tab shows the link graph of the selected activities as an image */
    @Test
    public void exportsTheLinkGraphToTheBrowser() throws Exception {
        final PanelCoursesLinked linked = PanelCoursesLinkedTest.open("Export J2 graph", "Algebra", "Biology");
        try {
            PanelCoursesLinkedTest.pressAndWait(linked, "ACTION_CREATE_SEQUENCE", 1);
            final BufferedImage image = ImageIO.read(browse(ExportsTest::print));
            final BufferedImage shown = PanelCoursesLinkedTest.graph(linked).getImage();
            assertEquals(shown.getWidth(), image.getWidth());
            assertEquals(shown.getHeight(), image.getHeight());
        }
        finally {
            PanelCoursesLinkedTest.close(linked);
        }
    }

    /** J2: ACTION_PRINT in the resources window shows the selected resources as an HTML table in the browser */
    @Test
    public void exportsTheSelectedResourcesToTheBrowser() throws Exception {
        final PanelResource panel = PanelResourceTest.open("Export J2");
        PanelResourceTest.create(2, null, false, "Curie");
        PanelResourceTest.create(2, null, false, "Bohr <senior>");
        PanelResourceTest.create(3, null, false, "Room 101");
        ClientFixture.onEdt(panel::fullUpdate);
        ClientFixture.command(ClientFixture.client(), "ACTION_PRINT");
        Gestures.close(ClientFixture.dialogWith(JOptionPane.class, null), Context.getContext().get("MsgOk"));

        PanelResourceTest.select(panel, "Curie", "Bohr <senior>");
        final String html = new String(Files.readAllBytes(browse(ExportsTest::print).toPath()),
                StandardCharsets.UTF_8);
        assertTrue(html, html.contains("<TD>Curie</TD>"));
        assertTrue(html, html.contains("<TD>Bohr &lt;senior&gt;</TD>"));
        assertTrue(html, !html.contains("Room 101"));
    }
}
