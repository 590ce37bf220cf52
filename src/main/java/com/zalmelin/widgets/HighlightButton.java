package com.zalmelin.widgets;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A class representing the normal button with the highliting feature
 *
 */
public final class HighlightButton extends JButton implements MouseListener {
	private static final long serialVersionUID = 520L;

	// hilighted color
	private Color highlightColor = Color.gray;
	// normal color
	private Color normalColor;

	/**
	 * new hightlight button
	 */
	public HighlightButton() {
		super();
		initialize();
	}

	/**
	 * 
	 * new hightlight button with icon
	 * 
	 * @param icon as icon
	 */
	public HighlightButton(final Icon icon) {
		super(icon);
		initialize();
	}

	/**
	 * restore the normal background
	 */
	public void init() {
		setBackground(normalColor);
	}

	private void initialize() {
		setRolloverEnabled(true);
		// The normal color is captured once, at construction, so a background set later by a
		// caller is overwritten on the next mouse exit or click.
		normalColor = this.getBackground();
		addMouseListener(this);
	}

	/**
	 * if mouse is clicked, a the normal Background will be set
	 */
	public void mouseClicked(MouseEvent evt) {
		// A click restores the normal color even though the pointer is still over the button; it
		// is highlighted again only on the next entry.
		setBackground(normalColor);
	}

	/**
	 * if mouse enters, the button will be set to highlight
	 */
	public void mouseEntered(MouseEvent evt) {
		setBackground(highlightColor);
	}

	/**
	 * if mouse leaves, the button is set normal
	 */
	public void mouseExited(MouseEvent evt) {
		setBackground(normalColor);
	}

	/**
	 * nothing to do
	 */
	public void mousePressed(MouseEvent evt) {
	}

	/**
	 * nothing to do
	 */
	public void mouseReleased(MouseEvent evt) {
	}

	/**
	 * the highlightcolor can be defined be the user
	 * 
	 * @param color as Color
	 */
	public void setHighlightColor(Color color) {
		highlightColor = color;
	}
}
