/*
 * Button that fills itself with a chosen color and opens a modal color chooser when clicked, since
 * it listens to its own actions. A non-null choice goes through setColor, which stores the color,
 * rebuilds the two-layer border and fires a ColorChoice property change with the old and new
 * values. The outer bevel and line keep the look-and-feel button background, so only the inner
 * bevel follows the chosen color.
 */
package com.zalmelin.widgets;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;

/**
 * Button showing a color; clicking it opens a color chooser.
 */
public final class ButtonColor extends JButton implements ActionListener {
	private static final long serialVersionUID = 520L;
	public static final String COLOR_CHOICE_PROPERTY = "ColorChoice";
	private Color color;
	private final Color defaultColor;

	/**
	 * Constructors
	 */
	public ButtonColor() {
		this(Color.red);
	}

	public ButtonColor(final Color color) {
		super();
		// This is set before setColor runs, because updateBorder derives every outer shade from
		// it.
		this.defaultColor = UIManager.getColor("Button.background");

		if (null != color) setColor(color);
		updateBorder();

		addActionListener(this);
	}

	/**
	 * Events
	 */
	@Override
	public void actionPerformed(final ActionEvent ae) {
		chooseColor();
	}

	private void chooseColor() {
		Color newColor = JColorChooser.showDialog(this, "", getColor());

		// A cancelled dialog returns null, which leaves the current color and its listeners
		// untouched.
		if (null != newColor) setColor(newColor);
	}

	@Override
	public Color getBackground() {
		return color;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(final Color color) {
		Color oldColor = getColor();

		// This is an identity test, so passing the same Color instance again changes nothing and
		// fires no event.
		if (oldColor != color) {
			this.color = color;
			setBackground(this.color);
			updateBorder();
			firePropertyChange(COLOR_CHOICE_PROPERTY, oldColor, getColor());
		}
	}

	private void updateBorder() {
		// With no color set, the inner bevel takes its shades from the look-and-feel background
		// instead.
		final Color shown = null != getColor() ? getColor() : defaultColor;
		CompoundBorder border =
			BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(defaultColor, 3),
				BorderFactory
					.createBevelBorder(
						BevelBorder.LOWERED,
						defaultColor.brighter().brighter(),
						shown.brighter(),
						defaultColor.darker().darker(),
						shown.darker()));

		setBorder(BorderFactory
			.createCompoundBorder(
				BorderFactory
					.createBevelBorder(
						BevelBorder.RAISED,
						defaultColor.brighter().brighter(),
						defaultColor.brighter(),
						defaultColor.darker().darker(),
						defaultColor.darker()),
				border));
	}
}
