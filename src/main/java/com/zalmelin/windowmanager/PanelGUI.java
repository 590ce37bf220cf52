package com.zalmelin.windowmanager;

import java.awt.event.ActionListener;

/**
 * Interface des panels du bureau<br>
 */
public interface PanelGUI extends ActionListener
{
    /**
     * Pose une question à l'utilisateur
     * 
     * @return la réponse
     */
    boolean ask(int type, String title, String message);

    /**
     * Mise à jour complète du panel
     */
    void fullUpdate();

    /**
     * Renvoie si le panel est actif
     */
    boolean isActive();

    /**
     * Modifie l'état du panel
     * 
     * @param newValue le nouvel état
     * @param haveFocus permet de spécifier la prise de focus
     */
    void setActive(boolean newValue, boolean haveFocus);

    /**
     * Modifie l'état du panel
     * 
     * @param newValue le nouvel état
     */
    void setActive(boolean newValue);

    /**
     * Un problème est survenu
     * 
     * @param t le problème
     */
    void doError(Throwable t);

    /**
     * Opens a new MyFrame adequate with this window manager.
     * 
     * @param title titre
     * @param data If a specific criteria is to be applied (such as a filter)
     *            Void if nothing
     * @return le frame ouverte
     */
    MyFrame showWindow(String title, Object data);

    /**
     * Gestion du close
     */
    void close();

    /**
     * Renvoie le WindowManager pour récupérer des infos globales
     */
    WindowManager getWindowManager();
}
