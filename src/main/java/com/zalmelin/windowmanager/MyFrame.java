package com.zalmelin.windowmanager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.beans.PropertyVetoException;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * Fenetre du bureau
 */
public final class MyFrame extends JInternalFrame implements //
        InternalFrameListener
{
    private static final long serialVersionUID = 520L;

    /**
     * Contenu de la fenêtre
     */
    private final PanelGUI content;

    /**
     * WindowManager
     */
    private final WindowManager windowManager;

    /**
     * Cree une frame interne d'après un panel
     * 
     * @param windowName identifiant de fenêtre unique
     * @param title titre de la fenêtre
     * @param panel le contenu de la fenêtre
     * @param location Position de la fenetre
     * @param pManager Gestion du bureau
     */
    MyFrame(String windowName, String title, PanelGUI panel, Point location, WindowManager pManager)
    {
        super(title, true, // resizable
                true, // closable
                true, // maximizable
                true); // iconifiable
        setName(windowName);

        this.windowManager = pManager;

        if (null != location)
        {
            setLocation(location);
        }

        this.content = panel;

        // The panel must be a Component, or this cast throws.
        Component c = (Component) this.content;
        Container contentPane = getContentPane();
        contentPane.add(c, BorderLayout.CENTER);
        // Closing hides the frame instead of disposing it; the content itself is closed in
        // internalFrameClosing.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        addInternalFrameListener(this);
    }

    /**
     * Active ou désactive le contenu
     * 
     * @param value nouvelle valeur
     */
    private void activate(boolean value)
    {
        this.content.setActive(value);
    }

    public PanelGUI getContent()
    {
        return this.content;
    }

    /**
     * @return le Window manager
     */
    private final WindowManager getWindowManager()
    {
        return this.windowManager;
    }

    // gestion des événements de la fenêtre, transmis au contenu
    @Override
    public void internalFrameActivated(InternalFrameEvent e)
    {
        this.transferFocus();
        this.activate(true);
        getWindowManager().updateIcons(getContent());
    }

    @Override
    public void internalFrameClosed(InternalFrameEvent e)
    {
        // on ne fait rien
    }

    @Override
    public void internalFrameClosing(InternalFrameEvent e)
    {
        // The content is deactivated before it is closed, and only then does activation move to
        // the next window.
        this.activate(false);
        this.content.close();
        getWindowManager().cycleNext();
    }

    @Override
    public void internalFrameDeactivated(InternalFrameEvent e)
    {
        this.activate(false);
        getWindowManager().updateIcons(getContent());
    }

    @Override
    public void internalFrameDeiconified(InternalFrameEvent e)
    {
        // RAS
    }

    @Override
    public void internalFrameIconified(InternalFrameEvent e)
    {
        // RAS
    }

    @Override
    public void internalFrameOpened(InternalFrameEvent e)
    {
        // RAS
    }

    /**
     * Appelé en cas de maximisation, pour modifier le type de la fenêtre (empêche de bouger la fenêtre si oui)
     * 
     * @see javax.swing.JInternalFrame#setMaximum(boolean)
     */
    @Override
    public void setMaximum(boolean b) throws PropertyVetoException
    {
        // Set before the call, so the palette flag follows the requested state whatever
        // super.setMaximum does.
        putClientProperty("JInternalFrame.isPalette", (b ? Boolean.TRUE : Boolean.FALSE));
        try
        {
            super.setMaximum(b);
        }
        finally
        {
            // Runs even when the change is vetoed, so every request ends with a save.
            WindowManager windowManager = getWindowManager();
            windowManager.saveFrameState(this);
        }
    }
}
