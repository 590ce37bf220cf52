package com.zalmelin.widgets;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renderer for JList with ToolTip display in list cell
 * Sets tooltip text of the list using selected value.
 */
public class ToolTipListCellRenderer implements ListCellRenderer
{
    private ListCellRenderer _renderer;

    public ToolTipListCellRenderer(ListCellRenderer renderer)
    {
        // A null delegate falls back to DefaultListCellRenderer.
        if (renderer != null)
        {
            _renderer = renderer;
        }
        else
        {
            _renderer = new DefaultListCellRenderer();
        }
    }

    /**
    * Retourne le composant adapté pour l'affichage d'un objet de la liste
    * @see ListCellRenderer#getListCellRendererComponent
    */
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        String tooltipText = (value == null) ? "" : value.toString();
        Component renderer = _renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        // The tooltip belongs to the whole list, so the last selected cell rendered sets it. Index
        // -1, the combo box display area, is skipped.
        if (isSelected && (-1 < index))
        {
            list.setToolTipText(tooltipText);
        }

        return renderer;
    }
}
