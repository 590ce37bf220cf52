package com.zalmelin.widgets;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.prefs.Preferences;

import javax.swing.JSplitPane;

/**
 * Sauvegarde l'état du JSplit qui contient le split listener
 * Utilise les préférences standard Java
 */
final class SplitListener implements PropertyChangeListener
{
        /** Identifiant du panel */
    private final String name;

    /**
     * @param name Identifiant du panel
     */
    public SplitListener(String name)
    {
        this.name = name;
    }

    /* (non-Javadoc)
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Only valid when registered on a JSplitPane. Any property change rewrites the saved
        // location, not only a divider move.
        JSplitPane split = (JSplitPane)evt.getSource();
        int loc = split.getDividerLocation();

        ///
        /// Sauvegarde de la position
        ///
        Preferences node = Preferences.userRoot();
        // This is an absolute node path, so a name containing '/' creates nested nodes.
        Preferences n = node.node("/com/zalmelin/split/"+this.name);
        n.putInt("location", loc);
    }
}
