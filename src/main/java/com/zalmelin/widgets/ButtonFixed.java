package com.zalmelin.widgets;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JButton;

/**
 * Class for creating a button with a fixed width and a fixed height.
 */
public final class ButtonFixed extends JButton {
	private static final long serialVersionUID = 520L;
	public static final Insets MARGINS = new Insets(0, 0, 0, 0);

	/**
	 * Constructors
	 */
	public ButtonFixed() {
		this(32, 32);
	}

	public ButtonFixed(final int w, final int h) {
		super();
		setMargin(MARGINS);
		// A non-positive width or height keeps the look-and-feel preferred size.
		if (w > 0 && h > 0) setPreferredSize(new Dimension(w, h));
	}

	/**
	 * Minimum and maximum equal the preferred size, so layouts can neither stretch nor shrink the
	 * button.
	 */
	@Override
	public Dimension getMaximumSize() {
		return getPreferredSize();
	}

	@Override
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}
}
