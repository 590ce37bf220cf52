/*
 * Button whose label sits on the left and whose right edge carries a small downward triangle,
 * hinting at a popup. The enlarged right inset keeps the laid-out label clear of the triangle,
 * which paintComponent draws after the normal button painting.
 */
package com.zalmelin.widgets;

import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * Class for creating a button with a small arrow on the right,
 * for popup usage.
 *
 */
public class ButtonArrow extends JButton {
	private static final long serialVersionUID = 520L;

	/**
	 * Constructors
	 */
	public ButtonArrow() {
		super();

		setHorizontalAlignment(SwingConstants.LEFT);
		setHorizontalTextPosition(SwingConstants.LEFT);
	}

	public ButtonArrow(final String text) {
		this();
		setText(text);
	}

	public Insets getInsets(final Insets insets) {
		Insets result = super.getInsets(insets);

		result.right += 22;
		return result;
	}

	/**
	 * Five rows shrink by one pixel on each side, from 10 pixels wide at y to 2 pixels at y+4,
	 * which forms a downward triangle.
	 */
	private void paintArrow(final Graphics g, final int x, final int y) {
		g.drawLine(x, y, x + 9, y);
		g.drawLine(x + 1, y + 1, x + 8, y + 1);
		g.drawLine(x + 2, y + 2, x + 7, y + 2);
		g.drawLine(x + 3, y + 3, x + 6, y + 3);
		g.drawLine(x + 4, y + 4, x + 5, y + 4);
	}

	@Override
	public void paintComponent(final Graphics g) {
		super.paintComponent(g);
		if (isEnabled()) g.setColor(getForeground());
		else g.setColor(getBackground().darker());
		paintArrow(g, getWidth() - 16, (getHeight() - 4) / 2);
	}
}
