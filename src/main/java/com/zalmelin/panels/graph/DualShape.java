/*
 * Holds three fixed shape names, one each for the beginning, end and middle of a drawing, with the
 * SHAPE_ constants as the names offered; the constructor stores them as given, without checking.
 */
package com.zalmelin.panels.graph;

public final class DualShape {

	public static final String SHAPE_NONE    = "none",
	                           SHAPE_ARROW   = "arrow",
	                           SHAPE_BOX     = "box",
	                           SHAPE_TOWARDS = "towards";

	private final String shapeBegin, shapeEnd, shapeMiddle;

	public DualShape(String shapeBegin, String shapeEnd, String shapeMiddle) {
		this.shapeBegin  = shapeBegin;
		this.shapeEnd    = shapeEnd;
		this.shapeMiddle = shapeMiddle;
	}

	public final String getShapeBegin() {
		return shapeBegin;
	}

	public final String getShapeEnd() {
		return shapeEnd;
	}

	public final String getShapeMiddle() {
		return shapeMiddle;
	}
}
