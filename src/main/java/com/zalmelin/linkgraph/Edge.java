package com.zalmelin.linkgraph;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.QuadCurve2D;

/**
 * A link drawn between two activities (from the first node to the next one), or as a loop on one activity (no
 * next node). It is drawn once the layout has given it its line.
 */
public class Edge extends GraphElement {

    private static final long serialVersionUID = 520L;

    /** Mode of a sequence link whose activities may come in any order. */
    private static final int SEQUENCE_APART = 2;

    private final GraphEdgeLink edge;

    private final GraphNodeCourse firstNode;

    private final GraphNodeCourse nextNode;

    private Shape shape;

    Edge(GraphEdgeLink edge, GraphNodeCourse firstNode, GraphNodeCourse nextNode) {
        this.edge = edge;
        this.firstNode = firstNode;
        this.nextNode = nextNode;
    }

    /** The link drawn. */
    public GraphEdgeLink getEdge() {
        return edge;
    }

    public GraphNodeCourse getFirstNode() {
        return firstNode;
    }

    /** The other end, null for a loop on the first node. */
    public GraphNodeCourse getNextNode() {
        return nextNode;
    }

    public int getLinkType() {
        return edge.getLinkType();
    }

    public boolean isActive() {
        return edge.isActive();
    }

    /**
     * @return true for a sequence whose activities may come in any order (drawn with an arrow at both ends)
     */
    public boolean isTwoWayEdge() {
        return (3 == edge.getLinkType()) && (null != edge.getSequence())
                && (SEQUENCE_APART == edge.getSequence().getMode());
    }

    /**
     * @return true if an end of the edge is an activity not drawn (the edge then ends at the closed folder that
     *         holds it, and shows its direction in its middle)
     */
    public boolean haveLinkTowards() {
        return !firstNode.isDraw() || ((null != nextNode) && !nextNode.isDraw());
    }

    /** Draws it as this line. */
    public void setLine(Line2D line) {
        shape = line;
    }

    /** Draws it as this loop. */
    public void setSingleEdgeLine(QuadCurve2D curve) {
        shape = curve;
    }

    @Override
    public int getOid() {
        return edge.getOid();
    }

    @Override
    public int getType() {
        return LINK;
    }

    @Override
    public Shape getShape() {
        return shape;
    }

    /** An edge has no text of its own (the labels of its link are written beside it). */
    @Override
    public String getShortLabel() {
        return "";
    }

    @Override
    public boolean isDraw() {
        return null != shape;
    }

    @Override
    public void resizeWidth(double ratio) {
        if (shape instanceof QuadCurve2D) {
            final QuadCurve2D q = (QuadCurve2D) shape;
            shape = new QuadCurve2D.Double(q.getX1() * ratio, q.getY1(), q.getCtrlX() * ratio, q.getCtrlY(),
                    q.getX2() * ratio, q.getY2());
        } else if (shape instanceof Line2D) {
            final Line2D l = (Line2D) shape;
            shape = new Line2D.Double(l.getX1() * ratio, l.getY1(), l.getX2() * ratio, l.getY2());
        }
    }

    /**
     * Edges are the same if they draw the same link between the same activities (a selection is kept when the
     * graph is built again).
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Edge)) {
            return false;
        }
        final Edge other = (Edge) o;
        return (edge.getOid() == other.edge.getOid()) && (firstNode.getOid() == other.firstNode.getOid())
                && (oidOf(nextNode) == oidOf(other.nextNode));
    }

    @Override
    public int hashCode() {
        return (edge.getOid() * 31 + firstNode.getOid()) * 31 + oidOf(nextNode);
    }

    private static int oidOf(GraphNodeCourse node) {
        return (null == node) ? -1 : node.getOid();
    }
}
