/*
 * Radio-button look that replaces the round icon with a square filled in a fixed color given at
 * construction. paint lays out text and icon with the standard compound-label rules. It fills and
 * outlines the icon area, black when enabled and gray when not, and marks selection with a
 * diagonal cross. Last it draws the text with its mnemonic and, when focused, the focus mark.
 */
package com.zalmelin.widgets;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.metal.MetalRadioButtonUI;

public final class ColorRadioUI extends MetalRadioButtonUI {
	private final Color color;

	public ColorRadioUI(final Color color) {
		this.color = color;
	}

	public synchronized void paint(final Graphics g, final JComponent c) {
		AbstractButton b = (AbstractButton) c;
		ButtonModel model = b.getModel();

		Dimension size = c.getSize();
		g.setFont(c.getFont());
		FontMetrics fm = g.getFontMetrics();
		Rectangle viewRect = new Rectangle(size);
		Rectangle iconRect = new Rectangle();
		Rectangle textRect = new Rectangle();
		Icon icon = b.getIcon();
		// The look-and-feel icon only sizes the square when the button has no icon of its own; no
		// icon image is painted here.
		Icon altIcon = getDefaultIcon();
		String text =
			SwingUtilities.layoutCompoundLabel(
				c,
				fm,
				b.getText(),
				icon != null ? icon : altIcon,
				b.getVerticalAlignment(),
				b.getHorizontalAlignment(),
				b.getVerticalTextPosition(),
				b.getHorizontalTextPosition(),
				viewRect,
				iconRect,
				textRect,
				getDefaultTextIconGap(b));
		g.setColor(color);
		g.fillRect(iconRect.x, iconRect.y, iconRect.width, iconRect.height);
		if (model.isEnabled()) g.setColor(Color.black);
		else g.setColor(Color.gray);
		g.drawRect(iconRect.x, iconRect.y, iconRect.width, iconRect.height);
		if (model.isSelected()) {
			// This is the centre of the square, and the lines reach 3 pixels each way: for a
			// 13-pixel square at x=0 the centre is 6 and the cross runs from 3 to 9.
			int c_x = iconRect.x + iconRect.width / 2;
			int c_y = iconRect.y + iconRect.height / 2;

			g.drawLine(c_x - 3, c_y - 3, c_x + 3, c_y + 3);
			g.drawLine(c_x + 3, c_y - 3, c_x - 3, c_y + 3);
		}
		if (text != null) {
			if (model.isEnabled()) {
				g.setColor(b.getForeground());
				BasicGraphicsUtils.drawString(
					g,
					text,
					model.getMnemonic(),
					textRect.x,
					textRect.y + fm.getAscent());
			} else {
				// Disabled text uses a darkened background color rather than a gray foreground.
				g.setColor(b.getBackground().darker());
				BasicGraphicsUtils.drawString(
					g,
					text,
					model.getMnemonic(),
					textRect.x,
					textRect.y + fm.getAscent());
			}
			if (b.hasFocus() && b.isFocusPainted() &&
				textRect.width > 0 &&
				textRect.height > 0) {
				paintFocus(g, textRect, size);
			}
		}
	}
}
