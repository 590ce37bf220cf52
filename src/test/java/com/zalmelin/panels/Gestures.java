package com.zalmelin.panels;

import com.zalmelin.client.ClientFixture;
import com.zalmelin.config.ConfigManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

/**
 * The gestures the tests of the costs, time frames, logs, spy and debug jobs make, beyond ClientFixture's.
 */
public final class Gestures {

    /**
     * Only static gestures; never instantiated.
     */
    private Gestures() {
    }

    /**
     * Runs the job with these modules of the licence granted by the stand-in, and takes them back after.
     */
    public static void withModules(final Callable<Void> job, final String... modules) throws Exception {
        // Granted before the reset, so the configuration read again sees these modules.
        for (final String module : modules) {
            ClientFixture.server().grantModule(module);
        }
        ConfigManager.getInstance().reset();
        try {
            job.call();
        } finally {
            // Always revoked and the configuration reset again, even if the job fails, so later
            // tests see the licence as it was.
            for (final String module : modules) {
                ClientFixture.server().revokeModule(module);
            }
            ConfigManager.getInstance().reset();
        }
    }

    /**
     * @return the components of the class in the tree, in their order
     */
    public static <T extends Component> List<T> all(final Component root, final Class<T> type) {
        // Depth first: a component comes before its children, and the children keep the order of
        // getComponents.
        final List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Container) {
            for (final Component child : ((Container) root).getComponents()) {
                found.addAll(all(child, type));
            }
        }
        return found;
    }

    /**
     * @return the first button that shows the icon of this file
     */
    public static AbstractButton buttonWithIcon(final Component root, final String icon) {
        for (final AbstractButton button : all(root, AbstractButton.class)) {
            // String.valueOf turns a missing description into "null" instead of throwing. The
            // leading "/" matches whole file names only, so "save.png" does not match
            // ".../autosave.png".
            if (button.getIcon() instanceof ImageIcon
                    && String.valueOf(((ImageIcon) button.getIcon()).getDescription()).endsWith("/" + icon)) {
                return button;
            }
        }
        throw new AssertionError("no button " + icon);
    }

    /**
     * Answers the input question that is showing, with OK.
     */
    public static void answer(final String text) throws Exception {
        final Window input = ClientFixture.dialogWith(JOptionPane.class, null);
        ClientFixture.onEdt(() -> ((JTextField) ClientFixture.find(input, JTextField.class, null)).setText(text));
        // JOptionPane's OK button shows the look and feel's label, read from UIManager.
        ClientFixture.press(input, UIManager.getString("OptionPane.okButtonText"));
        // Returns only once the dialog is gone, so the next step never sees it.
        ClientFixture.waitFor(() -> !input.isShowing());
    }

    /**
     * @return the text of the message that shows, once closed with its OK
     */
    public static String warning() throws Exception {
        final Window warning = ClientFixture.dialogWith(JOptionPane.class, null);
        // Read before closing, while the dialog still shows.
        final String text = ((JTextComponent) ClientFixture.find(warning, JTextComponent.class, null)).getText();
        close(warning, com.zalmelin.widgets.Context.getContext().get("MsgOk"));
        return text;
    }

    /**
     * Chooses the file in the file chooser that shows, approves it and waits for the command to go on with it.
     */
    public static void chooseFile(final File file) throws Exception {
        final Window dialog = ClientFixture.dialogWith(JFileChooser.class, null);
        // The chooser is driven on the EDT, like a user's approval.
        ClientFixture.onEdt(() -> {
            final JFileChooser chooser = (JFileChooser) ClientFixture.find(dialog, JFileChooser.class, null);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        ClientFixture.waitFor(() -> !dialog.isShowing());
        // An empty job on the EDT returns only after the events queued before it, so the command's
        // work on the chosen file has run.
        ClientFixture.onEdt(() -> { });
    }

    /**
     * Presses and releases the mouse at the centre of the component, as a click on it.
     */
    public static void clickCentre(final Component target) throws Exception {
        ClientFixture.onEdt(() -> {
            // A 40 x 20 component is clicked at (20, 10).
            final int x = target.getWidth() / 2;
            final int y = target.getHeight() / 2;
            // Only press and release are dispatched, no MOUSE_CLICKED, so only listeners on those
            // two events react.
            for (final int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(),
                        InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
            }
        });
    }

    /**
     * Closes the dialog with its button of this text and waits until it is gone.
     */
    public static void close(final Window dialog, final String button) throws Exception {
        ClientFixture.press(dialog, button);
        ClientFixture.waitFor(() -> !dialog.isShowing());
    }
}
