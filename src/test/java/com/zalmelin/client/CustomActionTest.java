/*
 * Runs one action of each custom menu kind (web, script and Java) against the client opened on a
 * new project. click builds each menu item from an XML element in the ClientMenu format and clicks
 * it. The web action posts to a local HttpServer whose URL the server is given, and the handler
 * passes the body back through a queue. The script result is read from ran, and the confirmed Java
 * action reaches Plugin.start, which records the project id in plugged. The volatile statics carry
 * these results from the event thread to the test thread.
 */
package com.zalmelin.client;

import static com.zalmelin.client.ClientFixture.dialogWith;
import static com.zalmelin.client.ClientFixture.openNewProject;
import static com.zalmelin.client.ClientFixture.press;
import static com.zalmelin.client.ClientFixture.server;
import static com.zalmelin.client.ClientFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zalmelin.beans.AdeApi;
import com.zalmelin.beans.CalendarBean;
import com.zalmelin.beans.ClientBean;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.gui.popup.JavaAction;
import com.zalmelin.gui.popup.MyMenuItem;
import com.zalmelin.gui.popup.ScriptAction;
import com.zalmelin.gui.popup.WebAction;
import com.zalmelin.panels.Gestures;
import com.zalmelin.widgets.Context;

import java.awt.Window;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

/**
 * The custom actions a site configures in its menu (web, script, Java), run from their menu items.
 */
public class CustomActionTest {

    /** what the script action tells */
    public static volatile String ran;

    /** the project id the Java plug-in was given */
    private static volatile int plugged = -1;

    /**
     * A Java plug-in, as a site writes one.
     */
    public static final class Plugin {
        public void start(final AdeApi api, final ClientBean client, final CalendarBean calendar,
                final int connectedId, final long ids, final HashMap additional, final ArrayList answers) {
            // Only the project id is recorded; the other arguments are ignored.
            plugged = api.getProjectId();
        }
    }

    @Test
    public void runsTheWebScriptAndJavaActionsOfTheMenu() throws Exception {
        final Client client = openNewProject("A9 term");
        final int projectId = client.getProject().getId();

        // The queue holds the one posted body that the handler passes from the server thread to
        // the test.
        final BlockingQueue<String> posted = new ArrayBlockingQueue<String>(1);
        // Port 0 on loopback takes any free port. A backlog of 0 leaves the queue length to the
        // system.
        final HttpServer web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        web.createContext("/ade/", exchange -> {
            final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            posted.add(body);
        });
        web.start();
        // The server is pointed at this server's actual port under /ade/, the path the handler was
        // bound to.
        server().setWebServer("http://127.0.0.1:" + web.getAddress().getPort() + "/ade/");
        ConfigManager.getInstance().reset();
        try {
            click("<webmenu name='publish' label='Publish' class='' url='publish' confirmMessage='' "
                    + "fullUpdate='false' openBrowser='false'" + questions("") + "/>");
            // poll returns null after 20 seconds, and a null body makes the next line fail.
            final String body = posted.poll(20, TimeUnit.SECONDS);
            // The body must open with this project's id followed by the identifier parameter.
            assertTrue(body, body.startsWith("projectId=" + projectId + "&identifier="));
        } finally {
            // Stopping the server, clearing the URL and resetting the configuration happen even
            // when the assertion fails, so later tests do not reach a dead address.
            web.stop(0);
            server().setWebServer(null);
            ConfigManager.getInstance().reset();
        }

        click("<scriptmenu name='count' label='Count' script='CustomActionTest.bsh' confirmMessage='' "
                + "fullUpdate='false'" + questions("Which week?") + "/>");
        Gestures.answer("w3");
        waitFor(() -> null != ran);
        assertEquals("A9 term w3", ran);

        // The confirm message makes a Yes dialog appear, so the plug-in runs only after that
        // press.
        click("<javamenu name='export' label='Export' class='" + Plugin.class.getName() + "' "
                + "confirmMessage='Export the project?' fullUpdate='false'" + questions("") + "/>");
        final Window confirm = dialogWith(Context.getContext().get("MsgYes"));
        press(confirm, Context.getContext().get("MsgYes"));
        // Passes once the plug-in has recorded this project's id instead of -1.
        waitFor(() -> projectId == plugged);
    }

    /**
     * Builds the five optionalQuestion attributes. Only the first varies, and it is empty except
     * for the script action.
     */
    private static String questions(final String first) {
        return " optionalQuestion1='" + first + "' optionalQuestion2='' optionalQuestion3='' optionalQuestion4='' "
                + "optionalQuestion5=''";
    }

    /**
     * Makes the menu item of a custom action of the ClientMenu file, as the menu bar does, and clicks it.
     */
    private static void click(final String xml) throws Exception {
        final Element e = new SAXBuilder().build(new StringReader(xml)).getRootElement();
        final Client client = ClientFixture.client();
        // The item is built and clicked later on the event thread, so click returns before the
        // action runs and callers must wait for its effect.
        SwingUtilities.invokeLater(() -> {
            // Exactly one of the three action arguments is non-null, chosen by the element name.
            final MyMenuItem item = new MyMenuItem(null, null, null,
                    "scriptmenu".equals(e.getName()) ? ScriptAction.create(e) : null,
                    "javamenu".equals(e.getName()) ? JavaAction.create(e) : null,
                    "webmenu".equals(e.getName()) ? WebAction.create(e) : null, e.getAttributeValue("label"));
            // The command is interned, the same way ClientFixture.command interns its commands.
            item.setActionCommand(e.getAttributeValue("name").intern());
            // With the client as listener, the click reaches Client.actionPerformed with the
            // action's name.
            item.addActionListener(client);
            item.doClick(0);
        });
    }
}
