package com.zalmelin.list.checklist;

import com.zalmelin.struct.ItalicItem;
import com.zalmelin.struct.SelectedItem;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renders the items of a check list: a check box checked when the item is selected (SelectedItem),
 * its text in italic when the item is italic (ItalicItem: checked for some of the edited objects only).
 */
public final class CheckListRenderer extends JCheckBox implements ListCellRenderer
{
    private static final long serialVersionUID = 520L;

    public CheckListRenderer()
    {
        super();
        setOpaque(true);
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                  boolean cellHasFocus)
    {
        setText((null == value) ? "" : value.toString());
        setSelected((value instanceof SelectedItem) && ((SelectedItem) value).isSelected());
        final boolean italic = (value instanceof ItalicItem) && ((ItalicItem) value).isItalic();
        setFont(list.getFont().deriveFont(italic ? Font.ITALIC : Font.PLAIN));
        setEnabled(list.isEnabled());

        if (isSelected)
        {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        }
        else
        {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }
        return this;
    }
}
