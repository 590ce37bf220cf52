package com.zalmelin.list.renderers;

import com.zalmelin.struct.Kase;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a quantity cell (Kase) of the resources editor: a check box when at most one can be chosen,
 * else the chosen quantity (and the maximum), or the title of the cell (in red when wrong); struck through when asked.
 * Cells that cannot be edited are greyed.
 */
public final class RendererKase implements TableCellRenderer
{
	private static final Color READ_ONLY = new Color(235, 235, 235);

	private final JCheckBox check;

	private final StrikeLabel label;

	public RendererKase()
	{
		check = new JCheckBox();
		check.setHorizontalAlignment(SwingConstants.CENTER);
		check.setOpaque(true);
		label = new StrikeLabel();
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column)
	{
		final Kase kase = (Kase) value;
		final Component component;

		if (null == kase)
		{
			label.setText("");
			label.strike = false;
			component = label;
		}
		else if (null == kase.getTitle() && 1 == kase.getMaxQuantity())
		{
			check.setSelected(kase.getSelectedQuantity() > 0);
			check.setEnabled(kase.isEditable());
			component = check;
		}
		else
		{
			label.setText(getText(kase));
			label.strike = kase.isStrikethrough();
			component = label;
		}

		if (isSelected)
		{
			component.setBackground(table.getSelectionBackground());
			component.setForeground(table.getSelectionForeground());
		}
		else
		{
			component.setBackground((null != kase && kase.isEditable()) ? table.getBackground() : READ_ONLY);
			component.setForeground((null != kase && kase.isWrong()) ? Color.red : table.getForeground());
		}
		return component;
	}

	/**
	 * The title, else the chosen quantity, followed by the maximum when it differs
	 */
	static String getText(Kase kase)
	{
		if (null != kase.getTitle())
		{
			return kase.getTitle();
		}
		final int selected = kase.getSelectedQuantity();
		final int max = kase.getMaxQuantity();
		if (Integer.MIN_VALUE == selected)
		{
			return "";
		}
		if (max > 1 && max != selected)
		{
			return selected + " / " + max;
		}
		return Integer.toString(selected);
	}

	private static final class StrikeLabel extends JLabel
	{
		private static final long serialVersionUID = 520;

		boolean strike;

		protected void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			if (strike && 0 != getText().length())
			{
				final int width = g.getFontMetrics().stringWidth(getText());
				final int x = (getWidth() - width) / 2;
				final int y = getHeight() / 2;
				g.setColor(getForeground());
				g.drawLine(x, y, x + width, y);
			}
		}
	}
}
