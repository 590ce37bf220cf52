package com.zalmelin.list.renderers;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders any object of a list by its text. In italic mode the selected items are in italic
 * (the selection is not the same for all the edited objects).
 */
public final class RendererListObject extends DefaultListCellRenderer
{
	private static final long serialVersionUID = 520;

	private boolean italic;

	public void setItalic(boolean italic)
	{
		this.italic = italic;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus)
	{
		super.getListCellRendererComponent(list, (null == value) ? "" : value.toString(), index, isSelected,
				cellHasFocus);
		setFont(list.getFont().deriveFont((italic && isSelected) ? Font.ITALIC : Font.PLAIN));
		return this;
	}
}
