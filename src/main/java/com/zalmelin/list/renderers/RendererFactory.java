/*
 * Maps a table column class to a newly built cell renderer, and holds private renderers for plain
 * text, booleans and colors. createDefaultRenderer compares classes by identity (==), so a
 * subclass of a listed class gets null, not its parent's renderer. It returns a new instance on
 * each call, so renderers that keep per-cell state in fields are not shared by this method.
 */
package com.zalmelin.list.renderers;

import com.zalmelin.fields.BooleanField;
import com.zalmelin.fields.ColorField;
import com.zalmelin.list.ItalicDouble;
import com.zalmelin.list.ItalicInteger;
import com.zalmelin.list.TypedDate;
import com.zalmelin.list.TypedDateUTC;
import com.zalmelin.list.TypedInteger;
import com.zalmelin.list.TypedString;
import com.zalmelin.struct.ColoredString;
import com.zalmelin.struct.Kase;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Default renderers of the tables (MyTable) by column class.<br>
 * MyTable asks for the column class, then for its super classes, until a renderer is given: Object has one.
 */
public final class RendererFactory
{
	private RendererFactory()
	{
	}

	/**
	 * @return a new renderer for the values of the class, null if the class has none of its own
	 */
	public static TableCellRenderer createDefaultRenderer(Class columnClass)
	{
		// Both date classes map to RendererTypedDate, differing only in the second constructor
		// argument.
		if (TypedDateUTC.class == columnClass)
		{
			return new RendererTypedDate(true, true);
		}
		if (TypedDate.class == columnClass)
		{
			return new RendererTypedDate(true, false);
		}
		if (TypedInteger.class == columnClass)
		{
			return new RendererTypedInteger(true);
		}
		if (TypedString.class == columnClass)
		{
			return new RendererTypedString(true);
		}
		if (ColoredString.class == columnClass)
		{
			return new RendererColoredText();
		}
		if (Kase.class == columnClass)
		{
			return new RendererKase();
		}
		// The wrapper class and the field class share one renderer, which unwraps either kind of
		// value.
		if (Boolean.class == columnClass || BooleanField.class == columnClass)
		{
			return new BooleanRenderer();
		}
		if (Color.class == columnClass || ColorField.class == columnClass)
		{
			return new ColorRenderer();
		}
		// Only Object itself matches here; any other unlisted class falls through to null.
		if (Object.class == columnClass)
		{
			return new TextRenderer();
		}
		return null;
	}

	/**
	 * Text of the value, in italic for the italic numbers (ItalicInteger, ItalicDouble)
	 */
	private static final class TextRenderer extends DefaultTableCellRenderer
	{
		private static final long serialVersionUID = 520;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column)
		{
			// Null becomes an empty string before the superclass sets the text, while the raw
			// value is kept for the italic test below.
			super.getTableCellRendererComponent(table, (null == value) ? "" : value.toString(), isSelected, hasFocus,
					row, column);
			final boolean italic = (value instanceof ItalicInteger && ((ItalicInteger) value).isItalic())
					|| (value instanceof ItalicDouble && ((ItalicDouble) value).isItalic());
			// The font is derived from the table's font on every call, so a cell rendered italic
			// for one row goes back to plain for the next.
			setFont(table.getFont().deriveFont(italic ? Font.ITALIC : Font.PLAIN));
			return this;
		}
	}

	/**
	 * Check box of a Boolean or BooleanField
	 */
	private static final class BooleanRenderer extends JCheckBox implements TableCellRenderer
	{
		private static final long serialVersionUID = 520;

		BooleanRenderer()
		{
			super();
			setHorizontalAlignment(SwingConstants.CENTER);
			setOpaque(true);
		}

		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column)
		{
			// Any value that is neither a Boolean nor a BooleanField, null included, shows an
			// unchecked box.
			boolean checked = false;
			if (value instanceof Boolean)
			{
				checked = ((Boolean) value).booleanValue();
			}
			else if (value instanceof BooleanField)
			{
				checked = ((BooleanField) value).booleanValue();
			}
			setSelected(checked);
			// Only the background follows the selection; the foreground is not changed here.
			setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			return this;
		}
	}

	/**
	 * Square of the color of the value (a Color), else its text
	 */
	private static final class ColorRenderer extends FastRenderer implements TableCellRenderer
	{
		private static final long serialVersionUID = 520;

		private JTable table;
		private Object value;
		private boolean isSelected;

		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column)
		{
			// These fields are read later by paint, when the table paints the cell.
			this.table = table;
			this.value = value;
			this.isSelected = isSelected;
			return this;
		}

		@Override
		public void paint(Graphics graphics)
		{
			final Dimension size = getSize();
			graphics.setColor(isSelected ? table.getSelectionBackground() : table.getBackground());
			graphics.fillRect(0, 0, size.width, size.height);

			if (value instanceof Color)
			{
				graphics.setColor((Color) value);
				// The color square is inset 2 pixels on each side. The outline uses width-5 and
				// height-5 because drawRect covers one pixel more than its size, so its right and
				// bottom edges land on the fill's last column and row.
				graphics.fillRect(2, 2, size.width - 4, size.height - 4);
				graphics.setColor(Color.gray);
				graphics.drawRect(2, 2, size.width - 5, size.height - 5);
			}
			else if (null != value)
			{
				graphics.setColor(isSelected ? table.getSelectionForeground() : table.getForeground());
				// A non-color value falls back to its text, placed at the same 4-pixel offsets as
				// in RendererColoredText.
				graphics.drawString(value.toString(), 4, size.height - 4);
			}
		}
	}
}
