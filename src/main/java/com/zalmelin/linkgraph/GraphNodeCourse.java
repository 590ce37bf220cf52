package com.zalmelin.linkgraph;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * An activity of the link graph. It is drawn when the folders above it are open (see
 * {@link GraphFolder#propagateOpen(boolean)}); otherwise its links end at the closed folder that holds it.
 * Activities are sorted by oid.
 */
public class GraphNodeCourse extends GraphElement implements Comparable {

    private static final long serialVersionUID = 520L;

    private final int oid;

    private final int id;

    private final String shortLabel;

    private final String duration;

    private final Color color;

    private final boolean active;

    private final int folderOid;

    private GraphFolder folder;

    private Rectangle rectangle;

    private boolean draw = true;

    /**
     * @param oid the oid of the activity
     * @param id its id (shown with the labels)
     * @param shortLabel its name
     * @param duration the duration shown (e.g. "2h")
     * @param color its color
     * @param active false if the activity is inactive
     * @param folderOid the oid of its folder, one of the folders of the graph
     */
    public GraphNodeCourse(int oid, int id, String shortLabel, String duration, Color color, boolean active,
            int folderOid) {
        this.oid = oid;
        this.id = id;
        this.shortLabel = shortLabel;
        this.duration = duration;
        this.color = color;
        this.active = active;
        this.folderOid = folderOid;
    }

    /**
     * @return a new edge of the link from this activity to the next one
     */
    public Edge addNextNode(GraphEdgeLink link, GraphNodeCourse next) {
        return new Edge(link, this, next);
    }

    /**
     * @return a new edge of a link of this activity alone (a loop)
     */
    public Edge addSingleActivityEdge(GraphEdgeLink link) {
        return new Edge(link, this, null);
    }

    @Override
    public int getOid() {
        return oid;
    }

    public int getId() {
        return id;
    }

    @Override
    public int getType() {
        return ACTIVITY;
    }

    @Override
    public String getShortLabel() {
        return shortLabel;
    }

    public String getDuration() {
        return duration;
    }

    public Color getColor() {
        return color;
    }

    public boolean isActive() {
        return active;
    }

    public int getFolderOid() {
        return folderOid;
    }

    /** The folder holding it (set by {@link GraphFolder#setCourses(GraphNodeCourse[])}). */
    public GraphFolder getFolder() {
        return folder;
    }

    void setFolder(GraphFolder folder) {
        this.folder = folder;
    }

    @Override
    public boolean isDraw() {
        return draw;
    }

    void setDraw(boolean draw) {
        this.draw = draw;
    }

    public Rectangle getRectangle() {
        return rectangle;
    }

    public void setRectangle(Rectangle rectangle) {
        this.rectangle = rectangle;
    }

    @Override
    public Shape getShape() {
        return rectangle;
    }

    /** Moves it away from the left side by this factor (its width stays). */
    public void spreadX(double factor) {
        rectangle = spreadX(rectangle, factor);
    }

    @Override
    public void resizeWidth(double ratio) {
        rectangle = scaleX(rectangle, ratio);
    }

    public int compareTo(Object o) {
        return Integer.compare(oid, ((GraphNodeCourse) o).oid);
    }

    /** Activities are the same if they have the same oid (a selection is kept when the graph is built again). */
    @Override
    public boolean equals(Object o) {
        return (o instanceof GraphNodeCourse) && (oid == ((GraphNodeCourse) o).oid);
    }

    @Override
    public int hashCode() {
        return oid;
    }
}
