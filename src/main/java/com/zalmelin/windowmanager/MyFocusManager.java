package com.zalmelin.windowmanager;

import com.zalmelin.list.MyDefaultEditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.DefaultFocusManager;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Focus manager du bureau, permet de gérer les navigations clavier
 */
public final class MyFocusManager extends DefaultFocusManager
{
    /**
     * May be null. F5, F6 and F7 are then only consumed, and Ctrl+N passes through.
     */
    private final WindowManager desktop;

    /**
     * Constructeur Standard
     * 
     * @param pDesktop bureau
     */
    public MyFocusManager(WindowManager pDesktop)
    {
        super();
        this.desktop = pDesktop;
    }

    /**
     * {@inheritDoc}
     * 
     * @see javax.swing.DefaultFocusManager#focusNextComponent(java.awt.Component)
     */
    @Override
    public void focusNextComponent(Component focuser)
    {
        super.focusNextComponent(focuser);

        // récupération du nouveau composant ayant le focus dans la fenêtre
        Component c = SwingUtilities.windowForComponent(focuser).getFocusOwner();

        // supression de la sélection sur le composant précédent
        if (null != focuser
            && focuser instanceof javax.swing.JTextField)
        {
            javax.swing.JTextField nouveau_focuser = (javax.swing.JTextField) focuser;
            nouveau_focuser.select(0, 0);
        }

        // résélection sur le nouveau composant
        if (null != c && c instanceof JTextField)
        {
            JTextField element = (JTextField) c;
            element.selectAll();
        }
    }

    @Override
    public void focusPreviousComponent(Component focuser)
    {
        super.focusPreviousComponent(focuser);

        // récupération du nouveau composant ayant le focus dans la fenêtre
        Component c = SwingUtilities.windowForComponent(focuser).getFocusOwner();

        // supression de la sélection sur le composant précédent
        if (null != focuser
            && focuser instanceof javax.swing.JTextField)
        {
            javax.swing.JTextField nouveau_focuser = (javax.swing.JTextField) focuser;
            nouveau_focuser.select(0, 0);
        }

        // résélection sur le nouveau composant
        if (null != c && c instanceof JTextField)
        {
            JTextField element = (JTextField) c;
            element.selectAll();
        }
    }

    @Override
    public void processKeyEvent(java.awt.Component c, java.awt.event.KeyEvent e)
    {
        // gestion de la touche entree
        if (e.getKeyCode() == KeyEvent.VK_ENTER
            || e.getKeyChar() == '\n')
        {
            boolean consume = true;

            // Only the press decides; release and typed Enter events always stay consumed.
            if (e.getID() == KeyEvent.KEY_PRESSED)
            {
                // en cas d'appui sur entrée sur un
                // multi ou un check et que l'on est
                // pas en train d'éditer on déclenche
                // le click
                if (c instanceof MyDefaultEditor)
                {
                    // ne consomme pas
                    consume = false;
                }
                else if (c instanceof JTable
                         && ((JTable) c).isEditing())
                {
                    // ne consomme pas
                    consume = false;
                }
                else if (c instanceof AbstractButton)
                {
                    // sur un check, multi ou n'importe quel bouton, on clique
                    ((AbstractButton) c).doClick();
                }
                else if (c instanceof JTextArea)
                {
                    // ne consomme pas
                    consume = false;
                }
                else
                {
                    // on simule un appui sur TAB
                    focusNextComponent(c);
                }
            }

            // MyDefaultEditor, an editing JTable and a JTextArea keep standard Enter processing. A
            // button is clicked instead, and any other component moves focus forward as Tab would.
            if (consume)
                e.consume();
            else
                super.processKeyEvent(c, e);
        }
        // passer à la zone suivante
        // ou shift+tab pour remonter
        else if (e.getKeyCode() == KeyEvent.VK_TAB
                 || e.getKeyChar() == '\t')
        {
            if (e.getID() == KeyEvent.KEY_PRESSED)
            {
                // si MAJ est appuyé
                if ((e.getModifiers() & InputEvent.SHIFT_MASK) != 0)
                {
                    // on va vers le haut
                    focusPreviousComponent(c);
                }
                else
                    // simplement on va en avant
                    focusNextComponent(c);
            }
            // Tab is always consumed, so no component, a JTextArea included, ever receives it.
            e.consume();
        }
        // fermeture du dialogue contenant le composant
        else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
        {
            Dialog d = null;

            // ne fais que récupérer la fenêtre
            if (e.getID() == KeyEvent.KEY_PRESSED)
            {
                // recherche du dialogue parent en cherchant vers le top
                Container cont = (Container) c;

                boolean found = false;
                // on s'arrête en cas de null donc ca ne plantera pas
                while (!found
                       && null != cont)
                {
                    // The search starts at the parent, so c itself is never taken as the dialog. A
                    // JDialog matches because it extends Dialog.
                    cont = cont.getParent();
                    found = cont instanceof Dialog;
                }

                // on caste la recherche et on ferme
                if (found)
                    d = (Dialog) cont;
            }
            // Escape outside any dialog is still consumed and does nothing.
            e.consume(); // consomme dans tous les cas
            if (null != d)
            {
                d.dispose();
            }
        }
        // rafraîchit la fenêtre courante en cas d'appui sur F5
        else if (e.getKeyCode() == KeyEvent.VK_F5)
        {
            if (e.getID() == KeyEvent.KEY_PRESSED
                && null != desktop)
            {
                desktop.refreshCurrentWindow();
            }

            // F5 to F7 are consumed even when there is no desktop.
            e.consume();
        }
        // passe à la fenêtre suivante en cas d'appui sur F6
        else if (e.getKeyCode() == KeyEvent.VK_F6)
        {
            if (e.getID() == KeyEvent.KEY_PRESSED
                && null != desktop)
            {
                desktop.cycleNext();
            }

            e.consume();
        }
        // passe à la fenêtre précédente en cas d'appui sur F7
        else if (e.getKeyCode() == KeyEvent.VK_F7)
        {
            if (e.getID() == KeyEvent.KEY_PRESSED
                && null != desktop)
            {
                desktop.cyclePrevious();
            }

            e.consume();
        }
        else if (KeyEvent.VK_N == e.getKeyCode())
        {
            // Ctrl+N is consumed only when it is forwarded. Plain N and any key not matched above
            // pass through untouched, without super.processKeyEvent.
            if (e.getID() == KeyEvent.KEY_PRESSED)
            {
                int modifiers = e.getModifiers();
                if (0 != (modifiers & InputEvent.CTRL_MASK) && null != this.desktop)
                {
                    this.desktop.sendKeyEventToActiveWindow(e);
                    e.consume();
                }
            }
        }
    }
}
