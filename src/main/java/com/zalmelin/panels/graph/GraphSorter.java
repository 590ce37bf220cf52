/*
 * Orders GraphElements by the distance from the given origin to the center of each element's shape
 * bounds, nearest first; as a raw Comparator it casts its arguments and fails on anything else.
 */
package com.zalmelin.panels.graph;

import com.zalmelin.linkgraph.GraphElement;

import java.awt.Point;
import java.util.Comparator;

public final class GraphSorter implements Comparator {
	private final Point origin;
	
	public GraphSorter(final Point origin) {
		this.origin = origin;
	}

	@Override
	public int compare(final Object first, final Object second) {
		final GraphElement e0 = (GraphElement) first;
		final GraphElement e1 = (GraphElement) second;
		final double v0 = this.origin.distance(e0.getShape().getBounds().getCenterX(), e0.getShape().getBounds().getCenterY());
		final double v1 = this.origin.distance(e1.getShape().getBounds().getCenterX(), e1.getShape().getBounds().getCenterY());
		// Equal distances compare as 0.
		return v0 < v1 ? -1 : v0 > v1 ? 1 : 0;
	}
}
