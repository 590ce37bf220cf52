package com.zalmelin.client;

import com.zalmelin.standin.StandInServer;
import com.zalmelin.widgets.Context;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The client as a user starts it (Client.main), against the server stand-in started in the test JVM, in the
 * client's own debug mode (the stand-in holds no licence); and the few gestures the tests make on its windows.
 */
public final class ClientFixture {

    private static StandInServer server;

    private static Client client;

    private ClientFixture() {
    }

    public static synchronized StandInServer server() throws Exception {
        if (null == server) {
            final int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            server = new StandInServer();
            server.start(port);
            System.setProperty("com.zalmelin.debug", "true");
            // DebugMenuTest reads this log under the same name, so keep the two names in step.
            Client.main(new String[] {"-host", "127.0.0.1", "-port", String.valueOf(port), "-logfile",
                    new File(System.getProperty("java.io.tmpdir"), "ClientTest.log").getPath()});
            // Client.main hands back no window, so the main window is picked out of the open
            // frames.
            for (final Frame frame : Frame.getFrames()) {
                if (frame instanceof Client) {
                    client = (Client) frame;
                }
            }
        }
        return server;
    }

    /**
     * @return the client's main window, started once for all tests
     */
    public static Client client() throws Exception {
        server();
        return client;
    }

    /**
     * Logs in (if needed) and opens a new project of that name through the project chooser, as the user does.
     */
    public static Client openNewProject(final String name) throws Exception {
        // A dialog left open by a failed test would otherwise be found instead of the chooser.
        closeDialogs();
        command(client(), "open");
        final Window chooser = dialogWith("ACTION_CREATE_PROJECT");
        press(chooser, "ACTION_CREATE_PROJECT");
        // The name prompt is matched by its JOptionPane alone; its OK is matched by the
        // look-and-feel's text.
        final Window input = dialogWith(JOptionPane.class, null);
        onEdt(() -> ((JTextField) find(input, JTextField.class, null)).setText(name));
        press(input, UIManager.getString("OptionPane.okButtonText"));
        // The chooser's OK is pressed only once the name prompt has closed.
        waitFor(() -> !input.isShowing());
        press(chooser, Context.getContext().get("MsgOk"));
        waitFor(() -> null != client.getProject() && name.equals(client.getProject().getName()));
        onEdt(() -> { }); // the rest of the command
        return client;
    }

    /**
     * Closes the dialogs a test that failed left open, so that the next test finds the client as a user leaves it.
     */
    private static void closeDialogs() throws Exception {
        onEdt(() -> {
            for (final Window window : Window.getWindows()) {
                if (window instanceof Dialog && window.isShowing()) {
                    window.dispose();
                }
            }
        });
    }

    /**
     * Sends a command of the menu or the toolbar to the client, as a click does (later, on the event thread).
     */
    public static void command(final Client target, final String command) {
        // The command is interned, so it is the same instance as a string literal of that text.
        SwingUtilities.invokeLater(() -> target.actionPerformed(new ActionEvent(target,
                ActionEvent.ACTION_PERFORMED, command.intern())));
    }

    /**
     * @return the showing dialog that holds a button of this action command or text
     */
    public static Window dialogWith(final String button) throws Exception {
        return dialogWith(AbstractButton.class, button);
    }

    /**
     * @return the showing dialog that holds a component of the class (and, for a button, of the command or text)
     */
    public static Window dialogWith(final Class type, final String button) throws Exception {
        // A one-element array lets the lambda hand back the window, since a captured local must be
        // effectively final.
        final Window[] found = new Window[1];
        waitFor(() -> {
            for (final Window window : Window.getWindows()) {
                if (window instanceof Dialog && window.isShowing() && null != find(window, type, button)) {
                    found[0] = window;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Clicks the button of this action command or text.
     */
    public static void press(final Container container, final String button) throws Exception {
        // The button is looked up on the calling thread. The click is queued on the event thread,
        // so press returns before the click happens.
        final AbstractButton target = (AbstractButton) find(container, AbstractButton.class, button);
        SwingUtilities.invokeLater(target::doClick);
    }

    /**
     * @return the first component of the class (and, for a button, of the action command or text) in the tree
     */
    public static Component find(final Component root, final Class type, final String button) {
        // A non-null button is cast to AbstractButton once the type matches. With a non-null
        // button, type must therefore be a button class.
        if (type.isInstance(root) && (null == button || button.equals(((AbstractButton) root).getActionCommand())
                || button.equals(((AbstractButton) root).getText()))) {
            return root;
        }
        if (root instanceof Container) {
            // The search is depth-first in child order, and the first match wins.
            for (final Component child : ((Container) root).getComponents()) {
                final Component found = find(child, type, button);
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void onEdt(final Runnable runnable) throws Exception {
        SwingUtilities.invokeAndWait(runnable);
    }

    /**
     * Waits until the condition holds; a condition that throws (on a window not ready yet) is asked again.
     */
    public static void waitFor(final Callable<Boolean> condition) throws Exception {
        // Each wait is limited to 20 s.
        final long end = System.currentTimeMillis() + 20000;
        while (true) {
            Exception failure = null;
            try {
                if (condition.call()) {
                    return;
                }
            }
            catch (Exception e) {
                failure = e;
            }
            // The deadline is checked after the call, so the condition is asked at least once. On
            // timeout, the last failure from the condition is rethrown ahead of a plain timeout.
            if (System.currentTimeMillis() > end) {
                if (null != failure) {
                    throw failure;
                }
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    /**
     * Sends a command until it is done: the client drops a command that comes while it ends the one before
     * (e.g. right after openNewProject).
     */
    public static void command(final Client target, final String command, final Callable<Boolean> done)
            throws Exception {
        // Each attempt sends the command once and checks it for up to 20 × 50 ms = 1 s, flushing
        // the event queue before each check. The outer waitFor resends it for up to 20 s.
        waitFor(() -> {
            command(target, command);
            for (int i = 0; i < 20; i++) {
                onEdt(() -> { });
                if (done.call()) {
                    return true;
                }
                Thread.sleep(50);
            }
            return false;
        });
    }

    /**
     * @return whether a window holding a component of the class shows
     */
    public static boolean showing(final Class type) {
        // Any showing window counts, not only dialogs.
        for (final Window window : Window.getWindows()) {
            if (window.isShowing() && null != find(window, type, null)) {
                return true;
            }
        }
        return false;
    }
}
