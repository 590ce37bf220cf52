/*
 * Holds two fixed colours for a drawn element: one for its normal state and one for when it is
 * selected.
 */
package com.zalmelin.panels.graph;

import java.awt.Color;

public final class DualColor {

	private final Color normalColor, selectedColor;

	public DualColor(Color normalColor, Color selectedColor) {
		this.normalColor   = normalColor;
		this.selectedColor = selectedColor;
	}

	public final Color getNormalColor() {
		return normalColor;
	}

	public final Color getSelectedColor() {
		return selectedColor;
	}
}
