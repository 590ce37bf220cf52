package com.zalmelin.widgets;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.metal.MetalRadioButtonUI;

/**
 * User interface delegate for our JRadioButton<br>
 * Fills the button with its color, draws a frame around it and a cross when it is selected<br>
 */
public final class PickerRadioUI extends MetalRadioButtonUI {

	private final Color color;
	/**
	 * Two-pixel round stroke used only for the selection cross.
	 */
	private BasicStroke bold = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

	public PickerRadioUI(Color color) {
		super();
		this.color = color;
	}

	/**
	 * Paints the whole area itself without calling super, so no text, icon or focus is drawn. The
	 * frame is drawn at size - 1 to stay within bounds. The cross is inset 5 pixels, e.g. from
	 * (5,5) to (15,15) on a 20x20 button. The Graphics must be a Graphics2D.
	 */
	public synchronized void paint(Graphics g, JComponent c) {

		ButtonModel model = ((AbstractButton)c).getModel();
		Dimension size = c.getSize();

		g.setColor(color);
		g.fillRect(0, 0, size.width, size.height);
		g.setColor(model.isEnabled() ? Color.black : Color.gray);
		g.drawRect(0, 0, size.width - 1, size.height - 1);
		if(model.isSelected()) {
			((Graphics2D)g).setStroke(bold);
			g.drawLine(5, 5, size.width - 5, size.height - 5);
			g.drawLine(size.width - 5, 5, 5, size.height - 5);
		}
	}
}
