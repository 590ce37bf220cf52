package com.zalmelin.widgets;

import com.zalmelin.windowmanager.MyFocusManager;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.FocusManager;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

public class Test
{

    /**
     * Montre la fenêtre de test du composant donnée en paramètres
     * Pour tester les widgets graphiques, notamment le FocusManager
     * @param composant Composant à tester
     */
    public static void showTestFrame(JComponent composant)
    {
        // A null component shows nothing.
        if (null != composant)
        {
            ////
            //// Pour tester
            ////
            try
            {
                // A null desktop is accepted, and the focus manager then skips the window actions.
                // Any failure here is only printed, and the frame still opens.
                FocusManager.setCurrentManager(new MyFocusManager(null));
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }

            JFrame frame = new JFrame(composant.getClass().getName());
            Container jContentPane = frame.getContentPane();

            jContentPane.add(composant, BorderLayout.CENTER);

            frame.pack(); // pour prendre la taille voulue
            // Closing this frame ends the whole JVM.
            frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
            frame.setVisible(true);
        }
    }
}
