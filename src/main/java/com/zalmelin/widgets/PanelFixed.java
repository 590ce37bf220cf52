/*
 * Keeps a panel at one size by reporting its preferred size as its minimum and maximum too, so
 * layouts that honour those bounds neither stretch nor shrink it.
 */
package com.zalmelin.widgets;

import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * Panel with a fixed width and a fixed height.
 */
public final class PanelFixed extends JPanel {
	private static final long serialVersionUID = 520L;

	public PanelFixed(final int w, final int h) {
		super();
		setPreferredSize(new Dimension(w, h));
	}

	@Override
	public Dimension getMaximumSize() {
		return getPreferredSize();
	}

	@Override
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}
}
