/*
 * Shows any table value as centered text, turning null into an empty string.
 */
package com.zalmelin.list.renderers;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a value as a centered text (an empty text for null).
 */
public final class RendererStringCentered extends DefaultTableCellRenderer implements TableCellRenderer
{
	private static final long serialVersionUID = 520;

	public RendererStringCentered()
	{
		super();
		// This is set once here; getTableCellRendererComponent only changes the text, so every
		// cell stays centered.
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column)
	{
		return super.getTableCellRendererComponent(table, (null == value) ? "" : value.toString(), isSelected,
				hasFocus, row, column);
	}
}
