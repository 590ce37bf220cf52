/*
 * Paints a table cell as one line of text whose color and style come from a ColoredString value,
 * drawing it directly instead of through a label. getTableCellRendererComponent only records the
 * table, the text, color, font and selection state in fields. paint then reads those fields, so
 * each paint shows the values of the most recent call.
 */
package com.zalmelin.list.renderers;

import com.zalmelin.struct.ColoredString;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a ColoredString: its text in its color, italic and/or bold.
 * 
 * @see ColoredString
 */
public final class RendererColoredText extends FastRenderer implements TableCellRenderer
{
	private static final long serialVersionUID = 520;

	private JTable table;

	private String text;

	private Color color;

	private Font font;

	private boolean isSelected;

	private final Font plainFont = new Font("sansserif", Font.PLAIN, 12);

	private final Font italicFont = new Font("sansserif", Font.ITALIC, 12);

	private final Font boldFont = new Font("sansserif", Font.BOLD, 12);

	private final Font boldItalicFont = new Font("sansserif", Font.BOLD | Font.ITALIC, 12);

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column)
	{
		this.table = table;
		this.isSelected = isSelected;
		// Color and font are reset for each cell, so a style left by the previous value does not
		// carry over. A value that is not a ColoredString is drawn plain, in the table's
		// foreground.
		color = null;
		font = plainFont;

		if (value instanceof ColoredString)
		{
			final ColoredString string = (ColoredString) value;
			text = string.toString();
			color = string.getColor();
			if (string.isBold())
			{
				font = string.isItalic() ? boldItalicFont : boldFont;
			}
			else if (string.isItalic())
			{
				font = italicFont;
			}
		}
		else
		{
			text = (null == value) ? "" : value.toString();
		}
		return this;
	}

	@Override
	public void paint(Graphics graphics)
	{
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
			graphics.setColor(table.getBackground());
			graphics.fillRect(0, 0, size.width, size.height);
			// A selected cell ignores the string's own color and uses the selection foreground.
			graphics.setColor(null != color ? color : table.getForeground());
		}
		if (null != text)
		{
			graphics.setFont(font);
			// The text starts 4 pixels from the left, with its baseline 4 pixels above the bottom
			// edge; a 16-pixel-high cell puts the baseline at y 12.
			graphics.drawString(text, 4, size.height - 4);
		}
	}
}
