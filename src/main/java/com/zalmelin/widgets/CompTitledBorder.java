/*
 * Titled border that reserves room for an arbitrary component in place of title text.
 * getBorderInsets adds 4 pixels around the wrapped border's insets and grows the top or bottom to
 * fit the component's preferred height. getComponentRect places the component within those insets.
 * paintBorder shifts the wrapped border so its line runs through the component's row. The border
 * never paints the component, so the container must place it at the rectangle getComponentRect
 * returns.
 */
package com.zalmelin.widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public final class CompTitledBorder extends TitledBorder {
	private static final long serialVersionUID = 520L;
	private JComponent component;

	public CompTitledBorder(final Border border) {
		this(border, null, LEFT, TOP);
	}

	public CompTitledBorder(final Border border, final JComponent comp) {
		this(border, comp, LEFT, TOP);
	}

	public CompTitledBorder(final Border border, final JComponent comp,
		final int titleJustification, final int titlePosition) {
		super(border, null, titleJustification, titlePosition, null, null);
		component = comp;
		// With no border given, the field falls back to the border that TitledBorder reports
		// through getBorder.
		if (border == null) this.border = super.getBorder();
	}

	public CompTitledBorder(final JComponent comp) {
		this(null, comp, LEFT, TOP);
	}

	public Insets getBorderInsets(final Component c, final Insets insets) {
		Insets compInsets;
		if (border != null) {
			compInsets = border.getBorderInsets(c);
		} else compInsets = new Insets(0, 0, 0, 0);
		insets.top = 4 + compInsets.top;
		insets.right = 4 + compInsets.right;
		insets.bottom = 4 + compInsets.bottom;
		insets.left = 4 + compInsets.left;
		if (c == null || component == null) return insets;
		int h = 0;
		if (component != null) h = component.getPreferredSize().height;
		switch (titlePosition) {
			case DEFAULT_POSITION:
			case TOP:
				// TOP and BOTTOM centre the component on the line, so they add only the height the
				// wrapped inset does not already cover. With a 2-pixel line and a 20-pixel label,
				// top becomes 4+2+18 = 24.
				insets.top += Math.max(h, compInsets.top) - compInsets.top;
				break;
			case ABOVE_TOP:
				// Positions fully above or below the line add the whole height plus a 2-pixel gap.
				insets.top += h + 2;
				break;
			case BELOW_TOP:
				insets.top += h + 2;
				break;
			case ABOVE_BOTTOM:
				insets.bottom += h + 2;
				break;
			case BOTTOM:
				insets.bottom += Math.max(h, compInsets.bottom)
					- compInsets.bottom;
				break;
			case BELOW_BOTTOM:
				insets.bottom += h + 2;
				break;
		}
		return insets;
	}

	public Rectangle getComponentRect(final Rectangle rect, final Insets borderInsets) {
		Dimension compDim = component == null ? new Dimension(0, 0) : component.getPreferredSize();
		Rectangle compRect = new Rectangle(0, 0, compDim.width, compDim.height);
		switch (titlePosition) {
			case DEFAULT_POSITION:
			case TOP:
				// This centres the component in the top inset, leaving a 2-pixel margin on each
				// side: with a 24-pixel inset and a 20-pixel label, y = 2 + (24-4-20)/2 = 2.
				compRect.y = 2 + (borderInsets.top - 2 - 2 - compDim.height)
					/ 2;
				break;
			case ABOVE_TOP:
				compRect.y = 2;
				break;
			case BELOW_TOP:
				compRect.y = borderInsets.top - compDim.height - 2;
				break;
			case ABOVE_BOTTOM:
				compRect.y = rect.height - borderInsets.bottom + 2;
				break;
			case BOTTOM:
				compRect.y =
					rect.height - borderInsets.bottom + 2 + (borderInsets.bottom
						- 2
						- 2 - compDim.height)
						/ 2;
				break;
			case BELOW_BOTTOM:
				compRect.y = rect.height - compDim.height - 2;
				break;
		}
		switch (titleJustification) {
			case LEFT:
			case DEFAULT_JUSTIFICATION:
				compRect.x = 10 + 2 + borderInsets.left;
				break;
			case CENTER:
				compRect.x = (rect.width - compRect.width) / 2;
				break;
			case RIGHT:
				compRect.x = rect.width - borderInsets.right - 5 - compRect.width;
				break;
		}
		return compRect;
	}

	public JComponent getTitleComponent() {
		return component;
	}

	public void paintBorder(final Component c, final Graphics g, final int x, final int y, final int w, final int h) {
		Rectangle cRect = new Rectangle(x + 2, y + 2, w - 4, h - 4);
		Insets compInsets;
		if (border != null) {
			compInsets = border.getBorderInsets(c);
		} else compInsets = new Insets(0, 0, 0, 0);
		Rectangle rect = new Rectangle(x, y, w, h);
		Insets borderInsets = getBorderInsets(c);
		Rectangle compRect = getComponentRect(rect, borderInsets);
		switch (titlePosition) {
			case DEFAULT_POSITION:
			case TOP:
				// This moves the wrapped border's top edge to about the middle of the top inset,
				// so the line passes behind the component: with a 24-pixel inset and a 2-pixel
				// line, diff = 12-2-2 = 8.
				int diff = borderInsets.top / 2 - compInsets.top - 2;
				cRect.y += diff;
				cRect.height -= diff;
				break;
			case ABOVE_TOP:
				diff = compRect.height + 2;
				cRect.y += diff;
				cRect.height -= diff;
				break;
			case BOTTOM:
				diff = borderInsets.bottom / 2 - compInsets.bottom - 2;
				cRect.height -= diff;
				break;
			case BELOW_BOTTOM:
				diff = compRect.height + 2;
				cRect.height -= diff;
				break;
		}
		border.paintBorder(c, g, cRect.x, cRect.y, cRect.width, cRect.height);
		Color col = g.getColor();
		g.setColor(c.getBackground());
		// This fills the component's slot with the bordered component's background so the line
		// does not show behind a transparent title; the fill starts 5 pixels left of the
		// component.
		g.fillRect(compRect.x - 5, compRect.y, compRect.width, compRect.height);
		g.setColor(col);
	}

	public void setTitleComponent(final JComponent comp) {
		component = comp;
	}
}
