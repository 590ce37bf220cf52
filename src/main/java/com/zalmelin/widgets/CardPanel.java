package com.zalmelin.widgets;

import java.awt.CardLayout;

import javax.swing.JPanel;

/**
 * Panel showing one of its components at a time: each component is added with its card name.
 */
public final class CardPanel extends JPanel {
	private static final long serialVersionUID = 520L;

	private final CardLayout layout = new CardLayout();

	public CardPanel() {
		super();
		setLayout(layout);
	}

	/**
	 * Shows the component added with this name
	 */
	public void showCard(final String name) {
		layout.show(this, name);
	}
}
