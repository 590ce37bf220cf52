/*
 * Holds the drawing colors and end shapes used for activities, their labels and three kinds of
 * links, each as a two-value DualColor or a three-value DualShape. The constructor fills every
 * field through setDefaultValues, which can be called again to reset all eight. The setters
 * replace single entries and accept any value, null included.
 */
package com.zalmelin.panels.graph;

import java.awt.Color;

public final class GraphProperties {
	private DualColor colorActivity;

	private DualColor colorActivityLabel;

	private DualColor colorNsd;

	private DualColor colorSequence;

	private DualColor colorConsecutive;

	private DualShape shapeNsd;

	private DualShape shapeSequence;

	private DualShape shapeConsecutive;
	
	public GraphProperties() {
		setDefaultValues();
	}

	/**
	 * Every color pair starts with black, and all pairs but the label's use red as the second
	 * value. The Nsd shape is box, box; the sequence shape is none, arrow; and the consecutive
	 * shape is none, none. All three end in towards.
	 */
	public void setDefaultValues() {
		this.colorActivity = new DualColor(Color.black, Color.red);
		this.colorActivityLabel = new DualColor(Color.black, Color.black);
		this.colorNsd = new DualColor(Color.black, Color.red);
		this.colorSequence = new DualColor(Color.black, Color.red);
		this.colorConsecutive = new DualColor(Color.black, Color.red);
		this.shapeNsd = new DualShape("box", "box", "towards");
		this.shapeSequence = new DualShape("none", "arrow", "towards");
		this.shapeConsecutive = new DualShape("none", "none", "towards");
	}

	public DualColor getColorActivity() {
		return this.colorActivity;
	}

	public void setColorActivity(final DualColor colorActivity) {
		this.colorActivity = colorActivity;
	}

	public DualColor getColorConsecutive() {
		return this.colorConsecutive;
	}

	public void setColorConsecutive(final DualColor colorConsecutive) {
		this.colorConsecutive = colorConsecutive;
	}

	public DualColor getColorNsd() {
		return this.colorNsd;
	}

	public void setColorNsd(final DualColor colorNsd) {
		this.colorNsd = colorNsd;
	}

	public DualColor getColorSequence() {
		return this.colorSequence;
	}

	public void setColorSequence(final DualColor colorSequence) {
		this.colorSequence = colorSequence;
	}

	public DualShape getShapeConsecutive() {
		return this.shapeConsecutive;
	}

	public void setShapeConsecutive(final DualShape shapeConsecutive) {
		this.shapeConsecutive = shapeConsecutive;
	}

	public DualShape getShapeNsd() {
		return this.shapeNsd;
	}

	public void setShapeNsd(final DualShape shapeNsd) {
		this.shapeNsd = shapeNsd;
	}

	public DualShape getShapeSequence() {
		return this.shapeSequence;
	}

	public void setShapeSequence(final DualShape shapeSequence) {
		this.shapeSequence = shapeSequence;
	}

	public DualColor getColorActivityLabel() {
		return this.colorActivityLabel;
	}

	public void setColorActivityLabel(final DualColor colorActivityLabel) {
		this.colorActivityLabel = colorActivityLabel;
	}
	
	
}
