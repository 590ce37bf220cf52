/*
 * Renders TypedString cells by returning itself as the component. getTableCellRendererComponent
 * captures the string's toString text, its special flag, the selection state and the table. paint
 * draws that text with LCD-antialiased glyphs in a plain font, or in a bold or italic one for
 * special strings.
 */
package com.zalmelin.list.renderers;

import com.zalmelin.list.TypedString;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * 
 * @see TypedString
 */
public final class RendererTypedString extends FastRenderer implements
		TableCellRenderer
{
	private static final long serialVersionUID = 520;

	private JTable table;

	private String text;

	private boolean special;

	private boolean isSelected;

	private final Font specialFont;

	private final Font plainFont;

	public RendererTypedString(boolean bold)
	{
		specialFont = new Font("sansserif", bold ? Font.BOLD : Font.ITALIC, 12);
		plainFont = new Font("sansserif", Font.PLAIN, 12);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column)
	{
		TypedString string = (TypedString) value;
		// If toString returns null, paint skips the text, so a selected cell shows only its
		// selection fill.
		text = string.toString();

		special = string.isSpecial();
		this.isSelected = isSelected;
		this.table = table;

		return this;
	}

	@Override
	public void paint(Graphics graphics)
	{
		// Assumes a Graphics2D context. The hint requests horizontal RGB subpixel antialiasing for
		// text.
		Graphics2D g2d = (Graphics2D) graphics;
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);

		Dimension size = getSize();
		if (isSelected)
		{
			graphics.setColor(table.getSelectionBackground());
			graphics.fillRect(0, 0, size.width, size.height);
			graphics.setColor(table.getSelectionForeground());
		}
		else
		{
			graphics.setColor(table.getForeground());
		}
		if (null != text)
		{
			graphics.setFont(special ? specialFont : plainFont);
			graphics.drawString(text, 4, size.height - 4);
		}
	}
}
