package com.zalmelin.widgets;

import com.zalmelin.windowmanager.MyFocusManager;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.FocusManager;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Classe pour tester l'affichage de composants JComponent
 */
public final class TestGUI
{
    /** Constructor */
    private TestGUI() {}

    /**
     * Montre la fenêtre de test du composant donnée en paramètres. Pour tester les widgets graphiques,
     * notamment le FocusManager
     * @param pComponent Composant à tester
     */
    public static void showTestFrame(JComponent pComponent)
    {
        // A null component shows nothing and installs no focus manager.
        if (null != pComponent)
        {
            ////
            //// Pour tester
            ////
            try
            {
                // A null desktop is accepted, and the F5, F6, F7 and Ctrl+N window actions are
                // then skipped. A failure is only printed, and the frame still opens.
                FocusManager.setCurrentManager(new MyFocusManager(null));
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }

            JFrame frame = new JFrame(pComponent.getClass().getName());
            Container jContentPane = frame.getContentPane();

            jContentPane.add(pComponent, BorderLayout.CENTER);

            frame.pack(); // pour prendre la taille voulue
            // Closing this frame ends the whole JVM.
            frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
            frame.setVisible(true);
        }
    }
}
