package com.zalmelin.spygui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalmelin.client.Client;
import com.zalmelin.client.ClientFixture;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.panels.Gestures;
import com.zalmelin.security.EncryptedPassword;
import com.zalmelin.server.Identifier;
import com.zalmelin.server.Server;
import com.zalmelin.standin.StandInServer;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import org.junit.Test;

/**
 * The spy: from the client's menu (the connections open, log mode, the server's log, saved and cleared), and on its
 * own against a server of its own (a message to every client, a kick of another connection of its user, the
 * shutdown).
 */
public class SpyTest {

    /**
     * The text is read on the event thread and handed back through a one-element array, since the
     * lambda cannot assign a local variable.
     */
    private static String text(final Spy spy) throws Exception {
        final String[] text = new String[1];
        ClientFixture.onEdt(() -> text[0] = ((JTextArea) ClientFixture.find(spy, JTextArea.class, null)).getText());
        return text[0];
    }

    /**
     * The button is found by its text and clicked on the event thread; doClick runs its listeners
     * before returning.
     */
    private static void click(final Spy spy, final String button) throws Exception {
        ClientFixture.onEdt(() -> ((javax.swing.AbstractButton) ClientFixture.find(spy,
                javax.swing.AbstractButton.class, button)).doClick());
    }

    @Test
    public void fromTheMenuSetsTheLogModeAndSavesTheLog() throws Exception {
        final Client client = ClientFixture.openNewProject("Spied on");
        ClientFixture.command(client, "spy");
        final Spy[] spy = new Spy[1];
        // The command opens the spy on its own schedule, so the test polls every frame until a
        // showing one holds a Spy.
        ClientFixture.waitFor(() -> {
            for (final Frame frame : Frame.getFrames()) {
                if (frame.isShowing() && null != ClientFixture.find(frame, Spy.class, null)) {
                    spy[0] = (Spy) ClientFixture.find(frame, Spy.class, null);
                }
            }
            return null != spy[0];
        });
        // The window is taken before the try so that finally can close it with WINDOW_CLOSING,
        // which runs the frame's close handling as a user close would.
        final Window frame = javax.swing.SwingUtilities.getWindowAncestor(spy[0]);
        try {
            final JList users = (JList) ClientFixture.find(spy[0], JList.class, null);
            // Waits until the connection list is filled and its first entry is the root
            // connection, whose text starts with "root (".
            ClientFixture.waitFor(() -> users.getModel().getSize() > 0 && String.valueOf(users.getModel()
                    .getElementAt(0)).startsWith("root ("));

            click(spy[0], "Debug");
            ClientFixture.waitFor(() -> text(spy[0]).contains("Log mode DEBUG (root)"));

            // Creating and then deleting a temp file gives a unique path that does not exist yet,
            // so the file's existence below shows that the save happened.
            final File file = File.createTempFile("spy", ".log");
            file.delete();
            file.deleteOnExit();
            ClientFixture.press(spy[0], "Save Log...");
            Gestures.chooseFile(file);
            ClientFixture.waitFor(() -> file.exists() && new String(Files.readAllBytes(file.toPath())).contains(
                    "Log mode DEBUG"));
            // Clear Log empties the text area at once, so it is checked without waiting.
            click(spy[0], "Clear Log");
            assertTrue(text(spy[0]).isEmpty());
            // Leaves the log mode at Info rather than DEBUG after the test.
            click(spy[0], "Info");
        } finally {
            ClientFixture.onEdt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        }
    }

    @Test
    public void onItsOwnTellsKicksAndShutsTheServerDown() throws Exception {
        ClientFixture.server();
        final int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        final StandInServer standIn = new StandInServer();
        standIn.start(port);
        final Server server = (Server) LocateRegistry.getRegistry("127.0.0.1", port).lookup(ConfigManager.SERVER_NAME);
        // The same ciphered password serves both for the spy's own id and for the second logon
        // below.
        final byte[] password = EncryptedPassword.cipher(server.getPublicKey(), new char[0]);
        final Spy spy = new Spy(server.createId("root", password));
        spy.setServer(server);
        final JFrame frame = new JFrame("Ade Spy");
        ClientFixture.onEdt(() -> {
            frame.getContentPane().add(spy);
            frame.pack();
            frame.setVisible(true);
            spy.getControl();
        });
        try {
            final Identifier other = standIn.logOn(null, "root", password, null, InetAddress.getLoopbackAddress())
                    .getId();
            final JList users = (JList) ClientFixture.find(spy, JList.class, null);
            // The list is ready once it shows exactly one entry.
            ClientFixture.waitFor(() -> 1 == users.getModel().getSize());

            ClientFixture.press(spy, "Send message...");
            // Gestures.answer fills in the input dialog opened by the button.
            Gestures.answer("Lunch break at noon");
            ClientFixture.waitFor(() -> text(spy).contains("tells every client: Lunch break at noon"));

            ClientFixture.onEdt(() -> users.setSelectedIndex(0));
            click(spy, "Kick user");
            // The kick is checked right after the click: pinging the kicked id returns false and
            // the list is empty.
            assertFalse(server.ping(other));
            assertTrue(0 == users.getModel().getSize());

            ClientFixture.press(spy, "Shutdown Server...");
            final Window confirm = ClientFixture.dialogWith(JOptionPane.class, null);
            // The Yes button is found by the look and feel's own text for it.
            ClientFixture.press(confirm, UIManager.getString("OptionPane.yesButtonText"));
            ClientFixture.waitFor(() -> text(spy).contains("Server stopped and disconnected."));
            // After shutdown, a lookup on the same port must throw RemoteException; reaching the
            // AssertionError means the server is still bound.
            try {
                LocateRegistry.getRegistry("127.0.0.1", port).lookup(ConfigManager.SERVER_NAME);
                throw new AssertionError("the server is still bound");
            } catch (final java.rmi.RemoteException expected) {
                // the registry is gone with the server
            }
        } finally {
            // The frame was built by the test, so it is disposed on the event thread even when a
            // step above fails.
            ClientFixture.onEdt(frame::dispose);
        }
    }
}
